// Stand-in for the Kotlin Android Extensions accessors of layout/activity_declare_privacy_and_terms.xml (the compiler
// plugin is gone): one property per view id that the importing activities use.
package kotlinx.android.synthetic.main.activity_declare_privacy_and_terms

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import androidx.viewpager.widget.ViewPager
import lib.wallstreetenglish.dc.R

val Activity.checkBox: CheckBox get() = findViewById(R.id.checkBox)
val Activity.policy_view_pager: ViewPager get() = findViewById(R.id.policy_view_pager)
val Activity.accept_button: Button get() = findViewById(R.id.accept_button)
val Activity.cancel_button: Button get() = findViewById(R.id.cancel_button)
