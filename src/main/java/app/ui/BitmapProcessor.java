/*
 * Hook that receives a bitmap and the ImageView it is meant for, and returns the bitmap to
 * display.
 */
package app.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

public abstract interface BitmapProcessor
{
  public abstract Bitmap process(Bitmap bitmap, ImageView imageView);
}
