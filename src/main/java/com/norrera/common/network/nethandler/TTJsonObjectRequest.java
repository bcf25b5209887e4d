/*
 * Parses JSON replies for NetHandler's JSON calls so that a successful reply always reaches the
 * listener as a JSON object, and turns off Volley's response cache.
 */
package com.norrera.common.network.nethandler;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.error.ParseError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class TTJsonObjectRequest extends JsonObjectRequest {


    public TTJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                               Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        // With caching disabled, each call reaches the server instead of being answered from
        // Volley's cache.
        this.setShouldCache(false);
    }


    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
    {
        Response result;
        try
        {
            // The charset comes from the Content-Type header, with UTF-8 when none is given.
            String charsetName = HttpHeaderParser.parseCharset(response.headers, "utf-8");

            String jsonString = new String(response.data, charsetName);

            if(TextUtils.isEmpty(jsonString)){
                jsonString = "{\"message\":\"ok\"}";
            }

            // A top-level array is wrapped so JSONObject can parse it: [1,2] becomes
            // {"data":[1,2]}, and callers read the list from data.
            if (jsonString.startsWith("["))
            {
                // 数组响应包装到data字段中
                jsonString = "{\"data\":" + jsonString + "}";
            }

            JSONObject jsonObj = new JSONObject(jsonString);
            result = Response.success(jsonObj, HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (UnsupportedEncodingException e)
        {
            result = Response.error(new ParseError(e));
        }
        catch (JSONException je)
        {
            je.printStackTrace();
            // Text that is not valid JSON becomes a ParseError with no networkResponse, which
            // NetHandler reports with AppDef.TTErrorCodeServerError.
            result = Response.error(new ParseError(je));
        }

        return result;
    }
}
