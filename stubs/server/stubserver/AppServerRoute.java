/*
 * Replacement for app-server.example, the app's data-transfer server, which cannot be had.
 * /lovetunapp/ is a plain sign-in stand-in with no real accounts: it signs in the user that ?user=
 * names (else "guest"), gives that user a token on first sign-in, sets one session cookie and links
 * to backup and restore with the user's id and token. The endpoints the transfer controllers call:
 * the multipart upload, kept in memory under the user; its download at
 * /wp-content/uploads/user_data/<folder>/<id>_<token>; the restore-complete POST, which checks the
 * session cookie.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServerRoute implements StubServer.Route {
	private static final String BASE = "https://app-server.example/lovetunapp/";
	private static final String SESSION = "lovetun_session";
	private static final String UPLOADS = "/wp-content/uploads/user_data/";
	private static final SecureRandom random = new SecureRandom();

	/** Each user's token, given at the user's first sign-in. */
	public static final Map<String, String> tokens = new HashMap<String, String>();
	/** Session cookie values and their users. */
	private static final Map<String, String> sessions = new HashMap<String, String>();
	/** Uploaded files by their path under UPLOADS ("<folder>/<id>_<token>"). */
	public static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Users whose restore-complete came with their session cookie. */
	public static final Set<String> restored = new HashSet<String>();

	@Override
	public void handle(HttpExchange exchange, String path) throws IOException {
		boolean post = exchange.getRequestMethod().equals("POST");
		synchronized (AppServerRoute.class) {
			if (path.equals("/lovetunapp/")) {
				sign_in(exchange);
			} else if (post && path.equals("/lovetunapp/api-upload/")) {
				upload(exchange);
			} else if (!post && path.startsWith(UPLOADS) && files.containsKey(path.substring(UPLOADS.length()))) {
				StubServer.send(exchange, 200, "application/octet-stream", files.get(path.substring(UPLOADS.length())));
			} else if (post && path.equals("/lovetunapp/api_restorecomplete/")) {
				String user = sessions.get(cookie(exchange));
				if (user != null) {
					restored.add(user);
				}
				json(exchange, user != null ? 200 : 403, user != null);
			} else {
				StubServer.send(exchange, 404, "text/plain", new byte[0]);
			}
		}
	}

	private static void sign_in(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		Matcher named = Pattern.compile("(?:^|&)user=([^&]*)").matcher(query == null ? "" : query);
		String user = named.find() ? URLDecoder.decode(named.group(1), "UTF-8").toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "") : "";
		if (user.isEmpty()) {
			user = "guest";
		}
		if (!tokens.containsKey(user)) {
			tokens.put(user, hex(16));
		}
		String session = hex(16);
		sessions.put(session, user);
		String link = "?myid=" + user + "&myhash=" + tokens.get(user);
		String page = "<html><body><p>Signed in as " + user + ".</p>"
				+ "<form action=\"" + BASE + "\"><input name=\"user\" value=\"" + user + "\"><input type=\"submit\" value=\"Sign in\"></form>"
				+ "<p><a href=\"" + BASE + "backup/" + link + "\">Backup</a></p>"
				+ "<p><a href=\"" + BASE + "restore/" + link + "\">Restore</a></p></body></html>";
		exchange.getResponseHeaders().add("Set-Cookie", SESSION + "=" + session + "; Path=/");
		StubServer.send(exchange, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/** Keeps the upload_file part under folder/<user_login>_<user_token> when the token is the user's. */
	private static void upload(HttpExchange exchange) throws IOException {
		Map<String, byte[]> parts = parts(exchange);
		String user = text(parts, "user_login");
		String token = text(parts, "user_token");
		String folder = text(parts, "folder");
		boolean ok = "upload".equals(text(parts, "command")) && token != null && token.equals(tokens.get(user))
				&& folder != null && folder.matches("[a-z0-9_]+") && parts.containsKey("upload_file");
		if (ok) {
			files.put(folder + "/" + user + "_" + token, parts.get("upload_file"));
		}
		json(exchange, ok ? 200 : 403, ok);
	}

	/** The parts of a multipart/form-data body by their names. */
	private static Map<String, byte[]> parts(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
		String body = new String(StubServer.read(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		for (String part : body.split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (head < 0 || !name.find() || name.start() > head || !part.endsWith("\r\n")) {
				continue;
			}
			parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	private static String text(Map<String, byte[]> parts, String name) {
		return parts.containsKey(name) ? new String(parts.get(name), StandardCharsets.UTF_8) : null;
	}

	private static String cookie(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Cookie");
		Matcher value = Pattern.compile("(?:^|;\\s*)" + SESSION + "=([^;]*)").matcher(header == null ? "" : header);
		return value.find() ? value.group(1) : null;
	}

	private static void json(HttpExchange exchange, int status, boolean success) throws IOException {
		String body = "{\"status\":\"" + (success ? "success" : "failed") + "\"}";
		StubServer.send(exchange, status, "application/json", body.getBytes(StandardCharsets.UTF_8));
	}

	private static String hex(int bytes) {
		byte[] value = new byte[bytes];
		random.nextBytes(value);
		StringBuilder out = new StringBuilder();
		for (byte b : value) {
			out.append(String.format("%02x", b));
		}
		return out.toString();
	}
}
