/*
 * Stand-in for the bus GPS server that the app names (www.<line_url>.cn), which can't be had here.
 * The app reaches it through the JVM's http.proxyHost/http.proxyPort settings, so each request
 * arrives as "GET http://host/path?query HTTP/1.1". It answers the app's two requests from the
 * buses in fleet.txt beside this file:
 *   /Page/linegps.axd?ln=..&tpe=T&x=..&y=..&lineId=L  an XML document with one Row per bus of line L
 *                                                      in direction T;
 *   /page/get3GPS.aspx?fuid=L&type=T&x=X&y=Y          for the same buses ("--" rows left out), one
 *                                                      entry each, joined by "<br />": "距离：" and the
 *                                                      distance from the bus to the point (X, Y).
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BusGpsServer extends LoopbackServer {
	private final List<String[]> fleet = new ArrayList<String[]>();

	private BusGpsServer() throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/standin/fleet.txt"), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) fleet.add(line.trim().split("\\s+"));
		}
	}

	/** Starts the server on 127.0.0.1:port. */
	public static BusGpsServer start(int port) throws IOException {
		BusGpsServer stub = new BusGpsServer();
		stub.listen(port, "bus-gps-stand-in");
		return stub;
	}

	void serve(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		String target = readLine(in).split(" ")[1];
		while (!readLine(in).isEmpty()) {
			// 跳过请求头
		}
		byte[] body = answer(target).getBytes(StandardCharsets.UTF_8);
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(body);
		out.flush();
	}

	private String answer(String target) {
		// The host in the proxy-form target is dropped, so every request is answered here whatever
		// host it names, where a real HTTP proxy would forward it to that host.
		String path = target.replaceFirst("^http://[^/]*", "");
		Map<String, String> query = new HashMap<String, String>();
		int mark = path.indexOf('?');
		if (mark >= 0) {
			for (String pair : path.substring(mark + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
			path = path.substring(0, mark);
		}
		if (path.equalsIgnoreCase("/Page/linegps.axd")) {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Rows>\n");
			for (String[] bus : buses(query.get("lineId"), query.get("tpe"), true)) {
				xml.append(String.format("<Row FCarNumber=\"%s\" TX=\"%s\" TY=\"%s\" FAzimuth=\"%s\" FUpDownStatus=\"%s\""
						+ " FSpeed=\"%s\" FInsideTemperature=\"%s\" FIsAir=\"%s\" />\n",
						bus[2], bus[3], bus[4], bus[5], bus[1], bus[6], bus[7], bus[8]));
			}
			return xml.append("</Rows>\n").toString();
		}
		if (path.equalsIgnoreCase("/page/get3GPS.aspx")) {
			double x = Double.parseDouble(query.get("x"));
			double y = Double.parseDouble(query.get("y"));
			List<String> entries = new ArrayList<String>();
			for (String[] bus : buses(query.get("fuid"), query.get("type"), false)) {
				// 没有定位的车没有距离
				entries.add(bus[3].equals("-") ? "" : String.format("距离：%.1f公里", kilometres(Double.parseDouble(bus[3]),
						Double.parseDouble(bus[4]), x, y)));
			}
			return String.join("<br />", entries);
		}
		return "";
	}

	private List<String[]> buses(String lineId, String type, boolean withEmptyRows) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] bus : fleet) {
			if (bus[0].equals(lineId) && bus[1].equals(type) && (withEmptyRows || !bus[2].equals("--"))) found.add(bus);
		}
		return found;
	}

	/** Great-circle distance between two points given as latitude and longitude in degrees. */
	private static double kilometres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}
}
