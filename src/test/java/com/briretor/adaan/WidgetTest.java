/*
 * Exercises ExampleAppWidgetProvider under Robolectric's widget and alarm shadows. A created
 * widget shows times computed from the stored position and highlights the next prayer's row; the
 * enabled broadcast schedules a one-minute tick whose firing redraws the widget, a click on a time
 * opens AdaanActivity, and the disabled broadcast removes the tick. The second test sets the
 * provider's static prayerTimes and sends its update action to check the highlight when Maghrib is
 * next. Each test moves the default zone to noon and restores it afterwards.
 */
package com.briretor.adaan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	/**
	 * Indexes into the seven prayer times for the five shown rows; ROWS and TEXTS follow the same
	 * order.
	 */
	static final int[] SHOWN = {0, 2, 3, 5, 6};
	static final int[] ROWS = {R.id.fajrlayout, R.id.duhrlayout, R.id.asrlayout, R.id.maghriblayout, R.id.ishalayout};
	static final int[] TEXTS = {R.id.WidTVfajrText, R.id.WidTVduhrText, R.id.WidTVasrText, R.id.WidTVmaghribText, R.id.WidTVishaText};

	/**
	 * Field initialisers run for each test, so every test starts between 12:30 and 13:29 local
	 * time.
	 */
	private final TimeZone zone = TestClock.at(12);
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private void toProvider(String action) {
		app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, ExampleAppWidgetProvider.class)));
		// Idling the main looper lets the receiver finish before the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** rows (0 Fajr .. 4 Isha) whose background is the highlight */
	private static List<Integer> lit(View v) {
		List<Integer> l = new ArrayList<>();
		for (int i = 0; i < 5; i++)
			if (shadowOf(v.findViewById(ROWS[i]).getBackground()).getCreatedFromResId() == R.drawable.gradiant) l.add(i);
		return l;
	}

	private static String text(View v, int i) {
		return ((TextView) v.findViewById(TEXTS[i])).getText().toString();
	}

	@Test
	public void showsTheStoredPositionsTimesLightsTheNextTicksAndOpensTheApp() {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("tvPositionTextLatitude", "21.4225").putString("tvPositionTextLongitude", "39.8262").commit();
		// AdaanTimes' defaults are the provider's: Time24, Egypt, Shafii, AngleBased; the zone is the device's
		List<String> t = new AdaanTimes().getPrayerTimes(Calendar.getInstance(), 21.4225, 39.8262, TestClock.zoneHours());
		Calendar now = Calendar.getInstance();
		// E.g. 12:45 gives 1245, which the loop compares with "13:05" read as 1305.
		int hhmm = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE), next = 0;
		// the row after the last time passed, as the widget picks it, so a Fajr before midnight stays ahead
		for (int i = 0; i < 5; i++) if (hhmm > Integer.parseInt(t.get(SHOWN[i]).replace(":", ""))) next = i + 1;

		int id = widgets.createWidget(ExampleAppWidgetProvider.class, R.layout.widget1);
		View v = widgets.getViewFor(id);
		for (int i = 0; i < 5; i++) assertEquals(t.get(SHOWN[i]), text(v, i));
		// If every time has passed, next is 5, and next % 5 wraps it to the Fajr row.
		assertEquals(List.of(next % 5), lit(v));

		toProvider(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
		ShadowAlarmManager.ScheduledAlarm tick = alarms.getScheduledAlarms().get(0);
		assertEquals(60000, tick.interval);
		((TextView) v.findViewById(R.id.WidTVishaText)).setText("");
		// The Isha text was blanked just above, so the assertion below shows the tick redrew it.
		alarms.fireAlarm(tick);
		shadowOf(Looper.getMainLooper()).idle();
		v = widgets.getViewFor(id);
		assertEquals(t.get(6), text(v, 4));

		v.findViewById(R.id.WidTVishaText).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertNotNull("a click opens nothing", opened);
		assertEquals(new ComponentName(app, AdaanActivity.class), opened.getComponent());

		toProvider(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void maghribNextLightsTheMaghribRow() {
		int id = widgets.createWidget(ExampleAppWidgetProvider.class, R.layout.widget1);
		ArrayList<String> times = new ArrayList<>();
		// With now between 12:30 and 13:29, these offsets span 07:30 to 15:29, all today.
		for (int m : new int[] {-300, -240, -180, -120, -60, 60, 120}) {	// Sunset past, Maghrib ahead
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MINUTE, m);
			times.add(String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
		}
		ExampleAppWidgetProvider.prayerTimes = times;	// the tick shows the list as it is
		toProvider(ExampleAppWidgetProvider.CLOCK_WIDGET_UPDATE);
		View v = widgets.getViewFor(id);
		assertEquals(times.get(5), text(v, 3));
		// Only the Maghrib row is lit, though the entry at index 4 has also passed.
		assertEquals(List.of(3), lit(v));
	}
}
