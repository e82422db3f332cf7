package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * One row of StringListAdapter: the category name as text, in bold when highlighted.
 */
final class CategoryView extends TextView {

	CategoryView(Context context, String name, boolean highlighted) {
		super(context);
		setText(name);
		setPadding(16, 16, 16, 16);
		if (highlighted)
			setTypeface(Typeface.DEFAULT_BOLD);
	}
}
