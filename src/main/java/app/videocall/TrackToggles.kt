/*
 * Enables or disables a local audio or video track, first logging the new state through
 * TrackStateLogger.
 */
package app.videocall

import callstate.TrackStateLogger
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalVideoTrack

fun LocalAudioTrack.setAudioTrackEnabled(
    enabled: Boolean,
) {
    TrackStateLogger.instance.logAudioEnabled(enabled)
    enable(enabled)
}

fun LocalVideoTrack.setVideoTrackEnabled(
    enabled: Boolean,
) {
    TrackStateLogger.instance.logVideoEnabled(enabled)
    enable(enabled)
}
