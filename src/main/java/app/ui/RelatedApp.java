package app.ui;

/**
 * A plain holder of public string fields. Every field starts null until a caller assigns it.
 */
public final class RelatedApp {
    public String label;

    public String text;

    public String imageUrl;

    public String link;

    public String value;

    public String extra;

    public String id;
}
