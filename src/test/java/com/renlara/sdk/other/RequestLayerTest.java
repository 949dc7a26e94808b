/*
 * Sends RequestPackets through ServerRequest.submit to a local AdServer and checks what the
 * ResponseHandler is told, covering client id registration, the key exchange, a refused client id
 * and retries on an unknown result. Request 900 echoes its body back, so echo() can compare the
 * SignKey it sent with the one decoded from the answer. send() submits and then idles the main
 * looper until the handler records a result code. Two tests check AdItem parceling and JsonUtil's
 * field naming without the network.
 */
package com.renlara.sdk.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Parcel;

import com.renlara.sdk.smartbannerlibrary.manager.ConfigManager;
import com.renlara.stub.AdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The request layer that every product sends through, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {
	private AdServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = AdServer.start();
		// The answer is the request body itself, so decoding it gives back the fields that were
		// sent.
		server.on(900, (client, body) -> body.toString());
		context = RuntimeEnvironment.getApplication();
		ConfigHolder config = ConfigHolder.getInstance();
		config.setDeviceId(null);
		config.init(context);
		// A public key the stand-in does not own, so that every test goes through the key exchange.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(512);
		// Only the modulus is passed, as a hexadecimal string.
		BigInteger modulus = ((RSAPublicKey) generator.generateKeyPair().getPublic()).getModulus();
		config.refreshKeys(context, modulus.toString(16));
	}

	/** What a ResponseHandler was told. */
	static class Outcome<T> {
		/**
		 * Written by the handler's callbacks; a null code means no callback has run yet.
		 */
		T data;
		ResultCode code;
	}

	/**
	 * Up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 s of real time,
	 * before asserting that an answer came.
	 */
	static <T> Outcome<T> send(RequestPacket packet, ResponseHandler<T> handler, Outcome<T> outcome) throws Exception {
		ServerRequest.submit(packet, handler);
		for (int i = 0; i < 500 && outcome.code == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNotNull("no answer", outcome.code);
		return outcome;
	}

	/**
	 * Success records the decoded data with SUCCESS; failure records only the result code.
	 */
	static Outcome<SignKey> echo(RequestPacket packet) throws Exception {
		final Outcome<SignKey> outcome = new Outcome<SignKey>();
		return send(packet, new ResponseHandler<SignKey>() {
			@Override
			public void onSuccess(SignKey data, Response response, Object result) {
				outcome.data = data;
				outcome.code = ResultCode.SUCCESS;
			}

			@Override
			public void onFailure(SignKey data, Response response, ResultCode code) {
				outcome.code = code;
			}
		}, outcome);
	}

	@Test
	public void registersWithKeyExchangeThenSendsPlainAndEncryptedPackets() throws Exception {
		ConfigManager.getInstance().load();
		// Modes 1 and 0 each have to round-trip the body.
		for (byte mode : new byte[] { 1, 0 }) {
			RequestPacket packet = new RequestPacket((short) 900, mode);
			packet.setBody(new SignKey("s" + mode, "iv"));
			Outcome<SignKey> outcome = echo(packet);
			assertEquals(ResultCode.SUCCESS, outcome.code);
			assertEquals("s" + mode, outcome.data.sign);
			assertEquals("iv", outcome.data.signIv);
		}
		ConfigHolder config = ConfigHolder.getInstance();
		assertTrue(config.hasDeviceId());
		assertNotNull(server.client(config.getDeviceId()));
		// After the key exchange the stored public key is the server's, replacing the one set in
		// setUp.
		assertEquals(server.publicKeyHex(), config.getPublicKey());
		// The server counts API posts over plain HTTP, and none may be seen.
		assertEquals("requests sent over plain http", 0, server.plainApiPosts.get());
	}

	@Test
	public void refusedClientIdIsFetchedAnew() throws Exception {
		// The server refuses this id; the request still succeeds because a new id is fetched and
		// stored.
		ConfigHolder.getInstance().setDeviceId("ffffffffffffffffffffffffffffffff");
		Outcome<SignKey> outcome = echo(new RequestPacket((short) 900, (byte) 1));
		assertEquals(ResultCode.SUCCESS, outcome.code);
		assertFalse("ffffffffffffffffffffffffffffffff".equals(ConfigHolder.getInstance().getDeviceId()));
	}

	@Test
	public void unknownResultIsRetriedThreeTimes() throws Exception {
		final AtomicInteger calls = new AtomicInteger();
		// The first two calls fail with result 10099 and the third answers, so success after
		// exactly 3 calls shows two retries.
		server.on(901, (client, body) -> {
			if (calls.incrementAndGet() < 3) {
				throw new AdServer.Fail(10099);
			}
			return "{}";
		});
		// registered first: fetching a client id counts against the same retry limit
		assertEquals(ResultCode.SUCCESS, echo(new RequestPacket((short) 900, (byte) 1)).code);
		assertEquals(ResultCode.SUCCESS, echo(new RequestPacket((short) 901, (byte) 1)).code);
		assertEquals(3, calls.get());

		// Starting at -100, every call counts below 3 and fails; four calls, the first try and
		// three retries, leave -96 before UNKNOWN is reported.
		calls.set(-100);
		assertEquals(ResultCode.UNKNOWN, echo(new RequestPacket((short) 901, (byte) 1)).code);
		assertEquals(-96, calls.get());
	}

	@Test
	public void adWithoutItsBillingModeGoesIntoAParcel() {
		// The JSON has no billing mode, and writeToParcel must still write an ad that reads back.
		AdItem ad = JsonUtil.fromJson("{\"task_id\":\"t1\"}", AdItem.class);
		Parcel parcel = Parcel.obtain();
		ad.writeToParcel(parcel, 0);
		// The parcel is rewound to 0 so createFromParcel reads from the start.
		parcel.setDataPosition(0);
		assertEquals("t1", AdItem.CREATOR.createFromParcel(parcel).taskId);
	}

	@Test
	public void jsonMapperUsesFieldNamesNestedListsAndSuperclassFields() {
		InitResponse response = new InitResponse();
		response.clientId = "c1";
		response.keyList = new ArrayList<SignKey>();
		response.keyList.add(new SignKey("k", "v"));
		response.setBody("b");
		String json = JsonUtil.toJson(response);
		// Fields are written under their snake_case keys, with keyList under "key".
		assertTrue(json, json.contains("\"client_id\":\"c1\""));
		assertTrue(json, json.contains("\"key\":[{\"sign\":\"k\",\"sign_iv\":\"v\"}]"));
		// os is never set by the test, and "os":1 still appears in the JSON.
		assertTrue(json, json.contains("\"os\":1"));

		InitResponse back = JsonUtil.fromJson(json, InitResponse.class);
		assertEquals("v", back.keyList.get(0).signIv);
		assertEquals("c1", back.clientId);
		// A TypeToken carries the generic List<SignKey> type, which a Class argument cannot
		// express.
		List<SignKey> list = JsonUtil.fromJson("[{\"sign\":\"a\"}]",
				new com.google.gson.reflect.TypeToken<List<SignKey>>() {}.getType());
		assertEquals("a", list.get(0).sign);
	}
}
