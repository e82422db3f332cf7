package app.ui;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
	private GameCategoryActivity.CategoryLoadTask outer;

	ReloadClickListener(GameCategoryActivity.CategoryLoadTask register) {
		this.outer = register;
	}

	public final void onClick(View v) {
		// INVISIBLE keeps the error view's space; a new task is built since each runs once.
		outer.outer.errorView.setVisibility(View.INVISIBLE);
		outer.outer.new CategoryLoadTask().execute(new Void[0]);
	}
}
