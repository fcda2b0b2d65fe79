/*
 * Checks TestKeys.main against a freshly generated RSA pair. It writes the private key to
 * MPSEncryption/mps_private.key under the working folder and the public key to
 * security/mps_public.key under the class-path root. It then captures standard output during one
 * run and looks for "Signature valid !". Finally it overwrites only the public key with one from
 * another pair and expects a SignatureException whose message mentions "Invalid signature".
 */
package fr.bradarix.mps.deploy;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SignatureException;

import org.junit.Test;

public class TestKeysTest {
    @Test
    public void acceptsAMatchingPairAndRefusesAnotherPublicKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // The private key in the working folder, the public key on the class path
        File privateKey = new File("MPSEncryption", "mps_private.key");
        privateKey.getParentFile().mkdirs();
        // getEncoded gives the standard DER bytes (PKCS#8 for the private key, X.509 for the
        // public one), written with no PEM wrapping.
        Files.write(privateKey.toPath(), pair.getPrivate().getEncoded());
        // getResource("/") yields a class-path root, and Paths.get needs it to be a directory on
        // the default file system rather than inside a jar.
        Path publicKey = Paths.get(TestKeysTest.class.getResource("/").toURI()).resolve("security/mps_public.key");
        Files.createDirectories(publicKey.getParent());
        Files.write(publicKey, pair.getPublic().getEncoded());

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Auto-flush is on, so every println reaches the buffer before it is read.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        // The finally block puts System.out back even if main throws, so later tests print
        // normally again.
        try {
            TestKeys.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString("UTF-8").contains("Signature valid !"));

        // The private key file is left unchanged, so the two keys on disk no longer form a pair.
        Files.write(publicKey, generator.generateKeyPair().getPublic().getEncoded());
        // This second run is not captured; assertThrows hands back the thrown exception so that
        // its message can be checked.
        SignatureException e = assertThrows(SignatureException.class, () -> TestKeys.main(new String[0]));
        assertTrue(e.getMessage().contains("Invalid signature"));
    }
}
