/*
 * Horizontal scroll view that turns off fading edges in every constructor and ignores touch. It
 * neither handles nor intercepts touch events, so the user cannot drag it and touches pass to its
 * children.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class NonInteractiveScrollView extends HorizontalScrollView {

	public NonInteractiveScrollView(Context context,
			AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
	}

	public NonInteractiveScrollView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
	}

	public NonInteractiveScrollView(Context context) {
		super(context);
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves gestures to the child views instead of taking them over for
		// scrolling.
		return false;
	}
}
