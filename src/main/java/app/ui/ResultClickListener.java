/*
 * Opens AppDetailActivity for one result row: the adapter and row position are captured at
 * creation, and a click passes that item's code as the "Id" extra.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

final class ResultClickListener implements View.OnClickListener {
    private ResultAdapter adapter;
    private int           position;

    ResultClickListener(ResultAdapter resultAdapter, int itemPosition) {
        adapter = resultAdapter;
        position = itemPosition;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(adapter.context.getBaseContext(), AppDetailActivity.class);
        // The item is looked up at click time, so adapter.items must still hold an entry at this
        // position.
        String itemId = ((AppItem) adapter.items.get(position)).code;
        intent.putExtra("Id", itemId);
        adapter.context.startActivity(intent);
    }
}
