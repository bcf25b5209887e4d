/*
 * Tests start the app, call a module with a Calls callback and block in Calls.await. That polls
 * through waitFor while running the main looper, so work posted there completes. Server stands in
 * for remote endpoints on a free local port: each request is recorded before its handler answers,
 * and an answer can be held back with a latch. activity is static state that every startApp
 * overwrites.
 */
package com.norrera;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Starts the app as its host does, waits on the main looper, and serves HTTP on 127.0.0.1. */
public final class TestSupport {

    public static MainActivity activity;

    public static ReactInstanceManager startApp() {
        // setup() runs create, start and resume, so onHostResume has been called before the
        // manager is returned.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ((MainApplication) activity.getApplication()).getReactInstanceManager();
    }

    @SuppressWarnings("unchecked")
    public static <T> T module(ReactInstanceManager host, String name) {
        // Unchecked: if T is not the class of the module under name, the ClassCastException
        // surfaces at the caller's assignment.
        return (T) host.getNativeModules().get(name);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs every task already due on the main looper, so callbacks posted there can make
            // the condition true. The 5 ms sleep gives background threads time between polls.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A w x h PNG of one colour. */
    public static byte[] png(int w, int h, int rgb) {
        // TYPE_INT_RGB has no alpha, so setRGB keeps only the low 24 bits of rgb, e.g. 0xFF0000
        // for red.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    /** A callback that keeps the arguments of each call. */
    public static class Calls implements Callback {
        /**
         * Synchronized because invoke can run on another thread while await reads the list.
         */
        public final List<Object[]> list = Collections.synchronizedList(new ArrayList<Object[]>());

        @Override
        public void invoke(Object... args) {
            list.add(args);
        }

        public Object[] await() {
            waitFor(() -> !list.isEmpty());
            return list.get(0);
        }
    }

    public static class Recorded {
        public String method;
        public String uri;
        public Headers headers;
        public byte[] body;

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static class Server implements AutoCloseable {
        private final HttpServer http;
        public final List<Recorded> requests = Collections.synchronizedList(new ArrayList<Recorded>());

        public Server() throws IOException {
            // Port 0 lets the system pick a free port, which url reads back; a backlog of 0 means
            // the system default.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // A pool rather than a single thread, so a handler blocked in answerAfter's gate does
            // not hold up requests to other paths.
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
        }

        public String url(String path) {
            return "http://127.0.0.1:" + http.getAddress().getPort() + path;
        }

        public void handle(String path, HttpHandler handler) {
            // The body is read to the end and stored before the handler runs, so it is kept even
            // when the handler ignores it.
            http.createContext(path, exchange -> {
                Recorded r = new Recorded();
                r.method = exchange.getRequestMethod();
                r.uri = exchange.getRequestURI().toString();
                r.headers = exchange.getRequestHeaders();
                r.body = exchange.getRequestBody().readAllBytes();
                requests.add(r);
                handler.handle(exchange);
            });
        }

        public void answer(String path, int status, String contentType, byte[] body) {
            // A count-0 latch is already open, so await returns at once.
            answerAfter(new CountDownLatch(0), path, status, contentType, body);
        }

        /** Answers only once gate is opened. */
        public void answerAfter(CountDownLatch gate, String path, int status, String contentType, byte[] body) {
            handle(path, exchange -> {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", contentType);
                // -1 tells HttpServer there is no body, and a positive length sets Content-Length.
                // 0 would mean chunked, so an empty body must use -1.
                exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }

        public void answer(String path, int status, String json) {
            answer(path, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public Recorded last() {
            return requests.get(requests.size() - 1);
        }

        @Override
        public void close() {
            // A delay of 0 stops at once without waiting for open exchanges to finish.
            http.stop(0);
        }
    }
}
