/*
 * A receiver whose action handler and filter setup both do nothing, so its filter gets no actions.
 */
package app.ui;

final class NoOpQuitReceiver extends BroadcastActionReceiver {
   private BaseActivity activity;

   NoOpQuitReceiver(BaseActivity activity){
	   this.activity = activity;
   }
   
	@Override
	public final void onAction() {
		
	}

	@Override
	public final void initFilter() {
	    
	}
}
