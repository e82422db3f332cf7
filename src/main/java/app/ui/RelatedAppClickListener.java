/*
 * Opens AppDetailActivity for the related app at the stored position and passes that app's id as
 * the "Id" extra.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

final class RelatedAppClickListener implements View.OnClickListener {
	private LazyAdapter adapter;
	
	private int position;
	
	 RelatedAppClickListener(LazyAdapter adapter ,int position){
		this.position=position;
		
		this.adapter = adapter;
	}

	public final void onClick(View v) {
		Intent contentScreen = new Intent(adapter.context.getBaseContext(),
				AppDetailActivity.class);
		// The position is fixed when the row is bound, but it is looked up in the adapter's items
		// list at click time.
		contentScreen.putExtra("Id", adapter.items.get(position).id);
		adapter.context.startActivity(contentScreen);
		
}
}
