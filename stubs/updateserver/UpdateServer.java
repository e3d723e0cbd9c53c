/*
 * Stand-in for the content update server, which is not available. It answers
 * GET /q/update.php?ref=updateAndroid&app=ID&command=Quotes with the update JSON of app ID, built from a JSON
 * content file that is re-read on every request (see content.json). It listens on 127.0.0.1 only.
 * Start it by hand from the project root (port defaults to 8765):
 *   mvn -B -q compile exec:java -Dexec.mainClass=updateserver.UpdateServer -Dexec.args="stubs/updateserver/content.json 8765"
 * From code: UpdateServer s = new UpdateServer(file, 0); s.start(); ... s.getPort() ... s.stop();
 */
package updateserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

public class UpdateServer {

	private final File contentFile;
	private final int port;
	private HttpServer server;

	public UpdateServer(File contentFile, int port) {
		this.contentFile = contentFile;
		this.port = port;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
		server = null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String appId = "/q/update.php".equals(exchange.getRequestURI().getPath())
					? param(exchange.getRequestURI().getRawQuery(), "app") : null;
			JsonElement content = appId == null ? null : JsonParser.parseString(
					new String(Files.readAllBytes(contentFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject().get(appId);
			if (content == null || !content.isJsonObject()) {
				send(exchange, 404, "text/plain", "unknown app or path");
			} else {
				send(exchange, 200, "application/json", new Gson().toJson(buildUpdate(content.getAsJsonObject())));
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", "cannot build the update: " + e);
		}
	}

	/** The update JSON: the content's application, quotes and answers keyed by id, backgrounds, photos. */
	private static JsonObject buildUpdate(JsonObject content) {
		JsonArray applications = new JsonArray();
		applications.add(content.get("application"));
		JsonArray photos = new JsonArray();
		JsonObject update = new JsonObject();
		update.add("applications", applications);
		update.add("quotes", keyedById(list(content, "quotes"), photos));
		update.add("answers", keyedById(list(content, "answers"), photos));
		update.add("backgrounds", list(content, "backgrounds"));
		update.add("photos", photos);
		update.add("assets", new JsonArray());
		return update;
	}

	/** An object keyed by each item's id, in the content's order; non-empty imageUrls are added to photos. */
	private static JsonObject keyedById(JsonArray items, JsonArray photos) {
		JsonObject result = new JsonObject();
		for (JsonElement element : items) {
			JsonObject item = element.getAsJsonObject();
			result.add(item.get("id").getAsString(), item);
			JsonElement imageUrl = item.get("imageUrl");
			if (imageUrl != null && imageUrl.isJsonPrimitive() && !imageUrl.getAsString().isEmpty()) {
				photos.add(imageUrl.getAsString());
			}
		}
		return result;
	}

	private static JsonArray list(JsonObject content, String name) {
		JsonElement element = content.get(name);
		return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
	}

	private static String param(String query, String name) {
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] parts = pair.split("=", 2);
			if (parts.length == 2 && parts[0].equals(name)) {
				return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		String path = args.length > 0 ? args[0] : "stubs/updateserver/content.json";
		UpdateServer server = new UpdateServer(new File(path), args.length > 1 ? Integer.parseInt(args[1]) : 8765);
		server.start();
		System.out.println("Serving " + path + " on http://127.0.0.1:" + server.getPort()
				+ "/q/update.php?ref=updateAndroid&app=ID&command=Quotes");
	}
}
