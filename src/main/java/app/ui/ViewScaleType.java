/*
 * An enum with no constants that only holds static helpers: scaleMode gives 1 for scale types that
 * fit the whole image, and 2 for CENTER, CENTER_CROP, MATRIX and any other.
 */
package app.ui;

import android.widget.ImageView;

/**
 * Kiểm kiểu scale ảnh
 */
public enum ViewScaleType {

	;

	private static final int[] VALUES = { 1, 2 };

	public static int[] valuesArray() {
		return VALUES.clone();
	}

	public static int scaleMode(ImageView imageView) {
		switch (imageView.getScaleType()) {
		case FIT_CENTER:
		case FIT_XY:
		case FIT_START:
		case FIT_END:
		case CENTER_INSIDE:
			return 1;
		case CENTER:
		case CENTER_CROP:
		case MATRIX:
		default:
			return 2;
		}
	}
}
