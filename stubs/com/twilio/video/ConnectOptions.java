// Stand-in for the Twilio Video SDK (see README): what a connection is made with. The codecs are
// kept; no media flows in the stand-in to use them.
package com.twilio.video;

import java.util.List;

public class ConnectOptions {
    String accessToken;
    String roomName = "";
    List<LocalAudioTrack> audioTracks = List.of();
    List<LocalVideoTrack> videoTracks = List.of();
    List<AudioCodec> preferredAudioCodecs = List.of();
    List<VideoCodec> preferredVideoCodecs = List.of();
    EncodingParameters encodingParameters = new EncodingParameters(0, 0);
    boolean automaticSubscription = true;

    public static class Builder {
        private final ConnectOptions options = new ConnectOptions();

        public Builder(String accessToken) {
            options.accessToken = accessToken;
        }

        public Builder roomName(String roomName) {
            options.roomName = roomName;
            return this;
        }

        public Builder audioTracks(List<LocalAudioTrack> audioTracks) {
            options.audioTracks = audioTracks;
            return this;
        }

        public Builder videoTracks(List<LocalVideoTrack> videoTracks) {
            options.videoTracks = videoTracks;
            return this;
        }

        public Builder preferAudioCodecs(List<AudioCodec> preferredAudioCodecs) {
            options.preferredAudioCodecs = preferredAudioCodecs;
            return this;
        }

        public Builder preferVideoCodecs(List<VideoCodec> preferredVideoCodecs) {
            options.preferredVideoCodecs = preferredVideoCodecs;
            return this;
        }

        public Builder encodingParameters(EncodingParameters encodingParameters) {
            options.encodingParameters = encodingParameters;
            return this;
        }

        public Builder enableAutomaticSubscription(boolean automaticSubscription) {
            options.automaticSubscription = automaticSubscription;
            return this;
        }

        /**
         * Hands back the builder's own options, so setters called after build() change the built
         * object too; Twilio's builder makes a new ConnectOptions on each build().
         */
        public ConnectOptions build() {
            return options;
        }
    }
}
