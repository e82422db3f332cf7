/*
 * Opens AppDetailActivity for a tapped list item. The "Id" extra is the code at the clicked index
 * of HomeActivity's newestApps, read statically rather than from the owner instance.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class NewestAppClickListener implements AdapterView.OnItemClickListener {
   private HomeActivity owner;
   
   NewestAppClickListener(HomeActivity owner){
       this.owner=owner;	
   }		

   @Override
   public final void onItemClick(AdapterView<?> arg0, View arg1, int index,
               long arg3) {
       Intent tmpIntent = new Intent(owner, AppDetailActivity.class);
       tmpIntent.putExtra("Id", HomeActivity.newestApps.get((index)).code);
       owner.startActivity(tmpIntent);
   }	

}
