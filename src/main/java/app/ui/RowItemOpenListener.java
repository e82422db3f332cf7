package app.ui;

import android.content.Intent;
import android.view.View;

final class RowItemOpenListener implements View.OnClickListener {
   private TopAppsActivity owner;
   private int position;
   
   RowItemOpenListener(TopAppsActivity context, int position){
	   this.owner = context;
	   this.position = position;
   }
   
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(owner, AppDetailActivity.class);
		// Reads righttopitems, unlike the similar listeners; position is fixed when the listener is
		// built.
		intent.putExtra("Id", owner.righttopitems.get(position).id);
		owner.startActivity(intent);
	}

}
