/*
 * One search keyword with its search count, both held as text.
 */
package app.ui;

public final class PopularKeyword {
	public String searchCount;
	public String keyword;
}
