/*
 * Stand-in for the office server's PHP endpoints that the app uploads to
 * (scriviTimbrature.php, scriviPermessi.php, scriviSchede.php, scriviVisiteDl.php,
 * scriviPosizioni.php). JDK only.
 *
 * Run:  java stubs/server/OfficeServer.java PORT DIR
 *   PORT 0 picks a free port; the first stdout line is "listening on <port>".
 *   Listens on 127.0.0.1 only. Endpoints match on the path's last segment, so any base prefix
 *   (e.g. /public/Check/scriviTimbrature.php) works.
 *
 * Each request is kept as one line: its query parameters as name=value separated by TAB,
 * values URL-decoded as UTF-8, empty pieces skipped. The line is appended to
 * DIR/<endpoint>.txt (e.g. DIR/scriviTimbrature.txt) and printed to stdout.
 * Reply: 200 with the received id in double quotes (e.g. "42"), which the app reads to mark the
 * row as sent; scriviPosizioni (no id) gets an empty 200; any other path gets 404.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.List;
import java.util.concurrent.Executors;

public class OfficeServer {
    static final List<String> ENDPOINTS = List.of("scriviTimbrature", "scriviPermessi",
            "scriviSchede", "scriviVisiteDl", "scriviPosizioni");
    static Path dir;

    public static void main(String[] args) throws IOException {
        dir = Paths.get(args[1]);
        Files.createDirectories(dir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", OfficeServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
        System.out.flush();
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        name = name.endsWith(".php") ? name.substring(0, name.length() - 4) : "";
        if (!ENDPOINTS.contains(name)) {
            reply(ex, 404, "");
            return;
        }
        // Raw query: the app sometimes sends unencoded values, so decode each piece ourselves.
        String query = ex.getRequestURI().getRawQuery();
        StringBuilder line = new StringBuilder();
        String id = "";
        for (String piece : (query == null ? "" : query).split("&")) {
            if (piece.isEmpty()) continue;
            int eq = piece.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? piece : piece.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(piece.substring(eq + 1), StandardCharsets.UTF_8);
            if (key.equals("id")) id = value;
            line.append(line.length() > 0 ? "\t" : "").append(key).append('=').append(value);
        }
        record(name, line.toString());
        reply(ex, 200, name.equals("scriviPosizioni") ? "" : "\"" + id + "\"");
    }

    static synchronized void record(String name, String line) throws IOException {
        Files.write(dir.resolve(name + ".txt"), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        System.out.println(name + "\t" + line);
        System.out.flush();
    }

    static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
