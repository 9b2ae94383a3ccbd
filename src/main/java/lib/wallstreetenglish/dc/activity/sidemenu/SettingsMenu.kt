/*
 * Holds two switches, one for using mobile data and one for muting on joining, each saved through
 * SharedPreference. onCreate loads the saved values into the switches before attaching this
 * activity as their listener, so setting the starting state does not trigger onCheckedChanged. A
 * change to the mobile data switch also resets a flag and notifies the static mobileDataListener.
 * Leaving by back or up reports the interaction to ApplicationLifeCycleCallback.
 */
package lib.wallstreetenglish.dc.activity.sidemenu

import android.os.Bundle
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import kotlinx.android.synthetic.main.activity_settings_menu.*

import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.dashboardHelper.Flags
import lib.wallstreetenglish.dc.interfaces.MobileDataListener
import lib.wallstreetenglish.dc.utils.Analytics
import lib.wallstreetenglish.dc.utils.ApplicationLifeCycleCallback
import lib.wallstreetenglish.dc.utils.OrientationHelper
import lib.wallstreetenglish.dc.utils.SharedPreference

class SettingsMenu : AppCompatActivity(), CompoundButton.OnCheckedChangeListener {


    /**
     * Created in onCreate; the null checks in onCheckedChanged keep a call before that from
     * throwing.
     */
    private var sharedPreference: SharedPreference? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OrientationHelper.setOrientationPortrit(this)
        setContentView(R.layout.activity_settings_menu)
        ApplicationClass.fileLogger!!.i("onCreate", javaClass.name)

        Analytics.instance.sendScreenName(this, Analytics.SCREEN_SETTINGS)

        sharedPreference = SharedPreference(this)

        val mToolbar = findViewById<Toolbar>(R.id.toolbar_custom)
        val mTitle = mToolbar.findViewById<TextView>(R.id.header_name)
        val imgBack = mToolbar.findViewById<ImageView>(R.id.back)
        imgBack.setOnClickListener {
            onBackPressed()
        }
        mTitle.setText(R.string.settings)
        val wireless_networks = findViewById<TextView>(R.id.wireless_networks)
        wireless_networks.typeface = ApplicationClass.instance!!.typefaceRoboto

        switch_compat.switchPadding = 40
        // The checked state is set before the listener is attached, so loading the saved value is
        // neither saved again nor broadcast.
        switch_compat.isChecked = sharedPreference!!.shouldUseMobileDataInDC()
        switch_compat.setOnCheckedChangeListener(this)

        mute_switch.switchPadding = 40
        mute_switch.isChecked = sharedPreference!!.shouldMuteOnJoining()
        mute_switch.setOnCheckedChangeListener(this)

    }

    /**
     * Both switches share this listener and are told apart by view id; any other id is ignored.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {

        if (buttonView.id == R.id.switch_compat) {
            // Reset on every toggle, on or off, before the new value is saved and broadcast.
            Flags.isMobileDataAlreadyConnectedInApp = false
            if (sharedPreference != null) {
                sharedPreference!!.setUseMobileDataInDC(isChecked)
            }

            // The listener is static and may be unset, in which case only the preference changes.
            if (mobileDataListener != null) {
                mobileDataListener!!.mobileDataOfAppStateChanged(isChecked)
            }
        } else if (buttonView.id == R.id.mute_switch) {
            if (sharedPreference != null) {
                sharedPreference!!.setMuteOnJoining(isChecked)
            }
        }
    }

    /**
     * Clears Flags.isAboutScreen, reports the interaction and finishes; returning true marks the
     * up navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        Flags.isAboutScreen = false
        ApplicationLifeCycleCallback.getInstance().userInteraction(this, DashboardActivity.activity)

        finish()
        return true
    }

    override fun onResume() {
        // Writes the lifecycle event to the file logger before the default resume handling.
        ApplicationClass.fileLogger!!.i("onResume", javaClass.name)
        super.onResume()
    }

    override fun onPause() {
        ApplicationClass.fileLogger!!.i("onPause", javaClass.name)
        super.onPause()
    }

    override fun onBackPressed() {
        ApplicationLifeCycleCallback.getInstance().userInteraction(this, DashboardActivity.activity)
        super.onBackPressed()
    }

    companion object{
        /**
         * Static, so it outlives any single screen instance, and whoever sets it gets every mobile
         * data switch change from any SettingsMenu.
         */
        var mobileDataListener: MobileDataListener? = null
    }
}
