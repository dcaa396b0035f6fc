/*
 * Computes prayer times for 30 consecutive days starting today, using AdaanTimes configured from
 * the app's default shared preferences. calcMonthPrayersDay first loads the position and
 * calculation-method preferences through getPrefs. It then advances one Calendar a day at a time
 * and hands it to calcDayPrayers. For each day, calcDayPrayers builds a fresh AdaanTimes, sets its
 * method, juristic and high-latitude options and per-prayer minute offsets, and stores that day's
 * list in the prayerTimes field. editTextPositionGPS and methodListPreference are shared fields,
 * so getPrefs must run before calcDayPrayers.
 */
package com.briretor.adaan;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AdaanExportPrayers extends SherlockActivity {

	private static final String TAG = "AdaanExportPrayers";
	/**
	 * Holds the list returned by AdaanTimes.getPrayerTimes for the day most recently computed;
	 * calcMonthPrayersDay empties it before moving to the next day.
	 */
	ArrayList<String> prayerTimes;
	double latitude;
	double longitude;

	/**
	 * Raw "latitude,longitude" text from the tvPositionText preference, filled by getPrefs and
	 * split by calcDayPrayers.
	 */
	String editTextPositionGPS;
	/**
	 * Calculation method preference: "default", an empty string, or a number that the switch in
	 * calcDayPrayers maps to a method.
	 */
	String methodListPreference;
	boolean checkboxPositionGPS;
	AdaanTimes prayers;

	void calcMonthPrayersDay() {

		getPrefs();
		prayers = new AdaanTimes();
		// An exception on any day, such as a malformed position or method string, is caught here
		// and ends all remaining days.
		try {
			Date now = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(now);

			prayers.getTimeNames();

			// cal is advanced in place after each call, so iteration idx computes today plus idx
			// days; the 30 iterations cover today through 29 days ahead.
			for (int idx = 0; idx < 30; idx++) {
				calcDayPrayers(cal);
				cal.add(Calendar.DAY_OF_YEAR, 1);
				prayerTimes.clear();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replaces the prayers field with a new AdaanTimes for the given day and leaves its result in
	 * prayerTimes; editTextPositionGPS and methodListPreference must already be set.
	 */
	void calcDayPrayers(Calendar cal) {

		// Expects latitude first and longitude second, separated by a comma; a missing comma
		// throws ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
		String[] longLat = editTextPositionGPS.split(",");
		latitude = Double.parseDouble(longLat[0]);
		longitude = Double.parseDouble(longLat[1]);

		// A zero timezone is passed to getPrayerTimes; the summer-hour preference below shifts
		// times through the tuning offsets instead.
		double timezone = 0;

		prayers = new AdaanTimes();
		prayers.setTimeFormat(prayers.Time24);
		// An empty value or "default" selects Egypt without parsing; numbers outside 1 to 7 also
		// fall back to Egypt, while non-numeric text makes parseInt throw.
		if (methodListPreference.equalsIgnoreCase("") || methodListPreference.equalsIgnoreCase("default")) {
			prayers.setCalcMethod(prayers.Egypt);
		} else {
			switch (Integer.parseInt(methodListPreference)) {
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
			default:
				prayers.setCalcMethod(prayers.Egypt);
				break;
			}
		}

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		prayers.setAsrJuristic(prayers.Shafii);
		prayers.setAdjustHighLats(prayers.AngleBased);

		// Using user preferences to fill ajusting mins

		int[] offsets = { 0, 0, 0, 0, 0, 0, 0 }; // {Fajr,Sunrise,Dohr,Asr,Sunset,Maghrib,Isha}

		// The summer-hour preference adds whole hours, in minutes, to every offset except Sunset,
		// which stays 0. Example: summer hour "1" with a Fajr adjustment of "5" gives offsets[0] =
		// 5 + 60 = 65. Values other than -2 to 2 are handled like 0.
		switch (Integer.parseInt(prefs.getString("listSummerHourPref", "0"))) 
		{
		case -2:
			offsets[0] = Integer.parseInt(prefs.getString("listAjustementFajrPref", "0")) - 120;
			offsets[1] = Integer.parseInt(prefs.getString("listAjustementSunrisePref", "0")) - 120;
			offsets[2] = Integer.parseInt(prefs.getString("listAjustementDohrPref", "0")) - 120;
			offsets[3] = Integer.parseInt(prefs.getString("listAjustementAsrPref", "0")) - 120;
			offsets[4] = 0;
			offsets[5] = Integer.parseInt(prefs.getString("listAjustementMaghribPref", "0")) - 120;
			offsets[6] = Integer.parseInt(prefs.getString("listAjustementIshaPref", "0")) - 120;
			break;
		case -1:
			offsets[0] = Integer.parseInt(prefs.getString("listAjustementFajrPref", "0")) - 60;
			offsets[1] = Integer.parseInt(prefs.getString("listAjustementSunrisePref", "0")) - 60;
			offsets[2] = Integer.parseInt(prefs.getString("listAjustementDohrPref", "0")) - 60;
			offsets[3] = Integer.parseInt(prefs.getString("listAjustementAsrPref", "0")) - 60;
			offsets[4] = 0;
			offsets[5] = Integer.parseInt(prefs.getString("listAjustementMaghribPref", "0")) - 60;
			offsets[6] = Integer.parseInt(prefs.getString("listAjustementIshaPref", "0")) - 60;
			break;
		case 0:
			offsets[0] = Integer.parseInt(prefs.getString("listAjustementFajrPref", "0"));
			offsets[1] = Integer.parseInt(prefs.getString("listAjustementSunrisePref", "0"));
			offsets[2] = Integer.parseInt(prefs.getString("listAjustementDohrPref", "0"));
			offsets[3] = Integer.parseInt(prefs.getString("listAjustementAsrPref", "0"));
			offsets[4] = 0;
			offsets[5] = Integer.parseInt(prefs.getString("listAjustementMaghribPref", "0"));
			offsets[6] = Integer.parseInt(prefs.getString("listAjustementIshaPref", "0"));
			break;
		case 1:
			offsets[0] = Integer.parseInt(prefs.getString("listAjustementFajrPref", "0")) + 60;
			offsets[1] = Integer.parseInt(prefs.getString("listAjustementSunrisePref", "0")) + 60;
			offsets[2] = Integer.parseInt(prefs.getString("listAjustementDohrPref", "0")) + 60;
			offsets[3] = Integer.parseInt(prefs.getString("listAjustementAsrPref", "0")) + 60;
			offsets[4] = 0;
			offsets[5] = Integer.parseInt(prefs.getString("listAjustementMaghribPref", "0")) + 60;
			offsets[6] = Integer.parseInt(prefs.getString("listAjustementIshaPref", "0")) + 60;
			break;
		case 2:
			offsets[0] = Integer.parseInt(prefs.getString("listAjustementFajrPref", "0")) + 120;
			offsets[1] = Integer.parseInt(prefs.getString("listAjustementSunrisePref", "0")) + 120;
			offsets[2] = Integer.parseInt(prefs.getString("listAjustementDohrPref", "0")) + 120;
			offsets[3] = Integer.parseInt(prefs.getString("listAjustementAsrPref", "0")) + 120;
			offsets[4] = 0;
			offsets[5] = Integer.parseInt(prefs.getString("listAjustementMaghribPref", "0")) + 120;
			offsets[6] = Integer.parseInt(prefs.getString("listAjustementIshaPref", "0")) + 120;
			break;

		default:
			offsets[0] = Integer.parseInt(prefs.getString("listAjustementFajrPref", "0"));
			offsets[1] = Integer.parseInt(prefs.getString("listAjustementSunrisePref", "0"));
			offsets[2] = Integer.parseInt(prefs.getString("listAjustementDohrPref", "0"));
			offsets[3] = Integer.parseInt(prefs.getString("listAjustementAsrPref", "0"));
			offsets[4] = 0;
			offsets[5] = Integer.parseInt(prefs.getString("listAjustementMaghribPref", "0"));
			offsets[6] = Integer.parseInt(prefs.getString("listAjustementIshaPref", "0"));
			break;
		}
		prayers.tune(offsets); 

		prayerTimes = prayers.getPrayerTimes(cal, latitude, longitude, timezone);

		prayers.getTimeNames();
	}

	/**
	 * Reads the preferences calcDayPrayers depends on; the defaults apply when the user has never
	 * set them.
	 */
	private void getPrefs() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		checkboxPositionGPS = prefs.getBoolean("cbPositionGPS", false);
		editTextPositionGPS = prefs.getString("tvPositionText", "34.019648,-6.830043");
		methodListPreference = prefs.getString("listCalculationMethodsPref", "default");
	}

}
