/*
 * Opens SetPhoneActivity and follows its country code to CountrySelectActivity. The test touches
 * the side alphabet bar to jump to the P section, picks Pakistan, then hands the result back and
 * checks the shown code. The pick is stored in the CallSettings singleton, which @After resets
 * along with the other app singletons.
 */
package me.freecall.callindia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account.CallSettings;
import net.whatscall.freecall.R;
import testing.AppSingletons;
import testing.MainLooper;

/** Picking the phone's country from the set-phone screen. */
@RunWith(RobolectricTestRunner.class)
public class CountrySelectActivityTest {

    @After
    public void clear() throws Exception {
        // The picked country lives in CallSettings, so without this reset it would carry over into
        // later tests.
        AppSingletons.clear();
    }

    @Test
    public void pickedCountryShowsOnTheSetPhoneScreen() throws Exception {
        SetPhoneActivity setPhone = Robolectric.buildActivity(SetPhoneActivity.class).setup().get();
        TextView code = setPhone.findViewById(R.id.country_code);
        // +91 is the code shown before any pick.
        assertEquals("+91", code.getText().toString());
        code.performClick();
        Intent intent = shadowOf(setPhone).getNextStartedActivityForResult().intent;
        CountrySelectActivity picker = Robolectric.buildActivity(CountrySelectActivity.class, intent).setup().get();

        // The side bar holds B G I N P U; touching P scrolls to its section.
        SideAlphabetBar bar = picker.findViewById(R.id.side_alphabet_bar);
        // The bar has no height until it is laid out, and y below depends on that height.
        MainLooper.idleUntil(() -> bar.getHeight() > 0);
        // Six letters split the height into sixths; P is the fifth, at index 4, so 4.5 / 6 aims at
        // the middle of its band.
        float y = bar.getHeight() * 4.5f / 6;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        RecyclerView list = picker.findViewById(R.id.country_list);
        // The jump scrolls the list until Pakistan, at position 14, has a view holder.
        MainLooper.idleUntil(() -> list.findViewHolderForAdapterPosition(14) != null);
        View row = list.findViewHolderForAdapterPosition(14).itemView;
        assertEquals("Pakistan", ((TextView) row.findViewById(R.id.country_name)).getText().toString());
        row.performClick();

        assertTrue(picker.isFinishing());
        assertEquals("Pakistan", CallSettings.getInstance().getPhoneCountry());
        // Only the phone's country changes; the country name used for calls stays India.
        assertEquals("India", CallSettings.getInstance().getCountryName());
        // The result is cancelled and carries no data, so the screen takes +92 from CallSettings.
        shadowOf(setPhone).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals("+92", code.getText().toString());
    }
}
