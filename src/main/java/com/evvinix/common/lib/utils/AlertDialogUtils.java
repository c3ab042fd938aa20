/*
 * Shows a two-button AlertDialog whose taps go to one static listener shared by every dialog. The
 * caller sets onButtonClickListener before a tap and must dismiss the dialog in the callback.
 */
package com.evvinix.common.lib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A two-button question. The buttons call whichever listener is set when they are tapped, and
 * leave dismissing to it.
 */
public class AlertDialogUtils {

    /**
     * Static and shared, so setting it for one dialog changes what every open dialog calls; it
     * keeps its target reachable until cleared.
     */
    public static OnButtonClickListener onButtonClickListener;

    public static void showDialog(Activity activity, String message, String firstButton, String secondButton) {
        // The builder gets null listeners only so the buttons exist; the real handlers are
        // attached after show.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(firstButton, null)
                .setNegativeButton(secondButton, null)
                .create();
        dialog.show();
        // getButton returns the buttons only once show has run, and replacing their click listener
        // bypasses the dialog's own dismiss on click, which is why a tap alone does not close it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (onButtonClickListener != null) {
                onButtonClickListener.onFirstButtonClick(dialog);
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> {
            if (onButtonClickListener != null) {
                onButtonClickListener.onSecondButtonClick(dialog);
            }
        });
    }

    public interface OnButtonClickListener {
        void onFirstButtonClick(AlertDialog dialog);

        void onSecondButtonClick(AlertDialog dialog);
    }
}
