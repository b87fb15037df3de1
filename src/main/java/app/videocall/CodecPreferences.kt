/*
 * Reads the call's codec, bitrate and subscription settings from the view's default shared
 * preferences. Each setting falls back to a fixed default when the key is unset or the preferences
 * object is null: Opus audio, VP8 video, zero bitrates and automatic subscription on. connect in
 * VideoCallView reads all of these, and publishVideo reads the bitrates.
 */
package app.videocall

import com.twilio.video.AudioCodec
import com.twilio.video.EncodingParameters
import com.twilio.video.G722Codec
import com.twilio.video.H264Codec
import com.twilio.video.IsacCodec
import com.twilio.video.OpusCodec
import com.twilio.video.PcmaCodec
import com.twilio.video.PcmuCodec
import com.twilio.video.VideoCodec
import com.twilio.video.Vp8Codec
import com.twilio.video.Vp9Codec

/**
 * Matches the stored name against each codec's NAME constant and returns a new codec instance. An
 * unknown name, or a null from the lookup, ends in Opus.
 */
fun VideoCallView.getAudioCodec(): AudioCodec {
    val audioCodecName =
        preferences?.getString(
            "audio_codec",
            "opus",
        )
    return audioCodecName?.let { name ->
        when (name) {
            IsacCodec.NAME -> IsacCodec()
            PcmuCodec.NAME -> PcmuCodec()
            PcmaCodec.NAME -> PcmaCodec()
            G722Codec.NAME -> G722Codec()
            OpusCodec.NAME -> OpusCodec()
            else -> OpusCodec()
        }
    } ?: OpusCodec()
}

/**
 * Returns true both when the key is unset and when preferences is null.
 */
fun VideoCallView.isAutoSubscriptionEnabled(): Boolean =
    preferences?.getBoolean(
        "enable_automatic_subscription",
        true,
    ) ?: true

/**
 * Each limit is stored as a string and parsed, and an unset key gives 0 for that direction. A
 * stored value such as "abc" makes Integer.parseInt throw NumberFormatException, which is not
 * caught here.
 */
fun VideoCallView.getEncodingParameters(): EncodingParameters {
    val maxAudioBitrate =
        Integer.parseInt(
            preferences?.getString(
                "sender_max_audio_bitrate",
                "0",
            ) ?: "0",
        )
    val maxVideoBitrate =
        Integer.parseInt(
            preferences?.getString(
                "sender_max_video_bitrate",
                "0",
            ) ?: "0",
        )
    return EncodingParameters(maxAudioBitrate, maxVideoBitrate)
}

fun VideoCallView.getVideoCodec(): VideoCodec {
    val videoCodecName =
        preferences?.getString(
            "video_codec",
            "VP8",
        )
    return videoCodecName?.let { name ->
        when (name) {
            // Only this branch reads vp8_simulcast. The else and null fallbacks build Vp8Codec
            // with its default constructor, so they ignore that setting.
            Vp8Codec.NAME -> {
                val simulcast =
                    preferences?.getBoolean(
                        "vp8_simulcast",
                        false,
                    ) ?: false
                Vp8Codec(simulcast)
            }
            H264Codec.NAME -> H264Codec()
            Vp9Codec.NAME -> Vp9Codec()
            else -> Vp8Codec()
        }
    } ?: Vp8Codec()
}
