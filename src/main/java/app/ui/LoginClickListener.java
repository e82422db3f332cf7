package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

final class LoginClickListener implements View.OnClickListener {
	private CoinEnterActivity owner;
	
   LoginClickListener(CoinEnterActivity context){
	   this.owner=context;
   }
   
	/**
	 * Hides the error report, then starts a login with the "isID" value from the private "session"
	 * preferences, or "" if none.
	 */
	@Override
	public final void onClick(View v) {
	    owner.layoutErrorReport.setVisibility(View.INVISIBLE);
		SharedPreferences inforAccount = owner.getSharedPreferences("session", Context.MODE_PRIVATE);
	    String token=inforAccount.getString("isID","");	    
 	    (owner.new GetCoinTask(token)).execute();
	}
}
