/*
 * Builds and shows an alert dialog from either resource ids or plain strings. The two resource-id
 * methods resolve their ids through the stored context and pass the strings to the matching text
 * method. Both text methods end in one private helper. It sets the message, adds the title and
 * each button only when that text is non-empty, then creates and shows the dialog. The
 * single-button variants pass null for the negative button, so those dialogs never get one.
 */
package app.device;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class AlertDialogBuilder {
    public Context context;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Each optional part is checked on its own, so a dialog can end up with a message and no
     * buttons at all, for example when yes_text is empty.
     */
    private void buildAndShowAlert(String message, String title, String yes_text, DialogInterface.OnClickListener yes_listener, String no_text, DialogInterface.OnClickListener no_listener) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setMessage(message);

        // A null or empty title skips the builder call; title_res 0 arrives here as null.
        if(title!=null && title.length()>0){
            alertDialogBuilder.setTitle(title);
        }
        if(yes_text!=null && yes_text.length()>0){
            alertDialogBuilder.setPositiveButton(yes_text, yes_listener);
        }
        if(no_text!=null && no_text.length()>0){
            alertDialogBuilder.setNegativeButton(no_text, no_listener);
        }
        // The dialog is not returned or stored, so callers can react to it only through the
        // listeners.
        alertDialogBuilder.create().show();
    }

    /**
     * title_res 0 means no title. The message and button ids go to getString unconditionally, so
     * they must be valid resource ids.
     */
    public void showDialogRes(int msg_res, int title_res, int yes_text_res, DialogInterface.OnClickListener yes_listener){
        showDialogText(context.getString(msg_res),
                (title_res==0)? null : context.getString(title_res),
                context.getString(yes_text_res), yes_listener);
    }

    /**
     * Resolves ids the same way as showDialogRes, but no_text_res is also passed to getString
     * unconditionally, so it too must be a valid resource id.
     */
    public void showDialogResWithNegative(int msg_res, int title_res, int yes_text_res, DialogInterface.OnClickListener yes_listener,
                                         int no_text_res, DialogInterface.OnClickListener no_listener){
        showDialogTextWithNegative(context.getString(msg_res),
                (title_res==0)? null : context.getString(title_res),
                context.getString(yes_text_res), yes_listener,
                context.getString(no_text_res), no_listener);
    }

    public void showDialogText(String message, String title, String yes_text, DialogInterface.OnClickListener yes_listener){

        buildAndShowAlert(message, title, yes_text, yes_listener, null,null);
    }

    public void showDialogTextWithNegative(String message, String title,
                                          String yes_text, DialogInterface.OnClickListener yes_listener,
                                          String no_text, DialogInterface.OnClickListener no_listener ){
        buildAndShowAlert(message, title, yes_text, yes_listener, no_text, no_listener);
    }


}
