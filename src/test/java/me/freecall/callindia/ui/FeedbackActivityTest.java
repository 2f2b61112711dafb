package me.freecall.callindia.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.account.AccountManager;
import backend.BackendServer;
import net.whatscall.freecall.R;
import testing.AppSingletons;
import testing.MainLooper;

/** Sending feedback from the feedback screen to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private BackendServer server;
    private FeedbackActivity activity;

    @Before
    public void start() throws Exception {
        server = BackendServer.start(BackendServer.PORT);
        AccountManager am = AccountManager.getInstance();
        am.reportDeviceInfo();
        am.refreshSession();
        MainLooper.idleUntil(() -> !am.getUid().isEmpty());
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    @After
    public void stop() throws Exception {
        server.stop();
        AppSingletons.clear();
    }

    private void submit(String content, String email) {
        ((EditText) activity.findViewById(R.id.feedback_content)).setText(content);
        ((EditText) activity.findViewById(R.id.feedback_email)).setText(email);
        activity.findViewById(R.id.feedback_submit).performClick();
    }

    @Test
    public void feedbackIsStoredAndThanked() throws Exception {
        submit("Calls to Pakistan drop", "me@example.org");
        MainLooper.idleUntil(activity::isFinishing);
        JsonObject sent = server.feedback.get(0);
        assertEquals("Calls to Pakistan drop", sent.get("content").getAsString());
        assertEquals("me@example.org", sent.get("email").getAsString());
        assertEquals(AccountManager.getInstance().getUid(), sent.get("uid").getAsString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackFinishActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyMessageAndBadEmailAreRefused() {
        submit("", "me@example.org");
        assertEquals(activity.getString(R.string.feedback_content_empty), ShadowToast.getTextOfLatestToast());
        submit("Hello", "me@example");
        assertEquals(activity.getString(R.string.feedback_email_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.feedback.size());
    }
}
