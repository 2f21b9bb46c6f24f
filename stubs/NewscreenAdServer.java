/*
 * STAND-IN for the outside ad server that the SDK calls (NewscreenConst's HTTP base). It is not that
 * server: a small JDK HTTP server that answers each call the SDK makes, computed from the request.
 *
 *   java stubs/NewscreenAdServer.java PORT KEY=PACKAGE ...
 *
 * KEY=PACKAGE: the sdk keys it knows and the package each belongs to. The SDK reaches it through
 * the JVM's proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT): HttpURLConnection then
 * sends the absolute URL here, and the answer goes by its path. Tests start it in-process.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewscreenAdServer {

    public static void main(String[] args) throws IOException {
        Map<String, String> keys = new LinkedHashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            keys.put(kv[0], kv[1]);
        }
        HttpServer server = start(Integer.parseInt(args[0]), keys);
        System.out.println("stand-in ad server on 127.0.0.1:" + server.getAddress().getPort() + ", keys " + keys);
    }

    /** Starts on 127.0.0.1:port (0: a free port) with the known keys, in key order. */
    public static HttpServer start(int port, Map<String, String> keys) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, keys);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Map<String, String> keys) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        Map<String, String> q = query(uri.getRawQuery());
        String key = q.getOrDefault("sdk_key", "");
        String host = uri.getScheme() != null ? uri.getScheme() + "://" + uri.getRawAuthority()
                : "http://" + exchange.getRequestHeaders().getFirst("Host");
        String root = host + path.substring(0, path.indexOf('/', 1) + 1);   // e.g. http://host/v7/
        String seq = String.valueOf(new ArrayList<>(keys.keySet()).indexOf(key) + 1);

        if (path.endsWith("api/app/ns_channel_app.php")) {
            String msg = !keys.containsKey(key) ? "undefined_key"
                    : keys.get(key).equals(q.get("package_name")) ? "sucess" : "undefined_channel";
            if (!msg.equals("sucess")) {
                json(exchange, "{\"head\":[" + object("msg", msg) + "]}");
                return;
            }
            String on = root + "api/app/ns_on.php?sdk_key=" + URLEncoder.encode(key, StandardCharsets.UTF_8);
            json(exchange, "{\"head\":[" + object("msg", msg, "sc_seq", seq,
                    "start_msg", "Newscreen started for " + q.get("app_name"), "end_msg", "Newscreen stopped",
                    "ns_on_url", on + "&type=on", "ns_off_url", on + "&type=off", "ns_use", "Y", "nt_use", "Y",
                    "nt_rolling_time", 10, "ns_display_freq", 10, "ns_onoff_display", "Y", "media_redirect", "N") + "]}");
        } else if (path.endsWith("api/app/ns_display.php")) {
            json(exchange, "{\"head\":[" + (!keys.containsKey(key) ? object("msg", "undefined_key")
                    : object("msg", "success", "ns_display_freq", 10, "sc_seq", seq, "ns_onoff_display", "Y",
                    "ns_init_limit", 4, "ns_ad_outlink", "N", "ns_use", "Y", "nt_use", "Y", "nt_rolling_time", 10,
                    "ns_on_pattern", "Y", "media_redirect", "N")) + "]}");
        } else if (path.endsWith("api/app/nt_contents.php")) {
            List<String> body = new ArrayList<>();
            for (int i = 1; keys.containsKey(key) && i <= 3; i++) {
                body.add(object("title", "News " + i + " for " + key, "news_url", root + "news.php?id=" + i,
                        "img", root + "news.png?id=" + i, "news_id", key + "-" + i));
            }
            json(exchange, "{\"head\":[" + object("msg", keys.containsKey(key) ? "success" : "undefined_key",
                    "ns_use", "Y", "nt_use", "Y", "nt_rolling_time", 10) + "],\"body\":[" + String.join(",", body) + "]}");
        } else if (path.endsWith("api/app/ns_on.php")) {
            send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("setting/index.php")) {
            StringBuilder page = new StringBuilder("<html><body><h1>Newscreen settings</h1><ul>");
            q.forEach((k, v) -> page.append("<li>").append(html(k)).append(" = ").append(html(v)).append("</li>"));
            html(exchange, page.append("</ul></body></html>"));
        } else if (path.endsWith("index.php") && "main".equals(q.get("pg"))) {
            StringBuilder page = new StringBuilder("<html><body><h1>Ad for ").append(html(q.get("app_name")))
                    .append(" (sdk_key ").append(html(key)).append(")</h1><ul>");
            for (int i = 1; i <= 40; i++) {
                page.append("<li>Advertisement ").append(i).append(" for ").append(html(q.get("app_name"))).append("</li>");
            }
            html(exchange, page.append("</ul></body></html>"));
        } else if (path.endsWith("news.php")) {
            html(exchange, new StringBuilder("<html><body><h1>News article ").append(html(q.get("id"))).append("</h1></body></html>"));
        } else if (path.endsWith("news.png")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(new Color(0x1E88E5));
            g.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    /** A JSON object of name/value pairs; numbers stay numbers. */
    private static String object(Object... pairs) {
        StringBuilder o = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.append(i > 0 ? "," : "").append(quote(pairs[i])).append(':').append(v instanceof Number ? v : quote(v));
        }
        return o.append('}').toString();
    }

    private static String quote(Object s) {
        return "\"" + String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String html(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange exchange, StringBuilder page) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
