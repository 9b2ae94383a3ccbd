/*
 * Shows the About screen, fixed to portrait. It renders a styled HTML title, the installed app's
 * version name, and buttons that open the terms and privacy links in an outside viewer. onCreate
 * reads the package version before it fills the version label. Both the back arrow and the system
 * back route through onBackPressed, which reports the interaction to ApplicationLifeCycleCallback
 * before the screen closes.
 */
package lib.wallstreetenglish.dc.activity.sidemenu

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.dashboardHelper.Flags
import lib.wallstreetenglish.dc.utils.Analytics
import lib.wallstreetenglish.dc.utils.ApplicationLifeCycleCallback
import lib.wallstreetenglish.dc.utils.OrientationHelper
import lib.wallstreetenglish.dc.webservices.APIconstants

class AboutActivity : AppCompatActivity() {
    /**
     * HTML markup that Html.fromHtml turns into the coloured, bold title shown in R.id.digital.
     */
    internal var text = "<font size='18'color=#01335b><b>digital</b></font> <font color=#f52839>Classroom</font>"
    var versionNumber: String? = null
    private var versionName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OrientationHelper.setOrientationPortrit(this)
        setContentView(R.layout.activity_about)
        ApplicationClass.getFileLogger()!!.i("onCreate", javaClass.getName())
        Analytics.getInstance().sendScreenName(this, Analytics.SCREEN_ABOUT)

        // Must run before the version label is set below, because it fills versionName.
        getVersionInfo()


        val t = findViewById<TextView>(R.id.about_title)
        t.typeface = ApplicationClass.getInstance()!!.typefaceSemiBold
        val t1 = findViewById<TextView>(R.id.version)
        t1.typeface = ApplicationClass.getInstance()!!.typefaceSemiBold
        val t2 = findViewById<TextView>(R.id.digital)
        t2.typeface = ApplicationClass.getInstance()!!.getmAvenirHeavy()
        val t3 = findViewById<TextView>(R.id.rights)
        t3.typeface = ApplicationClass.getInstance()!!.typefaceSemiBold

        // This is the same view as t2, so it keeps the heavy typeface set above and gets the HTML
        // text as well.
        val tv1 = findViewById<TextView>(R.id.digital)
        tv1.text = Html.fromHtml(text)

        // Holds only the localized version label, not the version name.
        versionNumber = getString(R.string.version)

        val version = findViewById<TextView>(R.id.version)
        // If the package lookup failed, versionName is still empty and the label shows only the
        // localized text.
        version.text = getString(R.string.version) +" "+versionName


        findViewById<Button>(R.id.terms_conditions).setOnClickListener {
               val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(APIconstants.TERMS_CONDITIONS)
            startActivity(i)
        }

        findViewById<Button>(R.id.privacy_policies).setOnClickListener {
                val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(APIconstants.PRIVACY_POLICY)
            startActivity(i)
        }



        // The back arrow goes through onBackPressed so it reports the same user interaction as the
        // system back button.
        findViewById<ImageView>(R.id.img_back).setOnClickListener { onBackPressed() }


    }

    /**
     * Fills versionName from the installed package, while versionCode is used only for the log
     * lines below.
     */
    private fun getVersionInfo() {
        var versionCode: Int
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            versionName = packageInfo.versionName
            // From API 28 the code is read as a long and cut to Int, while older versions use the
            // deprecated int field.
            if (Build.VERSION.SDK_INT >= 28) {
                versionCode = packageInfo.longVersionCode.toInt()
            } else {
                versionCode = packageInfo.versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            // With no package info, the code is logged as -1 and versionName keeps its empty
            // default.
            versionCode = -1
        }

        Log.d("versionName", versionName)
        Log.d("versionCode", versionCode.toString())
    }


    override fun onSupportNavigateUp(): Boolean {
        // Clears the settings-screen flag before closing, so the dashboard no longer sees the
        // settings screen as open.
        Flags.isSettingsScreen = false
        finish()
        return true
    }

    override fun onResume() {
        ApplicationClass.getFileLogger()!!.i("onResume", javaClass.getName())
        super.onResume()

    }

    override fun onPause() {
        ApplicationClass.getFileLogger()!!.i("onPause", javaClass.getName())
        super.onPause()

    }

    override fun onBackPressed() {
        // Reports the interaction together with the dashboard activity before the default back
        // handling closes this screen.
        ApplicationLifeCycleCallback.getInstance().userInteraction(this, DashboardActivity.getActivity())
        super.onBackPressed()
    }
}
