/*
 * Holds one comment's title, content, author and creation date as plain strings.
 */
package app.ui;

public final class Comment {
	public String title;
	public String content;
	public String createdBy;
	public String createDate;
}
