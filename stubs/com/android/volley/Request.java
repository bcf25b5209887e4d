/*
 * Replacement for VolleyPlus (com.android.volley), which no registry here serves: real HTTP over
 * HttpURLConnection, off the main thread, answers delivered on the main looper.
 */
package com.android.volley;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;

public abstract class Request<T> {
    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private Object tag;
    private RetryPolicy retryPolicy;
    private volatile boolean canceled;
    protected Response.ProgressListener progressListener;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    /** Without a policy set, one try with a 2.5 s timeout. */
    public RetryPolicy getRetryPolicy() {
        if (retryPolicy == null) {
            retryPolicy = new RetryPolicy() {
                public int getCurrentTimeout() { return 2500; }
                public int getCurrentRetryCount() { return 0; }
                public void retry(VolleyError error) throws VolleyError { throw error; }
            };
        }
        return retryPolicy;
    }

    /** Nothing is cached here, so the choice changes nothing. */
    public void setShouldCache(boolean shouldCache) {
    }

    public void setOnProgressListener(Response.ProgressListener listener) {
        progressListener = listener;
    }

    /** After this no answer reaches the listeners. */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    public byte[] getBody() throws AuthFailureError {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** Reads a successful answer's body; a download writes it to its file instead. */
    protected byte[] readBody(InputStream in, long length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out, length);
        return out.toByteArray();
    }

    /** Copies the body, reporting the bytes so far against length (-1 when unknown). */
    protected void copy(InputStream in, OutputStream out, long length) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done += n;
            onProgress(done, length);
        }
    }

    protected void onProgress(long transferredBytes, long totalSize) {
        if (progressListener != null) {
            progressListener.onProgress(transferredBytes, totalSize);
        }
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
