/*
 * Shows the app's settings screen and wires click handlers onto several of its preferences.
 * onCreate applies the app theme and the language stored in listInterfaceLanguagePref, then loads
 * one of two preference XML files depending on the Android version. It then attaches listeners:
 * the GPS checkbox checks the GPS provider and may open the prompt built by
 * buildAlertMessageNoGps. The enable checkbox reschedules alarms through OnBootReceiver, and two
 * buttons open AdaanCityActivity and About. onOptionsItemSelected closes the screen when the
 * action bar's home button is pressed.
 */
package com.briretor.adaan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.briretor.adaan.alarmes.OnBootReceiver;

import java.util.Locale;

public class AdaanPreferenceActivity extends SherlockPreferenceActivity {

	/**
	 * Copy of the cbPositionGPS preference, refreshed on each click of that checkbox.
	 */
	boolean checkboxPositionGPS;
	LocationManager locationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies when the activity's views are
		// created.
		setTheme(AdaanActivity.THEME);
		super.onCreate(savedInstanceState);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// Changing locale
		Resources res = getResources(); // Change locale settings in the app.
		DisplayMetrics dm = res.getDisplayMetrics(); // Initialize displayMetrics.
		Configuration conf = res.getConfiguration();

		// The locale is changed before the preference XML is inflated, so titles and summaries
		// load in the chosen language; "en" is used when the preference is unset.
		conf.locale = new Locale(prefs.getString("listInterfaceLanguagePref", "en"));

		res.updateConfiguration(conf, dm);

		// Devices below API 14 get preferences.xml and newer ones get preferences14.xml.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			addPreferencesFromResource(R.xml.preferences);
		} else {
			addPreferencesFromResource(R.xml.preferences14);
		}

		// If a key is absent, findPreference returns null and the following
		// setOnPreferenceClickListener throws; the catch logs it, and listeners after that point
		// are not attached.
		try {

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			Preference cbPositionGPS = findPreference("cbPositionGPS");
			checkboxPositionGPS = prefs.getBoolean("cbPositionGPS", false);
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			cbPositionGPS.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				// Returns true, marking the click handled, only when the GPS provider is enabled.
				// The dialog appears only when GPS is off and the stored checkbox value is true,
				// while a toast reports the provider state in both cases.
				public boolean onPreferenceClick(Preference preference) {
					boolean returnValue = false;

					checkboxPositionGPS = prefs.getBoolean("cbPositionGPS", false);
					if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && checkboxPositionGPS) {
						buildAlertMessageNoGps();

					}
					if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						Toast.makeText(getApplicationContext(), " GPS Not Activated", Toast.LENGTH_LONG).show();

					} else {
						Toast.makeText(getApplicationContext(), " GPS Activated", Toast.LENGTH_LONG).show();
						returnValue = true;
					}
					return returnValue;
				}
			});

			Preference enablePrayers = findPreference("cbEnableAdaan");

			enablePrayers.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				// Reschedules alarms on every click, whatever the new value, and returns the
				// stored checkbox value as the handled flag.
				public boolean onPreferenceClick(Preference preference) {
					OnBootReceiver.setAlarm(getApplicationContext());
					boolean cbEnablePrayers = prefs.getBoolean("cbEnableAdaan", false);
					return cbEnablePrayers;
				}
			});

			Preference btnPositionCityGooglepref = findPreference("btnPositionCityGoogle");
			btnPositionCityGooglepref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {

					Intent serchCityActivity = new Intent(getBaseContext(), AdaanCityActivity.class);
					startActivity(serchCityActivity);

					return true;
				}
			});

			Preference btnAboutPref = findPreference("btnAbout");
			btnAboutPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {

					Intent aboutActivity = new Intent(getBaseContext(), About.class);
					startActivity(aboutActivity);

					return true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The dialog cannot be cancelled, so the user must press Yes, which opens the system location
	 * settings, or No, which closes it.
	 */
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Your GPS seems to be disabled, do you want to enable it?").setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The home (up) button finishes the activity, yet the method still returns false in that case;
	 * all other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean returnValue = false;

		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			finish();
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
		}

		return returnValue;
	}

}
