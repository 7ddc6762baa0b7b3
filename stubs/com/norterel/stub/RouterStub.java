/*
 * Stand-in for the portable Wi-Fi router (a device, not rebuilt here): a plain HTTP server on
 * 127.0.0.1:8080 that answers the app's /goform/ requests from its own state, so the app's router
 * screens can run on this machine. Start it with:
 *   java stubs/com/norterel/stub/RouterStub.java [--user admin] [--password admin]
 *        [--wifikey 12345678] [--ssid wulian-router] [--battery 67] [--charging]
 *        [--macs aa:bb:cc:dd:ee:01,aa:bb:cc:dd:ee:02]
 */
package com.norterel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouterStub {
	public static final int PORT = 8080;

	public volatile String username;
	public volatile String password;
	public volatile String wifikey;
	public volatile String ssid;
	public volatile int battery;
	public volatile boolean charging;
	public final List<String> macs;
	private HttpServer server;

	public RouterStub(String username, String password, String wifikey, String ssid, int battery,
			boolean charging, List<String> macs) {
		this.username = username;
		this.password = password;
		this.wifikey = wifikey;
		this.ssid = ssid;
		this.battery = battery;
		this.charging = charging;
		this.macs = new ArrayList<String>(macs);
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		boolean post = "POST".equals(exchange.getRequestMethod());
		String reply;
		if (post && path.equals("/goform/Check")) {
			reply = status(isAdmin(form.get("username"), form.get("userkey")));
		} else if (post && path.equals("/goform/Security")) {
			boolean ok = isAdmin(form.get("old_name"), form.get("old_key"));
			if (ok) {
				username = form.get("username");
				password = form.get("userkey");
			}
			reply = status(ok);
		} else if (post && path.equals("/goform/Getwifikey")) {
			boolean ok = isAdmin(form.get("username"), form.get("userkey"));
			reply = ok ? "{\"status\":0,\"wifikey\":" + quote(wifikey) + "}" : status(false);
		} else if (post && path.equals("/goform/Setwifikey")) {
			boolean ok = isAdmin(form.get("username"), form.get("userkey")) && form.get("wifikey") != null;
			if (ok) {
				wifikey = form.get("wifikey");
			}
			reply = status(ok);
		} else if (post && path.equals("/goform/Setssid")) {
			boolean ok = form.get("ssid") != null;
			if (ok) {
				ssid = form.get("ssid");
			}
			reply = status(ok);
		} else if (path.equals("/goform/Getssid")) {
			reply = "{\"status\":0,\"ssid\":" + quote(ssid) + "}";
		} else if (path.equals("/goform/Getmac")) {
			StringBuilder array = new StringBuilder();
			for (String mac : macs) {
				array.append(array.length() == 0 ? "" : ",").append("{\"mac\":").append(quote(mac)).append("}");
			}
			reply = "{\"status\":0,\"macs\":[" + array + "]}";
		} else if (path.equals("/goform/Getbatt")) {
			reply = "{\"status\":0,\"bat\":" + quote(battery + (charging ? ",charge:1" : "")) + "}";
		} else {
			reply = null;
		}
		byte[] body = (reply == null ? "not found" : reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", reply == null ? "text/plain" : "application/json");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private boolean isAdmin(String name, String key) {
		return username.equals(name) && password.equals(key);
	}

	private static String status(boolean ok) {
		return "{\"status\":" + (ok ? 0 : 1) + "}";
	}

	private static String quote(String value) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> options = new HashMap<String, String>();
		boolean charging = false;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--charging")) {
				charging = true;
			} else if (args[i].startsWith("--") && i + 1 < args.length) {
				options.put(args[i].substring(2), args[++i]);
			} else {
				throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		String macs = options.getOrDefault("macs", "");
		RouterStub stub = new RouterStub(options.getOrDefault("user", "admin"),
				options.getOrDefault("password", "admin"), options.getOrDefault("wifikey", "12345678"),
				options.getOrDefault("ssid", "wulian-router"), Integer.parseInt(options.getOrDefault("battery", "67")),
				charging, macs.isEmpty() ? new ArrayList<String>() : Arrays.asList(macs.split(",")));
		stub.start();
		System.out.println("router stand-in on 127.0.0.1:" + PORT);
	}
}
