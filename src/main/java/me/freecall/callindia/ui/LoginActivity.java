/*
 * Hosts the account screens, swapping a login, register or phone-binding fragment into one
 * container and setting the toolbar title to match. The first fragment comes from the intent
 * extras type (default 1) and link (default true). Replies from AccountManager arrive in onResult:
 * failures of types 2 and 3 show the server message as a toast on the main thread. Successes of
 * those types set a result intent carrying a type extra and close the activity. Clicks on the link
 * views switch between the register and login fragments.
 */
package me.freecall.callindia.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.account.AccountManager;
import app.account.ResultCallback;

import app.account2.BindPhoneFragment;
import app.account2.LoginFragment;
import app.account2.RegisterFragment;

import net.whatscall.freecall.R;

/**
 * 与账户相关的页面
 */
public class LoginActivity extends AppCompatActivity implements OnClickListener,
        ResultCallback {

    /**
     * Holds the fragment last placed by showFragment; onClick checks it to decide what the close
     * button does.
     */
    protected Fragment currentFragment = null;

    protected Handler handler;

    protected TextView titleText;

    /* (non-Javadoc)
     * @see app.account.ResultCallback#onResult(int, int, android.os.Bundle)
     */
    @Override
    public void onResult(int type, int result, Bundle extra) {
        // register or login error
        if (result != 0
                && (type == 3
                || type == 2)) {
            // A failure without an extra bundle shows nothing, and so does one whose message is
            // missing or empty.
            if (extra != null) {
                final String errMsg = extra.getString("message", "");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(errMsg)) {
                            Toast.makeText(LoginActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                return;
            }
        } else if (type == 3) {
            // success, point to index page
            Intent resultIntent = new Intent(this, MainActivity.class);
            resultIntent.putExtra("type", 1);
            // The caller tells the outcomes apart by the type extra: 1 after a type 3 success and
            // 2 after a type 2 success. Both use result code 0.
            setResult(0, resultIntent);
            finish();
        } else if (type == 2) {
            // already login or login success
            Intent resultIntent = new Intent(this, MainActivity.class);
            resultIntent.putExtra("type", 2);
            setResult(0, resultIntent);
            finish();
        }
    }

    /* (non-Javadoc)
     * @see app.account.ResultCallback#canHandle(int, int)
     */
    @Override
    public boolean canHandle(int type, int callerTag) {
        return (callerTag == 0);
    }

    /**
     * fragmentType 1 is login, 2 is register (with showLoginLink passed on), 3 is phone binding;
     * any other value leaves currentFragment unchanged.
     */
    protected void showFragment(int fragmentType, boolean showLoginLink) {
        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (fragmentType == 1) {
            currentFragment = new LoginFragment();
            // set title
            titleText.setText(R.string.fragment_login_toolbar);
        } else if (fragmentType == 2) {
            RegisterFragment regFrag = new RegisterFragment();
            currentFragment = regFrag;
            regFrag.setLoginLinkVisible(showLoginLink);
            // set title
            titleText.setText(R.string.fragment_bindemail_toolbar);
        } else if (fragmentType == 3) {
            currentFragment = new BindPhoneFragment();
            titleText.setText(R.string.fragment_bindphone_toolbar);
        }
        // replace removes whatever the container held, so only one account fragment is shown at a
        // time; commit schedules the change rather than applying it at once.
        transaction.replace(R.id.login_fragment_content, currentFragment);
        transaction.commit();
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Any ImageButton that routes its clicks here acts as a close button. While the
        // phone-binding fragment is shown, that fragment's cancel runs instead of closing the
        // activity.
        if (v instanceof ImageButton) {
            // close current login activity
            if (currentFragment instanceof BindPhoneFragment) {
                ((BindPhoneFragment) currentFragment).cancel();
            } else {
                finish();
            }
        } else if (vId == R.id.link_register) {
            // Both links open their fragment with the login link visible.
            showFragment(2, true);
        } else if (vId == R.id.link_login) {
            showFragment(1, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // init toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // set nav icon
        toolbar.setNavigationIcon(R.drawable.toolbar_back);

        // add navigate back event listener
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleText = (TextView) findViewById(R.id.toolbar_text);

        // init view
        handler = new Handler();
        // The handler exists before this registration, so any reply can be posted; the listener is
        // removed in onDestroy.
        AccountManager.getInstance().addListener(this);
        // determine show fragment type
        Intent intent = this.getIntent();
        final boolean showLoginLink = intent.getBooleanExtra("link", true);
        final int fragmentType = intent.getIntExtra("type", 1);
        showFragment(fragmentType, showLoginLink);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountManager.getInstance().removeListener(this);
    }

    /**
     * Without a call to super, no view hierarchy or fragment state is written to the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // do nothing
    }
}
