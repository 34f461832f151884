// Stand-in for the ad rules server: serves DIR/<bundleId>.json (or DIR/test-<testId>.json) on loopback.
// Run as: java stubs/RulesServer.java PORT DIR

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class RulesServer {
	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			throw new IllegalArgumentException("usage: RulesServer PORT DIR");
		}
		Path dir = Paths.get(args[1]);
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/rules", exchange -> {
			try (exchange) {
				Path file = rulesFile(dir, exchange);
				if (file == null || !Files.isRegularFile(file)) {
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				byte[] body = Files.readAllBytes(file);
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		});
		server.start();
		System.out.println("RulesServer: port " + server.getAddress().getPort() + ", rules from " + args[1]);
	}

	/** The file that GET /rules?bundleId=B[&testId=T] asks for, or null without a bundleId. */
	private static Path rulesFile(Path dir, HttpExchange exchange) {
		String bundleId = null;
		String testId = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
			if (kv[0].equals("bundleId")) {
				bundleId = value;
			} else if (kv[0].equals("testId")) {
				testId = value;
			}
		}
		if (bundleId == null) {
			return null;
		}
		return dir.resolve(testId != null ? "test-" + testId + ".json" : bundleId + ".json");
	}
}
