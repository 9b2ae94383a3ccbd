/*
 * Abstract view of one camera or screen-share feed: its name, view, current audio and video state,
 * and switches for receiving each.
 */
package lib.wallstreetenglish.dc.VideoAudio

import android.view.View

abstract class VideoAudioData {

    enum class VideoType {
        CAMERA_VIDEO, SCREEN_SHARE
    }

    abstract val name: String

    abstract val type: VideoType

    abstract val view: View

    abstract fun setSubscribeToVideo(shouldEnable : Boolean)

    abstract fun setSubscribeToAudio(shouldEnable : Boolean)

    abstract val isVideoOn: Boolean

    abstract val isAudio: Boolean

}
