// Stand-in for the Twilio Video SDK (see README): a preferred video codec of a connection.
package com.twilio.video;

public abstract class VideoCodec {
    private final String name;

    protected VideoCodec(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
