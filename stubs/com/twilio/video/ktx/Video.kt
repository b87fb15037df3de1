// Stand-in for the Twilio Video SDK's Kotlin extensions (see README), over the com.twilio.video
// stand-in.
package com.twilio.video.ktx

import android.content.Context
import com.twilio.video.ConnectOptions
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalVideoTrack
import com.twilio.video.Room
import tvi.webrtc.VideoCapturer

object Video {
    fun connect(
        context: Context,
        token: String,
        roomListener: Room.Listener,
        optionsBuilder: ConnectOptions.Builder.() -> Unit = {},
    ): Room =
        com.twilio.video.Video.connect(context, ConnectOptions.Builder(token).apply(optionsBuilder).build(), roomListener)
}

/**
 * Never null in this stub, unlike the SDK, whose create gives null when no track can be made.
 */
fun createLocalAudioTrack(context: Context, enabled: Boolean): LocalAudioTrack? = LocalAudioTrack.create(context, enabled)

fun createLocalVideoTrack(context: Context, enabled: Boolean, videoCapturer: VideoCapturer): LocalVideoTrack? =
    LocalVideoTrack.create(context, enabled, videoCapturer)

val LocalAudioTrack.enabled: Boolean get() = isEnabled

val LocalVideoTrack.enabled: Boolean get() = isEnabled
