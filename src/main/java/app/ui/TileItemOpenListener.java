package app.ui;

import android.content.Intent;
import android.view.View;

final class TileItemOpenListener implements View.OnClickListener {
   private TopAppsActivity owner;
   private int position;
   
   TileItemOpenListener(TopAppsActivity context, int position){
	   this.owner = context;
	   this.position = position;
   }
   
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(owner, AppDetailActivity.class);
		// The index is captured when the tile is built; lefttopitems must keep that entry in place
		// afterwards.
		intent.putExtra("Id", owner.lefttopitems.get(position).id);
		owner.startActivity(intent);
	}

}
