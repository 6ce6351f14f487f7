/*
 * Stand-in for the app's config server (NetCore.ServerAddr), which can't be had here: a small
 * replacement written from what NetCore and CpuTempConfig send and read, not the real server.
 * It listens on 127.0.0.1 only.
 *
 *   java stubs/ConfigServer.java PORT CONFIG_FILE [UPLOAD_FILE]
 *
 * CONFIG_FILE holds one config a line, its fields separated by '|':
 *   model|release_version|device_version|kernel_version|url|date|method
 * POST .../GetCpuTempConfig (model, release_version, device_version, kernel_version, last_time,
 * imei) answers {"status":1,"url":..,"date":..,"method":..} for the first line that matches and
 * is newer than last_time, {"status":2} when that line is not newer, {"status":-1} when none
 * matches. A field sent empty matches any value.
 * POST .../UploadCpuTempTestData (json_data) appends json_data as a line to UPLOAD_FILE
 * (default: uploads.txt) and answers {"status":1}.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public class ConfigServer {

	public static void main(String[] args) throws IOException {
		Path config = Path.of(args[1]);
		Path uploads = Path.of(args.length > 2 ? args[2] : "uploads.txt");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = readForm(exchange);
			String path = exchange.getRequestURI().getPath();
			String answer;
			if (path.endsWith("/GetCpuTempConfig")) {
				answer = findConfig(config, form);
			} else if (path.endsWith("/UploadCpuTempTestData")) {
				Files.writeString(uploads, form.getOrDefault("json_data", "") + "\n", StandardCharsets.UTF_8,
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				answer = "{\"status\":1}";
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("listening on 127.0.0.1:" + args[0]);
	}

	static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	static String findConfig(Path config, Map<String, String> form) throws IOException {
		String[] keys = { "model", "release_version", "device_version", "kernel_version" };
		long lastTime;
		try {
			lastTime = Long.parseLong(form.getOrDefault("last_time", "0"));
		} catch (NumberFormatException e) {
			lastTime = 0;
		}
		for (String line : Files.readAllLines(config, StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (f.length != 7)
				continue;
			boolean match = true;
			for (int i = 0; i < keys.length; i++) {
				String sent = form.getOrDefault(keys[i], "");
				if (!sent.isEmpty() && !sent.equals(f[i]))
					match = false;
			}
			if (!match)
				continue;
			long date = Long.parseLong(f[5].trim());
			if (date <= lastTime)
				return "{\"status\":2}";
			return "{\"status\":1,\"url\":\"" + f[4].replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"date\":" + date
					+ ",\"method\":" + Integer.parseInt(f[6].trim()) + "}";
		}
		return "{\"status\":-1}";
	}
}
