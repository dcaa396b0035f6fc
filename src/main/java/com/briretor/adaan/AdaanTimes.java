/*
 * Daily prayer times (Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha) for a date and place,
 * computed from the sun's position. Declination and equation of time come from the low-precision
 * solar formulas of the US Naval Observatory (about a minute of accuracy from 1950 to 2050). Fajr
 * and Isha follow the twilight angles of the chosen method, Asr the Shafii shadow rule, and at high
 * latitudes the AngleBased rule keeps Fajr and Isha within a share of the night. Each time is
 * computed twice, the second pass using the sun's position at the first result.
 */
package com.briretor.adaan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AdaanTimes {

	public final int Time24 = 0, Time12 = 1;
	public final int Jafari = 0, Karachi = 1, ISNA = 2, MWL = 3, Makkah = 4, Egypt = 5, Tehran = 6;
	public final int Shafii = 0;
	public final int AngleBased = 3;

	/** Per method: Fajr angle, Maghrib angle (0 = at sunset), Isha angle, Isha minutes after Maghrib (0 = use the angle). */
	private static final double[][] METHODS = {
		{16, 4, 14, 0},		// Jafari
		{18, 0, 18, 0},		// Karachi
		{15, 0, 15, 0},		// ISNA
		{18, 0, 17, 0},		// MWL
		{18.5, 0, 0, 90},	// Makkah
		{19.5, 0, 17.5, 0},	// Egypt
		{17.7, 4.5, 14, 0}	// Tehran
	};
	private static final String[] NAMES = {"Fajr", "Sunrise", "Dhuhr", "Asr", "Sunset", "Maghrib", "Isha"};
	private static final double[] GUESS = {5, 6, 12, 13, 18, 18, 18};

	private int timeFormat = Time24, method = Egypt, asrJuristic = Shafii, highLats = AngleBased;
	private int[] offsets = new int[7];
	private double lat, jd;

	public void setTimeFormat(int format) { timeFormat = format; }

	/** An unknown method number falls back to Egypt. */
	public void setCalcMethod(int m) { method = m >= 0 && m < METHODS.length ? m : Egypt; }

	/** Shafii: shadow equals length plus noon shadow; any other value uses twice the length (Hanafi). */
	public void setAsrJuristic(int juristic) { asrJuristic = juristic; }

	/** AngleBased, or any other value for no high-latitude adjustment. */
	public void setAdjustHighLats(int rule) { highLats = rule; }

	/** Minutes added to each of the seven times, in list order; missing entries count as 0. */
	public void tune(int[] minutes) { offsets = minutes == null ? new int[7] : Arrays.copyOf(minutes, 7); }

	public ArrayList<String> getTimeNames() { return new ArrayList<String>(Arrays.asList(NAMES)); }

	/** The seven times, in the list order of getTimeNames. */
	public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude, double timezone) {
		lat = latitude;
		jd = julian(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)) - longitude / 360;
		double[] m = METHODS[method];
		double[] t = GUESS.clone();
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < 7; i++) if (Double.isNaN(t[i])) t[i] = GUESS[i];
			t = new double[] {
				angleTime(t[0], m[0], -1, false),
				angleTime(t[1], 0.833, -1, true),
				12 - sun(t[2])[1],
				angleTime(t[3], -asrAltitude(t[3]), 1, true),
				angleTime(t[4], 0.833, 1, true),
				angleTime(t[5], m[1] == 0 ? 0.833 : m[1], 1, true),
				m[3] > 0 ? 0 : angleTime(t[6], m[2], 1, false)};
		}
		for (int i = 0; i < 7; i++) t[i] += timezone - longitude / 15;
		if (highLats == AngleBased) {
			double night = 24 - (t[4] - t[1]);
			t[0] = bound(t[0], t[1], -m[0] / 60 * night);
			if (m[3] == 0) t[6] = bound(t[6], t[4], m[2] / 60 * night);
		}
		if (m[3] > 0) t[6] = t[5] + m[3] / 60;
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < 7; i++) list.add(format(t[i] + offsets[i] / 60.0));
		return list;
	}

	/** base + portion when time is NaN or lies further from base than portion (signed hours). */
	private static double bound(double time, double base, double portion) {
		return Double.isNaN(time) || (time - base) / portion > 1 ? base + portion : time;
	}

	/** Julian day at 0h UT of a Gregorian date (Meeus). */
	private static double julian(int y, int m, int d) {
		if (m <= 2) { y--; m += 12; }
		int a = y / 100;
		return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d + 2 - a + a / 4 - 1524.5;
	}

	/** Declination (degrees) and equation of time (hours) at local hour t of the day. */
	private double[] sun(double t) {
		double d = jd + t / 24 - 2451545.0;
		double g = 357.529 + 0.98560028 * d, q = 280.459 + 0.98564736 * d;
		double l = q + 1.915 * sin(g) + 0.020 * sin(2 * g), e = 23.439 - 0.00000036 * d;
		double ra = Math.toDegrees(Math.atan2(cos(e) * sin(l), cos(l))) / 15;
		return new double[] {Math.toDegrees(Math.asin(sin(e) * sin(l))), fix(q / 15 - ra + 12) - 12};
	}

	/** Local hour when the sun is angle degrees below the horizon, before (-1) or after (+1) noon. */
	private double angleTime(double t, double angle, int side, boolean clamp) {
		double[] s = sun(t);
		double c = (-sin(angle) - sin(s[0]) * sin(lat)) / (cos(s[0]) * cos(lat));
		if (clamp) c = Math.max(-1, Math.min(1, c));
		return 12 - s[1] + side * Math.toDegrees(Math.acos(c)) / 15;
	}

	/** Sun altitude at which a shadow equals factor times the length plus the noon shadow. */
	private double asrAltitude(double t) {
		double factor = asrJuristic == Shafii ? 1 : 2;
		return Math.toDegrees(Math.atan(1 / (factor + Math.tan(Math.toRadians(Math.abs(lat - sun(t)[0]))))));
	}

	/** "HH:mm", or what SimpleDateFormat("hh:mm a") prints for Time12; "-----" when undefined. */
	private String format(double hours) {
		if (Double.isNaN(hours)) return "-----";
		int min = (int) (Math.round(fix(hours) * 60) % 1440);
		if (timeFormat == Time12) {
			SimpleDateFormat f = new SimpleDateFormat("hh:mm a");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			return f.format(new Date(min * 60000L));
		}
		return (min < 600 ? "0" : "") + min / 60 + (min % 60 < 10 ? ":0" : ":") + min % 60;
	}

	private static double fix(double h) { return h - 24 * Math.floor(h / 24); }
	private static double sin(double deg) { return Math.sin(Math.toRadians(deg)); }
	private static double cos(double deg) { return Math.cos(Math.toRadians(deg)); }
}
