package com.renlara.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the popup ads' server side (not the real service): the ad fetch (action 102, ad
 * type 1) hands out three ads in turn, two that download an APK (action type 2) and one that opens
 * a landing page (action type 1); their pictures, icons and APKs are files this stand-in serves.
 * Event batches (103) and app lists (104) are printed as received and answered with an empty body. The ad switch is the
 * "ad_switch" setting that registration answers (0 = off).
 */
public class PopupActions {

	static final Object[][] ADS = {
			// task id, token, action type, package, app name, colour
			{ "popup-1", "popup-token-1", 2, "com.renlara.popup.demo.one", "Demo Game", 0x2e7d32 },
			{ "popup-2", "popup-token-2", 1, null, "Landing Page", 0x1565c0 },
			{ "popup-3", "popup-token-3", 2, "com.renlara.popup.demo.three", "Demo Reader", 0xc62828 }, };

	public static void install(AdServer server) throws Exception {
		for (Object[] ad : ADS) {
			server.serveFile(ad[0] + ".png", png(320, 320, (Integer) ad[5]));
			server.serveFile(ad[0] + "-icon.png", png(64, 64, (Integer) ad[5] ^ 0xffffff));
			if (ad[3] != null) {
				server.serveFile(ad[3] + ".apk", apk((String) ad[3]));
			}
		}
		server.serveFile("landing.html", "<html><body>Renlara landing page</body></html>".getBytes("UTF-8"));
		server.on(102, (client, body) -> {
			int count = body.has("count") ? body.get("count").getAsInt() : 1;
			JsonArray list = new JsonArray();
			synchronized (client) {
				int next = (Integer) client.data.getOrDefault("popup_next", 0);
				for (int i = 0; i < count; i++) {
					list.add(ad(ADS[(next + i) % ADS.length]));
				}
				client.data.put("popup_next", next + count);
			}
			JsonObject answer = new JsonObject();
			answer.add("list", list);
			AdServer.log("102 popup ads for " + client.id + ": " + list);
			return answer.toString();
		});
		server.on(103, (client, body) -> {
			AdServer.log("103 events from " + client.id + ": " + body.get("list"));
			return "";
		});
		server.on(104, (client, body) -> {
			AdServer.log("104 app list from " + client.id + ": " + body.get("list"));
			return "";
		});
	}

	private static JsonObject ad(Object[] ad) {
		String files = "http://ads-server.example/files/";
		JsonObject item = new JsonObject();
		item.addProperty("task_id", (String) ad[0]);
		item.addProperty("ad_token", (String) ad[1]);
		item.addProperty("effective_show_time", 10);
		item.addProperty("ad_billing_mode", 1);
		item.addProperty("action_type", (Integer) ad[2]);
		item.addProperty("ad_title", (String) ad[4]);
		item.addProperty("pic_url", files + ad[0] + ".png");
		item.addProperty("app_icon_url", files + ad[0] + "-icon.png");
		item.addProperty("app_name", (String) ad[4]);
		if (ad[3] != null) {
			item.addProperty("app_id", "app-" + ad[0]);
			item.addProperty("app_package_name", (String) ad[3]);
			item.addProperty("app_version", "1.0");
			item.addProperty("app_size", "2097152");
			item.addProperty("app_download_url", files + ad[3] + ".apk");
		} else {
			item.addProperty("target_url", files + "landing.html");
		}
		return item;
	}

	/** A solid-colour PNG. */
	static byte[] png(int width, int height, int rgb) throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream pixels = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < height; y++) {
				pixels.write(0);
				for (int x = 0; x < width; x++) {
					pixels.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
				}
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(width);
		h.writeInt(height);
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return bytes.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

	/** A stand-in APK: a zip that names the package, padded so a download takes several reads. */
	static byte[] apk(String packageName) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(("<manifest package=\"" + packageName + "\"/>").getBytes("UTF-8"));
			zip.closeEntry();
			zip.setLevel(0);
			zip.putNextEntry(new ZipEntry("assets/padding"));
			zip.write(new byte[64 * 1024]);
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}
}
