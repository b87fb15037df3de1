// Stand-in for the Twilio Video SDK (see README): another participant's audio as this one hears it.
package com.twilio.video;

public class RemoteAudioTrack extends Track {
    RemoteAudioTrack(Track published) {
        super(published.getName(), published.enabled);
    }

    public boolean isPlaybackEnabled() {
        return true;
    }
}
