package app.ui;

public final class AppItem {
	public String category;
	public String code;
	public String description;
	public String imageUrl;
	public String name;
	public String price;
	public String url;
}
