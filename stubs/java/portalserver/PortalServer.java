/*
 * Stand-in for the portal's server (not part of the game): a small HTTP server on 127.0.0.1 that
 * answers the portal's GET requests with the XML replies of the data file beside it (portal.txt).
 * Start: java -cp target/classes portalserver.PortalServer [port, 8765] [data file]
 */
package portalserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpServer;

public final class PortalServer {

    /** Starts the server on the port (0 picks a free one); getAddress().getPort() tells which. */
    public static HttpServer start(int port, String dataFile) throws IOException {
        Map<String, String> replies = new HashMap<>();
        String name = null;
        for (String line : new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8).split("\n")) {
            line = line.trim();
            if (line.startsWith("[") && line.endsWith("]")) {
                replies.put(name = line.substring(1, line.length() - 1), "");
            } else if (name != null && !line.startsWith("#")) {
                replies.put(name, replies.get(name) + line);
            }
        }
        Set<String> rewarded = new HashSet<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String req = null;
            String account = null;
            boolean register = false;
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("req=")) {
                    req = pair.substring(4);
                }
                if (pair.startsWith("ud=")) {
                    account = pair.substring(3);
                }
                register |= pair.startsWith("tqpsubscribe=");
            }
            String reply;
            if ("ping".equals(req)) {
                reply = replies.get("ping");
            } else if ("news".equals(req)) {
                reply = replies.get("news");
                if (account != null) {
                    // an account's first sign-up (the profile form) also earns the reward
                    reply = reply.replace("<settings>", "<settings>" + replies.get("login")
                            + (register && rewarded.add(account) ? replies.get("reward") : ""));
                }
            } else {
                reply = replies.get("page");
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply.startsWith("<?xml") ? "text/xml; charset=utf-8" : "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
                args.length > 1 ? args[1] : "stubs/java/portalserver/portal.txt");
        System.out.println("Portal stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/portal");
    }
}
