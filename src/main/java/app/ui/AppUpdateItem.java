package app.ui;

/**
 * Most text fields default to an empty string; id, icon and nameApp start null.
 */
public final class AppUpdateItem {
  public String size = "";
  public String describe = "";
  public String price = "";
  public String id;
  public String nameDev = "";
  public String icon;
  public String version = "";
  public String nameApp;
  public String rating = "";
  public boolean installed = false;
  public String category = "";
}
