/*
 * Collects feedback text and an email address, validates both, and submits them together with the
 * tail of the debug log through AccountManager. When the send call is accepted, a loading dialog
 * is shown; the type 12 reply then reaches onResult. onResult posts to the main-thread handler to
 * dismiss the dialog and then either shows a network error (result -1) or opens
 * FeedbackFinishActivity and closes this screen. The activity stays registered as an
 * AccountManager listener from onCreate until onDestroy.
 */
package me.freecall.callindia.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.account.AccountManager;
import app.account.ResultCallback;

import app.account2.LoadingDialogs;

import app.device.DebugLog;
import app.device.StringUtil;

import net.whatscall.freecall.R;

/**
 * provide feedback function
 */
public class FeedbackActivity extends AppCompatActivity implements ResultCallback, OnClickListener {

    protected EditText contentEdit;

    protected EditText emailInput;

    /**
     * Created in onCreate; onResult uses it to move dialog and toast work onto the main thread.
     */
    protected Handler handler;

    /**
     * Set only when sendFeedback accepted the request, and cleared by dismissLoading.
     */
    protected Dialog loadingDialog;

    /* (non-Javadoc)
     * @see app.account.ResultCallback#canHandle(int, int)
     */
    @Override
    public boolean canHandle(int type, int callerTag) {
        // Accepts any reply with caller tag 0; onResult itself filters on type 12.
        return (callerTag == 0);
    }

    /* (non-Javadoc)
     * @see app.account.ResultCallback#onResult(int, int, android.os.Bundle)
     */
    @Override
    public void onResult(int type, int result, Bundle extra) {
        if (type == 12) {
            // Result -1 keeps the form open with its text intact so it can be sent again; every
            // other result value is treated as sent.
            if (result == -1) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // dismiss loading dialog
                        dismissLoading();
                        // network error
                        Toast.makeText(
                                FeedbackActivity.this,
                                FeedbackActivity.this.getString(R.string.network_error),
                                Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // dismiss loading dialog
                    dismissLoading();

                    // The finish page is started before finish so that it takes this screen's
                    // place.
                    openFinishPage();
                    // finish feedback
                    finish();
                }
            });
        }

    }

    /**
     * Copes with a missing or already closed dialog and always clears the field, so a second call
     * does nothing.
     */
    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    protected void openFinishPage() {
        Intent toIntent = new Intent();
        toIntent.setClass(this, FeedbackFinishActivity.class);
        this.startActivity(toIntent);
    }

    /**
     * do feature when click
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        if (clickId == R.id.feedback_submit) {
            // submit the input content
            String content = contentEdit.getText().toString();
            String email = emailInput.getText().toString();
            // An empty body moves focus to the content field and stops here; the email is checked
            // only after this passes.
            if (content == null || content.length() == 0) {
                // inform
                contentEdit.requestFocus();
                Toast.makeText(this,
                        getString(R.string.feedback_content_empty),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // now check email
            if (!StringUtil.isEmail(email)) {
                emailInput.requestFocus();
                Toast.makeText(this, getString(R.string.feedback_email_invalid), Toast.LENGTH_SHORT).show();
                return;
            }

            // get log files and upload
            byte[] logData = DebugLog.readLogTail(this, 200 * 1024);
            boolean res = AccountManager.getInstance().sendFeedback(content, email, logData);
            // A false return means the request was not accepted. The user then sees an interface
            // error, no loading dialog opens, and the form stays as it is.
            if (!res) {
                // failed submit to server
                Toast.makeText(this, getString(R.string.interface_error), Toast.LENGTH_SHORT).show();
            } else {
                // show loading
                loadingDialog = LoadingDialogs.createLoadingDialog(this, R.layout.dlg_loading);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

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

        // bind submit click listener
        Button submitButton = (Button) findViewById(R.id.feedback_submit);
        submitButton.setOnClickListener(this);

        // get input views
        contentEdit = (EditText) findViewById(R.id.feedback_content);
        emailInput = (EditText) findViewById(R.id.feedback_email);

        handler = new Handler();
        // Registered for the activity's whole life and paired with removeListener in onDestroy.
        AccountManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountManager.getInstance().removeListener(this);
    }
}
