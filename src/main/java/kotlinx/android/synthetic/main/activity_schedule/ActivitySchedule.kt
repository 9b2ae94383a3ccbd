// Stand-in for the Kotlin Android Extensions accessors of layout/activity_schedule.xml (the compiler
// plugin is gone): one property per view id that the importing activities use.
package kotlinx.android.synthetic.main.activity_schedule

import android.app.Activity
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import lib.wallstreetenglish.dc.R

val Activity.scheduleClassRecyclerView: RecyclerView get() = findViewById(R.id.scheduleClassRecyclerView)
val Activity.back: ImageView get() = findViewById(R.id.back)
