/*
 * Replacement for VolleyPlus (com.android.volley), which no registry here serves: real HTTP over
 * HttpURLConnection, off the main thread, answers delivered on the main looper.
 */
package com.android.volley.error;

public class AuthFailureError extends VolleyError {
    public AuthFailureError(Throwable cause) {
        super(cause);
    }
}
