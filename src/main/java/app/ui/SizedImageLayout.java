/*
 * Builds a layout of one bitmap, centered at a fixed size, with a short title laid along the
 * image's bottom edge.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ca.cstore.client.activity.AppUtils;

public final class SizedImageLayout extends RelativeLayout {
  int width;
  int height;

  /**
   * The XML constructor leaves width and height at 0 and adds no children.
   */
  public SizedImageLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SizedImageLayout(Activity activity, Bitmap bitmap, String title, int width, int heightPixels) {
    super(activity);
    this.width = width;
    this.height = heightPixels;

    SizedImageView imageView = new SizedImageView(activity, this.width, this.height);
    // Id 100 is what the title's ALIGN_BOTTOM rule below refers to, so the two must match.
    imageView.setId(100);
    imageView.setImageBitmap(bitmap);
    // add image to center of the layout
    AppUtils.addViewWithRules(this, imageView,
      this.width, this.height,
      new int[][]{ new int[]{RelativeLayout.CENTER_IN_PARENT} },
      RelativeLayout.LayoutParams.MATCH_PARENT
    );

    TextView textView = new TextView(activity);
    String titleLabel = title;
    // Titles over 18 characters are cut: a 25-character title shows its first 18 plus "..", 20 in
    // all. A null title is passed through unchanged.
    if ((titleLabel == null) || (titleLabel.length() <= 18)) {
      textView.setText(titleLabel);
    } else {
      textView.setText(titleLabel.substring(0,18) + "..");
    }
    textView.setTextColor(
      Color.BLACK
    );
    textView.setTextSize(
      LayoutConstants.mediumLabelSize
    );
    // Centered horizontally and aligned to the image's bottom, the title sits on top of the image.
    AppUtils.addViewWithRules(this, textView,
      RelativeLayout.LayoutParams.WRAP_CONTENT,
      RelativeLayout.LayoutParams.WRAP_CONTENT,
      new int[][]{ new int[]{RelativeLayout.CENTER_HORIZONTAL}, new int[]{RelativeLayout.ALIGN_BOTTOM, 100} },
      RelativeLayout.LayoutParams.MATCH_PARENT
    );
  }
}
