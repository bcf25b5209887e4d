/*
 * Singleton that picks an app cache directory and makes sure its image subfolder exists. init must
 * run before getImageCacheDir, which otherwise returns null.
 */
package com.norrera.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
	private FileUtils() {
	}

	private static FileUtils mInstance;
	private String CACHE_DIR;
	private String CACHE_IMAGE;

	public static FileUtils getInstance() {
		if (mInstance == null) {
			synchronized (FileUtils.class) {
				if (mInstance == null) {
					mInstance = new FileUtils();
				}
			}
		}
		return mInstance;
	}

	public void init(Context context) {
		initCacheDir(context);
	}

	private void initCacheDir(Context context) {
		String path = context.getFilesDir().getAbsolutePath();
		// With external storage mounted, the base is the external cache dir plus "/". Otherwise it
		// is the internal files dir plus "/dbuy/", and image/ is appended in both cases.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			path = context.getExternalCacheDir().getPath();
			CACHE_DIR = path + "/";
		} else {
			CACHE_DIR = path + "/dbuy/";
		}
		CACHE_IMAGE = CACHE_DIR + "image/";
		File f = new File(CACHE_IMAGE);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	public String getImageCacheDir() {
		return CACHE_IMAGE;
	}

}
