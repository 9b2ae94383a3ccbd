/*
 * Shows the update screen, choosing between a forced-update panel and an optional new-version
 * panel from JSON passed in the launching intent. onCreate locks portrait, inflates the layout,
 * logs and reports the screen, then applies fonts and reads the extras. Fonts and extras are
 * handled only after setContentView, because both steps look up views. The update button opens the
 * store listing, and the skip text tries LoginFn with the ids from the extras. A successful login
 * goes to the dashboard, while a login error or a missing id goes to the login screen, and every
 * path finishes this activity.
 */
package lib.wallstreetenglish.dc.activity

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.utils.Analytics
import lib.wallstreetenglish.dc.utils.AppConstants
import lib.wallstreetenglish.dc.utils.OrientationHelper
import lib.wallstreetenglish.dc.utils.RedirectToStore
import lib.wallstreetenglish.dc.utils.SharedPreference
import lib.wallstreetenglish.dc.utils.helper.LoginFn

import org.json.JSONException
import org.json.JSONObject

class ForceUpdateActivity : AppCompatActivity() {
    /**
     * Holds the parsed update payload; it is set as soon as the extra parses as JSON, even if the
     * "data" lookup then fails.
     */
    private var jsonObject: JSONObject? = null

    private var myTypeface: Typeface? = null
    private var myTypefaceSemi: Typeface? = null
    private var myTypefaceBold: Typeface? = null

    // Id of the user who may skip the update and log in directly
    private var userId: String? = null

    // Activity id the user was redirected with
    private var activityId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OrientationHelper.setOrientationPortrit(this)
        setContentView(R.layout.activity_force_update)
        ApplicationClass.fileLogger!!.i("onCreate", javaClass.name)

        Analytics.instance.sendScreenName(this, Analytics.SCREEN_FORCE_UPDATE)
        setFontFamily()
        getData()

        val btnUpdate = findViewById<Button>(R.id.btn_update)
        btnUpdate.setOnClickListener { RedirectToStore.openAppInGooglePlay(this) }

        val txtSkipBtn = findViewById<TextView>(R.id.tv_skip)
        txtSkipBtn.setOnClickListener {
            // Both ids must be present; if either extra was missing, no login is tried and the
            // login screen opens directly.
            if (userId != null && activityId != null) {
                LoginFn.login(this@ForceUpdateActivity, userId!!, activityId!!, object : LoginFn.LoginInterface {
                    override fun success() {
                        startActivity(Intent(this@ForceUpdateActivity, DashboardActivity::class.java))
                        finish()
                    }

                    override fun error(error: LoginFn.ERROR) {
                        when (error) {

                            LoginFn.ERROR.ACTIVITYID -> {

                            }

                            LoginFn.ERROR.USERID -> {

                            }

                            LoginFn.ERROR.OTHERS -> {

                            }
                            else -> {}
                        }
                        // Every error kind ends here, so the user is always sent to the login
                        // screen and this screen closes.
                        startActivity(Intent(this@ForceUpdateActivity, LoginActivity::class.java))
                        finish()
                    }
                })
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
        }
    }

    /**
     * Reads the launch extras: the ids are kept for the skip button, and the payload picks the
     * panel. For example, {"data":{"forceupdate":true}} shows the forced panel, and false shows
     * the new-version panel.
     */
    private fun getData() {
        val bundle = intent.extras
        if (bundle != null) {
            userId = bundle.getString(AppConstants.USER_ID, null)
            activityId = bundle.getString(AppConstants.ACTIVITY_ID, null)
        }

        try {
            // With no extras or no payload extra, this returns early and both panels keep the
            // visibility set in the layout.
            val data = bundle?.getString(AppConstants.FORCE_UPDATE_DATA) ?: return
            jsonObject = JSONObject(data)
            val updateData = jsonObject!!.getJSONObject("data")

            // getBoolean throws JSONException if the key is missing or not a boolean; the catch
            // below then leaves the panels unchanged.
            if (updateData.getBoolean("forceupdate")) {
                // Only a forced update clears the stored review data before its panel is shown.
                SharedPreference(this).clearReviewData()
                findViewById<LinearLayout>(R.id.linear_new_version).visibility = View.GONE
                findViewById<LinearLayout>(R.id.linear_forced_version).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.linear_forced_version).visibility = View.GONE
                findViewById<LinearLayout>(R.id.linear_new_version).visibility = View.VISIBLE
            }
        } catch (e: JSONException) {
            // Malformed JSON is only logged; the screen still shows and both buttons keep working.
            e.printStackTrace()
        }

    }

    /**
     * Loads the Proxima Nova typefaces from assets and applies them to the views.
     */
    private fun setFontFamily() {
        // Typeface.createFromAsset loads each font file from the app assets and throws at runtime
        // if the asset is missing.
        myTypeface = Typeface.createFromAsset(assets, "fonts/proximanova_reg.ttf")
        myTypefaceSemi = Typeface.createFromAsset(assets, "fonts/proximanova_semibold.ttf")
        myTypefaceBold = Typeface.createFromAsset(assets, "fonts/proximanova_bold.ttf")

        //Set fonts to view
        findViewById<TextView>(R.id.tv_update).typeface = myTypefaceBold
        findViewById<TextView>(R.id.tv_new_version).typeface = myTypefaceSemi
        findViewById<TextView>(R.id.tv_skip).typeface = myTypefaceSemi
        findViewById<TextView>(R.id.tv_better).typeface = myTypefaceSemi
        findViewById<TextView>(R.id.tv_update_desc).typeface = myTypeface
        findViewById<Button>(R.id.btn_update).typeface = myTypefaceSemi
    }
}
