/*
 * Feeds a gallery with image views for a list of GalleryItem, each bitmap extended below by a
 * faded mirror image of its lower quarter. The reported count is Integer.MAX_VALUE and positions
 * wrap modulo the list size, so the gallery scrolls on without an end. With an empty list every
 * position shows a placeholder drawable. Each getView builds a fresh reflected bitmap and a
 * SizedImageLayout of the width and height given to the constructor.
 */
package app.ui;

import android.app.Activity;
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

import java.util.ArrayList;

import vn.ca.cstore.client.R;

public final class CoinGalleryAdapter extends BaseAdapter {
	private Activity activity;
	private int itemHeight;
	private ArrayList items;
	private int itemWidth;

	public CoinGalleryAdapter(Activity activity, ArrayList list,
			int itemWidth, int itemHeight) {
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.items = list;
		this.activity = activity;
	}

	/**
	 * Returns a new bitmap one quarter taller than the source: the original on top, and below it
	 * the bottom quarter flipped vertically and faded. For a 100x200 source, k is 50, the result
	 * is 100x250, and rows 200 to 249 hold the reflection. A null source gives a null result.
	 */
	private static Bitmap addReflection(Bitmap paramBitmap) {
		if (paramBitmap == null)
			return null;

		int i = paramBitmap.getWidth();
		int j = paramBitmap.getHeight();
		int k = j / 4;
		Matrix localMatrix = new Matrix();
		// The negative y scale turns the cut-out strip upside down.
		localMatrix.preScale(1.0F, -1.0F);
		Bitmap localBitmap1 = Bitmap.createBitmap(paramBitmap, 0, j - k, i, k, localMatrix, false);
		Bitmap localBitmap2 = Bitmap.createBitmap(i, j + k, Bitmap.Config.ARGB_8888);
		Canvas localCanvas = new Canvas(localBitmap2);
		localCanvas.drawBitmap(paramBitmap, 0.0F, 0.0F, null);
		localCanvas.drawRect(0.0F, j, i, j, new Paint());
		localCanvas.drawBitmap(localBitmap1, 0.0F, j, null);
		Paint localPaint = new Paint();
		Shader localShader = new LinearGradient(0.0F, j, 0.0F, localBitmap2.getHeight(), 1895825407, 16777215,
				Shader.TileMode.CLAMP);
		localPaint.setShader(localShader);
		// DST_IN keeps the reflection pixels already drawn and scales their alpha by the
		// gradient's alpha, so the reflection fades from the first gradient color to the second.
		localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		localCanvas.drawRect(0.0F, j, i, localBitmap2.getHeight(), localPaint);
		return localBitmap2;
	}

	public final int getCount() {
		// Reports an effectively endless list; getItem, getItemId and getView fold any position
		// back into the real list.
		return Integer.MAX_VALUE;
	}

	public final Object getItem(int paramInt) {
		int size;
		
		if (this.items.size() == 0)
			return null;
		size = this.items.size();
		// Returns the wrapped index, not the item: with 3 items, position 7 maps to 7 % 3 = 1, and
		// an empty list gives null.
		return paramInt >= size ? Integer.valueOf(paramInt % size) : Integer
				.valueOf(paramInt);
	}

	public final long getItemId(int paramInt) {
		int size;
		
		if (this.items.size() == 0)
			return 0L;
		size = this.items.size();
		return paramInt >= size ? Integer.valueOf(paramInt % size) : Integer
				.valueOf(paramInt);
	}

	public final View getView(int position, View convertView,
			ViewGroup localViewGroup) {
		if (this.items.size() == 0) {
			Bitmap localBitmap2 = BitmapFactory.decodeResource(
					this.activity.getResources(), R.drawable.empty);
			Bitmap localBitmap3 = addReflection(localBitmap2);
			// The reflection is a separate bitmap, so the decoded source can be recycled right
			// away.
			localBitmap2.recycle();
			return new SizedImageLayout(this.activity, localBitmap3, "emty",
					this.itemWidth, this.itemHeight);
		}

		int i = position;
		if (position >= this.items.size())
			i = position % this.items.size();
		Bitmap localBitmap1 = addReflection(
				((GalleryItem) this.items.get(i)).bitmap);
		return new SizedImageLayout(this.activity, localBitmap1,
				((GalleryItem) this.items.get(i)).label, this.itemWidth,
				this.itemHeight);
	}

	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
