/*
 * Renders a list of upcoming classes, one row per class, showing the date, start time, class type,
 * unit or categories, and a join button. The server timer pushes ticks to this adapter, which
 * passes them on to every view holder it has created. Each holder sets its button from the time
 * left before its class starts. Clicking join shows a progress dialog and logs in for that class
 * through LoginFn. On success it opens DashboardActivity and closes the task's activities; on
 * failure it shows an alert. Call setServerTimer to attach the adapter as the timer callback
 * before ticks arrive, and call setUserId before the first click.
 */
package lib.wallstreetenglish.dc.Adapter

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.model.UpcomingClass
import lib.wallstreetenglish.dc.utils.helper.LoginFn
import lib.wallstreetenglish.dc.utils.timer.ServerTimer

/**
 * One instance serves as both the timer callback and the click listener for every join button. A
 * null classList gives zero items, but binding and clicks index it with !!.
 */
class ScheduleAdapter(private val context: Context, private val classList: List<UpcomingClass>?) : RecyclerView.Adapter<ScheduleAdapter.CustomViewHolder>(), ServerTimer.Callback, View.OnClickListener {
    private val TAG = ScheduleAdapter::class.java.simpleName

    private val classStarted = "Class Started"
    private val layoutInflater: LayoutInflater
    /**
     * When true, binding sets the button from the server clock. When false, binding leaves the
     * button as it is and only writes the start time.
     */
    var isFromWelcome = false
    var serverTimer = ServerTimer()
    /**
     * Each created holder adds itself here so that timer ticks reach it. Entries are removed only
     * in the holder's finalize.
     */
    private val customViewHolderList: ArrayList<CustomViewHolder>
    private val myTypeface: Typeface
    private val myTypefaceSemi: Typeface
    /**
     * Holds the latest dialog only, so a second click before a response replaces the reference to
     * the first.
     */
    private var pDialog: ProgressDialog? = null
    /**
     * Empty until setUserId is called; it is passed unchanged to loginSchedule.
     */
    private var userId: String

    /**
     * Sets the timer's current time and makes this adapter its callback, so later ticks arrive
     * through getTime.
     */
    fun setServerTimer(milliSec: Long) {
        serverTimer.setMilliSec(milliSec)
        serverTimer.callback = this
    }


    fun stopServerTime() {
        serverTimer.stop()
    }

    init {
        userId = ""
        customViewHolderList = ArrayList()
        layoutInflater = LayoutInflater.from(this.context)
        // These formats live in the companion object, so setting the time zone here affects every
        // adapter that shares them.
        dateFormat.timeZone = TimeZone.getDefault()
        timeFormat.timeZone = TimeZone.getDefault()
        minutesSecondsFormat.setTimeZone(TimeZone.getDefault())
        myTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/proximanova_reg.ttf")
        myTypefaceSemi = Typeface.createFromAsset(this.context.getAssets(), "fonts/proximanova_semibold.ttf")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = layoutInflater.inflate(R.layout.item_schedule_list, parent, false)
        val viewHolder = CustomViewHolder(view)
        return viewHolder
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        val uc = classList!![position]
        holder.upcomingClass = uc
        var date: Date? = null
        try {
            // Appending " GMT" lets the z pattern read the server string as UTC. If parsing fails,
            // date stays null, the date text keeps its old value, and milliSec keeps its previous
            // value (0 for a new holder).
            date = webServiceDateFormat.parse(uc.startDate + " GMT")
            holder.startDateTxt.setText(dateFormat.format(date))
            holder.milliSec = date!!.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        holder.classTypeTxt.setText(uc.classType)
        // The position goes in the tag so the shared onClick can find the matching class.
        holder.joinClassButton.setTag(position)

        if (uc.unit != null) {
            holder.unitTxt.setText("Unit " + uc.unit)
        } else {
            var unit = ""

            // Categories are joined only when the first entry is neither null nor the text "null";
            // for example, ["A","B"] becomes "A, B".
            if (uc.categories != null &&
                uc.categories!!.size > 0 &&
                uc.categories!![0] != null &&
                !uc.categories!![0].equals("null", ignoreCase = true)) {
                for (cat in uc.categories!!) {
                    unit = if (unit.isEmpty())
                        unit + cat
                    else
                        unit + ", " + cat
                }

                holder.unitTxt.setText(unit)
            } else {
                holder.unitTxt.setText("")
            }
        }

        holder.joinClassButton.setOnClickListener(this)

        // Welcome mode uses the server time against the class start, for example 5 minutes ahead
        // gives a visible disabled button.
        if (isFromWelcome)
            uiChanges(holder.joinClassButton, serverTimer.getMilliSec(), holder.milliSec, holder.startTimeTxt)
        else
            holder.startTimeTxt.setText(if (date != null) timeFormat.format(date) else "")
    }


    override fun getItemCount(): Int {
        return classList?.size ?: 0
    }

    /**
     * Fans each timer tick out to every registered holder, whether or not it is currently bound.
     */
    override fun getTime(milliSec: Long) {
        for (holder in customViewHolderList) {
            holder.getTime(milliSec)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_join_session -> {
                val position = v.tag as Int
                val uc = classList!![position]

                // With no class id the click is ignored and no dialog appears.
                val cId = uc.classId ?: return

                showProgressDialog(context)

                // Each callback hides the progress dialog before showing its result.
                LoginFn.loginSchedule(context, cId, userId, object : LoginFn.LoginSplashInterface {
                    override fun internet(title: String, message: String) {
                        hideProgressDialog()
                        showAlertDialog(context, title)
                    }

                    override fun success() {
                        hideProgressDialog()
                        val intent = Intent(context, DashboardActivity::class.java)
                        // The cast throws unless context is an Activity.
                        context.startActivity(intent)
                        (context as Activity).finishAffinity()
                    }

                    override fun error(error: LoginFn.ERROR) {
                        hideProgressDialog()
                        // Known login errors get their own message; any other error is reported as
                        // a network problem.
                        when (error) {
                            LoginFn.ERROR.NO_CLASS -> showAlertDialog(context, "We have cancelled your class.\nPlease contact your center for more details")
                            LoginFn.ERROR.TWENTY_LATE -> showAlertDialog(context, "You are late to join the class")
                            LoginFn.ERROR.EXPELLED -> showAlertDialog(context, "You are expelled from class")
                            LoginFn.ERROR.TEACHER_END, LoginFn.ERROR.CLASS_ENDED -> showAlertDialog(context, "Class has been ended")
                            else -> showAlertDialog(context, "Network problem")
                        }
                    }
                })
            }
        }
    }

    fun setUserId(userId: String) {
        this.userId = userId
    }

    inner class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ServerTimer.Callback {
        internal var upcomingClass: UpcomingClass? = null
        internal var milliSec: Long = 0

        internal val classTypeTxt: TextView = itemView.findViewById<View>(R.id.classTypeTextView) as TextView
        internal val startDateTxt: TextView = itemView.findViewById<View>(R.id.startDateTextView) as TextView
        internal val startTimeTxt: TextView = itemView.findViewById<View>(R.id.startTimeTextView) as TextView
        internal val unitTxt: TextView = itemView.findViewById<View>(R.id.unitTextView) as TextView
        internal val joinClassButton: Button = itemView.findViewById<View>(R.id.btn_join_session) as Button
        init {
            classTypeTxt.typeface = myTypeface
            startDateTxt.typeface = myTypefaceSemi
            startTimeTxt.typeface = myTypefaceSemi
            joinClassButton.typeface = myTypefaceSemi
            unitTxt.typeface = myTypeface
            // Registration happens once per holder creation, not on each bind, so recycled holders
            // are not added again.
            customViewHolderList.add(this)
        }

        /**
         * Removal waits for garbage collection, and the list keeps a strong reference to each
         * holder.
         */
        protected fun finalize() {
            if (customViewHolderList != null) {
                customViewHolderList.remove(this)
            }
        }

        override fun getTime(milliSec: Long) {
            // Only disabled or hidden buttons are checked again, so once a button is enabled,
            // later ticks no longer change it.
            if (!joinClassButton.isEnabled || joinClassButton.visibility == View.GONE) {
                uiChanges(joinClassButton, milliSec, this.milliSec, startTimeTxt)
            }
        }
    }

    enum class STATUS_BUTTON {
        NO_BUTTON, BUTTON_DISABLE, BUTTON_ENABLE, CLASS_STARTED
    }

    /**
     * cTime is the milliseconds left until the class starts; a negative value means the class has
     * already begun.
     */
    private fun uiChanges(
        joinClassButton: Button,
        currentTime: Long,
        classTime: Long,
        timeTextView: TextView
    ) {
        val cTime = classTime - currentTime
        joinClassButton(joinClassButton, cTime)
        timeStartTextView(timeTextView, cTime, classTime)
    }

    /**
     * The two enabled states look the same; only NO_BUTTON hides the button, and both disabled
     * states use the disabled colour.
     */
    private fun joinClassButton(joinClassButton: Button, cTime: Long) {
        val join_button = getJoinButton(cTime)
        when (join_button) {
            STATUS_BUTTON.NO_BUTTON -> {
                joinClassButton.setBackgroundResource(R.color.disabled_people)
                joinClassButton.visibility = View.GONE
                joinClassButton.isEnabled = false
            }
            STATUS_BUTTON.CLASS_STARTED ->
                run {
                    joinClassButton.setBackgroundResource(R.color.blue)
                    joinClassButton.isEnabled = true
                    joinClassButton.visibility = View.VISIBLE
                }
            STATUS_BUTTON.BUTTON_DISABLE -> {
                joinClassButton.setBackgroundResource(R.color.disabled_people)
                joinClassButton.isEnabled = false
                joinClassButton.visibility = View.VISIBLE
            }
            STATUS_BUTTON.BUTTON_ENABLE -> {
                joinClassButton.setBackgroundResource(R.color.blue)
                joinClassButton.isEnabled = true
                joinClassButton.visibility = View.VISIBLE
            }
        }
    }

    private fun timeStartTextView(
        startTimeTxt: TextView,
        cTime: Long,
        startTime: Long
    ) {
        // The text always shows the start time as HH:mm, not a countdown.
        startTimeTxt.text = timeFormat.format(Date(startTime))
    }


    // Enabled from one minute before start, shown disabled up to ten minutes before, hidden earlier
    private fun getJoinButton(difference: Long): STATUS_BUTTON {
        // For example, -1 ms gives CLASS_STARTED, 60000 gives BUTTON_ENABLE, 600000 gives
        // BUTTON_DISABLE, and 600001 gives NO_BUTTON.
        return if (difference < 0) STATUS_BUTTON.CLASS_STARTED else if (difference <= 1 * 60 * 1000) STATUS_BUTTON.BUTTON_ENABLE else if (difference > 1 * 60 * 1000 && difference <= 10 * 60 * 1000) STATUS_BUTTON.BUTTON_DISABLE else STATUS_BUTTON.NO_BUTTON
    }


    /**
     * The dialog cannot be cancelled, so only OK closes it. Tablets get a positive button and
     * other devices a neutral one.
     */
    fun showAlertDialog(context: Context, Message: String) {
        val builder = AlertDialog.Builder(context)
        val alertDialog = builder.create()
        alertDialog.setMessage(Message)
        alertDialog.setCancelable(false)

        if (context.resources.getBoolean(R.bool.is_tablet)) {
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK")
            { dialog, which -> dialog.cancel() }
        } else {
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK")
            { dialog, which -> dialog.cancel() }
        }

        alertDialog.show()
    }

    private fun showProgressDialog(context: Context) {
        pDialog = ProgressDialog(context)
        pDialog!!.setMessage("Loading...")
        pDialog!!.setCancelable(false)
        try {
            // Showing is wrapped so that a failure to show is logged instead of thrown.
            pDialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun hideProgressDialog() {
        try {
            // After the first show, the dismiss always targets the most recent dialog.
            if (pDialog != null)
                pDialog!!.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * These formats use Locale.ENGLISH, so day and month names are English whatever the device
     * locale.
     */
    companion object {

        var webServiceDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss z", Locale.ENGLISH)
        var dateFormat: SimpleDateFormat = SimpleDateFormat("EEEE, MMM dd, yyyy", Locale.ENGLISH)
        var timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)
        var minutesSecondsFormat: SimpleDateFormat = SimpleDateFormat("mm:ss", Locale.ENGLISH)
    }

}
