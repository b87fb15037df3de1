/*
 * Each case is one notice to the call. Because the class is sealed, a when over AppEvent can cover
 * every case without an else.
 */
package com.pawsquad.app.pawsquad

import android.os.Bundle

/** What MainActivity and the Flutter side tell the video call through EventBus. */
sealed class AppEvent {
    class CreatedEvent(val bundle: Bundle?) : AppEvent()

    object ResumedEvent : AppEvent()

    object PausedEvent : AppEvent()

    object DestroyedEvent : AppEvent()

    /**
     * Holds the arguments of onRequestPermissionsResult as received.
     */
    class PermissionResultEvent(
        val requestCode: Int,
        val permissions: Array<String>,
        val grantResults: IntArray,
    ) : AppEvent()

    class MicToggledEvent(val enabled: Boolean) : AppEvent()

    class CameraToggledEvent(val enabled: Boolean) : AppEvent()

    object SwitchCameraEvent : AppEvent()

    object LeaveRoomEvent : AppEvent()
}
