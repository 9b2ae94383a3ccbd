/*
 * Lets the user drag a video thumbnail by touch and, on release, snaps it to the left or right
 * edge of the root view with a 300 ms animation. The snap keeps it vertically inside margins,
 * padding, the action bar (unless the menu is hidden) and, on the right, the self thumbnail when
 * that is visible. Every move is posted to a Handler as a MoveView or TranslateView runnable. hide
 * and visible nudge the teacher thumbnail by the action bar height when it sits in the top or
 * bottom band, and callSelfVideoAdd re-snaps it when the self thumbnail is added.
 * isTeacherVideoMove stops hide and visible from moving a thumbnail during a drag.
 */
package lib.wallstreetenglish.dc.utils

import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.dashboardHelper.Flags

class TeacherVideoMove(private val view: View) : View.OnTouchListener,ViewTreeObserver.OnGlobalLayoutListener {

    private val TAG: String = TeacherVideoMove::class.java.simpleName
    /**
     * Handler() binds to the Looper of the constructing thread, so this class must be created on a
     * thread that has one.
     */
    private val handler: Handler = Handler()
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; it gates MOVE updates and blocks
     * hide and visible.
     */
    private var isTeacherVideoMove: Boolean = false

    private val thumbnailPadding = view.resources.getDimensionPixelOffset(R.dimen.padding_thumb_nail)
    private val thumbnailMargin = view.resources.getDimensionPixelOffset(R.dimen.white_thumb_margin)
    private val actionbar_height = view.resources.getDimensionPixelOffset(R.dimen.actionbar_height)
    private val thumbnail_height = view.resources.getDimensionPixelOffset( R.dimen.thumbnail_height)

    private val teacherThumbnail: View = view.findViewById(R.id.frame_video_chat_teacher)
    private val selfThumbnail: View = view.findViewById(R.id.frame_video_chat_student)

    override fun onTouch(_view: View, event: MotionEvent): Boolean {
        // Dragging only applies to views whose maximize button is present and not visible
        val maxButton = _view.findViewById<View>(R.id.img_max)
        // Returning true still consumes the gesture, so a visible or missing maximize button stops
        // the drag and the event goes no further.
        if (maxButton == null || maxButton.visibility == View.VISIBLE) {
            return true
        }
        return when(event.action){
            MotionEvent.ACTION_DOWN -> {
                isTeacherVideoMove = true
                true
            }
            MotionEvent.ACTION_MOVE -> {
                if(isTeacherVideoMove){
                    // Centers the thumbnail under the finger with a zero-length animation; no
                    // clamping happens until release.
                    handler.post(MoveView(event.rawX - (_view.width/2), event.rawY - (_view.height/2), _view))
                }
                Log.d(TAG, "X - axis : ${event.rawX - (_view.width/2)} Y - axis : ${event.rawY - (_view.height/2)}")
                true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isTeacherVideoMove = false
                // Cancel is treated like a release, so an interrupted drag still snaps to an edge.
                actionUp(event.rawX, event.rawY, _view)
                true
            }
            else -> false
        }
    }

    fun moveToLeftBottom() {
        // An x of 0 picks the left edge, and a y equal to the root height is clamped by yPosition
        // to the lowest allowed top.
        actionUp(0F, view.height.toFloat(), teacherThumbnail)
    }

    fun isHideMenu() : Boolean{
        return Flags.isHideMenu
    }

    fun isSelfVisible(): Boolean{
        return selfThumbnail.visibility == View.VISIBLE
    }

    fun callSelfVideoAdd(){
        Log.d(TAG, "callSelfVideoAdd ${teacherThumbnail.x} ${teacherThumbnail.y} ${view.height < view.width}")
        // An x of 0 is read as not yet placed. In that case, or when hidden, the snap waits for
        // the next layout pass. Otherwise, only in landscape or on a tablet, the thumbnail is
        // re-snapped from its current center so the bottom limit is recomputed; a portrait phone
        // leaves it as is.
        if(teacherThumbnail.visibility == View.VISIBLE && teacherThumbnail.x != 0F){
            if(view.height < view.width){
                actionUp(teacherThumbnail.x + (teacherThumbnail.width/2), teacherThumbnail.y + (teacherThumbnail.height/2), teacherThumbnail)
            }else if(view.resources.getBoolean(R.bool.is_tablet)){
                actionUp(teacherThumbnail.x + (teacherThumbnail.width/2), teacherThumbnail.y + (teacherThumbnail.height/2), teacherThumbnail)
            }
        }else{
            teacherThumbnail.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    // Removing itself first makes the listener one-shot; otherwise every later
                    // layout would pull the thumbnail back to the bottom left.
                    teacherThumbnail.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    moveToLeftBottom()
                }
            })
        }
    }

    /**
     * x and y are a center point: x picks the nearer side and y becomes a clamped top through
     * yPosition or yRightPosition.
     */
    fun actionUp(x: Float, y: Float, _view: View){
        val position = getNearPosition(x)
        Log.d(TAG, "${position.name}")
        when(position){
            POSITION.LEFT -> handler.post(MoveView(thumbnailMargin.toFloat(), yPosition(y, _view), _view, 300))
            // The right x is the root width minus thumbnail width and margin, e.g. 1080 - 320 - 16
            // = 744.
            POSITION.RIGHT -> handler.post(MoveView((view.width - _view.width) - thumbnailMargin.toFloat(), yRightPosition(y, _view), _view, 300))
        }
    }

    /**
     * The view parameter shadows the outer root view, so run animates the thumbnail passed in; a
     * duration of 0 makes it jump.
     */
    inner class MoveView(private val x: Float, private val y: Float, private val view: View, private val duration: Int =  0) : Runnable{
        override fun run() {
            view.animate().x(x).y(y).setDuration(duration.toLong()).start()
        }
    }

    private fun yPosition(y: Float, _view: View) : Float{
        // Example with margin 16, padding 8, action bar 56, a thumbnail 180 high and the menu
        // shown: a center y of 100 gives 100 - 90 - 80 < 0, so the top becomes 80. If the bottom
        // edge plus the same reserve would pass the root height, the top is pinned above it;
        // otherwise it is y minus half the height.
        return if(y - (_view.height/2) - thumbnailMargin - thumbnailPadding - (if(isHideMenu()) 0 else actionbar_height) < 0){
            (thumbnailMargin + thumbnailPadding + (if(isHideMenu()) 0 else actionbar_height)).toFloat()
        }else if(y + (_view.height/2) + thumbnailMargin + thumbnailPadding + (if(isHideMenu()) 0 else actionbar_height) > view.height){
            (view.height - (_view.height + thumbnailMargin + thumbnailPadding + (if(isHideMenu()) 0 else actionbar_height))).toFloat()
        }else{
            y - (_view.height/2)
        }
    }

    private fun yRightPosition(y: Float, _view: View) : Float{
        return if(y - (_view.height/2) - thumbnailMargin - thumbnailPadding - (if(isHideMenu()) 0 else actionbar_height) < 0){
            (thumbnailMargin + thumbnailPadding + (if(isHideMenu()) 0 else actionbar_height)).toFloat()
        }else if(y + (_view.height/2) + thumbnailMargin + thumbnailPadding + (if(isHideMenu()) 0 else actionbar_height) + (if(isSelfVisible()) (selfThumbnail.height + thumbnailMargin) else 0) > view.height){
            (view.height - (_view.height + thumbnailMargin + thumbnailPadding + (if(isHideMenu()) 0 else actionbar_height) + (if(isSelfVisible()) (selfThumbnail.height + thumbnailMargin) else 0))).toFloat()
        }else{
            y - (_view.height/2)
        }
    }

    private fun getNearPosition(x: Float) : POSITION{
        // Integer half of the root width; a point exactly on the middle counts as left.
        return if (x <= (view.width/2)){
            POSITION.LEFT
        }else{
            POSITION.RIGHT
        }
    }

    enum class POSITION{
        LEFT,
        RIGHT
    }

    fun hide(){
       Log.d(TAG, "hide ${teacherThumbnail.x} ${teacherThumbnail.y}")

        // A top of 0 or less, or an active drag, leaves the thumbnail where it is.
        if(teacherThumbnail.y > 0 && !isTeacherVideoMove){
            // A thumbnail in the top band moves up by the action bar height to margin plus
            // padding; this check uses actionbar_height even when the menu is hidden.
            if(teacherThumbnail.y <= (thumbnailMargin + thumbnailPadding + actionbar_height)){
                Log.d(TAG, "Top")
                handler.post(TranslateView((thumbnailMargin + thumbnailPadding).toFloat(), teacherThumbnail))
            }else if(isMoveHideBottom()){
                Log.d(TAG, "Bottom")
            }else{
                Log.d(TAG, "No Change")
            }
        }
    }

    inner class TranslateView(private val y: Float, private val view: View) : Runnable{
        override fun run() {
            // ViewPropertyAnimator starts on its own at the next frame, so no start() call is
            // needed here.
            view.animate().setDuration(300).y(y)
        }
    }

    fun visible(){
        Log.d(TAG, "visible ${teacherThumbnail.x} ${teacherThumbnail.y}")
        if(teacherThumbnail.y > 0 && !isTeacherVideoMove){
            if(teacherThumbnail.y <= (thumbnailMargin + thumbnailPadding + actionbar_height)){
                Log.d(TAG, "Top")
                // Reverse of hide: a thumbnail in the top band is pushed down to margin plus
                // padding plus the action bar.
                handler.post(TranslateView((thumbnailMargin + thumbnailPadding + actionbar_height).toFloat(), teacherThumbnail))
            }else if(isMoveVisibleBottom()){
                Log.d(TAG, "Bottom")
            }else{
                Log.d(TAG, "No Change")
            }
        }
    }

    /**
     * Checks whether the teacher thumbnail sits at or below the lowest top allowed with the action
     * bar reserved, and if so posts a move to exactly that top. On the right with the self
     * thumbnail visible, the limit also reserves the self thumbnail height and a margin.
     */
    private fun isMoveVisibleBottom() : Boolean{
        return if(getNearPosition(teacherThumbnail.x) == POSITION.RIGHT && isSelfVisible()){
            if(teacherThumbnail.y >= ((view.height - (teacherThumbnail.height + thumbnailMargin + thumbnailPadding + actionbar_height + thumbnailMargin + selfThumbnail.height)))){
                handler.post(TranslateView((view.height - (teacherThumbnail.height + thumbnailMargin + thumbnailPadding + actionbar_height + thumbnailMargin + selfThumbnail.height)).toFloat(), teacherThumbnail))
                true
            }else{
                false
            }
        }else{
            if(teacherThumbnail.y >= (view.height - (teacherThumbnail.height + thumbnailMargin + thumbnailPadding + actionbar_height))){
                handler.post(TranslateView((view.height - (teacherThumbnail.height + thumbnailMargin + thumbnailPadding + actionbar_height)).toFloat(), teacherThumbnail))
                true
            }else{
                false
            }
        }
    }

    /**
     * Uses the same threshold as isMoveVisibleBottom, but the target top drops the action bar
     * term, so the thumbnail moves down by actionbar_height.
     */
    private fun isMoveHideBottom() : Boolean {
        return if(getNearPosition(teacherThumbnail.x) == POSITION.RIGHT && isSelfVisible()){
            if(teacherThumbnail.y >= ((view.height - (teacherThumbnail.height + thumbnailMargin + thumbnailPadding + actionbar_height + selfThumbnail.height + thumbnailMargin)))){
                handler.post(TranslateView((view.height - (teacherThumbnail.height + thumbnailMargin + thumbnailPadding + selfThumbnail.height + thumbnailMargin)).toFloat(), teacherThumbnail))
                true
            }else{
                false
            }
        }else{
            if(teacherThumbnail.y >= (view.height - (teacherThumbnail.height + thumbnailMargin + thumbnailPadding + actionbar_height))){
                handler.post(TranslateView((view.height - (teacherThumbnail.height + thumbnailMargin + thumbnailPadding)).toFloat(), teacherThumbnail))
                true
            }else{
                false
            }
        }
    }

    /**
     * Does nothing; callSelfVideoAdd registers its own one-shot layout listener instead.
     */
    override fun onGlobalLayout() {
    }
}
