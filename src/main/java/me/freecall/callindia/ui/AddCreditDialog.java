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
import me.freecall.callindia.util.ScreenUtil;

/**
 * Dialog announcing granted credit; the value must be set before show() because onCreate reads it.
 */
public class AddCreditDialog extends Dialog implements View.OnClickListener {

    public interface OnDialogChange{
        void onDialogStop();
    }
    
    protected int mCreditValue;
    protected OnDialogChange mDialogStopListener;

    @Override
    protected void onStop() {
        super.onStop();
        // Fires on every stop, whether closed by button, back key or otherwise.
        if(mDialogStopListener != null){
            mDialogStopListener.onDialogStop();
        }
    }

    public AddCreditDialog(Context context) {
        super(context, R.style.CustomDialog);


    }

    public void setOnDialogClick(OnDialogChange click){
        mDialogStopListener = click;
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

        Point outSize = ScreenUtil.getScreenWeightAndHeight(getContext());

        // Offset is a fifth of screen height, e.g. 384 px on a 1920 px screen.
        lp.y = outSize.y / 5;

        win.setAttributes(lp);
    }
    
    /**
     * Returns this so the value can be chained before show().
     */
    public AddCreditDialog setCreditValue(int value){
        mCreditValue = value;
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
