package app.ui;

import android.content.Context;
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

public final class CoinPreferenceHolder extends BaseAdapter {

    /**
     * Returns a copy with the bottom quarter mirrored underneath and faded; null in gives null
     * out. For a 100x80 bitmap the result is 100x100.
     */
    static private Bitmap reflect(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        int i = bitmap.getWidth();
        int j = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(1.0F, -1.0F);
        // The slice is the last j / 4 rows, flipped by the negative vertical scale; integer
        // division drops the remainder.
        Bitmap reflection = Bitmap.createBitmap(bitmap, 0, j - j / 4, i, j / 4, matrix, false);
        Bitmap result = Bitmap.createBitmap(i, j / 4 + j, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        canvas.drawRect(0.0F, j, i, j, new Paint());
        canvas.drawBitmap(reflection, 0.0F, j, null);
        Paint paint = new Paint();
        // DST_IN keeps the reflection's pixels weighted by the gradient's alpha, from the top of
        // the reflection down to the bottom of the result.
        paint.setShader(new LinearGradient(0.0F, j, 0.0F, result.getHeight(),
                1895825407, 16777215, Shader.TileMode.CLAMP));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0.0F, j, i, result.getHeight(), paint);
        return result;
    }

    @Override
    public final int getCount() {
        // The count never ends, so positions past the item count wrap by modulo: with 5 items,
        // position 12 maps to 2.
        return Integer.MAX_VALUE;
    }

    // No backing list is ever assigned, so the list is read through a null reference.
    @Override
    public final Object getItem(int position) {
        if (((List) null).size() == 0)
            return null;
        return ((List) null).get(position >= ((List) null).size() ? position % ((List) null).size() : position);
    }

    @Override
    public final long getItemId(int position) {
        if (((List) null).size() == 0)
            return 0L;
        if (position >= ((List) null).size())
            position %= ((List) null).size();
        return position;
    }

    @Override
    public final View getView(int position, View cache, ViewGroup parent) {
        if (((List) null).size() == 0) {
            Bitmap emptyBitmap = BitmapFactory.decodeResource(((Context) null).getResources(),
                    R.drawable.empty);
            Bitmap emptyReflected = reflect(emptyBitmap);
            // The source can be recycled here because reflect drew it into a new bitmap.
            emptyBitmap.recycle();
            return new SizedImageLayout(null, emptyReflected, "empty doc", 0, 0);
        }
        if (position >= ((List) null).size())
            position %= ((List) null).size();
        ((List) null).get(position);
        Bitmap fileBitmap = BitmapFactory.decodeFile(null);
        Bitmap fileReflected = reflect(fileBitmap);
        // decodeFile can return null, so recycle is guarded; reflect passes null through.
        if (fileBitmap != null)
            fileBitmap.recycle();
        ((List) null).get(position);
        return new SizedImageLayout(null, fileReflected, null, 0, 0);
    }

    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
