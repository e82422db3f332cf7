/*
 * Sends image-engine messages to the Android log under one fixed tag, as warnings or errors,
 * formatting with String.format only when arguments are given.
 */
package app.ui;

import android.util.Log;

/**
 * Log wrappers of the image engine.
 */
public final class AppLogger
{
    private static final String TAG = "ImageLoader";

    public static void warn(String message, Object... args)
    {
        // With no arguments the message is logged as it stands, so a literal percent sign in it
        // needs no escaping.
        Log.w(TAG, args.length == 0 ? message : String.format(message, args));
    }

    public static void logWarning(String message)
    {
        Log.w(TAG, message);
    }

    public static void logError(String message)
    {
        Log.e(TAG, message);
    }

    public static void logException(Exception e)
    {
        Log.e(TAG, e.getMessage(), e);
    }
}
