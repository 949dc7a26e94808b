package com.renlara.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


/**
 * Stand-in for the offer wall's server side (not the real service): the offer list (ad request
 * 102 with ad type 3) with two offers whose APKs the stand-in serves, events (103, an activation
 * 600 credits the offer's points), the device app list (104), and the points balance kept per
 * client: query (105) and spend (106, 10601 when the balance is too low). A new client starts
 * with the "offerwall_points" setting (100). The offer wall switch is the "ad_switch" setting
 * that registration answers.
 */
public class OfferWallActions {

	static final String[][] OFFERS = {
			// task id, token, package, name, words, points
			{ "ow-1", "ow-token-1", "com.renlara.offer.one", "Offer One", "安装并打开得 50 积分", "50" },
			{ "ow-2", "ow-token-2", "com.renlara.offer.two", "Offer Two", "安装并打开得 30 积分", "30" }, };

	public static void install(AdServer server) throws Exception {
		for (String[] offer : OFFERS) {
			server.serveFile(offer[2] + ".apk", PopupActions.apk(offer[2]));
		}
		final AdServer.Action adRequest = server.action(102);
		server.on(102, (client, body) -> {
			if (body.has("ad_type") && body.get("ad_type").getAsInt() == 3) {
				return offers();
			}
			if (adRequest == null) {
				throw new AdServer.Fail(10203);
			}
			return adRequest.handle(client, body);
		});
		final AdServer.Action events = server.action(103);
		server.on(103, (client, body) -> {
			if (body.has("list")) {
				for (JsonElement e : body.getAsJsonArray("list")) {
					JsonObject event = e.getAsJsonObject();
					if (event.get("event_type").getAsInt() == 600) {
						credit(server, client, event.get("ad_token").getAsString());
					}
				}
			}
			if (events != null) {
				return events.handle(client, body);
			}
			AdServer.log("103 events from " + client.id + ": " + body.get("list"));
			return "{}";
		});
		final AdServer.Action apps = server.action(104);
		server.on(104, (client, body) -> {
			if (apps != null) {
				return apps.handle(client, body);
			}
			AdServer.log("104 app list from " + client.id + ": "
					+ (body.has("list") ? body.getAsJsonArray("list").size() : 0) + " apps");
			return "{}";
		});
		server.on(105, (client, body) -> points(client, balance(server, client)));
		server.on(106, (client, body) -> {
			int amount = body.has("amount") ? body.get("amount").getAsInt() : 0;
			synchronized (client) {
				int balance = balance(server, client);
				if (amount < 0 || amount > balance) {
					AdServer.log("106 spend " + amount + " of " + balance + " refused");
					throw new AdServer.Fail(10601);
				}
				client.data.put("points", balance - amount);
				AdServer.log("106 spend " + amount + " (" + body.get("remark") + "), left " + (balance - amount));
			}
			return points(client, balance(server, client));
		});
	}

	private static int balance(AdServer server, AdServer.Client client) {
		Object points = client.data.get("points");
		return points != null ? (Integer) points : (Integer) server.settings.getOrDefault("offerwall_points", 100);
	}

	private static void credit(AdServer server, AdServer.Client client, String token) {
		for (String[] offer : OFFERS) {
			if (offer[1].equals(token)) {
				synchronized (client) {
					client.data.put("points", balance(server, client) + Integer.parseInt(offer[5]));
				}
				AdServer.log("600 activation of " + offer[2] + ": +" + offer[5] + " points for " + client.id);
			}
		}
	}

	private static String points(AdServer.Client client, int balance) {
		JsonObject answer = new JsonObject();
		answer.addProperty("amount", balance);
		AdServer.log("points of " + client.id + ": " + balance);
		return answer.toString();
	}

	private static String offers() {
		JsonArray list = new JsonArray();
		for (String[] offer : OFFERS) {
			JsonObject item = new JsonObject();
			item.addProperty("task_id", offer[0]);
			item.addProperty("ad_token", offer[1]);
			item.addProperty("ad_billing_mode", 1);
			item.addProperty("action_type", 2);
			item.addProperty("app_package_name", offer[2]);
			item.addProperty("app_name", offer[3]);
			item.addProperty("ad_words", offer[4]);
			item.addProperty("app_version", "1.0");
			item.addProperty("app_download_url", "http://ads-server.example/files/" + offer[2] + ".apk");
			list.add(item);
		}
		JsonObject answer = new JsonObject();
		answer.add("list", list);
		AdServer.log("102 offer wall: " + list.size() + " offers");
		return answer.toString();
	}
}
