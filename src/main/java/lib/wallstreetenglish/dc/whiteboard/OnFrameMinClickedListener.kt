/*
 * When the animation it listens to ends, this passes the image view and teacher video frame to
 * WhiteboardHelper.minTeacherVideo, then moves the video to the bottom left. Start and repeat do
 * nothing.
 */
package lib.wallstreetenglish.dc.whiteboard

import android.view.View
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.widget.FrameLayout

import lib.wallstreetenglish.dc.utils.TeacherVideoMove

class OnFrameMinClickedListener(private val imgMax: View?, private val teacherVideoFrameLayout: FrameLayout?, private val teacherVideoMove: TeacherVideoMove?) : AnimationListener {
    override fun onAnimationStart(animation: Animation) {
        //empty
    }

    override fun onAnimationEnd(animation: Animation) {
        WhiteboardHelper.minTeacherVideo(imgMax, teacherVideoFrameLayout)
        // This runs only after minTeacherVideo, and it throws if teacherVideoMove was passed as
        // null.
        teacherVideoMove!!.moveToLeftBottom()
    }

    override fun onAnimationRepeat(animation: Animation) {
        //empty
    }

}
