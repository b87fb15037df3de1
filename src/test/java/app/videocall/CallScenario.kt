/*
 * Base for the Robolectric call tests: before each test it builds MainActivity through its
 * lifecycle and grants camera and mic, and after each it unwinds the activity unless a test
 * already destroyed it. Tests open the call view through the Flutter engine's platform view
 * controller, drive the call-control method channel with send(), and put a second participant into
 * the same room with joinVet(). Work posted to the main looper runs only when idle() drains it, so
 * each helper idles before returning; idleUntil() also waits for work coming back from other
 * threads.
 */
package app.videocall

import android.Manifest
import android.os.Looper
import camera.CameraCapturer
import com.pawsquad.app.pawsquad.MainActivity
import com.twilio.video.LocalVideoTrack
import com.twilio.video.RemoteParticipant
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.ktx.Video
import com.twilio.video.ktx.createLocalAudioTrack
import com.twilio.video.ktx.createLocalVideoTrack
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.UUID
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

/** Starts MainActivity with camera and mic granted, and plays the Flutter side and the vet. */
@RunWith(RobolectricTestRunner::class)
abstract class CallScenario {
    lateinit var controller: ActivityController<MainActivity>
    lateinit var activity: MainActivity
    /**
     * A random room name per test instance, so a test's participants do not meet those of another
     * test.
     */
    val roomSid = "room-" + UUID.randomUUID()

    @Before
    fun startApp() {
        // setup() runs create, start and resume and makes the activity visible.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        // Granted before any call view is made; tests of the permission flow deny them again
        // first.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun closeApp() {
        // The lifecycle is unwound in order, pause, stop, destroy, and skipped for a test that has
        // already destroyed the activity.
        if (!activity.isDestroyed) controller.pause().stop().destroy()
    }

    /**
     * Default creation params, with each pair in changes replacing or adding a key; params("token"
     * to "") keeps the other five and sets an empty token. The nullable key type matches
     * openCall's parameter.
     */
    fun params(vararg changes: Pair<String, Any?>): MutableMap<String?, Any?> =
        mutableMapOf<String?, Any?>(
            "token" to "owner",
            "roomSid" to roomSid,
            "micEnabled" to true,
            "cameraEnabled" to true,
            "cameraFront" to true,
            "vetExpertImageUrl" to null,
        ).apply { putAll(changes) }

    fun openCall(params: Map<String?, Any?> = params()): VideoCallView {
        // Uses view id 0 and the view type MainActivity registers; the cast below fails the test
        // if the factory gives another kind of view.
        val view =
            activity.flutterEngine.platformViewsController.createView(0, MainActivity.VIDEO_CALL_VIEW, params)
        // Lets the connection callbacks posted on the main looper run before the caller asserts.
        idle()
        return view as VideoCallView
    }

    /** Calls the call-control channel as the Flutter side does, and tells how it was answered. */
    fun send(method: String, enabled: Boolean? = null): String {
        // Stays "none" if no answer has arrived once the looper is idle.
        var answer = "none"
        val result =
            object : MethodChannel.Result {
                override fun success(result: Any?) {
                    answer = "success"
                }

                override fun notImplemented() {
                    answer = "notImplemented"
                }
            }
        // Without enabled the call carries null arguments, as for switchCamera or leaveRoom.
        val arguments = enabled?.let { mapOf("enabled" to it) }
        activity.flutterEngine.dartExecutor.binaryMessenger.send(
            MainActivity.CALL_CONTROLS,
            MethodCall(method, arguments),
            result,
        )
        // The channel's handler and its reply run on the main looper, so answer is only set after
        // this.
        idle()
        return answer
    }

    /** Joins another participant, with camera and mic, to the call's room. */
    fun joinVet(identity: String = "vet"): Pair<Room, LocalVideoTrack> {
        // The !! fails the test if no video track can be made.
        val video = createLocalVideoTrack(activity, true, CameraCapturer(activity, CameraCapturer.CameraFacing.FRONT_CAMERA))!!
        // The vet connects with the listener that ignores every event, so tests read the returned
        // room's state, after idle(), instead.
        val room =
            Video.connect(activity, identity, quietListener) {
                roomName(roomSid)
                audioTracks(listOfNotNull(createLocalAudioTrack(activity, true)))
                videoTracks(listOf(video))
            }
        idle()
        return room to video
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until work handed back from other threads makes [done] true. */
    fun idleUntil(done: () -> Boolean) {
        // Up to 100 rounds with a 50 ms sleep each, about 5 s in all; if done never holds it
        // returns quietly and the caller's next assertion fails.
        for (attempt in 1..100) {
            idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    /**
     * Message text of each line logged under tag, in the order logged.
     */
    fun logs(tag: String): List<String> = ShadowLog.getLogsForTag(tag).map { it.msg }

    /**
     * Answers every Room.Listener callback with nothing, for connections whose events no test
     * checks.
     */
    private val quietListener =
        object : Room.Listener {
            override fun onConnected(room: Room) {}

            override fun onConnectFailure(room: Room, twilioException: TwilioException) {}

            override fun onReconnecting(room: Room, twilioException: TwilioException) {}

            override fun onReconnected(room: Room) {}

            override fun onDisconnected(room: Room, twilioException: TwilioException?) {}

            override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) {}

            override fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) {}

            override fun onRecordingStarted(room: Room) {}

            override fun onRecordingStopped(room: Room) {}
        }
}
