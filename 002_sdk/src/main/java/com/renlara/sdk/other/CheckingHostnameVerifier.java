package com.renlara.sdk.other;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier that checks hosts with the platform's default verifier
 */
class CheckingHostnameVerifier implements HostnameVerifier {

    /**
     * The platform default verifier is captured once, when this object is created.
     */
    private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Delegates to the platform default, so any hostname rules it has also apply here.
        return defaultVerifier.verify(hostname, session);
    }

}
