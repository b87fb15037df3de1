/*
 * Builds the listener that reacts to one remote participant's track events and keeps the call
 * screen in step with that participant's video. Every publish, unpublish, subscribe, unsubscribe
 * and failure callback writes a log line, and the video callbacks also switch the screen between
 * the primary video view and the avatar image. Publish, subscribe and enable hide the avatar and
 * make primaryVideoView VISIBLE. Unpublish, unsubscribe and disable show the avatar and make it
 * INVISIBLE. Subscribe and unsubscribe also attach and detach the remote track through
 * showRemoteVideo and removeVideoSink. All state the listener touches lives on the VideoCallView
 * it captures, and showAvatar moves the image download onto a background thread.
 */
package app.videocall

import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.pawsquad.homevisit.R
import com.twilio.video.RemoteAudioTrack
import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteDataTrack
import com.twilio.video.RemoteDataTrackPublication
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.RemoteVideoTrackPublication
import com.twilio.video.TwilioException
import java.io.InputStream
import java.net.URL
import kotlin.concurrent.thread

/**
 * Creates a [RemoteParticipant.Listener] that logs the remote participant's audio, data and
 * video track events and switches between the primary video view and the vet expert image.
 *
 * @param videoCall the call whose views are updated
 * @return the participant listener
 */
fun createParticipantListener(videoCall: VideoCallView): RemoteParticipant.Listener {
    // The anonymous listener holds no fields of its own, so every callback reads and writes the
    // views through the captured videoCall.
    return object : RemoteParticipant.Listener {
        /**
         * Only logs; publishing an audio track changes nothing on screen.
         */
        override fun onAudioTrackPublished(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication
        ) {
            // Produces a single line such as "onAudioTrackPublished: [RemoteParticipant:
            // identity=<id>], [RemoteAudioTrackPublication: sid=<sid>, enabled=true,
            // subscribed=false, name=<name>]". The same StringBuilder pattern is repeated in each
            // logging callback below.
            Log.i(
                "VideoActivity",
                StringBuilder("onAudioTrackPublished: [RemoteParticipant: identity=")
                    .append(remoteParticipant.getIdentity())
                    .append("], [RemoteAudioTrackPublication: sid=")
                    .append(remoteAudioTrackPublication.getTrackSid())
                    .append(", enabled=")
                    .append(remoteAudioTrackPublication.isTrackEnabled())
                    .append(", subscribed=")
                    .append(remoteAudioTrackPublication.isTrackSubscribed())
                    .append(", name=")
                    .append(remoteAudioTrackPublication.getTrackName())
                    .append("]").toString()
            )
        }

        /**
         * Logs the same publication fields as the published case; audio leaving the room does not
         * alter any view.
         */
        override fun onAudioTrackUnpublished(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication
        ) {
            Log.i(
                "VideoActivity",
                StringBuilder("onAudioTrackUnpublished: [RemoteParticipant: identity=")
                    .append(remoteParticipant.getIdentity())
                    .append("], [RemoteAudioTrackPublication: sid=")
                    .append(remoteAudioTrackPublication.getTrackSid())
                    .append(", enabled=")
                    .append(remoteAudioTrackPublication.isTrackEnabled())
                    .append(", subscribed=")
                    .append(remoteAudioTrackPublication.isTrackSubscribed())
                    .append(", name=")
                    .append(remoteAudioTrackPublication.getTrackName())
                    .append("]").toString()
            )
        }

        /**
         * At this point a real RemoteAudioTrack exists, so the log reads enabled and
         * playbackEnabled from the track itself rather than from the publication.
         */
        override fun onAudioTrackSubscribed(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication,
            remoteAudioTrack: RemoteAudioTrack
        ) {
            Log.i(
                "VideoActivity",
                StringBuilder("onAudioTrackSubscribed: [RemoteParticipant: identity=")
                    .append(remoteParticipant.getIdentity())
                    .append("], [RemoteAudioTrack: enabled=")
                    .append(remoteAudioTrack.isEnabled())
                    .append(", playbackEnabled=")
                    .append(remoteAudioTrack.isPlaybackEnabled())
                    .append(", name=")
                    .append(remoteAudioTrack.getName())
                    .append("]").toString()
            )
        }

        /**
         * Failure is only logged, with the exception code and message; there is no retry and no
         * change to the UI.
         */
        override fun onAudioTrackSubscriptionFailed(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication,
            twilioException: TwilioException
        ) {
            // The exception part is appended directly after the publication part, giving
            // "...name=<name>][TwilioException: code=<n>, message=<text>]".
            Log.i(
                "VideoActivity",
                StringBuilder("onAudioTrackSubscriptionFailed: [RemoteParticipant: identity=")
                    .append(remoteParticipant.getIdentity())
                    .append("], [RemoteAudioTrackPublication: sid=")
                    .append(remoteAudioTrackPublication.getTrackSid())
                    .append(", name=")
                    .append(remoteAudioTrackPublication.getTrackName())
                    .append("][TwilioException: code=")
                    .append(twilioException.getCode())
                    .append(", message=")
                    .append(twilioException.message)
                    .append("]").toString()
            )
        }

        /**
         * Left empty, so muting or unmuting the remote audio produces neither a log line nor a
         * view change.
         */
        override fun onAudioTrackEnabled(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication
        ) {
        }

        /**
         * Empty like the enabled case; audio state never affects the avatar or the video views.
         */
        override fun onAudioTrackDisabled(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication
        ) {
        }

        /**
         * Publishing alone already switches the screen to video, even before a subscription
         * delivers frames.
         */
        override fun onVideoTrackPublished(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication
        ) {
            Log.i(
                "VideoActivity",
                StringBuilder("onVideoTrackPublished: [RemoteParticipant: identity=")
                    .append(remoteParticipant.getIdentity())
                    .append("], [RemoteVideoTrackPublication: sid=")
                    .append(remoteVideoTrackPublication.getTrackSid())
                    .append(", enabled=")
                    .append(remoteVideoTrackPublication.isTrackEnabled())
                    .append(", subscribed=")
                    .append(remoteVideoTrackPublication.isTrackSubscribed())
                    .append(", name=")
                    .append(remoteVideoTrackPublication.getTrackName())
                    .append("]").toString()
            )
            // The avatar is hidden before the primary view is revealed, so both are not visible at
            // the same moment on this path.
            hideAvatar(videoCall)
            videoCall.primaryVideoView.visibility = View.VISIBLE // Show primary video view
        }

        /**
         * Reverses the published case: logs, brings back the avatar and hides the video surface.
         */
        override fun onVideoTrackUnpublished(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication
        ) {
            Log.i(
                "VideoActivity",
                StringBuilder("onVideoTrackUnpublished: [RemoteParticipant: identity=")
                    .append(remoteParticipant.getIdentity())
                    .append("], [RemoteVideoTrackPublication: sid=")
                    .append(remoteVideoTrackPublication.getTrackSid())
                    .append(", enabled=")
                    .append(remoteVideoTrackPublication.isTrackEnabled())
                    .append(", subscribed=")
                    .append(remoteVideoTrackPublication.isTrackSubscribed())
                    .append(", name=")
                    .append(remoteVideoTrackPublication.getTrackName())
                    .append("]").toString()
            )
            // showAvatar returns at once and loads the image on another thread, so the avatar
            // becomes visible with whatever drawable it currently holds until the download or the
            // fallback replaces it.
            showAvatar(videoCall)
            videoCall.primaryVideoView.visibility = View.INVISIBLE // Hide primary video view
        }

        /**
         * This is the only callback that hands a video track to the call; publish and enable just
         * change visibility.
         */
        override fun onVideoTrackSubscribed(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
            remoteVideoTrack: RemoteVideoTrack
        ) {
            // Unlike the audio log, this one reads only enabled and name from the track.
            Log.i(
                "VideoActivity",
                StringBuilder("onVideoTrackSubscribed: [RemoteParticipant: identity=")
                    .append(remoteParticipant.getIdentity())
                    .append("], [RemoteVideoTrack: enabled=")
                    .append(remoteVideoTrack.isEnabled())
                    .append(", name=")
                    .append(remoteVideoTrack.getName())
                    .append("]").toString()
            )
            // The track is routed into the call before the view is made visible, so the surface is
            // already connected when it appears.
            videoCall.showRemoteVideo(remoteVideoTrack)
            hideAvatar(videoCall)
            videoCall.primaryVideoView.visibility = View.VISIBLE // Show the primary video view
        }

        /**
         * Logged only. The screen keeps whatever state the preceding publish callback left, which
         * can be a visible but empty primary view.
         */
        override fun onVideoTrackSubscriptionFailed(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
            twilioException: TwilioException
        ) {
            Log.i(
                "VideoActivity",
                StringBuilder("onVideoTrackSubscriptionFailed: [RemoteParticipant: identity=")
                    .append(remoteParticipant.getIdentity())
                    .append("], [RemoteVideoTrackPublication: sid=")
                    .append(remoteVideoTrackPublication.getTrackSid())
                    .append(", name=")
                    .append(remoteVideoTrackPublication.getTrackName())
                    .append("][TwilioException: code=")
                    .append(twilioException.getCode())
                    .append(", message=")
                    .append(twilioException.message)
                    .append("]").toString()
            )
        }

        /**
         * Undoes onVideoTrackSubscribed: it detaches the track and then switches back to the
         * avatar.
         */
        override fun onVideoTrackUnsubscribed(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
            remoteVideoTrack: RemoteVideoTrack
        ) {
            Log.i(
                "VideoActivity",
                StringBuilder("onVideoTrackUnsubscribed: [RemoteParticipant: identity=")
                    .append(remoteParticipant.getIdentity())
                    .append("], [RemoteVideoTrack: enabled=")
                    .append(remoteVideoTrack.isEnabled())
                    .append(", name=")
                    .append(remoteVideoTrack.getName())
                    .append("]").toString()
            )
            // The sink is removed before the view is hidden, so the track stops rendering into a
            // view that is about to disappear.
            videoCall.removeVideoSink(remoteVideoTrack)
            showAvatar(videoCall)
            videoCall.primaryVideoView.visibility = View.INVISIBLE // Hide the primary video view
        }

        /**
         * Nothing is logged here, and the sink added at subscription is left in place, so
         * re-enabling only needs the visibility to flip.
         */
        override fun onVideoTrackEnabled(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication
        ) {
            // Calls the same hideAvatar as publish and subscribe, so repeated enable events are
            // harmless; each one just sets GONE again.
            hideAvatar(videoCall)
            videoCall.primaryVideoView.visibility = View.VISIBLE // Show view when video is re-enabled
        }

        /**
         * Only visibility changes; the track stays subscribed and keeps its sink, and it is shown
         * again by onVideoTrackEnabled.
         */
        override fun onVideoTrackDisabled(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication
        ) {
            showAvatar(videoCall)
            // INVISIBLE rather than GONE keeps the view's size in the layout, so the surrounding
            // views do not shift when video toggles.
            videoCall.primaryVideoView.visibility = View.INVISIBLE // Hide view when video is disabled
        }

        /**
         * Data tracks only produce log lines; no callback for them touches the views or reads any
         * messages.
         */
        override fun onDataTrackPublished(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication
        ) {
            Log.i(
                "VideoActivity",
                StringBuilder("onDataTrackPublished: [RemoteParticipant: identity=")
                    .append(remoteParticipant.getIdentity())
                    .append("], [RemoteDataTrackPublication: sid=")
                    .append(remoteDataTrackPublication.getTrackSid())
                    .append(", enabled=")
                    .append(remoteDataTrackPublication.isTrackEnabled())
                    .append(", subscribed=")
                    .append(remoteDataTrackPublication.isTrackSubscribed())
                    .append(", name=")
                    .append(remoteDataTrackPublication.getTrackName())
                    .append("]").toString()
            )
        }

        /**
         * Same fields as the published data log, differing only in the event name.
         */
        override fun onDataTrackUnpublished(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication
        ) {
            Log.i(
                "VideoActivity",
                StringBuilder("onDataTrackUnpublished: [RemoteParticipant: identity=")
                    .append(remoteParticipant.getIdentity())
                    .append("], [RemoteDataTrackPublication: sid=")
                    .append(remoteDataTrackPublication.getTrackSid())
                    .append(", enabled=")
                    .append(remoteDataTrackPublication.isTrackEnabled())
                    .append(", subscribed=")
                    .append(remoteDataTrackPublication.isTrackSubscribed())
                    .append(", name=")
                    .append(remoteDataTrackPublication.getTrackName())
                    .append("]").toString()
            )
        }

        /**
         * The subscribed data track is neither stored nor given a message listener, so incoming
         * data is not read here.
         */
        override fun onDataTrackSubscribed(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication,
            remoteDataTrack: RemoteDataTrack
        ) {
            Log.i(
                "VideoActivity",
                StringBuilder("onDataTrackSubscribed: [RemoteParticipant: identity=")
                    .append(remoteParticipant.getIdentity())
                    .append("], [RemoteDataTrack: enabled=")
                    .append(remoteDataTrack.isEnabled())
                    .append(", name=")
                    .append(remoteDataTrack.getName())
                    .append("]").toString()
            )
        }

        /**
         * Same format as the other subscription failures, with the code and message taken from the
         * exception.
         */
        override fun onDataTrackSubscriptionFailed(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication,
            twilioException: TwilioException
        ) {
            Log.i(
                "VideoActivity",
                StringBuilder("onDataTrackSubscriptionFailed: [RemoteParticipant: identity=")
                    .append(remoteParticipant.getIdentity())
                    .append("], [RemoteDataTrackPublication: sid=")
                    .append(remoteDataTrackPublication.getTrackSid())
                    .append(", name=")
                    .append(remoteDataTrackPublication.getTrackName())
                    .append("][TwilioException: code=")
                    .append(twilioException.getCode())
                    .append(", message=")
                    .append(twilioException.message)
                    .append("]").toString()
            )
        }

        /**
         * Logs the track's enabled flag and name at the moment it is removed.
         */
        override fun onDataTrackUnsubscribed(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication,
            remoteDataTrack: RemoteDataTrack
        ) {
            Log.i(
                "VideoActivity",
                StringBuilder("onDataTrackUnsubscribed: [RemoteParticipant: identity=")
                    .append(remoteParticipant.getIdentity())
                    .append("], [RemoteDataTrack: enabled=")
                    .append(remoteDataTrack.isEnabled())
                    .append(", name=")
                    .append(remoteDataTrack.getName())
                    .append("]").toString()
            )
        }

        /**
         * Placed after the data callbacks but handled the same way as the other audio events:
         * logging only.
         */
        override fun onAudioTrackUnsubscribed(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication,
            remoteAudioTrack: RemoteAudioTrack
        ) {
            // Reads playbackEnabled from the track, matching the onAudioTrackSubscribed log so
            // both ends of a subscription can be compared.
            Log.i(
                "VideoActivity",
                StringBuilder("onAudioTrackUnsubscribed: [RemoteParticipant: identity=")
                    .append(remoteParticipant.getIdentity())
                    .append("], [RemoteAudioTrack: enabled=")
                    .append(remoteAudioTrack.isEnabled())
                    .append(", playbackEnabled=")
                    .append(remoteAudioTrack.isPlaybackEnabled())
                    .append(", name=")
                    .append(remoteAudioTrack.getName())
                    .append("]").toString()
            )
        }
    }
}

/**
 * Called from every video callback that shows the primary view, so it must stay cheap and
 * idempotent.
 */
fun hideAvatar(videoCall: VideoCallView) {
    // The safe call does nothing when the image view is null. A download that showAvatar started
    // earlier can still set its drawable afterwards, but the view stays GONE.
    videoCall.vetExpertImage?.visibility = View.GONE

}

// Loads the vet expert image from its URL, falling back to the bundled image, and shows it
fun showAvatar(videoCall: VideoCallView) {
    // The image is fetched on a background thread and set on the UI thread once the download
    // finishes or fails. Any exception, such as a malformed URL, a network error or content that
    // is not an InputStream, falls back to the bundled vetexpert drawable.
    thread {
        // The whole download runs inside one try, so any failure along the way falls through to
        // the single fallback branch below.
        try {
            // An unparsable string makes the URL constructor throw MalformedURLException, which is
            // caught below.
            val url = URL(videoCall.vetExpertImageUrl)
            // url.content opens the connection and returns the content handler's result; the cast
            // throws if that result is not an InputStream, and that also leads to the fallback.
            val inputStream = url.content as InputStream
            // use closes the stream even when decoding throws, so a failed decode does not leave
            // the connection open.
            val drawable = inputStream.use { Drawable.createFromStream(it, "src") }
            // Views may only be changed on the main thread, so the decoded drawable is posted
            // there instead of being set from the download thread.
            videoCall.activity.runOnUiThread { videoCall.vetExpertImage?.setImageDrawable(drawable) }
        } catch (e: Exception) {
            // The fallback is also posted to the main thread, because the catch block still runs
            // on the background thread.
            videoCall.activity.runOnUiThread {
                // Passing null as the theme loads the drawable without theme attributes applied.
                videoCall.vetExpertImage?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        videoCall.activity.resources,
                        R.drawable.vetexpert,
                        null
                    )
                )
            }
        }
    }
    // Runs without waiting for the image, so the avatar becomes visible even when the remote image
    // could not be loaded.
    videoCall.vetExpertImage?.visibility = View.VISIBLE
}
