// Stand-in for the Twilio Video SDK (see README): another participant of the room as one
// connection sees it, with the tracks it published. Its listener hears of each change to them.
package com.twilio.video;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RemoteParticipant {
    public interface Listener {
        void onAudioTrackPublished(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onAudioTrackUnpublished(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onAudioTrackSubscribed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, RemoteAudioTrack remoteAudioTrack);

        /**
         * Neither this nor onVideoTrackSubscriptionFailed is ever called in this stub, where every
         * subscription succeeds; the SDK calls them when subscribing to a published track fails.
         */
        void onAudioTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, TwilioException twilioException);

        void onAudioTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, RemoteAudioTrack remoteAudioTrack);

        void onAudioTrackEnabled(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onAudioTrackDisabled(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onVideoTrackPublished(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication);

        void onVideoTrackUnpublished(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication);

        void onVideoTrackSubscribed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, RemoteVideoTrack remoteVideoTrack);

        void onVideoTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, TwilioException twilioException);

        void onVideoTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, RemoteVideoTrack remoteVideoTrack);

        void onVideoTrackEnabled(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication);

        void onVideoTrackDisabled(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication);

        /**
         * No data track ever reaches this stub's add(), so none of the data-track callbacks here
         * is called, while the SDK calls them when a participant publishes a data track.
         */
        void onDataTrackPublished(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication);

        void onDataTrackUnpublished(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication);

        void onDataTrackSubscribed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, RemoteDataTrack remoteDataTrack);

        void onDataTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, TwilioException twilioException);

        void onDataTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, RemoteDataTrack remoteDataTrack);
    }

    private enum Change { PUBLISHED, SUBSCRIBED, UNSUBSCRIBED, UNPUBLISHED, ENABLED, DISABLED }

    final Room observer;
    final LocalParticipant source;
    private final Map<Track, TrackPublication> publications = new LinkedHashMap<>();
    private Listener listener;

    RemoteParticipant(Room observer, LocalParticipant source) {
        this.observer = observer;
        this.source = source;
    }

    public String getIdentity() {
        return source.identity;
    }

    public List<RemoteVideoTrackPublication> getRemoteVideoTracks() {
        List<RemoteVideoTrackPublication> videoTracks = new ArrayList<>();
        for (TrackPublication publication : publications.values()) {
            if (publication instanceof RemoteVideoTrackPublication) {
                videoTracks.add((RemoteVideoTrackPublication) publication);
            }
        }
        return videoTracks;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Keeps a track that the participant publishes; subscribed as the observer's connection asks. */
    TrackPublication add(Track track) {
        TrackPublication publication = track instanceof VideoTrack
                ? new RemoteVideoTrackPublication(track.sid, new RemoteVideoTrack(track))
                : new RemoteAudioTrackPublication(track.sid, new RemoteAudioTrack(track));
        publication.subscribed = observer.options.automaticSubscription;
        publications.put(track, publication);
        return publication;
    }

    void published(Track track) {
        TrackPublication publication = add(track);
        publication.subscribed = false;
        tell(publication, Change.PUBLISHED);
        if (observer.options.automaticSubscription) {
            publication.subscribed = true;
            tell(publication, Change.SUBSCRIBED);
        }
    }

    void unpublished(Track track) {
        TrackPublication publication = publications.remove(track);
        if (publication == null) {
            return;
        }
        if (publication.subscribed) {
            publication.subscribed = false;
            tell(publication, Change.UNSUBSCRIBED);
        }
        tell(publication, Change.UNPUBLISHED);
    }

    void enabled(Track track, boolean enabled) {
        TrackPublication publication = publications.get(track);
        if (publication != null) {
            publication.track.enabled = enabled;
            tell(publication, enabled ? Change.ENABLED : Change.DISABLED);
        }
    }

    private void tell(TrackPublication publication, Change change) {
        if (listener == null) {
            return;
        }
        if (publication instanceof RemoteVideoTrackPublication) {
            RemoteVideoTrackPublication video = (RemoteVideoTrackPublication) publication;
            RemoteVideoTrack track = (RemoteVideoTrack) publication.track;
            switch (change) {
                case PUBLISHED: listener.onVideoTrackPublished(this, video); break;
                case SUBSCRIBED: listener.onVideoTrackSubscribed(this, video, track); break;
                case UNSUBSCRIBED: listener.onVideoTrackUnsubscribed(this, video, track); break;
                case UNPUBLISHED: listener.onVideoTrackUnpublished(this, video); break;
                case ENABLED: listener.onVideoTrackEnabled(this, video); break;
                case DISABLED: listener.onVideoTrackDisabled(this, video); break;
            }
        } else {
            RemoteAudioTrackPublication audio = (RemoteAudioTrackPublication) publication;
            RemoteAudioTrack track = (RemoteAudioTrack) publication.track;
            switch (change) {
                case PUBLISHED: listener.onAudioTrackPublished(this, audio); break;
                case SUBSCRIBED: listener.onAudioTrackSubscribed(this, audio, track); break;
                case UNSUBSCRIBED: listener.onAudioTrackUnsubscribed(this, audio, track); break;
                case UNPUBLISHED: listener.onAudioTrackUnpublished(this, audio); break;
                case ENABLED: listener.onAudioTrackEnabled(this, audio); break;
                case DISABLED: listener.onAudioTrackDisabled(this, audio); break;
            }
        }
    }
}
