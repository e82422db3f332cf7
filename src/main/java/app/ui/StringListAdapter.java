/*
 * Shows each string of the given list as a CategoryView, building a new one on every getView call
 * without reusing convertView.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public final class StringListAdapter extends ArrayAdapter {
	private ArrayList items;

	@Override
	public Object getItem(int position) {

		// Returns the string at that position, unlike getItemId, which returns the position
		// itself.
		return (String) items.get(position);
	}

	public StringListAdapter(BaseActivity context, ArrayList objects) {
		super(context, 0, objects);
		items = objects;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String item = (String) items.get(position);
		CategoryView view = null;
		if (item != null) {
			view = new CategoryView(getContext(), item, true);
		}

		return view;
	}

	@Override
	public int getCount() {
		// A null list is counted as zero rows.
		if (items == null) {
			return 0;
		}

		else
			return items.size();

	}
}
