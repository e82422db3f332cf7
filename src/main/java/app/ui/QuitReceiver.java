/*
 * Finishes the given activity when the received action equals "QUIT", ignoring case. "QUIT" is the
 * first filter action, which initFilter registers.
 */
package app.ui;

final class QuitReceiver extends BroadcastActionReceiver {
   private BaseActivity activity;

   QuitReceiver(BaseActivity activity){
	   this.activity = activity;
   }
   
	@Override
	public final void onAction() {
		if (action!=null&&filter.getAction(0).equalsIgnoreCase(action)){
			activity.finish();
		}
	}

	@Override
	public final void initFilter() {
		filter.addAction("QUIT");
	}
}
