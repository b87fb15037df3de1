// Stand-in for the Twilio Video SDK (see README): a video track and the sinks it renders to.
package com.twilio.video;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import tvi.webrtc.VideoSink;

public class VideoTrack extends Track {
    private final Set<VideoSink> sinks = new LinkedHashSet<>();

    VideoTrack(String name, boolean enabled) {
        super(name, enabled);
    }

    public void addSink(VideoSink sink) {
        sinks.add(sink);
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    public List<VideoSink> getSinks() {
        return new ArrayList<>(sinks);
    }
}
