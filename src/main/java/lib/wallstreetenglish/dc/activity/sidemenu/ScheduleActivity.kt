/*
 * Shows the user's scheduled classes in a RecyclerView, loaded from the network each time the
 * screen is created. onCreate picks a layout manager for the current orientation, binds a
 * ScheduleAdapter to the shared classList and then calls callWebservice. callWebservice resolves a
 * user id, validates server time and only then requests the schedule, whose response loadData
 * parses back into classList. Request errors open an alert that either retries the whole chain or
 * closes the screen. onConfigurationChanged swaps between a single column and a three-column grid.
 */
package lib.wallstreetenglish.dc.activity.sidemenu

import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_schedule.*

import lib.wallstreetenglish.dc.Adapter.GridSpacingItemDecoration
import lib.wallstreetenglish.dc.Adapter.ScheduleAdapter
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.dashboardHelper.Flags
import lib.wallstreetenglish.dc.interfaces.WebServiceListener
import lib.wallstreetenglish.dc.model.UpcomingClass
import lib.wallstreetenglish.dc.model.UserIdamData
import lib.wallstreetenglish.dc.model.UserWelcomeData
import lib.wallstreetenglish.dc.utils.Analytics
import lib.wallstreetenglish.dc.utils.AppConstants
import lib.wallstreetenglish.dc.utils.ApplicationLifeCycleCallback
import lib.wallstreetenglish.dc.utils.Dialog
import lib.wallstreetenglish.dc.utils.OrientationHelper
import lib.wallstreetenglish.dc.utils.helper.WelcomeScreenHelper
import lib.wallstreetenglish.dc.webservices.WebService

import org.json.JSONException
import org.json.JSONObject

class ScheduleActivity : AppCompatActivity() {

    /**
     * Created in onCreate and used with !! by the network callbacks, so those callbacks assume
     * onCreate has already run.
     */
    var scheduleAdapter: ScheduleAdapter? = null

    /**
     * Read from the launching intent's extras and false when there are none; when true, the
     * adapter also gets the server timestamp and user id before the schedule request.
     */
    var isFromWelcome = false

    /**
     * The adapter holds this same list, so loadData changes it in place and then notifies the
     * adapter instead of handing over a new list.
     */
    private val classList: ArrayList<UpcomingClass> = ArrayList()

    /**
     * One shared instance, so the object added for landscape is the same one removed for portrait;
     * its 3 matches the grid's span count.
     */
    private var decoration: GridSpacingItemDecoration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OrientationHelper.setOrientationPortrit(this)
        setContentView(R.layout.activity_schedule)
        // Built here because onConfigurationChanged dereferences it with !!.
        decoration = GridSpacingItemDecoration(3, resources.getDimensionPixelOffset(R.dimen.schedule_margin), true)

        ApplicationClass.fileLogger!!.i("onCreate", javaClass.name)

        if (intent != null && intent.extras != null) {
            isFromWelcome = intent.extras!!.getBoolean(AppConstants.FROM_WELCOME)
        }
        Analytics.instance.sendScreenName(this, Analytics.SCREEN_SCHEDULE)
        // The first layout follows the orientation at creation; later rotations go through
        // onConfigurationChanged.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            scheduleClassRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        } else {
            scheduleClassRecyclerView.layoutManager = GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false)
        }

        scheduleAdapter = ScheduleAdapter(this, classList)
        scheduleAdapter!!.isFromWelcome = isFromWelcome
        scheduleClassRecyclerView.adapter = scheduleAdapter

        back.setOnClickListener { onBackPressed() }

        callWebservice()
    }

    private fun callWebservice() {
        // Stays empty when none of the three sources below gives a non-empty id.
        var userId: String = ""

        // Prefer the SSDS id, then the stored user id, then the welcome data user id
        if (!UserIdamData.getInstance().ssdsId.equals("", ignoreCase = true)) {
            userId = UserIdamData.getInstance().ssdsId
        } else if (ApplicationClass.instance!!.userDataInstance.userId != null &&
            !ApplicationClass.instance!!.userDataInstance.userId.equals("", ignoreCase = true)) {
            userId = ApplicationClass.instance!!.userDataInstance.userId

        } else if (UserWelcomeData.instance.userId != null && !UserWelcomeData.instance.userId.equals("", ignoreCase = true))
            userId = UserWelcomeData.instance.userId
        val finalUserId = userId

        // When checkQuickSlotUser returns true for the id, no request is made and the list is
        // hidden and left empty.
        if (!AppConstants.checkQuickSlotUser(finalUserId)) {
            // The schedule request is nested in this callback, so it starts only after the time
            // check succeeds; a time-check error ends the chain at the error handler.
            WebService.validateServerTime(this, TAG, object : WebServiceListener {
                override fun response(jsonObject: JSONObject?) {

                    if (isFromWelcome) {
                        // getLong throws JSONException if the response has no usable "timestamp",
                        // and nothing here catches it.
                        scheduleAdapter!!.setServerTimer(jsonObject!!.getLong("timestamp"))
                        scheduleAdapter!!.setUserId(finalUserId)
                    }
                    WebService.schedule(this@ScheduleActivity, TAG, finalUserId, object : WebServiceListener {
                        override fun response(jsonObject: JSONObject?) {
                            loadData(jsonObject!!)
                        }

                        // A title of "AuthFailure", in any case, shows the authentication failure
                        // dialog; any other title opens the retry alert with the title as its
                        // message.
                        override fun error(title: String, message: String) {
                            if (title.equals("AuthFailure", ignoreCase = true)) {
                                Dialog.showAuthenticationFailureMessage(this@ScheduleActivity)
                            } else {
                                ShowAlertDialog(this@ScheduleActivity, title)
                            }
                        }
                    })
                }

                override fun error(title: String, message: String) {
                    if (title.equals("AuthFailure", ignoreCase = true)) {
                        Dialog.showAuthenticationFailureMessage(this@ScheduleActivity)
                    } else {
                        ShowAlertDialog(this@ScheduleActivity, title)
                    }
                }
            })
        } else {
            scheduleClassRecyclerView.visibility = View.GONE
        }
    }

    /**
     * Builds a non-cancelable alert: OK closes it and finishes the activity, and Retry runs
     * callWebservice again, starting from the user id lookup.
     */
    fun ShowAlertDialog(context: Context, message: String) {
        val dialog = android.app.AlertDialog.Builder(context).create()

        dialog.setMessage(message)
        dialog.setCancelable(false)
        dialog.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, "OK",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.cancel()
                    finish()
                })

        dialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Retry",
                DialogInterface.OnClickListener { dialog, which ->
                    callWebservice()
                    dialog.cancel()
                })

        // An exception from show() is only printed, so a failing alert does not end the callback
        // with a crash.
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Clears first so a retry does not duplicate entries. The list is filled only for status 200,
     * a msg equal to the expected text ignoring case, and a totalItemCount above 0; for example,
     * status 500 or a count of 0 hides the list and leaves it empty.
     */
    internal fun loadData(jsonObject: JSONObject) {
        this.classList.clear()

        try {
            if (jsonObject.getInt("status") == 200 && jsonObject.getString("msg").equals("Status code returned by SnB api", ignoreCase = true)) {
                if (jsonObject.getJSONObject("data").getInt("totalItemCount") > 0) {
                    val jsonArray = jsonObject.getJSONObject("data").getJSONArray("elements")
                    // The loop runs over the array's actual length, not over totalItemCount.
                    val len = jsonArray.length()

                    for (i in 0 until len) {
                        this.classList.add(WelcomeScreenHelper.convertJsonToObject(jsonArray.getJSONObject(i)))
                    }

                    if (classList.size > 0) {
                        scheduleClassRecyclerView.visibility = View.VISIBLE
                    } else {
                        scheduleClassRecyclerView.visibility = View.GONE
                    }
                } else {
                    scheduleClassRecyclerView.visibility = View.GONE
                }
            } else {
                scheduleClassRecyclerView.visibility = View.GONE
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Runs on every path, including after a parse error, so the adapter always shows the
        // cleared or refilled list.
        scheduleAdapter!!.notifyDataSetChanged()
    }

    /**
     * Reports the interaction and clears Flags.isScheduleScreen before the default back handling
     * finishes the activity.
     */
    override fun onBackPressed() {
        ApplicationLifeCycleCallback.getInstance().userInteraction(this, DashboardActivity.activity)
        Flags.isScheduleScreen = false
        super.onBackPressed()
    }

    override fun onDestroy() {
        if (scheduleAdapter != null) {
            // Stops the adapter's server timer before the activity goes away.
            scheduleAdapter!!.stopServerTime()
        }
        super.onDestroy()
    }

    /**
     * Landscape switches to a three-column grid and adds the spacing decoration; portrait returns
     * to one column and removes it. Any other orientation changes neither, but the adapter is
     * still refreshed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            scheduleClassRecyclerView.layoutManager = GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false)
            if (scheduleClassRecyclerView != null) {
                scheduleClassRecyclerView.addItemDecoration(decoration!!)
            }
        } else if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            scheduleClassRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            if (scheduleClassRecyclerView != null) {
                scheduleClassRecyclerView.removeItemDecoration(decoration!!)
            }
        }

        if (scheduleAdapter != null)
            scheduleAdapter!!.notifyDataSetChanged()
    }

    companion object {
        /**
         * Passed as the tag to both WebService requests.
         */
        val TAG = ScheduleActivity::class.java.simpleName
    }

}
