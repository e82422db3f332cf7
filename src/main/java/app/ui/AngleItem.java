package app.ui;

/**
 * A carousel item at an angle in degrees (0 = front).
 */
class AngleItem
{
    float angle;
}
