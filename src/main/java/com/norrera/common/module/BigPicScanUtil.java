/*
 * Exposes to JavaScript two methods that open a full-screen image popup over the current activity.
 * Both copy the incoming array of picture strings into a list. Then, on the UI thread, they build
 * a BigPicPopWindow with the caller's callback, the list and the starting index, apply the popup
 * animation style, and show it anchored to the activity's decor view. A null or empty array does
 * nothing. The callback is handed to the popup, so when it runs depends on BigPicPopWindow.
 */
package com.norrera.common.module;

import com.norrera.R;
import com.norrera.common.image.BigPicPopWindow;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.UiThreadUtil;

import java.util.ArrayList;

public class BigPicScanUtil extends ReactContextBaseJavaModule {

    public BigPicScanUtil(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "BigPicScanUtil";
    }

    @ReactMethod
    public void showProductDetailBigPicAndDefalutIndex(ReadableArray readableArray, Integer index, final Callback callback) {
        final int position = index.intValue();
        if (readableArray != null && readableArray.size() > 0) {
            final ArrayList<String> pics = new ArrayList<>();
            for (int i = 0; i < readableArray.size(); i++) {
                pics.add(readableArray.getString(i));
            }
            // The popup must be created and shown on the UI thread, while React methods run on the
            // module thread. The list is filled beforehand, so the Runnable only reads a finished
            // copy.
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BigPicPopWindow popWindow = new BigPicPopWindow(getCurrentActivity(), callback, pics, position);
                    popWindow.setAnimationStyle(R.style.popwin_anim_style);
                    popWindow.show(getCurrentActivity().getWindow().getDecorView());
                    popWindow.setDismissPopListener(null);
                }
            });
        }
    }

    /**
     * Same behaviour as showProductDetailBigPicAndDefalutIndex.
     */
    @ReactMethod
    public void showProductDetailBigPic(ReadableArray readableArray,Integer index, final Callback callback) {
        final int position = index.intValue();
        if (readableArray != null && readableArray.size() > 0) {
            final ArrayList<String> pics = new ArrayList<>();
            for (int i = 0; i < readableArray.size(); i++) {
                pics.add(readableArray.getString(i));
            }

            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BigPicPopWindow popWindow = new BigPicPopWindow(getCurrentActivity(),callback, pics,position);
                    popWindow.setAnimationStyle(R.style.popwin_anim_style);
                    popWindow.show(getCurrentActivity().getWindow().getDecorView());
                    popWindow.setDismissPopListener(null);
                }
            });
        }
    }

}
