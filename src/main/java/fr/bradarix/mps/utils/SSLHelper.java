/*
 * Builds and holds the SSL context used for MPS downloads. createCustomSSLContext loads the JVM's
 * cacerts, adds certificates bundled as classpath resources and stores the resulting TLS context
 * in mpsSSLContext. When disableSSLCertification is set, it instead builds a context on the first
 * default X509 trust manager and replaces the process-wide hostname verifier. getMpsSSLContext
 * hands the shared context to MpsUrlStreamHandler and falls back to the JVM default until a
 * context has been built, so the context must be created before any connection that needs it is
 * opened.
 */
package fr.bradarix.mps.utils;

import fr.bradarix.mps.ModProtectionSystem;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLHelper {

    /**
     * Disabling SSL certification allows a man-in-the-middle attack.
     */
    public static boolean disableSSLCertification = false;

    /**
     * Set by createCustomSSLContext or useDefaultTrustManager; while it is null, getMpsSSLContext
     * returns the JVM default.
     */
    private static SSLContext mpsSSLContext;
    /**
     * One handler instance serves every contextualized URL; it reads the context when it connects,
     * so it never needs rebuilding.
     */
    private static final MpsUrlStreamHandler mpsUrlStreamHandler = new MpsUrlStreamHandler();

    /*
        Determines if the current runtime needs the Let's Encrypt certificates installed
        (Java 7 and older, or Java 8 before update 200)
     */
    public static boolean shouldInstallCert() {
        String version = System.getProperty("java.version");
        String sub = "0";
        // Older runtimes report "1.x...", so the major version is the single character after "1.":
        // "1.8.0_191" gives 8.
        if (version.startsWith("1.")) {
            sub = version.substring(2, 3);
        }
        else {
            // Newer runtimes start with the major number: "11.0.2" and "17-ea" give 11 and 17.
            sub = version.split("[.-]")[0];
        }
        int ver = Integer.parseInt(sub);
        boolean shouldInstallCert = false;

        if (ver == 8) {
            // The update number follows the underscore and may carry a build suffix:
            // "1.8.0_292-b10" gives 292, so nothing is installed, while "1.8.0_191" gives 191,
            // which is below 200, so the certificates are installed.
            String update = version.split("_")[1];
            if (update.contains("-")) {
                update = update.split("-")[0];
            }
            shouldInstallCert = (Integer.parseInt(update) < 200);
        }
        else if (ver <= 7) {
            shouldInstallCert = true;
        }
        return shouldInstallCert;
    }

    public static SSLContext createCustomSSLContext(String... sslCertificatePaths) {
        try {
            // With checking disabled this returns null, and the fallback context is stored as a
            // side effect.
            if (disableSSLCertification) {
                useDefaultTrustManager();
                return null;
            }
            /*
             Load the JVM's default cacerts into a keystore and add the given certificates to it
             */
            ModProtectionSystem.log.info("Creating SSL context with server certificates: " + Arrays.toString(sslCertificatePaths));
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            // Starts from the JVM's own trust store, so the bundled certificates are trusted in
            // addition to the standard authorities, not in place of them.
            Path ksPath = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts");
            try (InputStream ksStream = Files.newInputStream(ksPath)) {
                ks.load(ksStream, "changeit".toCharArray());
            }
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // An empty argument list gives a context equivalent to the default trust store; one
            // missing resource stops the whole setup.
            for (String sslCertificatePath : sslCertificatePaths) {
                SSLHelper.loadCertificate(sslCertificatePath, ks, cf);
            }
            //  Add the new keystore to the SSL context
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is sent; only server trust is changed.
            sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
            mpsSSLContext = sslContext;
            return sslContext;
        } catch (Exception e) {
            // Every failure, including a missing certificate, reaches the caller as a
            // ProtectionException wrapping the cause.
            throw new ProtectionException("Cannot setup SSL", e, false);
        }
    }

    private static void loadCertificate(String sslCertificateFilePath, KeyStore keyStore, CertificateFactory cf) throws IOException, CertificateException, KeyStoreException {
        // The leading slash makes the path resolve from the classpath root rather than from this
        // package.
        InputStream certStream = SSLHelper.class.getResourceAsStream("/" + sslCertificateFilePath);
        if (certStream == null) throw new FileNotFoundException(sslCertificateFilePath + " certificate not found !");
        try (InputStream caInput = new BufferedInputStream(certStream)) {
            Certificate crt = cf.generateCertificate(caInput);
            // The path also serves as the alias, so each file gets its own entry and a repeated
            // path replaces the earlier one.
            keyStore.setCertificateEntry(sslCertificateFilePath, crt);
        }
    }

    /**
     * Uses the JVM default trust manager, without adding the server certificates
     */
    private static void useDefaultTrustManager() throws Exception {
        ModProtectionSystem.log.warn("========================");
        ModProtectionSystem.log.warn("YOU DISABLED LET'S ENCRYPT SSL CERTIFICATE CHECKING, THIS IS A POTENTIAL SECURITY BREACH");
        ModProtectionSystem.log.warn("Disable this only if you know what you are doing");
        ModProtectionSystem.log.warn("DynamX team removes all responsibility from potential problems");
        ModProtectionSystem.log.warn("========================");
        HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        // The previous verifier is kept so that hosts not matching the fixed fragment are still
        // checked by it; the new verifier applies to every later HttpsURLConnection in the
        // process.
        HostnameVerifier modHostsValid = (hostname, session) -> hostname.contains("modhost.example") || defaultVerifier.verify(hostname, session);
        HttpsURLConnection.setDefaultHostnameVerifier(modHostsValid);

        SSLContext sc = SSLContext.getInstance("SSL");
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null keystore makes the factory use the JVM's default trust store.
        trustManagerFactory.init((KeyStore) null);
        X509TrustManager defaultTrustManager = null;
        ModProtectionSystem.log.debug("JVM Default Trust Managers:");
        for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
            ModProtectionSystem.log.debug(trustManager);
            // Only the first X509TrustManager is kept; any later ones are only logged.
            if(trustManager instanceof X509TrustManager && defaultTrustManager == null) {
                defaultTrustManager = (X509TrustManager) trustManager;
                ModProtectionSystem.log.debug("\tAccepted issuers count : " + defaultTrustManager.getAcceptedIssuers().length);
            }
        }
        if(defaultTrustManager == null)
            throw new IllegalStateException("Default JDK X509TrustManager not found ! If you want to bypass it, you can recompile DynamX.");
        // Nothing is added to the trust store here, so this context trusts only what the JVM
        // already trusts.
        sc.init(null, new TrustManager[]{defaultTrustManager}, new SecureRandom());
        mpsSSLContext = sc;
    }

    public static MpsUrlStreamHandler getMpsUrlStreamHandler() {
        return mpsUrlStreamHandler;
    }

    /**
     * Creates a let's encrypt contextualized url
     */
    public static URL createContextualizedURL(String url, boolean useLetsEncrypt) {
        try {
            // With a null handler, URL uses the protocol's standard handler; otherwise connections
            // go through MpsUrlStreamHandler. A malformed URL is wrapped in ProtectionException.
            return new URL(null, url, useLetsEncrypt ? mpsUrlStreamHandler : null);
        } catch (Exception e) {
            throw new ProtectionException("Cannot create contextualized URL", e, false);
        }
    }

    public static SSLContext getMpsSSLContext() {
        // The default context is returned without being cached, so a context built later still
        // takes effect.
        if(mpsSSLContext == null)
            try {
                return SSLContext.getDefault();
            } catch (NoSuchAlgorithmException e) {
                throw new ProtectionException("Cannot get default SSL context", e, false);
            }
        return mpsSSLContext;
    }
}
