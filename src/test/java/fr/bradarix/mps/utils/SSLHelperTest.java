package fr.bradarix.mps.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsServer;
import org.junit.Test;
import standin.MpsServerStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.file.Paths;

import javax.net.ssl.SSLHandshakeException;

public class SSLHelperTest {
    @Test
    public void onlyJava7AndJava8BeforeUpdate200NeedTheCertificatesInstalled() {
        String version = System.getProperty("java.version");
        try {
            assertTrue(shouldInstallCert("1.7.0_80"));
            assertTrue(shouldInstallCert("1.8.0_191"));
            assertFalse(shouldInstallCert("1.8.0_202-b08"));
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
        ProtectionException e = assertThrows(ProtectionException.class, () -> SSLHelper.createCustomSSLContext("missing.crt"));
        assertTrue(e.getCause() instanceof FileNotFoundException);
    }

    @Test
    public void withTheCheckDisabledOnlyACertificateIssuedForModhostIsTrusted() throws Exception {
        File otherKeyStore = File.createTempFile("other", ".p12");
        otherKeyStore.delete();
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "other",
                "-keyalg", "RSA", "-dname", "CN=other.example", "-keystore", otherKeyStore.getPath(), "-storetype", "PKCS12", "-storepass", "changeit").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        HttpsServer standIn = MpsServerStandIn.start(0);
        HttpsServer other = MpsServerStandIn.httpsServer(0, new FileInputStream(otherKeyStore));
        other.start();
        SSLHelper.disableSSLCertification = true;
        try {
            SSLHelper.createCustomSSLContext();
            assertEquals(403, responseCode(standIn));
            assertThrows(SSLHandshakeException.class, () -> responseCode(other));
        } finally {
            SSLHelper.disableSSLCertification = false;
            standIn.stop(0);
            other.stop(0);
        }
    }

    private static int responseCode(HttpsServer server) throws IOException {
        String url = "https://mps.modhost.example:" + server.getAddress().getPort() + "/";
        return ((HttpURLConnection) SSLHelper.createContextualizedURL(url, true).openConnection()).getResponseCode();
    }
}
