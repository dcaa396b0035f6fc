/*
 * Checks the alarms OnBootReceiver sets and what firing them posts. Before each test the adaan is
 * enabled and TestClock.place stores adjustments that put each prayer an hour before or after now.
 * A boot then schedules one alarm per prayer ahead, tagged by its type extra, plus a type-99 alarm
 * at 00:01 tomorrow repeating every fifteen minutes. Firing a prayer alarm posts a notification
 * with the chosen song, firing 99 reschedules from the current settings, and with the adaan off
 * only 99 is kept.
 */
package com.briretor.adaan.alarmes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.briretor.adaan.TestClock;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
	static final Intent BOOT = new Intent(Intent.ACTION_BOOT_COMPLETED);
	/**
	 * Noon keeps now plus or minus an hour on today, so neither the placed times nor the expected
	 * triggers cross midnight.
	 */
	private final TimeZone zone = TestClock.at(12);
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private Calendar now;

	@Before
	public void enableWithPrayersAroundNow() {
		// The now that place returns below is kept, so expected trigger times come from the same
		// minute its adjustments used.
		prefs.edit().putBoolean("cbEnableAdaan", true).commit();
		// Fajr, Dhuhr an hour past; Sunrise, Asr, Maghrib, Isha an hour ahead
		now = TestClock.place(app, -60, 60, -60, 60, 0, 60, 60);
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private static int type(ScheduledAlarm a) {
		return shadowOf(a.operation).getSavedIntent().getIntExtra("type", -1);
	}

	/** type -> trigger time of every scheduled alarm */
	private Map<Integer, Long> scheduled() {
		Map<Integer, Long> m = new HashMap<>();
		// Fails if two alarms share a type.
		for (ScheduledAlarm a : alarms.getScheduledAlarms()) assertNull(m.put(type(a), a.triggerAtTime));
		return m;
	}

	private List<Notification> fire(int type) {
		for (ScheduledAlarm a : alarms.getScheduledAlarms()) if (type(a) == type) alarms.fireAlarm(a);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void bootSetsAnAlarmForEachPrayerAheadAndTheirNotificationRingsTheChosenSong() {
		prefs.edit().putString("listAdaanSongPref", "3").commit();
		app.sendBroadcast(BOOT);
		shadowOf(Looper.getMainLooper()).idle();

		Calendar at = (Calendar) now.clone();	// an hour ahead, then the reset: 00:01 tomorrow
		at.add(Calendar.MINUTE, 60);
		// E.g. now 12:47:23 gives t = 13:47:00.000 today and a reset at 00:01:00.000 tomorrow.
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		long t = at.getTimeInMillis();
		at.add(Calendar.DAY_OF_YEAR, 1);
		at.set(Calendar.HOUR_OF_DAY, 0);
		at.set(Calendar.MINUTE, 1);
		// Sunrise (1) is also an hour ahead but gets no alarm.
		assertEquals(Map.of(3, t, 5, t, 6, t, 99, at.getTimeInMillis()), scheduled());
		for (ScheduledAlarm a : alarms.getScheduledAlarms())
			assertEquals(type(a) == 99 ? AlarmManager.INTERVAL_FIFTEEN_MINUTES : 0, a.interval);

		List<Notification> posted = fire(3);
		assertEquals(1, posted.size());
		assertEquals("Asr Adaan", posted.get(0).tickerText);
		assertEquals("android.resource://com.briretor.adaan/2131099650", posted.get(0).sound.toString());
	}

	@Test
	public void reschedulesReplaceTheAlarmsAndWithAdaanOffOnlyTheResetStays() {
		// Called directly, onReceive runs at once with no looper to idle; the second call must
		// replace the alarms, not add to them.
		new OnBootReceiver().onReceive(app, BOOT);
		Map<Integer, Long> first = scheduled();
		new OnBootReceiver().onReceive(app, BOOT);
		assertEquals(first, scheduled());

		// the type-99 reset reads the settings again and posts nothing: Isha put an hour back loses its alarm
		TestClock.place(app, -60, 60, -60, 60, 0, 60, -60);
		assertTrue(fire(99).isEmpty());
		// Isha (6) is now behind, so only Asr, Maghrib and the reset remain.
		assertEquals(Set.of(3, 5, 99), scheduled().keySet());

		prefs.edit().putBoolean("cbEnableAdaan", false).commit();
		new OnBootReceiver().onReceive(app, BOOT);
		assertEquals(Set.of(99), scheduled().keySet());
	}

	@Test
	public void theDefaultSongIsTheSeventhSound() {
		new OnBootReceiver().onReceive(app, BOOT);
		Notification n = fire(6).get(0);
		assertEquals("Isha Adaan", n.tickerText);
		assertEquals("android.resource://com.briretor.adaan/2131099654", n.sound.toString());
	}
}
