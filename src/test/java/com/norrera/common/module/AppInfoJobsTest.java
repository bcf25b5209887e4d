/*
 * Robolectric tests on a 360x640dp xhdpi screen, which is 720x1280 pixels at density 2. They cover
 * StorageModule's stored values, DBuyModule's app description, first-run check, base params,
 * encoding round trips, toast and status bar modes, and the helpers for the server address,
 * channel and image cache directory. Callback-style module methods are read through call(), which
 * depends on each method invoking its callback before returning.
 */
package com.norrera.common.module;

import static com.norrera.TestSupport.module;
import static com.norrera.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.WritableNativeArray;
import com.norrera.MainApplication;
import com.norrera.R;
import com.norrera.TestSupport;
import com.norrera.TestSupport.Calls;
import com.norrera.common.datacontroller.DataController;
import com.norrera.common.utils.ChannelUtils;
import com.norrera.common.utils.FileUtils;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppInfoJobsTest {
    private DBuyModule dbuy;
    private StorageModule storage;
    private ReactInstanceManager host;

    @Before
    public void setUp() {
        host = startApp();
        dbuy = module(host, "DBuyModule");
        storage = module(host, "StorageModule");
    }

    /**
     * Returns the first argument of the first callback, or null when the callback was invoked with
     * no arguments.
     */
    private Object call(java.util.function.Consumer<Calls> method) {
        Calls calls = new Calls();
        method.accept(calls);
        return calls.list.get(0).length == 0 ? null : calls.list.get(0)[0];
    }

    @Test
    public void valuesAreStoredAndReadBack() {
        // An unset key calls back with null.
        assertNull(call(c -> storage.getValue("token", c)));
        call(c -> storage.setValue("token", "t-1", c));
        assertEquals("t-1", call(c -> storage.getValue("token", c)));
    }

    @Test
    public void arraysAreStoredCommaJoinedAndAnEmptyArrayKeepsTheOldValue() {
        WritableNativeArray history = new WritableNativeArray();
        history.pushString("a");
        history.pushString("b");
        call(c -> storage.setObject(history, "history", c));
        // An array is stored as its items joined with trailing commas, "a,b,", and objectForKey
        // splits that back into a list.
        assertEquals("a,b,", call(c -> storage.getValue("history", c)));
        assertEquals("[a, b]", call(c -> storage.objectForKey("history", c)).toString());

        Calls calledBack = new Calls();
        // An empty array still calls back once but leaves the stored value unchanged.
        storage.setObject(new WritableNativeArray(), "history", calledBack);
        assertEquals(1, calledBack.list.size());
        assertEquals("[a, b]", call(c -> storage.objectForKey("history", c)).toString());
        // A key that was never set reads back as an empty list.
        assertEquals("[]", call(c -> storage.objectForKey("never", c)).toString());
    }

    @Test
    public void initializeDescribesTheAppAndTheScreen() throws Exception {
        // The device id set on the telephony shadow is what initialize reports as imei.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        JSONObject info = new JSONObject((String) call(c -> dbuy.initialize(c)));

        assertEquals("1.1.1", info.getString("appVersion"));
        // The screen size is given in dp: 720 pixels divided by density 2 is 360.
        assertEquals(360, info.getInt("screenW"));
        assertEquals(640, info.getInt("screenH"));
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int statusBar = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
        // The status bar height is likewise halved and truncated, so 49 pixels would give 24.
        assertEquals((int) (statusBar / 2f), info.getInt("statusbarHeight"));
        assertTrue(info.getBoolean("fullScreen"));
        assertTrue(info.getBoolean("isFirstRun"));
        assertEquals("https://app.storefront.example/", info.getString("apiServer"));
        assertEquals("860000000000001", info.getString("imei"));
    }

    @Test
    public void firstRunIsJudgedAgainstTheStoredAppVersion() throws Exception {
        // The result is "1" while no appVersion is stored or the stored one differs from the
        // current 1.1.1, and "0" once it matches; initialize's isFirstRun follows the same value.
        assertEquals("1", call(c -> dbuy.isFirstRunApp(c)));
        call(c -> storage.setValue("appVersion", "1.1.0", c));
        assertEquals("1", call(c -> dbuy.isFirstRunApp(c)));
        call(c -> storage.setValue("appVersion", "1.1.1", c));
        assertEquals("0", call(c -> dbuy.isFirstRunApp(c)));
        assertTrue(!new JSONObject((String) call(c -> dbuy.initialize(c))).getBoolean("isFirstRun"));
    }

    @Test
    public void baseParamNamesPlatformChannelAndVersion() throws Exception {
        JSONObject param = new JSONObject((String) call(c -> dbuy.baseParam(c)));
        assertEquals("android", param.getString("platform"));
        assertEquals("tencent", param.getString("channel"));
        assertEquals("1.1.1", param.getString("appVersion"));
        // Unlike initialize, baseParam reports the screen width in pixels, as a string.
        assertEquals("720", param.getString("screenW"));
    }

    @Test
    public void serverAddressFallsBackToTheDefaultUntilOneIsStored() {
        assertEquals("https://app.storefront.example/", DataController.getServerAddress());
        DataController.setServerAddress("http://127.0.0.1:8080/");
        assertEquals("http://127.0.0.1:8080/", DataController.getServerAddress());
        // Storing an empty address brings back the default address.
        DataController.setServerAddress("");
        assertEquals("https://app.storefront.example/", DataController.getServerAddress());
    }

    @Test
    public void aesAndBase64RoundTrip() {
        String secret = "订单 A-1024";
        String encrypted = (String) call(c -> dbuy.nativeAESEncrypt(secret, c));
        assertNotEquals(secret, encrypted);
        // The value returned by nativeAESEncrypt goes back through nativeDESEncrypt to the
        // original text, including the non-ASCII characters.
        assertEquals(secret, call(c -> dbuy.nativeDESEncrypt(encrypted, c)));

        String encoded = (String) call(c -> dbuy.nativeBase64Encode(secret, c));
        assertEquals(secret, call(c -> dbuy.nativeBase64Decode(encoded, c)));
    }

    @Test
    public void setupReactContextAndToast() {
        // setupReactContext copies the host's current context into MainApplication's static field.
        dbuy.setupReactContext();
        assertSame(host.getCurrentReactContext(), MainApplication.reactContext);

        // An empty message shows no toast; each toast call is checked only after idling, since the
        // toast appears through the main looper.
        dbuy.showToast("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        dbuy.showToast("已加入购物车");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusBarBecomesImmersiveBlackOrWhite() {
        Window window = TestSupport.activity.getWindow();
        // Light mode makes the bar transparent and lays the content out under it; dark mode sets
        // black and clears all UI flags; white mode sets white with only the light-status-bar
        // flag.
        dbuy.setupLightStatusBar();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        assertTrue((window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);

        dbuy.setupDarkStatusBar();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLACK, window.getStatusBarColor());
        assertEquals(0, window.getDecorView().getSystemUiVisibility());

        dbuy.setupWhiteStatusBar();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.WHITE, window.getStatusBarColor());
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, window.getDecorView().getSystemUiVisibility());
    }

    @Test
    public void channelComesFromTheManifestOrTheAdmasterString() {
        Application app = RuntimeEnvironment.getApplication();
        // Without the isOpenAdmaster flag, the channel name comes from the manifest and maps to id
        // "20".
        assertEquals("tencent", ChannelUtils.getChannelName(app));
        assertEquals("20", ChannelUtils.getChannelIdByChannelName(app));

        Resources real = app.getResources();
        // This Resources object reports isOpenAdmaster as true and leaves every other resource as
        // it is, so the channel id comes from the channelId string resource instead.
        Resources admaster = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id == R.bool.isOpenAdmaster || super.getBoolean(id);
            }
        };
        Context context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return admaster;
            }
        };
        assertEquals(real.getString(R.string.channelId), ChannelUtils.getChannelIdByChannelName(context));
        assertNotEquals("20", ChannelUtils.getChannelIdByChannelName(context));
    }

    @Test
    public void imageCacheDirIsUnderTheExternalCacheOrElseTheFilesDir() {
        Application app = RuntimeEnvironment.getApplication();
        // With external storage mounted, the image cache goes under the external cache dir and the
        // directory is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileUtils.getInstance().init(app);
        assertEquals(app.getExternalCacheDir().getPath() + "/image/", FileUtils.getInstance().getImageCacheDir());
        assertTrue(new File(FileUtils.getInstance().getImageCacheDir()).isDirectory());

        // init runs again after the storage state changes, because the directory is chosen in
        // init; with storage removed it falls back to the files dir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        FileUtils.getInstance().init(app);
        assertEquals(app.getFilesDir().getAbsolutePath() + "/dbuy/image/", FileUtils.getInstance().getImageCacheDir());
    }
}
