// Backend stand-in: a small HTTP server on 127.0.0.1 that answers the app's api. Its state lives
// in memory, seeded from seed.json beside it; each module's endpoints live in a class of their own
// here (AccountApi, ...), registered in the constructor. Every reply is a BaseResponse computed
// from that state and the request; any path but sign-in needs a token issued by sign-in, except
// a GET of an uploaded file (UploadApi), which answers the file itself. A second loopback port,
// tunnelPort, is the https proxy for Updater.UPDATE_URL's host (UpdateApi).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class BackendServer {
    static final Gson GSON = new Gson();

    /** One endpoint: answers a request with a reply made by ok or fail. */
    interface Api {
        JsonObject answer(Call call);
    }

    /** A request as the endpoints see it: the JSON body and the signed-in account. */
    static class Call {
        final JsonObject body;
        final JsonObject student;
        final byte[] raw;
        final String contentType;

        Call(JsonObject body, JsonObject student, byte[] raw, String contentType) {
            this.body = body;
            this.student = student;
            this.raw = raw;
            this.contentType = contentType;
        }

        int intArg(String name, int fallback) {
            return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsInt() : fallback;
        }

        String arg(String name) {
            return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
        }
    }

    final JsonObject state;
    final Map<String, JsonObject> tokens = new HashMap<>();
    /** Stored files by path, served back to a GET without a token (pictures load without one). */
    final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Api> apis = new HashMap<>();
    private final HttpServer http;
    private final ServerSocket tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final ExecutorService tunnels = Executors.newCachedThreadPool();

    public BackendServer() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        AccountApi.register(this);
        RecordApi.register(this);
        CloudDiskApi.register(this);
        QaApi.register(this);
        UploadApi.register(this);
        MemberApi.register(this);
        HomeworkApi.register(this);
        MineApi.register(this);
        UpdateApi.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
    }

    /** Starts a server on a free loopback port. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http.start();
        server.tunnels.execute(server::acceptTunnels);
        return server;
    }

    /** The port of the https proxy, for https.proxyPort. */
    public int tunnelPort() {
        return tunnel.getLocalPort();
    }

    /** "http://127.0.0.1:port", the host the app is pointed at. */
    public String host() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() throws IOException {
        http.stop(0);
        tunnel.close();
        tunnels.shutdownNow();
    }

    /**
     * Answers each proxy CONNECT, whatever host it names, then speaks TLS with the key that the
     * JVM's javax.net.ssl.keyStore holds, and passes the requests on to the http port.
     */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                tunnels.execute(() -> {
                    try (Socket plain = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
                        InputStream in = client.getInputStream();
                        for (int end = 0, c; end < 4; end = c == "\r\n\r\n".charAt(end) ? end + 1 : 0) {
                            if ((c = in.read()) < 0) return;
                        }
                        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        SSLSocket tls = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket(client, null, client.getPort(), true);
                        tls.setUseClientMode(false);
                        tunnels.execute(() -> pipe(tls, plain));
                        pipe(plain, tls);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException e) {
            // the other side closed
        }
    }

    /** A copy of the seed's JSON with its paths "/files/..." made into urls of this server. */
    JsonElement withHost(JsonElement element) {
        return GSON.fromJson(GSON.toJson(element).replace("\"" + UploadApi.FILES, "\"" + host() + UploadApi.FILES), JsonElement.class);
    }

    void route(String path, Api api) {
        apis.put(path, api);
    }

    static JsonObject ok(Object data) {
        return ok(data, 0);
    }

    static JsonObject ok(Object data, int total) {
        JsonObject reply = fail(BaseResponse.SUCCESS, "success");
        reply.add("data", GSON.toJsonTree(data));
        reply.addProperty("total", total);
        return reply;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    String newToken(JsonObject student) {
        String token = UUID.randomUUID().toString();
        synchronized (this) {
            tokens.put(token, student);
        }
        return token;
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] raw = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] file;
        synchronized (this) {
            file = files.get(path);
        }
        if (file != null && "GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(file);
            }
            return;
        }
        JsonObject reply;
        synchronized (this) {
            JsonObject student = tokens.get(exchange.getRequestHeaders().getFirst("x-access-token"));
            Api api = apis.get(path);
            if (student == null && !AccountApi.LOGIN.equals(path)) {
                reply = fail(BaseResponse.TOKEN_EXPIRED, "请重新登录");
            } else if (api == null) {
                reply = fail(404, "no such api: " + path);
            } else {
                JsonElement body = raw.length == 0 || !contentType.contains("json")
                        ? new JsonObject() : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                reply = api.answer(new Call(body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(), student, raw, contentType));
            }
        }
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
