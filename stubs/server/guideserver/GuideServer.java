/*
 * A stand-in for the guide's server, for the tests and the start command: a small HTTP server (the
 * JDK's com.sun.net.httpserver) that answers what the app calls, from the files of a data folder
 * (stubs/server/data):
 *   GET /admin/admin/api/qr?qr=<guide URL>  the guide whose id is the "id" parameter of the guide URL,
 *                                           from guides/<id>.json, with the about block added
 *   GET /admin/admin/api/acercade           the about block, from acercade.json
 *   GET /uploads/<folder>/<file>            an image, from uploads/<folder>/<file>
 * It listens on 127.0.0.1 only. Alone: java stubs/server/guideserver/GuideServer.java <port> stubs/server/data
 * In tests: GuideServer server = GuideServer.start(0, new File("stubs/server/data")); then point the
 * JVM property guide.server at server.url(), and call server.stop() at the end.
 */
package guideserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GuideServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final Pattern UPLOAD = Pattern.compile("/uploads/([A-Za-z0-9_-]+)/([A-Za-z0-9_-][A-Za-z0-9_.-]*)");
    // A guide's data file marks a guide that is no longer active with "activo": false at its top
    private static final Pattern INACTIVE = Pattern.compile("\"activo\"\\s*:\\s*false");

    private final HttpServer server;
    private final File data;

    private GuideServer(HttpServer server, File data) {
        this.server = server;
        this.data = data;
    }

    /**
     * Starts the server on 127.0.0.1 at the given port (0 = any free port), serving the given data folder.
     */
    public static GuideServer start(int port, File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        GuideServer guideServer = new GuideServer(server, data);
        server.createContext("/", guideServer::handle);
        server.start();
        return guideServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * The address to give the app in the JVM property guide.server.
     */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Matcher upload = UPLOAD.matcher(path);
            if (path.equals("/admin/admin/api/qr")) {
                send(exchange, 200, JSON, guide(query(exchange.getRequestURI().getRawQuery()).get("qr")));
            } else if (path.equals("/admin/admin/api/acercade")) {
                send(exchange, 200, JSON, "{\"status\":true,\"errors\":[],\"acercade\":" + read("acercade.json") + "}");
            } else if (upload.matches() && new File(data, "uploads/" + upload.group(1) + "/" + upload.group(2)).isFile()) {
                File file = new File(data, "uploads/" + upload.group(1) + "/" + upload.group(2));
                send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "No encontrado");
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The reply to the "qr" request: the guide's data file inside the reply envelope, with the about
     * block. An unknown guide answers reason -3, an inactive one reason -4.
     */
    private String guide(String guideUrl) throws IOException {
        String id = guideId(guideUrl);
        if (id == null || !new File(data, "guides/" + id + ".json").isFile())
            return error("-3", "El código introducido no corresponde a ninguna guía.");
        String guide = read("guides/" + id + ".json");
        if (INACTIVE.matcher(guide).find())
            return error("-4", "Esta guía ya no está disponible.");
        return "{\"status\":true,\"errors\":[],\"acercade\":" + read("acercade.json") + ","
                + guide.substring(guide.indexOf('{') + 1);
    }

    /**
     * The guide id: the numeric "id" parameter of the guide URL, e.g. https://host/web?id=3556; null if none.
     */
    private static String guideId(String guideUrl) {
        try {
            String id = query(new URI(guideUrl).getRawQuery()).get("id");
            return id != null && id.matches("[0-9]+") ? id : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String error(String reason, String message) {
        return "{\"status\":false,\"errors\":[{\"error\":\"url\",\"msg\":\"" + message + "\",\"reason\":\"" + reason + "\"}]}";
    }

    /**
     * The parameters of a query string, decoded; of a repeated name, the first value.
     */
    private static Map<String, String> query(String rawQuery) {
        Map<String, String> parameters = new HashMap<>();
        if (rawQuery == null)
            return parameters;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            parameters.putIfAbsent(name, value);
        }
        return parameters;
    }

    private static String contentType(String fileName) {
        String name = fileName.toLowerCase();
        if (name.endsWith(".png"))
            return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg"))
            return "image/jpeg";
        if (name.endsWith(".gif"))
            return "image/gif";
        if (name.endsWith(".webp"))
            return "image/webp";
        return "application/octet-stream";
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        GuideServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Guide server stand-in on " + server.url() + ", data from " + args[1]);
    }
}
