/*
 * Opens AppDetailActivity for a tapped list item. The "Id" extra is the code of the owner's
 * mostDownloadApps entry at the clicked index, which must be valid in that list.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class MostDownloadAppClickListener implements AdapterView.OnItemClickListener {
   private HomeActivity owner;
   
   MostDownloadAppClickListener(HomeActivity owner){
       this.owner=owner;	
   }		

   @Override
   public final void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
       Intent tmpIntent = new Intent(owner, AppDetailActivity.class);
       tmpIntent.putExtra("Id", owner.mostDownloadApps.get((index)).code);
       owner.startActivity(tmpIntent);
   }	

}
