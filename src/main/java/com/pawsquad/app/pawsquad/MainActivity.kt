/*
 * Turns Flutter's method calls and the activity's own lifecycle into AppEvents posted on the
 * shared EventBus, which the VideoCallView built by the registered factory observes. Each control
 * call maps to one event, each lifecycle callback posts one event, and onDestroy ends by resetting
 * the bus.
 */
package com.pawsquad.app.pawsquad

import android.content.Context
import android.os.Bundle
import app.videocall.VideoCallView
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Hosts the Flutter app: registers the video call view and the channel of its controls, and
 * hands its lifecycle and permission results to the view through EventBus.
 */
class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // Each view Flutter creates under VIDEO_CALL_VIEW is a new VideoCallView tied to this
        // activity. The creation arguments, decoded by StandardMessageCodec, are cast unchecked to
        // a map and may be null.
        flutterEngine.platformViewsController.registry.registerViewFactory(
            VIDEO_CALL_VIEW,
            object : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
                @Suppress("UNCHECKED_CAST")
                override fun create(context: Context, viewId: Int, args: Any?): PlatformView =
                    VideoCallView(this@MainActivity, context, viewId, args as Map<String?, Any?>?)
            },
        )
        // toggleMic and toggleCamera require a non-null Boolean "enabled" argument. Any method
        // name not listed gets notImplemented and posts nothing.
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CALL_CONTROLS).setMethodCallHandler { call, result ->
            val event =
                when (call.method) {
                    "toggleMic" -> AppEvent.MicToggledEvent(call.argument<Boolean>("enabled")!!)
                    "toggleCamera" -> AppEvent.CameraToggledEvent(call.argument<Boolean>("enabled")!!)
                    "switchCamera" -> AppEvent.SwitchCameraEvent
                    "leaveRoom" -> AppEvent.LeaveRoomEvent
                    else -> null
                }
            if (event == null) {
                result.notImplemented()
            } else {
                // post sets a LiveData value, which must be done on the main thread. The success
                // reply only confirms that the event was posted.
                EventBus.instance.post(event)
                result.success(null)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.instance.post(AppEvent.CreatedEvent(savedInstanceState))
    }

    override fun onResume() {
        super.onResume()
        EventBus.instance.post(AppEvent.ResumedEvent)
    }

    /**
     * Paused and destroyed events go out before the super call, and created and resumed events
     * after it.
     */
    override fun onPause() {
        EventBus.instance.post(AppEvent.PausedEvent)
        super.onPause()
    }

    override fun onDestroy() {
        // Posted before the engine disposes the view. The bus then starts afresh, also when no
        // view was made, so that the next activity's view is not handed this one's events.
        EventBus.instance.post(AppEvent.DestroyedEvent)
        super.onDestroy()
        EventBus.instance.reset()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EventBus.instance.post(AppEvent.PermissionResultEvent(requestCode, permissions, grantResults))
    }

    companion object {
        /**
         * Both names must match the view type and channel name that the Flutter side uses.
         */
        const val VIDEO_CALL_VIEW = "app.videocall/VideoCallView"
        const val CALL_CONTROLS = "app.videocall/controls"
    }
}
