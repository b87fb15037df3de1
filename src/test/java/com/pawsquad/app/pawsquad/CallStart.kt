/*
 * Runs MainActivity under Robolectric as a driven session: it opens the call view with creation
 * params read from system properties, makes it the activity's content, then sends each call listed
 * in the calls property over the call-control channel. It prints the room title, how each call was
 * answered, and finally the room state and camera facing. Log output goes to standard out.
 */
package com.pawsquad.app.pawsquad

import android.Manifest
import android.os.Looper
import app.videocall.VideoCallView
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The program's start (README): MainActivity under Robolectric, with this class playing the
 * Flutter side. System properties give the view's creation params and the calls to send, as
 * `-Dcalls=toggleMic:false,switchCamera,leaveRoom`. Not a test: the test command leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class CallStart {
    @Test
    fun start() {
        ShadowLog.stream = System.out
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The user granted camera and mic on an earlier run.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // An unset property gives null rather than false; any text other than "true", in any case,
        // gives false.
        fun flag(name: String) = System.getProperty(name)?.toBoolean()
        val params =
            mapOf<String?, Any?>(
                "token" to System.getProperty("token", "pet-owner"),
                "roomSid" to System.getProperty("roomSid", "home-visit"),
                "micEnabled" to flag("micEnabled"),
                "cameraEnabled" to flag("cameraEnabled"),
                "cameraFront" to flag("cameraFront"),
                "vetExpertImageUrl" to System.getProperty("vetExpertImageUrl"),
            )
        val view = activity.flutterEngine.platformViewsController.createView(0, MainActivity.VIDEO_CALL_VIEW, params) as VideoCallView
        // Puts the call view on screen as the activity's whole content.
        activity.setContentView(view.view)
        shadowOf(Looper.getMainLooper()).idle()
        println("== in room: ${activity.title}")
        // calls=toggleMic:false,switchCamera gives two calls; blank entries from an empty property
        // or stray commas are dropped.
        for (call in System.getProperty("calls", "").split(',').filter { it.isNotBlank() }) {
            // Appending "" makes a call without a colon still yield two parts: "switchCamera"
            // gives enabled "", so no arguments are sent, while "toggleMic:false" gives enabled
            // "false".
            val (method, enabled) = (call.split(':') + "").take(2)
            val arguments = if (enabled.isEmpty()) null else mapOf("enabled" to enabled.toBoolean())
            val result =
                object : MethodChannel.Result {
                    override fun success(result: Any?) = println("== $call: done")

                    override fun notImplemented() = println("== $call: not implemented")
                }
            activity.flutterEngine.dartExecutor.binaryMessenger.send(MainActivity.CALL_CONTROLS, MethodCall(method, arguments), result)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A room cleared to null by leaving prints as "left".
        println("== room: ${view.room?.state ?: "left"}, camera: ${view.cameraCapturer?.cameraFacing}")
    }
}
