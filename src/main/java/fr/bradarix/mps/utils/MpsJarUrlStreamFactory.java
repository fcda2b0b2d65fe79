/*
 * Supplies jar: URL connections in which an https jar location is rebuilt with the MPS https
 * handler. The jar download then goes through the MPS SSL context rather than the JVM default.
 * openConnection wraps every URL in a connection that overrides only getJarFileURL; reading
 * entries is left to JarURLConnection.
 */
package fr.bradarix.mps.utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import sun.net.www.protocol.jar.Handler;
import sun.net.www.protocol.jar.JarURLConnection;

/**
 * Patches {@link JarURLConnection} to open a jar contextualized stream with Let's Encrypt certificate.
 */
public class MpsJarUrlStreamFactory extends Handler {

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return new MpsJarUrlConnection(url, this);
    }

    private static class MpsJarUrlConnection extends JarURLConnection {

        private URL contextualizedJarFileURL;

        public MpsJarUrlConnection(URL url, Handler handler) throws MalformedURLException, IOException {
            super(url, handler);
        }

        @Override
        public URL getJarFileURL() {
            // Computed once and cached per connection; locations that are not https, such as
            // file:, are returned unchanged.
            if(contextualizedJarFileURL == null) {
                URL jarFileUrl = super.getJarFileURL();
                if(jarFileUrl.getProtocol().equals("https")) {
                    try {
                        // Protocol, host, port and file (path plus query) are copied, so the
                        // address stays the same and only the handler changes.
                        contextualizedJarFileURL = new URL(jarFileUrl.getProtocol(), jarFileUrl.getHost(), jarFileUrl.getPort(), jarFileUrl.getFile(), SSLHelper.getMpsUrlStreamHandler());
                    } catch (MalformedURLException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    contextualizedJarFileURL = jarFileUrl;
                }
            }
            return contextualizedJarFileURL;
        }
    }
}
