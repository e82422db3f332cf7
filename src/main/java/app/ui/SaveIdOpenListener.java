/*
 * Click handler that opens AppDetailActivity from the task's activity and passes the id captured
 * at construction as the "Id" string extra.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class SaveIdOpenListener implements View.OnClickListener {
	private DetailNewsActivity.LoadDetailTask owner;
	private String id;
	
	SaveIdOpenListener(DetailNewsActivity.LoadDetailTask owner, String id){
		this.owner = owner;
		this.id = id;
	}
	
	@Override
	public final void onClick(View v) {
		// The task's activity field must be set by the time of the click; it is both the intent's
		// context and the activity that starts the screen.
		Intent intent = new Intent(owner.activity, AppDetailActivity.class);
	    Bundle extras = new Bundle();
	    extras.putString("Id", id);
	    intent.putExtras(extras); //Put your id to your next Intent
	    owner.activity.startActivity(intent);
	}

}
