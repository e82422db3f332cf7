package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ca.cstore.client.activity.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import vn.ca.cstore.client.R;

/**
 * Shows a cover-flow gallery of banner images taken from AppConfig.banners, plus menu,
 * search and logo buttons.
 */
public class BannerActivity extends BaseTrackingActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	public View rootView;
	public LayoutInflater inflater;
	private LinearLayout menuLayout;
	private LinearLayout searchLayout;
	private RelativeLayout mainLayout;
	private CoverFlowGallery gallery;
	private ScreenScaler screenScaler = ScreenScaler.getInstance();
	private CoinGalleryAdapter bannerAdapter = null;
	private ArrayList<GalleryItem> bannerItems = new ArrayList<GalleryItem>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_with_banner);
		gallery = new CoverFlowGallery(this);
		gallery.setOnItemClickListener(this);
		mainLayout = (RelativeLayout) findViewById(R.id.layoutWithBanner_main);

		// Custom MainLayout for every device (emulator, phone, tablet)
		ScreenScaler.getInstance().attach(this);
		// set up LayoutParams for mainLayout
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// set up Background for mainLayout
		GradientDrawable mainBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.parseColor("#e5e5e5"),
						Color.parseColor("#e5e5e5") });
		mainLayout.setBackgroundDrawable(mainBackground);
		// give the main layout to View object (main View of current Activity)
		this.setContentView(mainLayout);
		// load Banner
		Bitmap bitmap = null;
		String url = "";
		// Each banner's image address is used as the image URL. The cached file in getFilesDir is
		// used first, then a fresh download into that file, and only after that a direct network
		// load.
		for (int i = 0; i < AppConfig.banners.size(); i++)
		{
			url = AppConfig.banners.get(i).imageUrl;
			try
			{
				int index = url.lastIndexOf("/");
				String imageName = "";
				// A URL with no slash after its first character skips the file cache and goes
				// straight to the network load below.
				if (index > 0)
				{
					imageName = url.substring(index + 1);
					File logocache = new File(getFilesDir(), imageName);
					if (logocache.exists())
					{
						FileInputStream fileInputStream = new FileInputStream(logocache);
						BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
						bitmap = BitmapFactory.decodeStream(bufferedInputStream);
						bufferedInputStream.close();
						GalleryItem item = new GalleryItem(bitmap, "");
						bannerItems.add(item);
						// Skips the direct network load once this item has been added.
						continue;
					}
					else
					{
						downloadImage(url, imageName);
						File imagecache = new File(getFilesDir(), imageName);
						if (imagecache.exists())
						{
							FileInputStream fileInputStream = new FileInputStream(imagecache);
							BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
							bitmap = BitmapFactory.decodeStream(bufferedInputStream);
							bufferedInputStream.close();
							GalleryItem item = new GalleryItem(bitmap, "");
							bannerItems.add(item);
							continue;
						}
					}
				}
			}
			catch (Exception e)
			{
			}
			// no cached copy: load the image straight from the network
			URL urlImages = null;
			bitmap = null;
			try
			{
				urlImages = new URL(url);
			}
			catch (MalformedURLException e1)
			{
				e1.printStackTrace();
			}
			if (url != null && !url.equalsIgnoreCase("") && urlImages != null)
			{
				try
				{
					HttpURLConnection conn = (HttpURLConnection) urlImages.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
					conn.disconnect();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			// A banner whose image could not be had still takes its place, without an image, so
			// the gallery's item ids keep indexing AppConfig.banners.
			GalleryItem item = new GalleryItem(bitmap, "");
			bannerItems.add(item);
		}

		// Gallery items are 350 by 150 units, converted for this screen by ScreenScaler.
		bannerAdapter = new CoinGalleryAdapter(this, bannerItems, screenScaler.scale(350), screenScaler.scale(150));

		gallery.setAdapter(bannerAdapter);

		// Negative spacing makes neighbouring items overlap by scale(165), just under half of the
		// 350-unit item width.
		gallery.setSpacing(screenScaler.scale(165) * -1);
		gallery.setSelection(0x1FFFFFFF, true);
		gallery.setAnimationDuration(1000);

		int currentDensity = getResources().getDisplayMetrics().densityDpi;

		int marginTop = 0;

		// Only exact low and medium density values get smaller margins. Every other density,
		// including in-between values, uses 100.
		if (currentDensity == DisplayMetrics.DENSITY_LOW)
		{
			Log.i("TUAN", "Low : " + currentDensity);
			marginTop = 40;
		}
		else if (currentDensity == DisplayMetrics.DENSITY_MEDIUM)
		{
			Log.i("TUAN", "Medium : " + currentDensity);
			marginTop = 60;
		}
		else
		{
			marginTop = 100;
		}

		AppUtils.addViewWithRules(mainLayout, gallery, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[][] { { RelativeLayout.ALIGN_PARENT_TOP } },
						marginTop);

		Log.e("TUAN", "=======> Finish LOADING => Initialize");
		// initialize variable
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Menu Button
		menuLayout = (LinearLayout) findViewById(R.id.layoutMenu);
		// These views are looked up after mainLayout has become the content view, so they must
		// exist inside mainLayout.
		menuLayout.setOnClickListener(this);

		searchLayout = (LinearLayout) findViewById(R.id.layoutSearch);
		searchLayout.setOnClickListener(this);

		LinearLayout logobtn = (LinearLayout) findViewById(R.id.layoutLogo);
		logobtn.setOnClickListener(new LogoClickListener(this));
	}

	private void downloadImage(String fileUrl, String imageName)
	{
		InputStream is = null;
		OutputStream os = null;
		try
		{
			// Removes any earlier copy before the new transfer writes the file under the same
			// name.
			File logo = new File(getFilesDir(), imageName);
			if (logo.exists())
				logo.delete();

			URL myFileUrl = new URL(fileUrl);
			URLConnection ucon = myFileUrl.openConnection();
			ucon.setConnectTimeout(10 * 1000); // Set connection timeout 10
			// seconds
			ucon.setReadTimeout(10 * 1000); // Set read timeout 10 seconds
			ucon.setDoOutput(true);
			ucon.setDoInput(true);
			ucon.connect();
			is = new BufferedInputStream(myFileUrl.openStream());
			File file = new File(getFilesDir(), imageName);
			os = new FileOutputStream(file);
			// Copies in 16 KB chunks until read returns -1 at the end of the stream.
			byte data[] = new byte[16 * 1024];
			int count;
			while ((count = is.read(data)) != -1)
			{
				os.write(data, 0, count);
			}
			os.flush();
			os.close();
			is.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A transfer cut short is closed and its partial file removed, so the cache never
			// serves it.
			try
			{
				if (os != null)
					os.close();
				if (is != null)
					is.close();
			}
			catch (IOException e2)
			{
			}
			new File(getFilesDir(), imageName).delete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The placeholder shown when there are no banners opens nothing.
		if (bannerItems.size() == 0)
			return;
		Intent intent = new Intent(this, AppDetailActivity.class);
		// The gallery item id indexes AppConfig.banners, and that entry's app id
		// is sent as the "Id" extra.
		intent.putExtra("Id", AppConfig.banners.get((int) id).id);
		startActivity(intent);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.layoutMenu:
				// The menu button behaves exactly like the back key.
				onBackPressed();
				break;

			case R.id.layoutSearch:
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.setClass(BannerActivity.this, SearchActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
}
