/*
 * Shows one news article. onCreate inflates the layout into the banner area, hides the three app
 * rows and starts LoadDetailTask, which fetches a JSON object from link off the UI thread. Back on
 * the UI thread, the task renders the "content" HTML in the WebView and fills up to three rows
 * from the "apps" array. If the fetch or the parse produced no object, it shows an error toast and
 * finishes the activity. The view arrays built in the constructor and onCreate must be filled
 * before the task completes.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.ca.cstore.client.R;

public class DetailNewsActivity
  extends BannerActivity
{
  /**
   * Table read only by the constructor, to build the default value of link.
   */
  private static final byte[] encodedBytes = { 77, -65, -6, -112, 10, -2, -6, -56, -13, -2, 48, 1, 7, -6, 3, -66, 51, 7, -9, 15, -19, 11, -1, -1, -7, 1, -15, -57, 70, -10, -54, -11, -3, 6, -10, -3, 61, -11, 16, -6, -71, 64, -10, 6, -67, 16, 45, -9, -40, 39, -9, 15, -19, 11, -33, 31, -7, 1, -15, -56, 19, 31, 13, -21, 6, 1, -32, 21, 16, -6, -54, 40, -7, -41, -14, -3, 7, -5, -18, 72, -6, -13, 17, -16, 7, 1, -7, -50, -14 };
  private RelativeLayout loadingLayout;
  private String link;
  private WebView webView;
  JSONArray appsJson;
  JSONObject detailJson;
  LinearLayout appLayout;
  RelativeLayout[] itemLayouts;
  ImageView[] itemIcons;
  TextView[] itemTitles;
  RatingBar[] itemRatings;
  private View contentView;
  
  public DetailNewsActivity()
  {
    // Decodes the initial value of link from encodedBytes
    int i = encodedBytes[11] - 1;
    byte b2 = encodedBytes[22];
    byte[] arrayOfByte1 = encodedBytes;
    int index = b2 + 4;
    int value = 104 - i * 4;
    // Writes length bytes. After the first, each byte is the previous byte plus the next table
    // entry plus 2, reading the table from index + 1 onward; the loop breaks right after the last
    // slot is written.
    int pos = 0;
    int length = i * 4 + 86;
    byte[] arrayOfByte2 = new byte[length];
    int last = length - 1;
    for (;;)
    {
      arrayOfByte2[pos] = (byte)value;
      int j = pos;
      index += 1;
      pos += 1;
      if (j == last) {
        break;
      }
      value = arrayOfByte1[index] + value + 2;
    }
    // The hibyte constructor with 0 sets each char's high byte to zero, so each byte becomes one
    // char in the range U+0000 to U+00FF.
    this.link = new String(arrayOfByte2, 0);
    // Three slots match the three item rows in the layout; onPostExecute never fills more than
    // three.
    this.itemLayouts = new RelativeLayout[3];
    this.itemIcons = new ImageView[3];
    this.itemTitles = new TextView[3];
    this.itemRatings = new RatingBar[3];
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if (intent != null)
    {
      // When an intent is present, it replaces the table-built value; a missing extra concatenates
      // as the text "null" followed by "&platform=1".
      this.link = (intent.getStringExtra("link_api_detail") + "&platform=1");
      Log.i("DetailNews", this.link);
    }
    LinearLayout contentLayout = (LinearLayout)findViewById(R.id.content_layoutWithBanner);
    // Inflating with a parent attaches the layout and returns the parent, so contentView is
    // contentLayout and the lookups below search inside it.
    this.contentView = inflater.inflate(R.layout.layout_detail_news, contentLayout);
    this.webView = ((WebView)this.contentView.findViewById(R.id.webviewDetailNews));
    this.webView.getSettings().setLoadWithOverviewMode(true);
    this.loadingLayout = ((RelativeLayout)this.contentView.findViewById(R.id.loading_small));
    // The spinner stays up until the content loads.
    this.loadingLayout.setVisibility(View.VISIBLE);
    this.appLayout = ((LinearLayout)this.contentView.findViewById(R.id.link_app));
    this.appLayout.setVisibility(View.GONE);
    this.itemLayouts[0] = ((RelativeLayout)this.contentView.findViewById(R.id.item0));
    this.itemLayouts[1] = ((RelativeLayout)this.contentView.findViewById(R.id.item1));
    this.itemLayouts[2] = ((RelativeLayout)this.contentView.findViewById(R.id.item2));
    this.itemIcons[0] = ((ImageView)this.contentView.findViewById(R.id.icon_item_0));
    this.itemIcons[1] = ((ImageView)this.contentView.findViewById(R.id.icon_item_1));
    this.itemIcons[2] = ((ImageView)this.contentView.findViewById(R.id.icon_item_2));
    this.itemTitles[0] = ((TextView)this.contentView.findViewById(R.id.title_item_0));
    this.itemTitles[1] = ((TextView)this.contentView.findViewById(R.id.title_item_1));
    this.itemTitles[2] = ((TextView)this.contentView.findViewById(R.id.title_item_2));
    this.itemRatings[0] = ((RatingBar)this.contentView.findViewById(R.id.rating_item_0));
    this.itemRatings[1] = ((RatingBar)this.contentView.findViewById(R.id.rating_item_1));
    this.itemRatings[2] = ((RatingBar)this.contentView.findViewById(R.id.rating_item_2));
    // All rows start hidden; onPostExecute shows only as many as the apps array provides.
    int i = 0;
    while (i < this.itemLayouts.length)
    {
      this.itemLayouts[i].setVisibility(View.GONE);
      i += 1;
    }
    new LoadDetailTask().execute();
  }
  
  final class LoadDetailTask
    extends AsyncTask<Void, Integer, Void>
  {
    DetailNewsActivity activity = DetailNewsActivity.this;
    private LoadDetailTask() {}
    
    @Override
    protected final Void doInBackground(Void... params)
    {
      new HttpFetcher();
      try
      {
        // Any failure, whether network or JSON, leaves detailJson null, and onPostExecute treats
        // that as a load error.
        DetailNewsActivity.this.detailJson = new JSONObject(HttpFetcher.fetchContent(DetailNewsActivity.this.link));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return null;
    }
    
    @Override
    protected final void onPostExecute(Void result)
    {
      super.onPostExecute(result);
      if (DetailNewsActivity.this.detailJson != null)
      {
        try
        {
          // A missing "content" key jumps to the catch before the spinner is hidden and before
          // appsJson is assigned, so no app rows are shown.
          String content = DetailNewsActivity.this.detailJson.getString("content");
          DetailNewsActivity.this.webView.loadData(content, "text/html; charset=utf-8", "UTF-8");
          DetailNewsActivity.this.loadingLayout.setVisibility(View.GONE);
          DetailNewsActivity.this.appsJson = DetailNewsActivity.this.detailJson.getJSONArray("apps");
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
        if ((DetailNewsActivity.this.appsJson != null) && (DetailNewsActivity.this.appsJson.length() > 0))
        {
          DetailNewsActivity.this.appLayout.setVisibility(View.VISIBLE);
          // Caps the rows at three: with five apps, only indices 0 to 2 are used.
          int j = DetailNewsActivity.this.appsJson.length();
          int i = j;
          if (j > 3) {
            i = 3;
          }
          j = 0;
          while (j < i)
          {
            try
            {
              JSONObject app = DetailNewsActivity.this.appsJson.getJSONObject(j);
              DetailNewsActivity.this.itemTitles[j].setText(app.getString("name"));
              DetailNewsActivity.this.itemRatings[j].setRating((float)app.getDouble("rating_avg"));
              String id = app.getString("id");
              DetailNewsActivity.this.itemLayouts[j].setOnClickListener(new SaveIdOpenListener(this, id));
              // The icon is fetched on the UI thread, which a device refuses; it comes last so that
              // such a failure leaves the row's text and click in place.
              Bitmap icon = BitmapFactory.decodeStream(new URL(app.getString("url_icon")).openConnection().getInputStream());
              DetailNewsActivity.this.itemIcons[j].setImageBitmap(icon);
            }
            // An item that fails to load is still shown
            catch (Exception e) {}
            // Runs after the try even when a lookup threw, so a row with incomplete JSON still
            // appears with whatever was set before the failure.
            DetailNewsActivity.this.itemLayouts[j].setVisibility(View.VISIBLE);
            j += 1;
          }
        }
        return;
      }
      // Reached only when detailJson is null; finish then closes this screen right after the
      // toast.
      Toast.makeText(DetailNewsActivity.this.getApplicationContext(), "L\u1ed7i k\u1ebft n\u1ed1i!", Toast.LENGTH_SHORT).show();
      DetailNewsActivity.this.finish();
    }
  }
}
