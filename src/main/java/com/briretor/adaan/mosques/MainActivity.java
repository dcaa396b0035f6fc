/*
 * Reads the stored coordinates as strings, falling back to the Rabat default, and opens a geo URI
 * with a mosque query so an installed map app can show nearby results. The activity finishes
 * whether or not a map app was found.
 */
package com.briretor.adaan.mosques;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.briretor.adaan.R;

/**
 * Hands a search for mosques near the stored position to the map application, then closes.
 */
public class MainActivity extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String latitude = prefs.getString("tvPositionTextLatitude", "34.019648");
		String longitude = prefs.getString("tvPositionTextLongitude", "-6.830043");

		try {
			// The strings go into the URI unchanged, e.g. geo:21.4225,39.8262?q=mosque.
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("geo:" + latitude + "," + longitude + "?q=mosque")));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.no_map_app, Toast.LENGTH_LONG).show();
		}
		finish();
	}
}
