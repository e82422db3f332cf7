/*
 * Applies a loaded bitmap to one ImageView, but only while the view's tag still equals the tag
 * given at construction. Message code 0 carries the bitmap under a fixed key in the message's data
 * bundle, and code 1 reports a failed load.
 */
package app.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

public class BitmapLoadHandler extends Handler {
    ImageView imageView;
    private String expectedTag;
    public BitmapLoadHandler(ImageView container, String expectedTag) {
        imageView = container;
        this.expectedTag = expectedTag;
    }

    @Override public final void handleMessage(Message msg) {
        if (msg.what == 0) {
            Bundle data = msg.getData();
            Bitmap bitmap = (Bitmap)data.getParcelable("droidfu:extra_bitmap");
            setBitmapIfTagMatches(bitmap, msg);
        } else if (msg.what == 1) {
            onLoadFailed();
        }
    }

    public boolean setBitmapIfTagMatches(Bitmap bitmap, Message originalLoadMessage) {
        String currentTag = (String) imageView.getTag();
        // A view whose tag has changed since the load began keeps its current image, and the call
        // returns false. A null tag also fails the match.
        if (expectedTag.equals(currentTag)) {
            imageView.setImageBitmap(bitmap);
            return true;
        } else {
            return false;
        }
    }

    public boolean onLoadFailed() {
        return false;
    }
}
