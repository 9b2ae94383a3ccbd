/*
 * Handles a click by setting the whiteboard fragment's isTeacherMin to true, then passing the
 * clicked view, img_max, the teacher layout's frame_self_thumb_nail and teacherVideoMove to
 * WhiteboardHelper.onFrameMinClicked.
 */
package lib.wallstreetenglish.dc.fragment

import android.view.View
import android.widget.FrameLayout
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.whiteboard.WhiteboardHelper

class TeacherFrameMinClickListener(private val teacherLayout: View, private val whiteboardFragment: WhiteboardFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        whiteboardFragment.isTeacherMin = true
        WhiteboardHelper.onFrameMinClicked(whiteboardFragment, view, whiteboardFragment.img_max, teacherLayout.findViewById<FrameLayout>(R.id.frame_self_thumb_nail)!!, whiteboardFragment.teacherVideoMove)
    }
}
