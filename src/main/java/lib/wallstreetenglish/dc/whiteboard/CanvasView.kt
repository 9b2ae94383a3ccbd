/*
 * Renders a whiteboard inside the largest 16:9 area that fits the measured bounds. It keeps drawn
 * items (a path or a block of text, each with its own paint) in an insertion-ordered map keyed by
 * a caller-supplied index. It also keeps one separate pointer path that is always drawn on top.
 * The shape methods (drawRect, drawCircle, drawLine, freeHandDrawing) store an entry built from
 * the current mode and style properties, so those properties must be set before each call. onDraw
 * paints the base colour, then the optional background bitmap, then every stored entry in map
 * order, then the pointer. Snapshots for export come from the view's drawing cache.
 */
package lib.wallstreetenglish.dc.whiteboard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import java.io.ByteArrayOutputStream

import java.util.LinkedHashMap

import lib.wallstreetenglish.dc.model.CommonData
import lib.wallstreetenglish.dc.model.Textbean
import lib.wallstreetenglish.dc.model.Whiteboard
import lib.wallstreetenglish.dc.model.WhiteboardData

import org.json.JSONArray
import org.json.JSONException

class CanvasView : View {

    /**
     * Keyed by the index each draw call passes in. Storing an existing key replaces that entry but
     * keeps its original draw position, because LinkedHashMap insertion order ignores
     * re-insertion.
     */
    private val whiteboardPaintPath = LinkedHashMap<Int, CommonData>()
    private var whiteboardPosition = 0
    private var whiteboard: Whiteboard? = null
    private var mContext: Context? = null

    /**
     * Filled over the whole canvas first in onDraw; the default 0 is fully transparent.
     */
    var baseColor: Int = 0
    private var bitmap: Bitmap? = null

    private var startX = 0f
    private var startY = 0f
    private var controlX = 0f
    private var controlY = 0f
    private var textX = 0f
    private var textY = 0f
    private var isDown = false
    /**
     * Read by createPaint each time an entry is built, so changing it affects only items added
     * afterwards.
     */
    var mode = Mode.DRAW
    var drawer = Drawer.PEN
    var paintStyle = Paint.Style.STROKE
    var paintStrokeColor = Color.BLACK
    var paintFillColor = Color.BLACK
    /**
     * Negative widths fall back to 3, so a width of -2 becomes 3.
     */
    var paintStrokeWidth = 6f
    set(width) {
        field = if (width >= 0) {
            width
        } else {
            3f
        }
    }
    /**
     * Anything outside 0..255 becomes fully opaque; for example, 300 is stored as 255.
     */
    var opacity: Int = NORMAL
    set(value) {
        field = if (value >= 0 && value <= 255) {
            value
        } else {
            255
        }
    }
    /**
     * Used as the shadow radius in draw mode, and negative values clamp to 0.
     */
    var blur = 0f
    set(value) {
        field = if (value >= 0) {
            value
        } else {
            0f
        }
    }
    var lineCap = Paint.Cap.ROUND
    var text = ""
    var fontFamily: Typeface? = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
    /**
     * Applies only to paints that createPaint builds in TEXT mode; the public drawText uses left
     * alignment instead.
     */
    private val textAlign = Paint.Align.RIGHT
    private val textPaint = Paint()
    internal val scale = context.resources.displayMetrics.density
    /**
     * A 21dp default, replaced by setup with 21dp or 23dp depending on the device's keys.
     */
    private var pixels: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21f, resources.displayMetrics)
    /**
     * Negative sizes fall back to 32 pixels.
     */
    var fontSize = pixels
        set(size) {
            field = if (size >= 0) {
                size
            } else {
                32f
            }
        }
    private var canvas: Canvas? = null
    /**
     * Every constructor sets these to 16 and 9, and init uses them to fix the view's shape.
     */
    private val mAspectRatioWidth: Int
    private val mAspectRatioHeight: Int
    var isTouchable = false
    var finalWidth: Int = 0
    var finalHeight: Int = 0
    private var whiteboardData: WhiteboardData? = null
    private var pointerCommonData: CommonData? = null
    private var pointerStrokePaint: Paint? = null

    constructor(context: Context) : super(context) {
        mAspectRatioWidth = 16
        mAspectRatioHeight = 9
        setup(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mAspectRatioWidth = 16
        mAspectRatioHeight = 9
        setup(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        mAspectRatioWidth = 16
        mAspectRatioHeight = 9
        setup(context)
    }

    enum class Mode {
        DRAW,
        TEXT,
        ERASER
    }

    enum class Drawer {
        PEN, LINE, RECTANGLE, CIRCLE, ELLIPSE, QUADRATIC_BEZIER, QUBIC_BEZIER
    }

    companion object {
        private val TAG = CanvasView::class.java.simpleName
        /**
         * Alpha values shared by all instances: 255 is opaque and 127 is about half transparent.
         */
        var NORMAL = 255
        var MARKER = 127

        /**
         * Compresses into memory and returns the bytes. For PNG the quality hint is ignored
         * because the format is lossless.
         */
        fun getBitmapAsByteArray(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int): ByteArray {
            val outputStream = ByteArrayOutputStream()
            bitmap.compress(format, quality, outputStream)
            return outputStream.toByteArray()
        }
    }

    fun getBitmapAsByteArray(): ByteArray {
        return getBitmapAsByteArray(Bitmap.CompressFormat.PNG, 100)
    }

    /**
     * Forces software rendering for the view's layer so the shadow layers and the CLEAR transfer
     * mode used by the paints are drawn in software. It then passes exact specs so the view always
     * takes the computed finalWidth by finalHeight.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        init(widthMeasureSpec, heightMeasureSpec)
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY))
    }

    // Fits the largest area with the configured aspect ratio into the measured bounds
    private fun init(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val originalWidth = MeasureSpec.getSize(widthMeasureSpec)
        val originalHeight = MeasureSpec.getSize(heightMeasureSpec)
        // Integer arithmetic. For 1080x1920 bounds: 1080*9/16 = 607, which fits, so the result is
        // 1080x607. For 1920x1000 bounds: 1080 is more than 1000, so the width becomes 1000*16/9 =
        // 1777 and the result is 1777x1000.
        val calculatedHeight = originalWidth * mAspectRatioHeight / mAspectRatioWidth
        if (calculatedHeight > originalHeight) {
            finalWidth = originalHeight * mAspectRatioWidth / mAspectRatioHeight
            finalHeight = originalHeight
        } else {
            finalWidth = originalWidth
            finalHeight = calculatedHeight
        }
        Log.d(TAG, "finalWidth : " + finalWidth.toString() + " finalHeight : " + finalHeight.toString())
    }

    /**
     * Only records the context in mContext.
     */
    private fun setup(ctx: Context, position: Int) {
        mContext = ctx
    }
    /**
     * Uses a 23dp font when the device reports a permanent menu key or a hardware back key, and
     * 21dp otherwise. It then loads the typeface from the app assets.
     */
    private fun setup(context: Context) {
        val hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey()
        val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)

        Log.d(TAG, "hasMenuKey : " + hasMenuKey + " hasBackKey : " + hasBackKey)

        if (hasMenuKey || hasBackKey) {
            pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23f, resources.displayMetrics)
            fontSize = pixels
        } else {
            Log.d(TAG, "Soft Keyboard ")
            pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21f, resources.displayMetrics)
            fontSize = pixels
        }

        fontFamily = Typeface.createFromAsset(context.assets, "fonts/HelveticaNeue-Regular.ttf")
        this.setup(context, whiteboardPosition)
    }


    fun createWhiteBoard() {
        //Clear All Objects
        clear()
    }

    /**
     * size multiplies the stroke width: width 6 with size 2 gives 12. Everything is read from the
     * current properties, so the paint freezes the style at the moment an entry is created.
     */
    private fun createPaint(size: Float = 1f): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.style = paintStyle
        paint.strokeWidth = paintStrokeWidth * size
        paint.strokeCap = lineCap
        paint.alpha = opacity
        paint.strokeJoin = Paint.Join.MITER

        if (mode == Mode.TEXT) {
            paint.typeface = fontFamily

            paint.textSize = fontSize
            paint.textAlign = textAlign
            paint.strokeWidth = 0f
            paint.isFakeBoldText = true
            // Colour is set after alpha here, so text alpha comes from paintStrokeColor rather
            // than opacity.
            paint.color = paintStrokeColor
        } else if (mode == Mode.ERASER) {
            paint.strokeCap = lineCap
                // Eraser strokes are five times wider (6 * 2 * 5 = 60). The CLEAR mode wipes
                // pixels instead of painting them.
                paint.strokeWidth = paintStrokeWidth * size * 5
                paint.alpha = 0
                paint.color = Color.TRANSPARENT
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        } else {
            paint.color = paintStrokeColor
            // A blur of 0 gives a zero shadow radius, which removes the shadow layer.
            paint.setShadowLayer(blur, 0f, 0f, paintStrokeColor)
            // Setting the colour also overwrote alpha, so opacity is applied again.
            paint.alpha = opacity
        }
        return paint
    }

    /**
     * Opaque red fill for the pointer body.
     */
    private fun createPaintPointer(): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.strokeWidth = paintStrokeWidth
        paint.strokeCap = lineCap
        paint.alpha = NORMAL
        paint.strokeJoin = Paint.Join.MITER
        paint.setARGB(255, 204, 0, 0)
        return paint
    }

    /**
     * White outline that onDraw strokes over the pointer's fill, using the same path.
     */
    private fun createPaintStroke(): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = paintStrokeWidth
        paint.strokeCap = lineCap
        paint.alpha = NORMAL
        paint.strokeJoin = Paint.Join.MITER
        paint.color = Color.WHITE
        return paint
    }

    /**
     * Records the touch point as the shape start and begins a path there.
     */
    private fun createPath(event: MotionEvent): Path {
        val path = Path()
        startX = event.x
        startY = event.y
        path.moveTo(startX, startY)
        return path
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        Log.d(TAG, "onSizeChanged")
        invalidate()
        super.onSizeChanged(w, h, oldw, oldh)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(baseColor)
        bitmap?.let { canvas.drawBitmap(it, 0f, 0f, Paint()) }
        // Kept so that drawText(Textbean, Paint) can draw outside onDraw. Before the first onDraw
        // there is no canvas, and that text is skipped.
        this.canvas = canvas
        Log.d(TAG, "whiteboardPaintPath : " + whiteboardPaintPath.size)
        for ((key, value) in whiteboardPaintPath) {
            // An entry with a path is drawn as a path, even if it also has text. Entries with
            // neither are skipped. Every drawn entry must carry a paint.
            if (value.path != null) {
                canvas.drawPath(value.path!!, value.paint!!)
            }else {
                if (value.textbean != null) {
                    drawText(value.textbean!!, value.paint!!)
                }
            }
            Log.d(TAG, "Draw Order " + key)
        }
        // Drawn after all entries so the pointer stays on top: first the red fill, then the white
        // outline.
        if (pointerCommonData != null) {
            canvas.drawPath(pointerCommonData!!.path!!, pointerCommonData!!.paint!!)
            canvas.drawPath(pointerCommonData!!.path!!, pointerStrokePaint!!)
            Log.d(TAG, "Has Pointer")
        } else {
            Log.d(TAG, "No Pointer")
        }
        Log.d(TAG, "Draw Completed")
    }

    /**
     * Removes every entry and the pointer. The background bitmap and baseColor stay.
     */
    fun clear() {
        whiteboardPaintPath.clear()
        pointerCommonData = null
        invalidate()
    }

    /**
     * An index that is not present leaves the map unchanged, but a redraw is still requested.
     */
    fun pathEraser(index: Int){
        whiteboardPaintPath.remove(index)
        invalidate()

    }

    /**
     * Stores a closed rectangle at index, replacing any entry with that index. size scales the
     * stroke width. No redraw is requested here, so the shape appears on the next invalidate.
     */
    fun drawRect(fromX: Float, fromY: Float, toX: Float, toY: Float, size: Int, index: Int) {
        android.util.Log.d("TEST", "size: $fromX$fromY$toX$toY")
        startX = fromX
        startY = fromY
        val shapePath = Path()
        shapePath.reset()
        shapePath.addRect(startX, startY, toX, toY, Path.Direction.CCW)
        shapePath.close()

        val commonData = CommonData()

        commonData.path = shapePath
        commonData.paint = createPaint(size.toFloat())

        whiteboardPaintPath[index] = commonData
        Log.d(TAG, "Index " + index)
    }

    /**
     * The oval is inscribed in the rectangle spanned by the two points, so unequal sides give an
     * ellipse. Like drawRect, it replaces the entry at index without requesting a redraw.
     */
    fun drawCircle(fromX: Float, fromY: Float, toX: Float, toY: Float, size1: Int, index: Int) {
        startX = fromX
        startY = fromY

        val shapePath = Path()
        val rect = RectF(fromX, fromY, toX, toY)
        shapePath.reset()
        shapePath.addOval(rect, Path.Direction.CCW)

        val commonData = CommonData()

        commonData.path = shapePath
        commonData.paint = createPaint(size1.toFloat())

        whiteboardPaintPath[index] = commonData
        Log.d(TAG, "Index " + index)
    }

    /**
     * Builds the same oval entry as drawCircle.
     */
    fun drawCircleNew(fromX: Float, fromY: Float, toX: Float, toY: Float, size1: Int, index: Int) {
        startX = fromX
        startY = fromY

        val shapePath = Path()
        val rect = RectF(fromX, fromY, toX, toY)
        shapePath.reset()
        shapePath.addOval(rect, Path.Direction.CCW)

        val commonData = CommonData()

        commonData.path = shapePath
        commonData.paint = createPaint(size1.toFloat())

        whiteboardPaintPath[index] = commonData
        Log.d(TAG, "Index " + index)
    }

    /**
     * Each point is an object with x and y, multiplied by size. For example, {x:0.5, y:0.25} with
     * size 800 maps to (400, 200). muloff scales the stroke width. An empty array makes
     * getJSONObject(0) throw; that is caught, and an empty path is stored. A malformed later point
     * keeps the path built up to that point.
     */
    fun freeHandDrawing(key: JSONArray,size:Float,muloff:Float,index: Int) {
        val shapePath = Path()
        shapePath.reset()
        try {
            // Start at the first point and connect the remaining points in order
            if (key.length() > 1) {
                shapePath.moveTo(
                    (key.getJSONObject(0).getDouble("x")*size).toFloat(),
                    (key.getJSONObject(0).getDouble("y")*size).toFloat()
                )

                for (j in 1 until key.length()) {
                    shapePath.lineTo(
                        key.getJSONObject(j).getDouble("x").toFloat()*size,
                        key.getJSONObject(j).getDouble("y").toFloat()*size
                    )
                }
            } else {
                // A single point becomes a one-pixel vertical segment, so it still renders as a
                // dot with the chosen line cap.
                shapePath.moveTo(
                    (key.getJSONObject(0).getDouble("x")*size).toFloat(),
                    (key.getJSONObject(0).getDouble("y")*size).toFloat()
                )
                shapePath.lineTo(
                    key.getJSONObject(0).getDouble("x").toFloat()*size,
                    key.getJSONObject(0).getDouble("y").toFloat()*size+1
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val commonData = CommonData()
        commonData.path = shapePath
        commonData.paint = createPaint(muloff)
        whiteboardPaintPath[index] = commonData
        Log.d(TAG, "Index " + index)
    }

    /**
     * Stores a straight segment at index with size scaling the stroke width.
     */
    fun drawLine(fromX: Float, fromY: Float, toX: Float, toY: Float, size: Float, index: Int) {
        var fromX = fromX
        var fromY = fromY
        // A zero-length line is nudged by one pixel on both axes so the path is not empty. For
        // example, (10,10)→(10,10) becomes (11,11)→(10,10).
        if (fromX == toX && fromY == toY) {
            fromX++
            fromY++
        }

        val shapePath = Path()
        shapePath.reset()
        shapePath.moveTo(fromX, fromY)
        shapePath.lineTo(toX, toY)

        val commonData = CommonData()

        commonData.path = shapePath
        commonData.paint = createPaint(size)

        whiteboardPaintPath[index] = commonData
        Log.d(TAG, "Index " + index)
    }

    private fun drawText(textbean: Textbean ,paint: Paint) {
        var offsetY = 0f
        Log.d(TAG,"offsetY "+offsetY)
        for (i in textbean.text!!.indices) {
            Log.d(TAG, "offsetY textbean"+fontSize.toString()+ "--"+i)
            val y = offsetY+(fontSize+10) * i + 20
            if (canvas !=null) {
                canvas!!.drawText(
                    textbean.text!![i]!!,
                    textbean.textX,
                    textbean.textY + y,
                    paint
                )
            }
            Log.d(TAG, "offsetY after"+y)
        }
        Log.d(TAG, "Text Size : " + fontSize)
    }
    /**
     * Builds a left-aligned fill paint coloured by the textbean, stores it at position, and draws
     * it at once onto the canvas kept from the last onDraw.
     */
    fun drawText(textbean: Textbean, position: Int,mulsize: Float) {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 0f
        paint.strokeCap = lineCap
        paint.strokeJoin = Paint.Join.MITER
        paint.typeface = fontFamily
        paint.textSize = fontSize
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.LEFT
        paint.color = textbean.paintTextColor
        val commonData = CommonData()

        commonData.textbean = textbean
        commonData.paint = paint

        whiteboardPaintPath[position] = commonData
        drawText(textbean,paint)
        Log.d(TAG, "Index " + position)
    }

    /**
     * Replaces the pointer path with unscaled points. Fewer than two points leave the path empty.
     * The new pointer shows on the next redraw.
     */
    fun updatePointer(key: JSONArray) {
        Log.d(TAG, "drawPointer line " + key.length())
        val shapePath = Path()
        shapePath.reset()
        try {
            // Start at the first point and connect the remaining points in order
            if (key.length() > 1) {
                shapePath.moveTo(
                    key.getJSONObject(0).getDouble("x").toFloat(),
                    key.getJSONObject(0).getDouble("y").toFloat()
                )

                for (j in 1 until key.length()) {
                    shapePath.lineTo(
                        key.getJSONObject(j).getDouble("x").toFloat(),
                        key.getJSONObject(j).getDouble("y").toFloat()
                    )
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val commonData = CommonData()

        commonData.path = shapePath
        commonData.paint = createPaintPointer()
        pointerStrokePaint = createPaintStroke()
        pointerCommonData = commonData

    }

    /**
     * Both fields are cleared so onDraw takes the no-pointer branch. The change shows on the next
     * redraw.
     */
    fun deletePointer() {
        pointerCommonData = null
        pointerStrokePaint = null
    }

    /**
     * Turning the cache off and on discards the old cache, so the snapshot reflects the current
     * content. The snapshot includes the background, entries and pointer.
     */
    fun getBitmap(): Bitmap {
        this.isDrawingCacheEnabled = false
        this.isDrawingCacheEnabled = true
        val drawingCache = this.drawingCache
        return Bitmap.createBitmap(drawingCache)
    }

    /**
     * Same snapshot as getBitmap, resized with filtering to the requested pixel size.
     */
    fun getScaleBitmap(width: Int,height: Int): Bitmap {
        this.isDrawingCacheEnabled = false
        this.isDrawingCacheEnabled = true
        val drawingCache = this.drawingCache
        return Bitmap.createScaledBitmap(drawingCache,width,height,true)
    }

    /**
     * Drawn unscaled at the top-left corner, above baseColor and beneath all entries.
     */
    fun drawBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        invalidate()
    }

    /**
     * If the bytes do not decode, decodeByteArray returns null and the current background stays.
     */
    fun drawBitmap(bytes: ByteArray) {
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let { this.drawBitmap(it) }
    }
    /**
     * Compresses a fresh snapshot of the view in the given format.
     */
    fun getBitmapAsByteArray(format: Bitmap.CompressFormat, quality: Int) = getBitmapAsByteArray(getBitmap(), format, quality)

}
