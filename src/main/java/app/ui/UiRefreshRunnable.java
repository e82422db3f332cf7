package app.ui;

final class UiRefreshRunnable implements Runnable
{
  private CategoryActivity activity;

  UiRefreshRunnable(CategoryActivity categoryActivity)
  {
    this.activity = categoryActivity;
  }

  /**
   * Sets loading before fetching. scrollHelper runs on the UI thread after apps is stored.
   */
  @Override
  public final void run()
  {
    activity.loading = true;
    activity.apps = CategoryActivity.fetchApps(activity.url, activity.pageIndex);
    activity.runOnUiThread(activity.scrollHelper);
  }
}
