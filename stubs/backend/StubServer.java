// Stand-in for the app's backend, which can't be had here: a small in-memory HTTP server on 127.0.0.1 that answers the
// endpoints in com.jalvitro.network.ApiEndpoints which the app's jobs call, in the server's envelope
// {responseStatus, responseData, responseError{errorCode, errorMsg, errorMsgUS}, responseMsg}.
// Each part of the program registers its endpoints from its own class (see PARTS). Started by the tests and the start
// command; ApiEndpoints.baseUrl reads the system property "jalvitro.baseUrl" that start() sets.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    public static final String BASE_URL_PROPERTY = "jalvitro.baseUrl";
    public static final String CONTEXT = "/bjweb/";

    /** The classes whose static register(StubServer) adds a part's endpoints. */
    private static final String[] PARTS = {
            "backend.AccountEndpoints",
            "backend.ClassEndpoints",
            "backend.ChatEndpoints",
            "backend.PushEndpoints",
            "backend.NetEndpoints",
            "backend.FilesEndpoints",
            "backend.MessagingEndpoints",
    };

    /** One endpoint: returns the envelope's responseData (JSONObject, JSONArray, String or null). */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** Thrown by a route to answer with responseStatus 1 and this error. */
    public static class Failure extends Exception {
        final int code;
        /** More fields of responseError that the app reads (e.g. the version check's flags); may be null. */
        final JSONObject fields;

        public Failure(int code, String message) {
            this(code, message, null);
        }

        public Failure(int code, String message, JSONObject fields) {
            super(message);
            this.code = code;
            this.fields = fields;
        }
    }

    /** A request's fields (query, form or multipart) and its uploaded files. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        /** Uploaded parts in the order sent; a repeated part name gets "#2", "#3" and so on. */
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();

        Request(String path) {
            this.path = path;
        }

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public String require(String name) throws Failure {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new Failure(100, "缺少参数 " + name);
            }
            return value;
        }
    }

    private static StubServer instance;

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    private final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    private HttpServer server;
    private String baseUrl;

    public static void main(String[] args) throws Exception {
        System.out.println(start());
    }

    /**
     * Starts the server once per JVM and points the "jalvitro.baseUrl" setting at it. A server that another class
     * loader of this JVM started is reused.
     */
    public static synchronized String start() throws IOException {
        String running = System.getProperty(BASE_URL_PROPERTY);
        if (running != null && running.startsWith("http://127.0.0.1")) {
            return running;
        }
        if (instance == null) {
            instance = new StubServer();
            instance.listen();
        }
        System.setProperty(BASE_URL_PROPERTY, instance.baseUrl);
        return instance.baseUrl;
    }

    private void listen() throws IOException {
        for (String part : PARTS) {
            try {
                Class.forName(part).getMethod("register", StubServer.class).invoke(null, this);
            } catch (ReflectiveOperationException e) {
                throw new IOException("cannot register " + part, e);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + CONTEXT;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The route another part registered under a path, so that a part can hand requests on to it. */
    public Route routeOf(String path) {
        return routes.get(path);
    }

    /** Serves a fixed page (such as the app's HTML pages) under a path of the context. */
    public void page(String path, byte[] body) {
        pages.put(path, body);
    }

    /** Keeps an uploaded file and returns the URL that serves it back. */
    public String store(String name, byte[] data) {
        stored.put(name, data);
        return baseUrl + "files/" + name;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        path = path.startsWith(CONTEXT) ? path.substring(CONTEXT.length()) : path.substring(1);
        try {
            // Stored files are served back under files/ and, as the app's downloads read them, under upload/.
            boolean download = path.startsWith("upload/") && "GET".equals(exchange.getRequestMethod());
            if (path.startsWith("files/") || download) {
                byte[] data = stored.get(path.substring(path.indexOf('/') + 1));
                reply(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data);
                return;
            }
            if (pages.containsKey(path)) {
                exchange.getResponseHeaders().add("Content-Type", "text/html;charset=UTF-8");
                reply(exchange, 200, pages.get(path));
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                reply(exchange, 404, new byte[0]);
                return;
            }
            Request request = parse(exchange, path);
            JSONObject envelope = new JSONObject();
            try {
                Object data = route.handle(request);
                envelope.put("responseStatus", 0);
                envelope.put("responseData", data == null ? "" : data);
                envelope.put("responseMsg", "操作成功");
                envelope.put("responseMsgUS", "Success");
            } catch (Failure failure) {
                JSONObject error = new JSONObject();
                error.put("errorCode", failure.code);
                error.put("errorMsg", failure.getMessage());
                error.put("errorMsgUS", failure.getMessage());
                if (failure.fields != null) {
                    for (String key : failure.fields.keySet()) {
                        error.put(key, failure.fields.get(key));
                    }
                }
                envelope.put("responseStatus", 1);
                envelope.put("responseError", error);
            }
            reply(exchange, 200, envelope.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().putIfAbsent("Content-Type", java.util.List.of("application/json;charset=UTF-8"));
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Request parse(HttpExchange exchange, String path) throws IOException {
        Request request = new Request(path);
        decodeForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else if (body.length > 0) {
            decodeForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    private static void decodeForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) {
                return;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                String key = name;
                for (int n = 2; request.files.containsKey(key); n++) {
                    key = name + "#" + n;
                }
                request.files.put(key, content);
                request.fileNames.put(key, fileName);
            } else if (name != null) {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int i = headers.indexOf(key);
        if (i < 0) {
            key = ";" + name + "=\"";
            i = headers.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int from = i + key.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
