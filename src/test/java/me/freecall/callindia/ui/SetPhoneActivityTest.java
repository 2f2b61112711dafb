/*
 * Tests phone binding by SMS code on the set-phone screen, with a new account from the backend
 * rule and a fresh activity for each test. The helpers type into fields, click views and idle the
 * main looper until either a new dialog shows or the latest toast equals the formatted resource
 * string. The first test confirms the price dialog, sees the cost of 60 taken, leaving a balance
 * of 40, and is refused on a repeat send. It then enters the code the server recorded for
 * "919876543210" and ends with the phone saved under that number. The second test walks through
 * the input errors, and no phone is saved.
 */
package me.freecall.callindia.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.account.AccountManager;
import net.whatscall.freecall.R;
import testing.BackendRule;
import testing.MainLooper;

/** Binding a phone by SMS code on the set-phone screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SetPhoneActivityTest {

    @Rule
    public final BackendRule backend = new BackendRule();
    private AccountManager am;
    private SetPhoneActivity activity;

    @Before
    public void start() throws Exception {
        am = backend.newAccount();
        activity = Robolectric.buildActivity(SetPhoneActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private AlertDialog awaitDialog(Dialog before) throws InterruptedException {
        // Compares by reference, so with null it returns on the first dialog, and with an earlier
        // dialog it waits for a different one.
        MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The expected text is formatted once, so the wait compares against fixed text.
     */
    private void awaitToast(int res, Object... args) throws InterruptedException {
        String text = activity.getString(res, args);
        MainLooper.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void phoneIsBoundWithTheSentCode() throws Exception {
        type(R.id.phone_number, "9876543210");
        click(R.id.btn_get_code);
        AlertDialog price = awaitDialog(null);
        price.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(R.string.send_sms_ok, 60);
        // The 60 shown in the toast is what has been taken from the balance.
        assertEquals(40, am.getBalance());

        click(R.id.btn_get_code);
        // A second send before confirming is refused with its own toast.
        awaitToast(R.string.send_sms_repeat);

        // The server stores sent codes under the number with 91 in front, the same form that
        // getPhone gives back below.
        type(R.id.verify_code, backend.server.sentCodes.get("919876543210"));
        click(R.id.btn_confirm);
        // Passing the price dialog makes the wait skip that dialog and return the confirmation
        // dialog.
        AlertDialog done = awaitDialog(price);
        assertEquals("919876543210", am.getPhone());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog closes the screen.
        MainLooper.idleUntil(activity::isFinishing);
    }

    @Test
    public void inputMistakesEndInTheirMessages() throws Exception {
        click(R.id.btn_get_code);
        awaitToast(R.string.phone_number_empty);
        // A leading zero is refused before any code is sent.
        type(R.id.phone_number, "09876543210");
        click(R.id.btn_get_code);
        awaitToast(R.string.phone_number_start_with_zero);
        click(R.id.btn_confirm);
        awaitToast(R.string.verify_code_empty);

        type(R.id.verify_code, "123456");
        click(R.id.btn_confirm);
        awaitToast(R.string.verify_code_failed);
        // A wrong code leaves the phone as an empty string.
        assertEquals("", am.getPhone());
    }
}
