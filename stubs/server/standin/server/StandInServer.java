// Part of the stand-in for the app's cloud server (which cannot be had here): the HTTP server itself (the app's HTTP proxy, answering by path).
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's cloud server (the real one commands cameras and cannot be had here).
 * Plain Java, in-process, on a free loopback port. The app reaches it as its HTTP proxy
 * (http.proxyHost/http.proxyPort, see {@link #useAsHttpProxy()}), so every http:// URL the app opens,
 * whatever its host, arrives here and is answered by path. State lives in memory ({@link State});
 * every answer is computed from that state and the request.
 */
public final class StandInServer {

    /** Answers one path. Returns a JSON reply (code 200 is added when absent) or a {@link Raw} reply. */
    public interface Handler {
        Object handle(Req req) throws ApiError;
    }

    /** A reply with a code other than 200. */
    public static final class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A non-JSON reply. */
    public static final class Raw {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Raw(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** One request as the handlers see it. */
    public static final class Req {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final byte[] bytes;
        /** The JSON body, or an empty object for a missing or literal "null" body. */
        public final JSONObject body;
        /** The logged-in user named by the userKey header (the openId), or null. */
        public final State.User user;

        Req(HttpExchange ex, byte[] bytes, State state) {
            this.method = ex.getRequestMethod();
            this.host = ex.getRequestHeaders().getFirst("Host");
            this.path = ex.getRequestURI().getPath();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) {
                        query.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
                    }
                }
            }
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
            this.bytes = bytes;
            JSONObject parsed = null;
            String text = new String(bytes, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                parsed = JSON.parseObject(text);
            }
            this.body = parsed != null ? parsed : new JSONObject();
            this.user = state.userByOpenId(headers.get("userkey"));
        }

        /** A parameter from the JSON body, else from the query string. */
        public String param(String name) {
            Object v = body.get(name);
            return v != null ? String.valueOf(v) : query.get(name);
        }

        public String required(String name) throws ApiError {
            String v = param(name);
            if (v == null || v.isEmpty()) {
                throw new ApiError(State.CODE_PARAM, "missing " + name);
            }
            return v;
        }

        /** A whole-number parameter, dflt when absent. */
        public long longParam(String name, long dflt) throws ApiError {
            String v = param(name);
            if (v == null || v.isEmpty()) {
                return dflt;
            }
            try {
                return Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(State.CODE_PARAM, "bad " + name);
            }
        }

        /** A whole-number parameter that must be there. */
        public long longParam(String name) throws ApiError {
            required(name);
            return longParam(name, 0);
        }

        public State.User requireUser() throws ApiError {
            if (user == null) {
                throw new ApiError(State.CODE_NOT_LOGINED, "not logged in");
            }
            return user;
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
    }

    public final State state = new State();
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        AccountApi.register(this);
        SystemApi.register(this);
        HomeApi.register(this);
        AddDeviceApi.register(this);
        SquareApi.register(this);
        GlobalApi.register(this);
        MessagesApi.register(this);
        ShareApi.register(this);
        DeviceSettingApi.register(this);
        CameraApi.register(this);
        RecordApi.register(this);
    }

    /** Starts a server with a freshly seeded state on a free loopback port. */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL of this server on the loopback interface. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Points the JVM's HTTP proxy at this server: the app's URLs, whatever their host, come here. */
    public StandInServer useAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** Routes a path; a path ending in "*" routes every path that starts with what precedes it. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private Handler handlerFor(String path) {
        Handler h = routes.get(path);
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String k = e.getKey();
            if (h == null && k.endsWith("*") && path.startsWith(k.substring(0, k.length() - 1))) {
                h = e.getValue();
            }
        }
        return h;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] bytes = readAll(ex.getRequestBody());
            Req req = new Req(ex, bytes, state);
            Object reply;
            Handler h = handlerFor(req.path);
            if (h != null) {
                try {
                    reply = h.handle(req);
                } catch (ApiError e) {
                    JSONObject err = new JSONObject();
                    err.put("code", e.code);
                    err.put("msg", e.getMessage());
                    reply = err;
                }
            } else {
                reply = staticFile(req);
            }
            if (reply instanceof Raw) {
                Raw raw = (Raw) reply;
                raw.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
                send(ex, raw.status, raw.contentType, raw.body);
            } else {
                JSONObject json = reply instanceof JSONObject ? (JSONObject) reply : new JSONObject();
                if (!json.containsKey("code")) {
                    json.put("code", State.CODE_OK);
                }
                send(ex, 200, "application/json; charset=UTF-8", json.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Pictures are made from their path (one solid colour each); pages are plain HTML naming their path. */
    private Object staticFile(Req req) {
        String p = req.path.toLowerCase();
        // picture URLs may carry the app's thumbnail suffix ("...jpg&imageView&thumbnail=WxH")
        if (p.matches(".*\\.(png|jpe?g|gif|webp)($|[&?|].*)")) {
            return new Raw(200, "image/png", picture(req.path));
        }
        if (p.endsWith(".html") || p.endsWith(".htm") || p.equals("/") || p.isEmpty()) {
            String html = "<html><head><meta charset=\"utf-8\"><title>" + req.host + req.path + "</title></head><body><h1>"
                    + req.host + req.path + "</h1></body></html>";
            return new Raw(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
        System.err.println("[stand-in] no route: " + req.method + " " + req.host + req.path);
        JSONObject err = new JSONObject();
        err.put("code", State.CODE_NOT_FOUND);
        err.put("msg", "no such path: " + req.path);
        return err;
    }

    static byte[] picture(String path) {
        int h = path.hashCode();
        BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((h & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        return png(img);
    }

    /** The picture as PNG bytes. */
    static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
