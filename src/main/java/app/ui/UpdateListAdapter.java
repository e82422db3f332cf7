/*
 * Lists AppDetail entries with title, developer, version and icon, plus a button shown for entries
 * flagged installed and wired to ApkDeleteClickListener. The icon text comes from the size field
 * and is either fetched by ImageLoader2 with the options built in the constructor, or decoded from
 * Base64 in place.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.ca.cstore.client.R;

public final class UpdateListAdapter extends ArrayAdapter<AppDetail> {
	private ArrayList<AppDetail> items = new ArrayList<AppDetail>();
	private LayoutInflater inflater;
	private AppDatabaseHelper database;
	private ImageLoader2 imageLoader;
	private ImageOptions imageOptions;

	UpdateActivity activity;

	public UpdateListAdapter(UpdateActivity updateActivity,
			int layoutId, ArrayList arrayList) {

		// layoutId is ignored in favour of a fixed row layout, and the same list backs both this
		// adapter and ArrayAdapter.
		super(updateActivity, R.layout.single_list_item_update_1, arrayList);
		this.items = arrayList;
		this.activity = updateActivity;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		database = new AppDatabaseHelper(activity);

		imageLoader = ImageLoader2.getInstance();
		imageOptions = new ImageOptions.ImageLoaderOptionsBuilder()
				.cacheInMemory().showImageOnLoading(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheOnDisk()
				.considerExifParams().bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public final long getItemId(int pos) {
		// Ids are plain positions, so they shift whenever the list changes.
		return pos;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup viewgroup) {
		final AppDetail app = items.get(position);
		if (app != null) {
			// A new row is inflated on every call rather than reusing convertView; a null item
			// returns the passed convertView unchanged, possibly null.
			convertView = inflater.inflate(R.layout.single_list_item_update_1, null);

			// Even positions, 0 included, get grey and odd ones white.
			if ((position == 0) || (position % 2 == 0))
				convertView.setBackgroundColor(Color.parseColor("#E8E7E7"));
			else {
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.ivThumbnail);

			ImageView btAction = (ImageView) convertView.findViewById(R.id.btupdate);

			TextView name = (TextView) convertView.findViewById(R.id.tvTitle);
			TextView developer = ((TextView) convertView.findViewById(R.id.provider));
			TextView version = ((TextView) convertView.findViewById(R.id.version));

			name.setText(app.description);
			developer.setText(app.developer);
			version.setText("Version : " + app.price);
			// Visibility is only switched on here, so unflagged rows keep whatever the layout
			// declares.
			if (app.installed){
				btAction.setVisibility(View.VISIBLE);
			}
			
			btAction.setOnClickListener(new ApkDeleteClickListener(this, app));
			
			// The icon is either a URL or Base64-encoded image data
			String iconText = app.size != null ? app.size : "";
			Log.d("textimg", iconText.substring(0, Math.min(4, iconText.length())));
			// Text starting with "http" is treated as a URL; other non-empty text is taken as
			// Base64 image bytes, and empty text leaves the icon unset.
			if (iconText.startsWith("http")){
				
				imageLoader.displayImage(app.size != null ? app.size : "", icon,
						imageOptions);
				
			}else if(((app != null ? true : false) & !((app.size != null ? app.size : "").equals(""))) ){
				byte[] img = Base64.decode((app.size != null ? app.size : ""),Base64.DEFAULT);
				Bitmap bit = BitmapFactory.decodeByteArray(img, 0, img.length);
				Drawable drawable = new BitmapDrawable(bit);
				icon.setBackgroundDrawable(drawable);
				icon.setImageBitmap(bit);
				
			}
			
			
			

			
		}
		return convertView;
	}
	}
