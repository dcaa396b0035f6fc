/*
 * Shows today's prayer times in a six-row table, highlights the row of the current period and
 * drives the action-bar progress bar, then writes a 30-day timetable PDF on a background thread.
 * onCreate and onResume follow the same path. getPrefs loads saved settings into fields, and the
 * position comes from the last GPS fix (saved back into preferences) or from the stored coordinate
 * strings. An AdaanTimes is then set up with method, Asr rule, high-latitude rule and per-prayer
 * offsets, and its result fills prayerTimes. nextAdaanTime reads prayerTimes to pick the
 * highlighted row, and mProgressRunner reads the currentPrayer and nextPrayer strings set
 * alongside it. The menu opens the other screens, refreshes the stored position from the network
 * provider and shares the generated PDF.
 */
package com.briretor.adaan;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;
import com.briretor.adaan.alarmes.OnBootReceiver;
import com.briretor.adaan.mosques.MainActivity;
import com.briretor.adaan.utils.googlegeo.OpenCellID;

import harmony.java.awt.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The activity registers itself as the LocationListener for both the GPS and network requests, so
 * every fix lands in onLocationChanged. Its fields are written both by the UI thread and by the
 * PDF thread that onCreate starts, which take turns on the activity's lock.
 */
@SuppressLint("SimpleDateFormat")
public class AdaanActivity extends SherlockActivity implements
		LocationListener {
	// ============ LocationActivity =============================
	private static final String TAG = "LocationActivity";
	NotificationManager notificationManager;
	LocationManager locationManager;
	Geocoder geocoder;
	/**
	 * Chooses between the GPS last-known fix and the stored coordinate strings; getPrefs fills it
	 * from "cbPositionGPS", default false.
	 */
	boolean checkboxPositionGPS;
	boolean checkboxInterfaceDisableDecorations;
	/**
	 * Decimal-degree strings from preferences, parsed with Double.parseDouble. A non-numeric value
	 * throws, and the outer catch of onCreate or onResume then skips every later step of that
	 * method.
	 */
	String editTextPositionLatitude, editTextPositionLongitude;

	/**
	 * Both hold "HH:mm" strings. They are set only by some branches of the highlight switch, and
	 * mProgressRunner reads them to place the progress bar between the two times.
	 */
	String currentPrayer;
	String nextPrayer;
	/**
	 * Position used for the calculation. It is overwritten by onLocationChanged, by the GPS branch
	 * and by calcDayPrayers, which always takes the stored strings instead.
	 */
	double latitude;
	double longitude;

	/**
	 * A new AdaanTimes is built for every calculation, so settings from an earlier run never carry
	 * over.
	 */
	AdaanTimes prayers;
	/**
	 * Indexed as the offsets array: 0 Fajr, 1 Sunrise, 2 Dhuhr, 3 Asr, 4 Sunset, 5 Maghrib, 6
	 * Isha. The screen shows all but index 4, and the parsing code expects every entry as "HH:mm".
	 */
	ArrayList<String> prayerTimes;

	String volumeAdaanSongPreference;
	String methodListPreference;

	/**
	 * Parsed by getPrefs from the adjustment list preferences; a stored value that is not an
	 * integer makes getPrefs throw.
	 */
	int ajustFajrListPreference, ajustDohrListPreference,
			ajustAsrListPreference, ajustMaghribListPreference,
			ajustIshaListPreference, ajustSunriseListPreference;
	String ajustFajrListPreferenceSt, ajustDohrListPreferenceSt,
			ajustAsrListPreferenceSt, ajustMaghribListPreferenceSt,
			ajustIshaListPreferenceSt, ajustSunriseListPreferenceSt;

	/**
	 * Applied only on the pre-API-14 path of onCreate, before setContentView, so the Sherlock
	 * theme takes effect for that layout.
	 */
	public static int THEME = R.style.Theme_Sherlock;

	/**
	 * Created during construction on the main thread, so every posted run of mProgressRunner
	 * executes on the UI thread and may touch the window.
	 */
	Handler mHandler = new Handler();

	// updates the action bar progress between the current and the next prayer
	Runnable mProgressRunner = new Runnable() {
		@Override
		public void run() {
			if (currentPrayer != null && nextPrayer != null) {
				// Only hour and minute are overwritten on the calendars below, so the date,
				// seconds and milliseconds come from the moment they were created.
				Calendar now = new GregorianCalendar();
				Calendar currentCal = new GregorianCalendar();
				String[] timeSplit = currentPrayer.split(":");
				currentCal.set(Calendar.HOUR_OF_DAY,
						Integer.parseInt(timeSplit[0]));
				currentCal.set(Calendar.MINUTE, Integer.parseInt(timeSplit[1]));

				Calendar nextCal = new GregorianCalendar();
				timeSplit = nextPrayer.split(":");
				// For nextPrayer "24:00" the lenient GregorianCalendar rolls HOUR_OF_DAY 24 over
				// to midnight of the next day, so the span runs from Isha to the end of today.
				nextCal.set(Calendar.HOUR_OF_DAY,
						Integer.parseInt(timeSplit[0]));
				nextCal.set(Calendar.MINUTE, Integer.parseInt(timeSplit[1]));

				// The elapsed share of the span in whole percent: (now − current) × 100 / (next −
				// current) in milliseconds. For current 12:00, next 15:00 and now 14:00: 7 200 000
				// × 100 / 10 800 000 = 66. At next the result is 100, which ends the re-posting.
				mProgress = (int) ((now.getTimeInMillis() - currentCal
						.getTimeInMillis())
						* 100L
						/ (nextCal.getTimeInMillis() - currentCal.getTimeInMillis()));

				// setSupportProgress takes the window progress range 0–10000, so the percentage is
				// scaled by 100. For example, 50 becomes 5000.
				int progress = mProgress * 100;
				setSupportProgress(progress);
			}
			if (mProgress < 100) {
				mHandler.postDelayed(mProgressRunner, 10000L);
			}
		}
	};

	/**
	 * 10000 marks "runner not started". onCreate replaces it with 0 before the first run, so the
	 * start block in onResume never starts a second chain of posts.
	 */
	int mProgress = 10000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			// Runs before any preference parsing, so a malformed stored value that aborts the rest
			// of onCreate does not stop this call.
			OnBootReceiver.setAlarm(this);

			// language
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			Resources res = getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			// The locale comes from the stored language code, lowercased, and is applied to the
			// resources before setContentView, so the inflated layout picks up strings in that
			// language.
			conf.locale = new Locale(prefs.getString(
					"listInterfaceLanguagePref", "en").toLowerCase());
			res.updateConfiguration(conf, dm);

			// A window feature must be requested before setContentView; without it the progress
			// calls from mProgressRunner have no bar to drive.
			requestWindowFeature((long) Window.FEATURE_PROGRESS);
			// Devices below API 14 get the Sherlock theme and the "main" layout; newer ones use
			// "main14" with the manifest theme.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

				setTheme(THEME);
				setContentView(R.layout.main);

			} else {
				setContentView(R.layout.main14);
			}

			// Must run before the position, method and decoration steps, which all read the fields
			// it fills.
			getPrefs();

			TextView tvFajr = (TextView) findViewById(R.id.TVfajrt);
			TextView tvSunrise = (TextView) findViewById(R.id.TVsunriset);
			TextView tvDhuhr = (TextView) findViewById(R.id.TVdhuhrt);
			TextView tvAsr = (TextView) findViewById(R.id.TVasrt);
			TextView tvMaghrib = (TextView) findViewById(R.id.TVmaghribt);
			TextView tvIsha = (TextView) findViewById(R.id.TVishat);
			TextView tvHijriDate = (TextView) findViewById(R.id.tvHijriDate);

			TextView tvFajrLabel = (TextView) findViewById(R.id.TVfajr);
			TextView tvSunriseLabel = (TextView) findViewById(R.id.TVsunrise);
			TextView tvDhuhrLabel = (TextView) findViewById(R.id.TVdhuhr);
			TextView tvAsrLabel = (TextView) findViewById(R.id.TVasr);
			TextView tvMaghribLabel = (TextView) findViewById(R.id.TVmaghrib);
			TextView tvIshaLabel = (TextView) findViewById(R.id.TVisha);

			tvFajrLabel.setShadowLayer(1, 0, 0, android.graphics.Color.BLACK);
			tvSunriseLabel.setShadowLayer(1, 0, 0, android.graphics.Color.BLACK);
			tvDhuhrLabel.setShadowLayer(1, 0, 0, android.graphics.Color.BLACK);
			tvAsrLabel.setShadowLayer(1, 0, 0, android.graphics.Color.BLACK);
			tvMaghribLabel.setShadowLayer(1, 0, 0, android.graphics.Color.BLACK);
			tvIshaLabel.setShadowLayer(1, 0, 0, android.graphics.Color.BLACK);

			tvFajr.setShadowLayer(1, 0, 0, android.graphics.Color.BLACK);
			tvSunrise.setShadowLayer(1, 0, 0, android.graphics.Color.BLACK);
			tvDhuhr.setShadowLayer(1, 0, 0, android.graphics.Color.BLACK);
			tvAsr.setShadowLayer(1, 0, 0, android.graphics.Color.BLACK);
			tvMaghrib.setShadowLayer(1, 0, 0, android.graphics.Color.BLACK);
			tvIsha.setShadowLayer(1, 0, 0, android.graphics.Color.BLACK);

			tvHijriDate.setShadowLayer(1, 0, 0, android.graphics.Color.BLACK);

			Typeface type = Typeface.createFromAsset(getAssets(),
					"Caviar_Dreams_Bold.ttf");
			tvFajrLabel.setTypeface(type, Typeface.NORMAL);
			tvSunriseLabel.setTypeface(type, Typeface.NORMAL);
			tvDhuhrLabel.setTypeface(type, Typeface.NORMAL);
			tvAsrLabel.setTypeface(type, Typeface.NORMAL);
			tvMaghribLabel.setTypeface(type, Typeface.NORMAL);
			tvIshaLabel.setTypeface(type, Typeface.NORMAL);

			tvFajr.setTypeface(type, Typeface.NORMAL);
			tvSunrise.setTypeface(type, Typeface.NORMAL);
			tvDhuhr.setTypeface(type, Typeface.NORMAL);
			tvAsr.setTypeface(type, Typeface.NORMAL);
			tvMaghrib.setTypeface(type, Typeface.NORMAL);
			tvIsha.setTypeface(type, Typeface.NORMAL);

			tvHijriDate.setTypeface(type, Typeface.NORMAL);

			// On Fridays the Dhuhr label shows the jomoah string.
			if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
				tvDhuhrLabel.setText(R.string.jomoah);

			// The parsed value is discarded; a non-integer stored value throws here and ends
			// onCreate through the outer catch before the Hijri date is written.
			Integer.parseInt(PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext())
					.getString("listAjustementHijriPref", "0"));

			// The stored integer is passed as a day adjustment to the Hijri date text.
			tvHijriDate
					.setText(DateHigri.writeIslamicDate(
							this,
							Integer.parseInt(PreferenceManager
									.getDefaultSharedPreferences(
											getApplicationContext()).getString(
											"listAjustementHijriPref", "0"))));

			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Opening the screen clears every notification this app has posted.
			notificationManager.cancelAll();

			if (checkboxPositionGPS) {

				// The geocoder must exist before any fix reaches onLocationChanged, which calls it
				// first. Updates are requested at most every 350 000 ms (350 s) and only after
				// 1000 m of movement.
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				geocoder = new Geocoder(this);
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER,
						350 * 1000/* miliseconde */, 1000 /* meter */, this);

				Location location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);

				// Initialize the location fields
				if (location != null) {

					// Updates latitude and longitude only when the geocoder call succeeds; the
					// direct assignments below then set them in every case.
					onLocationChanged(location);
					// The appended location text is temporary: the Isha view is overwritten with
					// prayerTimes.get(6) further down.
					tvIsha.setText(tvIsha.getText() + location.toString());

					latitude = location.getLatitude();
					longitude = location.getLongitude();

					// Saves the fix under the same keys getPrefs reads, so later runs without a
					// fix, and the PDF thread, fall back to this position.
					SharedPreferences customSharedPreference = PreferenceManager
							.getDefaultSharedPreferences(getBaseContext());

					try {
						// Start editing the shared preferences file
						SharedPreferences.Editor editor = customSharedPreference
								.edit();
						editor.putString("tvPositionTextLatitude", String
								.valueOf(location.getLatitude()));
						// Commit the changes
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Start editing the shared preferences file
					SharedPreferences.Editor editor2 = customSharedPreference
							.edit();
					try {
						editor2.putString("tvPositionTextLongitude", String
								.valueOf(location.getLongitude()));
						// Commit the changes
						editor2.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {

					// GPS is enabled but no fix is known yet, so the last stored coordinates are
					// used.
					latitude = Double.parseDouble(editTextPositionLatitude);
					longitude = Double.parseDouble(editTextPositionLongitude);
				}

			} else {

				latitude = Double.parseDouble(editTextPositionLatitude);
				longitude = Double.parseDouble(editTextPositionLongitude);
			}

			// The device's raw offset in hours, half hours kept, as onResume and calcDayPrayers
			// pass it; the progress span chosen below is read in local time.
			double timezone = TimeZone.getDefault().getRawOffset() / 1000.0 / 60 / 60;

			prayers = new AdaanTimes();

			prayers.setTimeFormat(prayers.Time24);

			// An empty string or "default" selects Egypt, and 1–7 select the listed methods. Any
			// other integer also falls back to Egypt, and a non-integer string throws out of
			// onCreate.
			if (methodListPreference.equalsIgnoreCase(""))
				prayers.setCalcMethod(prayers.Egypt);
			else if (methodListPreference.equalsIgnoreCase("default"))
				prayers.setCalcMethod(prayers.Egypt);
			else {

				int i = Integer.parseInt(methodListPreference);

				switch (i) {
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

			// These two settings are fixed and not taken from preferences.
			prayers.setAsrJuristic(prayers.Shafii);
			prayers.setAdjustHighLats(prayers.AngleBased);

			// Entries follow the index order of prayerTimes. Sunset (index 4) is always 0, and
			// each other entry is its own adjustment preference plus a shift chosen by
			// "listSummerHourPref".
			int[] offsets = { 0, 0, 0, 0, 0, 0, 0 };

			// Get the saved offset
			switch (Integer.parseInt(prefs.getString("listSummerHourPref", "0"))) {

			case -1:
				offsets[0] = (Integer.parseInt(prefs.getString(
						"listAjustementFajrPref", "0")) - 60); // Fajr
				offsets[1] = (Integer.parseInt(prefs.getString(
						"listAjustementSunrisePref", "0")) - 60); // Sunrise
				offsets[2] = (Integer.parseInt(prefs.getString(
						"listAjustementDohrPref", "0")) - 60); // Dhuhr
				offsets[3] = (Integer.parseInt(prefs.getString(
						"listAjustementAsrPref", "0")) - 60); // Asr
				offsets[4] = 0; // Sunset
				offsets[5] = (Integer.parseInt(prefs.getString(
						"listAjustementMaghribPref", "0")) - 60); // Maghrib
				offsets[6] = (Integer.parseInt(prefs.getString(
						"listAjustementIshaPref", "0")) - 60); // Isha
				break;

			case 1:
				offsets[0] = (Integer.parseInt(prefs.getString(
						"listAjustementFajrPref", "0")) + 60); // Fajr
				offsets[1] = (Integer.parseInt(prefs.getString(
						"listAjustementSunrisePref", "0")) + 60); // Sunrise
				offsets[2] = (Integer.parseInt(prefs.getString(
						"listAjustementDohrPref", "0")) + 60); // Dhuhr
				offsets[3] = (Integer.parseInt(prefs.getString(
						"listAjustementAsrPref", "0")) + 60); // Asr
				offsets[4] = 0; // Sunset
				offsets[5] = (Integer.parseInt(prefs.getString(
						"listAjustementMaghribPref", "0")) + 60); // Maghrib
				offsets[6] = (Integer.parseInt(prefs.getString(
						"listAjustementIshaPref", "0")) + 60); // Isha
				break;

			case 2:
				offsets[0] = (Integer.parseInt(prefs.getString(
						"listAjustementFajrPref", "0")) + 120); // Fajr
				offsets[1] = (Integer.parseInt(prefs.getString(
						"listAjustementSunrisePref", "0")) + 120); // Sunrise
				offsets[2] = (Integer.parseInt(prefs.getString(
						"listAjustementDohrPref", "0")) + 120); // Dhuhr
				offsets[3] = (Integer.parseInt(prefs.getString(
						"listAjustementAsrPref", "0")) + 120); // Asr
				offsets[4] = 0; // Sunset
				offsets[5] = (Integer.parseInt(prefs.getString(
						"listAjustementMaghribPref", "0")) + 120); // Maghrib
				offsets[6] = (Integer.parseInt(prefs.getString(
						"listAjustementIshaPref", "0")) + 120); // Isha
				break;

			case -2:
				offsets[0] = (Integer.parseInt(prefs.getString(
						"listAjustementFajrPref", "0")) - 120); // Fajr
				offsets[1] = (Integer.parseInt(prefs.getString(
						"listAjustementSunrisePref", "0")) - 120); // Sunrise
				offsets[2] = (Integer.parseInt(prefs.getString(
						"listAjustementDohrPref", "0")) - 120); // Dhuhr
				offsets[3] = (Integer.parseInt(prefs.getString(
						"listAjustementAsrPref", "0")) - 120); // Asr
				offsets[4] = 0; // Sunset
				offsets[5] = (Integer.parseInt(prefs.getString(
						"listAjustementMaghribPref", "0")) - 120); // Maghrib
				offsets[6] = (Integer.parseInt(prefs.getString(
						"listAjustementIshaPref", "0")) - 120); // Isha
				break;

			default:
				offsets[0] = (Integer.parseInt(prefs.getString(
						"listAjustementFajrPref", "0"))); // Fajr
				offsets[1] = (Integer.parseInt(prefs.getString(
						"listAjustementSunrisePref", "0"))); // Sunrise
				offsets[2] = (Integer.parseInt(prefs.getString(
						"listAjustementDohrPref", "0"))); // Dhuhr
				offsets[3] = (Integer.parseInt(prefs.getString(
						"listAjustementAsrPref", "0"))); // Asr
				offsets[4] = 0; // Sunset
				offsets[5] = (Integer.parseInt(prefs.getString(
						"listAjustementMaghribPref", "0"))); // Maghrib
				offsets[6] = (Integer.parseInt(prefs.getString(
						"listAjustementIshaPref", "0"))); // Isha

				break;
			}

			prayers.tune(offsets);

			// The calculation is for the current calendar date at the moment of the call.
			Date now = new Date();
			Calendar cal = Calendar.getInstance();

			cal.setTime(now);

			prayerTimes = prayers.getPrayerTimes(cal, latitude, longitude,
					timezone);

			// Index 4 (Sunset) is skipped; the Maghrib view shows index 5.
			tvFajr.setText(prayerTimes.get(0));
			tvSunrise.setText(prayerTimes.get(1));
			tvDhuhr.setText(prayerTimes.get(2));
			tvAsr.setText(prayerTimes.get(3));
			tvMaghrib.setText(prayerTimes.get(5));
			tvIsha.setText(prayerTimes.get(6));

			// Clears all six rows first, so only the row chosen below stays highlighted when this
			// code runs again.
			TableRow tr = (TableRow) findViewById(R.id.tableRow1);
			tr.setBackgroundDrawable(null);
			TableRow tr2 = (TableRow) findViewById(R.id.tableRow2);
			tr2.setBackgroundDrawable(null);
			tr2 = (TableRow) findViewById(R.id.tableRow3);
			tr2.setBackgroundDrawable(null);
			tr2 = (TableRow) findViewById(R.id.tableRow4);
			tr2.setBackgroundDrawable(null);
			tr2 = (TableRow) findViewById(R.id.tableRow5);
			tr2.setBackgroundDrawable(null);
			tr2 = (TableRow) findViewById(R.id.tableRow6);
			tr2.setBackgroundDrawable(null);

			Drawable gd = this.getResources().getDrawable(
					R.drawable.gradientcurrentprayer);

			// nextAdaanTime returns the index of the next time still ahead, so each case
			// highlights one row and marks the span from the previous time to that one. 0 covers
			// both before Fajr and after Isha, which is why current is Isha and next is "24:00".
			// Results 4 (Asr passed, Sunset ahead) and 5 both light the Maghrib row, as in onResume.
			switch (nextAdaanTime()) {

			case 0:
				tr = (TableRow) findViewById(R.id.tableRow1);
				tr.setBackgroundDrawable(gd);
				currentPrayer = prayerTimes.get(6);
				nextPrayer = "24:00";

				break;
			case 1:
				tr = (TableRow) findViewById(R.id.tableRow2);
				tr.setBackgroundDrawable(gd);
				currentPrayer = prayerTimes.get(0);
				nextPrayer = prayerTimes.get(1);

				break;
			case 2:
				tr = (TableRow) findViewById(R.id.tableRow3);
				tr.setBackgroundDrawable(gd);
				currentPrayer = prayerTimes.get(1);
				nextPrayer = prayerTimes.get(2);

				break;
			case 3:
				tr = (TableRow) findViewById(R.id.tableRow4);
				tr.setBackgroundDrawable(gd);
				currentPrayer = prayerTimes.get(2);
				nextPrayer = prayerTimes.get(3);

				break;
			case 4:
				tr = (TableRow) findViewById(R.id.tableRow5);
				tr.setBackgroundDrawable(gd);
				currentPrayer = prayerTimes.get(3);
				nextPrayer = prayerTimes.get(4);

				break;
			// Result 5 means Sunset (index 4) has passed but Maghrib has not, so the bar runs from
			// Sunset to Maghrib.
			case 5:
				tr = (TableRow) findViewById(R.id.tableRow5);
				tr.setBackgroundDrawable(gd);
				currentPrayer = prayerTimes.get(4);
				nextPrayer = prayerTimes.get(5);

				break;
			case 6:
				tr = (TableRow) findViewById(R.id.tableRow6);
				tr.setBackgroundDrawable(gd);
				currentPrayer = prayerTimes.get(5);
				nextPrayer = prayerTimes.get(6);

				break;
			}

			// The PDF is built off the UI thread. calcMonthPrayersDay works through the same
			// prayers and prayerTimes fields as the screen code, so it holds the activity's lock,
			// as onResume and onLocationChanged do; afterwards prayerTimes holds the last day it
			// computed. The menu is then built again, so the share item gets the file even when
			// the menu was built before the PDF existed.
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						calcMonthPrayersDay();
						runOnUiThread(new Runnable() {
							public void run() {
								supportInvalidateOptionsMenu();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			t.start();

			// Order matters: disableDecorations first makes all four images visible, so running it
			// after remove_pics would undo the small-screen hiding.
			disableDecorations();

			remove_pics();

			// ================== visualizer ============
			if (mProgress == 10000) {
				mProgress = 0;
				mProgressRunner.run();
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Picks a period by comparing whole hours only. It returns i when the current hour equals the
	 * hour of time i or falls inside [hour i, hour i+1), returns i+1 when it equals the hour of
	 * time i+1, and returns 0 when nothing matches. For times 05:10 and 06:40 at 06:05, hour 6
	 * fails the first test but equals the second hour, so it returns 1. A parse failure is only
	 * logged, and the calendar keeps the previous iteration's time.
	 */
	@SuppressLint("SimpleDateFormat")
	public short nextAdaanTimeByHour() {

		Calendar now = new GregorianCalendar();
		Calendar cal = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

		for (short i = 0; i < 6; i++) {

			try

			{
				cal.setTime(sdf.parse(prayerTimes.get(i)));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			try

			{
				cal2.setTime(sdf.parse(prayerTimes.get((i + 1))));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			int time1 = cal.getTime().getHours();
			int time2 = cal2.getTime().getHours();
			int timeNow = now.getTime().getHours();

			if (time1 == timeNow || ((timeNow >= time1) && timeNow < time2))
				return i;

			else if (timeNow == time2) {
				i++;
				return i;
			}

		}

		return 0;

	}

	/**
	 * Compares the current time with each entry as an HHmm integer and returns the index after the
	 * last time already passed, or 0 when all have passed or none have.
	 */
	public short nextAdaanTime() {
		int nowTime = -1;
		Calendar now = new GregorianCalendar();

		boolean error = false;
		NumberFormatException e = null;

		try {
			// The hour is not zero-padded, but the comparison is numeric, so this still matches
			// the padded prayer strings. At 9:05 the string is "905", equal to 905 from "09:05".
			String nowSt = String.valueOf(now.getTime().getHours());
			// add 0 if minutes in less then 10
			if (now.getTime().getMinutes() < 10)
				nowSt += "0" + String.valueOf(now.getTime().getMinutes());
			else
				nowSt += String.valueOf(now.getTime().getMinutes());

			nowTime = Integer.parseInt(nowSt);

		} catch (NumberFormatException ex1) {
			error = true;
			e = ex1;
		}
		if (error)
			e.printStackTrace();
		else
			try {

				// index of the last prayer time already passed, -1 if none
				int record = -1;
				int time1;
				// record ends as the last index whose time is strictly earlier than now; at
				// exactly a prayer's minute that prayer does not count yet. The scan assumes the
				// seven times rise through one day. An entry that fails to parse is only logged
				// and skipped.
				for (short i = 0; i <= 6; i++) {

					try {
						time1 = Integer.parseInt(prayerTimes.get(i).replace(
								":", ""));
						if (nowTime > time1)
							record = i;
					} catch (Exception ex1) {
						ex1.printStackTrace();
					}

				}
				// Example with Dhuhr at 13:30 and Asr at 17:00, at 14:20: record is 2, so the
				// method returns 3 and the caller highlights the Dhuhr-to-Asr row. After Isha
				// record is 6, which wraps to 0; before Fajr −1 also becomes 0.
				if (record >= 6)
					record = 0;
				else
					record++;

				return (short) record;

			} catch (NumberFormatException ex) {

				e = ex;
				error = true;
				e.printStackTrace();

			}

		// Reached only after a NumberFormatException, which is logged; callers then treat the time
		// as period 0.
		return 0;

	}

	// ==================================================
	@Override
	protected synchronized void onResume() {

		// Repeats the onCreate pipeline on every return to the screen, so changes made in the
		// settings, city or location menu take effect here.
		super.onResume();

		// language
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale(prefs.getString("listInterfaceLanguagePref",
				"en").toLowerCase());
		res.updateConfiguration(conf, dm);
		try {

			// ================== visualizer ============
			if (mProgress == 10000) {
				// After onCreate this condition is already false, so a resume does not start a
				// second chain of posts.
				mProgress = 0;
				mProgressRunner.run();
			}

			getPrefs();

			TextView tvFajr = (TextView) findViewById(R.id.TVfajrt);
			TextView tvSunrise = (TextView) findViewById(R.id.TVsunriset);
			TextView tvDhuhr = (TextView) findViewById(R.id.TVdhuhrt);
			TextView tvAsr = (TextView) findViewById(R.id.TVasrt);
			TextView tvMaghrib = (TextView) findViewById(R.id.TVmaghribt);
			TextView tvIsha = (TextView) findViewById(R.id.TVishat);
			TextView tvHijriDate = (TextView) findViewById(R.id.tvHijriDate);

			TextView tvDhuhrLab = (TextView) findViewById(R.id.TVdhuhr);

			if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
				tvDhuhrLab.setText(R.string.jomoah);

			Integer.parseInt(PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext())
					.getString("listAjustementHijriPref", "0"));

			tvHijriDate
					.setText(DateHigri.writeIslamicDate(
							this,
							Integer.parseInt(PreferenceManager
									.getDefaultSharedPreferences(
											getApplicationContext()).getString(
											"listAjustementHijriPref", "0"))));

			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancelAll();

			if (checkboxPositionGPS) {

				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				geocoder = new Geocoder(this);
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER,
						350 * 1000/* miliseconde */, 1000 /* meter */, this);

				Location location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);

				// Initialize the location fields
				if (location != null) {

					onLocationChanged(location);
					tvIsha.setText(tvIsha.getText() + location.toString());

					latitude = location.getLatitude();
					longitude = location.getLongitude();

					SharedPreferences customSharedPreference = PreferenceManager
							.getDefaultSharedPreferences(getBaseContext());

					try {
						// Start editing the shared preferences file
						SharedPreferences.Editor editor = customSharedPreference
								.edit();
						editor.putString("tvPositionTextLatitude", String
								.valueOf(location.getLatitude()));
						// Commit the changes
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Start editing the shared preferences file
					SharedPreferences.Editor editor2 = customSharedPreference
							.edit();
					try {
						editor2.putString("tvPositionTextLongitude", String
								.valueOf(location.getLongitude()));
						// Commit the changes
						editor2.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {

					latitude = Double.parseDouble(editTextPositionLatitude);
					longitude = Double.parseDouble(editTextPositionLongitude);

				}

			} else {

				latitude = Double.parseDouble(editTextPositionLatitude);
				longitude = Double.parseDouble(editTextPositionLongitude);

			}

			// getRawOffset is in milliseconds and excludes daylight saving. The hours keep their
			// fraction: for a +5:30 zone, 19 800 000 ms becomes 5.5.
			TimeZone tz = TimeZone.getDefault();

			double timezone = tz.getRawOffset() / 1000.0 / 60 / 60;

			prayers = new AdaanTimes();

			prayers.setTimeFormat(prayers.Time24);

			if (methodListPreference.equalsIgnoreCase(""))
				prayers.setCalcMethod(prayers.Egypt);
			else if (methodListPreference.equalsIgnoreCase("default"))
				prayers.setCalcMethod(prayers.Egypt);
			else {

				int i = Integer.parseInt(methodListPreference);

				switch (i) {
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

			prayers.setAsrJuristic(prayers.Shafii);
			prayers.setAdjustHighLats(prayers.AngleBased);

			int[] offsets = { 0, 0, 0, 0, 0, 0, 0 };

			// Get the saved offset
			switch (Integer.parseInt(prefs.getString("listSummerHourPref", "0"))) {

			case -1:
				offsets[0] = (Integer.parseInt(prefs.getString(
						"listAjustementFajrPref", "0")) - 60); // Fajr
				offsets[1] = (Integer.parseInt(prefs.getString(
						"listAjustementSunrisePref", "0")) - 60); // Sunrise
				offsets[2] = (Integer.parseInt(prefs.getString(
						"listAjustementDohrPref", "0")) - 60); // Dhuhr
				offsets[3] = (Integer.parseInt(prefs.getString(
						"listAjustementAsrPref", "0")) - 60); // Asr
				offsets[4] = 0; // Sunset
				offsets[5] = (Integer.parseInt(prefs.getString(
						"listAjustementMaghribPref", "0")) - 60); // Maghrib
				offsets[6] = (Integer.parseInt(prefs.getString(
						"listAjustementIshaPref", "0")) - 60); // Isha
				break;

			case 1:
				offsets[0] = (Integer.parseInt(prefs.getString(
						"listAjustementFajrPref", "0")) + 60); // Fajr
				offsets[1] = (Integer.parseInt(prefs.getString(
						"listAjustementSunrisePref", "0")) + 60); // Sunrise
				offsets[2] = (Integer.parseInt(prefs.getString(
						"listAjustementDohrPref", "0")) + 60); // Dhuhr
				offsets[3] = (Integer.parseInt(prefs.getString(
						"listAjustementAsrPref", "0")) + 60); // Asr
				offsets[4] = 0; // Sunset
				offsets[5] = (Integer.parseInt(prefs.getString(
						"listAjustementMaghribPref", "0")) + 60); // Maghrib
				offsets[6] = (Integer.parseInt(prefs.getString(
						"listAjustementIshaPref", "0")) + 60); // Isha
				break;

			case 2:
				offsets[0] = (Integer.parseInt(prefs.getString(
						"listAjustementFajrPref", "0")) + 120); // Fajr
				offsets[1] = (Integer.parseInt(prefs.getString(
						"listAjustementSunrisePref", "0")) + 120); // Sunrise
				offsets[2] = (Integer.parseInt(prefs.getString(
						"listAjustementDohrPref", "0")) + 120); // Dhuhr
				offsets[3] = (Integer.parseInt(prefs.getString(
						"listAjustementAsrPref", "0")) + 120); // Asr
				offsets[4] = 0; // Sunset
				offsets[5] = (Integer.parseInt(prefs.getString(
						"listAjustementMaghribPref", "0")) + 120); // Maghrib
				offsets[6] = (Integer.parseInt(prefs.getString(
						"listAjustementIshaPref", "0")) + 120); // Isha
				break;

			case -2:
				offsets[0] = (Integer.parseInt(prefs.getString(
						"listAjustementFajrPref", "0")) - 120); // Fajr
				offsets[1] = (Integer.parseInt(prefs.getString(
						"listAjustementSunrisePref", "0")) - 120); // Sunrise
				offsets[2] = (Integer.parseInt(prefs.getString(
						"listAjustementDohrPref", "0")) - 120); // Dhuhr
				offsets[3] = (Integer.parseInt(prefs.getString(
						"listAjustementAsrPref", "0")) - 120); // Asr
				offsets[4] = 0; // Sunset
				offsets[5] = (Integer.parseInt(prefs.getString(
						"listAjustementMaghribPref", "0")) - 120); // Maghrib
				offsets[6] = (Integer.parseInt(prefs.getString(
						"listAjustementIshaPref", "0")) - 120); // Isha
				break;

			default:

				offsets[0] = Integer.parseInt(prefs.getString("listAjustementFajrPref", "0"));
				offsets[1] = Integer.parseInt(prefs.getString(
						"listAjustementSunrisePref", "0"));
				offsets[2] = Integer.parseInt(prefs.getString(
						"listAjustementDohrPref", "0"));
				offsets[3] = Integer.parseInt(prefs.getString(
						"listAjustementAsrPref", "0"));
				offsets[4] = 0; // Sunset
				offsets[5] = Integer.parseInt(prefs.getString(
						"listAjustementMaghribPref", "0"));
				offsets[6] = Integer.parseInt(prefs.getString(
						"listAjustementIshaPref", "0"));
				break;
			}

			prayers.tune(offsets);

			Date now = new Date();
			Calendar cal = Calendar.getInstance();

			cal.setTime(now);

			prayerTimes = prayers.getPrayerTimes(cal, latitude, longitude,
					timezone);

			tvFajr.setText(prayerTimes.get(0));
			tvSunrise.setText(prayerTimes.get(1));
			tvDhuhr.setText(prayerTimes.get(2));
			tvAsr.setText(prayerTimes.get(3));
			tvMaghrib.setText(prayerTimes.get(5));
			tvIsha.setText(prayerTimes.get(6));

			TableRow tr = (TableRow) findViewById(R.id.tableRow1);
			tr.setBackgroundDrawable(null);
			TableRow tr2 = (TableRow) findViewById(R.id.tableRow2);
			tr2.setBackgroundDrawable(null);
			tr2 = (TableRow) findViewById(R.id.tableRow3);
			tr2.setBackgroundDrawable(null);
			tr2 = (TableRow) findViewById(R.id.tableRow4);
			tr2.setBackgroundDrawable(null);
			tr2 = (TableRow) findViewById(R.id.tableRow5);
			tr2.setBackgroundDrawable(null);
			tr2 = (TableRow) findViewById(R.id.tableRow6);
			tr2.setBackgroundDrawable(null);

			Drawable gd = this.getResources().getDrawable(
					R.drawable.gradientcurrentprayer);

			// As in onCreate, results 4 and 5 both highlight tableRow5, but only result 6 assigns
			// currentPrayer and nextPrayer. Every other result leaves the strings chosen in
			// onCreate or an earlier resume, so the bar may track an earlier span.
			switch (nextAdaanTime()) {

			case 0:
				tr = (TableRow) findViewById(R.id.tableRow1);
				tr.setBackgroundDrawable(gd);

				break;
			case 1:
				tr = (TableRow) findViewById(R.id.tableRow2);
				tr.setBackgroundDrawable(gd);

				break;
			case 2:
				tr = (TableRow) findViewById(R.id.tableRow3);
				tr.setBackgroundDrawable(gd);

				break;
			case 3:
				tr = (TableRow) findViewById(R.id.tableRow4);
				tr.setBackgroundDrawable(gd);
				break;
			case 4:
				tr = (TableRow) findViewById(R.id.tableRow5);
				tr.setBackgroundDrawable(gd);
				break;
			case 5:
				tr = (TableRow) findViewById(R.id.tableRow5);
				tr.setBackgroundDrawable(gd);

				break;
			case 6:
				tr = (TableRow) findViewById(R.id.tableRow6);
				tr.setBackgroundDrawable(gd);

				currentPrayer = prayerTimes.get(5);
				nextPrayer = prayerTimes.get(6);

				break;
			default:
				Log.v(TAG, "setted 2: default");
				break;
			}

			// Logs the full list and the two strings that drive the progress bar.
			Log.v(TAG, "setted 2: prayers=" + prayerTimes);
			Log.v(TAG, "setted 2: currentPrayer=" + currentPrayer);
			Log.v(TAG, "setted 2: nextPrayer=" + nextPrayer);

			disableDecorations();

			remove_pics();

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {

		super.onPause();
		// onResume asks again for GPS updates while that setting is on.
		if (locationManager != null)
			locationManager.removeUpdates(this);
	}

	@Override
	protected void onDestroy() {
		// The progress runner posts itself again every 10 seconds; it ends with the screen.
		mHandler.removeCallbacks(mProgressRunner);
		super.onDestroy();
	}

	@Override
	public synchronized void onLocationChanged(Location location) {

		// The geocoder result is discarded. Because it is called first, an IOException from it
		// skips both assignments and keeps the previous position. A fix handled here is not saved;
		// only the callers in onCreate, onResume and the location menu write preferences.
		try {
			geocoder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 10);

			latitude = location.getLatitude();
			longitude = location.getLongitude();
		} catch (IOException eIO) {
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Reads every setting this screen needs into fields. The coordinate defaults are used until a
	 * position is saved, and each adjustment string must be an integer or Integer.parseInt throws.
	 */
	private void getPrefs() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		checkboxPositionGPS = prefs.getBoolean("cbPositionGPS", false);

		checkboxInterfaceDisableDecorations = prefs.getBoolean(
				"cbInterfaceDisableDecorations", false);

		editTextPositionLongitude = prefs.getString("tvPositionTextLongitude",
				"-6.830043");

		editTextPositionLatitude = prefs.getString("tvPositionTextLatitude",
				"34.019648");

		volumeAdaanSongPreference = prefs.getString("prefVolumeAdaanSongPrefScreen",
				"default");

		methodListPreference = prefs.getString("listCalculationMethodsPref",
				"default");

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

	// ==================================================

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Builds a VIEW intent for the PDF that calcMonthPrayersDay writes. The file check happens
	 * when the menu is built; if the background thread has not finished yet the intent has no
	 * data or type, and the thread builds the menu again when it ends.
	 */
	private Intent createShareIntent() {
		// Create a share intent and set the proper data.
		Intent shareIntent = new Intent(Intent.ACTION_VIEW);
		String urlPDF = Environment.getExternalStorageDirectory()
				+ java.io.File.separator + "Prayer_Times"
				+ java.io.File.separator + "Prayers_Times.pdf";
		File file = new File(urlPDF);
		if (file.exists()) {
			Uri path = Uri.fromFile(file);
			shareIntent.setDataAndType(path, "application/pdf");
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		return shareIntent;
	}

	private Menu menu;

	/**
	 * The locale is applied again before inflating, so menu titles use the chosen language. Icons
	 * are set by position: items 0–4 must be the first five entries of homemenu, which is inflated
	 * before the share menu for that reason.
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Setup the action bar.

		this.menu = menu;
		// language
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale(prefs.getString("listInterfaceLanguagePref",
				"en").toLowerCase());
		res.updateConfiguration(conf, dm);

		getSupportMenuInflater().inflate(R.menu.homemenu, menu);
		menu.getItem(0).setIcon(android.R.drawable.ic_menu_preferences);
		menu.getItem(1).setIcon(android.R.drawable.ic_menu_search);
		menu.getItem(2).setIcon(android.R.drawable.ic_menu_myplaces);
		menu.getItem(3).setIcon(android.R.drawable.ic_menu_compass);
		menu.getItem(4).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		getSupportMenuInflater().inflate(R.menu.share_action_provider, menu);

		// Added without an id, so onOptionsItemSelected matches none of its cases and handles this
		// item in the default branch that opens the mosque screen.
		menu.add("SerchMosqs")
				.setIcon(android.R.drawable.ic_menu_rotate)
				.setShowAsAction(
						com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);

		MenuItem actionItem = menu
				.findItem(R.id.menu_item_share_action_provider_action_bar);

		// The share provider records its history in the named file and offers the intent built
		// above for the PDF.
		ShareActionProvider actionProvider = (ShareActionProvider) actionItem
				.getActionProvider();
		actionProvider.setShareHistoryFileName("share_history.xml");
		actionProvider.setShareIntent(createShareIntent());
		actionItem.setIcon(this.getResources().getDrawable(
				R.drawable.ic_month_prayers));

		MenuItem actionItem2 = menu
				.findItem(R.id.menu_item_share_action_provider_action_bar);
		actionItem2.setIcon(this.getResources().getDrawable(
				R.drawable.ic_month_prayers));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {

		switch (item.getItemId()) {

		case R.id.option:
			Toast.makeText(this,
					this.getResources().getString(R.string.options),
					Toast.LENGTH_SHORT).show();
			Intent settingsActivity = new Intent(getBaseContext(),
					AdaanPreferenceActivity.class);
			startActivity(settingsActivity);
			return true;

		case R.id.serchCity:
			Toast.makeText(this, "Serch City using Google", Toast.LENGTH_SHORT)
					.show();

			Intent serchCityActivity = new Intent(getBaseContext(),
					AdaanCityActivity.class);
			startActivity(serchCityActivity);
			return true;

		case R.id.updateLocationMenu:
			Toast.makeText(this, "Updating Location", Toast.LENGTH_SHORT)
					.show();
			// Cell identity comes from the operator string, whose first three digits are the MCC
			// and the rest the MNC, plus the cid and lac of a GSM cell. Any failure here, such as
			// a short operator string or a non-GSM cell location failing the cast, is caught and
			// logged, and the network-provider step below still runs.
			try {
				TelephonyManager tm = (TelephonyManager) this
						.getSystemService(Context.TELEPHONY_SERVICE);
				GsmCellLocation location;
				location = (GsmCellLocation) tm.getCellLocation();
				String networkOperator = tm.getNetworkOperator();
				String mcc = networkOperator.substring(0, 3);
				String mnc = networkOperator.substring(3);
				int cid = location.getCid();
				int lac = location.getLac();

				OpenCellID openCellID = new OpenCellID();
				openCellID.setMcc(mcc);
				openCellID.setMnc(mnc);

				openCellID.setCellID(cid);
				openCellID.setCellLac(lac);

				openCellID.GetOpenCellID();

				openCellID.isError().booleanValue();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				// Registers for network-provider updates and saves the last known network fix
				// under the coordinate keys. The screen is not recomputed here; the new values
				// take effect on the next resume through getPrefs.
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				geocoder = new Geocoder(this);
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER,
						350 * 1000/* miliseconde */, 1000 /* meter */, this);

				Location location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

				SharedPreferences customSharedPreference = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext());

				// With no last-known network fix nothing is saved, and the toast below asks the
				// user to enable GPS or network.
				if (location == null)
					throw new IllegalStateException("no network fix");

				try {
					// Start editing the shared preferences file
					SharedPreferences.Editor editor = customSharedPreference.edit();
					editor.putString("tvPositionTextLatitude",
							String.valueOf(location.getLatitude()));
					// Commit the changes
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Start editing the shared preferences file
				SharedPreferences.Editor editor2 = customSharedPreference.edit();
				try {
					editor2.putString("tvPositionTextLongitude",
							String.valueOf(location.getLongitude()));
					// Commit the changes
					editor2.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {

				e.printStackTrace();

				Toast.makeText(
						this,
						this.getResources().getString(
								R.string.enable_gps_or_network),
						Toast.LENGTH_LONG).show();
			}

			return true;
		case R.id.compass:
			Toast.makeText(this,
					this.getResources().getString(R.string.compass),
					Toast.LENGTH_SHORT).show();

			Intent compassActivity = new Intent(getBaseContext(),
					AdaanCompassActivity.class);
			startActivity(compassActivity);

			return true;

		case R.id.exit:

			finish();
			return true;

		default:
			// Any item id without a case, including the untitled item added in
			// onCreateOptionsMenu, opens the mosque activity and reports the event as not
			// consumed.
			Intent mosqActivity = new Intent(getBaseContext(),
					MainActivity.class);
			startActivity(mosqActivity);

			return false;
		}

	}

	/**
	 * Builds a Criteria for a coarse fix with no altitude, bearing or speed, allowing cost and
	 * high power use.
	 */
	public static Criteria createCoarseCriteria() {

		Criteria c = new Criteria();
		c.setAccuracy(Criteria.ACCURACY_COARSE);
		c.setAltitudeRequired(false);
		c.setBearingRequired(false);
		c.setSpeedRequired(false);
		c.setCostAllowed(true);
		c.setPowerRequirement(Criteria.POWER_HIGH);

		return c;
	}

	// =============creare pdf prayer times for 1 month =====================

	synchronized void calcMonthPrayersDay() {
		// Runs on the background thread. It refreshes the settings first, because calcDayPrayers
		// reads the method and coordinate fields.
		getPrefs();
		Date now = new Date();
		Log.v(TAG, "calcMonthPrayersDayStart");

		Calendar cal = Calendar.getInstance();

		try {
			cal.setTime(now);
		} catch (Exception e) {

			e.printStackTrace();
		}

		prayers = new AdaanTimes();

		System.out.println("table splitting");

		// A4 page with 50-point left and right margins and 10-point top and bottom margins.
		Document document = new Document(PageSize.A4, 50, 50, 10, 10);
		String urlPDF = Environment.getExternalStorageDirectory()
				+ java.io.File.separator + "Prayer_Times"
				+ java.io.File.separator + "Prayers_Times.pdf";
		PdfWriter pdfWriter = null;
		try {
			File direct = new File(
					Environment.getExternalStorageDirectory() + "/Prayer_Times");

			// One writer is created, in the branch that makes the directory or else below. If the
			// directory is still missing, the FileOutputStream fails, the exception is logged and
			// the document is closed unopened.
			if (!direct.exists()) {
				if (direct.mkdir()) {
					// directory is created;
					pdfWriter = PdfWriter.getInstance(document,
							new FileOutputStream(urlPDF));
				}
			}

			if (pdfWriter == null)
				pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(
						urlPDF));

			// Metadata must be set before open so the document info can include it.
			document.addAuthor("Omar Haddad");
			document.addSubject("file generated by Adaan prayers times.");
			document.open();

			// ************************* make table in PDF **********************

			Table datatable = new Table(7);
			int headerwidths[] = { 20, 10, 10, 10, 10, 10, 10 };
			datatable.setWidths(headerwidths);
			datatable.setWidth(100); // percentage
			datatable.setPadding(2);
			// The title cell spans all seven columns with no border on a grey background.
			Cell cell = new Cell(new Phrase("Prayers Times", FontFactory
					.getFont(FontFactory.HELVETICA, 24, Font.BOLD)));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setLeading(30);
			cell.setColspan(7);
			cell.setBorder(Cell.NO_BORDER);
			cell.setBackgroundColor(new Color(0xC0, 0xC0, 0xC0));
			datatable.addCell(cell);
			datatable.getDefaultCell().setBorderWidth(2);
			datatable.getDefaultCell().setHorizontalAlignment(
					Element.ALIGN_CENTER);
			datatable.addCell("Day");
			datatable.addCell("Fajr");
			datatable.addCell("Sunrise");
			datatable.addCell("Duhr");
			datatable.addCell("Asr");
			datatable.addCell("Sunset");
			datatable.addCell("Ishaa");
			// Rows added so far form the table header; body cells then use a 1-point border
			// instead of 2.
			datatable.endHeaders();
			datatable.getDefaultCell().setBorderWidth(1);

			// for 1 mouth calulation
			for (int i = 1; i <= 30; i++) {
				datatable.getDefaultCell().setHorizontalAlignment(
						Element.ALIGN_LEFT);

				// Empties the list currently held in prayerTimes before calcDayPrayers assigns a
				// fresh one. If prayerTimes is null, the exception is caught below and the table
				// is not added.
				prayerTimes.clear();
				calcDayPrayers(cal);
				SimpleDateFormat f = new SimpleDateFormat("EEEEE, d MMM");
				datatable.addCell(f.format(cal.getTime()));

				datatable.getDefaultCell().setHorizontalAlignment(
						Element.ALIGN_CENTER);
				datatable.addCell(prayerTimes.get(0));
				datatable.addCell(prayerTimes.get(1));
				datatable.addCell(prayerTimes.get(2));
				datatable.addCell(prayerTimes.get(3));
				// The column headed "Sunset" receives index 5, the same entry the screen shows as
				// Maghrib; index 4 is not printed.
				datatable.addCell(prayerTimes.get(5));
				datatable.addCell(prayerTimes.get(6));

				cal.add(Calendar.DAY_OF_YEAR, 1);
			}
			document.add(new Paragraph("Prayer Times PDF generaterd by Adaan android App."));
			document.add(datatable);
			datatable.setConvert2pdfptable(true);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after success or failure alike, so the output stream is finished in both cases.
		document.close();

		Log.v(TAG, "calcMonthPrayersDayEnd");
	}

	/**
	 * Computes one day's list for the given calendar date and replaces both prayers and
	 * prayerTimes. It always uses the stored coordinate strings and the raw timezone offset, so it
	 * does not depend on a GPS fix.
	 */
	void calcDayPrayers(Calendar cal) {

		latitude = Double.parseDouble(editTextPositionLatitude);
		longitude = Double.parseDouble(editTextPositionLongitude);

		TimeZone tz = TimeZone.getDefault();

		double timezone = tz.getRawOffset() / 1000.0 / 60 / 60;

		prayers = new AdaanTimes();

		prayers.setTimeFormat(prayers.Time24);

		if (methodListPreference.equalsIgnoreCase(""))
			prayers.setCalcMethod(prayers.Egypt);
		else if (methodListPreference.equalsIgnoreCase("default"))
			prayers.setCalcMethod(prayers.Egypt);
		else {

			int i = Integer.parseInt(methodListPreference);

			switch (i) {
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

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		prayers.setAsrJuristic(prayers.Shafii);
		prayers.setAdjustHighLats(prayers.AngleBased);

		int[] offsets = { 0, 0, 0, 0, 0, 0, 0 };

		// Get the saved offset
		switch (Integer.parseInt(prefs.getString("listSummerHourPref", "0"))) {

		case 1:
			offsets[0] = (Integer.parseInt(prefs.getString(
					"listAjustementFajrPref", "0")) + 60); // Fajr
			offsets[1] = (Integer.parseInt(prefs.getString(
					"listAjustementSunrisePref", "0")) + 60); // Sunrise
			offsets[2] = (Integer.parseInt(prefs.getString(
					"listAjustementDohrPref", "0")) + 60); // Dhuhr
			offsets[3] = (Integer.parseInt(prefs.getString(
					"listAjustementAsrPref", "0")) + 60); // Asr
			offsets[4] = 0; // Sunset
			offsets[5] = (Integer.parseInt(prefs.getString(
					"listAjustementMaghribPref", "0")) + 60); // Maghrib
			offsets[6] = (Integer.parseInt(prefs.getString(
					"listAjustementIshaPref", "0")) + 60); // Isha
			break;
		case -1:
			offsets[0] = (Integer.parseInt(prefs.getString(
					"listAjustementFajrPref", "0")) - 60); // Fajr
			offsets[1] = (Integer.parseInt(prefs.getString(
					"listAjustementSunrisePref", "0")) - 60); // Sunrise
			offsets[2] = (Integer.parseInt(prefs.getString(
					"listAjustementDohrPref", "0")) - 60); // Dhuhr
			offsets[3] = (Integer.parseInt(prefs.getString(
					"listAjustementAsrPref", "0")) - 60); // Asr
			offsets[4] = 0; // Sunset
			offsets[5] = (Integer.parseInt(prefs.getString(
					"listAjustementMaghribPref", "0")) - 60); // Maghrib
			offsets[6] = (Integer.parseInt(prefs.getString(
					"listAjustementIshaPref", "0")) - 60); // Isha
			break;

		case 2:
			offsets[0] = (Integer.parseInt(prefs.getString(
					"listAjustementFajrPref", "0")) + 120); // Fajr
			offsets[1] = (Integer.parseInt(prefs.getString(
					"listAjustementSunrisePref", "0")) + 120); // Sunrise
			offsets[2] = (Integer.parseInt(prefs.getString(
					"listAjustementDohrPref", "0")) + 120); // Dhuhr
			offsets[3] = (Integer.parseInt(prefs.getString(
					"listAjustementAsrPref", "0")) + 120); // Asr
			offsets[4] = 0; // Sunset
			offsets[5] = (Integer.parseInt(prefs.getString(
					"listAjustementMaghribPref", "0")) + 120); // Maghrib
			offsets[6] = (Integer.parseInt(prefs.getString(
					"listAjustementIshaPref", "0")) + 120); // Isha
			break;

		case -2:
			offsets[0] = (Integer.parseInt(prefs.getString(
					"listAjustementFajrPref", "0")) - 120); // Fajr
			offsets[1] = (Integer.parseInt(prefs.getString(
					"listAjustementSunrisePref", "0")) - 120); // Sunrise
			offsets[2] = (Integer.parseInt(prefs.getString(
					"listAjustementDohrPref", "0")) - 120); // Dhuhr
			offsets[3] = (Integer.parseInt(prefs.getString(
					"listAjustementAsrPref", "0")) - 120); // Asr
			offsets[4] = 0; // Sunset
			offsets[5] = (Integer.parseInt(prefs.getString(
					"listAjustementMaghribPref", "0")) - 120); // Maghrib
			offsets[6] = (Integer.parseInt(prefs.getString(
					"listAjustementIshaPref", "0")) - 120); // Isha
			break;

		default:
			offsets[0] = (Integer.parseInt(prefs.getString(
					"listAjustementFajrPref", "0"))); // Fajr
			offsets[1] = (Integer.parseInt(prefs.getString(
					"listAjustementSunrisePref", "0"))); // Sunrise
			offsets[2] = (Integer.parseInt(prefs.getString(
					"listAjustementDohrPref", "0"))); // Dhuhr
			offsets[3] = (Integer.parseInt(prefs.getString(
					"listAjustementAsrPref", "0"))); // Asr
			offsets[4] = 0; // Sunset
			offsets[5] = (Integer.parseInt(prefs.getString(
					"listAjustementMaghribPref", "0"))); // Maghrib
			offsets[6] = (Integer.parseInt(prefs.getString(
					"listAjustementIshaPref", "0"))); // Isha

			break;
		}

		prayers.tune(offsets);

		prayerTimes = prayers.getPrayerTimes(cal, latitude, longitude, timezone);
	}

	/**
	 * Hides the first and fourth images when either screen dimension is 340 pixels or less; a
	 * 320×480 display, for example, loses both.
	 */
	void remove_pics() {

		// --------------------------------------------------------------
		// resolution test
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth(); // deprecated
		int height = display.getHeight(); // deprecated

		if (width <= 340 || height <= 340) {
			ImageView img1 = (ImageView) findViewById(R.id.imageView1);
			ImageView img2 = (ImageView) findViewById(R.id.imageView4);
			img1.setVisibility(View.GONE);
			img2.setVisibility(View.GONE);
		}
		// --------------------------------------------------------------

	}

	/**
	 * Resets all four images to visible before applying the preference, so turning the setting off
	 * shows them again on the next resume.
	 */
	void disableDecorations() {

		ImageView img1 = (ImageView) findViewById(R.id.imageView1);
		ImageView img2 = (ImageView) findViewById(R.id.imageView2);
		ImageView img3 = (ImageView) findViewById(R.id.imageView3);
		ImageView img4 = (ImageView) findViewById(R.id.imageView4);

		img1.setVisibility(View.VISIBLE);
		img2.setVisibility(View.VISIBLE);
		img3.setVisibility(View.VISIBLE);
		img4.setVisibility(View.VISIBLE);
		if (checkboxInterfaceDisableDecorations) {

			img1.setVisibility(View.GONE);
			img2.setVisibility(View.GONE);
			img3.setVisibility(View.GONE);
			img4.setVisibility(View.GONE);
		}
	}

}
