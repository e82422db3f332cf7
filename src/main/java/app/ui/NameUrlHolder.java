package app.ui;

public final class NameUrlHolder {
	public String name;
	public String url;
}
