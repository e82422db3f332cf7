package app.ui;

import java.util.Date;

/**
 * Plain holder for one app: the first seven fields are a list entry (AppListLoader,
 * CoinReceiveActivity); the detail screen (AppDetailActivity) fills id, price, provider, iconUrl,
 * description and the rest from its detail XML. Every field starts null or 0.
 */
public final class AppInfo {
  public String description;
  public String category;
  public String price;
  public String provider;
  public String title;
  public String id;
  public String iconUrl;
  public String name;
  public float rating;
  public int downloadCount;
  public String website;
  public String supportUrl;
  public Date updatedDate;
  public String version;
  public String downloadUrl;
  public int size;
  public String breadcrumb;
  public String packageName;
  public String directory;
  public int contactStatus;
}
