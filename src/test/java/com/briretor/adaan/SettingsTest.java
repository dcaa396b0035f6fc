/*
 * Drives AdaanPreferenceActivity under Robolectric and checks what its settings screen does when
 * rows are tapped: every key the code reads is present, checking cbEnableAdaan schedules alarms,
 * the GPS box shows toasts and sometimes a dialog, the city button starts AdaanCityActivity and
 * the home item finishes the screen. Preferences written before open() are what the activity
 * reads. The default time zone is captured per test instance and put back after each test, because
 * the alarm test moves it with TestClock.at.
 */
package com.briretor.adaan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import java.util.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The settings screen: its keys, the boxes' side effects, the city button and the up arrow. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * A missing key makes findPreference return null, so the test fails with that key as its
	 * message.
	 */
	static final String[] KEYS = { "cbPositionGPS", "cbEnableAdaan", "cbInterfaceDisableDecorations",
			"tvPositionTextLatitude", "tvPositionTextLongitude", "listCalculationMethodsPref", "listAjustementFajrPref",
			"listAjustementSunrisePref", "listAjustementDohrPref", "listAjustementAsrPref", "listAjustementMaghribPref",
			"listAjustementIshaPref", "listAjustementHijriPref", "listSummerHourPref", "listInterfaceLanguagePref",
			"listAdaanSongPref", "prefVolumeAdaanSongPrefScreen", "btnPositionCityGoogle", "btnAbout" };
	TimeZone saved = TimeZone.getDefault();

	@After
	public void restore() { TimeZone.setDefault(saved); }

	static AdaanPreferenceActivity open() {
		return Robolectric.buildActivity(AdaanPreferenceActivity.class).setup().get();
	}

	/** Taps the preference's row in the settings list, as a user does. */
	static void tap(AdaanPreferenceActivity a, String key) {
		// Rows are matched by identity with findPreference's result, so the click lands on the
		// index the list really shows.
		ListAdapter rows = a.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) == a.findPreference(key)) {
				// Going through the list view runs the screen's own item click handling, so a
				// checkbox toggles and its listeners fire.
				a.getListView().performItemClick(null, i, rows.getItemId(i));
				return;
			}
		fail("no row for " + key);
	}

	@Test
	public void opensWithEveryKeyTheCodeReads() {
		AdaanPreferenceActivity a = open();
		for (String key : KEYS) assertNotNull(key, a.findPreference(key));
	}

	@Test
	public void checkingEnableAdaanSchedulesTheRemainingPrayers() {
		// A zone where it is now 08:xx and a longitude whose solar noon is 12:00 there: Dhuhr, Asr,
		// Maghrib and Isha (types 2, 3, 5, 6) are still ahead, Fajr has passed.
		TestClock.at(8);
		double zone = TestClock.zoneHours();
		// The longitude is 15 degrees per hour of offset: if UTC is 10:xx, at(8) gives GMT-1:30,
		// zone -1.5 and longitude "-22.5".
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("tvPositionTextLatitude", "34").putString("tvPositionTextLongitude", "" + 15 * zone).commit();
		AdaanPreferenceActivity a = open();
		tap(a, "cbEnableAdaan");
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("cbEnableAdaan", false));
		Set<Integer> types = new TreeSet<Integer>();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService("alarm"));
		// Each alarm's saved intent carries its type; -1 would mark one without it.
		for (ShadowAlarmManager.ScheduledAlarm s : alarms.getScheduledAlarms())
			types.add(shadowOf(s.operation).getSavedIntent().getIntExtra("type", -1));
		// 99 is scheduled alongside the prayers, and Sunrise (1) is not among them.
		assertEquals(Set.of(2, 3, 5, 6, 99), types);
	}

	@Test
	public void gpsBoxToastsAndAsksToEnableGpsOnlyWhenOffAndChecked() {
		AdaanPreferenceActivity a = open();
		LocationManager lm = (LocationManager) a.getSystemService("location");
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		tap(a, "cbPositionGPS"); // checked, GPS off
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask != null && ask.isShowing());
		assertEquals(" GPS Not Activated", ShadowToast.getTextOfLatestToast());
		ask.dismiss();
		// Cleared so the next assertion sees a toast posted by the uncheck, not the earlier one.
		ShadowToast.reset();
		tap(a, "cbPositionGPS"); // unchecked, GPS off
		// Same dialog object, so unchecking with GPS off opened no new one.
		assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(" GPS Not Activated", ShadowToast.getTextOfLatestToast());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		tap(a, "cbPositionGPS"); // checked, GPS on
		assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(" GPS Activated", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cityButtonOpensCitySearch() {
		AdaanPreferenceActivity a = open();
		tap(a, "btnPositionCityGoogle");
		assertEquals(AdaanCityActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void upArrowCloses() {
		AdaanPreferenceActivity a = open();
		// android.R.id.home is the up arrow's item id.
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertTrue(a.isFinishing());
	}
}
