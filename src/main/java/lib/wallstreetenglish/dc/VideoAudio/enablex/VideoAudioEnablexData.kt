/*
 * Adapts an EnxStream to the shared VideoAudioData view of a participant. Screen shares always
 * count as video on, local streams take their video and audio state from app-wide state rather
 * than the stream, and any exception while reading state counts as off. The subscription toggles
 * do nothing for this stream type.
 */
package lib.wallstreetenglish.dc.VideoAudio.enablex

import android.view.View
import pelvania.Controller.EnxStream
import lib.wallstreetenglish.dc.VideoAudio.HandlingVideo
import lib.wallstreetenglish.dc.VideoAudio.VideoAudioData
import lib.wallstreetenglish.dc.dashboardHelper.Flags

class VideoAudioEnablexData(
    var stream: EnxStream,
    private val streamName: String? = null,
    private val isLocalStream: Boolean = false,
    private val videoType: VideoType = VideoType.CAMERA_VIDEO
) : VideoAudioData() {

    // region Video Enablex Data Implementation

    override val isVideoOn: Boolean get() {
        // Checks run in this order, so a local screen share still reports on; a remote camera
        // stream needs both a video track and active video.
        return try {
            if (videoType == VideoType.SCREEN_SHARE) return true
            if (isLocalStream) return HandlingVideo.isVideoOn()
            stream.hasVideo() && stream.isVideoActive
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override val isAudio: Boolean get() {
        return try {
            if (isLocalStream) Flags.isAudioOn else stream.hasAudio()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override val view: View get() {
        return stream.mEnxPlayerView.let { it as View }
    }

    override val name: String get() {
        // The name given at construction wins over the stream's own name; with neither, the empty
        // string is returned.
        return streamName ?: stream.name ?: ""
    }

    override val type: VideoType get() {
        return videoType
    }

    override fun setSubscribeToVideo(shouldEnable: Boolean) {
        // intentionally a no-op
    }

    override fun setSubscribeToAudio(shouldEnable: Boolean) {
        // intentionally a no-op
    }

    // endregion
}
