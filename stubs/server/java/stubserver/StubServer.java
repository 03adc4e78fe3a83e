// Stands in for the app's loyalty server: the v1 apiapp/v1/{ApiName} requests, the v2 apiapp paths and the images.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class StubServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final State state;
    private final V1Api v1;
    private final V2Api v2;
    private final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();
    private volatile long lastAnswer = System.currentTimeMillis();

    private StubServer(HttpServer http, State state) {
        this.http = http;
        this.state = state;
        this.v1 = new V1Api(state);
        this.v2 = new V2Api(state);
    }

    public static StubServer start(int port, Path dataFile) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer server = new StubServer(http, State.load(dataFile));
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public State state() {
        return state;
    }

    /** Milliseconds since the last answer went out; 0 while a request is being handled. */
    public long idleMillis() {
        return busy.get() > 0 ? 0 : System.currentTimeMillis() - lastAnswer;
    }

    /** The code of the last OTP sent to the given phone number, or null. */
    public String lastOtp(String sendTo) {
        return state.lastOtp(sendTo);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", 18080);
        Path data = Paths.get(args.length > 1 ? args[1] : System.getProperty("server.data", "stubs/server/data.json"));
        StubServer server = start(port, data);
        System.out.println("Stub server listening on http://127.0.0.1:" + server.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        busy.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath();
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            byte[] body = readAll(exchange.getRequestBody());
            Reply reply;
            synchronized (state) {
                if (path.startsWith("/images/")) {
                    reply = Reply.png(Images.stored(state.profileImages, path));
                } else if (path.startsWith("/apiapp/v1/") && method.equals("POST")) {
                    reply = v1.handle(path.substring("/apiapp/v1/".length()), parseBody(body), host);
                } else {
                    reply = v2.handle(method, path, query, host);
                }
            }
            send(exchange, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, Reply.json(500, Reply.envelope(-50000, "The server could not handle the request.", new JsonObject())));
        } finally {
            exchange.close();
            lastAnswer = System.currentTimeMillis();
            busy.decrementAndGet();
        }
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static JsonObject parseBody(byte[] body) {
        if (body.length == 0) {
            return new JsonObject();
        }
        try {
            JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    /** One HTTP answer. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        private Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JsonObject json) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Reply ok(JsonObject data) {
            return json(200, envelope(1, "Success", data));
        }

        static Reply png(byte[] png) {
            return new Reply(200, "image/png", png);
        }

        static Reply notFound() {
            return json(404, envelope(-40400, "There is no such request.", new JsonObject()));
        }

        static JsonObject envelope(int code, String message, JsonElement data) {
            JsonObject envelope = new JsonObject();
            envelope.addProperty("returnCode", code);
            envelope.addProperty("returnMessage", message);
            envelope.add("returnData", data);
            return envelope;
        }
    }
}
