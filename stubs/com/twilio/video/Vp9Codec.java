// Stand-in for the Twilio Video SDK (see README): a video codec, known by its name.
package com.twilio.video;

public class Vp9Codec extends VideoCodec {
    public static final String NAME = "VP9";

    public Vp9Codec() {
        super(NAME);
    }
}
