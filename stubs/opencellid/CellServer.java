/*
 * Stand-in for the OpenCellID cell service, for runs and tests on this machine. It answers
 * GET /cell/get?mcc=..&mnc=..&lac=..&cellid=.. from a table of cells read from a CSV file
 * (mcc,mnc,lac,cellid,lat,lon per line, '#' starts a comment), in the service's XML form.
 * Start: java -cp target/classes opencellid.CellServer [port] [table.csv]
 */
package opencellid;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class CellServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File table = new File(args.length > 1 ? args[1] : "stubs/cells.csv");
		HttpServer server = start(port, table);
		System.out.println("OpenCellID stand-in on http://localhost:"
				+ server.getAddress().getPort() + " with " + table);
	}

	// Serves the table on the loopback address; port 0 picks a free one (see getAddress()).
	public static HttpServer start(int port, File table) throws IOException {
		final Map<String, String[]> cells = new HashMap<String, String[]>();
		for (String line : Files.readAllLines(table.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split(",");
			if (line.trim().isEmpty() || line.startsWith("#") || f.length < 6)
				continue;
			cells.put(key(f[0], f[1], f[2], f[3]), new String[] { f[4].trim(), f[5].trim() });
		}
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/cell/get", ex -> {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String[] cell = null;
			try {
				cell = cells.get(key(q.get("mcc"), q.get("mnc"), q.get("lac"), q.get("cellid")));
			} catch (RuntimeException e) {
				// missing or non-numeric parameter: answered as an unknown cell
			}
			answer(ex, cell == null
					? "<rsp stat=\"fail\"><err info=\"cell not found\"/></rsp>"
					: "<rsp stat=\"ok\"><cell lat=\"" + cell[0] + "\" lon=\"" + cell[1] + "\"/></rsp>");
		});
		server.start();
		return server;
	}

	// Numbers compared as numbers, so "01" and "1" are the same MNC.
	private static String key(String mcc, String mnc, String lac, String cellId) {
		return Integer.parseInt(mcc.trim()) + "," + Integer.parseInt(mnc.trim()) + ","
				+ Integer.parseInt(lac.trim()) + "," + Integer.parseInt(cellId.trim());
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	private static void answer(HttpExchange ex, String xml) throws IOException {
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml)
				.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
