/*
 * Sends the minute-tick broadcast under Robolectric, with TestClock holding the clock and the
 * prayer times. It then runs the service that the tick starts and checks the notifications. One
 * notification with a sound must appear when a prayer falls in the current minute and adaan is
 * enabled, and none otherwise.
 */
package com.briretor.adaan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.TimeZone;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AdaanServiceTest {
	/**
	 * TestClock.at(12) returns a time zone that the After method sets back as the default after
	 * each test.
	 */
	private final TimeZone zone = TestClock.at(12);
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** The minute tick reaches AdaanStartServiceReceiver, whose service then runs once; its notifications. */
	private List<Notification> tick(boolean adaan) {
		// Written before the tick so that the service reads the chosen setting.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("cbEnableAdaan", adaan).commit();
		app.sendBroadcast(new Intent(ExampleAppWidgetProvider.CLOCK_WIDGET_UPDATE));
		// Idling the main looper delivers the broadcast, so the receiver gets to request the
		// service start.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, AdaanService.class), started.getComponent());
		// Robolectric only records the start request, so the service is built and given one start
		// command by hand.
		Robolectric.buildService(AdaanService.class, started).create().startCommand(0, 1);
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void theServiceStartedByTheTickPostsTheAdaanDuringAPrayersMinute() {
		// Dhuhr this minute, Asr the next (should the minute turn), the rest hours away
		TestClock.place(app, -300, -200, 0, 1, 0, 200, 300);
		List<Notification> posted = tick(true);
		assertEquals(1, posted.size());
		assertEquals("android.resource://com.briretor.adaan/2131099654", posted.get(0).sound.toString());
	}

	@Test
	public void noAdaanOutsideThePrayerMinutesNorWhenDisabled() {
		TestClock.place(app, -300, -200, 5, 100, 0, 200, 300);
		assertTrue(tick(true).isEmpty());
		// Same prayer-minute layout as the first test but with adaan disabled, so only the
		// preference decides the empty result.
		TestClock.place(app, -300, -200, 0, 1, 0, 200, 300);
		assertTrue(tick(false).isEmpty());
	}
}
