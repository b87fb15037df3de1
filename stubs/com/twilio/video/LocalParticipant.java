// Stand-in for the Twilio Video SDK (see README): this connection's participant, whose published
// tracks the others in the room see.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class LocalParticipant {
    private static int published;
    final Room room;
    final String identity;
    final List<Track> tracks = new ArrayList<>();
    private EncodingParameters encodingParameters;

    LocalParticipant(Room room, String identity, EncodingParameters encodingParameters) {
        this.room = room;
        this.identity = identity;
        this.encodingParameters = encodingParameters;
    }

    public boolean publishTrack(LocalVideoTrack localVideoTrack) {
        return publish(localVideoTrack);
    }

    public boolean unpublishTrack(LocalVideoTrack localVideoTrack) {
        if (!tracks.remove(localVideoTrack)) {
            return false;
        }
        localVideoTrack.publisher = null;
        room.tellOthers(seen -> seen.unpublished(localVideoTrack));
        return true;
    }

    public void setEncodingParameters(EncodingParameters encodingParameters) {
        this.encodingParameters = encodingParameters;
    }

    boolean publish(Track track) {
        if (room.getState() != Room.State.CONNECTED || track.released || tracks.contains(track)) {
            return false;
        }
        // Sids here are MT plus a process-wide counter; the Twilio service assigns each published
        // track a sid of MT and 32 hex digits.
        track.sid = "MT" + ++published;
        track.publisher = this;
        tracks.add(track);
        room.tellOthers(seen -> seen.published(track));
        return true;
    }
}
