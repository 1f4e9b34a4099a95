/*
 * Stand-in for the app's server, written for this project: a small HTTP server on 127.0.0.1 that serves every
 * path the app calls. JSON calls are answered from the Store in the envelope {"success","result","msg"}; each
 * area of the app registers its paths in its own *Routes class. A path that no route takes is a web page: it
 * gets a plain HTML page naming it. Files sent to the server are kept and served back. "//" in paths is folded.
 *
 * Start: mvn -B -q test-compile exec:java (see README), or StubServer.start(port) in-process from tests.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer implements HttpHandler {

    /** One call: its path without the query, the query parameters, the body, and the raw request. */
    public static class Request {
        public String path;
        public final Map<String, String> query = new LinkedHashMap<String, String>();
        public byte[] body;
        public String contentType;

        public String param(String name) {
            String value = query.get(name);
            return value == null ? "" : value;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** A route answers one path: a JsonElement is sent as the envelope's result, a Response as it is. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** An answer sent as it is. */
    public static class Response {
        final int status;
        final String contentType;
        final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(JsonElement json) {
            return new Response(200, "application/json;charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public final Store store;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    /** The address this server answers on, e.g. "http://127.0.0.1:8089/". */
    public String address;

    public StubServer(Store store) {
        this.store = store;
        CoreRoutes.register(this);
        HospitalRoutes.register(this);
        PaymentRoutes.register(this);
        HealthRoutes.register(this);
        ReminderRoutes.register(this);
        PregnancyRoutes.register(this);
        FetalHeartRoutes.register(this);
        VideoRoutes.register(this);
        FriendRoutes.register(this);
        StartRoutes.register(this);
        BridgeRoutes.register(this);
    }

    /** Registers a route for a path such as "imessage/users/getUserById.html" (no leading slash). */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public static JsonObject envelope(boolean success, JsonElement result, String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("success", success);
        json.add("result", result == null ? new JsonPrimitive("") : result);
        json.addProperty("msg", msg);
        return json;
    }

    public static JsonObject ok(JsonElement result) {
        return envelope(true, result, "");
    }

    public static JsonObject fail(String msg) {
        return envelope(false, null, msg);
    }

    public void listen(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        address = "http://127.0.0.1:" + port + "/";
    }

    private static StubServer running;

    /**
     * Starts the server in this process on the port, once. Returns the running one, or null where another
     * class loader of this JVM already serves that port (tests under Robolectric load this class per sandbox).
     */
    public static synchronized StubServer start(int port) {
        if (running != null) {
            return running;
        }
        String key = "stub.server." + port;
        if (System.getProperty(key) != null) {
            return null;
        }
        try {
            StubServer server = new StubServer(Store.seeded());
            server.listen(port);
            System.setProperty(key, "started");
            running = server;
            return server;
        } catch (BindException e) {
            return null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = read(exchange);
            Route route = routes.get(request.path);
            byte[] file = route == null ? store.file(request.path) : null;
            if (file != null) {
                response = new Response(200, "application/octet-stream", file);
            } else if (route == null) {
                response = page(request.path);
            } else {
                Object answer = route.handle(request);
                response = answer instanceof Response ? (Response) answer
                        : Response.json(answer instanceof JsonObject && ((JsonObject) answer).has("success")
                        ? (JsonObject) answer : ok((JsonElement) answer));
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(response.body);
        out.close();
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        String path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        request.path = URLDecoder.decode(path.startsWith("/") ? path.substring(1) : path, "UTF-8");
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                request.query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        request.body = bytes.toByteArray();
        request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        return request;
    }

    /** The plain page a web path gets: it names the page. */
    private static Response page(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>"
                + name + "</h1><p>" + path + "</p></body></html>";
        return new Response(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("healthcare.port", 8089);
        new StubServer(Store.seeded()).listen(port);
        System.out.println("server stand-in on http://127.0.0.1:" + port + "/");
    }
}
