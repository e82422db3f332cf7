/*
 * Shows one paged list of store apps for a category or a game type chosen by the launching intent.
 * onCreate picks a base url and a header title from the intent extras and starts AppListLoadTask.
 * That task fetches page pageIndex in the background and maps each app element of the XML reply to
 * an AppItem. Back on the UI thread it installs a ResultAdapter and the scroll listener, or shows
 * the retry panel. Once the list is up, scrolling to its end sets loading and runs loadMoreTask on
 * a new thread. The url, pageIndex, apps and loading fields carry the state that the activity and
 * its task read and change.
 */
package app.ui;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import vn.ca.cstore.client.R;

public class CategoryActivity extends BaseTrackingActivity implements AbsListView.OnScrollListener {
    
    private RelativeLayout loadingLayout;
    /**
     * Retry panel, shown when a page load fails or returns no apps.
     */
    RelativeLayout errorLayout;
    /**
     * Load-more footer added under the list; as a list footer it counts in the totalCount that
     * onScroll compares.
     */
    private View footerView;
    private ListView listView;
    ResultAdapter adapter;
    /**
     * Items of the last page fetched by AppListLoadTask; null after a failed request or parse,
     * which onPostExecute treats like an empty page.
     */
    List<AppItem> apps;
    private LinearLayout layoutCategory;
    private TextView categoryTitle;
    private String category;
    /**
     * Base address of the list; the page number is appended as text, so it must end where the
     * number belongs. It stays empty when no extra matches.
     */
    String url;
    /**
     * Next page to request, starting at 0; AppListLoadTask raises it by one only after a non-empty
     * page.
     */
    int pageIndex;
    /**
     * Set by onScroll before it starts loadMoreTask, so while it is true further scroll callbacks
     * start no second fetch.
     */
    boolean loading;
    private PageFetchRunnable loadMoreTask;
    PageAppendRunnable appendPageTask;
    private String gameCategoryId;
    private String gameCategoryName;
    public CategoryActivity() {
        apps = new ArrayList();
        
        url = "";
        pageIndex = 0;
        loading = false;
        // Both runnables are created once per activity and get this, so every load-more thread
        // started by onScroll reuses the same loadMoreTask instance.
        loadMoreTask = new PageFetchRunnable(this);
        appendPageTask = new PageAppendRunnable(this);
    }

    /**
     * Binds the views, adds the footer, picks url and title from the extras and starts the first
     * page load. The footer is added here, before AppListLoadTask calls setAdapter, which older
     * ListView versions require.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_category);
        categoryTitle = (TextView)findViewById(R.id.categoryName);
        loadingLayout = (RelativeLayout)findViewById(R.id.loading_small);
        errorLayout = (RelativeLayout)findViewById(R.id.layout_error_report);
        layoutCategory = (LinearLayout)findViewById(R.id.layoutCategory);
        footerView = getLayoutInflater().inflate(R.layout.load_more_footer, null);
        listView = (ListView)findViewById(R.id.lvCategory);
        listView.addFooterView(footerView);
        // The intent must carry an extras bundle, because getExtras is dereferenced directly.
        // CATEGORY selects a fixed list; GAME_CATEGORY_ID and GAME_CATEGORY_NAME are used only
        // when CATEGORY is absent.
        Bundle extras = getIntent().getExtras();
        category = extras.getString("CATEGORY");
        
        Log.i("APPLOG", "");
        Log.i("APPLOG", "receiveName : " + category);
        
        gameCategoryId = extras.getString("GAME_CATEGORY_ID");
        Log.i("APPLOG", "receiveGameType : " + gameCategoryId);
        
        gameCategoryName = extras.getString("GAME_CATEGORY_NAME");
        Log.i("APPLOG", "nameGameType : " + gameCategoryName);
        Log.i("APPLOG", "");
        
        
        // CATEGORY wins over the game extras. A CATEGORY value outside the chain below leaves url
        // empty and the title as laid out, and so does having neither extra.
        if (category != null) {
            // Each branch pairs a config url with the matching header string; the keys must match
            // exactly, since equals is case-sensitive.
            if (category.equals("CATEGORY_NEWEST")) {
                url = AppConfig.newestListUrl();
                categoryTitle.setText(getResources().getString(R.string.category_newest));
            }
            else if(category.equals("CATEGORY_MOST_DOWNLOAD"))
            {
                url = AppConfig.mostDownloadListUrl();
                categoryTitle.setText(getResources().getString(R.string.category_mostdownload));
            }
            else if(category.equals("CATEGORY_FAVORITE"))
            {
                url = AppConfig.favoriteListUrl();
                categoryTitle.setText(getResources().getString(R.string.category_favorite));
            }
            else if(category.equals("CATEGORY_BUSINESS"))
            {
                url = AppConfig.businessListUrl();
                categoryTitle.setText(getResources().getString(R.string.category_business));
            }
            else if(category.equals("CATEGORY_ENTERTAIMENT"))
            {
                url = AppConfig.entertainmentListUrl();
                categoryTitle.setText(getResources().getString(R.string.category_entertaiment));
            }
            else if(category.equals("CATEGORY_EDUCATION"))
            {
                url = AppConfig.educationListUrl();
                categoryTitle.setText(getResources().getString(R.string.category_education));
            }
            else if(category.equals("CATEGORY_HEALTH"))
            {
                url = AppConfig.healthListUrl();
                categoryTitle.setText(getResources().getString(R.string.category_health));
            }
            else if(category.equals("CATEGORY_LIFE"))
            {
                url = AppConfig.lifeListUrl();
                categoryTitle.setText(getResources().getString(R.string.category_life));
            }
            else if(category.equals("CATEGORY_MUSIC"))
            {
                url = AppConfig.musicListUrl();
                categoryTitle.setText(getResources().getString(R.string.category_music));
            }
            else if(category.equals("CATEGORY_SOCIAL"))
            {
                url = AppConfig.socialListUrl();
                categoryTitle.setText(getResources().getString(R.string.category_social));
            }
            else if(category.equals("CATEGORY_NEWS"))
            {
                url = AppConfig.newsListUrl();
                categoryTitle.setText(getResources().getString(R.string.category_news));
            }
            else if(category.equals("CATEGORY_PHOTOGRAPHY"))
            {
                url = AppConfig.photographyListUrl();
                categoryTitle.setText(getResources().getString(R.string.category_photography));
            }
            else if(category.equals("CATEGORY_SHOPPING"))
            {
                url = AppConfig.shoppingListUrl();
                categoryTitle.setText(getResources().getString(R.string.category_shopping));
            }
            else if(category.equals("CATEGORY_SPORT"))
            {
                url = AppConfig.sportListUrl();
                categoryTitle.setText(getResources().getString(R.string.category_sport));
            }
            else if(category.equals("CATEGORY_TOOL"))
            {
                url = AppConfig.toolListUrl();
                categoryTitle.setText(getResources().getString(R.string.category_tool));
            }
            else if(category.equals("CATEGORY_TRAVEL"))
            {
                url = AppConfig.travelListUrl();
                categoryTitle.setText(getResources().getString(R.string.category_travel));
            }
            else if(category.equals("CATEGORY_BOOK"))
            {
                url = AppConfig.bookListUrl();
                categoryTitle.setText(getResources().getString(R.string.category_book));
            }
        }
        else
            if(gameCategoryId != null)
            {
                // gameListUrlFormat yields a pattern with one placeholder for the game category id.
                // The page number is appended after formatting.
                url = String.format(AppConfig.gameListUrlFormat(), gameCategoryId);
                // The header shows the name sent by the caller instead of a string resource.
                categoryTitle.setText(gameCategoryName);
                
            }
        
        
        // Runs the first load with pageIndex 0; onPreExecute shows the spinner before the
        // background fetch starts.
        new AppListLoadTask().execute();
    }



    /**
     * Starts a load-more when the last row, the footer, is in view. Example: firstVisible 8 and
     * visibleCount 7 with totalCount 15 (14 apps plus the footer) sums to 15, so a fetch starts if
     * loading is false. This listener is registered only after the first non-empty page.
     */
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        if(firstVisible + visibleCount == totalCount && !loading)
        {
            // Set before the thread starts, so a scroll callback that arrives right away sees the
            // flag and does not start a second thread on the same runnable.
            loading = true;
            (new Thread(null, loadMoreTask)).start();
        }
    }

    /**
     * Left empty: loading depends only on the positions passed to onScroll.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Fetches page page of url (the page number appended as text) the way AppListLoadTask does,
     * with the same field mapping; null when the request or the parse fails. Runs off the UI
     * thread (PageFetchRunnable).
     */
    static List<AppItem> fetchApps(String url, int page) {
        // The page number is concatenated as decimal text; for example, page 3 appends "3" to url.
        // A null reply skips parsing, and a parse that returns null also makes the result null.
        String xml = XmlHttpParser.postRequest(url + page);
        Document document = xml == null ? null : XmlHttpParser.parseXml(xml);
        if (document == null)
            return null;
        List<AppItem> list = new ArrayList<AppItem>();
        // getElementsByTagName searches the whole tree, so app elements at any depth are included,
        // in document order.
        NodeList nodeList = document.getElementsByTagName("app");
        for (int i = 0; i < nodeList.getLength(); ++i) {
            Element element = (Element)nodeList.item(i);
            AppItem item = new AppItem();
            item.code = element.getAttribute("id");
            item.category = element.getAttribute("name");
            // getAttribute gives an empty string for a missing attribute, so an app without an
            // icon still gets the url "&width=128".
            item.url = element.getAttribute("icon").concat("&width=128");
            item.imageUrl = element.getAttribute("averageRating");
            item.description = element.getAttribute("downloadCount");
            item.price = element.getAttribute("price");
            item.name = element.getAttribute("provider");
            list.add(item);
        }
        return list;
    }

    /**
     * overridePendingTransition comes after finish so that the closing plays these animations
     * instead of the default ones.
     */
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stack_push);
    }
    /**
     * Reports a screen view tagged with the device model, but only when the base class has set up
     * tracker.
     */
    protected void onResume() {
        super.onResume();
        if(tracker != null && Build.MODEL != null)
            tracker.sendView("CleverStore/Version 2.0/Danh muc/" + Build.MODEL);
    }

    /**
     * Loads page pageIndex of url. As a raw AsyncTask it hands the page over through the apps
     * field, and its return value is always null. It also acts as the click listener for
     * layoutCategory, which onPostExecute wires up.
     */
    final class AppListLoadTask
    extends AsyncTask
    implements android.view.View.OnClickListener {

        /**
         * Runs on a worker thread. It leaves apps null when the request returns nothing or the XML
         * cannot be parsed. Otherwise apps gets one item per app element, and that list can be
         * empty.
         */
        protected final Object doInBackground(Object args[]) {
            Log.i("LOAD MORE", "---------------- doInBackground ----------------");
            
            String pageUrl;
            List<AppItem> pageApps;
            
            pageApps = new ArrayList<AppItem>();
            new XmlHttpParser();
            // Example: with pageIndex 0 the request goes to url followed by "0".
            pageUrl = url + pageIndex;
            Log.i("LOAD MORE", "Url : " + pageUrl);
            String xml = XmlHttpParser.postRequest(pageUrl);

            Document document;
            NodeList nodeList;
            if (xml == null)
                pageApps = null;
            else
            {
                document = XmlHttpParser.parseXml(xml);
                if (document == null)
                    pageApps = null;
                else
                {
                    nodeList = document.getElementsByTagName("app");
                    for (int i = 0; i < nodeList.getLength(); ++i)
                    {
                        Node node = nodeList.item(i);
                        if (node instanceof Element)
                        {
                            Element element = (Element)node;
                            AppItem item = new AppItem();
                            // Each attribute goes into the field written here, not the one its
                            // name suggests. For example, provider is stored in name and
                            // downloadCount in description, and readers of AppItem must use the
                            // same mapping.
                            item.code = element.getAttribute("id");
                            item.category = element.getAttribute("name");
                            item.url = element.getAttribute("icon").concat("&width=128");
                            item.imageUrl = element.getAttribute("averageRating");
                            item.description = element.getAttribute("downloadCount");
                            item.price = element.getAttribute("price");
                            item.name = element.getAttribute("provider");
                            pageApps.add(item);
                            Log.i("LOAD MORE", "Id : " + pageApps.get(i).code);
                            Log.i("LOAD MORE", "Name : " + pageApps.get(i).category);
                            Log.i("LOAD MORE", "Icon : " + pageApps.get(i).url);
                            Log.i("LOAD MORE", "averageRating : " + pageApps.get(i).imageUrl);
                            Log.i("LOAD MORE", "downloadCount : " + pageApps.get(i).description);
                            Log.i("LOAD MORE", "price : " + pageApps.get(i).price);
                            Log.i("LOAD MORE", "provider : " + pageApps.get(i).name);

                            Log.i("LOAD MORE", "                                                               ");
                            Log.i("LOAD MORE", "---------------------------------------------------------------");
                        }
                    }

                }
            }
            // Written on the worker thread; onPostExecute reads it on the UI thread after this
            // method returns.
            apps = pageApps;
            return null;
        }

        /**
         * Hides the spinner and lets the header row close the screen. A missing or empty page
         * shows the retry panel and leaves pageIndex, adapter and list unchanged. Otherwise
         * pageIndex moves to the next page (0 to 1 after the first load), a new ResultAdapter over
         * apps replaces any earlier one, and the scroll listener is attached so that onScroll can
         * ask for more.
         */
        protected final void onPostExecute(Object result) {
            super.onPostExecute((Void)result);
            Log.i("LOAD MORE", "---------------- onPostExecute ----------------");
            loadingLayout.setVisibility(View.INVISIBLE);
            // Set whether or not the load succeeded, so the header can close the screen even from
            // the error state.
            layoutCategory.setOnClickListener(this);
            if (apps == null || apps.size() == 0) {
                errorLayout.setVisibility(View.VISIBLE);
                Button btnRetry = (Button)errorLayout.findViewById(R.id.btnRetry);
                btnRetry.setOnClickListener(new CategoryRetryClickListener(this));
            } else {
                pageIndex = pageIndex + 1;
                Log.e("LOAD MORE", "===================> pageIndex : " + pageIndex);
              adapter = new ResultAdapter(CategoryActivity.this, apps);
                adapter.notifyDataSetChanged();
               listView.setAdapter(adapter);
                listView.setOnScrollListener(CategoryActivity.this);
            }
        }

        protected final void onPreExecute() {
            super.onPreExecute();
            Log.i("LOAD MORE", "----------- onPreExecute() -----------");
            loadingLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Only layoutCategory closes the screen. Any other id returns before the transition, so no
         * animation is overridden for it.
         */
        public final void onClick(View view)
        {
            switch (view.getId())
            {
                default:
                    return;

                case R.id.layoutCategory: 
                    finish();
                    break;
            }
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.stack_push);
        }

        /** The screen, for CategoryRetryClickListener. */
        final CategoryActivity categoryActivity = CategoryActivity.this;

        AppListLoadTask() {
        
        }
    }

}
