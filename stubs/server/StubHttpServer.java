// Stand-in for the cloud-config and server-list HTTP services: serves the stubs/data files on 127.0.0.1:80.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StubHttpServer {

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? args[0] : "stubs/data/config.json",
                args.length > 1 ? args[1] : "stubs/data/servers.json");
        System.out.println("Listening on http://127.0.0.1:80");
    }

    public static HttpServer start(final String configPath, final String serversPath) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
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
