package lib.wallstreetenglish.dc.activity

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.interfaces.WebServiceListener
import lib.wallstreetenglish.dc.model.UserIdamData
import lib.wallstreetenglish.dc.utils.Analytics
import lib.wallstreetenglish.dc.utils.OrientationHelper
import lib.wallstreetenglish.dc.utils.helper.LoginFn
import lib.wallstreetenglish.dc.utils.helper.WelcomeScreenHelper

import org.json.JSONObject

/**
 * End of class. OK (or Back) goes on to the welcome screen with the next classes of the schedule
 * for a signed-on student, with the ended class marked so that it is not offered again; a student
 * who came in with a class id only is logged out.
 */
class SessionEndActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        OrientationHelper.setOrientationPortrit(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_session_end)
        ApplicationClass.fileLogger!!.i("onCreate", javaClass.name)
        Analytics.instance.sendScreenName(this, Analytics.SCREEN_SESSION_END)
        WelcomeScreenHelper.didCurrentSessionEnded = true

        findViewById<TextView>(R.id.txt_session_end_title).typeface = ApplicationClass.instance!!.typefaceSemiBold
        findViewById<TextView>(R.id.txt_session_end_msg).typeface = ApplicationClass.instance!!.typeface
        val button = findViewById<Button>(R.id.btn_session_end)
        button.typeface = ApplicationClass.instance!!.typefaceSemiBold
        button.setOnClickListener { next() }
    }

    private fun next() {
        val idamData = UserIdamData.getInstance()
        if (WelcomeScreenActivity.isIdam && idamData.ssdsId.isNotEmpty()) {
            WelcomeScreenHelper.openWelcomeScreen(this, idamData.ssdsId, idamData.userId, object : WebServiceListener {
                override fun response(jsonObject: JSONObject?) {
                }

                override fun error(title: String, message: String) {
                    LoginFn.ShowAlertDialog(title, this@SessionEndActivity)
                }
            })
        } else {
            WelcomeScreenHelper.logout(this)
        }
    }

    override fun onBackPressed() {
        next()
    }
}
