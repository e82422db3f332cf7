/*
 * Binds one news row for SimpleAdapter, putting a Bitmap into the image view and strings into the
 * title and description.
 */
package app.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import vn.ca.cstore.client.R;

final class NewsRowBinder implements SimpleAdapter.ViewBinder {
    private NewsActivity activity;

    NewsRowBinder(NewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean setViewValue(View target, Object value, String textRepresentation) {
        int id = target.getId();
        switch (id) {
            case R.id.newsImage: {
                // A null value means the icon failed to load or was never stored, so the not-found
                // drawable is shown.
                if (value != null) {
                    ((ImageView)target).setImageBitmap((Bitmap)value);
                } else {
                    ((ImageView)target).setImageResource(R.drawable.img_notfound);
                }

                // Returning true tells SimpleAdapter the view is bound; the default case returns
                // false and leaves other views to SimpleAdapter's own binding.
                return true;
            }

            case R.id.newsTitle: {
                ((TextView)target).setText((String)value);
                return true;
            }

            case R.id.newsDesc: {
                ((TextView)target).setText((String)value);
                return true;
            }

            default: {
                return false;
            }
        }
    }
}
