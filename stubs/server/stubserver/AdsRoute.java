/*
 * Replacement for the ad host ads.example (part of the replacement server): GET
 * /judgment_love/lovetun_android_ad.html answers the banner shares, {"imobile":int,"nend":int} in
 * percent, from the data file ad_shares.json; any other path is not found.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;

public class AdsRoute implements StubServer.Route {
	@Override
	public void handle(HttpExchange exchange, String path) throws IOException {
		if (!"GET".equals(exchange.getRequestMethod()) || !"/judgment_love/lovetun_android_ad.html".equals(path)) {
			StubServer.send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		StubServer.send(exchange, 200, "text/html; charset=UTF-8", Files.readAllBytes(StubServer.data("ad_shares.json").toPath()));
	}
}
