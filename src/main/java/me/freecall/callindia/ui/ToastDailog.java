package me.freecall.callindia.ui;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import me.freecall.callindia.R;

/**
 * Static helpers that show a simple message dialog with one button.
 */
public class ToastDailog {
    public static void show(Context context, String message, String buttonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // A null listener means the button only dismisses the dialog.
        builder.setPositiveButton(buttonText, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void show(Context context, String message) {
        // Uses the ok_i_know string as the default button label.
        show(context, message, context.getString(R.string.ok_i_know));
    }
}
