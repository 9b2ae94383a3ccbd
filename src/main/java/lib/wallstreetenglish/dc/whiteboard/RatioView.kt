/*
 * Lays out its children inside the largest box of the chosen aspect ratio, 16:9 unless changed,
 * that fits in the space the parent offers.
 */
package lib.wallstreetenglish.dc.whiteboard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

class RatioView : RelativeLayout {


    private var finalWidth: Int = 0
    private var finalHeight: Int = 0
    /**
     * Public so the ratio can be changed; a new value takes effect at the next measure pass.
     * Neither value may be zero, since each is used as a divisor.
     */
    var mAspectRatioWidth = 16
    var mAspectRatioHeight = 9


    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        init(widthMeasureSpec, heightMeasureSpec)
        // The fitted size is passed down as EXACTLY specs, so RelativeLayout measures its children
        // against it.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(finalWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(finalHeight, View.MeasureSpec.EXACTLY))
    }

    /**
     * Integer fitting of the box: at 4:3, an offer of 800 by 800 gives a height of 800*3/4 = 600,
     * which fits, so the result is 800 by 600.
     */
    private fun init(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val originalWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val originalHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        val calculatedHeight = originalWidth * mAspectRatioHeight / mAspectRatioWidth
        if (calculatedHeight > originalHeight) {
            finalWidth = originalHeight * mAspectRatioWidth / mAspectRatioHeight
            finalHeight = originalHeight
        } else {
            finalWidth = originalWidth
            finalHeight = calculatedHeight
        }
    }


}
