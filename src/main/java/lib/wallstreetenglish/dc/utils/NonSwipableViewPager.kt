/*
 * ViewPager whose user swipes can be turned off: while isSwippable is false, the default, both
 * touch hooks return false, so the pager neither intercepts nor consumes touches and child views
 * still receive them.
 */
package lib.wallstreetenglish.dc.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NonSwipableViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    var isSwippable = false

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (isSwippable) {
            super.onTouchEvent(ev)
        } else false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isSwippable) {
            super.onInterceptTouchEvent(ev)
        } else false
    }

}
