/*
 * Adapts an OpenTok Subscriber to the shared VideoAudioData view: state, view, name and type are
 * read from the subscriber and its stream on each access, and the subscribe toggles write straight
 * to the subscriber.
 */
package lib.wallstreetenglish.dc.VideoAudio.opentok

import android.view.View
import com.opentok.android.Stream
import com.opentok.android.Subscriber
import lib.wallstreetenglish.dc.VideoAudio.CheckSubscriber
import lib.wallstreetenglish.dc.VideoAudio.VideoAudioData

class VideoAudioOpentokData(var subscriber: Subscriber) : VideoAudioData() {

    // region Video Opentok Data Implementation

    override val isVideoOn: Boolean get() {
        // Video counts as on only when the stream has video and CheckSubscriber also reports video
        // for that stream id.
        return subscriber.stream.hasVideo() && CheckSubscriber.getInstance().isStreamHasVideo(subscriber.stream.streamId)
    }

    override val isAudio: Boolean get() {
        return subscriber.stream.hasAudio()
    }

    override val view: View get() {
        return subscriber.view
    }

    override val name: String get() {
        return if (subscriber.stream != null && subscriber.stream.name != null) subscriber.stream.name else ""
    }

    override val type: VideoType get() {
        // Only screen streams map to SCREEN_SHARE; every other video type is reported as
        // CAMERA_VIDEO.
        return if (subscriber.stream.streamVideoType == Stream.StreamVideoType.StreamVideoTypeScreen) VideoType.SCREEN_SHARE else VideoType.CAMERA_VIDEO
    }

    override fun setSubscribeToVideo(shouldEnable: Boolean) {
        subscriber.subscribeToVideo = shouldEnable
    }

    override fun setSubscribeToAudio(shouldEnable: Boolean) {
        subscriber.subscribeToAudio = shouldEnable
    }

    // endregion
}
