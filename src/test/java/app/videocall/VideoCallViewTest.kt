/*
 * Drives VideoCallView through whole calls: connecting with the creation params, asking for
 * camera, mic and Bluetooth permission, showing the remote participant's video or the vet expert
 * image, reconnecting and disconnecting, and holding the call audio. Most tests open the view with
 * openCall(), add a second participant with joinVet(), then check views, video sinks, toasts, logs
 * and AudioManager state once the main looper is drained.
 */
package app.videocall

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.view.View
import callstate.TrackStateLogger
import com.sun.net.httpserver.HttpServer
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.ktx.enabled
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class VideoCallViewTest : CallScenario() {
    /**
     * The permissions the view asks for together; the request assertion compares this array in
     * this order.
     */
    private val callPermissions =
        arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT)

    /**
     * A getter, so it reads the audio manager of the current test's activity.
     */
    private val audioManager get() = activity.getSystemService(AudioManager::class.java)

    @Test
    fun opensACallInTheNamedRoomWithTheLocalPreview() {
        val view = openCall()
        // While a call is open the activity's volume keys control the voice call stream.
        assertEquals(AudioManager.STREAM_VOICE_CALL, activity.volumeControlStream)
        assertEquals(Room.State.CONNECTED, view.room!!.state)
        assertEquals(roomSid, activity.title)
        // With nobody else in the room, the local camera renders in the large view.
        assertEquals(listOf(view.primaryVideoView), view.localVideoTrack!!.sinks)
        // Seen from the vet's side, the owner joins with its token as identity and one published
        // camera track.
        val owner = joinVet().first.remoteParticipants.single()
        assertEquals("owner", owner.identity)
        assertEquals(1, owner.remoteVideoTracks.size)
    }

    @Test
    fun aMissingParamKeyFails() {
        // Every creation param key is required: a missing one throws NoSuchElementException
        // instead of falling back to a default.
        assertThrows(NoSuchElementException::class.java) { openCall(params().apply { remove("cameraFront") }) }
    }

    @Test
    fun withoutCameraAndMicTheViewAsksAndMakesTheTracksOnceGranted() {
        shadowOf(activity.application).denyPermissions(*callPermissions)
        val view = openCall()
        assertNull(view.localVideoTrack)
        // None is granted, so all three are requested in one request.
        assertArrayEquals(callPermissions, shadowOf(activity).lastRequestedPermission.requestedPermissions)
        shadowOf(activity.application).grantPermissions(*callPermissions)
        // Replies as the system would to request code 1 with all three granted; the view makes its
        // tracks in response.
        activity.onRequestPermissionsResult(1, callPermissions, IntArray(3) { PackageManager.PERMISSION_GRANTED })
        assertNotNull(view.localVideoTrack)
    }

    @Test
    fun aDueRationaleOrADenialShowsTheToastInstead() {
        shadowOf(activity.application).denyPermissions(*callPermissions)
        // A due rationale for the camera alone makes the view skip the request and show the toast.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        val view = openCall()
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertEquals("Permissions needed", ShadowToast.getTextOfLatestToast())
        val denied = intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED)
        // One denial among three results is enough for a second toast.
        activity.onRequestPermissionsResult(1, callPermissions, denied)
        assertEquals(2, ShadowToast.shownToastCount())
        // An interrupted request delivers no results, and counts as a denial.
        activity.onRequestPermissionsResult(1, emptyArray(), IntArray(0))
        assertEquals(3, ShadowToast.shownToastCount())
        assertNull(view.localVideoTrack)
    }

    @Test
    fun connectingAttachesTheParticipantAlreadyThereAndKeepsACameraOffAtConnectOff() {
        joinVet()
        // The vet joins first, so the owner connects into a room that already has a participant
        // and must attach it on connect.
        val view = openCall(params("cameraEnabled" to false))
        assertEquals("vet", view.remoteParticipantIdentity)
        val vetVideo = view.room!!.remoteParticipants.single().remoteVideoTracks.single().remoteVideoTrack!!
        assertEquals(listOf(view.primaryVideoView), vetVideo.sinks)
        assertEquals(View.VISIBLE, view.thumbnailVideoCard.visibility)
        // With the camera off at connect, the thumbnail card shows but its video view stays
        // hidden, and the local track exists but is disabled.
        assertEquals(View.GONE, view.thumbnailVideoView!!.visibility)
        assertFalse(view.localVideoTrack!!.enabled)
    }

    @Test
    fun reconnectingShowsTheSpinnerAndADisconnectBringsThePreviewBack() {
        val view = openCall()
        // Fires reconnect events on a listener for the view, without the room really losing its
        // connection.
        val listener = createRoomListener(view)
        listener.onReconnecting(view.room!!, TwilioException(53001, "Signaling connection disconnected"))
        assertEquals(View.VISIBLE, view.reconnectingProgressBar.visibility)
        listener.onReconnected(view.room!!)
        assertEquals(View.GONE, view.reconnectingProgressBar.visibility)
        joinVet()
        // The owner's own disconnect clears the room and local participant, brings the preview
        // back to the large view and restores the normal audio mode.
        view.room!!.disconnect()
        idle()
        assertNull(view.room)
        assertNull(view.localParticipant)
        assertEquals(View.GONE, view.thumbnailVideoCard.visibility)
        assertEquals(listOf(view.primaryVideoView), view.localVideoTrack!!.sinks)
        assertEquals(AudioManager.MODE_NORMAL, audioManager.mode)
    }

    @Test
    fun aFailedConnectReleasesTheRoomManager() {
        // An empty token makes the connect fail: the room is kept in the disconnected state and
        // the audio mode is restored as after a disconnect.
        val view = openCall(params("token" to ""))
        assertEquals(Room.State.DISCONNECTED, view.room!!.state)
        assertEquals(AudioManager.MODE_NORMAL, audioManager.mode)
    }

    @Test
    fun theRemoteParticipantsVideoSwapsWithTheVetExpertImage() {
        val view = openCall()
        val (vetRoom, vetVideo) = joinVet()
        val remoteVideo = view.room!!.remoteParticipants.single().remoteVideoTracks.single().remoteVideoTrack!!
        // With the vet in the room, the vet's video takes the large view and the local camera
        // moves to the mirrored thumbnail.
        assertEquals(listOf(view.primaryVideoView), remoteVideo.sinks)
        assertEquals(listOf(view.thumbnailVideoView), view.localVideoTrack!!.sinks)
        assertTrue(view.thumbnailVideoView!!.mirror)
        assertTrue(logs("VideoActivity").any { it.startsWith("onAudioTrackSubscribed: [RemoteParticipant: identity=vet]") })

        // Turning the vet's camera off shows the vet expert image over an invisible video view;
        // its drawable is set later, hence idleUntil.
        vetVideo.enable(false)
        idleUntil { view.vetExpertImage!!.drawable != null }
        assertEquals(View.VISIBLE, view.vetExpertImage!!.visibility)
        assertNotNull(view.vetExpertImage!!.drawable)
        assertEquals(View.INVISIBLE, view.primaryVideoView.visibility)
        vetVideo.enable(true)
        idle()
        assertEquals(View.GONE, view.vetExpertImage!!.visibility)
        assertEquals(View.VISIBLE, view.primaryVideoView.visibility)
        // Unpublishing the vet's track also brings the image back and detaches the view's video
        // sink from the track.
        vetRoom.localParticipant.unpublishTrack(vetVideo)
        idle()
        assertEquals(View.VISIBLE, view.vetExpertImage!!.visibility)
        assertTrue(remoteVideo.sinks.isEmpty())

        // A second remote participant is only logged; the view keeps showing the first vet.
        joinVet("second-vet")
        assertEquals("Multiple participants not supported", logs("VideoActivity").last())
        assertEquals("vet", view.remoteParticipantIdentity)
        // When the first vet leaves, the thumbnail hides and the local camera returns to the large
        // view.
        vetRoom.disconnect()
        idle()
        assertEquals(View.GONE, view.thumbnailVideoCard.visibility)
        assertEquals(listOf(view.primaryVideoView), view.localVideoTrack!!.sinks)
    }

    @Test
    fun theVetExpertImageIsFetchedOffTheMainThread() {
        // A 3 by 5 image, whose width of 3 later shows that this image, and no other, was loaded.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(3, 5, BufferedImage.TYPE_INT_RGB), "png", it) }
        val mainThreadFree = CountDownLatch(1)
        // Port 0 lets the system pick a free port on the loopback address.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // The image is served only once the main thread has shown that it is not waiting for it.
        server.createContext("/vet.png") { exchange ->
            if (mainThreadFree.await(5, TimeUnit.SECONDS)) {
                exchange.responseHeaders.add("Content-Type", "application/octet-stream")
                exchange.sendResponseHeaders(200, png.size().toLong())
                exchange.responseBody.use { png.writeTo(it) }
            } else {
                // Without the signal within 5 s the request gets 503 with no body (length -1), so
                // no image loads.
                exchange.sendResponseHeaders(503, -1)
            }
        }
        server.start()
        try {
            val view = openCall(params("vetExpertImageUrl" to "http://localhost:${server.address.port}/vet.png"))
            // The vet joins and turns its camera off, so the view shows the image and starts
            // fetching it from the URL.
            joinVet().second.enable(false)
            idle()
            // Reached only after idle() returned: a fetch made on the main thread would have
            // waited out the server's 5 s and got 503 instead of the image.
            mainThreadFree.countDown()
            assertEquals(View.VISIBLE, view.vetExpertImage!!.visibility)
            // The loaded bitmap is handed back to the main looper from another thread, so the loop
            // keeps idling until it is set.
            idleUntil { view.vetExpertImage!!.drawable != null }
            assertEquals(3, (view.vetExpertImage!!.drawable as BitmapDrawable).bitmap.width)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun trackStateLoggerFollowsTheCall() {
        // The vet joins and leaves, then an error disconnect goes straight to the view's listener,
        // giving the last expected log line.
        val view = openCall(params("micEnabled" to false))
        joinVet().first.disconnect()
        idle()
        createRoomListener(view).onDisconnected(view.room!!, TwilioException(53000, "Signaling connection error"))
        val expected =
            listOf("Mic enabled: false", "Camera enabled: true", "Participant connected", "Participant disconnected", "Disconnected with an error")
        assertEquals(expected, logs(TrackStateLogger.TAG))
    }

    @Test
    fun roomManagerHoldsTheCallAudioFromConnectUntilDisconnect() {
        val view = openCall()
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.mode)
        // The transient-gain hint RoomManager builds its focus request with.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(audioManager).lastAudioFocusRequest.durationHint)
        view.room!!.disconnect()
        idle()
        assertEquals(AudioManager.MODE_NORMAL, audioManager.mode)
        // Disconnecting gives the focus back as well as the audio mode.
        assertNotNull(shadowOf(audioManager).lastAbandonedAudioFocusRequest)
    }
}
