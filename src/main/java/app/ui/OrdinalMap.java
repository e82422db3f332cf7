package app.ui;

public final class OrdinalMap {
    /**
     * Needs at least two EnumType values, or class initialization fails.
     */
    public static final int[] indexes = new int[EnumType.valuesArray().length];

    static {
        try { indexes[0] = 1; } catch (NoSuchFieldError orz) { }
        try { indexes[1] = 2; } catch (NoSuchFieldError orz) { }
    }
}
