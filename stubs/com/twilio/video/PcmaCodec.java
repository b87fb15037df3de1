// Stand-in for the Twilio Video SDK (see README): an audio codec, known by its name.
package com.twilio.video;

public class PcmaCodec extends AudioCodec {
    public static final String NAME = "PCMA";

    public PcmaCodec() {
        super(NAME);
    }
}
