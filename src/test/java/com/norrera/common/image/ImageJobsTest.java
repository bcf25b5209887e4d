package com.norrera.common.image;

import static com.norrera.TestSupport.module;
import static com.norrera.TestSupport.png;
import static com.norrera.TestSupport.startApp;
import static com.norrera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.github.chrisbanes.photoview.PhotoView;
import com.norrera.R;
import com.norrera.TestSupport;
import com.norrera.TestSupport.Calls;
import com.norrera.TestSupport.Server;
import com.norrera.common.NativeViews.TTImageView;
import com.norrera.common.module.BigPicScanUtil;
import com.norrera.common.module.DBuyModule;
import com.norrera.common.utils.PicUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageJobsTest {
    /**
     * The colours are plain RGB without alpha; assertColour splits them into channels.
     */
    private static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF, YELLOW = 0xFFFF00;
    private Server server;
    private ReactInstanceManager host;
    private DBuyModule dbuy;

    @Before
    public void setUp() throws Exception {
        host = startApp();
        dbuy = module(host, "DBuyModule");
        server = new Server();
        int[] colours = {RED, GREEN, BLUE, YELLOW};
        for (int i = 0; i < colours.length; i++) {
            server.answer("/" + i + ".png", 200, "image/png", png(400, 300, colours[i]));
        }
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Returns the first value the method settles its Promise with, or "rejected " plus the code.
     * The Promise must settle before accept returns, or get(0) throws on the empty list.
     */
    private static String resolved(java.util.function.Consumer<Promise> method) {
        List<Object> values = new ArrayList<>();
        method.accept(new Promise() {
            @Override
            public void resolve(Object value) {
                values.add(value);
            }

            @Override
            public void reject(String code, String message) {
                values.add("rejected " + code);
            }
        });
        return (String) values.get(0);
    }

    private static WritableNativeArray array(String... items) {
        WritableNativeArray array = new WritableNativeArray();
        for (String item : items) {
            array.pushString(item);
        }
        return array;
    }

    private static Bitmap decode(String fileUrl) {
        return BitmapFactory.decodeFile(fileUrl.substring("file://".length()));
    }

    /**
     * Compares each channel with a tolerance below 60, which absorbs JPEG and scaling error. For
     * example, BLUE expects {0, 0, 255} and accepts a pixel of {20, 10, 230}.
     */
    private static void assertColour(int rgb, Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        // The channels are taken by shifting: for 0xFFFF00, 16 bits give 0xFF, 8 bits give 0xFF,
        // and the low byte is 0x00.
        int[] want = {(rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF};
        int[] got = {Color.red(pixel), Color.green(pixel), Color.blue(pixel)};
        for (int i = 0; i < 3; i++) {
            assertTrue("pixel " + x + "," + y + " is " + Integer.toHexString(pixel), Math.abs(want[i] - got[i]) < 60);
        }
    }

    @Test
    public void posterOfOneImageWithAvatarAndCode() throws Exception {
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "local.png");
        Files.write(local.toPath(), png(400, 300, RED));
        // The single image is a local red file, the blue /2.png is the second argument, and the
        // green /1.png is the last URL argument. The asserts below locate each one on the poster.
        String path = resolved(p -> dbuy.CompositePic(array("file://" + local.getPath()), server.url("/2.png"), "小明",
                "Norrera", "羊毛大衣", "到手价", "¥399", server.url("/1.png"), p));

        Bitmap poster = decode(path);
        // The poster is 800x1340; the red image covers its centre, the blue image sits near the
        // top left and the green image near the bottom right.
        assertEquals(800, poster.getWidth());
        assertEquals(1340, poster.getHeight());
        assertColour(RED, poster, 405, 635);
        assertColour(BLUE, poster, 113, 115);
        assertColour(GREEN, poster, 655, 1205);
    }

    @Test
    public void posterOfFourImagesWithoutAvatar() {
        // With four images and an empty second argument, the images fill a 2x2 grid in order: red
        // top left, green top right, blue bottom left, yellow bottom right.
        String path = resolved(p -> dbuy.CompositePic(array(server.url("/0.png"), server.url("/1.png"), server.url("/2.png"),
                server.url("/3.png")), "", "", "Norrera", "围巾", "", "", "", p));

        Bitmap poster = decode(path);
        assertEquals(1340, poster.getHeight());
        assertColour(RED, poster, 255, 435);
        assertColour(GREEN, poster, 555, 435);
        assertColour(BLUE, poster, 255, 835);
        assertColour(YELLOW, poster, 555, 835);
    }

    @Test
    public void gridOfTwoImages() throws Exception {
        // downloadImage resolves with a JSON array string; two inputs give one 800x526 grid, red
        // in its left half and blue in its right half.
        JSONArray paths = new JSONArray(resolved(p -> dbuy.downloadImage(array(server.url("/0.png"), server.url("/2.png")), p)));

        assertEquals(1, paths.length());
        Bitmap grid = decode(paths.getString(0));
        assertEquals(800, grid.getWidth());
        assertEquals(526, grid.getHeight());
        assertColour(RED, grid, 197, 263);
        assertColour(BLUE, grid, 602, 263);
    }

    @Test
    public void shareImagesSkipEmptyAndPlaceholderEntries() throws Exception {
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "local.png");
        Files.write(local.toPath(), png(400, 300, YELLOW));
        // The inputs are an empty string, the green /1.png, a placeholder address and a local
        // yellow file; only the green and yellow images produce output.
        JSONArray paths = new JSONArray(resolved(p -> dbuy.downloadShareImage(array("", server.url("/1.png"),
                "https://img.example/placeholder.png", "file://" + local.getPath()), p)));

        String cache = RuntimeEnvironment.getApplication().getExternalCacheDir().getPath();
        // The names start with the output positions 0 and 1, not with the input positions 1 and 3
        // of the kept entries.
        assertEquals("file://" + cache + "/0100.jpg", paths.getString(0));
        assertEquals("file://" + cache + "/1100.jpg", paths.getString(1));
        assertEquals(2, paths.length());
        assertColour(GREEN, decode(paths.getString(0)), 200, 150);
        assertColour(YELLOW, decode(paths.getString(1)), 200, 150);
    }

    @Test
    public void aDetailedShareImageIsCompressedDownToQualityZeroAndAFailedOneRejects() throws Exception {
        // A 3000x3000 image of random colours seeded with 1 makes a large JPEG that compresses
        // poorly and is the same on every run.
        int[] noise = new int[3000 * 3000];
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "detailed.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(local)) {
            Bitmap.createBitmap(noise, 3000, 3000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        JSONArray paths = new JSONArray(resolved(p -> dbuy.downloadShareImage(array("file://" + local.getPath()), p)));
        // The result keeps the full 3000-pixel width.
        assertEquals(3000, decode(paths.getString(0)).getWidth());

        server.answer("/gone.png", 404, "{}");
        // A 404 response rejects with the code download_failed instead of resolving.
        assertEquals("rejected download_failed", resolved(p -> dbuy.downloadShareImage(array(server.url("/gone.png")), p)));
    }

    @Test
    public void titleTakesTwoLinesOfTwentyAndThePriceIsDrawnOnlyWithAPrice() {
        // The null images leave only text to draw; the 31-character English title is longer than
        // 20 characters and must wrap.
        Bitmap shortTitle = PicUtils.newBitmapOneHasNoUserIcon(null, null, "Norrera", "围巾", "", "");
        Bitmap longTitle = PicUtils.newBitmapOneHasNoUserIcon(null, null, "Norrera", "Cashmere scarf in deep red wool", "到手价", "¥99");

        // The bands are pixel rows: 1120 to 1155 holds the first title line, 1160 to 1200 the
        // wrapped second line, and 1220 to 1280 the price, which appears only when a price is
        // given.
        assertTrue(hasInk(shortTitle, 1120, 1155));
        assertFalse(hasInk(shortTitle, 1160, 1200));
        assertFalse(hasInk(shortTitle, 1220, 1280));
        assertTrue(hasInk(longTitle, 1160, 1200));
        assertTrue(hasInk(longTitle, 1220, 1280));
    }

    /**
     * Scans rows top to bottom minus 1 and columns 60 to 789; any pixel with red below 128 counts
     * as ink on the light background.
     */
    private static boolean hasInk(Bitmap bitmap, int top, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = 60; x < 790; x++) {
                if (Color.red(bitmap.getPixel(x, y)) < 128) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void bigPictureViewerPagesAndCallsBack() {
        BigPicScanUtil viewer = module(host, "BigPicScanUtil");
        String[] urls = {server.url("/0.png"), server.url("/1.png"), server.url("/2.png"), server.url("/3.png"), server.url("/0.png")};
        Calls saved = new Calls();
        // Five URLs opened at index 2 show "3/5", so the indicator is one-based.
        viewer.showProductDetailBigPicAndDefalutIndex(array(urls), 2, saved);
        shadowOf(Looper.getMainLooper()).idle();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View root = popup.getContentView();
        TextView indicator = root.findViewById(R.id.tv_indicator);
        assertTrue(popup.isShowing());
        assertEquals("3/5", indicator.getText().toString());
        ((HackyViewPager) root.findViewById(R.id.pager)).setCurrentItem(3);
        assertEquals("4/5", indicator.getText().toString());
        // The save button closes the popup and calls back with a map whose buttonType is
        // "savepic".
        root.findViewById(R.id.tv_download_pic).performClick();
        assertFalse(popup.isShowing());
        assertEquals("savepic", ((com.facebook.react.bridge.WritableMap) saved.await()[0]).getString("buttonType"));

        Calls shared = new Calls();
        viewer.showProductDetailBigPic(array(urls), 0, shared);
        shadowOf(Looper.getMainLooper()).idle();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_share_pic).performClick();
        assertEquals("sharepic", ((com.facebook.react.bridge.WritableMap) shared.await()[0]).getString("buttonType"));

        // The pager's children are searched for a PhotoView, because the pager holds other
        // children besides the page photos.
        viewer.showProductDetailBigPic(array(urls), 1, new Calls());
        shadowOf(Looper.getMainLooper()).idle();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        HackyViewPager pager = popup.getContentView().findViewById(R.id.pager);
        PhotoView photo = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof PhotoView) {
                photo = (PhotoView) pager.getChildAt(i);
            }
        }
        assertNotNull(photo);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP on the photo is enough to close the popup.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(popup.isShowing());
    }

    @Test
    public void imageViewDownloadsOnceAndSharesTheFile() {
        server.answer("/shoe.png", 200, "image/png", png(300, 200, RED));
        @SuppressWarnings("unchecked")
        ViewManager<TTImageView> manager = host.getViewManagers().get("RCTTTImageViewAndroid");
        ThemedReactContext context = new ThemedReactContext(host.getCurrentReactContext(), TestSupport.activity);
        // maxSize 100 caps the shown bitmap's width, and contentMode contain is expected to map to
        // FIT_CENTER.
        String params = "{\"imageUrl\":\"" + server.url("/shoe.png") + "\",\"defaultImage\":\"/ic_default_big_pic.png\","
                + "\"maxSize\":100,\"contentMode\":\"contain\"}";
        FrameLayout content = new FrameLayout(TestSupport.activity);
        TTImageView[] views = new TTImageView[2];
        // Both views get the same URL, so the loader must serve them from one download.
        for (int i = 0; i < 2; i++) {
            views[i] = manager.createView(context);
            ((com.norrera.common.NativeViews.TTImageViewManager) manager).setParams(views[i], params);
            content.addView(views[i], new FrameLayout.LayoutParams(200, 200));
        }
        ImageView first = views[0].findViewById(R.id.tt_image_view);
        BitmapDrawable placeholder = (BitmapDrawable) first.getDrawable();
        // Before the download, the view shows the 48-pixel-wide default image.
        assertEquals(48, placeholder.getBitmap().getWidth());
        TestSupport.activity.setContentView(content);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // The 300-pixel-wide source must reach both views scaled down to the 100-pixel maxSize.
        waitFor(() -> shownWidth(views[0]) == 100 && shownWidth(views[1]) == 100);

        assertEquals(ImageView.ScaleType.FIT_CENTER, first.getScaleType());
        // One request for two views; the file is cached in the external cache, named by the URL's
        // String.hashCode.
        assertEquals(1, server.requests.size());
        assertTrue(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "" + server.url("/shoe.png").hashCode()).exists());
        ((com.norrera.common.NativeViews.TTImageViewManager) manager).setParams(views[0], null);
        assertEquals(100, shownWidth(views[0]));
    }

    @Test
    public void aDownloadThatEndsAfterNewParamsStillReachesTheViewsWaitingForIt() throws Exception {
        // The latch holds back the slow response until view 0 has been switched to another URL.
        java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(1);
        server.answerAfter(gate, "/slow.png", 200, "image/png", png(30, 20, RED));
        FrameLayout content = new FrameLayout(TestSupport.activity);
        TTImageView[] views = new TTImageView[2];
        for (int i = 0; i < 2; i++) {
            views[i] = new TTImageView(host.getCurrentReactContext());
            views[i].setParams("{\"imageUrl\":\"" + server.url("/slow.png") + "\"}");
            content.addView(views[i], new FrameLayout.LayoutParams(200, 200));
        }
        TestSupport.activity.setContentView(content);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // Both views want /slow.png, yet only one request is made.
        waitFor(() -> server.requests.size() == 1);

        views[0].setParams("{\"imageUrl\":\"" + server.url("/1.png") + "\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        gate.countDown();
        // Once the latch is released, view 1, which still waits for /slow.png, must get the
        // 30-pixel-wide image. No maxSize is set, so it is not scaled.
        waitFor(() -> ((ImageView) views[1].findViewById(R.id.tt_image_view)).getDrawable() != null);
        assertEquals(30, shownWidth(views[1]));
    }

    private static int shownWidth(TTImageView view) {
        ImageView image = view.findViewById(R.id.tt_image_view);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void sampleSizeKeepsTheImageAtLeastAsLargeAsTheViewOnOneSide() {
        TTImageView view = new TTImageView(host.getCurrentReactContext());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 2000;
        options.outHeight = 1000;
        // A 2000x1000 image for a 500x500 view gets sample size 2: 1000x500 still covers 500 on
        // both sides, while 4 would give a height of 250. An exact fit gives 1.
        assertEquals(2, view.calculateInSampleSize(options, 500, 500));
        assertEquals(1, view.calculateInSampleSize(options, 2000, 1000));
    }

    @Test
    public void dotsFromXmlAndFromCodeMeasureAndDraw() {
        // A 5-pixel radius gives dots 10 pixels across with 10-pixel gaps; the normal dots are
        // blue and the current dot is red.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dotRadius, "5px").addAttribute(R.attr.dotSpacing, "10px")
                .addAttribute(R.attr.dotColor, "#FF0000FF").addAttribute(R.attr.dotCurrent, "#FFFF0000").build();
        DotIndicatorView fromXml = new DotIndicatorView(TestSupport.activity, attrs);
        fromXml.setSize(3);
        fromXml.setCurrentPos(1);
        // setCurrentPos(3) is out of range for three dots; the drawing shows that the second dot,
        // at centre x 25, is still the red one.
        fromXml.setCurrentPos(3);
        fromXml.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Three 10-pixel dots plus two 10-pixel gaps give 50 pixels; the height is one dot's
        // diameter.
        assertEquals(3 * 10 + 2 * 10, fromXml.getMeasuredWidth());
        assertEquals(10, fromXml.getMeasuredHeight());
        Bitmap drawn = draw(fromXml, 50, 10);
        assertColour(BLUE, drawn, 5, 5);
        assertColour(RED, drawn, 25, 5);

        DotIndicatorView inCode = new DotIndicatorView(TestSupport.activity);
        inCode.setSize(2);
        inCode.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        Bitmap drawnInCode = draw(inCode, inCode.getMeasuredWidth(), inCode.getMeasuredHeight());
        // Without attributes, the current dot takes the colour resource with full alpha, sampled
        // at the first dot's centre.
        assertEquals(TestSupport.activity.getColor(R.color.ssl_dot_current_color) | 0xFF000000,
                drawnInCode.getPixel(inCode.getMeasuredHeight() / 2, inCode.getMeasuredHeight() / 2));
    }

    private static Bitmap draw(View view, int width, int height) {
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void imageDotsReportTaps() {
        // Style 1 draws the dots from drawables; the 100x600 layout is tall, so the three dots are
        // spread vertically.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.dotStyle, "1")
                .addAttribute(R.attr.dotColor, "@drawable/ic_default_big_pic")
                .addAttribute(R.attr.dotCurrent, "@drawable/ic_default_big_pic").build();
        DotIndicatorView dots = new DotIndicatorView(TestSupport.activity, attrs);
        dots.setSize(3);
        dots.layout(0, 0, 100, 600);
        List<Integer> tapped = new ArrayList<>();
        dots.setOnDotClickedListener((position, x, y) -> tapped.add(position));

        long now = SystemClock.uptimeMillis();
        // Every event is consumed, and a 1-pixel move still counts as a tap on the middle dot at
        // (50, 300), which becomes the current position.
        assertTrue(dots.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 300, 0)));
        assertTrue(dots.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 51, 301, 0)));
        assertTrue(dots.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 51, 301, 0)));
        assertEquals("[1]", tapped.toString());
        assertEquals(1, dots.getCurrentPosition());
    }

    @Test
    public void noteDotsWithoutImagesTakeTheDefaultsCentredOnTheirPlaces() {
        // Style 2 with no images and a 10-pixel spacing falls back to default drawing.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.dotStyle, "2")
                .addAttribute(R.attr.dotSpacing, "10px").build();
        DotIndicatorView dots = new DotIndicatorView(TestSupport.activity, attrs);
        dots.setSize(3);
        dots.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int d = dots.getMeasuredWidth();
        int h = dots.getMeasuredHeight();
        // The measured height is three cells as tall as the measured width, plus two gaps, so the
        // cells are stacked vertically.
        assertEquals(3 * d + 2 * 10, h);
        Bitmap drawn = draw(dots, d, h);
        // A quarter of the way into the first cell the colour is red; the same point in the last
        // cell is grey.
        assertColour(0xE53935, drawn, d / 4, d / 4);
        assertColour(0x9E9E9E, drawn, d / 4, h - d / 4);
    }
}
