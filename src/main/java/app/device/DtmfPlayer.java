/*
 * Plays keypad tones for dialed characters through one shared ToneGenerator on the DTMF stream.
 * createInstance must run first, because getInstance returns null until it does. Creation reads
 * the system "tone when dialing" setting once, defaulting to on, and builds the generator at
 * volume 80. If that construction throws, the generator stays null and every play call does
 * nothing. A tone is skipped when the setting was off at creation or the ringer is silent or set
 * to vibrate.
 */
package app.device;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.provider.Settings;

public class DtmfPlayer {

    public static DtmfPlayer mInstance = null;
    private Context mContext = null;
    private static final int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_DTMF;
    private ToneGenerator mToneGenerator;
    private boolean mDTMFToneEnabled = false;

    protected DtmfPlayer() {

    }

    public static DtmfPlayer getInstance(){
        return mInstance;
    }
    public static DtmfPlayer createInstance(Activity activity) {
        // Later calls keep the first settings and ignore the argument. Only the application
        // context is kept, so the static instance does not hold on to the activity.
        if (mInstance == null) {
            mInstance = new DtmfPlayer();
            mInstance.mContext = activity.getApplicationContext();

            ContentResolver cr = activity.getContentResolver();
            mInstance.mDTMFToneEnabled = Settings.System.getInt(cr,
                Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;

            try {
                mInstance.mToneGenerator = new ToneGenerator(DIAL_TONE_STREAM_TYPE, 80);
            } catch (RuntimeException e) {
                mInstance.mToneGenerator = null;
            }
        }
        return mInstance;
    }

    /**
     * Maps "0" to "9", "*" and "#" to their tone constants. Any other string, including longer
     * ones such as "12", plays nothing. A null argument throws.
     */
    public void playTone(String sTone) {
        if (sTone.equals("1")) playTone(ToneGenerator.TONE_DTMF_1);
        else if (sTone.equals("2")) playTone(ToneGenerator.TONE_DTMF_2);
        else if (sTone.equals("3")) playTone(ToneGenerator.TONE_DTMF_3);
        else if (sTone.equals("4")) playTone(ToneGenerator.TONE_DTMF_4);
        else if (sTone.equals("5")) playTone(ToneGenerator.TONE_DTMF_5);
        else if (sTone.equals("6")) playTone(ToneGenerator.TONE_DTMF_6);
        else if (sTone.equals("7")) playTone(ToneGenerator.TONE_DTMF_7);
        else if (sTone.equals("8")) playTone(ToneGenerator.TONE_DTMF_8);
        else if (sTone.equals("9")) playTone(ToneGenerator.TONE_DTMF_9);
        else if (sTone.equals("0")) playTone(ToneGenerator.TONE_DTMF_0);
        else if (sTone.equals("*")) playTone(ToneGenerator.TONE_DTMF_S);
        else if (sTone.equals("#")) playTone(ToneGenerator.TONE_DTMF_P);
    }

    /**
     * The ringer mode is read on every call, so switching to silent takes effect at once. The
     * dialing-tone setting, by contrast, is only read at creation. Each tone lasts 300 ms.
     */
    public void playTone(int tone) {
        if (mInstance != null && mDTMFToneEnabled && mToneGenerator != null) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = audioManager.getRingerMode();
            if ((ringerMode == AudioManager.RINGER_MODE_SILENT) || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
                return;
            }

            synchronized (this) {
                if (mToneGenerator == null) {
                    return;
                }
                mToneGenerator.startTone(tone, 300);
            }
        }
    }
}
