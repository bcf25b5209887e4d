/*
 * Sends all HTTP traffic for the app through one lazily created Volley RequestQueue held by a
 * process-wide instance. JSON calls from BaseService go through sendRequest. It resolves the URL
 * with StringUtils.fullUrl, moves GET and DELETE parameters into the query string, parses replies
 * with TTJsonObjectRequest and turns every Volley error into a NetworkResponse for the Listener.
 * Multipart uploads and file downloads use the same queue. Every request shares the headers from
 * getRequestHeaders, which include login data read from StorageModule's preference file, and a
 * MyRetryPolicy that gives each attempt 30 seconds and never retries.
 */
package com.norrera.common.network.nethandler;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.Volley;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.ParseError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.DownloadRequest;
import com.android.volley.request.JsonRequest;
import com.android.volley.request.MultiPartRequest;
import com.android.volley.toolbox.HttpHeaderParser;
import com.norrera.MainApplication;
import com.norrera.common.AppDef;
import com.norrera.common.module.StorageModule;
import com.norrera.common.utils.DeviceUtils;
import com.norrera.common.utils.MyLogger;
import com.norrera.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NetHandler
{
    private RequestQueue mRequestQueue;

    private MyLogger mLogger = MyLogger.getLogger(getClass().getCanonicalName());

    private static NetHandler mInstance = null;

    /**
     * The instance and its queue are created on the first call, so MainApplication.getAppContext()
     * must already return a context by then.
     */
    public static NetHandler sharedInstance()
    {
        if( mInstance == null )
        {
            mInstance = new NetHandler();
            mInstance.mRequestQueue = Volley.newRequestQueue(MainApplication.getAppContext());
        }
        return mInstance;
    }

    // json post请求
    public Object sendPostRequest(String strUrl, JSONObject param, final Listener listener) {
        return sendRequest(Request.Method.POST, strUrl, param, listener);
    }

    public Object sendPutRequest(String strUrl, JSONObject param, final Listener listener) {
        return sendRequest(Request.Method.PUT, strUrl, param, listener);
    }

    public Object sendGetRequest(String strUrl, JSONObject param, final Listener listener) {
        return sendRequest(Request.Method.GET, strUrl, param, listener);
    }

    public Object sendDeleteRequest(String strUrl, JSONObject param, final Listener listener) {
        return sendRequest(Request.Method.DELETE, strUrl, param, listener);
    }

    // json请求
    private Object sendRequest(int method, String strUrl, JSONObject param, final Listener listener) {
        // Query parameters are added before the body is chosen. For POST and PUT the URL is left
        // unchanged and param becomes the body.
        String fullUrl = StringUtils.fullUrl(strUrl);
        fullUrl = addQueryParamsIfNeeded(method, fullUrl, param);

        // json get/delete请求没有body
        JSONObject requestBody = (method == Request.Method.GET
                || method == Request.Method.DELETE) ? null : param;
        JsonRequest<JSONObject> request = new TTJsonObjectRequest(method, fullUrl, requestBody,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    // When Volley supplies no networkResponse, as for errors raised before any
                    // reply arrives, the listener gets a synthetic response whose status is
                    // AppDef.TTErrorCodeServerError.
                    if(error.networkResponse != null){
                        listener.onErrorResponse(error.networkResponse);
                    }else{
                        listener.onErrorResponse(new NetworkResponse(AppDef.TTErrorCodeServerError,null,null,false));
                    }
                }
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                // Headers are rebuilt each time Volley asks for them, so the stored login data is
                // read afresh rather than cached.
                return getRequestHeaders();
            }
        };

        request.setRetryPolicy(getRetryPolicy());
        requestQueue().add(request);

        // 设置请求标签
        request.setTag(request.hashCode());
        // The tag is the request's boxed hash code. BaseService keeps it as requestTag and hands
        // the same object back to cancelRequest.
        return request.getTag();
    }

    /**
     * Posts the files as a multipart form with optional text fields. A reply body that is not a
     * JSON object is reported as an error with AppDef.TTErrorCodeServerError, so listeners only
     * ever see parsed objects on success.
     */
    public void sendUploadFileRequest(String strUrl, final Map<String, String> textParam,
                                      final List<String> arrFilePaths,
                                      final Listener listener,
                                      Response.ProgressListener progressListener) {

        String fullUrl = StringUtils.fullUrl(strUrl);
        MultiPartRequest<String> multiPartRequest = new MultiPartRequest<String>(Request.Method.POST, fullUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            JSONObject object = null;
                            try{
                                object = new JSONObject(response);
                            }catch (Exception e){

                            }

                            if(object != null){
                                listener.onResponse(object);
                            }else{
                                listener.onErrorResponse(new NetworkResponse(AppDef.TTErrorCodeServerError,null,null,false));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    if(error.networkResponse != null){
                        listener.onErrorResponse(error.networkResponse);
                    }else{
                        listener.onErrorResponse(new NetworkResponse(AppDef.TTErrorCodeServerError,null,null,false));
                    }
                }
            }
        }){
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                String CHARSET = getProtocolCharset();
                Response result;
                try {
                    String jsonString = new String(response.data, CHARSET);
                    if(TextUtils.isEmpty(jsonString)){
                        // An empty reply body is replaced with {"message":"ok"}, as
                        // TTJsonObjectRequest does, so a success with no body still parses as a
                        // JSON object.
                        jsonString = "{\"message\":\"ok\"}";
                    }
                    result = Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    result = Response.error(new ParseError(e));
                }
                return result;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return getRequestHeaders();
            }

        };


        if(textParam != null){
            for (String key:textParam.keySet()){
                String value = textParam.get(key);
                multiPartRequest.addStringParam(key,value);
            }
        }

        // One file is sent under the field name file. Several are numbered from zero, so three
        // paths become file0, file1 and file2. An empty list takes the loop branch and adds no
        // file.
        if(arrFilePaths.size() ==1){
            multiPartRequest.addFile("file",arrFilePaths.get(0));
        }else{
            for(int i = 0; i < arrFilePaths.size(); i++)
            {
                multiPartRequest.addFile("file" + i,arrFilePaths.get(i));
            }
        }
        multiPartRequest.setRetryPolicy(getRetryPolicy());
        multiPartRequest.setOnProgressListener(progressListener);

        requestQueue().add(multiPartRequest);
    }

    /**
     * Saves the response body to filePath and reports the saved path on success. Failures carry no
     * detail beyond the onDownloadError call.
     */
    public Object sendDownloadRequest(String strUrl, String filePath, final DownloadListener listener,Response.ProgressListener progressListener) {
        String fullUrl = StringUtils.fullUrl(strUrl);

        DownloadRequest downloadRequest = new DownloadRequest(fullUrl, filePath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mLogger.d("DOWNLOAD REQUEST response: " + response);
                if (listener != null) {
                    //response其实为filePath
                    listener.onDownloadFinish(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onDownloadError();
                }
            }
        });

        downloadRequest.setRetryPolicy(getRetryPolicy());
        downloadRequest.setOnProgressListener(progressListener);

        requestQueue().add(downloadRequest);
        return downloadRequest.getTag();
    }

    /**
     * For GET and DELETE only, each parameter whose string form is neither empty nor the text null
     * is URL-encoded as UTF-8 and passed to StringUtils.addParamToUrl. For example,
     * {"page":2,"q":"","id":null} adds only page with value 2, because optString renders a JSON
     * null as null. A key that throws is logged and skipped, and the others are still added.
     */
    private String addQueryParamsIfNeeded(int method, String url, JSONObject param) {
        if ((method == Request.Method.GET || method == Request.Method.DELETE) && param != null) {
            // json get请求参数url拼接
            Iterator<?> keys = param.keys();
            while (keys.hasNext()) {
                String key;
                try {
                    key = keys.next().toString();

                    String optString = param.optString(key);
                    if(!TextUtils.isEmpty(optString) && !optString.equals("null")){
                        String value = URLEncoder.encode(optString, "utf-8");
                        url = StringUtils.addParamToUrl(url, key, value);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return url;
    }

    /**
     * Every send goes through this accessor, which creates the queue if it is still null.
     */
    private RequestQueue requestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(MainApplication.getAppContext());
        }
        return mRequestQueue;
    }

    /**
     * Cancels queued or running requests carrying this tag. Volley compares tags by reference, so
     * pass the same object the send method returned.
     */
    public void cancelRequest(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    /**
     * The filter accepts everything, so every request in the queue is cancelled, whatever sent it.
     */
    public void cancelAllRequest() {
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    private RetryPolicy getRetryPolicy()
    {
        return new MyRetryPolicy();
    }

    public static interface Listener {
        void onResponse(JSONObject response);

        void onErrorResponse(NetworkResponse networkResponse);
    }

    public static interface DownloadListener {

        void onDownloadFinish(String filePath);

        void onDownloadError();
    }

    /**
     * Gives each attempt a fixed 30000 ms timeout and allows no retries. The first retry call
     * raises retryCount to 1, which exceeds MAX_RETRIES of 0, so the error is rethrown and Volley
     * hands it to the error listener.
     */
    private class MyRetryPolicy implements RetryPolicy
    {
        /**
         * The current timeout in milliseconds.
         */
        private int timeout = TIMEOUT_MS;
        private static final int TIMEOUT_MS = 30000;

        /**
         * default is not retry
         */
        private int retryCount = 0;
        private static final int MAX_RETRIES = 0;

        /**
         * Raising MAX_RETRIES above 0 enables retries, but every attempt keeps the same timeout
         * because nothing here grows it.
         */
        private int maxRetryTimes = MAX_RETRIES;


        public MyRetryPolicy()
        {

        }

        @Override
        public int getCurrentTimeout()
        {
            return timeout;
        }

        @Override
        public int getCurrentRetryCount()
        {
            return retryCount;
        }

        @Override
        public void retry(VolleyError error) throws VolleyError
        {
            retryCount++;

            if (retryCount > maxRetryTimes)
            {
                throw error;
            }
        }
    }

    /**
     * Builds a new header map on each call from fixed client identifiers, device and network
     * details from DeviceUtils and NetworkUtils, and the stored login.
     */
    private Map<String, String> getRequestHeaders()
    {
        HashMap<String, String> headers = new HashMap<String, String>();

        Context context = MainApplication.getAppContext();

        headers.put("Accept", "application/json");

        headers.put("Accept-Language", "zh-Hans-CN");

        headers.put("Control", "no-cache");

        headers.put("imei", DeviceUtils.getIMEI(context));

        headers.put("os", "android");

        headers.put("requestFrom", "android");

        headers.put("osv", Build.VERSION.RELEASE);

        headers.put("model", Build.MODEL);

        headers.put("wh", DeviceUtils.getDisplay(context));

        // NetworkUtils may return an empty phone type or a null network type, and HashMap stores
        // the null as given.
        headers.put("mt", NetworkUtils.getPhoneType(context));

        headers.put("apn", NetworkUtils.getNetWorkDetailType(context));

        headers.put("operator", DeviceUtils.getOperator(context));

        headers.put("channelNo", "1");

        headers.put("productNo", "1");

        headers.put("ver", DeviceUtils.getVersionName(context));

        headers.put("versionNo", DeviceUtils.getVersionName(context));

        // Reads the loginUserInfo JSON that StorageModule stored in the shared preference file.
        // getString throws when either userId or sessionId is absent, and the catch then skips
        // both headers, so a login without sessionId sends no userId either. A value that is empty
        // or the literal text null is also left out.
        String userInfo = context.getSharedPreferences(StorageModule.preferenceKey, Context.MODE_PRIVATE).getString("loginUserInfo", null);

        if(!TextUtils.isEmpty(userInfo)){
            JSONObject jsonObj = null;
            try{
                jsonObj = new JSONObject(userInfo);
                String userId = jsonObj.getString("userId");
                String sessionId = jsonObj.getString("sessionId");

                if(!TextUtils.isEmpty(userId) && !userId.equals("null")){
                    headers.put("userId", userId);
                }

                if(!TextUtils.isEmpty(sessionId) && !sessionId.equals("null")){
                    headers.put("sessionId", sessionId);
                }
            }catch (Exception e){

            }

        }

        // 日志中不输出sessionId
        Map<String, String> loggedHeaders = new HashMap<String, String>(headers);
        // A copy is logged so the sessionId stays out of the log, while the returned map still
        // carries it.
        loggedHeaders.remove("sessionId");
        Log.w("REQUEST headers >> ", "headers=="+loggedHeaders);
        return headers;
    }

}
