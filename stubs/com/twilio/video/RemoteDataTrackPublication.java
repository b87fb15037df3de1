// Stand-in for the Twilio Video SDK (see README): a published data track's type. Nothing in the
// project starts data traffic, so none is ever made.
package com.twilio.video;

public class RemoteDataTrackPublication extends TrackPublication {
    RemoteDataTrackPublication(String sid, RemoteDataTrack track) {
        super(sid, track);
    }
}
