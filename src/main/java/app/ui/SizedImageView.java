package app.ui;

import android.app.Activity;
import android.widget.ImageView;

/**
 * The image of a SizedImageLayout: always measured at the width and height it was built with,
 * its bitmap scaled to fill them.
 */
final class SizedImageView extends ImageView {
	private int width;
	private int height;

	SizedImageView(Activity activity, int width, int height) {
		super(activity);
		this.width = width;
		this.height = height;
		setScaleType(ScaleType.FIT_XY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}
}
