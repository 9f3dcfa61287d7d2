/*
 * Replacement for the app API host api.example (part of the replacement server): POST
 * /lovetunapp/Api/ answers the coin price list, {"status":"success","data":{<addon_code>: coins, ...}},
 * the data object being the data file coin_price.json. The app posts an empty form, so the answer
 * does not depend on the form; a request that is not a POST answers {"status":"error"}.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ApiRoute implements StubServer.Route {
	@Override
	public void handle(HttpExchange exchange, String path) throws IOException {
		if (!"/lovetunapp/Api/".equals(path)) {
			StubServer.send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		StubServer.read(exchange.getRequestBody());
		String answer = "{\"status\":\"error\"}";
		if ("POST".equals(exchange.getRequestMethod())) {
			String prices = new String(Files.readAllBytes(StubServer.data("coin_price.json").toPath()), StandardCharsets.UTF_8).trim();
			answer = "{\"status\":\"success\",\"data\":" + prices + "}";
		}
		StubServer.send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
	}
}
