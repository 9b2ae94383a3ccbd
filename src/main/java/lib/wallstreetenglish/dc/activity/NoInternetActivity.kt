/*
 * Shows a fallback screen when the app cannot connect, from which the user can retry joining the
 * class or use the side drawer. onCreate wires the join button, restyles the drawer menu titles
 * and fills the drawer header from the launching intent's extras. joinClass hides the content
 * behind a progress bar and calls LoginFn.loginSplash with the user and activity ids from the same
 * intent. Its callback either restores the content and shows a dialog, or opens the welcome or
 * dashboard screen and finishes this one. Picking a drawer item sets a Flags marker, reports to
 * ApplicationLifeCycleCallback and starts the matching screen.
 */
package lib.wallstreetenglish.dc.activity

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.activity.sidemenu.AboutActivity
import lib.wallstreetenglish.dc.activity.sidemenu.GuideActivity
import lib.wallstreetenglish.dc.activity.sidemenu.ScheduleActivity
import lib.wallstreetenglish.dc.activity.sidemenu.SettingsMenu
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.dashboardHelper.Flags
import lib.wallstreetenglish.dc.utils.AppConstants
import lib.wallstreetenglish.dc.utils.ApplicationLifeCycleCallback
import lib.wallstreetenglish.dc.utils.CustomTypefaceSpan
import lib.wallstreetenglish.dc.utils.Dialog
import lib.wallstreetenglish.dc.utils.helper.LoginFn
import lib.wallstreetenglish.dc.utils.helper.WelcomeScreenHelper

class NoInternetActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    //region Global Members
    var drawerLayout: DrawerLayout? = null
    var navigationView: NavigationView? = null
    var toolbar: Toolbar? = null
    var toolBarView: View? = null
    //endregion

    companion object {
        /**
         * These are the intent extra keys for the header values. getStringExtra returns null for a
         * missing key, so the header text views then get null text.
         */
        const val FULL_NAME = "FULL_NAME"
        const val INITIALS = "INITIALS"
        const val PROFILE_IMAGE_PATH = "PROFILE_IMAGE_PATH"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_internet)



        // The button is the only way to retry. joinClass can run again after any callback that
        // shows the content again.
        findViewById<AppCompatButton>(R.id.joinClassButton).setOnClickListener {
            joinClass()
        }

        drawerLayout = findViewById(R.id.drawer_layout)

        navigationView = findViewById(R.id.nav_view)
        navigationView?.setNavigationItemSelectedListener(this)
        navigationView?.menu?.apply {
            for (i in 0 until size()) {
                val mi = getItem(i)

                // apply the semi-bold typeface to each menu title
                val string = SpannableString(mi.title)
                // The span covers the whole title, from 0 to length. The `!!` throws if
                // ApplicationClass has no instance yet.
                string.setSpan(CustomTypefaceSpan(ApplicationClass.getInstance()!!.typefaceSemiBold), 0, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                mi.title = string
            }
        }
        findViewById<ImageView>(R.id.img_menu).setOnClickListener {
            drawerLayout?.openDrawer(Gravity.START)
        }


        // Hiding these items means they cannot be picked here, so the dummuyItem branch in
        // onNavigationItemSelected is not reached from this screen.
        navigationView?.menu?.findItem(R.id.dummuyItem)?.isVisible = false
        navigationView?.menu?.findItem(R.id.help)?.isVisible = false


        // Header index 0 is the drawer's first header. The safe calls skip the header if the
        // layout has none.
        navigationView?.getHeaderView(0)?.apply {
            findViewById<TextView>(R.id.txt_user_intials)?.text = intent.getStringExtra(INITIALS)
            findViewById<TextView>(R.id.txt_user_name)?.text = intent.getStringExtra(FULL_NAME)
        }

        // There are three cases. A null path leaves the image at its layout default. An empty path
        // makes it INVISIBLE, which keeps its space. Any other path makes it VISIBLE and loads it
        // with Picasso.
        val profileURL = intent.getStringExtra(PROFILE_IMAGE_PATH)
        if (profileURL != null) {

            if (profileURL != "") {
                findViewById<CircleImageView>(R.id.profile_image)?.apply {
                    visibility = View.VISIBLE
                    // Picasso is given DashboardActivity.activity as its context, not this
                    // activity.
                    Picasso.with(DashboardActivity.activity).load(profileURL).into(this)
                }

            } else {
                findViewById<ImageView>(R.id.profile_image)?.visibility = View.INVISIBLE
            }


        }
    }

    //region JoinClass
    private fun joinClass() {

        // Content is hidden and the progress bar shown before the login call. The internet
        // callback and the OTHERS error case reverse both steps.
        findViewById<LinearLayout>(R.id.contentLinearLayout).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // The user and activity ids come from the intent that launched this screen and may be null
        // if those extras are absent.
        LoginFn.loginSplash(this, intent.getStringExtra(AppConstants.USER_ID), intent.getStringExtra(AppConstants.ACTIVITY_ID),
                object : LoginFn.LoginSplashInterface {
                    // The content comes back and the title text is shown as the dialog message.
                    // The dialog cannot be cancelled by back or an outside tap, only by pressing
                    // Ok.
                    override fun internet(title: String, message: String) {

                        findViewById<LinearLayout>(R.id.contentLinearLayout).visibility = View.VISIBLE
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        val alertDialog = android.app.AlertDialog.Builder(this@NoInternetActivity)

                        alertDialog
                                .setMessage(title)
                                .setCancelable(false)
                                .setPositiveButton("Ok", { dialog, _ ->
                                    dialog.cancel()

                                })
                                .create()
                                .show()

                    }

                    override fun success() {
                        Log.d(DashboardActivity.TAG, "Done Reconnect App ")

                        // Session-ended is checked before expelled. If both are true, the welcome
                        // screen opens with SESSION_ENDED true and STUDENT_EXPELLED false.
                        if (ApplicationClass.getInstance()!!.userDataInstance.didSessionEnded()) {
                            startActivity(Intent(this@NoInternetActivity, WelcomeScreenActivity::class.java).apply {
                                putExtra(WelcomeScreenHelper.SESSION_ENDED, true)
                                putExtra(WelcomeScreenHelper.STUDENT_EXPELLED, false)
                            })
                        } else if (ApplicationClass.getInstance()!!.userDataInstance.isUserExpelled()) {

                            startActivity(Intent(this@NoInternetActivity, WelcomeScreenActivity::class.java).apply {
                                putExtra(WelcomeScreenHelper.SESSION_ENDED, false)
                                putExtra(WelcomeScreenHelper.STUDENT_EXPELLED, true)

                            })

                        } else {
                            // If the session has not ended and the student is not expelled, the
                            // user goes back to the dashboard.
                            startActivity(Intent(this@NoInternetActivity, DashboardActivity::class.java))
                        }
                        // finish runs on every success path, so pressing back on the next screen
                        // does not return here.
                        finish()


                    }

                    override fun error(error: LoginFn.ERROR) {
                        // Only OTHERS restores the content and shows the connection dialog. Any
                        // other ERROR value falls to the empty branch, so the screen keeps the
                        // progress state set by joinClass.
                        when (error) {
                            LoginFn.ERROR.OTHERS -> {
                                findViewById<LinearLayout>(R.id.contentLinearLayout).visibility = View.VISIBLE
                                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                                val alertDialog = android.app.AlertDialog.Builder(this@NoInternetActivity)

                                alertDialog
                                        .setMessage("Please check your internet connection and try again.")
                                        .setCancelable(false)
                                        .setPositiveButton("Ok", { dialog, _ ->
                                            dialog.cancel()

                                        })
                                        .create()
                                        .show()
                            }
                            else -> {}
                        }
                    }

                })
    }
    //endregion

    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        // Each screen branch sets its Flags marker and passes a new instance of the target
        // activity class to userInteraction before starting it.
        when (item.itemId) {
            R.id.schedule -> {
                Flags.isScheduleScreen = true
                ApplicationLifeCycleCallback.getInstance().userInteraction(ScheduleActivity(), this)
                startActivity(Intent(this, ScheduleActivity::class.java))
            }

            R.id.guide -> {
                Flags.isGuideScreen = true
                ApplicationLifeCycleCallback.getInstance().userInteraction(GuideActivity(), this)
                startActivity(Intent(this, GuideActivity::class.java).apply {
                    // The guide screen receives from_dashboard as true even when it is opened from
                    // this screen.
                    putExtra("from_dashboard", true)
                })
            }

            R.id.settings -> {
                ApplicationLifeCycleCallback.getInstance().userInteraction(SettingsMenu(), this)
                Flags.isSettingsScreen = true
                startActivity(Intent(this, SettingsMenu::class.java))
            }

            R.id.about -> {
                Flags.isAboutScreen = true
                ApplicationLifeCycleCallback.getInstance().userInteraction(AboutActivity(), this)
                startActivity(Intent(this, AboutActivity::class.java).apply {
                    // The extra is keyed by DashboardActivity.TAG with the value "activity".
                    putExtra(DashboardActivity.TAG, "activity")
                })
            }

            // The drawer is closed before the logout dialog appears. Any exception from either
            // step is printed instead of crashing the activity.
            R.id.logout -> try {
                drawerLayout?.closeDrawer(Gravity.START)
                Log.d(DashboardActivity.TAG, "logout ")

                Dialog.showLogoutMessage(this)

            } catch (e: Exception) {
                e.printStackTrace()
            }

            R.id.dummuyItem -> try {
                Log.d(DashboardActivity.TAG, "dummuyItem ")
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // The drawer is closed after every selection, including ids no branch matches. For logout
        // this is a second close.
        try {
            drawerLayout?.closeDrawer(Gravity.START)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Returning false tells NavigationView not to show the item as selected. The drawer
        // therefore keeps no highlighted item.
        return false
    }

}
