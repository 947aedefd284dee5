/*
 * Stand-in for the app's servers (settings/upgrade, product lookup, Taobao search, ads, statistics and the
 * update download), which can't be had here. The app keeps its fixed http:// names; a run or test points the
 * JVM's http.proxyHost/http.proxyPort at this server, so every plain http call arrives here. It answers from
 * the data files beside it (settings.json, products.json, items.json, and any file the settings' url names)
 * and appends each statistics request to a log. Ad paths are ad services: they answer no ads.
 * Start it alone: java -cp <classes and gson> appserver.AppServer [port] [dataDir]
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppServer {

    private final File dataDir;
    private final File statsLog;
    private HttpServer server;

    public AppServer(File dataDir, File statsLog) {
        this.dataDir = dataDir;
        this.statsLog = statsLog;
        statsLog.getAbsoluteFile().getParentFile().mkdirs();
    }

    /** Starts on the given port (0: a free one) on the loopback address and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets the JVM's proxy so that every plain http call of this process reaches the server on that port. */
    public static void pointProxyAt(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        exchange.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("/qrcode/android")) {
                send(exchange, 200, envelope(JsonParser.parseString(read("settings.json"))));
            } else if (path.startsWith("/qrcode/banner")) {
                JsonObject data = new JsonObject();
                data.add("banner", new JsonArray());
                send(exchange, 200, envelope(data));
            } else if (path.startsWith("/qrcode/bc")) {
                send(exchange, 200, product(query.get("ma")));
            } else if (path.startsWith("/qrcode/fi/ad")) {
                send(exchange, 200, "[]");
            } else if (path.startsWith("/qrcode/taobao/search")) {
                send(exchange, 200, taobao(query.getOrDefault("q", "")));
            } else if (path.startsWith("/qrcode/taobao/url")) {
                send(exchange, 200, "{\"taobaoUrl\":\"http://s.taobao.example/search?q={key}\"}");
            } else if (path.startsWith("/qrcode/download/")) {
                File file = new File(dataDir, path.substring("/qrcode/download/".length()));
                if (file.isFile() && file.getParentFile().equals(dataDir)) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "not found");
                }
            } else if ("stats.example".equals(host(exchange))) {
                synchronized (this) {
                    Files.write(statsLog.toPath(), (exchange.getRequestURI().getRawPath() + "?"
                                    + exchange.getRequestURI().getRawQuery() + "\n").getBytes(StandardCharsets.UTF_8),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                send(exchange, 200, "ok");
            } else {
                send(exchange, 404, "not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e));
        }
    }

    /** The product lookup: ma is the URL-safe Base64 of a query holding code=<barcode>. */
    private String product(String ma) throws IOException {
        String code = "";
        if (ma != null) {
            code = parseQuery(new String(Base64.getUrlDecoder().decode(ma), StandardCharsets.UTF_8))
                    .getOrDefault("code", "");
        }
        for (JsonElement element : JsonParser.parseString(read("products.json")).getAsJsonArray()) {
            JsonObject product = element.getAsJsonObject();
            if (code.equals(product.get("code").getAsString())) {
                JsonObject answer = product.deepCopy();
                answer.remove("code");
                answer.addProperty("status", 0);
                return answer.toString();
            }
        }
        return "{\"status\":1}";
    }

    /** The items whose titles contain the keyword, or are contained in it. */
    private String taobao(String keyword) throws IOException {
        JsonArray found = new JsonArray();
        String key = keyword.trim().toLowerCase(Locale.ROOT);
        for (JsonElement element : JsonParser.parseString(read("items.json")).getAsJsonArray()) {
            String title = element.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT);
            if (!key.isEmpty() && (title.contains(key) || key.contains(title))) {
                found.add(element);
            }
        }
        JsonObject results = new JsonObject();
        results.add("n_tbk_item", found);
        JsonObject data = new JsonObject();
        data.add("results", results);
        return envelope(data);
    }

    private static String envelope(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Code", 0);
        answer.addProperty("Message", "ok");
        answer.add("Data", data);
        return new Gson().toJson(answer);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static String host(HttpExchange exchange) {
        String host = exchange.getRequestURI().getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
        }
        return host == null ? "" : host.replaceFirst(":\\d+$", "");
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/appserver/data");
        AppServer server = new AppServer(dataDir, new File("target", "stats.log"));
        System.out.println("app server stand-in on 127.0.0.1:" + server.start(port) + ", data " + dataDir);
    }
}
