/*
 * Fills the feedback screen's two fields and clicks submit, with a new account on the local
 * backend. The tests then check what the server stored, which toast showed, and which screen
 * started afterwards. backend.server.feedback holds each received submission in order.
 */
package me.freecall.callindia.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.account.AccountManager;
import net.whatscall.freecall.R;
import testing.BackendRule;
import testing.MainLooper;

/** Sending feedback from the feedback screen to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Rule
    public final BackendRule backend = new BackendRule();
    private FeedbackActivity activity;

    @Before
    public void start() throws Exception {
        backend.newAccount();
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    private void submit(String content, String email) {
        ((EditText) activity.findViewById(R.id.feedback_content)).setText(content);
        ((EditText) activity.findViewById(R.id.feedback_email)).setText(email);
        // Submit checks both fields before anything is sent.
        activity.findViewById(R.id.feedback_submit).performClick();
    }

    @Test
    public void feedbackIsStoredAndThanked() throws Exception {
        submit("Calls to Pakistan drop", "first.last@my-mail.org");
        // The screen finishes only after the server has answered.
        MainLooper.idleUntil(activity::isFinishing);
        JsonObject sent = backend.server.feedback.get(0);
        assertEquals("Calls to Pakistan drop", sent.get("content").getAsString());
        assertEquals("first.last@my-mail.org", sent.get("email").getAsString());
        // The account's uid is sent along with the text and the address.
        assertEquals(AccountManager.getInstance().getUid(), sent.get("uid").getAsString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The thanks come from FeedbackFinishActivity, started as this screen finishes.
        assertEquals(FeedbackFinishActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyMessageAndBadEmailAreRefused() {
        submit("", "me@example.org");
        assertEquals(activity.getString(R.string.feedback_content_empty), ShadowToast.getTextOfLatestToast());
        // An address with no dot after the @ is refused as invalid.
        submit("Hello", "me@example");
        assertEquals(activity.getString(R.string.feedback_email_invalid), ShadowToast.getTextOfLatestToast());
        // Neither refused submission reached the server.
        assertEquals(0, backend.server.feedback.size());
    }
}
