package com.briretor.adaan;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** Test support: a zone where it is a given hour now; adjustments that put today's prayers around now. */
public final class TestClock {
	private TestClock() {}

	/** Sets a half-hour default zone where it is now hour:30 to hour+1:29 (12 keeps hours either side today); returns the old one. */
	public static TimeZone at(int hour) {
		TimeZone old = TimeZone.getDefault();
		int m = ((hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12) * 60 + 30;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%d:%02d", m < 0 ? "-" : "+", Math.abs(m) / 60, Math.abs(m) % 60)));
		return old;
	}

	/** The default zone's raw offset in hours, half hours kept, as the app computes it. */
	static double zoneHours() {
		return TimeZone.getDefault().getRawOffset() / 3600000.0;
	}

	static final String[] KEYS = {"Fajr", "Sunrise", "Dohr", "Asr", null, "Maghrib", "Isha"};

	/** Stores adjustments putting time i (not 4) at now + fromNow[i] minutes, as the receivers and service compute. */
	public static Calendar place(Context ctx, int... fromNow) {
		Calendar now = Calendar.getInstance();
		// AdaanTimes' defaults are the settings used: Time24, Egypt, Shafii, AngleBased
		List<String> t = new AdaanTimes().getPrayerTimes(now, 34.019648, -6.830043, zoneHours());
		int m = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		for (int i = 0; i < 7; i++)
			if (i != 4) e.putString("listAjustement" + KEYS[i] + "Pref", "" + (m + fromNow[i] - minutes(t.get(i))));
		e.commit();
		return now;
	}

	static int minutes(String hhmm) {	// "HH:mm"
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
	}
}
