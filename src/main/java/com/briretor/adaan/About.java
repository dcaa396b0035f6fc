/*
 * Shows the about_text string, filled with the app name and the installed version name, as a lone
 * text view that fills the screen.
 */
package com.briretor.adaan;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Shows the app's name and version.
 */
public class About extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stays empty if the package lookup fails, and the text is still shown.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView tvAbout = new TextView(this);
		tvAbout.setText(getString(R.string.about_text, getString(R.string.app_name), version));
		setContentView(tvAbout);
	}
}
