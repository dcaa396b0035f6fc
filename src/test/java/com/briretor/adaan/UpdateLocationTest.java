/*
 * The updateLocationMenu item looks the cell up through OpenCellID (here against the
 * stand-in server of stubs/opencellid) and saves the network provider's last fix as the position.
 */
package com.briretor.adaan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.briretor.adaan.utils.googlegeo.OpenCellID;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import opencellid.CellServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test runs its own HTTP server on a free loopback port with a one-row cell table and puts
 * its address in the opencellid.url system property, then checks what the updateLocationMenu item
 * saves and what a direct OpenCellID lookup reports.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateLocationTest {
	private HttpServer server;
	private File table;

	@Before
	public void startServer() throws Exception {
		table = File.createTempFile("cells", ".csv");
		// Fields are mcc,mnc,lac,cellid,lat,lon; the server parses them as numbers, so the
		// lookup's MNC "00" matches this 0.
		Files.write(table.toPath(), "604,0,1001,12345,34.0209,-6.8416\n".getBytes());
		server = CellServer.start(0, table);
		System.setProperty("opencellid.url",
				"http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
		// Cleared, and the file deleted, so nothing carries over to later tests in the same JVM.
		System.clearProperty("opencellid.url");
		table.delete();
	}

	// Clicks the menu item with operator 60400, the given cell and network fix (or none).
	private SharedPreferences update(int lac, int cid, Location fix) {
		AdaanActivity activity = Robolectric.buildActivity(AdaanActivity.class).setup().get();
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadows are set after setup and before the click, so they are what the menu handler
		// finds when it runs.
		shadowOf(tm).setNetworkOperator("60400");
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(lac, cid);
		shadowOf(tm).setCellLocation(cell);
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// A null fix leaves the network provider with no last known location.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		shadowOf(activity).clickMenuItem(R.id.updateLocationMenu);
		// Read right after the click, so the saved values must already be written when
		// clickMenuItem returns.
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}

	private static Boolean lookup(int lac, int cid) {
		OpenCellID o = new OpenCellID();
		o.setMcc("604");
		o.setMnc("00");
		o.setCellID(cid);
		o.setCellLac(lac);
		o.GetOpenCellID();
		// The error flag comes back boxed and assertTrue and assertFalse unbox it.
		return o.isError();
	}

	private static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	@Test
	public void knownCellAndFixSavePosition() {
		SharedPreferences p = update(1001, 12345, fix(33.5, -7.25));
		// The saved values are the fix's, not the table's 34.0209 and -6.8416.
		assertEquals("33.5", p.getString("tvPositionTextLatitude", null));
		assertEquals("-7.25", p.getString("tvPositionTextLongitude", null));
		assertFalse(lookup(1001, 12345));
	}

	@Test
	public void unknownCellIsErrorButFixStillSaved() {
		SharedPreferences p = update(1001, 999, fix(30.25, -9.5));
		assertEquals("30.25", p.getString("tvPositionTextLatitude", null));
		assertEquals("-9.5", p.getString("tvPositionTextLongitude", null));
		// Cell 999 is not in the table, so the server answers stat="fail" and the lookup reports
		// an error.
		assertTrue(lookup(1001, 999));
	}

	@Test
	public void noNetworkFixSavesNothing() {
		SharedPreferences p = update(1001, 12345, null);
		// Even with a known cell, no fix means neither key is written.
		assertFalse(p.contains("tvPositionTextLatitude"));
		assertFalse(p.contains("tvPositionTextLongitude"));
	}
}
