/*
 * Feeds a cover-flow style view with one image per file, each drawn above a fading mirror of its
 * lower quarter. The adapter reports a huge count and folds every position back onto the file list
 * with a modulo, so the strip repeats. With no files it shows a single placeholder drawable
 * instead. Bitmaps are decoded again on every getView call, and each source bitmap is recycled
 * once its reflected copy exists.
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

import java.io.File;
import java.util.List;

import vn.ca.cstore.client.R;

public final class FileCoverFlowAdapter extends BaseAdapter {
    private Activity activity;
    private List<File> files;
    private int itemWidth;
    private int itemHeight;

    public FileCoverFlowAdapter(Activity activity, List<File> files, int itemWidth, int itemHeight) {
        this.activity = activity;
        this.files = files;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    /**
     * Returns a new bitmap of height j + j/4: the original on top and its bottom quarter flipped
     * below. Example: a 200×400 bitmap has rows 300–399 flipped into a 200×500 result.
     */
    static private Bitmap reflect(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        int i = bitmap.getWidth();
        int j = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(1.0F, -1.0F);
        Bitmap reflection = Bitmap.createBitmap(bitmap, 0, j - j / 4, i, j / 4, matrix, false);
        Bitmap result = Bitmap.createBitmap(i, j / 4 + j, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        canvas.drawRect(0.0F, j, i, j, new Paint());
        canvas.drawBitmap(reflection, 0.0F, j, null);
        Paint paint = new Paint();
        // The gradient spans from the original's bottom edge to the result's bottom, and DST_IN
        // keeps only its alpha over the reflection, so the mirror fades out.
        paint.setShader(new LinearGradient(0.0F, j, 0.0F, result.getHeight(),
                1895825407, 16777215, Shader.TileMode.CLAMP));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0.0F, j, i, result.getHeight(), paint);
        return result;
    }

    @Override
    public final int getCount() {
        // A huge count lets the view scroll on and on, and every position is mapped back onto the
        // files below.
        return Integer.MAX_VALUE;
    }

    @Override
    public final Object getItem(int position) {
        if (this.files.size() == 0)
            return null;
        // Example with 3 files: position 7 becomes 7 % 3 = 1, the second file.
        return this.files.get(position >= this.files.size() ? position % this.files.size() : position);
    }

    @Override
    public final long getItemId(int position) {
        if (this.files.size() == 0)
            return 0L;
        if (position >= this.files.size())
            position %= this.files.size();
        return position;
    }

    @Override
    public final View getView(int position, View cache, ViewGroup parent) {
        if (this.files.size() == 0) {
            Bitmap emptyBitmap = BitmapFactory.decodeResource(this.activity.getResources(),
                    R.drawable.empty);
            Bitmap emptyReflected = reflect(emptyBitmap);
            // reflect has already drawn it into a new bitmap, so the decoded source is freed at
            // once.
            emptyBitmap.recycle();
            return new SizedImageLayout(this.activity, emptyReflected, "empty doc", this.itemWidth, this.itemHeight);
        }
        if (position >= this.files.size())
            position %= this.files.size();
        // decodeFile yields null for a file it cannot decode; reflect then returns null too, and
        // the check below skips recycling.
        Bitmap fileBitmap = BitmapFactory.decodeFile(this.files.get(position).getPath());
        Bitmap fileReflected = reflect(fileBitmap);
        if (fileBitmap != null)
            fileBitmap.recycle();
        return new SizedImageLayout(this.activity, fileReflected, this.files.get(position).getName(),
                this.itemWidth, this.itemHeight);
    }

    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
