/*
 * Adapts a list of AppItem objects to rows of the view_item layout, one row per entry. It binds
 * each row's image, title, provider and price. Images load through the shared ImageLoader2
 * instance, using one set of display options built in the constructor.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.ca.cstore.client.R;

public final class AppItemAdapter extends BaseAdapter {
  private LayoutInflater inflater;
  private HomeActivity context;
  /**
   * This is the caller's list itself, not a copy, so changes to it show once the list view asks
   * the adapter again.
   */
  private ArrayList items;
  private ImageLoader2 imageLoader;
  private DisplayOptions displayOptions;

  public AppItemAdapter(HomeActivity context, ArrayList data) {
    this.context = context;
    this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.items = data;
    this.imageLoader = ImageLoader2.getInstance();

    // The options ask for a reset before loading, the ic_stub drawable for empty and failed URIs,
    // memory and disk caching, and RGB_565 bitmaps, which take two bytes per pixel.
    this.displayOptions = new DisplayOptions.ImageLoaderOptionsBuilder().resetViewBeforeLoading()
      .showImageForEmptyUri(R.drawable.ic_stub).showImageOnFail(R.drawable.ic_stub)
      .cacheInMemory().cacheOnDisk().bitmapConfig(Bitmap.Config.RGB_565).build();
  }
  
  @Override
  public final int getCount() {
    // The row count follows the current size of the shared list.
    return this.items.size();
  }

  @Override
  public final Object getItem(int position) {
    // Returns the position itself, not the AppItem; callers must read the item from the list.
    return position;
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // A row is inflated once and its child views cached in a ViewHolder tag, so recycled rows skip
    // findViewById. Every item must be an AppItem or the casts below throw.
    if (convertView == null) {
      convertView = this.inflater.inflate(R.layout.view_item, null);
      holder = new ViewHolder();
      holder.image = (ImageView)convertView.findViewById(R.id.image);
      holder.title = (TextView)convertView.findViewById(R.id.title);
      holder.provider = (TextView)convertView.findViewById(R.id.provider);
      holder.price = (TextView)convertView.findViewById(R.id.price);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder)convertView.getTag();
    }

    this.imageLoader.displayImage(
      ((AppItem)this.items.get(position)).imageUrl,
      holder.image, this.displayOptions
    );
    holder.title.setText(
      ((AppItem)this.items.get(position)).title
    );
    // The provider view shows the item's proMessage field.
    holder.provider.setText(
      ((AppItem)this.items.get(position)).proMessage
    );
    holder.price.setText(
      ((AppItem)this.items.get(position)).price
    );
    return convertView;
  }

  /**
   * Holds one row's child views and is stored as that row's tag by getView.
   */
  public final static class ViewHolder {
    public ImageView image;
    public TextView title;
    public TextView provider;
    public TextView price;
  }
}
