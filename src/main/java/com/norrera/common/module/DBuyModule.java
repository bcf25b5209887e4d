package com.norrera.common.module;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import cn.xiaoneng.uiapi.Ntalker;

import com.norrera.MainActivity;
import com.norrera.MainApplication;
import com.norrera.common.control.WheelDoublePickerDialog;
import com.norrera.common.datacontroller.DataController;
import com.norrera.common.payment.AlipayUtility;
import com.norrera.common.payment.WxPayUtility;
import com.norrera.common.utils.DeviceUtils;
import com.norrera.common.utils.Downloader;
import com.norrera.common.utils.PhoneHelper;
import com.norrera.common.utils.PicUtils;
import com.norrera.common.utils.SystemBarCompat;
import com.norrera.common.utils.SystemVersion;
import com.norrera.common.utils.XNUtils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.stat.StatService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Key;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes itself as the Downloader listener in downLoadApk, so startDownload, downloading and
 * downloaded are called back by Downloader during an APK update.
 */
public class DBuyModule extends ReactContextBaseJavaModule implements Downloader.OnDownloadListener {

    /**
     * Bound to the main looper, so progress messages sent from the listener callbacks are turned
     * into JS events on the main thread.
     */
    private Handler mHandler;
    private ReactContext reactContext;
    /**
     * SharedPreferences file name used by the reads of "appVersion" and "loginUserInfo" in this
     * class.
     */
    public static String preferenceKey = "DBuyFileCache";
    private static final String REACT_CLASS = "DBuyModule";
    /**
     * The Message.what code for download events; obj holds either "current/total" progress or
     * "success".
     */
    public static final int UPDATE_APK = 10001;
    /**
     * Overwritten by every weixinIsInstall call, so the runnable answers the most recent caller.
     */
    private com.facebook.react.bridge.Callback wxInstallCallBack;
    /**
     * A new utility is created for each payment call and replaces the previous one in this static
     * field.
     */
    private static AlipayUtility alipay;
    private static WxPayUtility wxpay;
    /**
     * The receiver currently registered for WeChat login results, or null when none is registered.
     */
    private LoadWXBroadcast broadcast;
    private com.facebook.react.bridge.Callback wxLoginCallBack;
    /**
     * Reset by downLoadApk and set by downloaded once the APK is complete.
     */
    private boolean downLoadSuccess = false;
    private String zmVideoPath;
    /**
     * Passed to Cipher.getInstance with no mode or padding, so the provider's default AES
     * transformation applies to both encrypt and decrypt.
     */
    private static final String KEY_ALGORITHM = "AES";// 加密算法的名称
    /**
     * Its UTF-8 bytes are the key; SecretKeySpec and Cipher.init accept it only if that byte count
     * is a valid AES key length of 16, 24 or 32.
     */
    private static final String KEY_SECURITY = "AES_KEY_16_BYTES";// 密钥


    public DBuyModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // Handling on the main looper lets sendEventToJs run on the main thread whatever thread
        // sends the message.
        mHandler = new Handler(this.reactContext.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                // Messages with any other what code are ignored.
                switch (msg.what){
                    case UPDATE_APK:
                        String result = (String) msg.obj;
                        sendEventToJs("downloading", result);
                        break;
                }
            }
        };
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * 初始化类
     */
    @ReactMethod
    public void setupReactContext() {
        // Publishes this context on the MainApplication static so code outside the module can
        // reach it; nothing is stored until JavaScript calls this.
        MainApplication.reactContext = reactContext;
    }

    /**
     * Toast提示信息
     */
    @ReactMethod
    public void showToast(final String message) {
        // The toast is built on the UI queue thread; a null or empty message shows nothing.
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(message)) {
                    Toast toast = Toast.makeText(MainApplication.getAppContext(), message, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
    }

    /**
     * 是否第一次启动
     */
    @ReactMethod
    public void isFirstRunApp(com.facebook.react.bridge.Callback callback) {
        Context context = MainApplication.getAppContext();
        // First run means the stored "appVersion" differs from the current version name; a missing
        // key reads as "", so a fresh install counts as a first run.
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
        boolean isFirstRun = false;
        String appV = sharedPreferences.getString("appVersion", "");
        if (!PhoneHelper.getAppVersionName().equals(appV)) {
            isFirstRun = true;
        }
        // Answers with the string "1" or "0", not a boolean; this method does not write
        // "appVersion", so the answer stays the same until something stores it.
        callback.invoke(isFirstRun ? "1" : "0");
    }

    /**
     * 初始化
     */
    @ReactMethod
    public void initialize(com.facebook.react.bridge.Callback callback) {
        // Collects startup values and answers with them as one JSON string.
        HashMap<String, Object> params = new HashMap<>();
        String appVersion = PhoneHelper.getAppVersionName();
        params.put("appVersion", appVersion);
        // True on KitKat (API 19) and later.
        params.put("fullScreen", SystemVersion.atLeast(Build.VERSION_CODES.KITKAT));
        // Pixel sizes are divided by PhoneHelper.scale() and truncated by the int cast: a
        // 1080-pixel width with a scale of 3.0 gives 360.
        params.put("statusbarHeight", (int) (SystemBarCompat.getStatusBarHeight(MainApplication.getAppContext()) / PhoneHelper.scale()));
        params.put("screenW", (int) (MainApplication.getAppResources().getDisplayMetrics().widthPixels / PhoneHelper.scale()));
        params.put("screenH", (int) (PhoneHelper.getFullScreenHeight(MainApplication.getAppContext()) / PhoneHelper.scale()));
        Context context = MainApplication.getAppContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
        String appV = sharedPreferences.getString("appVersion", "");
        // Same first-run test as isFirstRunApp, sent here as a JSON boolean.
        params.put("isFirstRun", !PhoneHelper.getAppVersionName().equals(appV));
        params.put("DBuy_DEBUG", 0);
        // The returned instance is discarded; the call is made before the static server address is
        // read.
        DataController.sharedInstance();
        params.put("apiServer", DataController.getServerAddress());
        // Sent as an empty string on this platform.
        params.put("idfa", "");
        params.put("imei", DeviceUtils.getIMEI(context));
        Gson gson = new Gson();
        String content = gson.toJson(params);
        callback.invoke(content);
    }

    /**
     * 基础参数
     */
    @ReactMethod
    public void baseParam(Callback callback) {
        // Every value is a string, and the screen size here is raw pixels, unlike the scaled
        // values sent by initialize.
        HashMap<String, String> baseParamInfo = new HashMap<>();
        baseParamInfo.put("platform", "android");
        baseParamInfo.put("channel", PhoneHelper.getChannelName());
        baseParamInfo.put("appVersion", PhoneHelper.getAppVersionName());
        baseParamInfo.put("osVersion", Build.VERSION.RELEASE); // 系统版本号
        baseParamInfo.put("deviceId", PhoneHelper.getUdid());
        baseParamInfo.put("deviceModel", android.os.Build.MODEL);
        DisplayMetrics dm = MainApplication.getAppResources().getDisplayMetrics();
        baseParamInfo.put("screenW", String.valueOf(dm.widthPixels));
        baseParamInfo.put("screenH", String.valueOf(dm.heightPixels));

        Gson gson = new Gson();
        String content = gson.toJson(baseParamInfo);
        callback.invoke(content);
    }

    /**
     * 调起微信登录
     */
    @ReactMethod
    public void weixinLogin(com.facebook.react.bridge.Callback callback) {
        // Stored so that LoadWXBroadcast.onReceive can answer it later; when WeChat is not
        // installed this method invokes no callback and only shows a toast.
        wxLoginCallBack = callback;
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                if (MainApplication.wxapi.isWXAppInstalled()){
                    // The previous receiver is unregistered first so repeated logins do not leave
                    // two receivers answering the same callback.
                    if (broadcast != null) {
                        getCurrentActivity().unregisterReceiver(broadcast);
                    }
                    broadcast = new LoadWXBroadcast();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.norrera.loadwx");
                    // Registered on the current activity; onReceive unregisters it through the
                    // context it receives.
                    getCurrentActivity().registerReceiver(broadcast, filter);
                    // The OAuth request asks for the user-info scope; WeChat returns the state
                    // value unchanged with the authorization result.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "DBuyApp";
                    MainApplication.wxapi.sendReq(req);
                } else {
                    // showToast posts to the UI queue itself, so calling it from this runnable is
                    // fine.
                    showToast("您还未安装微信客户端！");
                }
            }
        });
    }

    /**
     * 微信是否安装
     */
    @ReactMethod
    public void weixinIsInstall(Callback callback) {
        // The answer is "1" when WeChat is installed and "0" otherwise.
        wxInstallCallBack = callback;
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                if (MainApplication.wxapi.isWXAppInstalled()){
                    wxInstallCallBack.invoke("1");
                }else{
                    wxInstallCallBack.invoke("0");
                }
            }
        });
    }

    /**
     * 腾讯分析-进入页面
     */
    @SuppressLint("DefaultLocale")
    @ReactMethod
    public void trackPageViewBegin(final String pageName) {
        // Starts a timed custom event with no properties; trackPageViewEnd with the same pageName
        // closes it.
        Properties prop = new Properties();
        StatService.trackCustomBeginKVEvent(getCurrentActivity(), pageName, prop);
    }

    /**
     * 腾讯分析-退出页面
     */
    @SuppressLint("DefaultLocale")
    @ReactMethod
    public void trackPageViewEnd(final String pageName) {
        Properties prop = new Properties();
        StatService.trackCustomEndKVEvent(getCurrentActivity(), pageName, prop);
    }

    /**
     * 腾讯分析-自定义事件
     */
    @ReactMethod
    public void trackCustomKVEvent(final String pointName, String ids){
        Properties prop = new Properties();
        // With empty ids the event goes out with an empty property set.
        if(!TextUtils.isEmpty(ids)){
            try {
                Gson gson = new Gson();
                // ids must be a JSON object string; if parsing throws, the exception is swallowed
                // and no event is sent.
                Properties infoMap = gson.fromJson(ids, Properties.class);
                StatService.trackCustomKVEvent(getCurrentActivity(), pointName, infoMap);
            }catch (Exception e){
            }
        }else{
            StatService.trackCustomKVEvent(getCurrentActivity(), pointName, prop);
        }
    }

    //配置Appid，path，env，type等参数，请求跳转微信小程序
    @ReactMethod
    public void jumpToMiniProgram(String params){
        // params is a JSON string whose "dynamicParam" is appended to the mini-program path.
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        String APP_ID = "gh_placeholder";
        String dynamicParam = "";
        try {
            JSONObject jsonObject = new JSONObject(params);
            dynamicParam = jsonObject.getString("dynamicParam");
            if(!TextUtils.isEmpty(dynamicParam)) {
                // Pipes become query separators, so "a=1|b=2" becomes "a=1&b=2"; a missing key or
                // bad JSON leaves dynamicParam empty.
                dynamicParam = dynamicParam.replaceAll("\\|", "&");
            }
        } catch (Exception e) {

        }
        String userId = "";
        String shopId = "";
        // User and shop ids come from the stored "loginUserInfo" JSON; if it is missing or cannot
        // be parsed, both stay empty.
        String userInfo = MainApplication.getAppContext().getSharedPreferences(preferenceKey, Context.MODE_PRIVATE).getString("loginUserInfo", null);
        if (!TextUtils.isEmpty(userInfo)) {
            try {
                JSONObject jsonObj = new JSONObject(userInfo);
                userId = jsonObj.getString("userId");
                shopId = jsonObj.getString("shopId");
            } catch (Exception e){

            }
        }
        // With userId 7, shopId 9 and dynamicParam "a=1" the path is
        // "pages/index/index?userId=7&shopId=9&shopUserId=7&shopName=&a=1"; shopUserId repeats
        // userId.
        String miniPath = "pages/index/index?userId=" +  userId + "&shopId=" + shopId + "&shopUserId=" + userId + "&shopName=&" + dynamicParam;
        req.userName = APP_ID; // 填小程序原始id
        req.path = miniPath; // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
        // Opens the release build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        MainApplication.wxapi.sendReq(req); // 发送到微信
    }


    /**
     * AES加密后Base64编码
     */
    @ReactMethod
    public void nativeAESEncrypt(String data, Callback callback) {
        // UTF-8 text is AES-encrypted with the module key and Base64-encoded on one line; on any
        // exception the callback is never invoked.
        try {
            byte[] dataBytes = data.getBytes("UTF-8");
            byte[] keyBytes = KEY_SECURITY.getBytes("UTF-8");
            String aesData = Base64.encodeToString(encrypt(dataBytes, keyBytes), Base64.NO_WRAP);
            callback.invoke(aesData);
        } catch (Exception e) {
        }
    }

    @ReactMethod
    public void nativeBase64Encode(String data, Callback callback) {
        try {
            // Base64 of the UTF-8 bytes, so "hi" gives "aGk=".
            String aesData = Base64.encodeToString(data.getBytes("UTF-8"), Base64.NO_WRAP);
            callback.invoke(aesData);
        } catch (Exception e) {
        }
    }

    @ReactMethod
    public void nativeBase64Decode(String data, Callback callback) {
        try {
            // Inverse of nativeBase64Encode; invalid Base64 throws IllegalArgumentException, which
            // is caught, and the callback is not invoked.
            String str = new String(Base64.decode(data, Base64.NO_WRAP), "UTF-8");
            callback.invoke(str);
        } catch (Exception e) {
        }
    }

    @ReactMethod
    public void nativeDESEncrypt(String encryptedData,Callback callback) {
        try {
            byte[] keyBytes = KEY_SECURITY.getBytes("UTF-8");
            String strResult = decrypt(Base64.decode(encryptedData, Base64.NO_WRAP), keyBytes);
            callback.invoke(strResult);
        } catch (Exception e) {
        }
    }

    /**
     * 解密
     */
    public static String decrypt(byte[] data, byte[] key) throws Exception {
        // Uses the same transformation and key handling as encrypt, so one method's output is
        // valid input for the other.
        Key k = new SecretKeySpec(key, KEY_ALGORITHM);
        Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, k);
        return new String(cipher.doFinal(data),"UTF-8");
    }

    /**
     * 加密
     */
    public byte[] encrypt(byte[] data, byte[] key) throws Exception {
        // Returns raw cipher bytes; callers Base64-encode them for transport.
        Key k = new SecretKeySpec(key, KEY_ALGORITHM);
        Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, k);
        return cipher.doFinal(data);
    }

    /**
     * ||||||||||| 沉浸式状态栏 |||||||||||
     */
    @ReactMethod
    public void setupLightStatusBar() {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when the activity instance has not been set.
                if (MainActivity.instance != null) {
                    MainActivity.instance.setLightStatusBar();
                }
            }
        });
    }

    //状态栏黑色
    @ReactMethod
    public void setupDarkStatusBar() {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.instance != null) {
                    MainActivity.instance.setDarkStatusBar();
                }
            }
        });
    }

    //状态栏白色
    @ReactMethod
    public void setupWhiteStatusBar() {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.instance != null) {
                    MainActivity.instance.setWhiteStatusBar();
                }
            }
        });
    }

    /**
     * 微信支付
     */
    @ReactMethod
    public void WXPay(String JSPayReq, final Callback callback){
        // The request string is passed on unchanged, and the utility answers the callback itself.
        Log.i("微信支付.aaaa",JSPayReq);
        wxpay = new WxPayUtility();
        wxpay.payAction(JSPayReq,callback);
    }

    @ReactMethod
    public void AliPay(String JSPayReq, final Callback callback) {
        Log.i("支付宝支付.aaaa",JSPayReq);
        // Same pattern as WXPay, with its own static field.
        alipay = new AlipayUtility();
        alipay.payAction(JSPayReq, callback);
    }

    @ReactMethod
    public void CompositePic(ReadableArray imagesUrl, String userIcon, String userName, String brandName, String productName, String discountPriceDesc,
                             String RMBPrice, String miniQRCodePic, Promise promise) {
        List<String> paths = new ArrayList<>();
        String wxIconPath = "";
        if(!TextUtils.isEmpty(userIcon)) {
            wxIconPath = this.download(userIcon, "wxicon.jpg");
        }

        String miniQRCodePicPath = "";
        if(!TextUtils.isEmpty(miniQRCodePic)) {
            miniQRCodePicPath = this.download(miniQRCodePic, "miniQRcode.jpg");
        }
        for (int i = 0; i < imagesUrl.size(); i++) {
            String imageUrl = imagesUrl.getString(i);
            if(imageUrl.indexOf("file://") > -1) {
                String path = imageUrl.substring(7, imageUrl.length());
                String savePath = this.getReactApplicationContext().getExternalCacheDir() + "/" + i + ".jpg";
                this.copyFile(path, savePath);
                paths.add("file://" + savePath);
            }else {
                String fileName = i + ".jpg";
                String path = this.download(imageUrl, fileName);
                // One failed remote image rejects the whole promise with "download_failed" and
                // that URL before any bitmap is built.
                if (path == null) {
                    promise.reject("download_failed", imageUrl);
                    return;
                }
                paths.add(path);
            }
        }
        Bitmap bitmap = null;
        Bitmap productBit = null;
        Bitmap wxIconBit = null;
        Bitmap miniQRCodeBit = null;

        if (!TextUtils.isEmpty(miniQRCodePicPath)) {
            // The QR code stays null when no URL was given or its download failed.
            miniQRCodeBit = BitmapFactory.decodeFile(miniQRCodePicPath.substring(7, miniQRCodePicPath.length()));
        }
        // The layout is chosen by image count, and the icon decides between the user and no-user
        // variants.
        if (paths.size() == 1) {
            productBit = PicUtils.comp(BitmapFactory.decodeFile(paths.get(0).substring(7, paths.get(0).length())));
            if (!TextUtils.isEmpty(wxIconPath)) {
                wxIconBit = BitmapFactory.decodeFile(wxIconPath.substring(7, wxIconPath.length()));
                bitmap = PicUtils.newBitmapOne(productBit, wxIconBit, miniQRCodeBit, userName, brandName, productName, discountPriceDesc, RMBPrice);
            } else {
                bitmap = PicUtils.newBitmapOneHasNoUserIcon(productBit, miniQRCodeBit, brandName, productName, discountPriceDesc, RMBPrice);
            }
        } else if (paths.size() == 4) {
            if (!TextUtils.isEmpty(wxIconPath)) {
                wxIconBit = BitmapFactory.decodeFile(wxIconPath.substring(7, wxIconPath.length()));
                bitmap = PicUtils.newBitmapFour(PicUtils.comp(BitmapFactory.decodeFile(paths.get(0).substring(7, paths.get(0).length()))),
                        PicUtils.comp(BitmapFactory.decodeFile(paths.get(1).substring(7, paths.get(0).length()))),
                        PicUtils.comp(BitmapFactory.decodeFile(paths.get(2).substring(7, paths.get(0).length()))),
                        PicUtils.comp(BitmapFactory.decodeFile(paths.get(3).substring(7, paths.get(0).length()))), wxIconBit, miniQRCodeBit, userName, brandName, productName, discountPriceDesc, RMBPrice);
            } else {
                bitmap = PicUtils.newBitmapFourNoUserIcon(PicUtils.comp(BitmapFactory.decodeFile(paths.get(0).substring(7, paths.get(0).length()))),
                        PicUtils.comp(BitmapFactory.decodeFile(paths.get(1).substring(7, paths.get(0).length()))),
                        PicUtils.comp(BitmapFactory.decodeFile(paths.get(2).substring(7, paths.get(0).length()))),
                        PicUtils.comp(BitmapFactory.decodeFile(paths.get(3).substring(7, paths.get(0).length()))), miniQRCodeBit, brandName, productName, discountPriceDesc, RMBPrice);
            }
        }
        // The current time in milliseconds in the name keeps successive posters from overwriting
        // each other.
        String bitmapPath = this.getReactApplicationContext().getExternalCacheDir() + "/" + System.currentTimeMillis() + ".jpg";
        PicUtils.saveImg(bitmap, bitmapPath);
        String imageFinalPath = "file://" + bitmapPath;
        promise.resolve(imageFinalPath);
    }


    /**
     * Merges up to four images into one bitmap with a layout chosen by count; from the fifth image
     * on, only the first four are drawn.
     */
    @ReactMethod
    public void downloadImage(ReadableArray imagesUrl, Promise promise) {
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < imagesUrl.size(); i++) {
            String imageUrl = imagesUrl.getString(i);
            if(imageUrl.indexOf("file://") > -1) {
                String path = imageUrl.substring(7, imageUrl.length());
                String savePath = this.getReactApplicationContext().getExternalCacheDir() + "/" + i + ".jpg";
                this.copyFile(path, savePath);
                paths.add("file://" + savePath);
            }else {
                String fileName = i + ".jpg"; //缓存文件名
                String path = this.download(imageUrl, fileName); //联网获取图片并返回本地路径
                if (path == null) {
                    promise.reject("download_failed", imageUrl);
                    return;
                }
                paths.add(path);
            }
        }
        Bitmap bitmap = null;
        if(paths.size() == 1) {
            bitmap = PicUtils.newBitmap(PicUtils.comp(BitmapFactory.decodeFile(paths.get(0).substring(7, paths.get(0).length()))));
        }else if(paths.size() == 2) {
            bitmap = PicUtils.newBitmap2(PicUtils.comp(BitmapFactory.decodeFile(paths.get(0).substring(7, paths.get(0).length()))),PicUtils.comp(BitmapFactory.decodeFile(paths.get(1).substring(7, paths.get(0).length()))));
        }else if(paths.size() == 3) {
            bitmap = PicUtils.newBitmap3(PicUtils.comp(BitmapFactory.decodeFile(paths.get(0).substring(7, paths.get(0).length()))),PicUtils.comp(BitmapFactory.decodeFile(paths.get(1).substring(7, paths.get(0).length()))),PicUtils.comp(BitmapFactory.decodeFile(paths.get(2).substring(7, paths.get(0).length()))));
        }else if(paths.size() >= 4) {
            bitmap = PicUtils.newBitmap4(PicUtils.comp(BitmapFactory.decodeFile(paths.get(0).substring(7, paths.get(0).length()))),
                    PicUtils.comp(BitmapFactory.decodeFile(paths.get(1).substring(7, paths.get(0).length()))),
                    PicUtils.comp(BitmapFactory.decodeFile(paths.get(2).substring(7, paths.get(0).length()))),
                    PicUtils.comp(BitmapFactory.decodeFile(paths.get(3).substring(7, paths.get(0).length()))));
        }
        // Fixed name, so each call overwrites the previous merged image.
        String bitmapPath = this.getReactApplicationContext().getExternalCacheDir() + "/" + "100.jpg";
        PicUtils.saveImg(bitmap, bitmapPath);

        List<String> imagePaths = new ArrayList<String>();
        imagePaths.add("file://" + bitmapPath);
        JSONArray array = new JSONArray(imagePaths);
        promise.resolve(array.toString());
    }

    /**
     * Copies in 1444-byte chunks; a missing source writes nothing and raises no error, and
     * exceptions are printed and swallowed.
     */
    public void copyFile(String oldPath, String newPath) {
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                // try-with-resources closes both streams even when a read or write throws.
                try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();

        }
    }

    public String download(String imageUrl, String fileName) {
        String bitmapPath = this.getReactApplicationContext().getExternalCacheDir() + "/" + fileName;
        try {
            File f = new File(bitmapPath);
            File dir = f.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A non-200 answer gives null data, which makes the write throw; the catch then
            // returns null.
            byte[] data = this.getImage(imageUrl);
            try (FileOutputStream os = new FileOutputStream(f)) {
                os.write(data);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
            return null;
        }

        return "file://" + bitmapPath;
    }

    /**
     * Returns the body for HTTP 200 and null for other non-error codes; error statuses make
     * getInputStream throw before the code is checked.
     */
    public byte[] getImage(String imageUrl) throws Exception {
        URL url = new URL(imageUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // A 5-second connect timeout.
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        InputStream inStream = conn.getInputStream();
        return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? readStream(inStream) : null;
    }

    /**
     * Reads to end of stream in 1024-byte steps, then closes both streams.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }


    /**
     * 升级
     */
    @ReactMethod
    public void downLoadApk(String downLoadUrl){
        // Cleared so progress events flow again for this download.
        downLoadSuccess = false;
        // The file goes into the current activity's external cache dir, and this module receives
        // the progress and completion callbacks.
        Downloader.getInstance().addDownloadQueue(getCurrentActivity().getExternalCacheDir().getAbsolutePath(), downLoadUrl, DBuyModule.this);
    }

    @Override
    public void startDownload() {

    }

    @Override
    public void downloading(int total, int current) {
        // Sends "current/total", such as "512/2048"; after success, late progress calls are
        // dropped so no progress follows the "success" event.
        if (!downLoadSuccess) {
            Message message = new Message();
            message.obj = current + "/" + total;
            message.what = UPDATE_APK;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void downloaded(boolean success, String absolutePath, String url) {
        if (success) {
            Message message = Message.obtain();
            message.obj = "success";//安装包下载成功
            message.what = UPDATE_APK;
            mHandler.sendMessage(message);
            // Set before installAPK so that any further downloading calls send nothing.
            downLoadSuccess = true;
            installAPK(getCurrentActivity(), absolutePath);
        } else {
            // A failed download removes its partial file.
            delFile(absolutePath);
        }
    }

    private void delFile(String path) {
        File f = new File(path);
        f.delete();
    }

    /**
     * Copies the APK at apkPath into cache/temp.apk and returns that path, or null when opening or
     * copying fails.
     */
    public String retrieveApkFromDir(Context context, String apkPath) {
        FileInputStream is = null;
        String path = null;
        try {
            is = new FileInputStream(apkPath);
            File dir = context.getExternalCacheDir();
            path = retrieveApkFromInputStream(dir, is);
        }catch (IOException e){
            e.printStackTrace();
        }
        return path;
    }

    private static String retrieveApkFromInputStream(File dir, InputStream is) {
        String path = null;
        FileOutputStream fos = null;
        try {
            // An existing temp.apk is deleted and recreated so no old bytes are left; on an IO
            // error the path becomes null, and finally closes both streams.
            path = dir.getAbsolutePath() + "/temp.apk";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int len;
            while ((len = is.read(temp)) > 0) {
                fos.write(temp, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            path = null;
        }finally {
            try {
                if(is != null){
                    is.close();
                }
                if(fos != null){
                    fos.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return path;
    }


    public static void installAPK(Context context, String path) {
        // A null path shows a toast instead of starting the installer.
        if (null == path) {
            Toast.makeText(context, "安装包不完整", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // Runs chmod on the file before install; failures are printed and installation still
            // goes ahead.
            String command = "chmod " + "777" + " " + path;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            fileUri = FileProvider.getUriForFile(MainApplication.getAppContext(), "com.norrera.provider", new File(path));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else{
            fileUri =Uri.fromFile(new File(path));
        }
        // The package-archive MIME type makes the system installer handle the intent.
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }


    /**
     * JavaScript receives the event by subscribing to eventName on the device event emitter.
     */
    public void sendEventToJs(String eventName, Object params) {
        getReactApplicationContext()
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(eventName, params);
    }


    @ReactMethod
    public void olineButtonTapSku(String skuNo, String pic, String productName, String fromType) {
        // Permissions are requested through the chat SDK just before the chat opens.
        String permissions[] = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
        };
        //作为demo写在这里，建议在MainActivity加载之前要获取电话读取权限，不然会出现一些数据上传不完整情况
        Ntalker.getExtendInstance().ntalkerSystem().requestPermissions(getCurrentActivity(), permissions);

        try {
            // Exceptions while starting the chat are swallowed.
            XNUtils.INSTANCE.startChat(getCurrentActivity(), fromType, skuNo, productName, pic);
        }catch (Exception e){

        }
    }

    @ReactMethod
    public void nTalkerLogin(String uid, String unickName) {
        try {
            // Login goes ahead only when both id and nickname are non-empty; otherwise a toast
            // asks the user to log in.
            if(!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(unickName)) {
                XNUtils.INSTANCE.login(uid, unickName, 0);
            }else {
                showToast("请先登录");
            }
        } catch (Exception e) {

        }
    }

    @ReactMethod
    public void nTalkerLogout() {
        try {
            // Exceptions from logout are swallowed.
            XNUtils.INSTANCE.logout();
        } catch (Exception e) {

        }
    }

    @ReactMethod
    public void downloadShareImage(ReadableArray imagesUrl, Promise promise) {
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < imagesUrl.size(); i++) {
            String imageUrl = imagesUrl.getString(i);
            if(TextUtils.isEmpty(imageUrl) || imageUrl.contains("placeholder")) {
                continue;
            }
            if(imageUrl.contains("file://")) {
                paths.add(imageUrl);
            }else {
                String fileName = i + ".jpg";
                String path = this.download(imageUrl, fileName);
                if (path == null) {
                    // A failed download rejects the promise with "download_failed" and stops the
                    // method.
                    promise.reject("download_failed", imageUrl);
                    return;
                }
                paths.add(path);
            }
        }
        List<String> imagePaths = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            Bitmap bitmap = PicUtils.compressImage(BitmapFactory.decodeFile(paths.get(i).substring(7, paths.get(i).length())));
            // The name is the index within paths followed by "100", so the second image becomes
            // "1100.jpg".
            String bitmapPath = this.getReactApplicationContext().getExternalCacheDir() + "/" + i + "100.jpg";
            PicUtils.saveImg(bitmap, bitmapPath);
            imagePaths.add("file://" + bitmapPath);
        }
        JSONArray array = new JSONArray(imagePaths);
        promise.resolve(array.toString());
    }

    @ReactMethod
    public void showDoubleWheelPicker(String jsonParams, String firstIndex, String secondIndex, Callback callback) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built on the UI queue thread with MainActivity.instance as its
                // context.
                WheelDoublePickerDialog wheelDoublePickerDialog = new WheelDoublePickerDialog(MainActivity.instance);
                JSONObject jsonObject;
                try {
                    // If the JSON cannot be parsed, the dialog still opens without the object info
                    // or start indexes.
                    jsonObject = new JSONObject(jsonParams);
                    wheelDoublePickerDialog.setObjectInfo(jsonObject, firstIndex, secondIndex);
                }catch (Exception e){

                }
                wheelDoublePickerDialog.show(callback);
            }
        });
   }

    // 微信授权登录之后的获取 unionId 的广播
    public class LoadWXBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String json = intent.getStringExtra("data");
            try{
                JSONObject jsonUserInfo = new JSONObject(json);
                // Missing unionid, nickname or sex become ""; optString without a default also
                // gives "" for openid and headimgurl.
                String unionId = jsonUserInfo.optString("unionid", "");
                String nickName = jsonUserInfo.optString("nickname", "");
                String sex = jsonUserInfo.optString("sex", "");
                String openId = jsonUserInfo.optString("openid");
                String headUrl = jsonUserInfo.optString("headimgurl");
                WritableMap map = new WritableNativeMap();
                map.putString("openid", openId);
                map.putString("unionid", unionId);
                map.putString("sex", sex);
                map.putString("nickname", nickName);
                map.putString("headimgurl", headUrl);
                wxLoginCallBack.invoke(map);
                // Unregistering and clearing the field stops weixinLogin from unregistering it a
                // second time, which would throw IllegalArgumentException; if the JSON fails to
                // parse, the receiver stays registered.
                context.unregisterReceiver(broadcast);
                broadcast = null;
            }catch (Exception e){

            }
        }
    }
}
