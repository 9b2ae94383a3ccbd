/*
 * When the animation it listens to ends, this calls WhiteboardHelper.maxTeacherVideo, then hides
 * the passed view and shows the teacher video frame. Start and repeat do nothing.
 */
package lib.wallstreetenglish.dc.whiteboard

import android.view.View
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.widget.FrameLayout

class OnImgMaxClickedListener(private val view: View?, private val teacherVideoFrameLayout: FrameLayout?) : AnimationListener {

    override fun onAnimationRepeat(animation: Animation) {
        //empty
    }

    override fun onAnimationStart(animation: Animation) {
        //empty
    }

    override fun onAnimationEnd(animation: Animation) {
        WhiteboardHelper.maxTeacherVideo(view, teacherVideoFrameLayout)

        // These are set after maxTeacherVideo returns, so these visibilities are the last ones
        // applied.
        view!!.visibility = View.INVISIBLE
        teacherVideoFrameLayout!!.visibility = View.VISIBLE
    }

}
