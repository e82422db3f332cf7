/*
 * Feeds a list view from RelatedApp items. A row is inflated from item_related only when no
 * recycled view is offered, then filled with icon, title, provider and price and shaded by
 * position parity. Each row also gets a RelatedAppClickListener, which reads this adapter's items
 * and context fields to open the detail screen.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.ca.cstore.client.R;

/**
 * Binds each RelatedApp to an item_related row with alternating row shading; clicks open
 * AppDetailActivity for that item.
 */
public final class LazyAdapter extends BaseAdapter {
	
	List<RelatedApp> items ;
	BaseActivity context;
	
	/**
	 * The raw list is stored unchecked as List<RelatedApp>, so an element of another type fails
	 * with ClassCastException only later, in getView.
	 */
	public LazyAdapter(BaseActivity a,List items){
		this.context=a;
		this.items=items;
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(context);
	}

	private LayoutInflater inflater=null;
    
	private ImageLoader imageLoader; 
		
	@Override
	public int getCount() {
		
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the position itself rather than the item, so callers that need the RelatedApp
		// read items directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
	
		return position;
	}

	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.item_related, null);
        // Even positions are gray and odd ones white; for example, position 3 gives 3 % 2 == 1, so
        // white. Rows are recycled, so the colour must be set on every bind.
        if (position == 0 || position % 2 == 0) {
			vi.setBackgroundColor(Color.parseColor("#e6e4e4"));
		} else {
			vi.setBackgroundColor(Color.parseColor("#ffffff"));
		}

		
		 ImageView thumb_image=(ImageView)vi.findViewById(R.id.ivThumbnail); // thumb image
	      
		 
		imageLoader.displayImage(items.get(position).iconUrl, thumb_image);
		
		TextView name=(TextView)vi.findViewById(R.id.tvTitle);
		TextView producer = (TextView) vi.findViewById(R.id.provider);
		TextView priceText = (TextView) vi.findViewById(R.id.version);
	    
			name.setText(items.get(position).title);
			producer.setText(items.get(position).provider);
			priceText.setText(items.get(position).price);
		
	
		if (position == 0 || position % 2 == 0) {
			vi.setBackgroundColor(Color.parseColor("#e6e4e4"));
		} else {
			vi.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		 vi.setOnClickListener(new RelatedAppClickListener(this,position));
        return vi;
	}
     

    
}
