/*
 * Lets the user verify a phone number and bind it to the account. Verification runs in an activity
 * started with request code 188, whose result is handed to FacebookAccountKit, which calls back
 * onVerifySuccess or onVerifyError; a verified number goes to AccountManager.doBindPhone, and the
 * server reply arrives in onResponse. When no phone is stored the fragment is in first-set mode:
 * verification starts by itself, and verify errors or bind replies end the activity with a result
 * for MainActivity. Otherwise outcomes are shown through mHandler as toasts and text updates.
 */
package me.freecall.callindia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import me.freecall.callindia.R;
import me.freecall.callindia.core.AccountManager;
import me.freecall.callindia.core.FacebookAccountKit;
import me.freecall.callindia.core.IAccountRequestCallback;
import me.freecall.callindia.sip.SipClientManager;

public class BindPhoneFragment extends Fragment implements View.OnClickListener
	 ,FacebookAccountKit.FacebookVerifyCallback,IAccountRequestCallback{

	
	/**
	 * Handler message codes; the handler runs this UI work on the thread that created it in
	 * onCreateView.
	 */
	protected static final int MSG_START_VERIFY = 1;
	protected static final int MSG_RESET_PHONE_SUCC = 2;
	protected static final int MSG_RESET_PHONE_FAILED = 3;
	protected static final int MSG_CLOSE_ACTIVITY = 4;

	protected Handler mHandler;
	protected TextView mMyPhone;
	protected TextView mSetPhoneHint;
	/**
	 * True when the fragment opened with no stored phone; selects the finish-with-result path.
	 */
	protected boolean mFirstSet = false;

	protected Dialog mLoadingDialog = null;
	
	protected String mErrorMsg = "";
	
	/**
	 * Reported to the caller as the success extra; set true only by a code-0 bind reply.
	 */
	protected boolean mSuccess = false;
	
	@Override
	public void onDetach() {
		super.onDetach();

        if (mHandler != null) {
            // Dropping pending messages stops a delayed verify start or activity close from
            // running after detach.
            mHandler.removeCallbacksAndMessages(null);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bind_phone, container, false);

		((Button) view.findViewById(R.id.bind_phone_confirm)).setOnClickListener(this);

		mSetPhoneHint = ((TextView) view.findViewById(R.id.bind_correct_number));

		
		mMyPhone = ((TextView) view.findViewById(R.id.my_phone));
		
		String phone = AccountManager.getInstance().getPhone();
		updateText(phone);

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
				// Messages can arrive after the fragment has lost its activity, so they are
				// ignored then.
				if(getActivity() == null){
					return;
				}

                switch (msg.what) {
    				case MSG_START_VERIFY:
    					startActivityForResult(FacebookAccountKit.getVerifyIntent(getActivity()), 188);
    					break;
    				case MSG_RESET_PHONE_SUCC:
    					updateText(AccountManager.getInstance().getPhone());

    					Toast.makeText(getActivity(), getString(R.string.reset_phone_succ), Toast.LENGTH_SHORT).show();
    					LoadingDialog.closeDialog(mLoadingDialog);
    					mLoadingDialog = null;
    					
    					// Closes the activity one second later, leaving the success toast on
    					// screen meanwhile.
    					mHandler.sendEmptyMessageDelayed(MSG_CLOSE_ACTIVITY, 1000);
    					break;
					case MSG_RESET_PHONE_FAILED:
						updateText(AccountManager.getInstance().getPhone());
	
						if(mErrorMsg != null && mErrorMsg.length() > 0)
						{
							Toast.makeText(getActivity(), mErrorMsg, Toast.LENGTH_LONG).show();
						}
						
						LoadingDialog.closeDialog(mLoadingDialog);
						mLoadingDialog = null;
					break;
					case MSG_CLOSE_ACTIVITY:
						// Falls through into default, which only breaks.
						getActivity().finish();
                    default:
                        break;
                }
            }
        };
        
        if(phone.length() == 0)
        {
        	mFirstSet = true;
        	mSuccess = false;
        	// Starts verification 300 ms after the view is built instead of inside onCreateView.
        	mHandler.sendEmptyMessageDelayed(MSG_START_VERIFY, 300);
        }
		return view;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with addListener in onVerifySuccess.
        AccountManager.getInstance().removeListener(this);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(isDetached()){
			return;
		}
		
		switch (requestCode) {
		case 188:
			FacebookAccountKit.onActivityResult(data, this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.bind_phone_confirm)
		{
			// Reset so a later finish reports failure unless this bind succeeds.
			mSuccess = false;
			startActivityForResult(FacebookAccountKit.getVerifyIntent(getActivity()), 188);
		}
	}

	protected void updateText(String phone){
		if(getActivity() == null){
			return;
		}
		
		if(phone.length() > 0){
			mMyPhone.setText(String.format(getString(R.string.my_phone), phone));
			mSetPhoneHint.setText(String.format(getString(R.string.bind_correct_number), phone));
		}else{
			mMyPhone.setText(getString(R.string.my_phone_empty));
			mSetPhoneHint.setText(String.format(getString(R.string.bind_correct_number),getString(R.string.your_phone_number)));
		}
	}
	
	 /*
     * 绑定手机验证回调
     */
	@Override
	public void onVerifyError(int code, String message) {
		// In first-set mode the error code becomes the activity result code and the message goes
		// to the caller.
		if(mFirstSet){
			finish(message, code);
			
		}else{
			if(!TextUtils.isEmpty(message)){
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
				.show();
			}
			
		}
	}

    @Override
    public void onVerifySuccess(String phone) {
		if(getActivity() == null){
			return;
		}
        
        // Numbers of 8 characters or fewer are ignored, so no loading dialog or bind request
        // follows.
        if (phone != null && phone.length() > 8) {
            updateText(phone);
            
    		AccountManager.getInstance().addListener(this);
    		
    		mErrorMsg = "";
			mLoadingDialog = LoadingDialog.showDialog(getActivity());
    		AccountManager.getInstance().doBindPhone(phone);
        }
    }
    
    /**
     * 服务器返回的结果
     */
	@Override
	public void onResponse(int requestType, int code, Bundle responseResult) {
		switch (requestType) {
		// Type 4 is the bind reply, the only type handled; on code 0 the new phone also becomes
		// the SIP caller number.
		case 4:
		{	
			if(code == 0){	
				mSuccess = true;
				
				SipClientManager.getInstance().setCallerNumber(AccountManager.getInstance().getPhone());
			}

				if(mFirstSet)
				{
					// Success passes an empty message; failure passes the server's message field,
					// or empty if it is absent.
					finish(code == 0?"":
						responseResult.getString("message", ""), code);
					
				}else{
					if(code == 0){
						// UI updates go through mHandler instead of running here.
						mHandler.sendEmptyMessage(MSG_RESET_PHONE_SUCC);
					}else{
						mErrorMsg = responseResult.getString("message", "");
						mHandler.sendEmptyMessage(MSG_RESET_PHONE_FAILED);
					}
				}
	
		}
			
			break;

		default:
			break;
		}
	}
	
		protected void finish(String message,int resultCode)
		{
			Activity activity = getActivity();
			if(activity == null)
			{
				return;
			}
			
			//通知已经设置手机号码，跳转到主界面
			Intent intent = new Intent(activity, MainActivity.class);
			// MainActivity gets first, success and message; a null or empty message is sent as an
			// empty string.
			intent.putExtra("first", mFirstSet);
			intent.putExtra("success", mSuccess);
			if (TextUtils.isEmpty(message))
			{
				intent.putExtra("message", "");
			}else
			{
				intent.putExtra("message", message);
			}
			activity.setResult(resultCode, intent);
			activity.finish();
		}
		
		public void onClickBack()
		{
			// Back ends the activity with result code 0 and the current success flag.
			finish("", 0);
		}
	
    /*
     * 绑定手机验证只采用反馈回来后，判断是否成功，在进行反馈
     */
	@Override
	public boolean isNeedCallback(int requestType,int status) 
	{
		// True only for status 0, whatever the request type.
		return status == 0;
	}
}
