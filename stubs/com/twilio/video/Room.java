// Stand-in for the Twilio Video SDK and its room service (see README): one participant's
// connection to a room. The service is played in process: rooms are kept here by name, made on
// first join, and every listener hears of changes later, on the main looper.
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class Room {
    public enum State { CONNECTING, CONNECTED, RECONNECTING, DISCONNECTED }

    public interface Listener {
        void onConnected(Room room);

        void onConnectFailure(Room room, TwilioException twilioException);

        /**
         * This stub never calls onReconnecting or onReconnected and never enters RECONNECTING; the
         * SDK does so when the connection to the service drops and recovers.
         */
        void onReconnecting(Room room, TwilioException twilioException);

        void onReconnected(Room room);

        void onDisconnected(Room room, @Nullable TwilioException twilioException);

        void onParticipantConnected(Room room, RemoteParticipant remoteParticipant);

        void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant);

        /**
         * The recording callbacks are never called in this stub; in the SDK they report that the
         * room's recording started or stopped.
         */
        void onRecordingStarted(Room room);

        void onRecordingStopped(Room room);
    }

    private static final Map<String, List<Room>> ROOMS = new HashMap<>();

    final ConnectOptions options;
    private final Listener listener;
    private final List<RemoteParticipant> remoteParticipants = new ArrayList<>();
    private LocalParticipant localParticipant;
    private State state = State.CONNECTING;

    Room(ConnectOptions options, Listener listener) {
        this.options = options;
        this.listener = listener;
        post(this::join);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public String getName() {
        return options.roomName;
    }

    public State getState() {
        return state;
    }

    public LocalParticipant getLocalParticipant() {
        return localParticipant;
    }

    public List<RemoteParticipant> getRemoteParticipants() {
        return new ArrayList<>(remoteParticipants);
    }

    public void disconnect() {
        if (state == State.DISCONNECTED) {
            return;
        }
        state = State.DISCONNECTED;
        List<Room> present = ROOMS.get(getName());
        if (present != null && present.remove(this)) {
            tellOthers(seen -> {
                seen.observer.remoteParticipants.remove(seen);
                seen.observer.listener.onParticipantDisconnected(seen.observer, seen);
            });
        }
        post(() -> listener.onDisconnected(this, null));
    }

    /** Later, on the main looper, hands each other connection's view of this participant on. */
    void tellOthers(Consumer<RemoteParticipant> change) {
        post(() -> {
            for (Room other : new ArrayList<>(ROOMS.getOrDefault(getName(), List.of()))) {
                for (RemoteParticipant seen : other.getRemoteParticipants()) {
                    if (seen.source == localParticipant) {
                        change.accept(seen);
                    }
                }
            }
        });
    }

    private void join() {
        if (state != State.CONNECTING) {
            return;
        }
        // Only a null or blank token fails in this stub; the real service also rejects a token
        // that is not a valid, signed access token.
        if (options.accessToken == null || options.accessToken.trim().isEmpty()) {
            state = State.DISCONNECTED;
            listener.onConnectFailure(this, new TwilioException(
                    TwilioException.ACCESS_TOKEN_INVALID_EXCEPTION, "Invalid Access Token"));
            return;
        }
        localParticipant = new LocalParticipant(this, options.accessToken, options.encodingParameters);
        List<Room> present = ROOMS.computeIfAbsent(getName(), name -> new ArrayList<>());
        for (Room other : present) {
            RemoteParticipant seen = new RemoteParticipant(this, other.localParticipant);
            for (Track track : other.localParticipant.tracks) {
                seen.add(track);
            }
            remoteParticipants.add(seen);
            RemoteParticipant newcomer = new RemoteParticipant(other, localParticipant);
            other.remoteParticipants.add(newcomer);
            other.listener.onParticipantConnected(other, newcomer);
        }
        present.add(this);
        state = State.CONNECTED;
        for (Track track : options.audioTracks) {
            localParticipant.publish(track);
        }
        for (Track track : options.videoTracks) {
            localParticipant.publish(track);
        }
        listener.onConnected(this);
    }
}
