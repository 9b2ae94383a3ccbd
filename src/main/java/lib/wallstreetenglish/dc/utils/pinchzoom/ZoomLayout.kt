package lib.wallstreetenglish.dc.utils.pinchzoom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.FrameLayout

/**
 * Pinch-zooms (1x to MAX_ZOOM) and, once zoomed, pans its child. The gesture is handled in
 * onTouchEvent, so an OnTouchListener that returns false still lets it through. restore() goes
 * back to 1x with no pan.
 */
class ZoomLayout : FrameLayout, ScaleGestureDetector.OnScaleGestureListener {

    private val scaleDetector = ScaleGestureDetector(context, this)
    private var scale = 1f
    private var dx = 0f
    private var dy = 0f
    private var lastX = 0f
    private var lastY = 0f

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            // A lifted finger moves the reference point to the one that stays, so the pan does not jump.
            MotionEvent.ACTION_POINTER_UP -> {
                val index = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(index)
                lastY = event.getY(index)
            }
            MotionEvent.ACTION_MOVE -> {
                if (!scaleDetector.isInProgress && event.pointerCount == 1) {
                    dx += event.x - lastX
                    dy += event.y - lastY
                    apply()
                }
                lastX = event.x
                lastY = event.y
            }
        }
        return true
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val newScale = Math.max(1f, Math.min(MAX_ZOOM, scale * detector.scaleFactor))
        // Keeps the point under the fingers in place while the scale changes.
        val factor = newScale / scale
        val focusX = detector.focusX - width / 2f
        val focusY = detector.focusY - height / 2f
        dx = focusX - (focusX - dx) * factor
        dy = focusY - (focusY - dy) * factor
        scale = newScale
        apply()
        return true
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean = true

    override fun onScaleEnd(detector: ScaleGestureDetector) {}

    fun restore() {
        scale = 1f
        dx = 0f
        dy = 0f
        apply()
    }

    /**
     * Keeps the zoomed child covering this layout (no pan at 1x) and sets its scale and
     * translation about its centre.
     */
    private fun apply() {
        val maxDx = (scale - 1f) * width / 2f
        val maxDy = (scale - 1f) * height / 2f
        dx = Math.max(-maxDx, Math.min(maxDx, dx))
        dy = Math.max(-maxDy, Math.min(maxDy, dy))
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.pivotX = width / 2f - child.left
            child.pivotY = height / 2f - child.top
            child.scaleX = scale
            child.scaleY = scale
            child.translationX = dx
            child.translationY = dy
        }
    }

    companion object {
        private const val MAX_ZOOM = 4f
    }
}
