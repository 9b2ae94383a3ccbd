/*
 * Draws a filled triangle pointing down, with its base along the top edge and its tip at the
 * bottom center. The triangle sits over a base color and an optional bitmap. The path and paint
 * are rebuilt from the current width and height on creation, after measure and on size change,
 * each time followed by invalidate.
 */
package lib.wallstreetenglish.dc.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class Triangle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private var baseColor: Int = 0
    private var bitmap: Bitmap? = null
    private val color = Color.rgb(100, 207, 233)
    private val opacity: Int = 255
    private var paint: Paint? = null
    private var path: Path? = null

    init {
        createPathPaint()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(baseColor)
        bitmap?.let { canvas.drawBitmap(it, 0f, 0f, Paint()) }
        // Both are set by createPathPaint from init onward, so this check only satisfies the
        // nullable types.
        if (this.paint != null && this.path != null)
            canvas.drawPath(this.path!!, this.paint!!)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // width and height still hold the last laid-out size here, so before the first layout the
        // path is degenerate; onSizeChanged rebuilds it once the real size is known.
        createPathPaint()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        createPathPaint()
    }

    private fun createPathPaint() {
        this.path = Path()
        this.path?.moveTo(0f, 0f)
        // With a 200 by 100 view the corners are (0,0), (200,0) and (100,100).
        this.path?.lineTo(this.width.toFloat(), 0f)
        this.path?.lineTo(this.width.toFloat() / 2, this.height.toFloat())
        this.path?.lineTo(0f, 0f)
        this.paint = Paint()
        this.paint?.color = this.color
        this.paint?.isAntiAlias = true
        this.paint?.style = Paint.Style.FILL
        this.paint?.alpha = this.opacity
        this.paint?.strokeJoin = Paint.Join.MITER
        this.invalidate()
    }
}
