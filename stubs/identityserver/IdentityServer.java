package identityserver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A plain stand-in for the identity server (a sign-in service), for the tests and the example. It
 * listens on 127.0.0.1 and answers the six requests the library makes from its data file,
 * stubs/identity-server.json: /validate/token wants a bearer token of the file that has not
 * expired; the other paths want the file's client id and secret as Basic credentials. A failed
 * check gives 401, an unknown id 404.
 */
public class IdentityServer {
	public static final Path DATA = Path.of("stubs", "identity-server.json");

	/** The data file as read; a test may change it, for example remove a token. */
	public final JsonObject data;
	private final HttpServer server;

	public IdentityServer(Path dataFile, int port) throws IOException {
		try (Reader reader = Files.newBufferedReader(dataFile)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String endpoint() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		String[] seg = exchange.getRequestURI().getPath().substring(1).split("/");
		if (seg.length == 2 && seg[0].equals("validate") && seg[1].equals("token")) {
			JsonElement claims = validate(auth);
			send(exchange, claims == null ? 401 : 200, claims == null ? error("invalid or expired token") : claims);
		} else if (!basicAuthOk(auth)) {
			send(exchange, 401, error("bad client credentials"));
		} else {
			JsonElement body = lookUp(seg);
			send(exchange, body == null ? 404 : 200, body == null ? error("not found") : body);
		}
	}

	private JsonElement lookUp(String[] seg) {
		if (seg.length == 2 && seg[0].equals("users")) {
			return user(seg[1]);
		} else if (seg.length == 2 && seg[0].equals("projects") && seg[1].equals("projectUsers")) {
			return projectUsers(null);
		} else if (seg.length == 3 && seg[0].equals("projects") && seg[1].equals("users")) {
			return projectsOfUser(seg[2]);
		} else if (seg.length == 3 && seg[0].equals("projects") && seg[2].equals("users")) {
			return object("projects").has(seg[1]) ? projectUsers(seg[1]) : null;
		} else if (seg.length == 2 && seg[0].equals("projects")) {
			return project(seg[1]);
		}
		return null;
	}

	private JsonElement validate(String auth) {
		String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
		JsonObject issued = object("tokens").getAsJsonObject(token);
		if (issued == null || issued.get("exp").getAsLong() <= System.currentTimeMillis() / 1000) {
			return null;
		}
		String userId = issued.get("userId").getAsString();
		JsonObject user = object("users").getAsJsonObject(userId);
		JsonObject claims = new JsonObject();
		claims.addProperty("sub", userId);
		claims.add("email", user.get("email"));
		claims.add("given_name", user.get("firstName"));
		claims.add("family_name", user.get("lastName"));
		claims.add("preferred_username", user.get("username"));
		claims.add("exp", issued.get("exp"));
		return claims;
	}

	private boolean basicAuthOk(String auth) {
		String expected = data.get("clientId").getAsString() + ":" + data.get("secret").getAsString();
		return ("Basic " + Base64.getEncoder().encodeToString(expected.getBytes(StandardCharsets.UTF_8))).equals(auth);
	}

	private JsonElement user(String userId) {
		JsonObject user = object("users").getAsJsonObject(userId);
		if (user == null) {
			return null;
		}
		JsonObject result = user.deepCopy();
		result.addProperty("id", userId);
		return result;
	}

	private JsonElement projectsOfUser(String userId) {
		if (!object("users").has(userId)) {
			return null;
		}
		JsonArray projects = new JsonArray();
		for (Map.Entry<String, JsonElement> p : object("projects").entrySet()) {
			if (p.getValue().getAsJsonObject().getAsJsonArray("members").contains(new JsonPrimitive(userId))) {
				JsonObject project = new JsonObject();
				project.addProperty("projectId", p.getKey());
				project.add("projectName", p.getValue().getAsJsonObject().get("projectName"));
				projects.add(project);
			}
		}
		JsonObject result = new JsonObject();
		result.add("projects", projects);
		return result;
	}

	/** The members of one project, or of all projects when projectId is null. */
	private JsonElement projectUsers(String projectId) {
		JsonArray list = new JsonArray();
		for (Map.Entry<String, JsonElement> p : object("projects").entrySet()) {
			if (projectId == null || projectId.equals(p.getKey())) {
				for (JsonElement member : p.getValue().getAsJsonObject().getAsJsonArray("members")) {
					JsonObject pair = new JsonObject();
					pair.addProperty("projectId", p.getKey());
					pair.add("userId", member);
					list.add(pair);
				}
			}
		}
		JsonObject result = new JsonObject();
		result.add("projectUsers", list);
		return result;
	}

	private JsonElement project(String projectId) {
		JsonObject project = object("projects").getAsJsonObject(projectId);
		if (project == null) {
			return null;
		}
		JsonObject result = new JsonObject();
		result.addProperty("projectId", projectId);
		result.add("projectName", project.get("projectName"));
		result.add("description", project.get("description"));
		return result;
	}

	private JsonObject object(String name) {
		return data.getAsJsonObject(name);
	}

	private static JsonObject error(String message) {
		JsonObject error = new JsonObject();
		error.addProperty("error", message);
		return error;
	}

	private static void send(HttpExchange exchange, int code, JsonElement body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
