package app.ui;

/**
 * Most text fields default to an empty string; id, icon and name start null.
 */
public final class AppDetail {
  public String size = "";
  public String description = "";
  public String price = "";
  public String id;
  public String developer = "";
  public String icon;
  public String version = "";
  public String name;
  public String rating = "";
  public boolean installed = false;
  public String category = "";
  public String iconUrl, packageName, provider;
}
