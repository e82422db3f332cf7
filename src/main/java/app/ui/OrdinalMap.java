package app.ui;

public final class OrdinalMap {
    /**
     * Needs at least two ViewScaleType values, or class initialization fails.
     */
    public static final int[] indexes = new int[ViewScaleType.valuesArray().length];

    static {
        try { indexes[0] = 1; } catch (NoSuchFieldError ignored) { }
        try { indexes[1] = 2; } catch (NoSuchFieldError ignored) { }
    }
}
