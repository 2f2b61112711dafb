/*
 * Static helpers that show a modal loading dialog with a transparent background and a given
 * layout, and dismiss it later. The dialog cannot be cancelled by the back key, the search key or
 * touches outside it.
 */
package app.account2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;

import net.whatscall.freecall.R;

public abstract class LoadingDialogs {

    public static void dismissDialog(Dialog dialog) {
        // Null and already hidden dialogs are ignored, so callers can pass a field that may be
        // unset.
        if (dialog == null) {
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static Dialog showLoading(Context context) {
        return createLoadingDialog(context, R.layout.dlg_loading);
    }

    public static Dialog createLoadingDialog(Context context, final int resLayoutId) {
        final Dialog dialog = new AlertDialog.Builder(context).create();
        // A ColorDrawable with no color is transparent, which removes the default dialog
        // background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // swallow the search and back keys while loading
                if (keyCode == KeyEvent.KEYCODE_SEARCH
                        || keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        dialog.show();
        // An AlertDialog installs its own content while it is being shown, so the custom layout is
        // set after show() or it would be replaced.
        dialog.setContentView(resLayoutId);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
