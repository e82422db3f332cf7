package app.ui;

final class PageFetchRunnable implements Runnable
{
  private CategoryActivity activity;

  PageFetchRunnable(CategoryActivity categoryActivity)
  {
    this.activity = categoryActivity;
  }

  /**
   * Sets loading before fetching. appendPageTask runs on the UI thread after apps is stored.
   */
  @Override
  public final void run()
  {
    activity.loading = true;
    activity.apps = CategoryActivity.fetchApps(activity.url, activity.pageIndex);
    activity.runOnUiThread(activity.appendPageTask);
  }
}
