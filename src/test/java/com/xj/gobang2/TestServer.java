package com.xj.gobang2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** A small HTTP server a test starts to stand for the backend; it answers each path as told. */
public class TestServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, String> answers = new HashMap<>();
    private final Map<String, Map<String, String>> forms = new HashMap<>();

    public TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            String body;
            synchronized (this) {
                forms.put(path, form);
                body = answers.getOrDefault(path + "?" + form.get("scenesAbbreviation"),
                        answers.getOrDefault(path, "{\"code\":\"404\",\"msg\":\"no such path\"}"));
            }
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        MyApplication.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers path (or path?scene for one scenesAbbreviation) with code 200 and the given JSON as data. */
    public synchronized TestServer on(String path, String data) {
        answers.put(path, "{\"code\":\"200\",\"msg\":\"ok\",\"data\":" + data + "}");
        return this;
    }

    /** Answers path with another code and a message. */
    public synchronized TestServer fail(String path, String code, String msg) {
        answers.put(path, "{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"}");
        return this;
    }

    /** The last form posted to path, or null. */
    public synchronized Map<String, String> form(String path) {
        return forms.get(path);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Runs the main looper until cond holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            Thread.sleep(20);
        }
    }
}
