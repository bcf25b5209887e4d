/*
 * Replacement for VolleyPlus (com.android.volley), which no registry here serves: real HTTP over
 * HttpURLConnection, off the main thread, answers delivered on the main looper.
 */
package com.android.volley;

import com.android.volley.error.VolleyError;

/** A parsed answer: a result, or the error that replaces it. */
public class Response<T> {
    public final T result;
    public final Cache.Entry cacheEntry;
    public final VolleyError error;

    private Response(T result, Cache.Entry cacheEntry, VolleyError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<>(result, cacheEntry, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<>(null, null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public interface ProgressListener {
        void onProgress(long transferredBytes, long totalSize);
    }
}
