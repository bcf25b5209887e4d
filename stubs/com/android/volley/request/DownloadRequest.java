/*
 * Replacement for VolleyPlus (com.android.volley), which no registry here serves: real HTTP over
 * HttpURLConnection, off the main thread, answers delivered on the main looper.
 */
package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** A GET whose body is written to a file; the listener gets the file's path. */
public class DownloadRequest extends Request<String> {
    private final String downloadPath;
    private final Response.Listener<String> listener;

    public DownloadRequest(String url, String downloadPath, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.downloadPath = downloadPath;
        this.listener = listener;
    }

    @Override
    protected byte[] readBody(InputStream in, long length) throws IOException {
        try (FileOutputStream out = new FileOutputStream(downloadPath)) {
            copy(in, out, length);
        }
        return downloadPath.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return Response.success(downloadPath, null);
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
