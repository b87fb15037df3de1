// Stand-in for the Twilio Video SDK (see README): an audio codec, known by its name.
package com.twilio.video;

public class G722Codec extends AudioCodec {
    public static final String NAME = "G722";

    public G722Codec() {
        super(NAME);
    }
}
