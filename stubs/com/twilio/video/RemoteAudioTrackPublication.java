// Stand-in for the Twilio Video SDK (see README): another participant's published audio.
package com.twilio.video;

public class RemoteAudioTrackPublication extends TrackPublication {
    RemoteAudioTrackPublication(String sid, RemoteAudioTrack track) {
        super(sid, track);
    }
}
