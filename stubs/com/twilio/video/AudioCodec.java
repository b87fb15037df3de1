// Stand-in for the Twilio Video SDK (see README): a preferred audio codec of a connection.
package com.twilio.video;

public abstract class AudioCodec {
    private final String name;

    protected AudioCodec(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
