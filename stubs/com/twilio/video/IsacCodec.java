// Stand-in for the Twilio Video SDK (see README): an audio codec, known by its name.
package com.twilio.video;

public class IsacCodec extends AudioCodec {
    public static final String NAME = "isac";

    public IsacCodec() {
        super(NAME);
    }
}
