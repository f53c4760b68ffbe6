package com.hk1949.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend ("HealthManagerAPI"), which cannot be had: a small working
 * replacement on the JDK's HTTP server, listening on 127.0.0.1 only. It keeps its data in memory
 * (Store, Accounts), takes its catalogue from the seed file (Seed) and answers the paths of the
 * app's *Url classes and url.URL with the envelope the app parses (Reply). The areas of the API
 * are listed in Areas.ALL.
 * <p>
 * The port is the one of the app's setting: the system property "api_host" when set, else the
 * string api_host in src/main/res/values/server.xml (the same setting ServiceHost reads).
 * Requests are answered one at a time, in order.
 */
public final class ApiServer {

    static final String DEFAULT_HOST = "http://127.0.0.1:18949";
    /** JVM-wide marks (system properties, seen from every class loader): the port, the SMS codes. */
    static final String RUNNING_PORT = "api_server.port";
    static final String SMS_CODE = "api_server.sms.";

    private static HttpServer server;
    private static ExecutorService executor;
    private static Router router;

    private ApiServer() {
    }

    /**
     * Starts the server on the setting's port unless it is already running (idempotent); tests
     * and the start launcher call this.
     */
    public static synchronized void ensureStarted() {
        int port = port(configuredHost());
        // A second Robolectric sandbox loads this class again; the server of the first one keeps
        // answering, so the port is only bound once per JVM.
        if (server == null && !String.valueOf(port).equals(System.getProperty(RUNNING_PORT))) {
            start(port);
        }
    }

    public static synchronized void start(int port) {
        if (server != null) {
            throw new IllegalStateException("already running on port " + port());
        }
        router = new Router();
        for (Area area : Areas.ALL) {
            area.register(router);
        }
        Seed.root();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "api-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        server.start();
        System.setProperty(RUNNING_PORT, String.valueOf(port));
        log("listening on http://127.0.0.1:" + port);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            System.clearProperty(RUNNING_PORT);
            server = null;
            executor = null;
            log("stopped");
        }
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /**
     * The last SMS code the server sent to the phone (the text message a user would read).
     */
    public static String smsCodeFor(String mobilephone) {
        return System.getProperty(SMS_CODE + mobilephone);
    }

    static void log(String message) {
        System.out.println("[api-server] " + message);
    }

    /**
     * The host of the app's setting ("http://127.0.0.1:18949").
     */
    static String configuredHost() {
        String host = System.getProperty("api_host");
        if (host != null && !host.isEmpty()) {
            return host;
        }
        File settings = new File("src/main/res/values/server.xml");
        if (settings.isFile()) {
            try {
                String xml = new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
                Matcher m = Pattern.compile("<string name=\"api_host\"[^>]*>([^<]+)</string>").matcher(xml);
                if (m.find()) {
                    return m.group(1).trim();
                }
            } catch (IOException e) {
                log("cannot read " + settings + ": " + e);
            }
        }
        return DEFAULT_HOST;
    }

    static int port(String host) {
        int port = URI.create(host).getPort();
        return port > 0 ? port : 80;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        int status = 200;
        String contentType = "application/json; charset=UTF-8";
        byte[] out;
        String path = exchange.getRequestURI().getPath();
        try {
            Request req = new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders(), readAll(exchange.getRequestBody()));
            Handler handler = router.find(path, req);
            Object answer;
            if (handler == null) {
                status = 404;
                answer = Reply.fail(ApiException.NOT_FOUND, "no such endpoint: " + path);
                log("404 " + exchange.getRequestMethod() + " " + path);
            } else {
                try {
                    synchronized (Store.class) {
                        answer = handler.handle(req);
                    }
                } catch (ApiException e) {
                    answer = Reply.fail(e.code, e.getMessage());
                }
                log(exchange.getRequestMethod() + " " + path + " -> " + summary(answer));
            }
            if (answer instanceof Reply.Raw) {
                contentType = ((Reply.Raw) answer).contentType;
                out = ((Reply.Raw) answer).data;
            } else if (answer == null) {
                status = 404;
                out = Reply.fail(ApiException.NOT_FOUND, "not found").toString().getBytes(StandardCharsets.UTF_8);
            } else {
                out = Json.GSON.toJson(Json.tree(answer)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            log("error on " + path + ": " + e);
            e.printStackTrace(System.out);
            status = 200;
            out = Reply.fail("ESYS9999", "服务器错误").toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream body = exchange.getResponseBody();
        body.write(out);
        body.close();
    }

    private static String summary(Object answer) {
        if (answer instanceof JsonObject && ((JsonObject) answer).has("result")) {
            JsonElement message = ((JsonObject) answer).get("message");
            return ((JsonObject) answer).get("result").getAsString()
                    + (message != null && !message.isJsonNull() && !message.getAsString().isEmpty() ? " " + message.getAsString() : "");
        }
        return answer instanceof Reply.Raw ? ((Reply.Raw) answer).contentType : "json";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Runs the server until the process is stopped. The port is the app's setting (see the class
     * comment); -Dapi_seed=path picks another seed file.
     */
    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        Thread.currentThread().join();
    }
}
