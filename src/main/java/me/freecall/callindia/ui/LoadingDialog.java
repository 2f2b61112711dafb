/*
 * Static helpers that show a modal loading dialog with a given layout and close it.
 */
package me.freecall.callindia.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;

import me.freecall.callindia.R;

public class LoadingDialog {
    public static Dialog showDialog(Context context) {
        return showDialog(context, R.layout.dlg_loading);
    }

    public static Dialog showDialog(Context context, int layoutId) {
        AlertDialog dlg = new AlertDialog.Builder(context).create();
        // An empty ColorDrawable is transparent, so only the inflated layout is visible.
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable());
        dlg.setCancelable(false);
        dlg.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes Back and Search, so together with setCancelable(false)
                // the user cannot dismiss the dialog; it must be closed through closeDialog.
                return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        dlg.show();
        // The layout is set after show() because AlertDialog installs its own content when it is
        // first shown, which would replace a layout set earlier.
        dlg.setContentView(layoutId);
        dlg.setCanceledOnTouchOutside(false);

        return dlg;
    }

    public static void closeDialog(Dialog dlg) {
        // Accepts null and dialogs that are already hidden, so callers can call it without
        // checking first.
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }
}
