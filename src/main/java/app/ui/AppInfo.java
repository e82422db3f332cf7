package app.ui;

/**
 * Plain holder for one app listing; every field starts null.
 */
public final class AppInfo {
  public String description;
  public String category;
  public String price;
  public String provider;
  public String title;
  public String id;
  public String iconUrl;
}
