/*
 * Registers TTImageView with React Native under the name RCTTTImageViewAndroid. Each JS instance
 * gets a new view from createViewInstance, and its "params" string prop goes to setParams, which
 * parses it as JSON.
 */
package com.norrera.common.NativeViews;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class TTImageViewManager extends SimpleViewManager<TTImageView> {
    private static final String REACT_CLASS = "RCTTTImageViewAndroid";

    public TTImageViewManager() {
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected TTImageView createViewInstance(ThemedReactContext reactContext) {
        return new TTImageView(reactContext);
    }

    @ReactProp(name = "params", customType = "String")
    public void setParams(TTImageView view, @Nullable String param) {
        view.setParams(param);
    }

    @Override
    public void receiveCommand(final TTImageView root, int commandId, @javax.annotation.Nullable ReadableArray args) {
        super.receiveCommand(root, commandId, args);
    }
}
