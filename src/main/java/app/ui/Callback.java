/*
 * Declares one no-argument method, onDone, for implementers to supply.
 */
package app.ui;

public interface Callback {
    public void onDone();
}
