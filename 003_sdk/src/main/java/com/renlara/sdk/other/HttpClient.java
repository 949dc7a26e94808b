/*
 * Sends one request packet as an HTTP or HTTPS POST and turns the reply into a Response. Before
 * each https request it installs a new default TLS socket factory. It then writes the packet's
 * built bytes and reads either the normal stream or, after an I/O failure there, the error stream.
 * Failures outside that read become a NET_ERROR response.
 */
package com.renlara.sdk.other;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpClient {
	public static String userAgent;

	static final HostnameVerifier hostnameVerifier = new DefaultHostnameVerifier();

	private static void initTls() {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Platform default trust managers
			sslContext.init(null, null, new SecureRandom());
			// Replaces the process-wide default factory, so every later HttpsURLConnection uses
			// it; failures are only printed.
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

		} catch (Exception e) {
			e.printStackTrace();}
	}

	// 发送Post请求到服务器
	public static Response post(URL url, RequestPacket requestPacket) {
		Response result = null;

		HttpURLConnection connection = null;
		DataOutputStream os = null;
		try {
			// The scheme is compared in lower case, so "HTTPS" also takes the TLS path.
			if (url.getProtocol().toLowerCase(Locale.getDefault())
					.equals("https")){
				initTls();
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				https.setHostnameVerifier(hostnameVerifier);
				connection = https;}
			else{
				connection = (HttpURLConnection) url.openConnection();
			}
			applyUserAgent(connection);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// Asks the server to close the connection after replying instead of keeping it open.
			connection.setRequestProperty("connection", "close");
			// 连接主机
			os = new DataOutputStream(
					connection.getOutputStream());
			os.write(requestPacket.build());
			os.flush();
			if (os != null)
				os.close();
			// 连接服务器
			connection.connect();
			InputStream is = null;
			// HttpURLConnection throws an IOException for HTTP statuses of 400 and above, which
			// sends the reply to parseError below.
			try {
				is = connection.getInputStream();
				if (is != null) {
					result = Response.parse(requestPacket, new DataInputStream(
							is));
				}
			} catch (IOException e) {
				e.printStackTrace();
				is = connection.getErrorStream();
				if (is != null) {
					result = Response.parseError(requestPacket,
							new DataInputStream(is));
				}
			} finally {
				if (is != null) {
					is.close();}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Failures such as an unreachable host become a NET_ERROR response instead of
			// propagating.
			result = Response.fromResultCode(ResultCode.NET_ERROR);
		}catch (Exception e) {
			e.printStackTrace();
			result = Response.fromResultCode(ResultCode.NET_ERROR);
		} finally {
			try {
				if (os != null)
					os.close();
			} catch (IOException e) {
			}
			if (connection != null)
				connection.disconnect();
		}
		// This is null when neither the normal stream nor the error stream was available.
		return result;
	}

	private static void applyUserAgent(HttpURLConnection connection) {
		if (userAgent != null) {
			connection.setRequestProperty("User-Agent", userAgent);}
	}

 
}
