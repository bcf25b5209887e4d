/*
 * Robolectric tests that drive DBuyModule's APK download and its two-wheel picker dialog, plus a
 * standalone WheelView fling. Each test starts the app in setUp and takes DBuyModule from the
 * running React host. Download tests serve bytes from a local Server and read the events the
 * module pushes through the React context's event listener. Picker tests open the dialog, idle the
 * main looper so that posted work runs, and then take the dialog from ShadowDialog. Helpers render
 * the dialog window to a bitmap, so the checks rest on what the wheels actually draw.
 */
package com.norrera.common.control;

import static com.norrera.TestSupport.module;
import static com.norrera.TestSupport.startApp;
import static com.norrera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.ReactInstanceManager;
import com.norrera.R;
import com.norrera.TestSupport;
import com.norrera.TestSupport.Calls;
import com.norrera.TestSupport.Server;
import com.norrera.common.control.wheelpicker.ArrayWheelAdapter;
import com.norrera.common.control.wheelpicker.WheelView;
import com.norrera.common.module.DBuyModule;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndPickerJobsTest {
    /**
     * Key order matters: the start indices "1" and "2" used below pick the second key and the
     * third entry of that key's list, as the confirm result shows.
     */
    private static final String CITIES = "{\"浙江\":[\"杭州\",\"宁波\"],\"江苏\":[\"南京\",\"苏州\",\"无锡\"],\"广东\":[\"广州\"]}";
    private ReactInstanceManager host;
    private DBuyModule dbuy;

    @Before
    public void setUp() {
        host = startApp();
        dbuy = module(host, "DBuyModule");
    }

    @Test
    public void apkDownloadReportsProgressAndStartsTheInstaller() throws Exception {
        // The list is synchronized because the listener can add events while waitFor reads the
        // list from the test thread.
        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        // Each event is kept as "name data", for example "downloading 12000/50000" or "downloading
        // success".
        host.getCurrentReactContext().setEventListener((name, data) -> events.add(name + " " + data));
        try (Server server = new Server()) {
            // The 50000 zero bytes give a known size, which must show up as the total in the
            // progress events and as the length of the saved file.
            server.answer("/app.apk", 200, "application/octet-stream", new byte[50000]);
            dbuy.downLoadApk(server.url("/app.apk"));
            waitFor(() -> events.contains("downloading success"));

            // The first event must be a progress event whose total equals the full body length.
            assertTrue(events.get(0).matches("downloading \\d+/50000"));
            // The finished download must be handed to the package installer through a content URI
            // that grants read permission.
            Intent install = shadowOf(TestSupport.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("com.norrera.provider", install.getData().getAuthority());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // The download is saved in the external cache, under the URL-encoded download URL as
            // its file name.
            File apk = new File(TestSupport.activity.getExternalCacheDir(), URLEncoder.encode(server.url("/app.apk"), "UTF-8"));
            assertEquals(50000, apk.length());

            events.clear();
            // The different query string gives a different file name, so a second full download
            // runs and reports progress from the start.
            dbuy.downLoadApk(server.url("/app.apk?again"));
            waitFor(() -> events.contains("downloading success"));
            assertTrue(events.get(0).matches("downloading \\d+/50000"));
            // A zero-length body must still end in a success event.
            server.answer("/empty.apk", 200, "application/octet-stream", new byte[0]);
            events.clear();
            dbuy.downLoadApk(server.url("/empty.apk"));
            waitFor(() -> events.contains("downloading success"));
        }
    }

    @Test
    public void aFailedApkDownloadLeavesNoFile() throws Exception {
        try (Server server = new Server()) {
            server.answer("/gone.apk", 404, "{}");
            File apk = new File(TestSupport.activity.getExternalCacheDir(), URLEncoder.encode(server.url("/gone.apk"), "UTF-8"));
            dbuy.downLoadApk(server.url("/gone.apk"));
            // The test waits until the server has seen the request, sleeps so the failed download
            // can finish, and then idles the main looper so any posted work runs before the
            // checks.
            waitFor(() -> !server.requests.isEmpty());
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(apk.exists());
            assertEquals(null, shadowOf(TestSupport.activity).getNextStartedActivity());
        }
    }

    /**
     * Shows the picker at the given start indices, idles so that the dialog can appear, and
     * returns the most recent dialog.
     */
    private AlertDialog showPicker(String first, String second, Calls picked) {
        dbuy.showDoubleWheelPicker(CITIES, first, second, picked);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void pickerStartsAtTheIndicesAndConfirmCallsBack() {
        Calls picked = new Calls();
        AlertDialog dialog = showPicker("1", "2", picked);
        dialog.findViewById(R.id.dialog_button_affirm).performClick();

        assertFalse(dialog.isShowing());
        assertEquals("[江苏, 无锡]", java.util.Arrays.toString(picked.list.get(0)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void turningTheLeftWheelRefillsTheRightOne() {
        Calls picked = new Calls();
        AlertDialog dialog = showPicker("1", "2", picked);
        // The right wheel's middle row is captured before the drag, so a change in its pixels
        // after the drag shows that the wheel was refilled.
        int[] rightBefore = middleRow(dialog, R.id.right_picker_wheel);
        // More than 50 dark pixels means the selected row holds drawn text, not just background.
        assertTrue(darkPixels(middleRow(dialog, R.id.left_picker_wheel)) > 50);
        assertTrue(darkPixels(rightBefore) > 50);

        WheelView left = dialog.findViewById(R.id.left_picker_wheel);
        // middleRow assumes five visible rows, so a drag of one fifth of the height plus 5 pixels
        // moves the wheel by about one row.
        drag(left, -(left.getHeight() / 5 + 5));
        // One second of idling lets the scroll settle on a row before the wheel is sampled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int[] rightAfter = middleRow(dialog, R.id.right_picker_wheel);
        assertTrue(darkPixels(rightAfter) > 50);
        assertFalse(java.util.Arrays.equals(rightBefore, rightAfter));
        dialog.findViewById(R.id.dialog_button_affirm).performClick();

        // After the drag, confirm returns the first key and the first entry of its list, so the
        // right wheel was refilled and now stands at its first item.
        assertEquals("[浙江, 杭州]", java.util.Arrays.toString(picked.list.get(0)));
    }

    @Test
    public void aKeyWithAnEmptyListLeavesTheRightTitleEmpty() {
        Calls picked = new Calls();
        // The second key maps to an empty list, so selecting it leaves no entry for the right
        // wheel, and its value comes back as an empty string.
        dbuy.showDoubleWheelPicker("{\"浙江\":[\"杭州\"],\"海外\":[]}", "0", "0", picked);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.left_picker_wheel)).setCurrentItem(1);
        dialog.findViewById(R.id.dialog_button_affirm).performClick();
        assertEquals("[海外, ]", java.util.Arrays.toString(picked.list.get(0)));
    }

    @Test
    public void cancelAndTheEmptyAreaCloseWithoutACallback() {
        Calls picked = new Calls();
        // The cancel button and the empty area above the wheels are each clicked in a fresh
        // dialog, and each click must close it.
        for (int id : new int[]{R.id.dialog_button_cancel, R.id.whell_top_empty}) {
            AlertDialog dialog = showPicker("0", "0", picked);
            dialog.findViewById(id).performClick();
            assertFalse(dialog.isShowing());
        }
        // One Calls object is shared by both rounds, so an empty list proves that neither close
        // produced a callback.
        assertTrue(picked.list.isEmpty());
    }

    @Test
    public void aFlingTurnsTheWheelPastSeveralItemsAndTellsTheListeners() {
        // A standalone 30-item wheel in a 300x500 layout gives a fling enough items to pass.
        WheelView wheel = new WheelView(TestSupport.activity);
        String[] items = new String[30];
        for (int i = 0; i < items.length; i++) {
            items[i] = "item " + i;
        }
        wheel.setViewAdapter(new ArrayWheelAdapter<>(TestSupport.activity, items));
        TestSupport.activity.setContentView(wheel, new android.view.ViewGroup.LayoutParams(300, 500));
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> changes = new ArrayList<>();
        wheel.addChangingListener((w, oldValue, newValue) -> changes.add(newValue));

        // The finger moves up 200 pixels in 20 ms, which is fast enough to count as a fling rather
        // than a drag.
        long t = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 400, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 300, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150, 200, 0));
        // Five seconds of idle time let the fling animation run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // The wheel must end past item 3, and every reported new value must be larger than the one
        // before it.
        assertTrue(changes.toString(), changes.get(changes.size() - 1) > 3);
        for (int i = 1; i < changes.size(); i++) {
            assertTrue(changes.toString(), changes.get(i - 1) < changes.get(i));
        }
    }

    /** The pixels of the wheel's middle row, between its lines, as the dialog's window draws them. */
    private static int[] middleRow(AlertDialog dialog, int wheelId) {
        View decor = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        View wheel = decor.findViewById(wheelId);
        int[] at = new int[2];
        wheel.getLocationInWindow(at);
        // Each row is a fifth of the wheel's height; the sample starts two rows down plus 2 pixels
        // and is 4 pixels shorter than a row, which keeps the lines around the middle row out of
        // it. For a 500-pixel wheel, that is rows 202 to 297.
        int rowHeight = wheel.getHeight() / 5;
        int[] pixels = new int[wheel.getWidth() * (rowHeight - 4)];
        bitmap.getPixels(pixels, 0, wheel.getWidth(), at[0], at[1] + 2 * rowHeight + 2, wheel.getWidth(), rowHeight - 4);
        return pixels;
    }

    /**
     * Counts pixels whose red, green and blue channels are all below 100, meaning dark text on a
     * light background.
     */
    private static int darkPixels(int[] pixels) {
        int dark = 0;
        for (int pixel : pixels) {
            dark += Color.red(pixel) < 100 && Color.green(pixel) < 100 && Color.blue(pixel) < 100 ? 1 : 0;
        }
        return dark;
    }

    /**
     * Touches down at the view's centre and moves by dy. The moves are spread over two seconds, so
     * the gesture is slow, unlike the 20 ms fling in the test above.
     */
    private static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2, y = view.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
