package app.ui;

import android.content.Intent;
import android.view.View;

final class OpenCategoryClickListener implements View.OnClickListener {
	private GameTypeAdapter adapter;
	private int position;
	
	OpenCategoryClickListener(GameTypeAdapter gameTypeAdapter, int paramInt) {
		this.adapter = gameTypeAdapter;
		this.position = paramInt;
	}
	
	public final void onClick(View paramView) {
		Intent localIntent = new Intent(
				this.adapter.context.getBaseContext(),
				CategoryActivity.class);
		localIntent.putExtra("GAME_CATEGORY_ID",
				((GameType) this.adapter.items.get(position)).id);
		localIntent.putExtra("GAME_CATEGORY_NAME",
				((GameType) this.adapter.items.get(position)).name);
		this.adapter.context.startActivity(localIntent);
	}
}
