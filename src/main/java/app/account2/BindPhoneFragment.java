/*
 * Drives binding a verified phone number to the account: the confirm button, or an automatic start
 * when the account has no phone yet, launches the login screen, and the phone it returns is sent
 * to AccountManager.requestBindPhone while a loading dialog shows. The bind outcome comes back
 * through onResult. On a first-time bind it finishes the host activity with a result intent at
 * once; otherwise it posts handler messages that refresh the text, show a toast and close the
 * dialog. The fragment registers as an AccountManager listener only when a bind is requested, and
 * removes itself in onDestroy.
 */
package app.account2;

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

import app.account.AccountKitLogin;
import app.account.AccountManager;
import app.account.ResultCallback;
import app.sip.SipServiceClient;

import me.freecall.callindia.ui.MainActivity;

import net.whatscall.freecall.R;

public class BindPhoneFragment extends Fragment implements View.OnClickListener
    , AccountKitLogin.LoginCallback, ResultCallback {

    protected TextView myPhone;
    protected TextView correctNumber;
    protected Handler handler;
    /**
     * Set in onCreateView when the stored phone is empty; it switches onResult and onError from
     * in-place feedback to finishing the activity with a result.
     */
    protected boolean firstTime = false;
    /**
     * Dialog shown while a bind request is pending, or null when none is;
     * LoadingDialogs.dismissDialog accepts either.
     */
    protected Dialog loadingDialog = null;
    /**
     * Server message from a failed bind, written in onResult and read by the handler for message
     * 3.
     */
    protected String errorMessage = "";
    /**
     * Cleared before each login launch and set only on a successful bind; it becomes the "success"
     * extra in finishWithResult.
     */
    protected boolean bindSuccess = false;

    @Override
    public void onResult(int event, int result, Bundle params) {
        // Only event 4 is acted on; other events passed here are ignored.
        if (event == 4) {
            if (result == 0) {
                bindSuccess = true;
                // Once bound, the SIP client takes the phone that AccountManager now reports as
                // its caller number.
                SipServiceClient.peekInstance().setCallerNumber(AccountManager.getInstance().getPhone());
            }
            if (firstTime) {
                // it's init on first time
                if (result == 0) {
                    // The bind result doubles as the activity result code, and the server message
                    // is attached only on failure.
                    finishWithResult("", result);
                } else {
                    finishWithResult(params.getString("message", ""), result);
                }
                return;
            }

            // Later binds report through the handler, so the view and toast work runs on the
            // thread that created it in onCreateView.
            if (result == 0) {
                // success
                handler.sendEmptyMessage(2);
            } else {
                errorMessage = params.getString("message", "");
                handler.sendEmptyMessage(3);
            }
        }
    }

    @Override
    public boolean canHandle(int event, int callerTag) {
        // Only caller tag 0 is accepted, the tag of the bind request; failures are delivered as
        // well.
        return (callerTag == 0);
    }

    @Override
    public void onPhoneNumber(String phone) {
        if (getActivity() == null) {
            return;
        }
        // Null, and numbers of eight characters or fewer, are dropped silently, with no dialog and
        // no request: "12345678" is ignored, "123456789" goes through.
        if (phone == null || phone.length() <= 8) {
            return;
        }
        updatePhoneText(phone);
        // The listener is registered before the request is sent, so the result callback can reach
        // this fragment.
        AccountManager.getInstance().addListener(this);
        errorMessage = "";
        loadingDialog = LoadingDialogs.showLoading(getActivity());
        AccountManager.getInstance().requestBindPhone(phone);
    }

    @Override
    public void onError(int requestCode, String message) {
        // On a first-time bind, a login error ends the activity, using the login request code as
        // the result code and carrying the error message.
        if (firstTime) {
            finishWithResult(message, requestCode);
            return;
        } else if (!TextUtils.isEmpty(message)) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds an intent naming MainActivity with the first, success and message extras (an empty
     * string stands in for a null message), sets it as the activity result, closes any loading
     * dialog and finishes. It does nothing once the fragment has no activity.
     */
    protected void finishWithResult(String message, int resultCode) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("first", firstTime);
        intent.putExtra("success", bindSuccess);
        if (TextUtils.isEmpty(message)) {
            intent.putExtra("message", "");
        } else {
            intent.putExtra("message", message);
        }
        activity.setResult(resultCode, intent);
        LoadingDialogs.dismissDialog(loadingDialog);
        activity.finish();
    }

    /**
     * Finishes with result code 0 and an empty message, keeping the current bindSuccess value.
     */
    public void cancel() {
        finishWithResult("", 0);
    }

    protected void updatePhoneText(String phone) {
        if (getActivity() == null) {
            return;
        }
        // With a phone, both texts embed it; with an empty string, both fall back to placeholder
        // text from string resources.
        if (phone.length() > 0) {
            this.myPhone.setText(String.format(getString(R.string.my_phone), phone));
            this.correctNumber.setText(String.format(getString(R.string.bind_correct_number), phone));
        } else {
            this.myPhone.setText(getString(R.string.my_phone_empty));
            this.correctNumber.setText(String.format(getString(R.string.bind_correct_number)
                    , getString(R.string.your_phone_number)));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isDetached()) {
            return;
        }

        // 188 is the request code used by both login launches; results for any other code are
        // ignored.
        if (requestCode == 188) {
            AccountKitLogin.handleLoginResult(data, this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bind_phone_confirm) {
            // Cleared so that a success from an earlier bind is not reported for this attempt.
            bindSuccess = false;
            startActivityForResult(AccountKitLogin.createLoginIntent(getActivity()), 188);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind_phone, container, false);
        ((Button) view.findViewById(R.id.bind_phone_confirm)).setOnClickListener(this);
        correctNumber = (TextView) view.findViewById(R.id.bind_correct_number);
        myPhone = (TextView) view.findViewById(R.id.my_phone);

        // An empty phone here starts the first-time flow at the end of this method.
        String phone = AccountManager.getInstance().getPhone();
        updatePhoneText(phone);

        // Message codes: 1 opens login, 2 shows success and 3 the error, each closing the loading
        // dialog, 4 finishes the activity.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (getActivity() == null) {
                    return;
                }
                if (msg.what == 1) {
                    startActivityForResult(AccountKitLogin.createLoginIntent(getActivity()), 188);
                } else if (msg.what == 2) {
                    updatePhoneText(AccountManager.getInstance().getPhone());
                    Toast.makeText(getActivity(), getString(R.string.reset_phone_succ), Toast.LENGTH_SHORT).show();
                    LoadingDialogs.dismissDialog(loadingDialog);
                    loadingDialog = null;
                    // After a success, the activity closes one second later through message 4.
                    handler.sendEmptyMessageDelayed(4, 1000);
                } else if (msg.what == 3) {
                    updatePhoneText(AccountManager.getInstance().getPhone());
                    if (errorMessage != null && errorMessage.length() > 0) {
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                    LoadingDialogs.dismissDialog(loadingDialog);
                    loadingDialog = null;
                } else if (msg.what == 4) {
                    getActivity().finish();
                }
            }
        };

        // then check bind
        if (phone.length() == 0) {
            // The delayed message makes the login launch run after onCreateView has returned, not
            // during it.
            firstTime = true;
            bindSuccess = false;
            handler.sendEmptyMessageDelayed(1, 300);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops bind results from reaching this fragment once it is destroyed.
        AccountManager.getInstance().removeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (handler != null) {
            // Clearing queued messages keeps a pending login launch (1) or finish (4) from running
            // after detach.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
