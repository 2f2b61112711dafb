/*
 * Presses keys on a DtmfPlayer bound to a Robolectric activity and counts the tones the shadow
 * ToneGenerator records. Digits and "#" produce a tone, an unknown key produces none, and in
 * silent ringer mode a key plays nothing.
 */
package app.device;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DtmfPlayerTest {

    @Test
    public void keysPlayTheirToneUnlessThePhoneIsSilent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing the singleton makes createInstance build a player for this activity instead of
        // reusing one left by an earlier test.
        DtmfPlayer.mInstance = null;
        DtmfPlayer player = DtmfPlayer.createInstance(activity);

        player.playTone("5");
        player.playTone("#");
        player.playTone("x");
        // Three keys were pressed but only two tones were recorded, so "x" maps to no tone.
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(ToneGenerator.TONE_DTMF_5, ShadowToneGenerator.getPlayedTones().get(0).type());
        // "#" is played as TONE_DTMF_P.
        assertEquals(ToneGenerator.TONE_DTMF_P, ShadowToneGenerator.getPlayedTones().get(1).type());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        player.playTone("1");
        // The count stays at 2, so the key pressed while the ringer is silent was not played.
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
    }
}
