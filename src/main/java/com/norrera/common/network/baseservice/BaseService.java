/*
 * Wraps one HTTP call made through NetHandler and delivers its outcome to a Listener. Each
 * instance adds itself to a static registry when constructed and leaves it once a response, an
 * error or a cancel has been delivered, which is how cancelAll finds live calls. Callers set
 * param, and optionally groupTag, before calling one of the verb methods. On success the JSON
 * reply is turned into the result string before onServiceSuccess runs. A cancel reports a failure
 * carrying AppDef.TTErrorCodeRequestCancel through the same listener.
 */
package com.norrera.common.network.baseservice;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.norrera.common.AppDef;
import com.norrera.common.network.nethandler.NetHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class BaseService {

    /**
     * Defaults to 0, so services that never set it all share group 0.
     */
    public int groupTag;	//用于取消该组的所有服务
    /**
     * Tag returned by NetHandler for the queued request. cancel() and cancelAll(int) pass it back
     * to NetHandler.cancelRequest.
     */
    public Object requestTag = null;
    public Listener mListener;
    public String result;

    /**
     * Sent as the JSON body for POST and PUT, and as URL query parameters for GET and DELETE.
     * uploadWithApi does not use it.
     */
    public JSONObject param;
    public String userInfo;

    public BaseService() {
        // Registration happens in the constructor, so an instance is tracked even if it never
        // sends a request. It leaves the list only through a delivered result, cancel(), or one of
        // the cancelAll methods.
        serviceListLock.lock();
        try {
            mServiceList.add(this);
        } finally {
            serviceListLock.unlock();
        }
    }

    public interface Listener {
        void onServiceSuccess(BaseService service, String result);
        void onServiceFailed(BaseService service, NetworkResponse error);
    }

    public void postWithApi(String api, Listener listener) {
        this.mListener = listener;
        requestTag =
                NetHandler.sharedInstance().sendPostRequest(api, param, new NetHandler.Listener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // result is filled before the listener runs, so onServiceSuccess can also
                        // read service.result. The service is removed from the registry only after
                        // the listener returns.
                        BaseService.this.parseResponse(response);
                        if(null!=mListener){
                            mListener.onServiceSuccess(BaseService.this, result);
                        }
                        removeService(BaseService.this);
                    }

                    @Override
                    public void onErrorResponse(NetworkResponse response) {
                        if(null!=mListener){
                            mListener.onServiceFailed(BaseService.this, response);
                        }
                        removeService(BaseService.this);
                    }
                });
    }

    public void getWithApi(String api, Listener listener) {
        this.mListener = listener;
        requestTag =
                NetHandler.sharedInstance().sendGetRequest(api, param, new NetHandler.Listener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        BaseService.this.parseResponse(response);
                        if(null!=mListener){
                            mListener.onServiceSuccess(BaseService.this, result);
                        }
                        removeService(BaseService.this);
                    }

                    @Override
                    public void onErrorResponse(NetworkResponse response) {
                        if(null!=mListener){
                            mListener.onServiceFailed(BaseService.this, response);
                        }
                        removeService(BaseService.this);
                    }
                });
    }

    public void putWithApi(String api, Listener listener) {
        this.mListener = listener;
        requestTag =
                NetHandler.sharedInstance().sendPutRequest(api, param, new NetHandler.Listener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        BaseService.this.parseResponse(response);
                        if(null!=mListener){
                            mListener.onServiceSuccess(BaseService.this, result);
                        }
                        removeService(BaseService.this);

                    }

                    @Override
                    public void onErrorResponse(NetworkResponse response) {
                        if(null!=mListener){
                            mListener.onServiceFailed(BaseService.this, response);
                        }
                        removeService(BaseService.this);

                    }
                });
    }

    public void deleteWithApi(String api, Listener listener) {
        this.mListener = listener;
        requestTag =
                NetHandler.sharedInstance().sendDeleteRequest(api, param, new NetHandler.Listener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        BaseService.this.parseResponse(response);
                        if(null!=mListener){
                            mListener.onServiceSuccess(BaseService.this, result);
                        }
                        removeService(BaseService.this);

                    }

                    @Override
                    public void onErrorResponse(NetworkResponse response) {
                        if(null!=mListener){
                            mListener.onServiceFailed(BaseService.this, response);
                        }
                        removeService(BaseService.this);

                    }
                });
    }



    public void uploadWithApi(String api,
                              ArrayList<String> arrFilePaths,
                              Listener listener) {
        this.mListener = listener;
        // No requestTag is stored here, so cancel() skips the queue cancellation for uploads and
        // only notifies the listener. Text parameters are passed as null.
        NetHandler.sharedInstance().sendUploadFileRequest
                (api, null,
                        arrFilePaths,
                        new NetHandler.Listener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                BaseService.this.parseResponse(response);
                                if(null!=mListener){
                                    mListener.onServiceSuccess(BaseService.this, result);
                                }
                                removeService(BaseService.this);
                            }

                            @Override
                            public void onErrorResponse(NetworkResponse response) {
                                if(null!=mListener){
                                    mListener.onServiceFailed(BaseService.this, response);
                                }
                                removeService(BaseService.this);
                            }
                        }
                        ,
                        new Response.ProgressListener() {
                            @Override
                            public void onProgress(long transferredBytes, long totalSize) {
                                System.out.println("upload videoPath progress sended："+transferredBytes+"totalSize: "+totalSize);
                            }
                        });
    }

    private void parseResponse(JSONObject response) {
        try {
            // Keeps the whole reply as JSON text, e.g. {"message":"ok"} when the server sent an
            // empty body.
            result = response.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void cancel() {
        if (null != requestTag) {
            NetHandler.sharedInstance().cancelRequest(requestTag);
            requestTag = null;
        }
        if(null!=mListener){
            // The status code AppDef.TTErrorCodeRequestCancel lets a listener tell a cancel apart
            // from a server failure.
            mListener.onServiceFailed(this, new NetworkResponse(AppDef.TTErrorCodeRequestCancel,null,null,false));
        }
        removeService(this);
    }

    /**
     * Registry of services that were created and have not yet finished, guarded by
     * serviceListLock.
     */
    private static List<BaseService> mServiceList = new ArrayList<BaseService>();

    /**
     * The lock is reentrant, so a listener that calls cancel() or creates a new BaseService while
     * cancelAll holds the lock on the same thread does not deadlock.
     */
    private static Lock serviceListLock = new ReentrantLock();

    /**
     * 用于批量取消指定tag对应的接口。
     */
    public static void cancelAll(int groupTag) {
        serviceListLock.lock();
        ArrayList<BaseService> arrToDel = new ArrayList<BaseService>();
        try {

            // The loop walks a copy because listener callbacks may add or remove services while it
            // runs, which would otherwise break the iteration.
            for(BaseService service:new ArrayList<BaseService>(mServiceList)){
                if (null != service.mListener
                        && service.groupTag==groupTag) {
                    service.mListener.onServiceFailed(service, new NetworkResponse(AppDef.TTErrorCodeRequestCancel,null,null,false));
                    // Clearing mListener stops a late response or error for this request from
                    // reaching the caller after the cancel notification.
                    service.mListener = null;
                    NetHandler.sharedInstance().cancelRequest(service.requestTag);
                    arrToDel.add(service);
                }
            }
            mServiceList.removeAll(arrToDel);
        } catch (Exception e) {
        } finally {
            serviceListLock.unlock();
        }
    }

    /**
     * 用于取消所有的接口。
     */
    public static void cancelAll() {
        serviceListLock.lock();
        try {
            for(BaseService service:new ArrayList<BaseService>(mServiceList)){
                // Services whose listener is already null, such as ones cancelled by group, are
                // not notified again. All of them are still dropped from the registry by clear().
                if (null != service.mListener) {
                    service.mListener.onServiceFailed(service, new NetworkResponse(AppDef.TTErrorCodeRequestCancel,null,null,false));
                    service.mListener = null;
                }
            }
            // Cancels every request in the shared Volley queue, including ones not started through
            // BaseService, such as downloads.
            NetHandler.sharedInstance().cancelAllRequest();
            mServiceList.clear();
        } catch (Exception e) {
        } finally {
            serviceListLock.unlock();
        }
    }

    private static void removeService(BaseService service) {
        serviceListLock.lock();
        try {
            mServiceList.remove(service);
        } catch (Exception e) {
        } finally {
            serviceListLock.unlock();
        }
    }

}
