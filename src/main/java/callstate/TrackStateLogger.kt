package callstate

import android.util.Log

/** Logs the call's mic and camera states as they are set, and its participants' comings and goings. */
class TrackStateLogger private constructor() {
    fun logAudioEnabled(enabled: Boolean) {
        Log.i(TAG, "Mic enabled: $enabled")
    }

    fun logVideoEnabled(enabled: Boolean) {
        Log.i(TAG, "Camera enabled: $enabled")
    }

    fun onParticipantConnected() {
        Log.i(TAG, "Participant connected")
    }

    fun onParticipantDisconnected() {
        Log.i(TAG, "Participant disconnected")
    }

    fun onDisconnectedWithError() {
        Log.i(TAG, "Disconnected with an error")
    }

    companion object {
        const val TAG = "TrackStateLogger"
        val instance = TrackStateLogger()
    }
}
