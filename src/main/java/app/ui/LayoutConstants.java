package app.ui;

import android.graphics.Color;

public final class LayoutConstants
{
    /**
     * Scaled once, when the class loads, so ScreenScaler must be ready before the first access.
     */
    public static final int defaultPadding;
    /** Text size (sp) of the labels under the gallery images (SizedImageLayout). */
    public static final float mediumLabelSize = 14f;

    static
    {
        defaultPadding = ScreenScaler.getInstance().scale(20);
        Color.rgb(120, 60, 95);
    }
}
