/*
 * Hosts the React screen and exposes itself through the static instance field from onCreate until
 * its own onDestroy. onResume hands it to the application's ReactInstanceManager, and the three
 * public status-bar methods share one helper.
 */
package com.norrera;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The React host's activity: each resume makes it the modules' current activity.
 */
public class MainActivity extends Activity {

    public static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MainApplication) getApplication()).getReactInstanceManager().onHostResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer MainActivity may already have replaced instance by the time an older one is
        // destroyed; this check keeps the newer one.
        if (instance == this) {
            instance = null;
        }
    }

    // 沉浸式：内容延伸到透明状态栏之下
    public void setLightStatusBar() {
        setStatusBar(Color.TRANSPARENT, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    // 黑色状态栏，浅色图标
    public void setDarkStatusBar() {
        setStatusBar(Color.BLACK, 0);
    }

    // 白色状态栏，深色图标
    public void setWhiteStatusBar() {
        setStatusBar(Color.WHITE, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * setStatusBarColor only shows once FLAG_TRANSLUCENT_STATUS is cleared and
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set. setSystemUiVisibility replaces every flag, so
     * setDarkStatusBar's 0 also drops the light-icon and layout flags the other two set.
     */
    private void setStatusBar(int color, int systemUiVisibility) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
    }
}
