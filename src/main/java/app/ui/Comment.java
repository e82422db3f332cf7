package app.ui;

public final class Comment {
	public String code;
	public String imageUrl;
	public String name;
	public String url;
}
