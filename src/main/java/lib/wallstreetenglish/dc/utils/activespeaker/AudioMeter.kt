/*
 * Draws a row of 14 vertical bars of fixed relative heights and colours the leftmost ones green in
 * proportion to an audio level between 0 and 1, with the rest white. createPathPaint rebuilds the
 * bar paths and paints from the view size whenever the view is measured or resized, then reapplies
 * the current level to the new paints. onDraw paints the background colour, an optional bitmap,
 * then each path with its matching paint, so pathList and paintList must stay the same length and
 * order.
 */
package lib.wallstreetenglish.dc.utils.activespeaker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.annotation.RequiresApi

class AudioMeter : View {
    private val green = Color.rgb(109, 189, 70)
    private val white = Color.rgb(0xFF, 0xFF, 0xFF)
    private val paintList = ArrayList<Paint>()
    private val pathList = ArrayList<Path>()
    private var bitmap: Bitmap? = null

    /**
     * 0 is a fully transparent colour, so by default only the bars show.
     */
    private var baseColor = 0

    private val opacity = 0xFF

    private var audioLevel = 0f
    private var value = 0
    private var mWidth = 0
    private var mHeight = 0
    /**
     * Bar lengths as percentages of the view height, one per bar.
     */
    private val lineSize = intArrayOf(10, 20, 25, 40, 25, 80, 100, 80, 35, 25, 17, 35, 20, 5)

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init()
    }

    private fun init() {
        createPathPaint()
    }

    /**
     * Worked example at 280 by 200 px: partSize is 20, so bar 0 is centred at x 10 with stroke
     * width 10. For lineSize 80 the inset is 20 / 100 * 200 / 2 = 20, so the bar runs from y 20 to
     * 180. Before the first measure the size is 0, and every path collapses to a point.
     */
    fun createPathPaint() {
        val a = 0
        // Integer division, so any remainder of the width is left empty at the right.
        val partSize = mWidth / lineSize.size
        val halfPartSize = partSize / 2
        paintList.clear()
        pathList.clear()
        for (i in lineSize.indices) {
            // vertical inset so each bar is centred with a length of lineSize[i] percent of the height
            val heightAdjust = (100 - lineSize[i]).toFloat() / 100 * mHeight / 2
            drawLine(
                (a + partSize * i + halfPartSize).toFloat(),
                a + heightAdjust,
                (a + partSize * i + halfPartSize).toFloat(),
                mHeight - heightAdjust,
                halfPartSize.toFloat()
            )
        }
        // Forces a mismatch in setAudioLevel so the freshly built white paints receive the current
        // green count.
        value = 0
        setAudioLevel(audioLevel)
    }

    private fun drawLine(sX: Float, sY: Float, eX: Float, eY: Float, size: Float) {
        val path = Path()
        path.moveTo(sX, sY)
        path.lineTo(eX, eY)
        pathList.add(path)
        val pathPaint = Paint()
        pathPaint.color = white
        pathPaint.isAntiAlias = true
        pathPaint.style = Paint.Style.STROKE
        pathPaint.strokeWidth = size
        pathPaint.alpha = opacity
        pathPaint.strokeJoin = Paint.Join.MITER
        paintList.add(pathPaint)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(baseColor)
        if (bitmap != null) {
            canvas.drawBitmap(bitmap!!, 0f, 0f, Paint())
        }
        var i = 0
        val pathListSize = paintList.size
        while (i < pathListSize) {
            canvas.drawPath(pathList[i], paintList[i])
            i++
        }
    }

    /**
     * Levels outside 0 to 1 are ignored and leave the meter unchanged. A repaint happens only when
     * the number of green bars changes.
     */
    fun setAudioLevel(level: Float) {
        if (level >= 0 && level <= 1) {
            audioLevel = level
            if (value != active(level)) {
                value = active(level)
                Log.i("", "paint list length" + paintList.size)
                // Bars with an index below value turn green; for example, level 0.5 gives value 7,
                // so bars 0 to 6 are green.
                if (paintList.size == lineSize.size) for (i in lineSize.indices) if (i < value) {
                    paintList[i].color = green
                } else {
                    paintList[i].color = white
                }
                invalidate()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mWidth = width
        mHeight = height
        createPathPaint()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        mWidth = width
        mHeight = height
        createPathPaint()
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Clamps to the range 0 to 1, multiplies by 14 and truncates; for example, 0.99 lights 13
     * bars.
     */
    private fun active(number: Float): Int {
        val num = when {
            number < 0 -> 0f
            number > 1 -> 1f
            else -> number
        }
        return (num * 14).toInt()
    }

    companion object {
        private val TAG = AudioMeter::class.java.simpleName
    }
}
