// Stand-in for the Twilio Video SDK (see README): another participant's published video.
package com.twilio.video;

public class RemoteVideoTrackPublication extends TrackPublication {
    RemoteVideoTrackPublication(String sid, RemoteVideoTrack track) {
        super(sid, track);
    }

    public RemoteVideoTrack getRemoteVideoTrack() {
        return subscribed ? (RemoteVideoTrack) track : null;
    }
}
