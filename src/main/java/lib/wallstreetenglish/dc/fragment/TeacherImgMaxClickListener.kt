/*
 * Handles a click by clearing the whiteboard fragment's isTeacherMin flag and passing the clicked
 * view and the teacher layout's frame_self_thumb_nail to WhiteboardHelper.onImgMaxClicked.
 */
package lib.wallstreetenglish.dc.fragment

import android.view.View
import android.widget.FrameLayout
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.whiteboard.WhiteboardHelper

class TeacherImgMaxClickListener(private val teacherLayout: View, private val whiteboardFragment: WhiteboardFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // The lookup runs before the flag changes, so a missing frame throws with isTeacherMin
        // untouched.
        val thumbNail = teacherLayout.findViewById<FrameLayout>(R.id.frame_self_thumb_nail)!!
        whiteboardFragment.isTeacherMin = false
        WhiteboardHelper.onImgMaxClicked(whiteboardFragment, view, thumbNail)
    }
}
