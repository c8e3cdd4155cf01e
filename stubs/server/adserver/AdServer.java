/* Stand-in for the ad server (sdk.serving-host.example, sdk.adserving.example), which can't be had here: plain JDK.
 * Run it as `java stubs/server/adserver/AdServer.java <port> <ads file>` and point the app's requests at it with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>; the tests start it in-process.
 * The ads file is tab-separated, one ad a line, a zone's ads in order:
 * zoneid, bannerid, campaignid, adtype, width, height, adcode, logUrl (a path on this server, or empty).
 * ?m=serving&zoneid=Z&ad_fillrate=T1,T2, answers the zone's first ad whose adtype is not listed in ad_fillrate,
 * or the command "noad" when none is left; any other request (an ad's logUrl) is answered and recorded. */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdServer {
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, List<String[]>> zones = new HashMap<>();
	private final HttpServer server;

	public static void main(String[] args) throws IOException {
		new AdServer(Integer.parseInt(args[0]), Path.of(args[1]));
	}

	public AdServer(int port, Path adsFile) throws IOException {
		for (String line : Files.readAllLines(adsFile)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] ad = line.split("\t", -1);
			zones.computeIfAbsent(ad[0], z -> new ArrayList<>()).add(ad);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String uri = exchange.getRequestURI().toString();
		requests.add(uri);
		System.out.println("AdServer: " + uri);
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String body = "serving".equals(query.get("m"))
				? serving(query, "http://" + exchange.getRequestHeaders().getFirst("Host"))
				: "logged";
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String serving(Map<String, String> query, String base) {
		List<String> failed = Arrays.asList(query.getOrDefault("ad_fillrate", "").split(","));
		for (String[] ad : zones.getOrDefault(query.get("zoneid"), List.of())) {
			if (failed.contains(ad[3])) continue;
			return "{\"command\":\"ok\",\"ads\":{\"zoneid\":" + quote(ad[0]) + ",\"bannerid\":" + quote(ad[1])
					+ ",\"campaignid\":" + quote(ad[2]) + ",\"adtype\":" + quote(ad[3]) + ",\"width\":" + quote(ad[4])
					+ ",\"height\":" + quote(ad[5]) + ",\"adcode\":" + quote(ad[6])
					+ ",\"logUrl\":" + quote(ad[7].isEmpty() ? "" : base + ad[7]) + "}}";
		}
		return "{\"command\":\"noad\"}";
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return query;
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
