/* Stand-in for the ad server (sdk.serving-host.example, sdk.adserving.example), which can't be had here: plain JDK.
 * Run it as `java stubs/server/adserver/AdServer.java <port> <ads file>` and point the app's requests at it with
 * -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<port>; the tests start it in-process.
 * It serves HTTPS only: <port> takes a proxy's CONNECT and tunnels it to its own HTTPS server, whose certificate,
 * made at start by the JDK's keytool for both hosts, is trusted by `ssl`.
 * The ads file is tab-separated, one ad a line, a zone's ads in order:
 * zoneid, bannerid, campaignid, adtype, width, height, adcode, logUrl (a path on this server, or empty).
 * ?m=serving&zoneid=Z&ad_fillrate=T1,T2, answers the zone's first ad whose adtype is not listed in ad_fillrate,
 * or the command "noad" when none is left; any other request (an ad's logUrl) is answered and recorded. */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class AdServer {
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, List<String[]>> zones = new HashMap<>();
	public final HttpsServer server;
	public final SSLContext ssl;
	private final ServerSocket proxy;
	private static SSLContext tls; // made once a JVM: keytool takes most of a second

	public static void main(String[] args) throws Exception {
		new AdServer(Integer.parseInt(args[0]), Path.of(args[1]));
	}

	public AdServer(int port, Path adsFile) throws Exception {
		for (String line : Files.readAllLines(adsFile)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] ad = line.split("\t", -1);
			zones.computeIfAbsent(ad[0], z -> new ArrayList<>()).add(ad);
		}
		ssl = tls();
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::serve);
		server.start();
		proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		new Thread(this::accept).start();
	}

	// A key and certificate for both hosts, made by the JDK's keytool, in a context that trusts that certificate.
	private static synchronized SSLContext tls() throws Exception {
		if (tls != null) return tls;
		Path dir = Files.createTempDirectory("adserver");
		Path keys = dir.resolve("adserver.p12");
		char[] pass = "adserver".toCharArray();
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "adserver", "-keyalg", "EC", "-dname", "CN=adserver", "-validity", "3650",
				"-ext", "SAN=dns:sdk.serving-host.example,dns:sdk.adserving.example", "-storetype", "PKCS12",
				"-keystore", keys.toString(), "-storepass", new String(pass)).inheritIO().start();
		if (keytool.waitFor() != 0) throw new IOException("keytool failed");
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keys)) {
			store.load(in, pass);
		}
		Files.delete(keys);
		Files.delete(dir);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(store, pass);
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("adserver", store.getCertificate("adserver"));
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(trusted);
		tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		return tls;
	}

	public int port() {
		return proxy.getLocalPort();
	}

	public void stop() throws IOException {
		proxy.close();
		server.stop(0);
	}

	// Answers each CONNECT with "established" and then passes the bytes both ways to the HTTPS server.
	private void accept() {
		while (!proxy.isClosed()) {
			try {
				Socket client = proxy.accept();
				new Thread(() -> tunnel(client)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void tunnel(Socket client) {
		try (client; Socket https = new Socket("127.0.0.1", server.getAddress().getPort())) {
			InputStream in = client.getInputStream();
			for (int last = 0, c; last != 0x0d0a0d0a && (c = in.read()) != -1; last = last << 8 | c) {
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			Thread back = new Thread(() -> {
				try {
					https.getInputStream().transferTo(client.getOutputStream());
				} catch (IOException e) {
				}
			});
			back.start();
			in.transferTo(https.getOutputStream());
			https.shutdownOutput();
			back.join();
		} catch (IOException | InterruptedException e) {
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		String uri = exchange.getRequestURI().toString();
		requests.add(uri);
		System.out.println("AdServer: " + uri);
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String body = "serving".equals(query.get("m"))
				? serving(query, "https://" + exchange.getRequestHeaders().getFirst("Host"))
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
