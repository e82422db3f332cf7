package app.ui;

/**
 * DisplayOptions under the name the list screens use.
 */
public class ImageOptions extends DisplayOptions
{
    ImageOptions(ImageLoaderOptionsBuilder builder)
    {
        super(builder);
    }
}
