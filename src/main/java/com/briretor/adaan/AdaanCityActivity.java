/*
 * Reads a city name and asks the platform Geocoder for at most one match. On the UI thread it
 * writes that match's latitude and longitude as strings under the position keys the compass and
 * mosque screens read, then closes. A blank name or no match only shows a toast and keeps the
 * screen open.
 */
package com.briretor.adaan;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.List;

/**
 * Geocodes a typed city name and saves the first match as the stored position.
 */
public class AdaanCityActivity extends SherlockActivity {

	Geocoder geocoder;
	EditText etCityName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city);

		geocoder = new Geocoder(this);
		etCityName = (EditText) findViewById(R.id.etCityName);

		findViewById(R.id.btnCitySearch).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = etCityName.getText().toString().trim();
				// Checked after trimming, so a name made only of spaces is rejected before any
				// lookup.
				if (name.length() == 0) {
					Toast.makeText(AdaanCityActivity.this, R.string.city_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				geocoder.getFromLocationName(name, 1, new Geocoder.GeocodeListener() {
					public void onGeocode(final List<Address> addresses) {
						// the answer may come on another thread
						runOnUiThread(new Runnable() {
							public void run() {
								save(addresses);
							}
						});
					}

					public void onError(String message) {
						// A failed lookup is handled like an empty result, so the user sees the
						// not-found toast.
						onGeocode(null);
					}
				});
			}
		});
	}

	// saves the first match and closes, or says none was found
	void save(List<Address> addresses) {
		if (addresses == null || addresses.isEmpty()) {
			Toast.makeText(this, R.string.city_not_found, Toast.LENGTH_SHORT).show();
			return;
		}
		Address address = addresses.get(0);
		// Stored as strings, the form the compass parses back with Double.parseDouble and the
		// mosque screen puts into a geo URI.
		PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit()
				.putString("tvPositionTextLatitude", String.valueOf(address.getLatitude()))
				.putString("tvPositionTextLongitude", String.valueOf(address.getLongitude()))
				.commit();
		finish();
	}
}
