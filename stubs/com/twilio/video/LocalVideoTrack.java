// Stand-in for the Twilio Video SDK (see README): a camera's track. No frames flow in the
// stand-in, so the capturer it is made from is not read.
package com.twilio.video;

import android.content.Context;
import tvi.webrtc.VideoCapturer;
import tvi.webrtc.VideoSink;

public class LocalVideoTrack extends VideoTrack {
    private LocalVideoTrack(boolean enabled) {
        super(nextName("video"), enabled);
    }

    public static LocalVideoTrack create(Context context, boolean enabled, VideoCapturer videoCapturer) {
        return new LocalVideoTrack(enabled);
    }

    public void enable(boolean enabled) {
        enableLocal(enabled);
    }

    public void release() {
        releaseLocal();
        for (VideoSink sink : getSinks()) {
            removeSink(sink);
        }
    }
}
