// Stand-in for the Twilio Video SDK (see README): the entry that connects to a room.
package com.twilio.video;

import android.content.Context;

public class Video {
    public static Room connect(Context context, ConnectOptions connectOptions, Room.Listener roomListener) {
        return new Room(connectOptions, roomListener);
    }
}
