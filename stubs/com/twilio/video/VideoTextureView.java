// Stand-in for the Twilio Video SDK (see README): a plain view that tracks render to. No frames
// flow in the stand-in; it keeps whether it mirrors what it shows.
package com.twilio.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import tvi.webrtc.VideoSink;

public class VideoTextureView extends View implements VideoSink {
    private boolean mirror;

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean getMirror() {
        return mirror;
    }
}
