// Stand-in for the cloud-disk API server: a small working replacement the tests and the start command run on 127.0.0.1.
package cloudserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves {@code POST /intf.php?method=<Module>.<call>} from kept state.
 * {@link #start()} binds a free port on 127.0.0.1 and sets the system property
 * {@value #SETTING}, the one setting the app's network layer reads to send every base URL and
 * block host here; {@link #close()} clears it.
 */
public final class CloudServer implements AutoCloseable {
    public static final String SETTING = "cloudisk.api.server"; // read by the app's ApiHostOverride

    /** A user of this server and the session it issued. */
    public static final class Account {
        public final String qid;
        public final String eid;
        public final String name;
        public final String token;

        Account(Store.User user) {
            this.qid = user.qid;
            this.eid = user.eid;
            this.name = user.name;
            this.token = user.token;
        }

        /** The Cookie header the app's request interceptor sends for this account. */
        public String cookie() {
            return "qid=" + qid + ";eid=" + eid + ";token=" + token + ";";
        }
    }

    final Store store = new Store();
    private final HttpServer http;
    private final ExecutorService executor;
    private final Methods methods;
    final String hostPort;

    private CloudServer(HttpServer http, ExecutorService executor) {
        this.http = http;
        this.executor = executor;
        this.hostPort = "127.0.0.1:" + http.getAddress().getPort();
        this.methods = new Methods(this);
    }

    /** Starts on 127.0.0.1 at a free port and points the app at it (system property {@value #SETTING}). */
    public static CloudServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "cloud-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        CloudServer server = new CloudServer(http, executor);
        http.createContext("/", server::handle);
        http.start();
        System.setProperty(SETTING, server.baseUrl());
        return server;
    }

    public String baseUrl() {
        return "http://" + hostPort + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    @Override
    public void close() {
        if (baseUrl().equals(System.getProperty(SETTING))) {
            System.clearProperty(SETTING);
        }
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- seeding and inspection (tests, start command) ----

    /**
     * Users created from now on (also by /_standin/login) start with a few folders and files:
     * /Documents/readme.txt, /Photos/sample.png (a generated picture), /Music/. For the start command.
     */
    public CloudServer withSampleFiles() {
        synchronized (store) {
            store.sampleFiles = true;
        }
        return this;
    }

    public Account addUser(String qid, String eid, String name) {
        synchronized (store) {
            return new Account(store.addUser(qid, eid, name));
        }
    }

    public void mkdirs(Account account, String folderPath) {
        synchronized (store) {
            store.ensureFolder(user(account), folderPath);
        }
    }

    public void putFile(Account account, String path, byte[] content) {
        synchronized (store) {
            store.putFile(user(account), path, store.blobOf(content), 0, 0, true);
        }
    }

    /** Seeds the shared space of the account's enterprise (MFileShare.getShareNodeList). */
    public void putSharedFile(Account account, String path, byte[] content) {
        synchronized (store) {
            store.putFile(user(account).shared(store), path, store.blobOf(content), 0, 0, true);
        }
    }

    /** The stored bytes of a live file, or null. */
    public byte[] fileContent(Account account, String path) {
        synchronized (store) {
            Store.Node node = store.find(user(account), path);
            return node == null || node.dir ? null : node.blob.data.clone();
        }
    }

    public boolean exists(Account account, String path) {
        synchronized (store) {
            return store.find(user(account), path) != null;
        }
    }

    private Store.User user(Account account) {
        Store.User user = store.usersByQid.get(account.qid);
        if (user == null) {
            throw new IllegalArgumentException("unknown account " + account.qid);
        }
        return user;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            if (request.path.startsWith("/_file/")) {
                byte[] bytes;
                String[] range = new String[1];
                synchronized (store) {
                    bytes = methods.fileBytes(request, range);
                }
                exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
                if (range[0] != null) {
                    exchange.getResponseHeaders().set("Content-Range", range[0]);
                }
                send(exchange, range[0] != null ? 206 : 200, "application/octet-stream", bytes);
                return;
            }
            if (request.path.startsWith("/_view/")) {
                String page;
                synchronized (store) {
                    page = methods.viewerPage(request);
                }
                send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (request.path.startsWith("/_thumb/")) {
                byte[] image;
                try {
                    synchronized (store) {
                        image = methods.thumbnail(request);
                    }
                } catch (RuntimeException e) { // image loaders read a failure from the status, not the body
                    sendError(exchange, e);
                    return;
                }
                send(exchange, 200, "image/jpeg", image);
                return;
            }
            String method = request.params.get("method");
            if (method == null || method.isEmpty()) { // clients that post to base + "Module.call"
                String last = request.path.substring(request.path.lastIndexOf('/') + 1);
                method = last.matches("[A-Za-z]+\\.[A-Za-z]+") ? last : "";
            }
            Object result;
            synchronized (store) {
                if (request.path.startsWith("/_standin/")) {
                    result = methods.standin(request.path.substring("/_standin/".length()), request);
                } else {
                    result = methods.call(method, request);
                }
            }
            for (java.util.Map.Entry<String, String> h : request.responseHeaders.entrySet()) {
                exchange.getResponseHeaders().add(h.getKey(), h.getValue());
            }
            if (result instanceof byte[]) {
                send(exchange, 200, "application/octet-stream", (byte[]) result);
                return;
            }
            if (result instanceof String) { // a body answered as it is, without the envelope
                send(exchange, 200, "application/json; charset=utf-8", ((String) result).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject envelope = new JsonObject();
            envelope.addProperty("errno", 0);
            envelope.addProperty("errmsg", "");
            if (result != null) {
                envelope.add("data", (JsonElement) result);
            }
            sendJson(exchange, envelope);
        } catch (RuntimeException e) {
            sendJson(exchange, errorEnvelope(e));
        } finally {
            exchange.close();
        }
    }

    /**
     * A failed /_thumb/ request: an error status (bad address 400, bad key 403, no file 404, not an image 415,
     * else 500) with the envelope as its body.
     */
    private static void sendError(HttpExchange exchange, RuntimeException e) throws IOException {
        int code = e instanceof Store.ApiError ? ((Store.ApiError) e).code : 0;
        int status = code == 1001 ? 400 : code == 2006 ? 403 : code == 3001 ? 404 : code == 3007 ? 415 : 500;
        send(exchange, status, "application/json; charset=utf-8", errorEnvelope(e).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The envelope of a failed call: an ApiError's code and message, anything else 1001 (bad request). */
    private static JsonObject errorEnvelope(RuntimeException e) {
        JsonObject envelope = new JsonObject();
        if (e instanceof Store.ApiError) {
            envelope.addProperty("errno", ((Store.ApiError) e).code);
            envelope.addProperty("errmsg", e.getMessage());
        } else {
            envelope.addProperty("errno", 1001);
            envelope.addProperty("errmsg", "bad request: " + e);
        }
        return envelope;
    }

    private static void sendJson(HttpExchange exchange, JsonObject body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
