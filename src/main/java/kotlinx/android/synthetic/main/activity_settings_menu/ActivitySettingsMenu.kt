// Stand-in for the Kotlin Android Extensions accessors of layout/activity_settings_menu.xml (the compiler
// plugin is gone): one property per view id that the importing activities use.
package kotlinx.android.synthetic.main.activity_settings_menu

import android.app.Activity
import androidx.appcompat.widget.SwitchCompat
import lib.wallstreetenglish.dc.R

val Activity.switch_compat: SwitchCompat get() = findViewById(R.id.switch_compat)
val Activity.mute_switch: SwitchCompat get() = findViewById(R.id.mute_switch)
