/*
 * Click handler bound to one list position. It opens AppDetailActivity and passes, as the "Id"
 * extra, the id of the owner's entry at that position.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

final class GalleryItemOpenListener implements View.OnClickListener {
   private TopAppsActivity owner;
   private int position;
   
   GalleryItemOpenListener(TopAppsActivity context, int position){
	   this.owner = context;
	   this.position = position;
   }
   
	@Override
	public final void onClick(View v) {
		// The owner activity serves both as the intent's context and as the starter of the detail
		// screen.
		Intent intent = new Intent(owner, AppDetailActivity.class);
		// Reads lefttopitems, as PositionOpenListener does; position is fixed at construction.
		intent.putExtra("Id", owner.lefttopitems.get(position).id);
		owner.startActivity(intent);
	}

}
