/*
 * Looks up one GSM cell (mcc, mnc, cell id, lac) in the OpenCellID cell service over HTTP.
 * The service address is the system property "opencellid.url", the public service by default.
 */
package com.briretor.adaan.utils.googlegeo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class OpenCellID {
	private String mcc;
	private String mnc;
	private int cellId;
	private int lac;
	private boolean error = true;

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public void setCellID(int cellId) {
		this.cellId = cellId;
	}

	public void setCellLac(int lac) {
		this.lac = lac;
	}

	// Asks the service for the cell; the answer is <rsp stat="ok"><cell lat=".." lon=".."/></rsp>
	// or <rsp stat="fail">..</rsp>. Anything else, or no cell in the answer, is an error.
	public void GetOpenCellID() {
		error = true;
		HttpURLConnection conn = null;
		try {
			String base = System.getProperty("opencellid.url", "http://opencellid.org");
			URL url = new URL(base + "/cell/get?mcc=" + URLEncoder.encode(mcc, "UTF-8")
					+ "&mnc=" + URLEncoder.encode(mnc, "UTF-8")
					+ "&cellid=" + cellId + "&lac=" + lac);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			String xml = out.toString("UTF-8");
			error = !(xml.contains("stat=\"ok\"") && xml.contains("<cell ")
					&& xml.contains(" lat=\""));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	public Boolean isError() {
		return Boolean.valueOf(error);
	}
}
