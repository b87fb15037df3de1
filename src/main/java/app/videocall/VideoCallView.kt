/*
 * Hosts a Twilio video call inside a Flutter platform view. On construction it inflates the call
 * layout, reads the token, room and media flags from the creation params, creates local tracks if
 * permissions allow, and connects to the room. After that it is driven by app events from the
 * shared EventBus, which carry the activity lifecycle, permission results and UI toggles to the
 * methods here. Local video is unpublished and released on pause and rebuilt on resume. release
 * and dispose stop the room manager, disconnect the room and restore the activity's volume stream.
 */
package app.videocall

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import androidx.preference.PreferenceManager
import camera.CameraCapturer
import com.pawsquad.app.pawsquad.AppEvent
import com.pawsquad.app.pawsquad.EventBus
import com.pawsquad.app.pawsquad.MainActivity
import com.pawsquad.homevisit.R
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalParticipant
import com.twilio.video.LocalVideoTrack
import com.twilio.video.Room
import com.twilio.video.VideoTextureView
import com.twilio.video.VideoTrack
import com.twilio.video.VideoView
import com.twilio.video.ktx.Video
import com.twilio.video.ktx.createLocalAudioTrack
import com.twilio.video.ktx.createLocalVideoTrack
import com.twilio.video.ktx.enabled
import io.flutter.plugin.platform.PlatformView
import kotlin.properties.Delegates
import rooms.RoomEvent
import rooms.RoomManager
import tvi.webrtc.VideoSink

class VideoCallView(
    val activity: MainActivity,
    val context: Context,
    @Suppress("UNUSED_PARAMETER") id: Int,
    private val params: Map<String?, Any?>?,
) : PlatformView {

    /**
     * Set by configure and restored by release. Delegates.notNull throws IllegalStateException if
     * it is read before it is first set.
     */
    private var savedVolumeControlStream: Int by Delegates.notNull()

    private lateinit var accessToken: String
    var vetExpertImageUrl: String? = null
    var room: Room? = null
    var localParticipant: LocalParticipant? = null
    private var localAudioTrack: LocalAudioTrack? = null
    var localVideoTrack: LocalVideoTrack? = null
    var cameraCapturer: CameraCapturer? = null
    var remoteParticipantIdentity: String? = null
    /**
     * The sink publishVideo attaches local video to. It is the primary view until
     * showThumbnailCard switches it to the thumbnail view.
     */
    lateinit var localVideoView: VideoSink
    var released = false
    private var micEnabled = true
    var cameraEnabled = true
    private var cameraFront = true
    /**
     * Lazy, so the preferences are looked up on the first codec, bitrate or subscription read.
     */
    val preferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(context)
    }
    /**
     * Built on first use with the four connection events listed. connect calls start on it and
     * release calls stop.
     */
    val roomManager by lazy {
        RoomManager(
            context.applicationContext,
            events =
                listOf(
                    RoomEvent.Connected::class.java,
                    RoomEvent.Disconnected::class.java,
                    RoomEvent.Reconnecting::class.java,
                    RoomEvent.Reconnected::class.java,
                ),
        )
    }

    /**
     * Must stay above the findViewById fields. Property initializers run in order, and those
     * fields read view, which getView returns from _view.
     */
    private val _view = View.inflate(context, R.layout.activity_video, null)
    var primaryVideoView: VideoView = view.findViewById(R.id.primaryVideoView)
    var reconnectingProgressBar: ProgressBar =
        view.findViewById(
            R.id.reconnectingProgressBar,
        )
    var thumbnailVideoView: VideoTextureView? = view.findViewById(R.id.thumbnailVideoView)
    val thumbnailVideoCard: CardView = view.findViewById(R.id.thumbnailVideoCard)
    var vetExpertImage: ImageView? = view.findViewById(R.id.vetExpertImage)

    /**
     * Runs after every property initializer above, so the views exist when configure connects and
     * when publishVideo attaches and publishes any existing video track.
     */
    init {
        configure(null)
        publishVideo()
        EventBus.instance.events.observe(activity) { event ->
            when (event) {
                is AppEvent.CreatedEvent -> {
                    configure(event.bundle)
                }
                is AppEvent.ResumedEvent -> {
                    // Pause drops the local video track and resume builds a new one, so no video
                    // track is kept while the activity is paused.
                    publishVideo()
                }
                is AppEvent.PausedEvent -> {
                    unpublishVideo()
                }
                is AppEvent.DestroyedEvent -> {
                    release()
                }
                is AppEvent.PermissionResultEvent -> {
                    onRequestPermissionsResult(
                        event.requestCode,
                        event.permissions,
                        event.grantResults,
                    )
                }
                is AppEvent.MicToggledEvent -> {
                    setAudioEnabled(event.enabled)
                }
                is AppEvent.CameraToggledEvent -> {
                    setVideoEnabled(event.enabled)
                }
                is AppEvent.SwitchCameraEvent -> {
                    // Both switches the camera and updates mirroring.
                    updateCameraMirror()
                }
                is AppEvent.LeaveRoomEvent -> {
                    // Only disconnects the room. Releasing the tracks and stopping the room
                    // manager happen on DestroyedEvent or dispose.
                    room?.disconnect()
                }
            }
        }
    }

    override fun getView(): View = _view

    /**
     * Unpublishes video before release, then resets the shared EventBus.
     */
    override fun dispose() {
        unpublishVideo()
        release()
        EventBus.instance.reset()
    }

    /**
     * The GONE check makes every call after the first a no-op. Local video moves from the primary
     * view to the thumbnail, which frees the primary view for remote video. The thumbnail is
     * mirrored only for the front camera.
     */
    fun showThumbnailCard() {
        if (thumbnailVideoCard.visibility == View.GONE) {
            thumbnailVideoCard.visibility = View.VISIBLE
            if (cameraEnabled) thumbnailVideoView?.visibility = View.VISIBLE
            thumbnailVideoCard.bringToFront()
            thumbnailVideoView?.bringToFront()
            localVideoTrack?.removeSink(primaryVideoView)
            thumbnailVideoView?.let { localVideoTrack?.addSink(it) }
            thumbnailVideoView?.let { localVideoView = it }
            thumbnailVideoView?.setMirror(
                cameraCapturer?.cameraFacing == CameraCapturer.CameraFacing.FRONT_CAMERA,
            )
        }
    }

    /**
     * params must be non-null and contain every key read here. getValue throws
     * NoSuchElementException for a missing key, and the casts throw on wrong types. A flag present
     * with a null value defaults to true.
     */
    private fun configure(bundle: Bundle?) {
        localVideoView = primaryVideoView

        // The current stream is saved so that release can restore it. While the call runs, the
        // volume keys control the voice call stream.
        savedVolumeControlStream = activity.volumeControlStream
        activity.volumeControlStream = AudioManager.STREAM_VOICE_CALL

        accessToken = params!!.getValue("token") as String
        micEnabled = params.getValue("micEnabled") as Boolean? ?: true
        cameraEnabled = params.getValue("cameraEnabled") as Boolean? ?: true
        cameraFront = params.getValue("cameraFront") as Boolean? ?: true
        vetExpertImageUrl = params.getValue("vetExpertImageUrl") as String?

        cameraCapturer =
            CameraCapturer(
                context,
                if (cameraFront) {
                    CameraCapturer.CameraFacing.FRONT_CAMERA
                } else {
                    CameraCapturer.CameraFacing.BACK_CAMERA
                },
            )

        // Without permissions, no tracks exist yet when connect runs below. listOfNotNull then
        // passes empty track lists.
        if (!hasCameraAndMicPermissions()) {
            requestCallPermissions()
        } else {
            roomManager.setParticipantsListener { _, _ -> }
            createLocalTracks()
        }
        val roomSid = params.getValue("roomSid") as String
        connect(roomSid)
    }

    /**
     * Stops room events, restores the volume stream and disconnects, then releases both local
     * tracks.
     */
    private fun release() {
        roomManager.stop()
        activity.volumeControlStream = savedVolumeControlStream
        room?.disconnect()
        released = true
        localAudioTrack?.release()
        localVideoTrack?.release()
    }

    /**
     * Unpublishes before releasing, so the participant does not hold a released track. Setting the
     * field to null lets publishVideo build a new track.
     */
    private fun unpublishVideo() {
        val videoTrack = localVideoTrack
        if (videoTrack != null) {
            localParticipant?.unpublishTrack(videoTrack)
        }
        localVideoTrack?.release()
        localVideoTrack = null
    }

    /**
     * Reuses the capturer if one exists. A video track is created only when none exists and
     * permissions are granted. It is published only once a local participant is known. With no
     * room, the progress bar is left as it is.
     */
    private fun publishVideo() {
        cameraCapturer =
            cameraCapturer ?: CameraCapturer(
                context,
                if (cameraFront) {
                    CameraCapturer.CameraFacing.FRONT_CAMERA
                } else {
                    CameraCapturer.CameraFacing.BACK_CAMERA
                },
            )

        // cameraEnabled sets the new track's initial enabled state.
        if (localVideoTrack == null && hasCameraAndMicPermissions()) {
            localVideoTrack =
                createLocalVideoTrack(
                    context,
                    cameraEnabled,
                    cameraCapturer!!,
                )
        }
        if (localVideoTrack != null) {
            localVideoTrack!!.addSink(localVideoView)
        }

        if (localVideoTrack != null) {
            localParticipant?.publishTrack(localVideoTrack!!)
        }

        // Bitrate limits are read from preferences again on every publish.
        localParticipant?.setEncodingParameters(getEncodingParameters())

        if (room != null) {
            // The progress bar shows only while the room is RECONNECTING.
            reconnectingProgressBar.visibility =
                if (room!!.state != Room.State.RECONNECTING) View.GONE else View.VISIBLE
        }
    }

    fun removeVideoSink(videoTrack: VideoTrack) {
        videoTrack.removeSink(primaryVideoView)
    }

    private fun setVideoEnabled(enabled: Boolean) {
        // Kept for the tracks made later, on resume or once permissions are granted.
        cameraEnabled = enabled
        // With no local video track, the thumbnail visibility is left as it is.
        val videoTrack = localVideoTrack ?: return
        // Skips the toggle, and so its log entry, when the track already has the requested state.
        if (enabled != videoTrack.enabled) {
            videoTrack.setVideoTrackEnabled(
                enabled,
            )
        }
        // INVISIBLE, unlike GONE, keeps the thumbnail's layout space.
        thumbnailVideoView?.visibility = if (enabled) View.VISIBLE else View.INVISIBLE
    }

    private fun setAudioEnabled(enabled: Boolean) {
        // When localAudioTrack is null, the condition passes but the safe call does nothing.
        if (localAudioTrack == null || enabled != localAudioTrack!!.enabled) {
            localAudioTrack?.setAudioTrackEnabled(enabled)
        }
    }

    /**
     * showThumbnailCard runs first, so local video has left primaryVideoView before the remote
     * track is added. Remote video is never mirrored.
     */
    fun showRemoteVideo(videoTrack: VideoTrack) {
        showThumbnailCard()
        primaryVideoView.setMirror(false)
        videoTrack.addSink(primaryVideoView)
    }

    /**
     * Starts the room manager, then connects with whatever local tracks exist at this moment.
     * Codecs, bitrates and subscription come from the preference readers.
     */
    fun connect(roomSid: String) {
        roomManager.start()
        this.room =
            Video.connect(context, accessToken, createRoomListener(this)) {
                roomName(roomSid)
                audioTracks(listOfNotNull(localAudioTrack))
                videoTracks(listOfNotNull(localVideoTrack))
                // Each preferred codec list holds one entry.
                preferAudioCodecs(listOfNotNull(getAudioCodec()))
                preferVideoCodecs(listOfNotNull(getVideoCodec()))
                encodingParameters(getEncodingParameters())
                enableAutomaticSubscription(isAutoSubscriptionEnabled())
            }
    }

    /**
     * Replaces the capturer with a new one facing front or back. Each track gets its flag at
     * creation and again through the toggle extensions, so the state is also logged.
     */
    fun createLocalTracks() {
        localAudioTrack = createLocalAudioTrack(context, micEnabled)
        localAudioTrack?.setAudioTrackEnabled(micEnabled)
        cameraCapturer =
            CameraCapturer(
                context,
                if (cameraFront) {
                    CameraCapturer.CameraFacing.FRONT_CAMERA
                } else {
                    CameraCapturer.CameraFacing.BACK_CAMERA
                },
            )
        localVideoTrack =
            createLocalVideoTrack(
                context,
                cameraEnabled,
                cameraCapturer!!,
            )
        localVideoTrack?.setVideoTrackEnabled(cameraEnabled)
    }

    /**
     * The facing is read before switchCamera runs. A previous BACK_CAMERA therefore means the new
     * camera is front, which gets mirrored. The mirrored view is the thumbnail while the card is
     * visible, since local video is shown there, and the primary view otherwise.
     */
    private fun updateCameraMirror() {
        val cameraFacing = cameraCapturer?.cameraFacing
        cameraCapturer?.switchCamera()
        when (thumbnailVideoCard.visibility) {
            View.VISIBLE ->
                thumbnailVideoView?.setMirror(
                    cameraFacing == CameraCapturer.CameraFacing.BACK_CAMERA,
                )

            else ->
                primaryVideoView.setMirror(
                    cameraFacing == CameraCapturer.CameraFacing.BACK_CAMERA,
                )
        }
    }
}
