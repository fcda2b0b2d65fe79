// Stand-in for the mod server, the mod's licence server, which cannot be had here: a small HTTPS
// server on this machine whose certificate (mps-standin.p12 beside it) is self-signed for
// mps.modhost.example. It refuses every access key, and never answers 200.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import fr.bradarix.mps.utils.MpsHomeResponseJson;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MpsServerStandIn {

    /**
     * Serves on the port given, or on 443, until stopped.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        start(port);
        System.out.println("Mod-server stand-in listening on 127.0.0.1:" + port);
    }

    /**
     * Starts the stand-in on a loopback port, 0 for any free one.
     */
    public static HttpsServer start(int port) throws Exception {
        HttpsServer server = httpsServer(port);
        server.createContext("/", MpsServerStandIn::refuse);
        server.start();
        return server;
    }

    /**
     * @return An HTTPS server, not started, on a loopback port with the stand-in's key (mps-standin.p12)
     */
    public static HttpsServer httpsServer(int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(MpsServerStandIn.class.getResourceAsStream("/mps-standin.p12"), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        return server;
    }

    private static void refuse(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String accessKey = null;
        if (path.endsWith("/home.php") && query != null) {
            // Web form: <main url><version>/home.php?access_key=<key>
            for (String param : query.split("&"))
                if (param.startsWith("access_key="))
                    accessKey = param.substring("access_key=".length());
        } else if (path.matches(".*/home/[^/]+/[^/]+/[^/]+")) {
            // Other form: <main url>home/<version>/<key>/<user id>
            String[] parts = path.split("/");
            accessKey = parts[parts.length - 2];
        }
        System.out.println("Mod-server stand-in: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        if (accessKey == null) {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
            return;
        }
        String message = "Access key " + accessKey + " refused by the mod-server stand-in";
        byte[] body = new Gson().toJson(new MpsHomeResponseJson(403, message, null, null)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
