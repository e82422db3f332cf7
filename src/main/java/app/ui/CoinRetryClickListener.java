package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

final class CoinRetryClickListener implements View.OnClickListener {
	private CoinEnterActivity owner;
	
   CoinRetryClickListener(CoinEnterActivity owner){
	   this.owner=owner;
   }
   
	/**
	 * Hides the error report, then starts a GetCoinTask with the "isID" value from the private "session"
	 * preferences, or "" if none.
	 */
	@Override
	public final void onClick(View v) {
	    owner.layoutErrorReport.setVisibility(View.INVISIBLE);
		SharedPreferences session = owner.getSharedPreferences("session", Context.MODE_PRIVATE);
	    String userId=session.getString("isID","");	    
 	    (owner.new GetCoinTask(userId)).execute();
	}
}
