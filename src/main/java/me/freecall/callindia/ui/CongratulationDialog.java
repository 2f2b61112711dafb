/*
 * Congratulates the user on credit gained, showing the value from setCredit in a formatted
 * message, with the window placed a fifth of the screen down from the top. setCredit has to run
 * before the first show because onCreate formats the text once. The button and the back key both
 * dismiss it, and onStop notifies the optional OnCloseListener.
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

import net.whatscall.freecall.R;
import app.device.DisplayUtils;

public class CongratulationDialog extends Dialog implements View.OnClickListener {

    public interface OnCloseListener{
        void onClose();
    }
    
    protected int mCreditValue;
    protected OnCloseListener mDialogStopListener;

    @Override
    protected void onStop() {
        super.onStop();
        // Fires whenever the dialog stops, so both dismiss paths here reach the listener.
        if(mDialogStopListener != null){
            mDialogStopListener.onClose();
        }
    }

    public CongratulationDialog(Context context) {
        super(context, R.style.CustomDialog);


    }

    public void setOnCloseListener(OnCloseListener listener){
        mDialogStopListener = listener;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    protected void init() {
        setContentView(R.layout.dlg_add_credit);
        
        ((TextView)findViewById(R.id.text_congratulation_desc)).setText(String.format(getContext().getString(R.string.congratulation_desc),mCreditValue));
        
        ((TextView)findViewById(R.id.text_congratulation_btn)).setOnClickListener(this);
        initialY();
    }
    
    protected void initialY() {
        Window win = getWindow();
        win.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        WindowManager.LayoutParams lp = win.getAttributes();

        Point outSize = DisplayUtils.getScreenSize(getContext());

        // Top offset of a fifth of screen height, e.g. 384 px on a 1920 px tall screen.
        lp.y = outSize.y / 5;

        win.setAttributes(lp);
    }
    
    public CongratulationDialog setCredit(int value){
        mCreditValue = value;
        // Returns this for chaining, e.g. new CongratulationDialog(ctx).setCredit(50).show().
        return this;
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.text_congratulation_btn){
            dismiss();
        }
    }

}
