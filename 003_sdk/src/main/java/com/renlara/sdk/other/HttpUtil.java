/*
 * Sends a RequestPacket as a one-shot HTTP POST and turns the reply into a Response. Loading the
 * class installs a process-wide default SSL socket factory built on SdkTrustManager, and each
 * HTTPS connection gets the shared DefaultHostnameVerifier. Success bodies go to Response.parse,
 * error bodies go to Response.parseError, and other failures become a NET_ERROR response.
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
import javax.net.ssl.TrustManager;

public class HttpUtil {

	/**
	 * When set, this is sent as the User-Agent header on every post; null leaves the platform
	 * default.
	 */
	public static String userAgent;
	
	static final HostnameVerifier hostnameVerifier = new DefaultHostnameVerifier();

	static {
		// Runs once on class load and affects every HttpsURLConnection in the process, not only
		// those opened by this class.
		installTrustAllSsl();
	}
	
    private static void installTrustAllSsl() {
        final TrustManager tm = new SdkTrustManager();

    	final TrustManager[] managers = new TrustManager[] { tm };
    	
        try {
			final SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, managers, new SecureRandom());

	        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
    public static Response post(URL url, RequestPacket request) {
    	
        DataOutputStream out = null;
        InputStream is = null;
        Response apiResponse = null;
        HttpURLConnection urlConn = null;
        
        try {
	        
	        if (url.getProtocol().toLowerCase(Locale.getDefault()).equals("https")) {
		        HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
				httpsConn.setHostnameVerifier(hostnameVerifier);
				urlConn = httpsConn;
				
	        } else {
	        	urlConn = (HttpURLConnection) url.openConnection(); 
	        }

	        applyUserAgent(urlConn);
	        
	        urlConn.setRequestMethod("POST");
	        urlConn.setDoOutput(true);
	        // Asks the server to close the connection after this response.
	        urlConn.setRequestProperty("connection", "close");

	        out = new DataOutputStream(urlConn.getOutputStream());

	        out.write(request.build());
	        out.flush();
	        
	        if (out != null) {
	        	out.close();
	        }

	        urlConn.connect();
	        DataInputStream dis = null;
	
	        // getInputStream throws IOException for HTTP error statuses, so those replies are read
	        // from the error stream in the catch.
	        try {	        	
	            is = urlConn.getInputStream();
	            if (is != null) {
	            	dis = new DataInputStream(is);
	            	apiResponse = Response.parse(request, dis); 
	            }
	            
	        } catch (IOException e) {
	        	e.printStackTrace();
	        	
	            is = urlConn.getErrorStream();
	            // If there is no error stream, apiResponse stays null and post returns null.
	            if (is != null) {
	            	dis = new DataInputStream(is);
	            	apiResponse = Response.parseError(request, dis);
	            }
	        
	        } finally {
	            if (is != null) {
	                is.close();
	            }
	        }

        } catch (IOException e) {
			e.printStackTrace();
			// Failures outside the inner read, such as connecting, writing or non-IO errors from
			// parsing, give a NET_ERROR response instead of null.
			apiResponse = Response.fromResult(ResultCode.NET_ERROR); 
        	
        } catch (Exception e) {
			e.printStackTrace();
			apiResponse = Response.fromResult(ResultCode.NET_ERROR); 
        } finally {
        	try {
        		if (out != null) {
        			out.close();
        		}
        	} catch (IOException e) {
        	}
        	if (urlConn != null) {
        		urlConn.disconnect();
        	}
        }
        
        return apiResponse;
    }

	private static void applyUserAgent(final HttpURLConnection urlConn) {
		if (userAgent != null) {
        	urlConn.setRequestProperty("User-Agent", userAgent);
        }
	}
}
