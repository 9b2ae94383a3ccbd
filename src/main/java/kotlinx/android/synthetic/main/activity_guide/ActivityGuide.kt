// Stand-in for the Kotlin Android Extensions accessors of layout/activity_guide.xml (the compiler
// plugin is gone): one property per view id that the importing activities use.
package kotlinx.android.synthetic.main.activity_guide

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.viewpager.widget.ViewPager
import lib.wallstreetenglish.dc.R

val Activity.btn_Done: Button get() = findViewById(R.id.btn_Done)
val Activity.policy_view_pager: ViewPager get() = findViewById(R.id.policy_view_pager)
val Activity.layoutDots: LinearLayout get() = findViewById(R.id.layoutDots)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
