/*
 * Replacement for VolleyPlus (com.android.volley), which no registry here serves: real HTTP over
 * HttpURLConnection, off the main thread, answers delivered on the main looper.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs each added request on a worker thread and delivers its answer on the main looper. */
public class RequestQueue {
    public interface RequestFilter {
        boolean apply(Request<?> request);
    }

    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    private final ExecutorService executor = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "volley-network");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Request<?>> current = new ArrayList<>();

    public <T> Request<T> add(final Request<T> request) {
        synchronized (current) {
            current.add(request);
        }
        // The request goes straight to the network; unlike Volley, no response cache is read first
        // or written afterwards.
        executor.execute(() -> perform(request));
        return request;
    }

    /** Cancels the requests whose tag equals tag; a null tag matches none. */
    public void cancelAll(final Object tag) {
        // Unlike Volley, which throws IllegalArgumentException on a null tag, this stub treats a
        // null tag as matching no request and returns quietly.
        cancelAll(request -> tag != null && tag.equals(request.getTag()));
    }

    public void cancelAll(RequestFilter filter) {
        synchronized (current) {
            for (Request<?> request : current) {
                if (filter.apply(request)) {
                    request.cancel();
                }
            }
        }
    }

    private <T> void perform(final Request<T> request) {
        Response<T> response;
        while (true) {
            if (request.isCanceled()) {
                finish(request);
                return;
            }
            try {
                NetworkResponse networkResponse = execute(request);
                // Any status outside 200 to 299 becomes a plain VolleyError and is never retried,
                // whereas Volley maps such statuses to subclasses such as AuthFailureError or
                // ServerError and may retry them.
                if (networkResponse.statusCode < 200 || networkResponse.statusCode > 299) {
                    response = Response.error(new VolleyError(networkResponse));
                } else {
                    response = request.parseNetworkResponse(networkResponse);
                }
                break;
            } catch (IOException e) {
                try {
                    request.getRetryPolicy().retry(new VolleyError(e));
                } catch (VolleyError error) {
                    response = Response.error(error);
                    break;
                }
            } catch (Exception e) {
                response = Response.error(new VolleyError(e));
                break;
            }
        }
        final Response<T> answer = response;
        mainHandler.post(() -> {
            finish(request);
            if (request.isCanceled()) {
                return;
            }
            if (answer.isSuccess()) {
                request.deliverResponse(answer.result);
            } else {
                request.deliverError(answer.error);
            }
        });
    }

    private void finish(Request<?> request) {
        synchronized (current) {
            current.remove(request);
        }
    }

    private NetworkResponse execute(Request<?> request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            int timeout = request.getRetryPolicy().getCurrentTimeout();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            // Only Method values 0 to 3 map to a verb in this stub, while Volley also sends HEAD,
            // OPTIONS, TRACE and PATCH.
            connection.setRequestMethod(METHODS[request.getMethod()]);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    for (int offset = 0; offset < body.length; offset += 8192) {
                        int count = Math.min(8192, body.length - offset);
                        out.write(body, offset, count);
                        request.onProgress(offset + count, body.length);
                    }
                }
            }
            int status = connection.getResponseCode();
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() != null && !field.getValue().isEmpty()) {
                    headers.put(field.getKey(), field.getValue().get(0));
                }
            }
            boolean ok = status >= 200 && status <= 299;
            byte[] data = new byte[0];
            try (InputStream in = ok ? connection.getInputStream() : connection.getErrorStream()) {
                if (in != null) {
                    data = ok ? request.readBody(in, connection.getContentLengthLong()) : in.readAllBytes();
                }
            }
            return new NetworkResponse(status, data, headers, status == 304);
        } finally {
            connection.disconnect();
        }
    }
}
