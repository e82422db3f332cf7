package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class NewestBannerClickListener implements AdapterView.OnItemClickListener {
   private HomeActivity owner;
   
   NewestBannerClickListener(HomeActivity owner){
       this.owner=owner;	
   }		

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
       Intent tmpIntent = new Intent(owner, AppDetailActivity.class);
       // pos is used directly on bannerListNewest; each element is an AppItem, in the order
       // the view shows them.
       tmpIntent.putExtra("Id", (owner.bannerListNewest.get(pos)).code);
       owner.startActivity(tmpIntent);
	}	

}
