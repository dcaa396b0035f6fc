package com.briretor.adaan;

import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Shows the Qibla bearing from the stored position and turns the arrow by the device heading.
 */
public class AdaanCompassActivity extends SherlockActivity implements SensorEventListener {

	// Kaaba, Mecca
	static final double KAABA_LATITUDE = 21.4225;
	static final double KAABA_LONGITUDE = 39.8262;

	SensorManager sensorManager;
	ImageView ivArrow;
	double bearing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compass);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		double latitude = Double.parseDouble(prefs.getString("tvPositionTextLatitude", "34.019648"));
		double longitude = Double.parseDouble(prefs.getString("tvPositionTextLongitude", "-6.830043"));

		// initial great-circle bearing, degrees clockwise from north
		double lat1 = Math.toRadians(latitude);
		double lat2 = Math.toRadians(KAABA_LATITUDE);
		double dLng = Math.toRadians(KAABA_LONGITUDE - longitude);
		double y = Math.sin(dLng) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
		bearing = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;

		((TextView) findViewById(R.id.tvQibla)).setText(getString(R.string.qibla, bearing));
		ivArrow = (ImageView) findViewById(R.id.ivQiblaArrow);
		// until a heading comes, the top of the screen is taken as north
		ivArrow.setRotation((float) bearing);

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	// values[0] is the heading, degrees clockwise from north
	public void onSensorChanged(SensorEvent event) {
		ivArrow.setRotation((float) (bearing - event.values[0]));
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
