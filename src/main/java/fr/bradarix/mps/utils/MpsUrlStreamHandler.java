/*
 * Opens https connections like the JDK handler, but swaps in the socket factory of SSLHelper's
 * current MPS SSL context.
 */
package fr.bradarix.mps.utils;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import sun.net.www.protocol.https.Handler;

/**
 * Https handler whose connections use the MPS SSL context.
 */
public class MpsUrlStreamHandler extends Handler {

    @Override
    protected URLConnection openConnection(final URL url) throws IOException {
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.openConnection(url);
        // The context is read on every open, so a connection uses whichever context SSLHelper set
        // last, or the JVM default if none was set.
        httpsURLConnection.setSSLSocketFactory(SSLHelper.getMpsSSLContext().getSocketFactory());
        return httpsURLConnection;
    }
}
