/*
 * HttpUtil.post attaches an instance to every HTTPS connection, so host checks there give the same
 * verdict as the platform default verifier.
 */
package com.renlara.sdk.other;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class DefaultHostnameVerifier implements HostnameVerifier {

	// Delegates to the platform's default hostname verification
	@Override
	public boolean verify(String s, SSLSession sslsession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslsession);
    }
}
