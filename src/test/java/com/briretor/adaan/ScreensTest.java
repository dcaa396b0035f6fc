/*
 * Tests the screens reached from the main screen's menu or the settings screen: the city search
 * writing coordinates, the compass bearing and arrow, the about text, the mosque map intent and
 * the alarm layout. fromMenu builds the main screen, clicks a menu item, checks which activity was
 * requested and builds that activity from the recorded intent. All screens share the default
 * preferences, so a position saved early in a test carries into its later steps.
 */
package com.briretor.adaan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretor.adaan.alarmes.AlarmActivity;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	Context context = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	// the screen a menu item of the main screen starts
	<T extends Activity> ActivityController<T> fromMenu(int id, Class<T> cls) {
		// A fresh main screen per call, so the start queue read next holds this click's intent.
		AdaanActivity main = Robolectric.buildActivity(AdaanActivity.class).setup().get();
		shadowOf(main).clickMenuItem(id);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	AdaanCityActivity searchCity(String name, double lat, double lng) {
		AdaanCityActivity city = fromMenu(R.id.serchCity, AdaanCityActivity.class).get();
		Address address = new Address(Locale.US);
		address.setLatitude(lat);
		address.setLongitude(lng);
		// The shadowed geocoder is given this single address as its result.
		shadowOf(city.geocoder).setFromLocation(Collections.singletonList(address));
		((EditText) city.findViewById(R.id.etCityName)).setText(name);
		city.findViewById(R.id.btnCitySearch).performClick();
		return city;
	}

	@Test
	public void citySearchSavesTheFirstMatch() {
		assertTrue(searchCity("Paris", 48.8566, 2.3522).isFinishing());
		assertEquals("48.8566", prefs.getString("tvPositionTextLatitude", null));
		assertEquals("2.3522", prefs.getString("tvPositionTextLongitude", null));

		// A second search overwrites the first saved position.
		searchCity("New York", 40.7128, -74.006);
		assertEquals("40.7128", prefs.getString("tvPositionTextLatitude", null));
		assertEquals("-74.006", prefs.getString("tvPositionTextLongitude", null));

		// A blank name must show the city_empty toast, keep the screen open and leave the New York
		// coordinates stored.
		AdaanCityActivity city = searchCity("  ", 1, 2);
		assertEquals(context.getString(R.string.city_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(city.isFinishing());
		assertEquals("40.7128", prefs.getString("tvPositionTextLatitude", null));
	}

	@Test
	public void compassShowsQiblaAndTurnsWithHeading() {
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// An orientation sensor is added so that onResume has a default sensor to register with.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sm).addSensor(orientation);

		// default position: Rabat
		ActivityController<AdaanCompassActivity> rabat = fromMenu(R.id.compass, AdaanCompassActivity.class);
		// The great-circle bearing from the default Rabat coordinates to the Kaaba shows as 94.6
		// degrees.
		assertEquals("Qibla: 94.6°", ((TextView) rabat.get().findViewById(R.id.tvQibla)).getText().toString());
		shadowOf(sm).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] { 30, 0, 0 }).build());
		ImageView arrow = (ImageView) rabat.get().findViewById(R.id.ivQiblaArrow);
		// The arrow turns to bearing minus heading: 94.6 - 30 = 64.6.
		assertEquals(64.6, arrow.getRotation(), 0.1);
		rabat.pause();
		// onPause must unregister the listener.
		assertFalse(shadowOf(sm).hasListener(rabat.get()));

		prefs.edit().putString("tvPositionTextLatitude", "40.7128").putString("tvPositionTextLongitude", "-74.006")
				.commit();
		AdaanCompassActivity newYork = fromMenu(R.id.compass, AdaanCompassActivity.class).get();
		// From New York the bearing shows as 58.5 degrees.
		assertEquals("Qibla: 58.5°", ((TextView) newYork.findViewById(R.id.tvQibla)).getText().toString());
	}

	@Test
	public void aboutShowsNameAndVersion() {
		AdaanPreferenceActivity settings = Robolectric.buildActivity(AdaanPreferenceActivity.class).setup().get();
		Preference about = settings.findPreference("btnAbout");
		// Clicking the btnAbout preference must start the About screen, which is then built from
		// that intent.
		about.getOnPreferenceClickListener().onPreferenceClick(about);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		About screen = Robolectric.buildActivity(About.class, intent).setup().get();
		// The content view is the single TextView that About sets, with the name and version
		// filled in.
		assertEquals("Adaan version 1.0", ((TextView) shadowOf(screen).getContentView()).getText().toString());
	}

	@Test
	public void mosquesOpenTheMapAtTheStoredPosition() {
		prefs.edit().putString("tvPositionTextLatitude", "21.4225").putString("tvPositionTextLongitude", "39.8262")
				.commit();
		// the untitled "SerchMosqs" item has no id
		Activity mosques = fromMenu(0, com.briretor.adaan.mosques.MainActivity.class).get();
		Intent geo = shadowOf(mosques).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// The stored coordinates go into the geo URI as written.
		assertEquals("geo:21.4225,39.8262?q=mosque", geo.getDataString());
		// The mosque screen finishes right after handing off the intent.
		assertTrue(mosques.isFinishing());
	}

	@Test
	public void alarmScreenShowsTheAlarmLayout() {
		AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class).setup().get();
		// The alarm screen's content view is a single TextView holding the adaan_time string.
		assertEquals(context.getString(R.string.adaan_time),
				((TextView) shadowOf(alarm).getContentView()).getText().toString());
	}
}
