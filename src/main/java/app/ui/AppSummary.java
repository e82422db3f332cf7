/*
 * Plain holder of an app's list fields; each starts null.
 */
package app.ui;

public final class AppSummary {
  public String description;
  public String category;
  public String price;
  public String id;
  public String provider;
  public String title;
  public String iconUrl;
}
