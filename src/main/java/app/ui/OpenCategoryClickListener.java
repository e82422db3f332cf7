/*
 * Opens CategoryActivity for the game type at one adapter position, passing its id and name as the
 * GAME_CATEGORY_ID and GAME_CATEGORY_NAME extras.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

final class OpenCategoryClickListener implements View.OnClickListener {
	private GameTypeAdapter adapter;
	private int position;
	
	OpenCategoryClickListener(GameTypeAdapter gameTypeAdapter, int position) {
		this.adapter = gameTypeAdapter;
		this.position = position;
	}
	
	public final void onClick(View view) {
		Intent intent = new Intent(
				this.adapter.context.getBaseContext(),
				CategoryActivity.class);
		// The item is read from the adapter's list at click time, not when the row was bound.
		intent.putExtra("GAME_CATEGORY_ID",
				((GameType) this.adapter.items.get(position)).id);
		intent.putExtra("GAME_CATEGORY_NAME",
				((GameType) this.adapter.items.get(position)).name);
		this.adapter.context.startActivity(intent);
	}
}
