/*
 * Holds a related app's listing fields as strings, each null until set.
 */
package app.ui;

public final class RelatedApp {
    public String provider;

    public String title;

    public String iconUrl;

    public String rating;

    public String downloadCount;

    public String price;

    public String id;
}
