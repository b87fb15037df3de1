// Stand-in for the Twilio Video SDK (see README): the microphone's track.
package com.twilio.video;

import android.content.Context;

public class LocalAudioTrack extends Track {
    private LocalAudioTrack(boolean enabled) {
        super(nextName("audio"), enabled);
    }

    public static LocalAudioTrack create(Context context, boolean enabled) {
        return new LocalAudioTrack(enabled);
    }

    public void enable(boolean enabled) {
        enableLocal(enabled);
    }

    public void release() {
        releaseLocal();
    }
}
