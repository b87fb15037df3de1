package rooms

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager

/**
 * Holds the call's audio session on the device while the room is in use: start() puts the audio
 * into communication mode and takes the audio focus, release() gives both back.
 */
class RoomManager(
    context: Context,
    private val events: List<Class<out RoomEvent>>,
) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val focusRequest =
        AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build(),
            ).build()
    private var participantsListener: ((List<Class<out RoomEvent>>, RoomEvent) -> Unit)? = null

    /** The audio mode found by start(); null while not started. */
    private var savedAudioMode: Int? = null

    fun setParticipantsListener(listener: (List<Class<out RoomEvent>>, RoomEvent) -> Unit) {
        participantsListener = listener
    }

    fun start() {
        if (savedAudioMode == null) savedAudioMode = audioManager.mode
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.requestAudioFocus(focusRequest)
        report(RoomEvent.Connected)
    }

    fun release() {
        val audioMode = savedAudioMode ?: return
        audioManager.abandonAudioFocusRequest(focusRequest)
        audioManager.mode = audioMode
        savedAudioMode = null
        report(RoomEvent.Disconnected)
    }

    fun stop() {
        release()
        participantsListener = null
    }

    private fun report(event: RoomEvent) {
        if (event.javaClass in events) participantsListener?.invoke(events, event)
    }
}
