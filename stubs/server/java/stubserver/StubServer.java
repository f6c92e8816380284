/*
 * Stand-in for the app's servers (tvapp.example, streamapp.example) and for HamrahPay's rest-api,
 * which cannot be had here. stubs/hosts, given to the JVM as jdk.net.hosts.file, points their host
 * names at this machine; this serves them on the URLs' own ports, 80 and 443 (keystore.p12, trusted
 * through javax.net.ssl.trustStore=truststore.p12). A request for http(s)://HOST/PATH answers
 * with the file files/HOST/PATH, or 404.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers every request, whatever its method, body or query, with the bytes of files/HOST/PATH and
 * 200, or with 404 and no body when that file is missing; start binds ports 80 and 443 once, and
 * skips any port already in use.
 */
public class StubServer {

    static final File ROOT = new File(System.getProperty("stubs.dir", "stubs"), "server");
    private static HttpServer http;
    private static HttpsServer https;

    /** Starts both ports once per JVM; a port already served is left as it is. */
    public static synchronized void start() throws Exception {
        if (http != null || https != null) {
            return;
        }
        try {
            http = HttpServer.create(new InetSocketAddress(80), 0);
            http.createContext("/", StubServer::serve);
            http.start();
        } catch (BindException e) {
        }
        try {
            https = HttpsServer.create(new InetSocketAddress(443), 0);
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(new File(ROOT, "keystore.p12"))) {
                keys.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, "changeit".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(factory.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", StubServer::serve);
            https.start();
        } catch (BindException e) {
        }
    }

    /** Stops the ports this class started: the servers are then unreachable. */
    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        http = null;
        https = null;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        File file = new File(new File(ROOT, "files"), host + exchange.getRequestURI().getPath());
        exchange.getRequestBody().readAllBytes();
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
