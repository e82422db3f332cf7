/*
 * Static helpers for image loading and layout. They copy a stream through a fixed buffer, read an
 * int field of ImageView by reflection, find or create a cache folder on external storage, pick a
 * bitmap subsampling factor, and add a view to a RelativeLayout with rules. The methods share no
 * state and can be called in any order.
 */
package com.ca.cstore.client.activity;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import app.ui.AppLogger;
import app.ui.OrdinalMap;
import app.ui.Size;

public final class AppUtils {

	private String tag = "Carousel::AppUtils";

	public static void copyStream(InputStream is, BufferedOutputStream os) throws IOException {
		// 32 * 1024 = 32768-byte buffer; each pass writes only bytesRead bytes, and the output
		// stream is neither flushed nor closed here.
		byte[] buffer = new byte[32 * 0x400];
		int bytesRead = 0;
		while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1) {
			os.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Any failure (missing field, wrong type, access error) is logged and yields 0.
	 */
	public static int getImageViewIntField(ImageView imageView, String name) {
		int value = 0;
		try {
			Field field = ImageView.class.getDeclaredField(name);
			field.setAccessible(true);
			int fieldValue = (Integer) field.get(imageView);
			// Zero, negative values and Integer.MAX_VALUE all fall back to 0, so callers see one
			// value for all of them.
			if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
				value = fieldValue;
			}
		} catch (Exception e) {
			AppLogger.logException(e);
		}
		return value;
	}

	/**
	 * Builds <external storage>/Android/data/<package>/cache and returns null only when the folder
	 * is missing and mkdirs fails.
	 */
	public static File getExternalCacheDir(Context context) {
		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();

		File androidDir = new File(sdcard, "Android");

		File dataDir = new File(androidDir, "data");
		File dataPackageDir = new File(dataDir, context.getPackageName());
		File dataCacheDir = new File(dataPackageDir, "cache");

		if (!dataCacheDir.exists()) {
			if (dataCacheDir.mkdirs()) {
				try {
					// The .nomedia marker is made only when the folder is newly created; failing
					// to make it just logs a warning.
					new File(dataCacheDir, ".nomedia").createNewFile();
				} catch (IOException e) {
					AppLogger.logWarning("Can't create \".nomedia\" file in application external cache directory");
				}
			} else {
				AppLogger.logError("Unable to create external cache directory");
				return null;
			}
		}
		return dataCacheDir;
	}

	/**
	 * Example with source 1000x400 and target 300x300: ratios are 3 and 1, so case 1 gives 3 and
	 * case 2 gives 1. With powers of 2, case 1 halves once to 500x200 (scale 2), while case 2
	 * stops at once because 200 < 300 (scale 1).
	 */
	public static int calculateInSampleSize(Size srcSize, Size targetSize, int typeScale, boolean powerOf2Scale) {
		int width = srcSize.getWidth();
		int height = srcSize.getHeight();
		int targetWidth = targetSize.getWidth();
		int targetHeight = targetSize.getHeight();
		int scale = 1;

		// targetWidth and targetHeight must be nonzero, since both divide here.
		final int widthRatio = width / targetWidth;
		final int heightRatio = height / targetHeight;
		// typeScale is 1-based; the table maps it to the scale case
		switch (OrdinalMap.indexes[typeScale - 1]) {
			case 1:
				if (powerOf2Scale) {
					while (width / 2 >= targetWidth || height / 2 >= targetHeight) {
						width /= 2;
						height /= 2;
						scale *= 2;
					}
				} else {
					scale = Math.max(widthRatio, heightRatio);
				}
				break;
			case 2:
				if (powerOf2Scale) {
					while (width / 2 >= targetWidth && height / 2 >= targetHeight) {
						width /= 2;
						height /= 2;
						scale *= 2;
					}
				} else {
					scale = Math.min(widthRatio, heightRatio);
				}
				break;
			default:
				scale = 1;
		}

		// A ratio of 0 (source smaller than target) becomes 1, so the result is never below 1.
		return scale > 0 ? scale : 1;
	}

	/**
	 * Each non-null row of rulesArray is one rule: one entry is a verb alone, two are verb and
	 * anchor id, and other lengths are skipped; topMargin -1 keeps the default margin.
	 */
	public static void addViewWithRules(RelativeLayout mainLayout, View view, int viewWidth, int viewHeight, int[][] rulesArray, int topMargin) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
		for (int i = 0; i < rulesArray.length; i++) {
			if (rulesArray[i] != null) {
				if (rulesArray[i].length == 1) {
					params.addRule(rulesArray[i][0]);
				}
				if (rulesArray[i].length == 2) {
					params.addRule(rulesArray[i][0], rulesArray[i][1]);
				}
			}
		}
		if (topMargin != -1) {
			params.topMargin = topMargin;
		}
		mainLayout.addView(view, params);
	}
}
