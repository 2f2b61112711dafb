/*
 * Sends the install referrer broadcast to this app's package and checks what the receiver stores.
 * The inviter uid goes to CallTipPreferences and the source to CallSettings.
 */
package me.freecall.callindia.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.CallSettings;
import app.account.CallTipPreferences;
import testing.AppSingletons;

/** The install referrer broadcast, delivered to the receiver that the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayInstallReceiverTest {

    @After
    public void clear() throws Exception {
        AppSingletons.clear();
    }

    /**
     * Idling the main looper delivers the broadcast before the test reads the stored values.
     */
    private void referrer(String refer) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", refer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inviterUidAndSourceAreStored() {
        // In the underscore form the part before the underscore becomes the source, and with this
        // value the inviter uid stays empty.
        referrer("fb_12a45678");
        assertEquals("", CallTipPreferences.getInstance().getInviteUid());
        assertEquals("fb", CallSettings.getInstance().getInviteSource());

        // In the query form utm_source gives the source and uid gives the inviter uid.
        referrer("utm_source=whatsapp&uid=12345678");
        assertEquals("12345678", CallTipPreferences.getInstance().getInviteUid());
        assertEquals("whatsapp", CallSettings.getInstance().getInviteSource());
    }
}
