/*
 * Static helpers that build and show an AppCompat alert with one message and one positive button;
 * showMessage uses the ok_i_know string as that button's label.
 */
package app.account2;

import android.content.Context;

import net.whatscall.freecall.R;

public abstract class AlertUtils {
    public static void showMessage(Context context, String message) {
        showAlert(context, message, context.getString(R.string.ok_i_know));
    }

    public static void showAlert(Context context, String message, String text) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setMessage(message);
        // With a null listener, tapping the button only dismisses the dialog.
        builder.setPositiveButton(text, null);
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }
}
