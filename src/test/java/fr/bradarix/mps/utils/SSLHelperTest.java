package fr.bradarix.mps.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsServer;
import org.junit.Test;
import standin.MpsServerStandIn;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.SSLHandshakeException;

public class SSLHelperTest {
    @Test
    public void onlyJava7AndJava8BeforeUpdate200NeedTheCertificatesInstalled() {
        // The real property is saved first because shouldInstallCert below overwrites it for every
        // case.
        String version = System.getProperty("java.version");
        try {
            assertTrue(shouldInstallCert("1.7.0_80"));
            assertTrue(shouldInstallCert("1.8.0_191"));
            // The -b08 build tag after the update number must still give false.
            assertFalse(shouldInstallCert("1.8.0_202-b08"));
            // A version without the 1. prefix, as Java 9 and later report.
            assertFalse(shouldInstallCert("17.0.15"));
        } finally {
            System.setProperty("java.version", version);
        }
    }

    private static boolean shouldInstallCert(String javaVersion) {
        System.setProperty("java.version", javaVersion);
        return SSLHelper.shouldInstallCert();
    }

    @Test
    public void aMissingCertificateCannotSetUpSsl() {
        // The missing file surfaces as the cause of the ProtectionException, not as the thrown
        // exception itself.
        ProtectionException e = assertThrows(ProtectionException.class, () -> SSLHelper.createCustomSSLContext("missing.crt"));
        assertTrue(e.getCause() instanceof FileNotFoundException);
    }

    @Test
    public void withTheCheckDisabledASelfSignedCertificateIssuedForModhostIsStillRefused() throws Exception {
        // Port 0 lets the system choose a free loopback port, which responseCode reads back from
        // the server address.
        HttpsServer standIn = MpsServerStandIn.start(0);
        SSLHelper.disableSSLCertification = true;
        try {
            // The context is built after the flag is set, so the test covers the context made in
            // the disabled mode.
            SSLHelper.createCustomSSLContext();
            assertThrows(SSLHandshakeException.class, () -> responseCode(standIn));
        } finally {
            SSLHelper.disableSSLCertification = false;
            // stop(0) shuts the server down without waiting for open exchanges.
            standIn.stop(0);
        }
    }

    private static int responseCode(HttpsServer server) throws IOException {
        String url = "https://mps.modhost.example:" + server.getAddress().getPort() + "/";
        // getResponseCode is what opens the connection and runs the handshake, so the
        // SSLHandshakeException is thrown here.
        return ((HttpURLConnection) SSLHelper.createContextualizedURL(url, true).openConnection()).getResponseCode();
    }
}
