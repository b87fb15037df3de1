package app.videocall

import android.media.AudioManager
import com.twilio.video.Room
import org.junit.Assert.assertEquals
import org.junit.Test

class VideoCallViewTest : CallScenario() {
    @Test
    fun opensACallInTheNamedRoomWithTheLocalPreview() {
        val view = openCall()
        assertEquals(AudioManager.STREAM_VOICE_CALL, activity.volumeControlStream)
        assertEquals(Room.State.CONNECTED, view.room!!.state)
        assertEquals(roomSid, activity.title)
        assertEquals(listOf(view.primaryVideoView), view.localVideoTrack!!.sinks)
        val (vetRoom, _) = joinVet()
        val owner = vetRoom.remoteParticipants.single()
        assertEquals("owner", owner.identity)
        assertEquals(1, owner.remoteVideoTracks.size)
    }
}
