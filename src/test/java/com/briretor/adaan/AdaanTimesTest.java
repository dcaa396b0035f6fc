/*
 * Checks AdaanTimes against reference times from PyEphem 4.1.4 (full VSOP87 ephemeris, no
 * refraction model; sun centre at -0.833 degrees for sunrise and sunset, at -19.5 / -17.5 for
 * Egypt's Fajr / Isha, Asr altitude from the noon declination), and checks the method, Asr, tune,
 * high-latitude and 12-hour rules.
 */
package com.briretor.adaan;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * Compares AdaanTimes output in minutes, allowing one minute of tolerance against the ephemeris
 * references.
 */
public class AdaanTimesTest {

	static final double LAT = 34.019648, LNG = -6.830043;	// Rabat, timezone 0

	/**
	 * A fresh AdaanTimes per call. Method -1 keeps the Egypt default and a null tune keeps zero
	 * offsets. The month is the zero-based Calendar constant.
	 */
	static ArrayList<String> times(int method, int[] tune, int y, int m, int d, double lat, double lng, double tz) {
		AdaanTimes a = new AdaanTimes();
		if (method >= 0) a.setCalcMethod(method);
		if (tune != null) a.tune(tune);
		return a.getPrayerTimes(new GregorianCalendar(y, m, d), lat, lng, tz);
	}

	static int min(String hhmm) {
		// Fails on anything but HH:mm, which also rejects the "-----" printed for an undefined
		// time.
		assertTrue(hhmm, hhmm.matches("\\d\\d:\\d\\d"));
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
	}

	/**
	 * Minutes from earlier to later, wrapped into 0..1439 so a time past midnight still counts
	 * forward; 00:10 after 23:50 gives (10-1430)%1440+1440 = 20.
	 */
	static int diff(String later, String earlier) { return ((min(later) - min(earlier)) % 1440 + 1440) % 1440; }

	static void near(double[] hms, String actual) {
		// Turns the reference h, m, s into minutes, e.g. 3:21:06 gives 201.1, which must lie
		// within one minute of the shown time.
		assertEquals(actual, hms[0] * 60 + hms[1] + hms[2] / 60, min(actual), 1.0);
	}

	@Test
	public void matchesEphemerisForRabat() {
		// {Fajr, Sunrise, Dhuhr, Asr, Sunset, Isha} h, m, s
		double[][] june = {{3, 21, 6}, {5, 16, 32}, {12, 29, 14}, {16, 14, 30}, {19, 41, 56}, {21, 23, 11}};
		double[][] dec = {{5, 51, 50}, {7, 29, 1}, {12, 25, 37}, {15, 4, 16}, {17, 22, 12}, {18, 49, 20}};
		ArrayList<String> j = times(-1, null, 2024, Calendar.JUNE, 21, LAT, LNG, 0);
		ArrayList<String> d = times(-1, null, 2024, Calendar.DECEMBER, 21, LAT, LNG, 0);
		for (int i = 0; i < 6; i++) {
			// The references have no Maghrib, so their sixth entry is compared with Isha at index
			// 6.
			near(june[i], j.get(i < 5 ? i : 6));
			near(dec[i], d.get(i < 5 ? i : 6));
		}
		// Egypt has no Maghrib angle, so Maghrib equals Sunset.
		assertEquals(j.get(4), j.get(5));
		assertTrue(min(j.get(2)) < min(j.get(3)) && min(j.get(3)) < min(j.get(4)));
	}

	@Test
	public void methodRules() {
		AdaanTimes a = new AdaanTimes();
		ArrayList<String> egypt = times(a.Egypt, null, 2024, Calendar.MARCH, 20, LAT, LNG, 0);
		// Both the default and an out-of-range method number fall back to Egypt.
		assertEquals(egypt, times(-1, null, 2024, Calendar.MARCH, 20, LAT, LNG, 0));
		assertEquals(egypt, times(99, null, 2024, Calendar.MARCH, 20, LAT, LNG, 0));
		ArrayList<String> makkah = times(a.Makkah, null, 2024, Calendar.MARCH, 20, LAT, LNG, 0);
		// Makkah sets Isha a fixed 90 minutes after Maghrib instead of by an angle.
		assertEquals(90, diff(makkah.get(6), makkah.get(5)));
		for (int m : new int[] {a.Jafari, a.Tehran}) {
			ArrayList<String> t = times(m, null, 2024, Calendar.MARCH, 20, LAT, LNG, 0);
			// Jafari and Tehran place Maghrib at a depression angle, so it must fall 13 to 25
			// minutes after Sunset.
			assertTrue(t.toString(), diff(t.get(5), t.get(4)) >= 13 && diff(t.get(5), t.get(4)) <= 25);
		}
		ArrayList<String> isna = times(a.ISNA, null, 2024, Calendar.MARCH, 20, LAT, LNG, 0);
		// ISNA's 15 degree angles are shallower than Egypt's 19.5 and 17.5, so Fajr comes later
		// and Isha earlier.
		assertTrue(min(egypt.get(0)) < min(isna.get(0)) && min(isna.get(6)) < min(egypt.get(6)));
	}

	@Test
	public void tuneAddsMinutes() {
		int[] offsets = {-3, 1, 2, 60, 0, 7, 45};
		ArrayList<String> plain = times(-1, null, 2024, Calendar.JUNE, 21, 60, 10, 2);
		ArrayList<String> tuned = times(-1, offsets, 2024, Calendar.JUNE, 21, 60, 10, 2);
		// Each shift appears as its offset mod 1440, so -3 is checked as 1437.
		for (int i = 0; i < 7; i++)
			assertEquals(plain.get(i), (offsets[i] + 1440) % 1440, diff(tuned.get(i), plain.get(i)));
	}

	@Test
	public void angleBasedAtHighLatitude() {
		for (int month = 0; month < 12; month++) {
			ArrayList<String> t = times(-1, null, 2024, month, 21, 60, 10, 2);
			// Night is 1440 minus the sunrise-to-sunset span, the same measure that the AngleBased
			// bound uses.
			double night = 1440 - diff(t.get(4), t.get(1));
			// Fajr may lie at most 19.5/60 of the night before sunrise, plus one minute of
			// rounding; an 8-hour night allows 156 minutes.
			assertTrue(t.toString(), diff(t.get(1), t.get(0)) <= 19.5 / 60 * night + 1);
			assertTrue(t.toString(), diff(t.get(6), t.get(4)) <= 17.5 / 60 * night + 1);
			if (month == Calendar.JUNE) {	// no -19.5 degree twilight at 60N: the bound is used
				assertEquals(19.5 / 60 * night, diff(t.get(1), t.get(0)), 1);
				assertEquals(17.5 / 60 * night, diff(t.get(6), t.get(4)), 1);
				assertTrue(min(t.get(6)) < 60);	// Isha wraps past midnight
			}
		}
	}

	@Test
	public void time12MatchesSimpleDateFormat() throws Exception {
		SimpleDateFormat h24 = new SimpleDateFormat("HH:mm"), h12 = new SimpleDateFormat("hh:mm a");
		for (double lat : new double[] {LAT, 60}) {
			AdaanTimes a = new AdaanTimes();
			a.setTimeFormat(a.Time12);
			// At Rabat's latitude and at 60 degrees, every Time12 string must equal what
			// SimpleDateFormat prints for the matching 24-hour time.
			ArrayList<String> t12 = a.getPrayerTimes(new GregorianCalendar(2024, Calendar.JUNE, 21), lat, 10, 2);
			ArrayList<String> t24 = times(-1, null, 2024, Calendar.JUNE, 21, lat, 10, 2);
			for (int i = 0; i < 7; i++)
				assertEquals(h12.format(h24.parse(t24.get(i))), t12.get(i));
		}
	}
}
