// Stand-in for pjsua2's AudDevManager (the native pjsip library is not served): the microphone and
// the speaker as conference ports.
package org.pjsip.pjsua2;

public class AudDevManager {
    private final AudioMedia capture = new AudioMedia();
    private final AudioMedia playback = new AudioMedia();

    /**
     * These are two separate ports here; in pjsua2 both getters give the sound device's one
     * conference port.
     */
    public AudioMedia getCaptureDevMedia() {
        return capture;
    }

    public AudioMedia getPlaybackDevMedia() {
        return playback;
    }
}
