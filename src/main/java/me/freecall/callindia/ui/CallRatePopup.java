/*
 * Shows a popup at the bottom of the screen that gives the call price for one country and number,
 * the local time there, and how long the user's balance lasts. A call or close tap is handed to a
 * CallRateListener. show builds the view through createView, which either uses a price already
 * cached in AccountManager or registers this object as a ResultCallback and requests the price,
 * showing a loading state meanwhile. onResult passes the outcome to mHandler, whose messages
 * either fill in the price views or report a network error. Dismissing the popup undims the
 * activity and unregisters from AccountManager through clear.
 */
package me.freecall.callindia.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.whatscall.freecall.R;
import app.account.AccountManager;
import app.account.CountryList;
import app.account.ResultCallback;

public class CallRatePopup implements View.OnClickListener,
        ResultCallback {

    /**
     * Message codes that onResult sends to mHandler: success shows the rate, failure calls
     * onNetworkError on the listener.
     */
    protected final static int MSG_GET_CALL_RATE_SUCC = 1;
    protected final static int MSG_GET_CALL_RATE_FAILED = 2;

    protected PopupWindow mPopupWindow;
    protected TextView mTimeTextView;
    protected TextView mDateTextView;
    protected TextView mMyCreditTextView;
    protected TextView mRemainTimeTextView;
    protected Button mCallPhoneBtn;
    protected View mTimeViewGroup;
    protected CallRateListener mListener;
    protected String mCountryName;
    protected String mCountryCode;
    protected String mCallNumber;
    protected Activity mActivity;
    protected Context mContext;
    protected Handler mHandler;
    protected ImageView mLoadingImgView;
    protected Animation mLoadingAnimation;
    /**
     * Price entry for mCountryCode, null until it is found in the cache or fetched; showCallRate
     * is only reached once it is non-null, and the call button stays disabled until then.
     */
    protected AccountManager.PriceInfo mCallRateInfo;

    public interface CallRateListener {
        void onClose();
        void onCall(String number, String ccode);
        void onNetworkError();
    }

    /**
     * Only stores the inputs; the country lookup and view building wait until show.
     */
    public CallRatePopup(String countryName, String callNumber) {
        mCountryName = countryName;
        mCallNumber = callNumber;
    }

    public void setListener(CallRateListener listener) {
        mListener = listener;
    }

    /**
     * Must run before dismiss or setMainActivityAlpha, since both use fields set here; the
     * activity's decor view is the anchor for showAtLocation.
     */
    public void show(Activity activity) {
        mActivity = activity;
        View view = createView(activity);
        mPopupWindow = new PopupWindow(view,
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        mPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);

        // Every dismissal, including one through dismiss(), runs clear and restores full opacity,
        // undoing the 0.4 dim applied below.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                clear();
                setMainActivityAlpha(1.0f);
            }
        });

        // The dim is applied after showAtLocation, so the activity window fades behind the popup
        // while it is open.
        setMainActivityAlpha(0.4f);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    protected void setMainActivityAlpha(float alpha) {
        Window window = mActivity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    /**
     * Also records mContext, which showCallRate and onCallout use for strings and toasts, and
     * picks between the cached price and a network request.
     */
    protected View createView(Context context) {
        mContext = context;
        View contentview = LayoutInflater.from(context).inflate(R.layout.popwindow_call_rate, null);

        CountryList.CountryInfo countryItem = CountryList.getInstance().getCountryByName(mCountryName);
        // The country code comes from CountryList by display name and serves both as the "+code
        // number" label and as the price cache key.
        mCountryCode = countryItem.code;

        TextView textView = contentview.findViewById(R.id.country_name);
        textView.setText(mCountryName);

        ImageView imageView = contentview.findViewById(R.id.country_flag);
        imageView.setImageBitmap(countryItem.getFlag());

        imageView = contentview.findViewById(R.id.close_icon);
        imageView.setOnClickListener(this);

        mTimeViewGroup = contentview.findViewById(R.id.time_container);
        mTimeTextView = contentview.findViewById(R.id.current_time);
        mDateTextView = contentview.findViewById(R.id.current_data);

        textView = contentview.findViewById(R.id.call_number);
        textView.setText("+" + mCountryCode + " " + mCallNumber);

        textView = contentview.findViewById(R.id.time_country_name);
        textView.setText(mCountryName);

        imageView = contentview.findViewById(R.id.time_country_flag);
        imageView.setImageBitmap(countryItem.getFlag());

        mLoadingImgView = contentview.findViewById(R.id.loading_call_rate);
        mMyCreditTextView = contentview.findViewById(R.id.call_my_credit);
        // The balance is read once, when the view is built; nothing here updates this text while
        // the popup stays open.
        String myCreditText = String.format(mContext.getString(R.string.callrate_my_credit), AccountManager.getInstance().getBalance());
        mMyCreditTextView.setText(myCreditText);

        mRemainTimeTextView = contentview.findViewById(R.id.call_time_remain);
        // Invisible rather than gone, so its space stays reserved until showCallRate fills it.
        mRemainTimeTextView.setVisibility(View.INVISIBLE);
        mCallPhoneBtn = contentview.findViewById(R.id.call_phone);
        mCallPhoneBtn.setOnClickListener(this);

        // Built without a Looper argument, so it posts to the looper of the thread running
        // createView; onResult goes through it to run UI updates there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_GET_CALL_RATE_SUCC:
                        showCallRate();
                        break;
                    case MSG_GET_CALL_RATE_FAILED:
                        if (mListener != null) {
                            mListener.onNetworkError();
                        }
                        break;
                }
            }
        };

        // Prices are cached by country code; the request sends the whole number, e.g. "91" +
        // "9876543210" gives "919876543210", and the reply names its country code.
        mCallRateInfo = AccountManager.getInstance().getPriceInfo(mCountryCode);
        if (mCallRateInfo == null) {
            showLoading(context, contentview);
            // Registration comes before the request so the reply cannot arrive before this
            // callback is listening; clear removes it on dismiss.
            AccountManager.getInstance().addListener(this);
            AccountManager.getInstance().requestPhoneRate(mCountryCode + mCallNumber);
        } else {
            showCallRate();
        }

        return contentview;
    }

    // 显示正在加载状态
    protected void showLoading(Context context, View contentview) {
        // Loading state: the call button stays disabled until showCallRate enables it again, so
        // onCallout cannot run without a price.
        mTimeViewGroup.setVisibility(View.GONE);
        mCallPhoneBtn.setText(R.string.loading);
        mCallPhoneBtn.setEnabled(false);
        startLoadingAnimate(context, contentview);
    }

    // 获取到了资费信息，显示资费信息
    protected void showCallRate() {
        mTimeViewGroup.setVisibility(View.VISIBLE);

        // A null or empty zone id shows the unknown-time text and blanks the date; an id that
        // TimeZone does not recognise falls back to GMT.
        if (mCallRateInfo.timeZone != null &&
            mCallRateInfo.timeZone.length() > 0) {
            TimeZone timeZone = TimeZone.getTimeZone(mCallRateInfo.timeZone);

            String time = getTimeByTimeZone(timeZone);
            String date = getDateByTimeZone(timeZone);

            mTimeTextView.setText(time);
            mDateTextView.setText(date);
        } else {
            mTimeTextView.setText(mContext.getString(R.string.unknown_time));
            mDateTextView.setText("");
        }

        // Integer division: whole units the balance covers, e.g. balance 250 at rate 30 gives 8.
        // The price is assumed non-zero here.
        int maxTimeLength = AccountManager.getInstance().getBalance() / mCallRateInfo.price;
        String remainTimeText = String.format(mContext.getString(R.string.callrate_remain_time), maxTimeLength);
        mRemainTimeTextView.setText(remainTimeText);
        mRemainTimeTextView.setVisibility(View.VISIBLE);

        String callBtnText = String.format(mContext.getString(R.string.callrate_call_btn_text), mCallRateInfo.price);
        mCallPhoneBtn.setEnabled(true);
        mCallPhoneBtn.setText(callBtnText);

        AccountManager.getInstance().setRate(mCallRateInfo.price);
        // On the cached path no animation was ever set, so only hiding the spinner has an effect
        // there.
        mLoadingImgView.setVisibility(View.GONE);
        stopLoadingAnimate();
    }

    protected void startLoadingAnimate(Context context, View contentview) {
        mLoadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
        mLoadingImgView.setAnimation(mLoadingAnimation);
    }

    protected void stopLoadingAnimate() {
        mLoadingImgView.clearAnimation();
    }

    /**
     * Current wall-clock time in the given zone in 24-hour form, e.g. 14:05; a new formatter is
     * built on each call.
     */
    protected String getTimeByTimeZone(TimeZone timeZone) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        simpleDateFormat.setTimeZone(timeZone);
        Date curDate = new Date();
        return simpleDateFormat.format(curDate);
    }

    /**
     * Full weekday name followed by year-month-day in that zone, with the weekday in the default
     * locale.
     */
    protected String getDateByTimeZone(TimeZone timeZone) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE yyyy-MM-dd");
        simpleDateFormat.setTimeZone(timeZone);
        Date curDate = new Date();
        return simpleDateFormat.format(curDate);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A close tap only notifies the listener; the popup stays open unless the listener
        // dismisses it.
        if (id == R.id.close_icon) {
            if (mListener != null) {
                mListener.onClose();
            }
        } else if (id == R.id.call_phone) {
            onCallout();
        }
    }

    protected void onCallout() {
        // Same integer division as showCallRate: balance 20 at price 30 gives 0, so a toast names
        // the price instead of calling; balance 60 gives 2, and the listener gets the number and
        // country code.
        int maxTimeLength = AccountManager.getInstance().getBalance() / mCallRateInfo.price;
        if (maxTimeLength == 0) {
            String message = String.format(mContext.getString(R.string.get_points_message), mCallRateInfo.price);
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        } else {
            if (mListener != null) {
                mListener.onCall(mCallNumber, mCountryCode);
            }
        }
    }

    /**
     * Drops the listener, so handler messages that arrive later do not reach it, and stops
     * AccountManager from delivering results here.
     */
    public void clear() {
        mListener = null;
        AccountManager.getInstance().removeListener(this);
    }

    @Override
    public void onResult(int requestId, int code, Bundle data) {
        // Only request id 15 is handled, matching canHandle; a success code with no cached
        // entry still counts as a failure.
        if (requestId == 15) {
            if (code == 0) {
                mCallRateInfo = AccountManager.getInstance().getPriceInfo(mCountryCode);
                if (mCallRateInfo!= null) {
                    mHandler.sendEmptyMessage(MSG_GET_CALL_RATE_SUCC);
                } else {
                    mHandler.sendEmptyMessage(MSG_GET_CALL_RATE_FAILED);
                }
            } else {
                mHandler.sendEmptyMessage(MSG_GET_CALL_RATE_FAILED);
            }
        }
    }

    @Override
    public boolean canHandle(int requestId, int callerTag) {
        // callerTag is ignored; any request with id 15 is accepted.
        return requestId == 15;
    }
}
