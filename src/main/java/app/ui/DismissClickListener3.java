/*
 * Click handler that dismisses the host's alertDialog when the view is clicked.
 */
package app.ui;

import android.view.View;

final class DismissClickListener3 implements View.OnClickListener {
   private DialogHost owner;
   
   DismissClickListener3 (DialogHost host){
	   this.owner = host;
   }

   @Override
   public final void onClick(View v) {
       owner.alertDialog.dismiss();
   }
}
