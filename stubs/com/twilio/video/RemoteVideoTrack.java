// Stand-in for the Twilio Video SDK (see README): another participant's video as this one sees it.
package com.twilio.video;

public class RemoteVideoTrack extends VideoTrack {
    RemoteVideoTrack(Track published) {
        super(published.getName(), published.enabled);
    }
}
