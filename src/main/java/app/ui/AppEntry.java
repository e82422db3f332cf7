/*
 * Holds one app's code, name and url as plain public fields, with no checks.
 */
package app.ui;

public final class AppEntry {
	public String code;
	public String name;
	public String url;
}
