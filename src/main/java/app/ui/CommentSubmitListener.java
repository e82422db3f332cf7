/*
 * Handles the submit click on the review popup. It reads the title, comment and display name from
 * the dialog's text views into the AppDetailActivity's fields and URL-encodes them. It stops with
 * a toast, focusing the first empty field, checked in the order display name, comment, title. When
 * all three are present it stores the rating, fills activity.postUrl from a pattern decoded out of
 * the byte table, dismisses the dialog and starts a RatingPostTask.
 */
package app.ui;

import android.util.Log;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import vn.ca.cstore.client.R;

/**
 * The submit button listener added to the comment popup dialog.
 */
final class CommentSubmitListener implements View.OnClickListener {

	// Encoded string table.
	private static final byte[] ENCODED = { 22, 21, -62, -111, -12, 0, 4, 54, 11, 0, -50, -3, -9, 4, -5, 64, -53,
			-9, 7, -17, 17, -13, -1, -1, 5, -3, 13, 55, -72, 8, 52, 9, 1, -8, 8, 1, -50, -3, -9, 4, -5, 64, -66, 8,
			-8, 65, -20, -44, 2, 0, 8, -9, -6, 69, -20, -44, 2, 0, 8, -9, -6, 53, -46, -2, 11, -1, -7, 47, -54, 14,
			-15, 78, -59, -15, 0, 4, 3, 6, 2, -19, 11, -6, 1, 37, -27, 39, 24, -78, 77, -79, 2, 14, -13, 41, -27,
			39, 24, -78, 77, -78, 11, -11, 8, 7, 40, 24, -78, 77, -79, 2, 14, -13, 47, -44, 2, 0, 8, -9, -6, 55, 24,
			-78, 77, -61, -15, 13, 4, -19, 15, 1, 34, -55, 60, 24, -78, 77, -76, 17, -19, 15, 40, 24, -78 };

	// The caller
	private AppDetailActivity activity;
	// The displayed dialog.
	private ReviewPopup dialog;
	// The comment rating.
	private RatingBar ratingBar;

	/**
	 * CTOR.
	 * 
	 * @param activity the caller.
	 * @param dialog the dialog displayed.
	 * @param ratingBar the internal rating bar, if any
	 */
	CommentSubmitListener(AppDetailActivity activity, ReviewPopup dialog,
			RatingBar ratingBar) {
		this.activity = activity;
		this.dialog = dialog;
		this.ratingBar = ratingBar;
	}

	@Override
	public final void onClick(View v) {
		final String TAG = "HUNG";

		Log.i(TAG, "------------ COMMENT");

		Log.i(TAG, "Comment - id : " + activity.appId);

		// The inputs go into the activity's fields, not locals, so a failed check below still
		// leaves the encoded values there.
		activity.title = ((TextView) dialog
				.findViewById(R.id.popup_rating_title)).getText().toString();
		Log.i(TAG, "Comment - titleStr : " + activity.title);

		activity.comment = ((TextView) dialog
				.findViewById(R.id.popup_rating_comment)).getText().toString();
		Log.i(TAG, "Comment - commentStr : " + activity.comment);

		activity.displayName = ((TextView) dialog
				.findViewById(R.id.popup_rating_displayname)).getText()
				.toString();
		Log.i(TAG, "Comment - createdBy : " + activity.displayName);

		// Every field goes through urlEncode before the empty checks, so emptiness is judged on
		// the result; a null field becomes an empty string and fails below.
		if (null != activity.displayName)
			activity.displayName = AppDetailActivity.urlEncode(activity.displayName);
		else
			activity.displayName = "";
		if (null != activity.title)
			activity.title = AppDetailActivity.urlEncode(activity.title);
		else
			activity.title = "";
		if (null != activity.comment)
			activity.comment = AppDetailActivity.urlEncode(activity.comment);
		else
			activity.comment = "";

		// Only the first empty field in this order gets the toast and focus; the method returns
		// without dismissing, so the user can fix it and click again.
		if (activity.displayName.equalsIgnoreCase("")) {
			Toast.makeText(activity,
					(CharSequence) activity.getText(R.string.error_displayname_empty),
					Toast.LENGTH_SHORT).show();
			View edittext = dialog
					.findViewById(R.id.popup_rating_displayname);
			edittext.requestFocus();
			return;

		} else if (activity.comment.equalsIgnoreCase("")) {
			Toast.makeText(activity, (CharSequence) activity.getText(R.string.error_desc_empty),
					Toast.LENGTH_SHORT).show();
			View edittext = dialog
					.findViewById(R.id.popup_rating_comment);
			edittext.requestFocus();
			return;

		} else if (activity.title.equalsIgnoreCase("")) {
			Toast.makeText(activity,
					(CharSequence) activity.getText(R.string.error_title_empty),
					Toast.LENGTH_SHORT).show();
			View edittext = dialog
					.findViewById(R.id.popup_rating_title);
			edittext.requestFocus();
			return;
		}

		// -1 stands for no rating bar; otherwise the bar's float value is stored.
		if (ratingBar != null)
			activity.rating = ratingBar.getRating();
		else
			activity.rating = -1;

		Log.i(TAG, "Comment - rate : " + activity.rating);

		// ENCODED[22] is -1 and ENCODED[5] is 0, so decode runs with offset -1 and both seeds 0.
		// The pattern receives six arguments in this order: app id, user id, title, comment,
		// display name, rating.
		activity.postUrl = String.format(decode(ENCODED[22], ENCODED[5], ENCODED[5]),
				activity.appId, activity.userId, activity.title,
				activity.comment, activity.displayName, activity.rating);
		Log.e(TAG, "userId : " + activity.userId);
		Log.e(TAG, "URL_POST_COMMENT : " + activity.postUrl);

		// Dismissal happens only after postUrl is set, and the post task is started last.
		dialog.dismiss();

		// RatingPostTask Async
		activity.new RatingPostTask().execute();
	}

	// Decodes a string from the byte table.
	private static String decode(int offset, int lengthSeed, int valueSeed) {
		byte[] data = ENCODED;
		int index = offset + 4;
		int value = 104 - valueSeed * 3;
		int pos = 0;
		// With lengthSeed 0 the output is 140 bytes; index starts at offset + 4, here 3, and is
		// bumped before use, so the first table byte read is ENCODED[4].
		int length = lengthSeed * 2 + 140;
		byte[] out = new byte[length];
		while (true) {
			index++;
			out[pos++] = (byte) value;
			// new String(out, 0) maps each byte to a char with a zero high byte.
			if (pos == length)
				return new String(out, 0);
			// Each next output byte is the previous value minus the next table byte, a running
			// difference.
			value -= data[index];
		}
	}
}
