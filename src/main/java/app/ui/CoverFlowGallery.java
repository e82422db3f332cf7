/*
 * A Gallery that tilts each child around its vertical axis according to how far the child's center
 * sits from the gallery's horizontal content center. onSizeChanged records that center.
 * getChildStaticTransformation, which every constructor enables, turns the offset into an angle
 * capped at the maximum. transformImageBitmap then builds the child's matrix using the single
 * shared Camera.
 */
package app.ui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public final class CoverFlowGallery extends Gallery {

	private Camera mCamera = new Camera();
	private int mMaxRotationAngle = 60;
	private int mCoveflowCenter;

	public  CoverFlowGallery(Context context) {
		super(context);
		this.setStaticTransformationsEnabled(true);
	}

	public  CoverFlowGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setStaticTransformationsEnabled(true);
	}

	public  CoverFlowGallery(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.setStaticTransformationsEnabled(true);
	}

	public final void setMaxRotationAngle(int maxRotationAngle) {
		mMaxRotationAngle = maxRotationAngle;
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Example: a width of 500 with left padding 10 and right padding 20 gives a content width
		// of 470, and the next line sets the center to 235 + 10 = 245.
		mCoveflowCenter = getWidth() - getPaddingLeft() - getPaddingRight();
		mCoveflowCenter = (mCoveflowCenter / 2) + getPaddingLeft();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected final boolean getChildStaticTransformation(View child, Transformation t) {
		// Every child must be a SizedImageLayout, or this cast throws ClassCastException. The
		// child's own width field, not getWidth, sets both its center and the angle scale.
		SizedImageLayout imv = (SizedImageLayout) child;
		int childCenter = imv.getLeft() + imv.width / 2;
		int childWidth = imv.width;
		int rotationAngle = 0;
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		if (childCenter == mCoveflowCenter) {
			transformImageBitmap(imv, t, 0);
		} else {
			// Example: with center 245, a child 100 wide centered at 145 gives (100 / 100) * 60 =
			// 60 degrees. A child 150 px away gives 90, which the check below clamps to 60.
			// Children left of center get positive angles.
			rotationAngle = (int) (((float) (mCoveflowCenter - childCenter) / childWidth) * mMaxRotationAngle);
			if (Math.abs(rotationAngle) > mMaxRotationAngle) {
				rotationAngle = (rotationAngle < 0) ? -mMaxRotationAngle
						: mMaxRotationAngle;
			}
			transformImageBitmap(imv, t, rotationAngle);
		}

		return true;
	}

	private void transformImageBitmap(SizedImageLayout child, Transformation t,
			int rotationAngle) {
		// save and restore keep one child's translate and rotate from carrying over to the next
		// child through the shared camera.
		mCamera.save();
		final Matrix imageMatrix = t.getMatrix();;
		final int imageHeight = child.height;;
		final int imageWidth = child.width;;
		final int rotation = rotationAngle;

		// Pushes the image back three units per degree of tilt, so a child at 60 degrees moves 180
		// along z and looks farther away.
		mCamera.translate(0.0f, 0.0f, 3 * Math.abs(rotation));
		mCamera.rotateY(rotation);
		mCamera.getMatrix(imageMatrix);
		// The camera rotates about the origin, so shifting by half the size before and back after
		// makes the child pivot around its own center.
		imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		mCamera.restore();
	}
}
