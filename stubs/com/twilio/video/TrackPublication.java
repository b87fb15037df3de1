// Stand-in for the Twilio Video SDK (see README): a track that another participant published, and
// whether this participant is subscribed to it.
package com.twilio.video;

public class TrackPublication {
    private final String sid;
    final Track track;
    boolean subscribed;

    TrackPublication(String sid, Track track) {
        this.sid = sid;
        this.track = track;
    }

    public String getTrackSid() {
        return sid;
    }

    public String getTrackName() {
        return track.getName();
    }

    public boolean isTrackEnabled() {
        return track.enabled;
    }

    public boolean isTrackSubscribed() {
        return subscribed;
    }
}
