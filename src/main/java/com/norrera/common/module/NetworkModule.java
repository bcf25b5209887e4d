/*
 * Bridges JavaScript calls to the app's networking layer and to saving images. The GET, POST and
 * PUT methods parse the params string as JSON and hand it to a fresh BaseService. They pass the
 * response body to the success callback, or a status code and a JSON error message from getErrMsg
 * to the failure callback. The upload methods send params as a single file path instead.
 * downloadImage checks storage permission, then reuses a cached file keyed by the URL's hash or
 * downloads it through NetHandler. saveBitmap writes the result as a JPEG under DCIM and reports
 * "success" or "failed". Download key, tag and callback live in fields shared across calls.
 */
package com.norrera.common.module;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.norrera.MainApplication;
import com.norrera.common.module.vo.ErrorMsgVO;
import com.norrera.common.network.baseservice.BaseService;
import com.norrera.common.network.nethandler.NetHandler;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class NetworkModule extends ReactContextBaseJavaModule {
    private static final String REACT_CLASS = "NetworkModule";
    /**
     * Kept so that request setup can be queued on the UI queue thread.
     */
    private ReactContext reactContext;
    public NetworkModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void postService(final String api, final String params, final Callback success, final Callback failed) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                // Any parse failure, including a null params string, is swallowed, and the request
                // then goes out with a null param.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(params);
                } catch (Exception e){

                }

                BaseService baseService = new BaseService();
                baseService.param = jsonObject;

                baseService.postWithApi(api, new BaseService.Listener() {
                    @Override
                    public void onServiceSuccess(BaseService service, String response) {
                        success.invoke(response);
                    }
                    @Override
                    public void onServiceFailed(BaseService service, NetworkResponse networkResponse) {
                        // The failure callback is optional here, while the success callback is
                        // invoked without a check.
                        if (failed != null) {
                            failed.invoke(networkResponse.statusCode,getErrMsg(networkResponse));
                        }
                    }
                });


            }
        });
    }

    /**
     * Same flow as postService, but sent through putWithApi.
     */
    @ReactMethod
    public void putService(final String api, final String params, final Callback success, final Callback failed) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(params);
                } catch (Exception e){

                }

                BaseService baseService = new BaseService();
                baseService.param = jsonObject;

                baseService.putWithApi(api, new BaseService.Listener() {
                    @Override
                    public void onServiceSuccess(BaseService service, String response) {
                        success.invoke(response);
                    }
                    @Override
                    public void onServiceFailed(BaseService service, NetworkResponse networkResponse) {
                        if (failed != null) {
                            failed.invoke(networkResponse.statusCode,getErrMsg(networkResponse));
                        }
                    }
                });


            }
        });
    }

    /**
     * Same flow as postService, but sent through getWithApi.
     */
    @ReactMethod
    public void getService(final String api, final String params, final Callback success, final Callback failed) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(params);
                } catch (Exception e){

                }

                BaseService baseService = new BaseService();
                baseService.param = jsonObject;

                baseService.getWithApi(api, new BaseService.Listener() {
                    @Override
                    public void onServiceSuccess(BaseService service, String response) {
                        success.invoke(response);
                    }
                    @Override
                    public void onServiceFailed(BaseService service, NetworkResponse networkResponse) {
                        if (failed != null) {
                            failed.invoke(networkResponse.statusCode,getErrMsg(networkResponse));
                        }
                    }
                });


            }
        });
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * downloadImageKey is the cache file name of the latest download. downloadImageTag is the tag
     * of the latest request, cancelled when downloadImage is called again.
     */
    private String downloadImageKey ="";
    private String downloadImageTag = "";
    private Callback downloadImageCallBack;

    private MediaScannerConnection mMediaConnection = null;
    /**
     * The file name comes from the current time in milliseconds. On one device brand the file goes
     * into DCIM/Camera, elsewhere directly into DCIM.
     */
    public void saveBitmap(Bitmap bitmap,Callback callback) {



        String path = System.currentTimeMillis() +".jpg";
        if (Build.BRAND.equals("Xiaomi")) {
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + path;
        } else {
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + path;
        }
        File file = new File(path);
        // Removes any file with the same name so the stream starts from an empty file.
        if (file.exists()) {
            file.delete();
        }

        try (FileOutputStream out = new FileOutputStream(file)) {
            // Compresses as JPEG at quality 90.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                out.flush();
                out.close();
                // Also registers the image with MediaStore, so the gallery gets an entry besides
                // the written file.
                MediaStore.Images.Media.insertImage(this.getCurrentActivity().getContentResolver(),
                        file.getAbsolutePath(), path, null);

                // "success" is sent only when compression returns true. Otherwise, or on an
                // exception, "failed" is sent.
                callback.invoke("success");

            } else {
                callback.invoke("failed");
            }
        } catch (Exception e) {
            Log.e("haha",e.getMessage());
            e.printStackTrace();
            callback.invoke("failed");
        } 

        // The scan broadcast is sent whatever the outcome, asking the media scanner to index the
        // path.
        this.getCurrentActivity().sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                .parse("file://" + path)));

    }

    /**
     * Tries three readings in order. First the body as an ErrorMsgVO with a single message; then,
     * if that yields null or throws (Gson returns null for an empty body), as an ErrorArrMsgVO
     * whose first message is taken; then a fixed fallback text. Status code -1 overrides all of
     * them with a fixed no-connection text. The body is decoded with the platform default charset,
     * and the result is the VO serialised back to JSON.
     */
    private String getErrMsg(NetworkResponse response) {

        ErrorMsgVO responseVO = null;
        Gson gson = new Gson();
        try {
            String errMsgStr = new String(response.data);
            responseVO = gson.fromJson(errMsgStr, ErrorMsgVO.class);
        } catch (Exception e) {

        }

        if (responseVO == null) {
            try {
                String errMsgStr = new String(response.data);
                ErrorMsgVO.ErrorArrMsgVO responseArrs = gson.fromJson(errMsgStr, ErrorMsgVO.ErrorArrMsgVO.class);
                String msg = responseArrs.message.get(0);
                responseVO = new ErrorMsgVO();
                responseVO.message = msg;
            } catch (Exception e) {

            }

        }

        if (responseVO == null) {
             responseVO = new ErrorMsgVO();
            responseVO.message = "请求数据失败";
        }

        if (response.statusCode == -1) {
            responseVO = new ErrorMsgVO();
            responseVO.message = "没有网络连接";
        }
        return gson.toJson(responseVO);
    }

    @ReactMethod
    public void downloadImage(String url, final Callback callback) {
        // Read and write are requested together with request code 1. After a grant nothing resumes
        // here, so the download runs only on a later call.
        String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int permission = ContextCompat.checkSelfPermission(this.getCurrentActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 检测是否有写的权限
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // 没有写的权限，去申请写的权限，会弹出对话框
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this.getCurrentActivity(), "请授权！", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", this.getCurrentActivity().getPackageName(), null);
                intent.setData(uri);
                this.getCurrentActivity().startActivity(intent);
            }else{
                ActivityCompat.requestPermissions(this.getCurrentActivity(), PERMISSIONS,1);
            }
        } else {
            // Cancels the request started by the previous call before starting a new one.
            if (downloadImageTag != null) {
                NetHandler.sharedInstance().cancelRequest(downloadImageTag);
            }
            // The cache file is named by the URL's hashCode, so repeating a download of the same
            // URL reuses the file already in the external cache directory.
            this.downloadImageKey = "" + url.hashCode();
            this.downloadImageCallBack = callback;
            File cache = MainApplication.getAppContext().getExternalCacheDir();
            final File target = new File(cache,this.downloadImageKey);
            if (target.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 halves each dimension before the image is re-encoded: a 2000×1500
                // image decodes as 1000×750, a quarter of the pixels.
                options.inSampleSize = 2;
                Bitmap bitmap = BitmapFactory.decodeFile(target.getPath(), options);
                saveBitmap(bitmap, callback);
            } else {
                NetHandler.DownloadListener listener = new NetHandler.DownloadListener() {
                    @Override
                    public void onDownloadFinish(String target) {
                        Log.d("haha","success");
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        Bitmap bitmap = BitmapFactory.decodeFile(target, options);
                        saveBitmap(bitmap, callback);
                    }

                    @Override
                    public void onDownloadError() {
                        Log.d("haha","error");
                        if (callback != null) {

                        }
                        callback.invoke("failed");
                    }
                };

                Response.ProgressListener progressListener = new Response.ProgressListener() {
                    @Override
                    public void onProgress(long transferredBytes, long totalSize) {

                    }
                };

                // The returned tag is kept so that the next call can cancel this request. The
                // progress listener ignores updates.
                this.downloadImageTag = (String)NetHandler.sharedInstance().sendDownloadRequest(url, target.getAbsolutePath(), listener, progressListener);
            }


        }
    }

    /**
     * params is parsed as JSON only as a check, and the result is discarded. The raw params string
     * is then sent as the single file path to upload. The failure callback is invoked without a
     * null check.
     */
    @ReactMethod
    public void changeUserIcon(final String api, final String params,final Callback success, final Callback failed) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                try {
                    new JSONObject(params);
                } catch (Exception e){

                }

                BaseService baseService = new BaseService();

                ArrayList<String> arrFilePaths = new ArrayList<String>();
                arrFilePaths.add(params);
                baseService.uploadWithApi(api, arrFilePaths, new BaseService.Listener() {
                    @Override
                    public void onServiceSuccess(BaseService service, String response) {
                        success.invoke(response);
                    }
                    @Override
                    public void onServiceFailed(BaseService service, NetworkResponse networkResponse) {

                            failed.invoke(networkResponse.statusCode,getErrMsg(networkResponse));
                    }
                });


            }
        });
    }

    /**
     * Same as changeUserIcon, without the JSON check: params is uploaded as one file path.
     */
    @ReactMethod
    public void upload(final String api, final String params,final Callback success, final Callback failed) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {

                BaseService baseService = new BaseService();

                ArrayList<String> arrFilePaths = new ArrayList<String>();
                arrFilePaths.add(params);
                baseService.uploadWithApi(api, arrFilePaths, new BaseService.Listener() {
                    @Override
                    public void onServiceSuccess(BaseService service, String response) {
                        success.invoke(response);
                    }
                    @Override
                    public void onServiceFailed(BaseService service, NetworkResponse networkResponse) {

                        failed.invoke(networkResponse.statusCode,getErrMsg(networkResponse));
                    }
                });


            }
        });
    }

}
