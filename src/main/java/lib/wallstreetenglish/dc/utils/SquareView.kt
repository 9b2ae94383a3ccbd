/*
 * Sizes a RelativeLayout to fit an aspect ratio inside the space its parent offers, caps the
 * height at 128dp, and then reports a square measured size equal to the smaller side. onMeasure
 * first works out finalWidth and finalHeight from the incoming specs. It then measures the
 * children with those as exact sizes, and only afterwards squares the result.
 */
package lib.wallstreetenglish.dc.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

class SquareView : RelativeLayout {

    /**
     * Ratio terms used in the integer arithmetic of init(widthMeasureSpec, heightMeasureSpec); a
     * zero mAspectRatioWidth makes that division throw.
     */
    var mAspectRatioWidth = 1
    var mAspectRatioHeight = 1
    private var finalWidth: Int = 0
    private var finalHeight: Int = 0


    constructor(context: Context) : super(context){
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        init()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes){
        init()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        init(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(finalWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(finalHeight, View.MeasureSpec.EXACTLY))
        val width = this.measuredWidth
        val height = this.measuredHeight

        // Children were measured at finalWidth by finalHeight, but the view itself reports the
        // smaller of the two on both sides, e.g. 711 by 400 becomes 400 by 400.
        val dim = Math.min(width, height)
        setMeasuredDimension(dim, dim)

    }

    private  fun init(){
    }

    fun convertDpToPixel(dp: Float, context: Context): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        // densityDpi / 160 is the pixels-per-dp factor, so 128dp at 480dpi gives 128 * 3 = 384
        // pixels.
        return dp * (metrics.densityDpi / 160f)
    }

    private fun init(widthMeasureSpec: Int, heightMeasureSpec: Int){
        val originalWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val originalHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        val calculatedHeight = originalWidth * mAspectRatioHeight / mAspectRatioWidth

        // Example with 16:9, width 1000 and height 400: calculatedHeight is 562, above 400, so the
        // width shrinks to 400 * 16 / 9 = 711 and the height stays 400.
        if (calculatedHeight > originalHeight) {
            finalWidth = originalHeight * mAspectRatioWidth / mAspectRatioHeight
            finalHeight = originalHeight
        } else {
            finalWidth = originalWidth
            finalHeight = originalWidth * mAspectRatioHeight / mAspectRatioWidth
        }
        // Cap the size at 128dp
        if(finalHeight > convertDpToPixel(128F, context)) {
            finalHeight = convertDpToPixel(128F, context).toInt()
            finalWidth = Math.min(finalWidth, convertDpToPixel(128F, context).toInt())
        }
    }
}
