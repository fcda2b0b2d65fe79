/*
 * Runs the protection service end to end against local HTTPS servers and a jar compiled during the
 * test. It covers a server refusal reaching the error screen, the core-mod check, a local
 * repository loaded from a stream, a jar read through the mps SSL context, and reconcile's byte
 * patching. makeJar builds the same one-class, one-resource jar for several tests, and read drains
 * a stream into a UTF-8 string.
 */
package fr.bradarix.mps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsServer;
import fr.bradarix.acslib.api.services.mps.IMpsClassLoader;
import fr.bradarix.acslib.api.services.mps.ModProtectionContainer;
import fr.bradarix.acslib.api.services.mps.MpsUrlFactory;
import fr.bradarix.mps.core.BasicMpsConfig;
import fr.bradarix.mps.core.MpsClassLoader;
import fr.bradarix.mps.utils.MpsJarUrlStreamFactory;
import fr.bradarix.mps.utils.ProtectionException;
import fr.bradarix.mps.utils.SSLHelper;
import fr.bradarix.mps.utils.UserErrorMessageException;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiErrorScreen;
import org.junit.Test;
import standin.MpsServerStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

public class ModProtectionSystemTest {
    /** Nothing listens on port 1 */
    private static final String UNREACHABLE_URL = "https://mps.modhost.example:1/legacy/";

    @Test
    public void theModServerRefusalIsShownOnTheErrorScreen() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpsServer standIn = MpsServerStandIn.start(0);
        try {
            // The main host cannot be reached, so the aux host, the stand-in, is asked
            MpsUrlFactory urls = new MpsUrlFactory.DefaultUrlFactory(UNREACHABLE_URL, new String[]{"https://mps.modhost.example:" + standIn.getAddress().getPort() + "/legacy/"}, true);
            // A null mps version selects VERSION. The config lists one certificate, so setup makes
            // a custom SSL context when the url factory asks for one.
            ModProtectionContainer container = new ModProtectionSystem().createNewMpsContainer("models", new BasicMpsConfig("4.0.1", "KEY", null, urls, new String[]{"mps-standin.crt"}, null), false);
            // The server answers with a non-200 code, so setup throws the user error unchanged
            // rather than a ProtectionException.
            UserErrorMessageException e = assertThrows(UserErrorMessageException.class, () -> container.setup("TestMod"));
            // The refusal message must mention the access key.
            assertTrue(e.getMessage().contains("KEY"));

            GuiErrorScreen screen = new GuiErrorScreen();
            // With 400 set here, each drawn line is centred at x 200.
            screen.field_146294_l = 400;
            screen.field_146295_m = 300;
            e.toCustomModLoadingErrorDisplayException("Press a key").drawScreen(screen, new FontRenderer(), 0, 0, 0);
            // Heading, message and prompt are drawn in that order, each at its own height and
            // colour.
            assertEquals("[TestMod cannot be loaded at (200, 70) in #FF3333, " + e.getMessage() + " at (200, 120) in #FFFFFF, Press a key at (200, 144) in #FFA800]", screen.drawnTexts.toString());
        } finally {
            // Stopped in finally, so a failed assertion still frees the port.
            standIn.stop(0);
        }
    }

    @Test
    public void aCoreModNeedsAStartupClassOutsideADevelopmentEnvironment() {
        // No aux urls, so the first unreachable-host error is final.
        MpsUrlFactory urls = new MpsUrlFactory.DefaultUrlFactory(UNREACHABLE_URL, null, false);
        ModProtectionContainer container = new ModProtectionSystem().createNewMpsContainer("models", new BasicMpsConfig("4.0.1", "KEY", null, urls, new String[0], null), true);
        // Not in a development environment and with no startup class, setup stops before the home
        // request.
        assertTrue(assertThrows(ProtectionException.class, () -> container.setup("TestMod")).getMessage().contains("coremod"));
        // setDevEnv lifts only the core-mod check.
        container.setDevEnv();
        // Past the check, the home request fails: the only host cannot be reached
        assertTrue(assertThrows(ProtectionException.class, () -> container.setup("TestMod")).getCause() instanceof ConnectException);
    }

    @Test
    public void aLocalRepositoryLoadsItsClassesAndResources() throws Exception {
        // The parent only lends its config; a local repository makes no request, so the
        // unreachable url factory is never used.
        ModProtectionContainer parent = new ModProtectionSystem().createNewMpsContainer("models", new BasicMpsConfig("4.0.1", "KEY", null, new MpsUrlFactory.DefaultUrlFactory(UNREACHABLE_URL, null, true), new String[0], null), false);
        // The stream goes through the temporary-jar path, and the cast shows that the new
        // container's loader is the local kind.
        IMpsClassLoader.Local loader = (IMpsClassLoader.Local) parent.loadCustomRepository("addon", "KEY2", new FileInputStream(makeJar())).getSecureLoader();
        // Entries are listed in the order makeJar wrote them.
        assertEquals("[protectedmod/Greeting.class, protectedmod/greeting.txt]", Collections.list(loader.getEntries()).toString());
        assertGreets((ClassLoader) loader);
    }

    @Test
    public void aJarIsFetchedOverTheMpsSslContext() throws Exception {
        // The jar bytes are served as they are, so the read goes through both the HTTPS fetch and
        // the jar entry lookup.
        byte[] jar = Files.readAllBytes(makeJar().toPath());
        HttpsServer server = MpsServerStandIn.httpsServer(0);
        server.createContext("/repo.jar", exchange -> {
            exchange.sendResponseHeaders(200, jar.length);
            exchange.getResponseBody().write(jar);
            exchange.close();
        });
        server.start();
        // The stand-in's certificate is trusted by the mps context only
        SSLHelper.createCustomSSLContext("mps-standin.crt");
        try {
            // "!/" separates the remote jar from the entry path, and the MpsJarUrlStreamFactory
            // handler makes the connection use the context set up above.
            URL url = new URL(null, "jar:https://mps.modhost.example:" + server.getAddress().getPort() + "/repo.jar!/protectedmod/greeting.txt", new MpsJarUrlStreamFactory());
            assertEquals("hello", read(url.openStream()));
        } finally {
            // Stopped in finally, so a failed read still frees the port.
            server.stop(0);
        }
    }

    @Test
    public void reconcileLaysThePatchOverTheBaseData() {
        // reconcile does no class loading, so the parent can be null.
        MpsClassLoader loader = new MpsClassLoader("TestMod", "models", Collections.emptyList(), null);
        // Patch size 2 over a base of 3 replaces the first two bytes and keeps the third, 3; the
        // patch's 9 beyond the size is ignored.
        assertArrayEquals(new byte[]{7, 8, 3}, loader.reconcile(new byte[]{1, 2, 3}, new byte[]{7, 8, 9}, 2, 1));
        // Patch size 4 over a base of 2 grows the copy to 4 bytes and overwrites it entirely.
        assertArrayEquals(new byte[]{7, 8, 9, 10}, loader.reconcile(new byte[]{1, 2}, new byte[]{7, 8, 9, 10}, 4, 1));
    }

    private static void assertGreets(ClassLoader loader) throws Exception {
        // Instantiating the class and calling toString shows the bytecode runs; the resource is
        // then read through the same loader.
        assertEquals("hello", loader.loadClass("protectedmod.Greeting").getDeclaredConstructor().newInstance().toString());
        assertEquals("hello", read(loader.getResourceAsStream("protectedmod/greeting.txt")));
    }

    private static String read(InputStream in) throws IOException {
        // The stream is closed whatever happens, after reading byte by byte until -1.
        try (InputStream stream = in) {
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            for (int b; (b = stream.read()) != -1; )
                read.write(b);
            return read.toString("UTF-8");
        }
    }

    /**
     * @return A jar holding the class protectedmod.Greeting, whose toString is "hello", and the resource protectedmod/greeting.txt
     */
    private static File makeJar() throws IOException {
        // A fresh temporary directory per call holds both the source and its compiled output.
        Path dir = Files.createTempDirectory("mps-repository");
        Path source = dir.resolve("Greeting.java");
        Files.write(source, "package protectedmod; public class Greeting { public String toString() { return \"hello\"; } }".getBytes(StandardCharsets.UTF_8));
        // The system compiler is available only on a JDK and returns 0 on success. Because of the
        // package line, the class file lands in protectedmod/Greeting.class under dir.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), source.toString()));
        File jar = dir.resolve("repo.jar").toFile();
        // Closing the stream writes the jar's central directory, so the jar is complete before it
        // is returned.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("protectedmod/Greeting.class"));
            out.write(Files.readAllBytes(dir.resolve("protectedmod/Greeting.class")));
            out.putNextEntry(new JarEntry("protectedmod/greeting.txt"));
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        return jar;
    }
}
