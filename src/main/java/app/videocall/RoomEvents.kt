package app.videocall

import android.util.Log
import android.view.View
import com.twilio.video.RemoteParticipant
import com.twilio.video.Room
import com.twilio.video.TwilioException
import callstate.TrackStateLogger
import camera.CameraCapturer

/**
 * Creates a [Room.Listener] that attaches and detaches the remote participant and updates
 * the call views and local media state based on room events.
 *
 * @return the room listener
 */
fun createRoomListener(videoCall: VideoCallView): Room.Listener {
    return object : Room.Listener {
        override fun onConnected(room: Room) {
            videoCall.localParticipant = room.localParticipant
            videoCall.activity.title = room.name // Set the title
            // Get the first remote participant (only one participant should be in the room)
            val remoteParticipant: RemoteParticipant? = room.remoteParticipants.firstOrNull()
            // Only the first remote participant is attached here. Later arrivals come through
            // onParticipantConnected.
            if (remoteParticipant != null) {
                attachParticipant(videoCall, remoteParticipant)
            }
            // With the camera off at connect time, the local track is disabled rather than
            // released, and its thumbnail is hidden.
            if (!videoCall.cameraEnabled) {
                videoCall.localVideoTrack?.enable(false)
                videoCall.thumbnailVideoView?.visibility = View.GONE
            }
            // The logger hears of a participant here only when someone was already in the room at
            // connect time.
            if (room.remoteParticipants.isNotEmpty()) {
                TrackStateLogger.instance.onParticipantConnected()
            }
        }

        override fun onReconnecting(room: Room, twilioException: TwilioException) {
            videoCall.reconnectingProgressBar.visibility = View.VISIBLE // Show reconnecting progress bar
        }

        override fun onReconnected(room: Room) {
            videoCall.reconnectingProgressBar.visibility = View.GONE // Hide reconnecting progress bar
        }

        override fun onConnectFailure(room: Room, e: TwilioException) {
            // On connect failure, only the room manager is released. room and localParticipant are
            // not touched.
            videoCall.roomManager.release()
        }

        override fun onParticipantConnected(room: Room, participant: RemoteParticipant) {
            // Attach the single participant to the UI
            attachParticipant(videoCall, participant)
            TrackStateLogger.instance.onParticipantConnected()
        }

        override fun onParticipantDisconnected(room: Room, participant: RemoteParticipant) {
            // Detach the single participant from the UI
            detachParticipant(videoCall, participant)
            TrackStateLogger.instance.onParticipantDisconnected()
        }

        override fun onRecordingStarted(room: Room) {
            Log.d("VideoActivity", "onRecordingStarted")
        }

        override fun onRecordingStopped(room: Room) {
            Log.d("VideoActivity", "onRecordingStopped") // Indicates that recording has stopped
        }

        override fun onDisconnected(room: Room, e: TwilioException?) {
            // localParticipant and room are cleared on every disconnect, whatever the cause.
            videoCall.localParticipant = null
            videoCall.reconnectingProgressBar.visibility = View.GONE // Hide reconnecting progress bar
            videoCall.room = null
            // Skipped once videoCall is released, so a later disconnect neither releases the room
            // manager again nor moves the preview.
            if (!videoCall.released) {
                videoCall.roomManager.release()
                showLocalPreview(videoCall)
            }
            // A null exception means the disconnect was not caused by an error.
            if (e != null) {
                // Room disconnected due to twilio error
                TrackStateLogger.instance.onDisconnectedWithError()
            }
        }
    }
}


/**
 * Does nothing unless the thumbnail card is visible, so a second call in a row has no effect. The
 * local track leaves the thumbnail view before it is added to the primary view, so it never feeds
 * both.
 */
fun showLocalPreview(videoCall: VideoCallView) {
    // Only proceed if the thumbnail video card is currently visible
    if (videoCall.thumbnailVideoCard.visibility == View.VISIBLE) {
        videoCall.thumbnailVideoCard.visibility = View.GONE // Hide thumbnail card
        videoCall.thumbnailVideoView?.visibility = View.GONE // Hide the thumbnail view

        // Retrieve local video track
        val localVideoTrack = videoCall.localVideoTrack

        // Remove the thumbnail view from the local video track sink if applicable
        videoCall.thumbnailVideoView?.let { thumbnailView ->
            localVideoTrack?.removeSink(thumbnailView)
        }

        // Add the local video track to the primary video view
        localVideoTrack?.addSink(videoCall.primaryVideoView)
        videoCall.localVideoView = videoCall.primaryVideoView // Update sink for local video
        // Mirrors only for the front camera. With no cameraCapturer, the comparison is false and
        // the view is not mirrored.
        videoCall.primaryVideoView.setMirror(
            videoCall.cameraCapturer?.cameraFacing == CameraCapturer.CameraFacing.FRONT_CAMERA
        )
    }
}

fun detachParticipant(videoCall: VideoCallView, remoteParticipant: RemoteParticipant) {
    // Only the participant whose identity attachParticipant stored in remoteParticipantIdentity is
    // detached. Any other participant leaving is ignored.
    if (remoteParticipant.identity != videoCall.remoteParticipantIdentity) {
        return
    }
    val remoteVideoTrackPublication = remoteParticipant.remoteVideoTracks.firstOrNull()

    if (remoteVideoTrackPublication != null && remoteVideoTrackPublication.isTrackSubscribed) {
        remoteVideoTrackPublication.remoteVideoTrack?.let { videoCall.removeVideoSink(it) }
    }
    showLocalPreview(videoCall)
}

/**
 * A visible thumbnail card is taken to mean a participant is already attached. A second
 * participant is only logged, its identity is not stored, and it gets no listener. The listener is
 * set last, so a video track subscribed later arrives through onVideoTrackSubscribed.
 */
fun attachParticipant(videoCall: VideoCallView, participant: RemoteParticipant) {
    if (videoCall.thumbnailVideoCard.visibility == View.VISIBLE) {
        Log.e("VideoActivity", "Multiple participants not supported")
        return
    }
    // Set the remoteParticipantIdentity when the participant is attached
    videoCall.remoteParticipantIdentity = participant.identity

    // First published video track of the participant
    val remoteVideoTrackPublication = participant.remoteVideoTracks.firstOrNull()

    // Add remote video to primary video view if subscribed
    if (remoteVideoTrackPublication != null && remoteVideoTrackPublication.isTrackSubscribed) {
        val remoteVideoTrack = remoteVideoTrackPublication.remoteVideoTrack
        remoteVideoTrack?.let { videoCall.showRemoteVideo(it) }
    }

    // Start listening for participant events
    participant.setListener(createParticipantListener(videoCall))
}
