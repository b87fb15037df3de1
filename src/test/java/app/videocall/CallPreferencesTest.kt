/*
 * Checks that the call settings in the default shared preferences decide the codecs, bitrate
 * limits and track subscription the call view connects with, and what the view does with values it
 * does not know. Each test writes its settings before openCall(), so the view reads them as it
 * connects.
 */
package app.videocall

import android.view.View
import androidx.preference.PreferenceManager
import com.twilio.video.OpusCodec
import com.twilio.video.PcmuCodec
import com.twilio.video.Vp8Codec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class CallPreferencesTest : CallScenario() {
    /**
     * A getter, so each use looks up the preferences of the activity made for the current test.
     */
    private val preferences get() = PreferenceManager.getDefaultSharedPreferences(activity)

    @Test
    fun preferencesShapeTheConnection() {
        // commit() writes synchronously, so every value is stored before openCall() makes the
        // view.
        preferences.edit()
            .putString("audio_codec", PcmuCodec.NAME)
            .putString("video_codec", Vp8Codec.NAME)
            .putBoolean("vp8_simulcast", true)
            .putString("sender_max_audio_bitrate", "16")
            .putString("sender_max_video_bitrate", "800")
            .putBoolean("enable_automatic_subscription", false)
            .commit()
        val view = openCall()
        assertEquals(PcmuCodec.NAME, view.getAudioCodec().name)
        assertTrue((view.getVideoCodec() as Vp8Codec).simulcast)
        assertEquals(16, view.getEncodingParameters().maxAudioBitrate)
        assertEquals(800, view.getEncodingParameters().maxVideoBitrate)
        joinVet()
        // With automatic subscription off, the vet's video track is published but not subscribed,
        // so no remote video reaches the thumbnail card and it stays hidden.
        assertFalse(view.room!!.remoteParticipants.single().remoteVideoTracks.single().isTrackSubscribed)
        assertEquals(View.GONE, view.thumbnailVideoCard.visibility)
    }

    @Test
    fun unknownCodecsFallBackAndABadBitrateThrowsOnResume() {
        // Names the view does not know; the assertions below expect Opus, and VP8 without
        // simulcast, in their place.
        preferences.edit().putString("audio_codec", "speex").putString("video_codec", "AV1").commit()
        val view = openCall()
        assertEquals(OpusCodec.NAME, view.getAudioCodec().name)
        assertFalse((view.getVideoCodec() as Vp8Codec).simulcast)
        // The bitrate text changes after the view has connected; the test expects it to be parsed
        // again when the activity resumes, where "fast" fails as a number.
        preferences.edit().putString("sender_max_video_bitrate", "fast").commit()
        controller.pause()
        assertThrows(NumberFormatException::class.java) { controller.resume() }
    }
}
