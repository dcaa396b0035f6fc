/*
 * Robolectric tests of AdaanActivity that set preferences, launch the screen and compare the shown
 * times with a fresh AdaanTimes run on the same inputs, minus the Sunset entry the screen lacks.
 * They also check the highlighted next-prayer row, the progress share, the GPS listener across
 * pause and resume, and settings applied on resume. Further tests read back the 30-day PDF written
 * under external storage, follow the share item into a PDF viewer, and click the settings and exit
 * items. TestClock fixes the time zone for each test, and the After method sets back the one it
 * returned.
 */
package com.briretor.adaan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.location.*;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.SubMenu;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

/** The main screen, its PDF, share item, options and exit items. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * One time view per row, in AdaanTimes order with Sunset left out.
	 */
	static final int[] TIMES = { R.id.TVfajrt, R.id.TVsunriset, R.id.TVdhuhrt, R.id.TVasrt, R.id.TVmaghribt, R.id.TVishat };
	static final int[] ROWS = { R.id.tableRow1, R.id.tableRow2, R.id.tableRow3, R.id.tableRow4, R.id.tableRow5, R.id.tableRow6 };
	static final int[] DECOR = { R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4 };
	TimeZone saved = TestClock.at(12);

	@After
	public void restore() { TimeZone.setDefault(saved); }

	static SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	/** Launches as setup() does, but lets onCreate's PDF thread finish first, so the PDF is there. */
	static ActivityController<AdaanActivity> launch() throws InterruptedException {
		// Before the rest of the lifecycle runs, each live thread whose class name begins with
		// AdaanActivity$ is joined for up to a minute, so the PDF exists when later steps look for
		// it.
		ActivityController<AdaanActivity> c = Robolectric.buildActivity(AdaanActivity.class).create();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(AdaanActivity.class.getName() + "$")) t.join(60000);
		return c.start().postCreate(null).resume().visible();
	}

	/**
	 * Writing between pause and resume makes onResume read the new value, as when coming back from
	 * the settings screen.
	 */
	static void resumeWith(ActivityController<AdaanActivity> c, String key, String value) {
		c.pause();
		prefs().putString(key, value).commit();
		c.resume();
	}

	static List<String> shown(AdaanActivity a) {
		List<String> l = new ArrayList<String>();
		for (int id : TIMES) l.add(((TextView) a.findViewById(id)).getText().toString());
		return l;
	}

	/**
	 * Method "5" maps to Makkah and anything else to Egypt, with the zone hours taken from
	 * TestClock.
	 */
	static List<String> expected(double lat, double lng, String method) {
		AdaanTimes p = new AdaanTimes();
		p.setTimeFormat(p.Time24);
		p.setCalcMethod(method.equals("5") ? p.Makkah : p.Egypt);
		p.setAsrJuristic(p.Shafii);
		p.setAdjustHighLats(p.AngleBased);
		ArrayList<String> t = p.getPrayerTimes(Calendar.getInstance(), lat, lng, TestClock.zoneHours());
		t.remove(4); // the screen has no Sunset row
		return t;
	}

	static String text(AdaanActivity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	@Test
	public void showsTimesHijriDateJomoahRuleAndNextPrayerRow() throws Exception {
		prefs().putString("tvPositionTextLatitude", "21.4225").putString("tvPositionTextLongitude", "39.8262")
				.putString("listCalculationMethodsPref", "5").commit();
		AdaanActivity a = launch().get();
		assertEquals(expected(21.4225, 39.8262, "5"), shown(a));
		assertEquals(DateHigri.writeIslamicDate(a, 0), text(a, R.id.tvHijriDate));
		boolean friday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;
		// On a Friday the Dhuhr label must read as the jomoah string.
		assertEquals(a.getString(friday ? R.string.jomoah : R.string.dhuhr), text(a, R.id.TVdhuhr));
		List<Integer> lit = new ArrayList<Integer>();
		for (int i = 0; i < 6; i++)
			if (a.findViewById(ROWS[i]).getBackground() != null) lit.add(i);
		// nextAdaanTime gives 0..6 over the seven times; 4 and 5 both map to the fifth row, and
		// exactly that one row must have a background.
		int[] rowOfNext = { 0, 1, 2, 3, 4, 4, 5 }; // 4 (after Sunset) and 5 (Maghrib) share a row
		assertEquals(List.of(rowOfNext[a.nextAdaanTime()]), lit);
		for (int i = 0; i < 6; i++) { // each time ends inside its row
			View row = a.findViewById(ROWS[i]);
			// Each time view's right edge must stay inside the row's right padding.
			assertTrue(a.findViewById(TIMES[i]).getRight() <= row.getWidth() - row.getPaddingRight());
		}
	}

	@Test
	public void progressBarSpansThePreviousTimeToTheNextAndShowsTheElapsedShare() throws Exception {
		AdaanActivity a = launch().get();
		int n = a.nextAdaanTime();
		// The bar runs from the time before the next one, wrapping from Fajr back to Isha; when
		// the next time is Fajr, the end is 24:00.
		List<String> span = List.of(a.prayerTimes.get((n + 6) % 7), n == 0 ? "24:00" : a.prayerTimes.get(n));
		assertEquals(span, List.of(a.currentPrayer, a.nextPrayer));
		Calendar c = Calendar.getInstance(); // a span from 100 minutes ago to 100 minutes ahead
		c.add(Calendar.MINUTE, -100);
		a.currentPrayer = String.format("%tR", c);
		c.add(Calendar.MINUTE, 200);
		a.nextPrayer = String.format("%tR", c);
		// With a span from 100 minutes ago to 100 minutes ahead, the runner must report 50
		// percent, give or take one.
		a.mProgressRunner.run();
		assertEquals(50, a.mProgress, 1);
	}

	@Test
	public void gpsFixIsShownAndSaved() throws Exception {
		prefs().putBoolean("cbPositionGPS", true).commit(); // stored position: the default, Rabat
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.7128);
		fix.setLongitude(-74.006);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		ActivityController<AdaanActivity> c = launch();
		AdaanActivity a = c.get();
		// With GPS enabled, the last known GPS fix drives the times rather than the stored
		// position.
		assertEquals(expected(40.7128, -74.006, "default"), shown(a));
		c.pause(); // GPS updates stop while the screen is away and start again on return
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		c.resume();
		// After resume, the activity itself must be the one registered location listener again.
		assertEquals(List.of(a), shadowOf(lm).getLocationUpdateListeners());
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(a);
		// The fix's coordinates are written back as strings under the shared position keys.
		assertEquals("40.7128", p.getString("tvPositionTextLatitude", null));
		assertEquals("-74.006", p.getString("tvPositionTextLongitude", null));
	}

	@Test
	public void settingsChangeShowsOnResume() throws Exception {
		ActivityController<AdaanActivity> c = launch();
		// Decorations start visible and must all be GONE after resume once the preference is set.
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.imageView2).getVisibility());
		c.pause();
		prefs().putString("tvPositionTextLatitude", "51.5").putString("tvPositionTextLongitude", "-0.12")
				.putString("listCalculationMethodsPref", "5").putBoolean("cbInterfaceDisableDecorations", true).commit();
		c.resume();
		assertEquals(expected(51.5, -0.12, "5"), shown(c.get()));
		for (int id : DECOR) assertEquals(View.GONE, c.get().findViewById(id).getVisibility());
	}

	@Test
	public void defaultAndUnknownMethodAreEgypt() throws Exception {
		prefs().putString("listCalculationMethodsPref", "5").commit();
		ActivityController<AdaanActivity> c = launch();
		// With Makkah active first, both "default" and the unknown "9" must give Egypt's times.
		for (String m : new String[] { "default", "9" }) {
			resumeWith(c, "listCalculationMethodsPref", m);
			assertEquals(m, expected(34.019648, -6.830043, "default"), shown(c.get()));
		}
	}

	@Test
	public void summerHourShiftsEveryTimeAndHijriAdjustmentShiftsTheDate() throws Exception {
		ActivityController<AdaanActivity> c = launch();
		List<String> before = shown(c.get());
		// A summer hour of "1" must move each shown time by exactly 60 minutes, modulo a day.
		resumeWith(c, "listSummerHourPref", "1");
		List<String> after = shown(c.get());
		for (int i = 0; i < 6; i++) // a time past 23:00 moves to the next day: 23:51 -> 00:51
			assertEquals(before.get(i) + " -> " + after.get(i), 60, (TestClock.minutes(after.get(i)) - TestClock.minutes(before.get(i)) + 1440) % 1440);
		String today = text(c.get(), R.id.tvHijriDate);
		// An adjustment of 1 must show DateHigri's date with offset 1, which differs from the date
		// shown before.
		resumeWith(c, "listAjustementHijriPref", "1");
		assertEquals(DateHigri.writeIslamicDate(c.get(), 1), text(c.get(), R.id.tvHijriDate));
		assertNotEquals(today, text(c.get(), R.id.tvHijriDate));
	}

	@Test
	public void nonNumericCoordinateKeepsTheScreenUp() throws Exception {
		prefs().putString("tvPositionTextLatitude", "north").commit();
		assertFalse(launch().get().isFinishing()); // the catch blocks of onCreate and onResume hold
	}

	/**
	 * The file the activity writes and the share item opens.
	 */
	static File pdf() { return new File(Environment.getExternalStorageDirectory(), "Prayer_Times/Prayers_Times.pdf"); }

	@Test
	public void writesThirtyDayPdf() throws Exception {
		launch();
		byte[] head = new byte[4];
		try (FileInputStream in = new FileInputStream(pdf())) { in.read(head); }
		// The first four bytes must be the PDF header.
		assertEquals("%PDF", new String(head, "ISO-8859-1"));
		PdfReader r = new PdfReader(pdf().getPath());
		StringBuilder text = new StringBuilder();
		for (int p = 1; p <= r.getNumberOfPages(); p++) text.append(new PdfTextExtractor(r).getTextFromPage(p));
		Calendar day = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat("EEEEE, d MMM");
		// The pages must name each of the 30 days from today in EEEEE, d MMM form, and must not
		// name the day after.
		for (int i = 0; i < 30; i++, day.add(Calendar.DAY_OF_YEAR, 1))
			assertTrue(f.format(day.getTime()), text.indexOf(f.format(day.getTime())) >= 0);
		assertFalse(text.indexOf(f.format(day.getTime())) >= 0); // day 31
		int times = 0;
		for (Matcher m = Pattern.compile("\\d\\d:\\d\\d").matcher(text); m.find();) times++;
		// Six HH:mm times per day for 30 days, 180 in all.
		assertEquals(30 * 6, times);
	}

	@Test
	public void shareItemOpensThePdfInAViewer() throws Exception {
		ComponentName viewer = new ComponentName("org.example.reader", "org.example.reader.View");
		IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
		pdfs.addDataType("application/pdf");
		org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// A viewer activity accepting application/pdf is registered so that the share provider has
		// a target.
		pm.addActivityIfNotPresent(viewer);
		pm.addIntentFilterForActivity(viewer, pdfs);
		AdaanActivity a = launch().get();
		MenuBuilder menu = new MenuBuilder(a); // the menu built again now that the PDF exists
		a.onCreateOptionsMenu(menu);
		SubMenu targets = menu.addSubMenu("share");
		menu.findItem(R.id.menu_item_share_action_provider_action_bar).getActionProvider().onPrepareSubMenu(targets);
		// Choosing the first share target must start ACTION_VIEW on the PDF's file URI, with the
		// PDF type, aimed at that viewer.
		targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(pdf()), open.getData());
		assertEquals("application/pdf", open.getType());
		assertEquals(viewer, open.getComponent());
	}

	@Test
	public void optionItemOpensSettings() throws Exception {
		AdaanActivity a = launch().get();
		shadowOf(a).clickMenuItem(R.id.option);
		// The option item must start AdaanPreferenceActivity.
		assertEquals(AdaanPreferenceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exitItemFinishes() throws Exception {
		AdaanActivity a = launch().get();
		shadowOf(a).clickMenuItem(R.id.exit);
		// The exit item must finish the activity.
		assertTrue(a.isFinishing());
	}
}
