/*
 * Replacement for VolleyPlus (com.android.volley), which no registry here serves: real HTTP over
 * HttpURLConnection, off the main thread, answers delivered on the main looper.
 */
package com.android.volley;

import java.util.Map;

public interface Cache {
    /** What an answer would be cached as. */
    class Entry {
        public byte[] data;
        public Map<String, String> responseHeaders;
    }
}
