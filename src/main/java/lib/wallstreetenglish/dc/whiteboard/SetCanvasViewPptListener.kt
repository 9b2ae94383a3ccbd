/*
 * On every layout change of the view it is attached to, this may call
 * WhiteboardHelper.updateOnlyWhiteBoard with the shared whiteboardPosition. Shared
 * WhiteboardHelper state, isPptLoaded and whiteboardData, decides whether the update runs.
 */
package lib.wallstreetenglish.dc.whiteboard

import android.content.Context
import android.util.Log
import android.view.View
import android.view.View.OnLayoutChangeListener

import lib.wallstreetenglish.dc.whiteboard.WhiteboardHelper.PPT
import lib.wallstreetenglish.dc.whiteboard.WhiteboardHelper.TAG
import lib.wallstreetenglish.dc.whiteboard.WhiteboardHelper.isPptLoaded
import lib.wallstreetenglish.dc.whiteboard.WhiteboardHelper.updateOnlyWhiteBoard
import lib.wallstreetenglish.dc.whiteboard.WhiteboardHelper.whiteboardData
import lib.wallstreetenglish.dc.whiteboard.WhiteboardHelper.whiteboardPosition

internal class SetCanvasViewPptListener(private val canvasView: CanvasView, private val pptView: PptView, private val context: Context) : OnLayoutChangeListener {

    override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int,
                                oldRight: Int, oldBottom: Int) {
        try {
            Log.d(TAG, "onLayoutChange")

            // A PPT file waits until isPptLoaded is true, while any other file type updates at
            // once; a null whiteboardData with isPptLoaded false throws here.
            if (isPptLoaded || whiteboardData!!.fileType != PPT) {
                updateOnlyWhiteBoard(whiteboardPosition, canvasView, pptView, context)
            }
        } catch (e: Exception) {
            // Any exception is only logged, so a failed update never escapes the layout callback.
            Log.e(TAG, e.toString())
        }
    }

}
