package camera

import android.content.Context
import tvi.webrtc.VideoCapturer

/** Captures the device's camera for the local video track, starting on the given side. */
class CameraCapturer(
    @Suppress("UNUSED_PARAMETER") context: Context,
    cameraFacing: CameraFacing,
) : VideoCapturer {
    enum class CameraFacing { FRONT_CAMERA, BACK_CAMERA }

    /** The camera in use. */
    var cameraFacing: CameraFacing = cameraFacing
        private set

    /** Turns to the other camera. */
    fun switchCamera() {
        cameraFacing =
            if (cameraFacing == CameraFacing.FRONT_CAMERA) CameraFacing.BACK_CAMERA else CameraFacing.FRONT_CAMERA
    }
}
