// Stand-in for the Kotlin Android Extensions accessors of layout/activity_login.xml (the compiler
// plugin is gone): one property per view id that the importing activities use.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import lib.wallstreetenglish.dc.R

val Activity.ed_UserName: EditText get() = findViewById(R.id.ed_UserName)
val Activity.ed_ActivityId: EditText get() = findViewById(R.id.ed_ActivityId)
val Activity.btn_Login: Button get() = findViewById(R.id.btn_Login)
