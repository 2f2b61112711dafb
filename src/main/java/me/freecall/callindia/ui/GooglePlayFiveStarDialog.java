/*
 * Dialog that asks the user to rate the app, placed near the top of the screen. "Yes" opens the
 * app's own store page through GooglePlayUtil, and both buttons send a PageOpenReport for page
 * "TipGpFiveStar" and then close the dialog.
 */
package me.freecall.callindia.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import me.freecall.callindia.R;
import me.freecall.callindia.report.PageOpenReport;
import me.freecall.callindia.util.GooglePlayUtil;
import me.freecall.callindia.util.ScreenUtil;

public class GooglePlayFiveStarDialog extends Dialog implements View.OnClickListener {

    public GooglePlayFiveStarDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and position are set in onCreate, which runs when the dialog is first shown.
        init();
    }

    protected void init() {
        setContentView(R.layout.dlg_google_play_five_star);
        TextView tv;
        tv = (TextView) findViewById(R.id.five_star_btn_yes);
        tv.setOnClickListener(this);

        tv = (TextView) findViewById(R.id.five_star_btn_no);
        tv.setOnClickListener(this);

        tv = (TextView) findViewById(R.id.five_star_text);
        String text = getContext().getResources().getString(R.string.five_star_text);
        tv.setText(text);

        initialY();
    }

    /**
     * Anchors the window to the top centre and moves it down by a quarter of the y value from
     * ScreenUtil; for a y of 1920 the offset is 480 pixels.
     */
    protected void initialY() {
        Window window = getWindow();
        window.setGravity(Gravity.TOP | Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        Point p = ScreenUtil.getScreenWeightAndHeight(getContext());
        lp.y = p.y / 4;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.five_star_btn_no) {
            // Status -1 records a refusal; the "yes" branch records 1.
            new PageOpenReport().setPageName("TipGpFiveStar").setPageStatus(-1).report();
            dismiss();
        } else if (id == R.id.five_star_btn_yes) {
            // Opens the store page before the report is sent and the dialog is dismissed.
            launchGooglePlayDetail();
            new PageOpenReport().setPageName("TipGpFiveStar").setPageStatus(1).report();
            dismiss();
        }
    }

    protected void launchGooglePlayDetail() {
        GooglePlayUtil.launchAppPage(getContext(), getContext().getPackageName());
    }
}
