package com.renlara.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;


/**
 * Stand-in for the smart banner's server side (not the real service): the ad fetch of ad type 2
 * (action 102; other ad types go to the handler installed before) hands out one ad that downloads
 * an APK; its icon and APK are files this stand-in serves. Event batches (103) and app lists (104)
 * are printed as received.
 */
public class BannerActions {

	static final String PACKAGE = "com.renlara.banner.demo";

	public static void install(AdServer server) throws Exception {
		server.serveFile("banner-1-icon.png", PopupActions.png(48, 48, 0xef6c00));
		server.serveFile(PACKAGE + ".apk", PopupActions.apk(PACKAGE));
		final AdServer.Action other = server.action(102);
		server.on(102, (client, body) -> {
			if (!body.has("ad_type") || body.get("ad_type").getAsInt() != 2) {
				if (other == null) {
					throw new AdServer.Fail(10203);
				}
				return other.handle(client, body);
			}
			String files = "http://ads-server.example/files/";
			JsonObject ad = new JsonObject();
			ad.addProperty("task_id", "banner-1");
			ad.addProperty("ad_token", "banner-token-1");
			ad.addProperty("ad_billing_mode", 1);
			ad.addProperty("action_type", 2);
			ad.addProperty("app_id", "app-banner-1");
			ad.addProperty("app_name", "Banner Demo");
			ad.addProperty("ad_words", "A demo app from the smart banner");
			ad.addProperty("app_package_name", PACKAGE);
			ad.addProperty("app_version", "1.0");
			ad.addProperty("app_icon_url", files + "banner-1-icon.png");
			ad.addProperty("app_download_url", files + PACKAGE + ".apk");
			JsonArray list = new JsonArray();
			list.add(ad);
			JsonObject answer = new JsonObject();
			answer.add("list", list);
			AdServer.log("102 banner ads for " + client.id + ": " + list);
			return answer.toString();
		});
		for (final int action : new int[] { 103, 104 }) {
			if (server.action(action) == null) {
				server.on(action, (client, body) -> {
					AdServer.log(action + (action == 103 ? " events" : " app list") + " from " + client.id + ": "
							+ body.get("list"));
					return "{}";
				});
			}
		}
	}
}
