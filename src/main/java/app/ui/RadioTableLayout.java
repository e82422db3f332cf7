/*
 * Table layout that makes radio buttons spread over several rows behave as one group. Each added
 * row's direct RadioButton children get this layout as their click listener. A click unchecks the
 * previously chosen button and checks the new one. The chosen label goes into a static field that
 * every instance shares.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;

public class RadioTableLayout extends TableLayout implements View.OnClickListener {
    /**
     * Static, so the last choice made in any RadioTableLayout overwrites it. It stays null until
     * the first click.
     */
    public static String selectedText;
    private RadioButton selectedButton;

    public RadioTableLayout(Context context) {
        super(context);
    }

    public RadioTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View view) {
        // Only radio buttons are registered with this listener, so the cast holds for clicks
        // routed through registerRadioListeners.
        RadioButton checked_rb = (RadioButton) view;
        if (selectedButton != null) {
            selectedButton.setChecked(false);
        }
        checked_rb.setChecked(true);
        //Save our new selected RadioButton...
        selectedButton = checked_rb;
        selectedText = checked_rb.getText().toString();
        Log.i("APPLOG", "Check : " + checked_rb.getText().toString());
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Each child is cast to TableRow, so adding any other view type throws ClassCastException.
        registerRadioListeners((TableRow) child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        registerRadioListeners((TableRow) child);
    }

    /**
     * Only a row's direct children are scanned. Radio buttons nested deeper in a row, or added to
     * the row after it joins the table, get no listener.
     */
    private void registerRadioListeners(TableRow row) {
        int count = row.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = row.getChildAt(i);
            if (v instanceof RadioButton) {
                v.setOnClickListener(this);
            }
        }
    }
}
