// Stand-in for the Twilio Video SDK (see README): a data track's type. Nothing in the project
// starts data traffic, so none is ever made.
package com.twilio.video;

public class RemoteDataTrack extends Track {
    RemoteDataTrack(String name, boolean enabled) {
        super(name, enabled);
    }
}
