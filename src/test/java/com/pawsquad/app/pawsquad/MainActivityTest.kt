/*
 * Checks MainActivity's wiring: the platform view factory and the call-control channel it
 * registers, how channel calls reach the call view, and how pause, resume and destroy carry
 * through to the call, its audio and its listeners.
 */
package com.pawsquad.app.pawsquad

import android.media.AudioManager
import android.view.View
import app.videocall.CallScenario
import callstate.TrackStateLogger
import camera.CameraCapturer
import com.twilio.video.ktx.enabled
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MainActivityTest : CallScenario() {
    @Test
    fun startRegistersTheCallViewFactoryAndTheCallControls() {
        assertNotNull(openCall().view.findViewById(com.pawsquad.homevisit.R.id.primaryVideoView))
        // A method the channel does not handle is answered notImplemented.
        assertEquals("notImplemented", send("shareScreen"))
    }

    @Test
    fun callControlsReachTheView() {
        val view = openCall()
        assertEquals("success", send("toggleMic", false))
        send("toggleMic", false)
        // The second toggleMic with the same value logs nothing new, so the list holds one "Mic
        // enabled: false".
        assertEquals(listOf("Mic enabled: true", "Camera enabled: true", "Mic enabled: false"), logs(TrackStateLogger.TAG))
        send("toggleCamera", false)
        assertFalse(view.localVideoTrack!!.enabled)
        assertEquals(View.INVISIBLE, view.thumbnailVideoView!!.visibility)
        send("switchCamera")
        send("switchCamera")
        // Two switches bring the camera back to the front, and the large view is mirrored for the
        // front camera.
        assertEquals(CameraCapturer.CameraFacing.FRONT_CAMERA, view.cameraCapturer!!.cameraFacing)
        assertTrue(view.primaryVideoView.mirror)
        send("leaveRoom")
        assertNull(view.room)
    }

    @Test
    fun pauseResumeAndDestroyFollowTheActivity() {
        val volumeStream = activity.volumeControlStream
        val view = openCall()
        val vetRoom = joinVet().first
        val firstTrack = view.localVideoTrack!!
        send("toggleCamera", false)
        // Pausing releases the local video track: the vet sees no video track, and the old track
        // stays disabled.
        controller.pause()
        idle()
        assertNull(view.localVideoTrack)
        assertFalse(firstTrack.enabled)
        assertTrue(vetRoom.remoteParticipants.single().remoteVideoTracks.isEmpty())
        // Set by hand so the check after resume shows that resuming hides the spinner.
        view.reconnectingProgressBar.visibility = View.VISIBLE
        controller.resume()
        idle()
        // Resuming makes and publishes a new video track that the vet sees.
        assertEquals(1, vetRoom.remoteParticipants.single().remoteVideoTracks.size)
        assertEquals(View.GONE, view.reconnectingProgressBar.visibility)
        // The camera the user turned off stays off in the track made on resume.
        assertFalse(view.localVideoTrack!!.enabled)

        controller.pause().stop().destroy()
        idle()
        // Destroying releases the view, empties the vet's room, restores the volume stream and
        // audio mode, and leaves no observers on the event bus.
        assertTrue(view.released)
        assertTrue(vetRoom.remoteParticipants.isEmpty())
        assertEquals(volumeStream, activity.volumeControlStream)
        assertEquals(AudioManager.MODE_NORMAL, activity.getSystemService(AudioManager::class.java).mode)
        assertFalse(EventBus.instance.events.hasObservers())
    }
}
