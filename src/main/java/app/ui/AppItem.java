package app.ui;

/**
 * One app of a list. CategoryActivity fills
 * the first seven fields; HomeActivity fills its lists under the names that their readers use:
 * code and id the app id, name, title and text the app name, imageUrl and url the icon,
 * proMessage the provider, price and priceMessage the price.
 */
public final class AppItem {
	public String category;
	public String code;
	public String description;
	public String imageUrl;
	public String name;
	public String price;
	public String url;
	public String id;
	public String title;
	public String text;
	public String proMessage;
	public String priceMessage;
}
