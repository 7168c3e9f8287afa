/*
 * Stand-in for the servers the app calls, which cannot be had here: get_time.php, getstatus.php,
 * getrevenda.php, the update file it names, and login.php. It answers from its own clock and from
 * stub-data.properties beside it. login.php stands for a sign-in/licence server and always refuses.
 * Run from the project root: java stubs/StubServer.java [port], then start the app with
 * -Dprimeiroapp.server=http://127.0.0.1:PORT so that every server URL points here.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Properties;

public class StubServer {

    static final Path DIR = Path.of("stubs");

    public static HttpServer start(int port) throws IOException {
        Properties data = new Properties();
        try (Reader in = Files.newBufferedReader(DIR.resolve("stub-data.properties"), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, data);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange, Properties data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.equals("get_time.php")) {
            ZoneId zone = ZoneId.of(data.getProperty("timezone"));
            send(exchange, 200, ZonedDateTime.now(zone).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        } else if (name.equals("getstatus.php")) {
            send(exchange, 200, json("status", data.getProperty("status"), "message", data.getProperty("message")));
        } else if (name.equals("getrevenda.php")) {
            String revenda = data.getProperty("revenda." + query(exchange, "ref_id"));
            String apk = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + data.getProperty("update");
            send(exchange, 200, revenda == null ? "{}" : json("revenda", revenda, "apk", apk));
        } else if (name.equals(data.getProperty("update"))) {
            send(exchange, 200, Files.readAllBytes(DIR.resolve(name)));
        } else if (name.equals("login.php")) {
            send(exchange, 403, "");
        } else {
            send(exchange, 404, "");
        }
    }

    static String query(HttpExchange exchange, String key) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(key + "=")) {
                return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    static String json(String... keysAndValues) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            out.append(i == 0 ? "" : ",").append(quote(keysAndValues[i])).append(':').append(quote(keysAndValues[i + 1]));
        }
        return out.append('}').toString();
    }

    static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
