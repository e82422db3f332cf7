package app.ui;

/** An immutable width and height pair. */
public final class Size {
  public final int width;
  public final int height;

  /**
   * Constructs a {@link Size}.
   *
   * @param width width, in arbitrary units.
   * @param height height, in the same units as {@code width}.
   */
  public Size(final int width, final int height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Constructs a {@link Size}, possibly swapping width and height from the input values. If {@code
   * rotationDegrees} is a multiple of 180, {@code width} and {@code height} are used as-is;
   * otherwise they are swapped.
   *
   * @param width width, in arbitrary units.
   * @param height height, in the same units as {@code width}.
   * @param rotationDegrees the rotation to apply to the output.
   */
  public Size(final int width, final int height, final int rotationDegrees) {
    if (rotationDegrees % 180 == 0) {
      this.width = width;
      this.height = height;
    } else {
      this.width = height;
      this.height = width;
    }
  }

  /**
   * Gets the width.
   *
   * @return width, in arbitrary units.
   */
  public int getWidth() {
    return width;
  }

  /**
   * Gets the height.
   *
   * @return height, in the same units as {@link #getWidth()}.
   */
  public int getHeight() {
    return height;
  }

  /** Returns a string containing the formatted width and height values. */
  @Override
  public String toString() {
    return width + "x" + height;
  }
}
