/*
 * Dialog asking the user to rate the app. It inflates its layout in onCreate and places itself a
 * quarter of the screen height below the top. Either button reports a TipGpFiveStar event, with
 * status 1 for yes or -1 for no, and then dismisses the dialog; yes also opens the store page for
 * this app's package.
 */
package app.account2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.device.AppLauncher;
import app.device.DisplayUtils;

import net.whatscall.freecall.R;

import event.EventBuilder;

public class FiveStarDialog extends Dialog implements View.OnClickListener {
    public FiveStarDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    protected void setupViews() {
        // setContentView must run before the findViewById calls, which would otherwise return
        // null.
        setContentView(R.layout.dlg_google_play_five_star);
        ((TextView)findViewById(R.id.five_star_btn_yes)).setOnClickListener(this);
        ((TextView)findViewById(R.id.five_star_btn_no)).setOnClickListener(this);
        TextView text = ((TextView)findViewById(R.id.five_star_text));

        String info = getContext().getResources().getString(R.string.five_star_text);
        text.setText(info);

        setupWindow();
    }

    protected void setupWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);

        WindowManager.LayoutParams lp = window.getAttributes();
        Point size = DisplayUtils.getScreenSize(getContext());
        // With TOP gravity, lp.y is an offset from the top edge, so a screen 1920 pixels tall puts
        // the dialog 480 pixels down.
        lp.y = size.y/4;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.five_star_btn_no) {
            // dont give five star
            new EventBuilder().setName("TipGpFiveStar").setStatus(-1).report();
            dismiss();
        } else if (id == R.id.five_star_btn_yes) {
            // give five star
            openStorePage();
            new EventBuilder().setName("TipGpFiveStar").setStatus(1).report();
            dismiss();
        }
    }

    protected void openStorePage() {
        // Passing the running app's own package name makes the store show this app's listing.
        AppLauncher.openAppStore(getContext(), getContext().getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }
}
