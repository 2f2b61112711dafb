/*
 * Dialog in the CustomDialog style that, when created, moves its window to the top centre with a
 * downward offset of a quarter of the y value returned by ScreenUtil.getScreenWeightAndHeight.
 */
package me.freecall.callindia.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import me.freecall.callindia.R;
import me.freecall.callindia.util.ScreenUtil;

public class InviteFriendDialog extends Dialog {

    public InviteFriendDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    protected void init() {
        // Only the window position is set here; this dialog sets no content view of its own.
        initialY();
    }

    protected void initialY() {
        Window window = getWindow();
        window.setGravity(Gravity.TOP | Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        Point p = ScreenUtil.getScreenWeightAndHeight(getContext());
        lp.y = p.y / 4;
        window.setAttributes(lp);
    }
}
