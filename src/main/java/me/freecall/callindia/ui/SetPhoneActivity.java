/*
 * Links a phone number to the account through an SMS code. The user picks a country and enters a
 * number. The app asks AccountManager for the SMS price, confirms the charge in a dialog, requests
 * the code, and then submits the code the user types in. AccountManager answers through onResult,
 * which only packs each answer into a Message. resultHandler, created in onCreate, then dispatches
 * it to the price, send or verify handler that shows dialogs and toasts. State is shared across
 * the steps: countryCode comes from refreshCountry, fullPhoneNumber is fixed in requestCode, and
 * smsPrice is saved when the price arrives. The activity registers as a listener in onCreate and
 * unregisters in onDestroy.
 */
package me.freecall.callindia.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.account.AccountManager;
import app.account.CallSettings;
import app.account.CountryList;
import app.account.ResultCallback;
import app.account.SeenTips;
import net.whatscall.freecall.R;
import app.device.ToastUtil;

public class SetPhoneActivity extends AppCompatActivity implements View.OnClickListener, ResultCallback{
    protected ImageView countryFlag;
    protected EditText phoneInput;
    protected EditText codeInput;
    protected String countryCode;
    protected Handler resultHandler;
    protected String fullPhoneNumber;
    protected int smsPrice;

    @Override
    public void onResult(int resCode, int result, Bundle params) {
        Message msg = new Message();
        switch (resCode) {
            case 23:
                msg.what = 1;
                break;
            case 24:
                msg.what = 2;
                break;
            case 25:
                msg.what = 3;
                break;
            default:
                break;
        }

        msg.arg1 = result;
        msg.obj = params;
        resultHandler.sendMessage(msg);
    }

    @Override
    public boolean canHandle(int resCode, int callerTag) {
        if (resCode == 23
                || resCode == 24
                || resCode == 25) {
            return true;
        }
        return false;
    }

    /**
     * Result 0 is success and -1 is a network error. Any other value is shown as a failure to get
     * the code. The price falls back to 500 if the bundle lacks it. Sending is offered only when
     * the price is strictly below the balance, so with balance 500 and price 500 the user gets the
     * not-enough message.
     */
    protected void onSmsPriceResult(int result, Bundle params) {
        if (result == 0) {
            int balance = AccountManager.getInstance().getBalance();
            int price = params.getInt("price", 500);
            // Saved so the later success toast can show the amount charged.
            smsPrice = price;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (price < balance) {
                String notice = String.format(getString(R.string.notice_send_sms), "+" + fullPhoneNumber, price);
                builder.setMessage(notice);
                builder.setPositiveButton(R.string.yes_i_do, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The send uses the number saved by requestCode, not the current contents
                        // of the input field.
                        AccountManager.getInstance().requestVerificationCode(fullPhoneNumber);
                    }
                });
                builder.setNegativeButton(R.string.btn_cancel, null);
                Log.d("sms test", "onRateSMS " + price + " " + balance + " " + notice);
            } else {
                String notice = String.format(getString(R.string.not_enough_send_sms), balance, price);
                builder.setMessage(notice);
                builder.setPositiveButton(R.string.btn_confirm, null);
            }
            builder.create().show();
        } else if (result == -1) {
            ToastUtil.show(this, R.string.http_error_network, Toast.LENGTH_LONG);
        } else {
            ToastUtil.show(this, R.string.error_get_code, Toast.LENGTH_LONG);
        }
    }

    protected void onSendSmsResult(int result, Bundle params) {
        if (result == 0) {
            // Marking the number as seen makes requestCode refuse to ask for a code for it again.
            SeenTips.getInstance().markSeen(fullPhoneNumber);
            ToastUtil.show(this, String.format(getString(R.string.send_sms_ok), smsPrice), Toast.LENGTH_LONG);
        } else {
            ToastUtil.show(this, R.string.send_sms_failed, Toast.LENGTH_LONG);
        }
    }

    protected void onVerifyResult(int result, Bundle params) {
        if (result == 0) {
            // The dialog shows the phone number as AccountManager now reports it after
            // verification.
            String phone = AccountManager.getInstance().getPhone();
            String notice = String.format(getString(R.string.verify_code_succ), phone);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(notice);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The activity closes only after the user acknowledges the success dialog.
                    finish();
                }
            });
            builder.create().show();
        } else if (result == -1) {
            ToastUtil.show(this, R.string.http_error_network, Toast.LENGTH_LONG);
        } else {
            ToastUtil.show(this, R.string.verify_code_failed, Toast.LENGTH_LONG);
        }
    }

    /**
     * Rejects an empty number, a leading zero and a number that has already been sent a code. The
     * key is the country code digits, without a plus, followed by the local number, so code 44 and
     * 7700 give 447700. This step only asks for a price. The SMS itself is requested after the
     * dialog in onSmsPriceResult.
     */
    protected void requestCode() {
        String phoneNumber = phoneInput.getText().toString();
        if (phoneNumber.length() == 0) {
            ToastUtil.show(this, R.string.phone_number_empty, Toast.LENGTH_LONG);
            return;
        }
        if (phoneNumber.startsWith("0")) {
            ToastUtil.show(this, R.string.phone_number_start_with_zero, Toast.LENGTH_LONG);
            return;
        }
        String key = countryCode + phoneNumber;
        if (SeenTips.getInstance().isSeen(key)) {
            ToastUtil.show(this, R.string.send_sms_repeat, Toast.LENGTH_LONG);
            return;
        }
        // fullPhoneNumber is set only after all checks pass, and the later result handlers rely on
        // it.
        fullPhoneNumber = key;
        AccountManager.getInstance().requestSmsRate(key);
    }

    /**
     * Only an empty code is caught here. Any other check happens on the AccountManager side, and
     * its answer comes back through onVerifyResult.
     */
    protected void submitVerifyCode() {
        String code = codeInput.getText().toString();
        if (code.length() == 0) {
            ToastUtil.show(this, R.string.verify_code_empty, Toast.LENGTH_LONG);
            return;
        }

        AccountManager.getInstance().requestVerifyCode(code);
    }

    protected void openCountryPicker() {
        Intent intent = new Intent();
        intent.setClass(this, CountrySelectActivity.class);
        intent.putExtra("set_phone", true);
        // The set_phone extra and request code 0 go to the picker. The result is read back in
        // onActivityResult.
        startActivityForResult(intent, 0);
    }

    /**
     * Reads the saved phone country and updates the flag, the plus-prefixed code label and
     * countryCode. An unknown country leaves all three unchanged.
     */
    protected void refreshCountry() {
        String country = CallSettings.getInstance().getPhoneCountry();
        CountryList.CountryInfo info = CountryList.getInstance().getCountryByName(country);
        if (info != null) {
            ImageView flag = (ImageView) findViewById(R.id.country_flag);
            flag.setImageBitmap(info.getFlag());
            TextView code = (TextView) findViewById(R.id.country_code);
            code.setText("+" + info.code);
            countryCode = info.code;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes from settings whenever any started activity returns, regardless of request or
        // result code.
        refreshCountry();
    }

    @Override
    public void onClick(View v) {
        // The arrow, flag and code label all open the country picker. The two buttons map to the
        // two request steps.
        int id = v.getId();
        if (id == R.id.down_arrow
                || id == R.id.country_flag
                || id == R.id.country_code) {
            openCountryPicker();
            return;
        }
        if (id == R.id.btn_get_code) {
            requestCode();
            return;
        }
        if (id == R.id.btn_confirm) {
            submitVerifyCode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_phone);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetPhoneActivity.this.finish();
            }
        });

        // The no-argument Handler binds to the looper of the thread running onCreate, which is the
        // main thread. Result handling therefore touches views on the UI thread.
        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 1:
                        onSmsPriceResult(msg.arg1, (Bundle) msg.obj);
                        break;
                    case 2:
                        onSendSmsResult(msg.arg1, (Bundle) msg.obj);
                        break;
                    case 3:
                        onVerifyResult(msg.arg1, (Bundle) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };

        findViewById(R.id.down_arrow).setOnClickListener(this);
        findViewById(R.id.country_code).setOnClickListener(this);
        findViewById(R.id.btn_get_code).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);

        phoneInput = (EditText)findViewById(R.id.phone_number);
        codeInput = (EditText)findViewById(R.id.verify_code);
        countryFlag = (ImageView)findViewById(R.id.country_flag);
        // The flag gets its click listener here, after its lookup, not with the other views above.
        countryFlag.setOnClickListener(this);

        refreshCountry();

        // Registered last, after resultHandler exists, because onResult posts straight to it.
        AccountManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters so that AccountManager stops delivering results to a destroyed activity.
        AccountManager.getInstance().removeListener(this);
    }
}
