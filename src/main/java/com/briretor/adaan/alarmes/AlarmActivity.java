/*
 * Shows the alarm screen: on creation the activity runs the parent setup, then sets the alarm
 * layout as its content.
 */
package com.briretor.adaan.alarmes;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.briretor.adaan.R;

public class AlarmActivity extends SherlockActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.alarm);
	}
}
