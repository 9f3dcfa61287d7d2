/*
 * Replacement server for the app's hosts (ads.example, api.example, apps.example and its mirrors,
 * app-server.example, backup.example), which cannot be had. It listens on loopback only (127.0.0.1,
 * or the stub.ip the build gives): port 80
 * for http, port 443 for https with the certificate the build makes (target/stub-server.p12). The
 * test JVM maps the host names to 127.0.0.1 (-Djdk.net.hosts.file), so no app URL changes.
 * Each host's answers are a Route of its own; data files are under stubs/data.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	/** One host's answers. */
	public interface Route {
		void handle(HttpExchange exchange, String path) throws IOException;
	}

	private static final Map<String, Route> routes = new LinkedHashMap<String, Route>();
	/** Hosts that answer 503, as a host that is down would fail the app's request. */
	public static final Set<String> down = new HashSet<String>();
	private static boolean started = false;

	/** Starts the server once per JVM; later calls do nothing. */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		HttpServer http = HttpServer.create(new InetSocketAddress(ip(), 80), 0);
		http.createContext("/", StubServer::dispatch);
		http.start();
		HttpsServer https = HttpsServer.create(new InetSocketAddress(ip(), 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", StubServer::dispatch);
		https.start();
		started = true;
		route("app-server.example", new AppServerRoute());
		route("ads.example", new AdsRoute());
		route("api.example", new ApiRoute());
		route("apps.example", new PackRoute());
		route("mirror01.apps.example", new PackRoute());
		route("mirror02.apps.example", new PackRoute());
	}

	/** Registers the answers of a host (its name as the Host header gives it, without the port). */
	public static synchronized void route(String host, Route route) {
		routes.put(host, route);
	}

	/** A data file of the server by its name, in stubs/data (or the folder stub.data gives). */
	public static File data(String name) {
		return new File(System.getProperty("stub.data", "stubs/data"), name);
	}

	public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	public static byte[] read(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		Route route;
		synchronized (StubServer.class) {
			route = down.contains(host) ? null : routes.get(host);
		}
		try {
			if (route == null) {
				send(exchange, down.contains(host) ? 503 : 404, "text/plain", new byte[0]);
			} else {
				route.handle(exchange, exchange.getRequestURI().getPath());
			}
		} catch (IOException | RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private static String ip() {
		return System.getProperty("stub.ip", "127.0.0.1");
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("stub.keystore.password", "stubpass").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.p12"))) {
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}
}
