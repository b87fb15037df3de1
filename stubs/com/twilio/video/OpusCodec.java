// Stand-in for the Twilio Video SDK (see README): an audio codec, known by its name.
package com.twilio.video;

public class OpusCodec extends AudioCodec {
    public static final String NAME = "opus";

    public OpusCodec() {
        super(NAME);
    }
}
