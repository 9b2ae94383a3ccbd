package lib.wallstreetenglish.dc.VideoAudio.opentok

import android.view.View
import com.opentok.android.Stream
import com.opentok.android.Subscriber
import lib.wallstreetenglish.dc.VideoAudio.CheckSubscriber
import lib.wallstreetenglish.dc.VideoAudio.VideoAudioData

internal class VideoAudioOpentokData(var subscriber: Subscriber) : VideoAudioData() {

    // region Video Opentok Data Implementation

    override fun isVideoOn(): Boolean {
        // Video counts as on only when the stream has video and CheckSubscriber also reports video
        // for its stream id.
        return subscriber.stream.hasVideo() && CheckSubscriber.instance.isStreamHasVideo(subscriber.stream.streamId)
    }

    override fun isAudio(): Boolean {
        return subscriber.stream.hasAudio()
    }

    override fun getView(): View? {
        return subscriber.view
    }

    override fun getName(): String? {
        // Empty string when either the stream or its name is null.
        return if (subscriber.stream != null && subscriber.stream.name != null) subscriber.stream.name else ""
    }

    override fun getType(): VideoType? {
        // Every video type other than screen maps to camera video.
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
