package app.ui;

/**
 * One game category of the server's <category> list (GameCategoryActivity.parseGameTypes). Every
 * field starts null until a caller assigns it.
 */
public final class GameType {

	public String id;

	public String name;

	public String hasChildren;

	public String appNumber;

	public String des;

	public String icon;

	public String isHot;

}
