package lib.wallstreetenglish.dc.VideoAudio.opentok

import android.content.Context
import android.graphics.Color
import android.view.View
import com.opentok.android.BaseVideoRenderer

/**
 * A subscriber's renderer whose view has a transparent background, so the tile behind it (the
 * avatar or the video-off colour) shows until a picture is drawn. Frames carry no picture here:
 * each one only asks the view to redraw.
 */
class VideoRenderTransparent(context: Context) : BaseVideoRenderer() {

    private val view: View = View(context)
    private var videoEnabled = true

    init {
        view.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onFrame(frame: Frame) {
        if (videoEnabled) view.postInvalidate()
        frame.recycle()
    }

    // No picture is drawn, so the scale style has nothing to change.
    override fun setStyle(key: String, value: String) {}

    override fun onVideoPropertiesChanged(videoEnabled: Boolean) {
        this.videoEnabled = videoEnabled
    }

    override fun getView(): View = view

    override fun onPause() {}

    override fun onResume() {}
}
