// Stand-in for the Twilio Video SDK (see README): an error of the room service, with its code.
package com.twilio.video;

public class TwilioException extends Exception {
    public static final int ACCESS_TOKEN_INVALID_EXCEPTION = 20101;
    private final int code;

    public TwilioException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
