// Stand-in for the cloud-config and server-list HTTPS services: serves the stubs/data files on 127.0.0.1:443.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubHttpServer {

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? args[0] : "stubs/data/config.json",
                args.length > 1 ? args[1] : "stubs/data/servers.json");
        System.out.println("Listening on https://127.0.0.1:443");
    }

    /** The stub hosts' key and certificate, made on first use; the tests' JVM trusts it (pom.xml). */
    static final String KEYSTORE = "target/stub-tls.p12";
    static final String PASSWORD = "stub-tls";

    public static HttpServer start(final String configPath, final String serversPath) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/getCloudConfig", exchange -> sendFile(exchange, configPath));
        server.createContext("/getServerList", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (hasField(body, "pkn")) {
                sendFile(exchange, serversPath);
            } else {
                exchange.sendResponseHeaders(400, -1);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static SSLContext sslContext() throws IOException {
        try {
            if (!new File(KEYSTORE).exists()) {
                new File(KEYSTORE).getParentFile().mkdirs();
                Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-keystore", KEYSTORE, "-storetype", "PKCS12", "-storepass", PASSWORD,
                        "-alias", "stub", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=cloud-config.example",
                        "-ext", "SAN=dns:cloud-config.example,dns:server-list.example").inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEYSTORE)) {
                store.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static boolean hasField(String formBody, String name) {
        for (String pair : formBody.split("&")) {
            if (URLDecoder.decode(pair.split("=", 2)[0], StandardCharsets.UTF_8).equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static void sendFile(HttpExchange exchange, String path) throws IOException {
        byte[] data = Files.readAllBytes(Paths.get(path));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, data.length);
        exchange.getResponseBody().write(data);
        exchange.close();
    }
}
