/*
 * Schedules the day's adaan alarms with AlarmManager and keeps that schedule refreshed. setAlarm
 * cancels earlier prayer alarms and loads preferences into static fields through getPrefs. It then
 * computes today's times into the static prayerTimes list through calcDayPrayers. Finally it sets
 * one wakeup alarm per prayer still ahead, plus a repeating type-99 alarm that OnAlarmReceiver
 * turns back into setAlarm. getPrefs must run before calcDayPrayers, which reads the coordinates
 * and method it fills in. All state is static, so every call and receiver shares it.
 */
package com.briretor.adaan.alarmes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.briretor.adaan.AdaanTimes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class OnBootReceiver extends BroadcastReceiver {
	static boolean checkboxPositionGPS = false;
	/**
	 * Gates scheduling: when false, setAlarm sets no prayer alarms but still sets the repeating
	 * type-99 alarm.
	 */
	static boolean checkboxEnableAdaan = false;
	private static String editTextPositionLongitude;
	private static String editTextPositionLatitude;
	private static String volumeAdaanSongPreference;
	/**
	 * Replaced by a fresh instance on every calcDayPrayers call.
	 */
	static AdaanTimes prayers = new AdaanTimes();
	/**
	 * Today's times in 24-hour form; each entry is split on ':' into hour and minute, and its
	 * index is the alarm type.
	 */
	static ArrayList<String> prayerTimes;
	static String songListPreference;
	static String methodListPreference;
	private static int  ajustFajrListPreference,ajustSunriseListPreference,ajustDohrListPreference,ajustAsrListPreference,ajustMaghribListPreference,ajustIshaListPreference;
	
	/**
	 * Rebuilds today's schedule from scratch. It runs from onReceive and from OnAlarmReceiver when
	 * it gets type 99.
	 */
	public static void setAlarm(Context ctxt) {
		AlarmManager mgr = (AlarmManager) ctxt
				.getSystemService(Context.ALARM_SERVICE);
		// The five prayer types are cancelled first, so a changed preference or a disabled adaan
		// leaves no stale alarm behind. Any exception is printed and ignored so that scheduling
		// still goes on.
		try {
			cancelAlarm(ctxt, 0);
			cancelAlarm(ctxt, 2);
			cancelAlarm(ctxt, 3);
			cancelAlarm(ctxt, 5);
			cancelAlarm(ctxt, 6);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		getPrefs(ctxt);
		calcDayPrayers(ctxt, Calendar.getInstance());
		// Each alarm's type is the index of its time in the list.
		for (int i = 0; i < prayerTimes.size(); i++) {
			// Skips indexes 1 and 4; alarms are set only while cbEnableAdaan is true.
			if (i != 1 && i != 4 && checkboxEnableAdaan) {
				// Set alarm
				Calendar cal = Calendar.getInstance();
				// Example: "05:12" gives hour 5 and minute 12 on today's date, with seconds and
				// milliseconds zeroed.
				String[] prayTime = prayerTimes.get(i).split(":");
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(prayTime[0]));
				cal.set(Calendar.MINUTE, Integer.parseInt(prayTime[1]));
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				// Times already past today are skipped. At 14:00, a 05:12 Fajr gets no alarm now;
				// it is set when the type-99 alarm reruns setAlarm on a later day.
				if( cal.getTimeInMillis() > System.currentTimeMillis())
					mgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
						getPendingIntent(ctxt, i));
			}
		}
		// The type-99 alarm first fires at 00:01. If that moment has passed today, it moves to
		// tomorrow. At 14:00, for example, the first run is tomorrow at 00:01, then every fifteen
		// minutes, and each run calls setAlarm again.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 1);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		if( cal.getTimeInMillis() < System.currentTimeMillis())
			cal.add(Calendar.DAY_OF_YEAR, 1);
		
		mgr.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
				AlarmManager.INTERVAL_FIFTEEN_MINUTES, getPendingIntent(ctxt, 99));// replay
	}

	/**
	 * Builds a PendingIntent equal to the one setAlarm used for this type, which lets AlarmManager
	 * find and drop the matching alarm.
	 */
	public static void cancelAlarm(Context ctxt, int type) {
		AlarmManager mgr = (AlarmManager) ctxt
				.getSystemService(Context.ALARM_SERVICE);

		mgr.cancel(getPendingIntent(ctxt, type));
	}

	private static PendingIntent getPendingIntent(Context ctxt, int type) {
		Intent i = new Intent(ctxt, OnAlarmReceiver.class);
		i.putExtra("type", type);
		// The request code is the type, so cancelAlarm and a reschedule match the PendingIntent
		// that was set for that type instead of adding another.
		PendingIntent appIntent = PendingIntent.getBroadcast(ctxt, type, i,
				PendingIntent.FLAG_ONE_SHOT);

		return appIntent;
	}

	/**
	 * The incoming intent's contents are ignored; any broadcast delivered here reschedules
	 * everything.
	 */
	@Override
	public void onReceive(Context ctxt, Intent i) {
		setAlarm(ctxt);
	}

	/**
	 * Missing keys fall back to the defaults shown. The coordinates stay strings until
	 * calcDayPrayers parses them. An adjustment value that is not an integer makes parseInt throw.
	 */
	private static void getPrefs(Context mContext) {
		// Get the default shared preferences
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Récupérer les valeurs
		checkboxPositionGPS = prefs.getBoolean("cbPositionGPS", false);
		checkboxEnableAdaan = prefs.getBoolean("cbEnableAdaan", false);
		editTextPositionLongitude = prefs.getString("tvPositionTextLongitude",
				"-6.830043");
		editTextPositionLatitude = prefs.getString("tvPositionTextLatitude",
				"34.019648");
		songListPreference = prefs.getString("listAdaanSongPref", "default");
		methodListPreference = prefs.getString("listCalculationMethodsPref",
				"default");
		volumeAdaanSongPreference = prefs.getString("prefVolumeAdaanSongPrefScreen",
				"default");

		methodListPreference = prefs.getString("listCalculationMethodsPref",
				"default");

		// Get Ajustements de temps
		ajustFajrListPreference = Integer.parseInt(prefs.getString(
				"listAjustementFajrPref", "0"));
		ajustSunriseListPreference = Integer.parseInt(prefs.getString(
				"listAjustementSunrisePref", "0"));
		ajustDohrListPreference = Integer.parseInt(prefs.getString(
				"listAjustementDohrPref", "0"));
		ajustAsrListPreference = Integer.parseInt(prefs.getString(
				"listAjustementAsrPref", "0"));
		ajustMaghribListPreference = Integer.parseInt(prefs.getString(
				"listAjustementMaghribPref", "0"));
		ajustIshaListPreference = Integer.parseInt(prefs.getString(
				"listAjustementIshaPref", "0"));

	}
	static void calcDayPrayers( Context mContext, Calendar cal) {
		// With no saved position, the default latitude and longitude strings from getPrefs are
		// parsed. A non-numeric value makes parseDouble throw.
		double latitude = Double.parseDouble(editTextPositionLatitude);
		double longitude = Double.parseDouble(editTextPositionLongitude);
		// calculer la dorée GMT
		TimeZone tz = TimeZone.getDefault();
		// The raw offset in hours, fraction kept, so +5:30 gives 5.5; daylight saving is not in
		// the raw offset but in the summer-hour setting below.
		double timezone = tz.getRawOffset() / 3600000.0;

		// A new instance per call keeps the method and tuning from an earlier run from carrying
		// over.
		prayers = new AdaanTimes();
		prayers.setTimeFormat(prayers.Time24);
		// Read the selected value and consequently check for the number
		if (methodListPreference.equalsIgnoreCase("")
				|| methodListPreference.equalsIgnoreCase("default")) {
			prayers.setCalcMethod(prayers.Egypt);
		} else {
		int selectedMethod = Integer.parseInt(methodListPreference);
		switch (selectedMethod) {
		case 1:
			prayers.setCalcMethod(prayers.Egypt);
			break;
		case 2:
			prayers.setCalcMethod(prayers.Jafari);
			break;
		case 3:
			prayers.setCalcMethod(prayers.ISNA);
			break;
			case 4:
			prayers.setCalcMethod(prayers.Karachi);
			break;
			case 5:
			prayers.setCalcMethod(prayers.Makkah);
			break;
			case 6:
			prayers.setCalcMethod(prayers.MWL);
			break;
			case 7:
			prayers.setCalcMethod(prayers.Tehran);
			break;
		}
		}
		// Ajustments d'été
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Slot order: Fajr, Sunrise, Dhuhr, Asr, index 4 (always 0), Maghrib, Isha. These are the
		// same indexes setAlarm uses as alarm types.
		int[] offsets = new int[7];
		prayers.setAsrJuristic(prayers.Shafii);
		prayers.setAdjustHighLats(prayers.AngleBased);
		// Each summer-hour step adds 60 to every offset except index 4, on top of the per-prayer
		// adjustment. Example: step 1 with an Asr adjustment of "3" gives offsets[3] = 63, and
		// step -2 with 0 gives -120. Values outside -2 to 2 fall to default, which behaves like 0.
		switch (Integer.parseInt(prefs.getString("listSummerHourPref", "0"))) {
		case -2:
			offsets[0] = Integer.parseInt(prefs.getString(
					"listAjustementFajrPref", "0")) - 120;
			offsets[1] = Integer.parseInt(prefs.getString(
					"listAjustementSunrisePref", "0")) - 120;
			offsets[2] = Integer.parseInt(prefs.getString(
					"listAjustementDohrPref", "0")) - 120;
			offsets[3] = Integer.parseInt(prefs.getString(
					"listAjustementAsrPref", "0")) - 120;
			offsets[4] = 0;
			offsets[5] = Integer.parseInt(prefs.getString(
					"listAjustementMaghribPref", "0")) - 120;
			offsets[6] = Integer.parseInt(prefs.getString(
					"listAjustementIshaPref", "0")) - 120;
			break;
		case -1:
			offsets[0] = Integer.parseInt(prefs.getString(
					"listAjustementFajrPref", "0")) - 60;
			offsets[1] = Integer.parseInt(prefs.getString(
					"listAjustementSunrisePref", "0")) - 60;
			offsets[2] = Integer.parseInt(prefs.getString(
					"listAjustementDohrPref", "0")) - 60;
			offsets[3] = Integer.parseInt(prefs.getString(
					"listAjustementAsrPref", "0")) - 60;
			offsets[4] = 0;
			offsets[5] = Integer.parseInt(prefs.getString(
					"listAjustementMaghribPref", "0")) - 60;
			offsets[6] = Integer.parseInt(prefs.getString(
					"listAjustementIshaPref", "0")) - 60;
			break;
		case 0:		
			offsets[0] = Integer.parseInt(prefs.getString(
					"listAjustementFajrPref", "0")) ;
			offsets[1] = Integer.parseInt(prefs.getString(
					"listAjustementSunrisePref", "0"));
			offsets[2] = Integer.parseInt(prefs.getString(
					"listAjustementDohrPref", "0"));
			offsets[3] = Integer.parseInt(prefs.getString(
					"listAjustementAsrPref", "0"));
			offsets[4] = 0;
			offsets[5] = Integer.parseInt(prefs.getString(
					"listAjustementMaghribPref", "0"));
			offsets[6] = Integer.parseInt(prefs.getString(
					"listAjustementIshaPref", "0"));
			break;
		case 1:
			offsets[0] = Integer.parseInt(prefs.getString(
					"listAjustementFajrPref", "0")) + 60;
			offsets[1] = Integer.parseInt(prefs.getString(
					"listAjustementSunrisePref", "0")) + 60;
			offsets[2] = Integer.parseInt(prefs.getString(
					"listAjustementDohrPref", "0")) + 60;
			offsets[3] = Integer.parseInt(prefs.getString(
					"listAjustementAsrPref", "0")) + 60;
			offsets[4] = 0;
			offsets[5] = Integer.parseInt(prefs.getString(
					"listAjustementMaghribPref", "0")) + 60;
			offsets[6] = Integer.parseInt(prefs.getString(
					"listAjustementIshaPref", "0")) + 60;
			break;
		case 2:
			offsets[0] = Integer.parseInt(prefs.getString(
					"listAjustementFajrPref", "0")) + 120;
			offsets[1] = Integer.parseInt(prefs.getString(
					"listAjustementSunrisePref", "0")) + 120;
			offsets[2] = Integer.parseInt(prefs.getString(
					"listAjustementDohrPref", "0")) + 120;
			offsets[3] = Integer.parseInt(prefs.getString(
					"listAjustementAsrPref", "0")) + 120;
			offsets[4] = 0;
			offsets[5] = Integer.parseInt(prefs.getString(
					"listAjustementMaghribPref", "0")) + 120;
			offsets[6] = Integer.parseInt(prefs.getString(
					"listAjustementIshaPref", "0")) + 120;
			break;
		default:
			offsets[0] = Integer.parseInt(prefs.getString(
					"listAjustementFajrPref", "0"));
			offsets[1] = Integer.parseInt(prefs.getString(
					"listAjustementSunrisePref", "0"));
			offsets[2] = Integer.parseInt(prefs.getString(
					"listAjustementDohrPref", "0"));
			offsets[3] = Integer.parseInt(prefs.getString(
					"listAjustementAsrPref", "0"));
			offsets[4] = 0;
			offsets[5] = Integer.parseInt(prefs.getString(
					"listAjustementMaghribPref", "0"));
			offsets[6] = Integer.parseInt(prefs.getString(
					"listAjustementIshaPref", "0"));
			break;
		}

		// Tuning must happen before getPrayerTimes, or the offsets would not apply to the returned
		// times.
		prayers.tune(offsets);

		// cal supplies the date, and timezone is the raw offset computed above.
		prayerTimes = prayers.getPrayerTimes(cal, latitude, longitude, timezone);
	}
}
