// Stand-in for the Twilio Video SDK (see README): an audio codec, known by its name.
package com.twilio.video;

public class PcmuCodec extends AudioCodec {
    public static final String NAME = "PCMU";

    public PcmuCodec() {
        super(NAME);
    }
}
