/*
 * Feeds a cover flow widget with image views, making the list look endless by reporting a huge
 * count and folding each position back into range with modulo. Each view is a SizedImageLayout
 * holding a bitmap with a faded mirror reflection appended below it. An empty list yields a
 * placeholder built from the empty drawable.
 */
package app.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import vn.ca.cstore.client.R;

/**
 *Class for control coverflow view
 * 
 */
public final class CoverFlowAdapter extends BaseAdapter {
	private Activity activity;
	private List items;

	public CoverFlowAdapter(Activity activity, List items) {
		this.activity = activity;
		this.items = items;
	}

	/**
	 *Method for create reflection on coverflow view
	 *
	 *@param bmp Bitmap for coverflow
	 *@return Reflection bitmap
	 */
	private static Bitmap createReflection(Bitmap bmp) {
		if (bmp == null) {
			return null;
		}

		int w = bmp.getWidth();
		int h = bmp.getHeight();

		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);

		// Takes the bottom quarter of the source, flipped by the -1 y-scale; h/4 is integer
		// division, so h=200 gives 50 rows starting at row 150.
		Bitmap reflection = Bitmap.createBitmap(bmp, 0, h - h / 4, w, h / 4,
				matrix, false);

		// The output height is the original plus the reflection, e.g. 200 + 50 = 250 rows, with
		// the reflection drawn from row h down.
		Bitmap nbmp = Bitmap.createBitmap(w, h / 4 + h, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(nbmp);
		canvas.drawBitmap(bmp, 0, 0, null);
		canvas.drawRect(0, h, w, h, new Paint());

		canvas.drawBitmap(reflection, 0, h, null);

		Paint paint = new Paint();

		paint.setShader(new LinearGradient(0, h, 0, nbmp.getHeight(),
				0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		// DST_IN keeps the reflection pixels scaled by the gradient's alpha, fading from 0x70 at
		// the seam to transparent at the bottom.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		canvas.drawRect(0, h, w, nbmp.getHeight(), paint);

		return nbmp;
	}

	@Override
	public final int getCount() {
		// An effectively unlimited count means scrolling never reaches an end; the other methods
		// wrap positions back into the list.
		return Integer.MAX_VALUE;
	}

	@Override
	public final Object getItem(final int position) {
		if (items.size() == 0) {
			return null;
		}
		// Position 7 in a 3-item list maps to 7 % 3 = 1.
		return items
				.get(position >= items
						.size() ? position % items
						.size() : position);
	}

	@Override
	public final long getItemId(final int position) {
		if (items.size() == 0) {
			return 0;
		}
		return position >= items.size() ? position
				% items.size()
				: position;
	}

	@Override
	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {
		if (items.size() == 0) {
			Bitmap original = BitmapFactory.decodeResource(
					activity.getResources(), R.drawable.empty);
			Bitmap reflected = createReflection(original);
			// The original can be recycled because createReflection has already drawn it into a
			// new bitmap.
			original.recycle();

			return new SizedImageLayout(activity, reflected,
					"empty doc", 0, 0);
		}
		int mposition = position;
		if (mposition >= items.size()) {
			mposition = mposition % items.size();
		}

		Resources r = activity.getResources();

		items.get(mposition);

		Bitmap original = BitmapFactory.decodeResource(r, 0);
		Bitmap reflected = createReflection(original);
		if (original != null) {
			original.recycle();
		}

		items.get(mposition);
		return new SizedImageLayout(activity, reflected, null, 0, 0);

	}

	@Override
	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
