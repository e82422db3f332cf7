package app.ui;

import android.content.Intent;
import android.view.View;

final class PositionOpenListener implements View.OnClickListener {
   private TopAppsActivity owner;
   private int position;
   
   PositionOpenListener(TopAppsActivity context, int position){
	   this.owner = context;
	   this.position = position;
   }
   
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(owner, AppDetailActivity.class);
		// position is fixed at construction; lefttopitems must still hold that entry when the
		// view is clicked.
		intent.putExtra("Id", owner.lefttopitems.get(position).id);
		owner.startActivity(intent);
	}

}
