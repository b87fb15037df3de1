// Stand-in for the Twilio Video SDK (see README): a video codec, known by its name.
package com.twilio.video;

public class H264Codec extends VideoCodec {
    public static final String NAME = "H264";

    public H264Codec() {
        super(NAME);
    }
}
