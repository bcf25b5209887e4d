/*
 * Replacement for VolleyPlus (com.android.volley), which no registry here serves: real HTTP over
 * HttpURLConnection, off the main thread, answers delivered on the main looper.
 */
package com.android.volley;

import java.util.Map;

/** Status, body and headers of one HTTP answer. */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;
    public final boolean notModified;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.notModified = notModified;
    }
}
