/*
 * Shows two columns of top apps fetched from the server. onCreate looks up the views and starts
 * LoadTask. Its background step posts to two list URLs in turn, parses each XML reply, and turns
 * every "app" element into an AppSummary in the right or left list. On the UI thread onPostExecute
 * then hides the spinner and shows the error panel if either fetch threw. It inflates one row per
 * index, pairing left and right items, while loading each icon and saving each shown item to the
 * database. The two buttons follow ViewPager page selection through highlight and unhighlight.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import vn.ca.cstore.client.R;

/**
 * State is shared between threads by order: LoadTask fills the two item lists and loadFailed in
 * its background step, and onPostExecute reads them only after that step has finished.
 */
public class TopAppsActivity extends BaseTrackingActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{
	
	/**
	 * Set only inside onCreateDialog for dialog id 0.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Re-fetched from the system service before each row is inflated in onPostExecute.
	 */
	private LayoutInflater inflater;
	private RelativeLayout loadingLayout;
	private LinearLayout errorLayout;
	private LinearLayout listContainer;
	/**
	 * Both lists are only appended to, never cleared, so they hold one load's items only because
	 * onCreate executes a single LoadTask per activity instance.
	 */
	ArrayList<AppSummary> lefttopitems=new ArrayList<AppSummary>();
	ArrayList<AppSummary> righttopitems=new ArrayList<AppSummary>();
	
	private Button btn1;
	private Button btn2;
	
	private ImageLoader2 imageLoader;
	private ImageOptions displayOptions;
	private String statusText = "";
	/**
	 * Set to true when either fetch throws and never reset; onPostExecute uses it only to reveal
	 * errorLayout.
	 */
	private boolean loadFailed;
	

	private AppDatabaseHelper database;
	
	
    
	@Override
   	protected void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);  		
   		setContentView(R.layout.page_top_2);
   		// imageLoader is a shared instance; the options reset each view before loading, show
   		// ic_empty for an empty URI and ic_error on failure, and cache in memory and on disk.
   		// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha.
   		imageLoader=ImageLoader2.getInstance();
		displayOptions = new ImageOptions.ImageLoaderOptionsBuilder()
		.resetViewBeforeLoading()
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory()
		.cacheOnDisk().imageConfig(Bitmap.Config.RGB_565).build();
		
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_small);
		errorLayout = (LinearLayout) findViewById(R.id.loading_error);
		listContainer = (LinearLayout) findViewById(R.id.layout_list_top);
		btn1=(Button) findViewById(R.id.btn1);
		btn2=(Button) findViewById(R.id.btn2);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
	
		// getParent() is the activity hosting this one when it is embedded in another, so the
		// helper gets that as its context.
		database =new AppDatabaseHelper(this.getParent());
		
		// Started last, after every view the task touches has been looked up, because onPreExecute
		// runs at once on the UI thread and uses loadingLayout.
		new LoadTask().execute();
		
	}
	@Override
	public void onClick(View v) {
		// btn1 and btn2 are wired to this method but do nothing here; their look is changed only
		// by onPageSelected.
		switch (v.getId()) {
		case R.id.btn1: 
			break;
		case R.id.btn2: 
			break;
		// This activity becomes the click listener of layoutMenu only in onPostExecute, so this
		// case can run only after the lists have been built.
		case R.id.layoutMenu:
			startActivity(new Intent(TopAppsActivity.this,MenuCategoryActivity2.class));
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.stack_push);
			break;

		default:
			break;
		}
	
	}	
    /**
     * Raw AsyncTask: no parameters are used and the result is always null; the parsed items travel
     * through the outer class's list fields instead.
     */
    final class LoadTask extends AsyncTask 
    {
    	@Override
    	protected Object doInBackground(Object... args)
    	{
        	// The right list is fetched first, then listUrl is switched to the left list's URL for
        	// a second, independent attempt.
        	String listUrl=AppConfig.topRightUrl();
        	try {
				XmlHttpParser parser = new XmlHttpParser();
				// Any exception from the request or the parse lands in the catch below, so a
				// failed right fetch still lets the left fetch run.
				Document doc = parser.parseXml(parser.postRequest(listUrl));
				// getElementsByTagName returns every descendant named "app" in document order, so
				// the list order follows the XML order.
				org.w3c.dom.NodeList linknodelist2 = doc.getElementsByTagName("app");
				if (linknodelist2.getLength()!=0) {
					for (int i = 0; i < linknodelist2.getLength(); i++) {
						Node node = linknodelist2.item(i);
						
						if (node instanceof Element) {
							Element element = (Element) node;
							
							AppSummary item=new AppSummary();
							item.id=element.getAttribute("id");
							// The icon URL gets "&width=128" appended to ask for a sized icon; the
							// result feeds both imageLoader and the database.
							item.iconUrl=element.getAttribute("icon").concat("&width=128");
							item.title=element.getAttribute("name");
							item.price=element.getAttribute("price");
							item.description=element.getAttribute("averageRating");
							// category holds the downloadCount attribute, not a category; the rows
							// shown here never display it.
							item.category=element.getAttribute("downloadCount");
							item.provider=element.getAttribute("provider");
							
							// The URL used for the request decides the list. Results from
							// topRightUrl go to the right column and results from topLeftUrl go
							// to the left. If both builders returned the same string, each item
							// would land in both lists.
							if (listUrl.equals(AppConfig.topRightUrl())) {
								righttopitems.add(item);
							}
							if (listUrl.equals(AppConfig.topLeftUrl())){
								lefttopitems.add(item);
							}	
						}
					}
				}
				
			} catch (Exception e) {
				// Items added before the failure stay in the list, so a reply that breaks
				// mid-parse can still yield a partial column.
				loadFailed = true;
			}
        	// After this reassignment the URL checks in the loop below send every parsed item to
        	// lefttopitems.
        	listUrl=AppConfig.topLeftUrl();
        	try {
				XmlHttpParser parser = new XmlHttpParser();
				// Same parsing as the right fetch; only the target list differs.
				Document doc = parser.parseXml(parser.postRequest(listUrl));
				org.w3c.dom.NodeList linknodelist2 = doc.getElementsByTagName("app");
				if (linknodelist2.getLength()!=0) {
					for (int i = 0; i < linknodelist2.getLength(); i++) {
						Node node = linknodelist2.item(i);
						
						if (node instanceof Element) {
							Element element = (Element) node;
							
							AppSummary item=new AppSummary();
							item.id=element.getAttribute("id");
							item.iconUrl=element.getAttribute("icon").concat("&width=128");
							item.title=element.getAttribute("name");
							item.price=element.getAttribute("price");
							item.description=element.getAttribute("averageRating");
							item.category=element.getAttribute("downloadCount");
							item.provider=element.getAttribute("provider");
							
							if (listUrl.equals(AppConfig.topRightUrl())) {
								righttopitems.add(item);
							}
							if (listUrl.equals(AppConfig.topLeftUrl())){
								lefttopitems.add(item);
							}	
						}
					}
				}
				
			} catch (Exception e) {
				loadFailed = true;
			}
        	// The return value is ignored; onPostExecute reads the fields.
        	return null;
    	}
    	 @Override
         protected void onPreExecute() {
               super.onPreExecute();
              
               // Runs on the UI thread before doInBackground starts.
               loadingLayout.setVisibility(View.VISIBLE);
         }
          @Override
           protected void onPostExecute(Object result) {
               // The result is always null here, so the cast to Void is only for the super call.
               super.onPostExecute((Void)result);
               loadingLayout.setVisibility(View.INVISIBLE);
               // The error panel is shown but rows are still built below from whichever list did
               // load.
               if (loadFailed)
                   errorLayout.setVisibility(View.VISIBLE);
               findViewById(R.id.layoutMenu).setOnClickListener(TopAppsActivity.this);
               LayoutInflater l=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The wrapper is inflated without a parent; rows go into its layouttop child and
				// the wrapper is attached to listContainer once, at the end.
				LinearLayout v=(LinearLayout)l.inflate(R.layout.layout_inflater, null);
				int lefttop=0;
				int righttop=0;

				if (v!=null) {
					LinearLayout par_left = (LinearLayout)v.findViewById(R.id.layouttop);
					// Rows are built when either list has items; if one fetch failed or returned no
					// "app" elements, the other list fills single-sided rows.
					if (righttopitems.size()!=0||lefttopitems.size()!=0) {
					lefttop=lefttopitems.size();
					righttop=righttopitems.size();
					// rows pair a left and a right item; the leftover items get single-sided rows
					if (righttop<=lefttop) {	
						for (int i = 0; i < righttop; i++) {
							inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View item = null;
							// The layout is picked by position: item_list_double for the first
							// row, item_list_double4 for the last paired row, item_list_double1
							// between. Since i==0 is tested first, a lone paired row uses
							// item_list_double.
							if (i==0) {
								item = inflater.inflate(R.layout.item_list_double, null);

							}else if (i==righttop-1) {
								item = inflater.inflate(R.layout.item_list_double4, null);
							}
							
							else {
								item = inflater.inflate(R.layout.item_list_double1, null);
								
							}
						
							TextView tvname1=(TextView) item.findViewById(R.id.tvTitleleft);
							TextView tvcategory1=(TextView) item.findViewById(R.id.tvproviderleft);
							tvname1.setText(lefttopitems.get(i).title);
							tvcategory1.setText(lefttopitems.get(i).provider);
							
							TextView tvmoney=(TextView) item.findViewById(R.id.freeleft);
							// The price label is always set to "Free"; the price attribute only
							// goes to the database.
							tvmoney.setText("Free");
							
							ImageView imgApp=(ImageView) item.findViewById(R.id.iv1);
																
							imgApp.setClickable(true);
							// The listener receives only the row index i, which equals this item's
							// index in lefttopitems.
							imgApp.setOnClickListener(new PositionOpenListener(TopAppsActivity.this, i)); 
							imageLoader.displayImage(lefttopitems.get(i).iconUrl, imgApp, displayOptions);
							// Each shown item is saved with its id, icon URL, provider, title and
							// price, with an empty string as the second argument.
							database.saveLoad(lefttopitems.get(i).id, "", lefttopitems.get(i).iconUrl, lefttopitems.get(i).provider, lefttopitems.get(i).title, lefttopitems.get(i).price);
							
							// description holds the averageRating attribute. Bands: below 2 gives
							// rate1, [2,3) rate2, [3,4) rate3, [4,5) rate4, and 5 or more gives
							// rate5. For example, 3.7 gives rate3. NaN fails every comparison and
							// falls through to rate5. A missing or non-numeric rating counts as 0.
							float x=parseRating(lefttopitems.get(i).description);
							if (x<2) {
								imgApp=(ImageView)item.findViewById(R.id.imgstartleft);
								imgApp.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate1));
							}else if ((x<3&&x>2)||(x==2)) {
								imgApp=(ImageView)item.findViewById(R.id.imgstartleft);
								imgApp.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate2));
							}else if ((x<4&&x>3)||(x==3)) {
								imgApp=(ImageView)item.findViewById(R.id.imgstartleft);
								imgApp.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate3));
							}else if ((x<5&&x>4)||(x==4)) {
								imgApp=(ImageView)item.findViewById(R.id.imgstartleft);
								imgApp.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate4));
							}else{ 
								imgApp=(ImageView)item.findViewById(R.id.imgstartleft);
								imgApp.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate5));
							}
							
							// The right half uses the same index i, which is below righttop in
							// this loop.
							TextView tvname2=(TextView) item.findViewById(R.id.tvTitleright);
							TextView tvcategory2=(TextView) item.findViewById(R.id.tvproviderright);
							tvname2.setText(righttopitems.get(i).title);
							tvcategory2.setText(righttopitems.get(i).provider);
							
							ImageView imgApp2=(ImageView) item.findViewById(R.id.iv2);
							TextView money2=(TextView) item.findViewById(R.id.freeright);
							money2.setText("Free");						
							imgApp2.setClickable(true);
							imgApp2.setOnClickListener(new RowItemOpenListener(TopAppsActivity.this, i)); 
							imageLoader.displayImage(righttopitems.get(i).iconUrl, imgApp2, displayOptions);
							database.saveLoad(righttopitems.get(i).id, "", righttopitems.get(i).iconUrl, righttopitems.get(i).provider, righttopitems.get(i).title, righttopitems.get(i).price);
						
							
							// Same rating bands as the left item, applied to the right star image
							// imgstartright.
							x=parseRating(righttopitems.get(i).description);
							if (x<2) {
								imgApp2=(ImageView)item.findViewById(R.id.imgstartright);
								imgApp2.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate1));
							}else if ((x<3&&x>2)||(x==2)) {
								imgApp2=(ImageView)item.findViewById(R.id.imgstartright);
								imgApp2.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate2));
							}else if ((x<4&&x>3)||(x==3)) {
								imgApp2=(ImageView)item.findViewById(R.id.imgstartright);
								imgApp2.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate3));
							}else if ((x<5&&x>4)||(x==4)) {
								imgApp2=(ImageView)item.findViewById(R.id.imgstartright);
								imgApp2.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate4));
							}else { 
								imgApp2=(ImageView)item.findViewById(R.id.imgstartright);
								imgApp2.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate5));
							}
							par_left.addView(item);
						}
						// Leftover left items: the last one gets item_list_double2, the rest
						// item_list_double5. With lefttop 5 and righttop 3, i=3 uses
						// item_list_double5 and i=4 uses item_list_double2.
						for (int i = righttop; i < lefttop; i++) {
							inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View item = null;
							
							if (i==lefttop-1) {
								item = inflater.inflate(R.layout.item_list_double2, null);
								TextView tvname1=(TextView) item.findViewById(R.id.tvTitleleft);
								TextView tvcategory1=(TextView) item.findViewById(R.id.tvproviderleft);
								tvname1.setText(lefttopitems.get(i).title);
								tvcategory1.setText(lefttopitems.get(i).provider);
								TextView tvmoney=(TextView) item.findViewById(R.id.freeleft);
								tvmoney.setText("Free");
								ImageView imgApp=(ImageView) item.findViewById(R.id.iv1);
																
								imgApp.setClickable(true);
								// Each branch uses its own listener class, each given this
								// activity and the index i.
								imgApp.setOnClickListener(new GalleryItemOpenListener(TopAppsActivity.this, i)); 
								imageLoader.displayImage(lefttopitems.get(i).iconUrl, imgApp, displayOptions);
								database.saveLoad(lefttopitems.get(i).id, "", lefttopitems.get(i).iconUrl, lefttopitems.get(i).provider, lefttopitems.get(i).title, lefttopitems.get(i).price);
								
								// Same rating bands as in the paired rows.
								float x=parseRating(lefttopitems.get(i).description);
								if (x<2) {
									imgApp=(ImageView)item.findViewById(R.id.imgstartleft);
									imgApp.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate1));
								}else if ((x<3&&x>2)||(x==2)) {
									imgApp=(ImageView)item.findViewById(R.id.imgstartleft);
									imgApp.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate2));
								}else if ((x<4&&x>3)||(x==3)) {
									imgApp=(ImageView)item.findViewById(R.id.imgstartleft);
									imgApp.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate3));
								}else if ((x<5&&x>4)||(x==4)) {
									imgApp=(ImageView)item.findViewById(R.id.imgstartleft);
									imgApp.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate4));
								}else{ 
									imgApp=(ImageView)item.findViewById(R.id.imgstartleft);
									imgApp.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate5));
								}
								par_left.addView(item);
								
							}
							else {
								item = inflater.inflate(R.layout.item_list_double5, null);
								
								TextView tvname1=(TextView) item.findViewById(R.id.tvTitleleft);
								TextView tvcategory1=(TextView) item.findViewById(R.id.tvproviderleft);
								tvname1.setText(lefttopitems.get(i).title);
								tvcategory1.setText(lefttopitems.get(i).provider);
								
								ImageView imgApp2=(ImageView) item.findViewById(R.id.iv1);
																
								TextView tvmoney2=(TextView) item.findViewById(R.id.freeleft);
								tvmoney2.setText("Free");
								
								imgApp2.setClickable(true);
								imgApp2.setOnClickListener(new TileItemOpenListener(TopAppsActivity.this, i)); 
								imageLoader.displayImage(lefttopitems.get(i).iconUrl, imgApp2, displayOptions);
								database.saveLoad(lefttopitems.get(i).id, "", lefttopitems.get(i).iconUrl, lefttopitems.get(i).provider, lefttopitems.get(i).title, lefttopitems.get(i).price);
								
								// Same rating bands again, for the left star of a middle
								// single-sided row.
								float x=parseRating(lefttopitems.get(i).description);
								if (x<2) {
									imgApp2=(ImageView)item.findViewById(R.id.imgstartleft);
									imgApp2.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate1));
								}else if ((x<3&&x>2)||(x==2)) {
									imgApp2=(ImageView)item.findViewById(R.id.imgstartleft);
									imgApp2.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate2));
								}else if ((x<4&&x>3)||(x==3)) {
									imgApp2=(ImageView)item.findViewById(R.id.imgstartleft);
									imgApp2.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate3));
								}else if ((x<5&&x>4)||(x==4)) {
									imgApp2=(ImageView)item.findViewById(R.id.imgstartleft);
									imgApp2.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate4));
								}else{ 
									imgApp2=(ImageView)item.findViewById(R.id.imgstartleft);
									imgApp2.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate5));
								}
								
								par_left.addView(item);
							}
						}
					}else {
						// Reached when righttop is larger. Example with lefttop 3 and righttop 5:
						// i=0 uses item_list_double, i=1 item_list_double1, i=2 item_list_double6,
						// then the next loop builds i=3 with item_list_double7 and i=4 with
						// item_list_double3.
						for (int i = 0; i < lefttop; i++) {
							inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View item = null;
							if (i==0) {
								item = inflater.inflate(R.layout.item_list_double, null);

							}else if (i==lefttop-1) {
								item = inflater.inflate(R.layout.item_list_double6, null);
							}
							
							else {
								item = inflater.inflate(R.layout.item_list_double1, null);
								
							}
						
							TextView tvname1=(TextView) item.findViewById(R.id.tvTitleleft);
							TextView tvcategory1=(TextView) item.findViewById(R.id.tvproviderleft);
							tvname1.setText(lefttopitems.get(i).title);
							tvcategory1.setText(lefttopitems.get(i).provider);
							
							ImageView imgApp=(ImageView) item.findViewById(R.id.iv1);
							
							TextView tvmoney=(TextView) item.findViewById(R.id.freeleft);
							tvmoney.setText("Free");
							
							imgApp.setClickable(true);
							// As in the other branch, the listener receives only the row index i.
							imgApp.setOnClickListener(new ItemIdClickListener(TopAppsActivity.this, i)); 
							imageLoader.displayImage(lefttopitems.get(i).iconUrl, imgApp, displayOptions);
							database.saveLoad(lefttopitems.get(i).id, "", lefttopitems.get(i).iconUrl, lefttopitems.get(i).provider, lefttopitems.get(i).title, lefttopitems.get(i).price);
							
							float x=parseRating(lefttopitems.get(i).description);
							if (x<2) {
								imgApp=(ImageView)item.findViewById(R.id.imgstartleft);
								imgApp.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate1));
							}else if ((x<3&&x>2)||(x==2)) {
								imgApp=(ImageView)item.findViewById(R.id.imgstartleft);
								imgApp.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate2));
							}else if ((x<4&&x>3)||(x==3)) {
								imgApp=(ImageView)item.findViewById(R.id.imgstartleft);
								imgApp.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate3));
							}else if ((x<5&&x>4)||(x==4)) {
								imgApp=(ImageView)item.findViewById(R.id.imgstartleft);
								imgApp.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate4));
							}else{ 
								imgApp=(ImageView)item.findViewById(R.id.imgstartleft);
								imgApp.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate5));
							}
							
							TextView tvname2=(TextView) item.findViewById(R.id.tvTitleright);
							TextView tvcategory2=(TextView) item.findViewById(R.id.tvproviderright);
							// Index i is below lefttop and so below righttop here, so this read
							// stays in range.
							tvname2.setText(righttopitems.get(i).title);
							tvcategory2.setText(righttopitems.get(i).provider);
							
							TextView money2=(TextView) item.findViewById(R.id.freeright);
							money2.setText("Free");		
							ImageView imgApp2=(ImageView) item.findViewById(R.id.iv2);
							
																	
							imgApp2.setClickable(true);
							imgApp2.setOnClickListener(new RowItemOpenListener(TopAppsActivity.this, i)); 
							imageLoader.displayImage(righttopitems.get(i).iconUrl, imgApp2, displayOptions);
							database.saveLoad(righttopitems.get(i).id, "", righttopitems.get(i).iconUrl, righttopitems.get(i).provider, righttopitems.get(i).title, righttopitems.get(i).price);
							
							// Same rating bands, applied to the right star image.
							x=parseRating(righttopitems.get(i).description);
							if (x<2) {
								imgApp2=(ImageView)item.findViewById(R.id.imgstartright);
								imgApp2.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate1));
							}else if ((x<3&&x>2)||(x==2)) {
								imgApp2=(ImageView)item.findViewById(R.id.imgstartright);
								imgApp2.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate2));
							}else if ((x<4&&x>3)||(x==3)) {
								imgApp2=(ImageView)item.findViewById(R.id.imgstartright);
								imgApp2.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate3));
							}else if ((x<5&&x>4)||(x==4)) {
								imgApp2=(ImageView)item.findViewById(R.id.imgstartright);
								imgApp2.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate4));
							}else{ 
								imgApp2=(ImageView)item.findViewById(R.id.imgstartright);
								imgApp2.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate5));
							}
							par_left.addView(item);
						}
						// Single-sided rows for the right items past the left list's end; when
						// lefttop is 0 this loop builds every row.
						for (int i = lefttop; i < righttop; i++) {
							inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View item = null;
							if (i==righttop-1) {
								item = inflater.inflate(R.layout.item_list_double3, null);
							}
							else {
								item = inflater.inflate(R.layout.item_list_double7, null);
								
							}
							TextView tvname2=(TextView) item.findViewById(R.id.tvTitleright);
							TextView tvcategory2=(TextView) item.findViewById(R.id.tvproviderright);
							tvname2.setText(righttopitems.get(i).title);
							tvcategory2.setText(righttopitems.get(i).provider);
							
							TextView money2=(TextView) item.findViewById(R.id.freeright);
							money2.setText("Free");
							ImageView imgApp2=(ImageView) item.findViewById(R.id.iv2);
									
							imgApp2.setClickable(true);
							// The listener receives i, the item's index in righttopitems.
							imgApp2.setOnClickListener(new OpenDetailListener(TopAppsActivity.this, i)); 
							imageLoader.displayImage(righttopitems.get(i).iconUrl, imgApp2, displayOptions);
							database.saveLoad(righttopitems.get(i).id, "", righttopitems.get(i).iconUrl, righttopitems.get(i).provider, righttopitems.get(i).title, righttopitems.get(i).price);
							
							// Same rating bands, right column only.
							float x=parseRating(righttopitems.get(i).description);
							if (x<2) {
								imgApp2=(ImageView)item.findViewById(R.id.imgstartright);
								imgApp2.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate1));
							}else if ((x<3&&x>2)||(x==2)) {
								imgApp2=(ImageView)item.findViewById(R.id.imgstartright);
								imgApp2.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate2));
							}else if ((x<4&&x>3)||(x==3)) {
								imgApp2=(ImageView)item.findViewById(R.id.imgstartright);
								imgApp2.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate3));
							}else if ((x<5&&x>4)||(x==4)) {
								imgApp2=(ImageView)item.findViewById(R.id.imgstartright);
								imgApp2.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate4));
							}else{ 
								imgApp2=(ImageView)item.findViewById(R.id.imgstartright);
								imgApp2.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.rate5));
							}
							par_left.addView(item);
						}
					}
					}
				}	
				// The wrapper is added even when no rows were built, leaving it empty.
				listContainer.addView(v);
			
           }
       }
//***************************************************************************progressDialog
	@Override
	 @SuppressLint("NewApi")
	protected Dialog onCreateDialog(int id) {
    	// Only id 0 yields a dialog; the dialog is shown here before it is returned, and
    	// cancelling is disabled.
    	switch (id) {
        
     	case 0: // we set this to 0
     		progressDialog = new ProgressDialog(this);
     		progressDialog.setMessage("Downloading file..");
     		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
     		progressDialog.setCancelable(false);
     		// A null format hides the progress count text; this setter needs API 11, which the
     		// NewApi suppression covers.
     		progressDialog.setProgressNumberFormat(null);
     		progressDialog.show();
     		return progressDialog;
     		
        default:
     		return null;
        }
	}
//***************************************************************************_viewpager_&_navi	

	/** The averageRating text as a number; 0 when it is missing or not a number. */
	static float parseRating(String rating) {
		try {
			// For example "3.7" gives 3.7f and "" throws NumberFormatException, which gives 0.
			return Float.parseFloat(rating);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Marks a button as current: drawn pressed and selected, and no longer focusable or clickable.
	 */
	public static void highlight(View b){
		b.setFocusable(false);
		b.setClickable(false);
		b.setPressed(true);
		b.setSelected(true);
	}
	/**
	 * Undoes highlight so the button is back to its normal, tappable state.
	 */
	public static void unhighlight(View b){
		b.setFocusable(true);
		b.setClickable(true);
		b.setPressed(false);
		b.setSelected(false);
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
	
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageSelected(int position) {
		// Both buttons are cleared first so that at most one is highlighted; a position other than
		// 0 or 1 leaves neither highlighted.
		unhighlight(btn1);
		unhighlight(btn2);
		switch (position) {
		case 0:
			highlight(btn1);
			
			break;
		case 1:
			highlight(btn2);
			
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These are static flags on AppConfig, so the values set here outlive this activity and
		// are seen by any other code reading them.
		AppConfig.installing=false;
		// Both flags are assigned every time this activity is destroyed, whatever their previous
		// values were.
		AppConfig.downloading=true;
		
	}  
    @Override
	protected void onResume() {
		super.onResume();
		// tracker comes from BaseTrackingActivity; when it is null no view is sent. Otherwise each
		// resume reports this screen's path with the device model appended.
		if (tracker != null) {
		    if (Build.MODEL!=null) {
			    tracker.sendView("CleverStore/Version 2.0/Trang Top/"+Build.MODEL);
			}
		    
		}
	}
}
