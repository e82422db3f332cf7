/*
 * Turns a Throwable's stack trace into text and shows it in a dialog over the activity held by the
 * CrashHandler. It extends Thread, but CrashHandler hands it to runOnUiThread, so run executes on
 * the UI thread.
 */
package app.ui;

import android.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

final class CrashDialogThread extends Thread {
    private CrashHandler handler;
    private Throwable error;

    CrashDialogThread(CrashHandler handler, Throwable error) {
        this.handler = handler;
        this.error = error;
    }

    @Override
    public final void run() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(baos);
        // The trace is written through the PrintWriter into the byte buffer; the flush is needed
        // before reading the bytes, or buffered text would be missing.
        error.printStackTrace(writer);
        writer.flush();
        String message = new String(baos.toByteArray());
        try {
            baos.close();
        } catch (Exception e) {
        }
        try {
            writer.close();
        } catch (Exception e) {
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(handler.activity);
        // The error's toString comes before the full trace; back cannot close the dialog, and OK
        // with a null listener just closes it.
        builder.setMessage("Error " + error + ": " + message).setPositiveButton("OK", null)
                .setCancelable(false).show();
    }
}
