package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;

import vn.ca.cstore.client.R;

/**
 * The activity to change profile icon.
 */
public class AvatarActivity extends BaseActivity implements View.OnClickListener {

	// Icon path.
	private String path;
	// Back button
	private LinearLayout backLayout;
	// Avatar
	private ImageView avatarImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_change_avatar_new);

		backLayout = (LinearLayout) super.findViewById(R.id.layoutBack);
		backLayout.setOnClickListener(this);
		avatarImage = (ImageView) super.findViewById(R.id.avatar);
		avatarImage.setOnClickListener(this);

		// The avatar lives as Base64 PNG text under "isAvatar" in the private "session"
		// preferences. An empty string means none is set, and the placeholder is shown.
		SharedPreferences preSession = getSharedPreferences("session", Context.MODE_PRIVATE);
		String textAvatar = preSession.getString("isAvatar", "");
		if (textAvatar.equals(""))
			avatarImage.setImageResource(R.drawable.no_avatar);
		else {
			Log.d("avata", getSharedPreferences("session", Context.MODE_PRIVATE).getString(
					"isAvatar", ""));

			byte[] decodedString = Base64.decode(getSharedPreferences("session",
					Context.MODE_PRIVATE).getString("isAvatar", ""), Base64.DEFAULT);
			// If the stored bytes are not an image, decodeByteArray returns null and the view
			// shows no bitmap.
			Bitmap storedAvatar = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			avatarImage.setImageBitmap(storedAvatar);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutBack:
			finish();
			break;
		case R.id.avatar:
			Intent pickIntent = new Intent();
			pickIntent.setType("image/*");
			pickIntent.setAction(Intent.ACTION_GET_CONTENT);
			// 1888 is the request code, but onActivityResult does not compare it; every RESULT_OK
			// is handled as a picked image.
			startActivityForResult(Intent.createChooser(pickIntent, "Complete action using"), 1888);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			Uri selected_image = data.getData();
			// The content URI is mapped to a file path through the MediaStore DATA column. A null
			// cursor, an empty one or one without that column leaves path null.
			Cursor cursor = managedQuery(selected_image, new String[] { MediaStore.Images.Media.DATA },
					null, null, null);
			if (cursor == null) {
				path = null;
			} else {
				int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				String selectedImagePath = null;
				if (columnIndex >= 0 && cursor.moveToFirst())
					selectedImagePath = cursor.getString(columnIndex);
				cursor.close();
				path = selectedImagePath;
			}
			Bitmap picked = BitmapFactory.decodeFile(path);
			// The picked content could not be read as a local image file.
			if (picked == null)
				return;
			// Scaled to a fixed 200x200 whatever the source aspect ratio, without filtering. The
			// result is kept in AppConfig.avatarBitmap and also shown.
			AppConfig.avatarBitmap = Bitmap.createScaledBitmap(picked, 200, 200,
					false);
			avatarImage.setImageBitmap(AppConfig.avatarBitmap);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value is ignored; this Base64 text is what onCreate
			// decodes later.
			AppConfig.avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			String img_str = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

			SharedPreferences preferences = getSharedPreferences("session", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = preferences.edit();
			prefEditor.putString("isAvatar", img_str);
			// commit writes synchronously on the UI thread.
			prefEditor.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Report the screen view.
		if (tracker != null && Build.MODEL != null)
			tracker.sendView("CleverStore/Version 2.0/Doi Avatar/" + Build.MODEL);
	}
}
