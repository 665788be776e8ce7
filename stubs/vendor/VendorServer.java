/*
 * Stand-in for the vendor's server at https://www.app-vendor.example, which MainActivity's CheckVers,
 * CheckPack and RateApp ask at every start. It answers the same three paths from what its operator
 * sets: /upd/mac/a.php the latest versionCode as plain text, /chk/mac/a.php {"main":{"vers","pack"}}
 * and /rate/mac/a.php?lang=xxx {"main":{"vers","text"}} with the prompt's text for that language.
 * The runs point the app's fixed host at it (jdk.net.hosts.file) and trust its certificate
 * (javax.net.ssl.trustStore); see the README.
 */
package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VendorServer {
    /** The latest versionCode, as the server sends it (any text; null answers 404). */
    public String latestVersion;
    /** The package that users are asked to move to; null leaves "pack" out. */
    public String movePackage;
    /** The rating prompt's text by three-letter language code, such as "eng". */
    public final Map<String, String> rateTexts = new HashMap<>();
    private HttpsServer server;

    /**
     * Listens on the given port of the loopback address with the key in the PKCS12 key store
     * (the javax.net.ssl.trustStore of the run, with its password).
     */
    public VendorServer start(int port) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/upd/mac/a.php", ex -> reply(ex, latestVersion));
        server.createContext("/chk/mac/a.php", ex -> reply(ex, json("pack", movePackage)));
        server.createContext("/rate/mac/a.php", ex -> {
            String query = ex.getRequestURI().getQuery();
            String lang = query == null ? "" : query.replaceAll("^.*lang=([^&]*).*$", "$1");
            reply(ex, json("text", rateTexts.get(lang)));
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private String json(String name, String value) {
        if (latestVersion == null) {
            return null;
        }
        Map<String, String> main = new HashMap<>();
        main.put("vers", latestVersion);
        if (value != null) {
            main.put(name, value);
        }
        return "{\"main\":" + new JSONObject(main) + "}";
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
