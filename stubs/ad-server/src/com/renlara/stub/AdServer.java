// Stand-in for the ad server, not the real service: see the class comment below.
package com.renlara.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the ad server (not the real service): speaks the SDK's packet format
 * (RequestPacket/Response), registers clients (action 101) with its own RSA key pair, which it
 * hands to the client through result 10101, and hands every other action to the product handlers
 * (PopupActions, OfferWallActions, BannerActions). It also serves generated files under /files/
 * with Range support. Listens on 127.0.0.1:80 (http) and 127.0.0.1:443 (https, self-signed).
 */
public class AdServer {

	/** One registered client: its id, session key and what the product handlers keep for it. */
	public static class Client {
		public final String id;
		public final String platformId;
		public final String packageName;
		final byte[] key;
		final byte[] iv;
		public final Map<String, Object> data = new ConcurrentHashMap<String, Object>();

		Client(String id, String platformId, String packageName, byte[] key, byte[] iv) {
			this.id = id;
			this.platformId = platformId;
			this.packageName = packageName;
			this.key = key;
			this.iv = iv;
		}
	}

	/** A refusal: the result code the client gets. */
	public static class Fail extends Exception {
		final int code;

		public Fail(int code) {
			super("result " + code);
			this.code = code;
		}
	}

	public interface Action {
		String handle(Client client, JsonObject body) throws Fail;
	}

	private static AdServer running;

	private final KeyPair keyPair;
	private final Map<String, Client> clients = new ConcurrentHashMap<String, Client>();
	private final Map<Integer, Action> actions = new ConcurrentHashMap<Integer, Action>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** Requests to /phone/index.php that came over plain http, not https. */
	public final AtomicInteger plainApiPosts = new AtomicInteger();
	/** Settings the product handlers read, such as "ad_switch"; tests may change them. */
	public final Map<String, Object> settings = new ConcurrentHashMap<String, Object>();

	private AdServer() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(512);
		keyPair = generator.generateKeyPair();
		// the platform ids registration accepts; any other is refused with 10104
		settings.put("platform_ids", new HashSet<String>(Arrays.asList("demo-platform")));
		for (String name : new String[] { "PopupActions", "OfferWallActions", "BannerActions" }) {
			try {
				Class.forName("com.renlara.stub." + name).getMethod("install", AdServer.class).invoke(null, this);
			} catch (ClassNotFoundException e) {
				// that product's handler is not there
			}
		}
	}

	/** Starts the stand-in once per process and returns it. */
	public static synchronized AdServer start() throws Exception {
		if (running == null) {
			AdServer server = new AdServer();
			HttpServer http = HttpServer.create();
			// another run on this machine may hold the ports for a while
			for (int i = 0;; i++) {
				try {
					http.bind(new InetSocketAddress("127.0.0.1", 80), 0);
					break;
				} catch (java.net.BindException e) {
					if (i == 300) {
						throw e;
					}
					Thread.sleep(1000);
				}
			}
			http.createContext("/", server::serve);
			http.start();
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
			https.createContext("/", server::serve);
			https.start();
			running = server;
			log("listening on 127.0.0.1:80 and 127.0.0.1:443");
		}
		return running;
	}

	public static void main(String[] args) throws Exception {
		start();
	}

	public void on(int action, Action handler) {
		actions.put(action, handler);
	}

	/** The handler installed for an action, or null. */
	public Action action(int action) {
		return actions.get(action);
	}

	public void serveFile(String name, byte[] content) {
		files.put(name, content);
	}

	public String publicKeyHex() {
		return ((RSAPublicKey) keyPair.getPublic()).getModulus().toString(16).toUpperCase();
	}

	public Client client(String id) {
		return clients.get(id);
	}

	public static void log(String message) {
		System.out.println("[ad-server] " + message);
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				serveFile(exchange, path.substring(7));
			} else if ("POST".equals(exchange.getRequestMethod()) && path.equals("/phone/index.php")) {
				if (!(exchange instanceof HttpsExchange)) {
					plainApiPosts.incrementAndGet();
				}
				byte[] answer = answer(exchange.getRequestBody().readAllBytes());
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private void serveFile(HttpExchange exchange, String name) throws IOException {
		byte[] content = files.get(name);
		if (content == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		// "ignore_range" answers as a server without Range support does: the whole file, status 200
		String range = settings.containsKey("ignore_range") ? null : exchange.getRequestHeaders().getFirst("Range");
		int from = 0;
		if (range != null && range.startsWith("bytes=")) {
			String start = range.substring(6, range.indexOf('-'));
			from = start.isEmpty() ? 0 : Integer.parseInt(start);
		}
		if (from >= content.length && content.length > 0) {
			exchange.getResponseHeaders().add("Content-Range", "bytes */" + content.length);
			byte[] page = "416 Requested Range Not Satisfiable".getBytes(StandardCharsets.US_ASCII);
			exchange.sendResponseHeaders(416, page.length);
			exchange.getResponseBody().write(page);
			return;
		}
		log("GET /files/" + name + (range == null ? "" : " " + range));
		if (settings.containsKey("drop_files")) {
			// the connection breaks after the headers, before any byte of the file
			exchange.sendResponseHeaders(200, content.length);
			return;
		}
		if (range != null) {
			exchange.getResponseHeaders().add("Content-Range",
					"bytes " + from + "-" + (content.length - 1) + "/" + content.length);
			exchange.sendResponseHeaders(206, content.length - from);
		} else {
			exchange.sendResponseHeaders(200, content.length);
		}
		OutputStream out = exchange.getResponseBody();
		out.write(content, from, content.length - from);
	}

	/** Reads one request packet and builds the answer packet. */
	public byte[] answer(byte[] request) throws Exception {
		DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(request));
		int action = in.readShort();
		int mode = in.readByte();
		byte[] idBytes = new byte[32];
		in.readFully(idBytes);
		String clientId = new String(idBytes, StandardCharsets.US_ASCII);
		byte[] body = new byte[in.readInt()];
		in.readFully(body);

		if (action == 101) {
			return register(body);
		}
		Client client = clients.get(clientId);
		if (client == null) {
			return packet(2, null, null);
		}
		String json;
		try {
			json = new String(mode == 1 ? des(Cipher.DECRYPT_MODE, client, body) : body,
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			return packet(4, null, null);
		}
		Action handler = actions.get(action);
		if (handler == null) {
			return packet(3, null, null);
		}
		JsonObject object = json.isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
		try {
			String result = handler.handle(client, object);
			return packet(0, result, mode == 1 ? client : null);
		} catch (Fail fail) {
			return packet(fail.code, null, null);
		}
	}

	private byte[] register(byte[] body) throws Exception {
		JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
		byte[] key;
		byte[] iv;
		try {
			JsonObject sign = request.getAsJsonArray("key").get(0).getAsJsonObject();
			key = rsaDecrypt(sign.get("sign").getAsString());
			iv = rsaDecrypt(sign.get("sign_iv").getAsString());
		} catch (Exception e) {
			JsonObject answer = new JsonObject();
			answer.addProperty("public_key", publicKeyHex());
			log("101 register: unknown public key, sent ours");
			return packet(10101, answer.toString(), null);
		}
		JsonObject activation = request.has("body")
				? JsonParser.parseString(request.get("body").getAsString()).getAsJsonObject()
				: new JsonObject();
		String platformId = activation.has("platform_id") ? activation.get("platform_id").getAsString() : null;
		String packageName = activation.has("package_name") ? activation.get("package_name").getAsString() : null;
		if (!((Set<?>) settings.get("platform_ids")).contains(platformId)) {
			log("101 register: platform " + platformId + " unknown, refused with 10104");
			return packet(10104, null, null);
		}
		String id = UUID.randomUUID().toString().replace("-", "");
		clients.put(id, new Client(id, platformId, packageName, key, iv));
		log("101 register: platform " + platformId + ", package " + packageName + " -> client " + id);

		JsonObject config = new JsonObject();
		config.addProperty("cfg_ad_switch", (Integer) settings.getOrDefault("ad_switch", 1));
		config.addProperty("cfg_ad_auto_activation", 1);
		JsonObject answer = new JsonObject();
		answer.addProperty("client_id", id);
		answer.addProperty("server_time", System.currentTimeMillis() / 1000);
		answer.addProperty("send_app_list", (Integer) settings.getOrDefault("send_app_list", 1));
		answer.add("config", config);
		answer.add("key", new JsonArray());
		return packet(0, answer.toString(), null);
	}

	private byte[] rsaDecrypt(String base64) throws Exception {
		byte[] data = Base64.getDecoder().decode(base64);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int block = ((RSAPublicKey) keyPair.getPublic()).getModulus().bitLength() / 8;
		for (int i = 0; i < data.length; i += block) {
			out.write(cipher.doFinal(Arrays.copyOfRange(data, i, Math.min(data.length, i + block))));
		}
		return out.toByteArray();
	}

	private static byte[] des(int mode, Client client, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(client.key)),
				new IvParameterSpec(client.iv));
		return cipher.doFinal(data);
	}

	private static byte[] packet(int code, String json, Client encryptFor) throws Exception {
		byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
		if (encryptFor != null && body.length > 0) {
			body = des(Cipher.ENCRYPT_MODE, encryptFor, body);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(code);
		out.writeInt(body.length);
		out.write(body);
		return bytes.toByteArray();
	}

	/**
	 * A throw-away self-signed certificate for api.example and ads-server.example, made with the
	 * JDK's keytool; this JVM trusts it, as a device trusts the real server's.
	 */
	private static SSLContext selfSigned() throws Exception {
		File store = File.createTempFile("ad-server", ".p12");
		store.delete();
		store.deleteOnExit();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=api.example",
				"-ext", "SAN=dns:api.example,dns:ads-server.example", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "stand-in").inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keyStore.load(in, "stand-in".toCharArray());
		}
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, "stand-in".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}
}
