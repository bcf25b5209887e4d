/*
 * Shows a remote image inside a React Native view, with a bundled drawable named by the params
 * shown first. setParams parses a JSON string into TTImageParamVO and, once the view is attached,
 * schedules showImage after a delay. showImage uses a file in the external cache dir named from
 * the URL's hash if one exists. Otherwise it starts a download only when no instance is already
 * fetching that key, tracked in the static arrDownloadTasks list. A finished download posts a
 * TTImageDownloadEvent on EventBus, and every attached view whose URL matches decodes the cached
 * file, scaled to its size and maxSize.
 */
package com.norrera.common.NativeViews;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.Response;
import com.norrera.MainActivity;
import com.norrera.MainApplication;
import com.norrera.R;
import com.norrera.common.network.nethandler.NetHandler;
import com.norrera.common.utils.MyLogger;
import com.norrera.common.utils.StringUtils;
import com.facebook.react.bridge.ReactContext;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TTImageView extends FrameLayout {

    public TTImageView(ReactContext context) {
        super(context);
        reactContext = context;
        // With attachToRoot set to true the inflated layout becomes a child of this frame, and the
        // returned view is this frame, so findViewById searches the new child.
        contentView = LayoutInflater.from(context).inflate(R.layout.tt_image_view_layout, this, true);
        imageView = (ImageView)contentView.findViewById(R.id.tt_image_view);
        imageView.setEnabled(false);
    }

    private MyLogger mLogger = MyLogger.getLogger(getClass().getCanonicalName());

    private ReactContext reactContext ;
    private TTImageParamVO paramVO;
    private boolean isAttachedToWindow = false;
    private View contentView;
    private ImageView imageView;
    /**
     * Delay in seconds, used when the params give no positive delay; 0.2 becomes a 200 ms post.
     */
    private final static double delayTimeInterval = 0.2;
    /**
     * Threshold in MB, compared with getAvailableMemorySize; decoding is skipped below it.
     */
    private static final long remainMemSize = 1;




    /**
     * Cancels the previous request first, so a stale download tag is not left running after the
     * params are replaced. A null or empty param, as when the prop is cleared, keeps the current
     * params.
     */
    public void setParams(String param){
        if (TextUtils.isEmpty(param)) {
            return;
        }
        if (paramVO != null && paramVO.requestTag != null) {
            NetHandler.sharedInstance().cancelRequest(paramVO.requestTag);
        }

        Gson gson = new Gson();
        paramVO = gson.fromJson(param, TTImageParamVO.class);
        // Views with the same URL get the same key, so they share one cache file and one entry in
        // arrDownloadTasks.
        if (paramVO.imageUrl != null) {
            paramVO.key =  "" + paramVO.imageUrl.hashCode();
        } else {
            paramVO.key = "";
        }
        // The drawable is shown at once while the URL image loads; when no drawable matches, resId
        // is 0 and the view keeps what it had.
        int resId = resolveResourceId(paramVO.defaultImage);
        if (resId > 0) {
            setDefaultImageResId(resId);
        }
        // When the view is not yet attached, onAttachedToWindow schedules the load instead, using
        // these params.
        if (isAttachedToWindow) {
            // delay is in seconds; for example 1.5 gives a 1500 ms post, while zero or a negative
            // value falls back to 0.2 s.
            double delayTime = delayTimeInterval;
            if (paramVO.delay > 0) {
                delayTime = paramVO.delay;
            }
            // Posting to the activity's decor view runs showImage on the main thread, which it
            // needs because it touches the ImageView.
            MainActivity.instance.getWindow().getDecorView().postDelayed(new Runnable(){
                @Override
                public void run() {
                    showImage();
                }
            }, (long)(delayTime * 1000));
        }

    }

    private void showImage(){
        // The download callbacks keep the params this load began with, even if new ones arrive.
        final TTImageParamVO paramVO = this.paramVO;
        final File cacheDir = MainApplication.getAppContext().getExternalCacheDir();
        final File cacheFile = new File(cacheDir, paramVO.key);
        // A file saved by an earlier download is shown straight away, with no network request.
        if (cacheFile.exists()) {
            setUrlImage(cacheFile);
        } else {
            // When another view is already downloading this key, nothing is sent; this view is
            // updated by the event that download posts.
            if (!paramVO.isDownloadOngoing(paramVO.key)) {
                paramVO.registerDownloadTask(paramVO.key);
                // The download writes to the cache file path, the same file onImageDownloadEvent
                // reads; the returned tag lets setParams cancel it.
                paramVO.requestTag = NetHandler.sharedInstance().sendDownloadRequest(paramVO.imageUrl, cacheFile.getAbsolutePath(), new NetHandler.DownloadListener() {
                    @Override
                    public void onDownloadFinish(String filePath) {
                        // Clearing the key first lets a later showImage start a fresh download if
                        // the file is gone.
                        paramVO.removeDownloadTask(paramVO.key);
                        boolean shouldSave2File = false;
                        if ( getAvailableMemorySize() >= remainMemSize) {
                            shouldSave2File = true;
                        } else {
                            mLogger.d("内存已满!!!");
                        }
                        if (shouldSave2File) {
                            final File originalCacheFile = new File(cacheDir, paramVO.key);
                            Bitmap originalBitmap = BitmapFactory.decodeFile(originalCacheFile.getAbsolutePath());
                            if (originalBitmap != null) {
                                originalBitmap.recycle();
                            }
                        }
                        // Posting by URL lets every registered view with this URL show the image,
                        // not just this one; handlers run on the main thread.
                        EventBus.getDefault().post(new TTImageDownloadEvent(paramVO.imageUrl));
                    }
                    @Override
                    public void onDownloadError() {
                        // The key is cleared so a later showImage can retry; no event is posted,
                        // so views keep their default image.
                        paramVO.removeDownloadTask(paramVO.key);
                    }
                }, new Response.ProgressListener() {
                    @Override
                    public void onProgress(long transferredBytes, long totalSize) {
                    }
                });
            }
        }
    }

    private void saveBitmapToFile(Bitmap bitmap, File filename){
        try{
            FileOutputStream out = new FileOutputStream(filename);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Events arrive only while the view is attached, because it registers in onAttachedToWindow
     * and unregisters in onDetachedFromWindow; ThreadMode.MAIN delivers them on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageDownloadEvent(TTImageDownloadEvent event){
        // URLs match case-insensitively, and the file is found through this view's current key.
        if (event.imageUrl.equalsIgnoreCase(paramVO.imageUrl)) {
            final File cacheDir = MainApplication.getAppContext().getExternalCacheDir();
            final File cacheFile = new File(cacheDir, paramVO.key);
            setUrlImage(cacheFile);
        }
    }

    /**
     * Scales the bitmap so its longer side equals maxSize, keeping the aspect ratio; a maxSize of
     * 0 or less, or a bitmap already within it, returns the same bitmap. For example, maxSize 500
     * and a 1000x800 bitmap give ratio 0.5 and a 500x400 result.
     */
    private Bitmap resizeImage(Bitmap bitmap) {
        Bitmap resizedBitmap = bitmap;
        if (!(paramVO.maxSize <= 0 || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= paramVO.maxSize)) {
            // maxSize is a float, so this division is done in floating point and does not truncate
            // to 0.
            float ratio = paramVO.maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        }

        return resizedBitmap;
    }

    /**
     * Decodes in two passes: the first, with inJustDecodeBounds, only fills outWidth and
     * outHeight, which set a sample size from the ImageView's current size; the second decodes the
     * subsampled pixels. Returns null when free heap is below remainMemSize.
     */
    public Bitmap decodeBitmapFromFile(File imagePath) {
        Bitmap bitmap = null;
        if (getAvailableMemorySize() >= remainMemSize) {
            int reqWidth = imageView.getWidth();
            int reqHeight = imageView.getHeight();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath.getAbsolutePath(), options);
            options.inSampleSize = this.calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(imagePath.getAbsolutePath(), options);

        }

        return bitmap;
    }

    /**
     * Takes the smaller rounded ratio, so the decoded image stays at least about as large as the
     * view on both sides. For example, a 2000x1000 image for a 500x500 view gives widthRatio 4 and
     * heightRatio 2; 2 is chosen and about 1000x500 is decoded. An image no larger than the view
     * on either side keeps 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            if (heightRatio < widthRatio) {
                inSampleSize = heightRatio;
            } else {
                inSampleSize = widthRatio;
            }
        }
        return inSampleSize;
    }

    private void setDefaultImageResId(int resId){
        // CENTER draws the drawable at its own size, without scaling.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(resId);
    }

    private void setUrlImage(File imagePath){
        // "cover" stretches to fill with FIT_XY and "contain" fits inside with FIT_CENTER; any
        // other mode, or none, crops to fill with CENTER_CROP.
        if (!TextUtils.isEmpty(paramVO.contentMode)){
            if (paramVO.contentMode.equalsIgnoreCase("cover")){
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }else if (paramVO.contentMode.equalsIgnoreCase("contain")){
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        Bitmap bitmap = decodeBitmapFromFile(imagePath);
        // When decoding is skipped for low memory, the ImageView keeps its current image.
        if (bitmap != null) {
            bitmap = resizeImage(bitmap);
            imageView.setImageBitmap(bitmap);
        }
    }

    // Maps an image path to a drawable resource name ("/" becomes "_"); 0 if none
    private int resolveResourceId(String defaultImage) {
        int resId = 0;
        if (!TextUtils.isEmpty(defaultImage)) {
            try {
                String fileName = StringUtils.getFileNameNoEx(defaultImage);
                // For example, if getFileNameNoEx returns "/img/a", the leading slash is dropped
                // and the name looked up is "img_a".
                if (fileName.startsWith("/")) {
                    fileName = fileName.substring(1);
                }
                String resName = fileName.replace("/", "_");
                // getIdentifier returns 0 when no drawable has that name.
                resId = MainApplication.getAppContext().getResources().getIdentifier(resName, "drawable", MainApplication.getAppContext().getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resId;
    }

    /**
     * Registration comes before the load is scheduled, so a download that finishes in between is
     * still seen; the delay follows the same rule as in setParams.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        isAttachedToWindow = true;
        double delayTime = delayTimeInterval;
        if (paramVO.delay > 0) {
            delayTime = paramVO.delay;
        }
        MainActivity.instance.getWindow().getDecorView().postDelayed(new Runnable(){
            @Override
            public void run() {
                showImage();
            }
        }, (long)(delayTime * 1000));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After unregistering, download events no longer reach this view while it is off screen.
        EventBus.getDefault().unregister(this);
        isAttachedToWindow = false;
    }

    /**
     * Shared by every TTImageView, so views showing one URL at the same time send a single
     * request; a key is added when its download starts and removed when it finishes or fails.
     */
    private static ArrayList<String> arrDownloadTasks = new ArrayList<>();

    /**
     * Gson fills these fields by matching names in the params JSON, while key and requestTag are
     * set in code; maxSize is compared with bitmap pixel sizes and delay is in seconds.
     */
    private class TTImageParamVO{
        public String imageUrl;
        public String defaultImage;
        public float maxSize;
        public float delay;
        public String key;
        public String contentMode;
        public Object requestTag;

        public void registerDownloadTask(String key){
            arrDownloadTasks.add(key);
        }

        public boolean isDownloadOngoing(String key){
            // Linear scan over the shared list, comparing keys with equals.
            for (String k : arrDownloadTasks){
                if (k.equals(key)){
                    return true;
                }
            }
            return false;
        }
        public void removeDownloadTask(String key){
            // remove(Object) drops only the first equal entry.
            arrDownloadTasks.remove(key);
        }
    }

    /**
     * Free heap in MB, measured as max heap minus the heap in use. For example, 256 - (200 - 30)
     * = 86.
     */
    public long getAvailableMemorySize(){
        long maxMemory = Runtime.getRuntime().maxMemory() / (1024 * 1024);
        long totalMemory = Runtime.getRuntime().totalMemory() / (1024 * 1024);
        // Each term is cut to whole MB on its own before they are combined.
        long availableMemory = maxMemory - totalMemory + Runtime.getRuntime().freeMemory() / (1024 * 1024);
        mLogger.d("---> maxMemory="+maxMemory+"M, totalMemory="+totalMemory+"M, availableMemory="+availableMemory+"M");
        return availableMemory;
    }

}
