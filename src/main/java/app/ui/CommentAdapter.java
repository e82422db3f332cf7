/*
 * Feeds a list view from a raw list whose elements are read as Comment objects. Each element fills
 * one item_comment row with its title, an author and date line, and its body.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import vn.ca.cstore.client.R;

/**
 * List adapter that shows each element of comments, read as a Comment, in an item_comment
 * row.
 */
public final class CommentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList comments;
	private BaseActivity context;

	public CommentAdapter(BaseActivity context,
			ArrayList comments) {
		this.context = context;
		this.comments = comments;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final int getCount() {
		return comments.size();
	}

	@Override
	public final Object getItem(int position) {
		// Returns the position itself, not the comment, so a caller that wants the object must
		// index the list.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row is reused when one is passed in, and a new one is inflated only when none
		// is. The three views are looked up again on every call.
		if (convertView == null)
			vi = inflater.inflate(R.layout.item_comment, null);

		TextView titleText = (TextView) vi.findViewById(R.id.title);
		// Every element must be a Comment, or this cast throws ClassCastException.
		Comment comment = (Comment) comments.get(position);
		titleText.setText(comment.title);
		
		TextView createByText = (TextView) vi.findViewById(R.id.createBy);
		// Author and date are joined with " - " into one line.
		createByText.setText(comment.createdBy + " - " + comment.createDate);

		TextView commentText = (TextView) vi.findViewById(R.id.comment);
		commentText.setText(comment.content);

		return vi;
	}

}
