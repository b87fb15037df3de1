/*
 * Checks, requests and handles the runtime permissions a call needs: camera and microphone, plus
 * Bluetooth connect on Android 12 and later. requestCallPermissions picks the list and hands it to
 * requestPermissionsOrExplain, which either shows a toast or asks the system with request code 1.
 * The system's answer reaches onRequestPermissionsResult, which acts only on code 1 and creates
 * the local tracks when both camera and microphone are granted.
 */
package app.videocall

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * ANDs each check into the result, so one denied permission makes it false, and an empty array
 * returns true. Every permission is still checked after a denial.
 */
fun VideoCallView.hasPermissions(
    permissions: Array<String>,
): Boolean {
    var hasPermissions = true
    for (permission in permissions) {
        hasPermissions =
            hasPermissions and
                (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
    }
    return hasPermissions
}

fun VideoCallView.hasCameraAndMicPermissions(): Boolean =
    hasPermissions(
        arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
    )

fun VideoCallView.requestCallPermissions() {
    var permissionsToRequest =
        arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
        )

    // BLUETOOTH_CONNECT is a runtime permission only from API 31 (S), so it is added only there.
    // Camera and microphone stay at indexes 0 and 1 either way.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        permissionsToRequest =
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH_CONNECT,
            )
    }
    requestPermissionsOrExplain(
        permissionsToRequest,
    )
}

fun VideoCallView.requestPermissionsOrExplain(
    permissions: Array<String>,
) {
    // If a rationale should be shown for any one permission, nothing is requested. The user only
    // sees a toast, and no tracks are created on this path.
    var shouldExplain = false
    for (permission in permissions) {
        val shouldExplainThisPermission =
            ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                permission,
            )
        shouldExplain = shouldExplain or shouldExplainThisPermission
    }

    if (!shouldExplain) {
        // Request code 1 must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(
            activity,
            permissions,
            1,
        )
    } else {
        Toast.makeText(
            context,
            "Permissions needed",
            Toast.LENGTH_LONG,
        ).show()
    }
}

fun VideoCallView.onRequestPermissionsResult(
    requestCode: Int,
    @Suppress("UNUSED_PARAMETER") permissions: Array<String>,
    grantResults: IntArray,
) {
    if (requestCode == 1) {
        // Index 0 is camera and index 1 is microphone, which is the order requestCallPermissions
        // uses. An optional Bluetooth result at index 2 is not checked. An interrupted request
        // gives no results, which counts as a denial.
        val cameraAndMicPermissionGranted =
            (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED) and
                (grantResults.getOrNull(1) == PackageManager.PERMISSION_GRANTED)

        // Same order as configure's already-granted path: the listener is set before the tracks
        // are created.
        roomManager.setParticipantsListener { _, _ -> }
        if (cameraAndMicPermissionGranted) {
            createLocalTracks()
        } else {
            Toast.makeText(
                context,
                "Permissions needed",
                Toast.LENGTH_LONG,
            ).show()
        }
    }
}
