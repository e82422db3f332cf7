/*
 * ListView that shows a footer with a progress bar and asks a Callback for more rows once
 * scrolling reaches the end. The loading flag stops the request from repeating while a page is
 * pending. The listener's owner must clear that flag, directly or through clearLoading, and hide
 * footerProgress when the page arrives. The view registers itself as its own scroll listener.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import vn.ca.cstore.client.R;

public class LoadMoreListView extends ListView implements
		AbsListView.OnScrollListener {
    private LayoutInflater inflater;
    private LinearLayout footerView;
    ProgressBar footerProgress;
    boolean loading;
    private Callback loadMoreListener;

    // Resets the loading flag.
    static boolean clearLoading(LoadMoreListView listView) {
        listView.loading = false;
        // Always returns false, the same value just stored.
        return false;
    }

	public LoadMoreListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public LoadMoreListView(Context context)
	{
		super(context);
		initView(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context)
	{
	    inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Inflated with this list as parent only for layout params, without attaching it;
	    // addFooterView attaches it below.
	    footerView = (LinearLayout) inflater.inflate(R.layout.news_list_view_footer, this,false);

	    footerProgress = (ProgressBar) footerView.findViewById(R.id.news_list_progressBar);

	    // Passing null data and false makes the footer unselectable, so taps on it are not
	    // reported as item clicks.
	    addFooterView(footerView,null,false);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(Callback loadMoreListener)
	{
		this.loadMoreListener = loadMoreListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE)
		{
			// Redraws the visible rows once scrolling stops.
			view.invalidateViews();
		}
	}

	@Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
		// True when the last visible row is the last row, e.g. first 10 + 5 visible ≥ 15 total;
		// the footer counts in the total.
		if (firstVisibleItem + visibleItemCount >= totalItemCount && !loading)
		{
			// Set before the callback, so further scroll events during the load do nothing.
			loading = true;
            Log.i("NEW LIST VIEW", "onLoadMore");
            footerProgress.setVisibility(View.VISIBLE);
            if (loadMoreListener != null)
			{
				loadMoreListener.onDone();
			}
		}
 
    }
    
}
