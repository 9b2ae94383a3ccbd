/*
 * Shows a student's next class on the welcome screen and opens the side-menu screens. On resume it
 * loads class data through WelcomeScreenHelper, using one path when UserIdamData has an ssdsId and
 * another otherwise. setUpClass then reads flags from the launch extras and shows one of three
 * panels: session available, session unavailable or expelled. For an upcoming class, checkTimeLeft
 * chains a one-shot CountDownTimer, a per-second countdown and a delayed Runnable that marks the
 * student as late. The join button's label decides what redirect does, and onDestroy cancels every
 * timer and posted callback.
 */
package lib.wallstreetenglish.dc.activity

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.activity.sidemenu.AboutActivity
import lib.wallstreetenglish.dc.activity.sidemenu.GuideActivity
import lib.wallstreetenglish.dc.activity.sidemenu.ScheduleActivity
import lib.wallstreetenglish.dc.activity.sidemenu.SettingsMenu
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.broardcastreceiver.ConnectivityReceiver
import lib.wallstreetenglish.dc.dashboardHelper.Flags
import lib.wallstreetenglish.dc.interfaces.MobileDataListener
import lib.wallstreetenglish.dc.interfaces.WebServiceListener
import lib.wallstreetenglish.dc.model.UpcomingClass
import lib.wallstreetenglish.dc.model.UserData
import lib.wallstreetenglish.dc.model.UserIdamData
import lib.wallstreetenglish.dc.utils.Analytics
import lib.wallstreetenglish.dc.utils.AppConstants
import lib.wallstreetenglish.dc.utils.ApplicationLifeCycleCallback
import lib.wallstreetenglish.dc.utils.CustomTypefaceSpan
import lib.wallstreetenglish.dc.utils.Dialog
import lib.wallstreetenglish.dc.utils.OrientationHelper
import lib.wallstreetenglish.dc.utils.SharedPreference
import lib.wallstreetenglish.dc.utils.helper.LoginFn
import lib.wallstreetenglish.dc.utils.helper.WelcomeScreenHelper
import lib.wallstreetenglish.dc.utils.timer.WaitTimeToSessionStart
import lib.wallstreetenglish.dc.webservices.WebService
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class WelcomeScreenActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, MobileDataListener {

    private lateinit var txtUserName: TextView
    private lateinit var txtUserNameIntials: TextView
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navigationView: NavigationView
    private lateinit var timeDetails: TextView
    private lateinit var unitDetails: TextView
    private lateinit var profile_image: ImageView
    private lateinit var profilePicCircleImageView: CircleImageView
    private lateinit var centerProfilePic: CircleImageView
    private lateinit var userInitials: TextView
    private lateinit var userWelcome: TextView
    private lateinit var sideMenu: ImageView
    private var upcomingClass: UpcomingClass? = null
    private lateinit var userInitialsOfNoSession: TextView
    private lateinit var sorryTextOfNoSession: TextView
    private lateinit var sorryMsgOfNoSession: TextView
    private lateinit var unitDetailsOfNoSession: TextView
    private lateinit var userWelcomeOfNoSession: TextView
    private lateinit var userExpelledText: TextView
    private lateinit var userExpelledDescriptionText: TextView
    private lateinit var quickTipViewPort: View
    /**
     * Limits refreshForGoToClass to the first resume on the path without an ssdsId; the ssdsId
     * path refreshes on every resume.
     */
    private var isFirstTime = true
    /**
     * Current quick-tip page: 0 shows the first tip, 1 the second, 2 the third. The next buttons
     * advance it and closing resets it to 0.
     */
    var helpCount: Int = 0
    private lateinit var first: ImageView
    private lateinit var second: ImageView
    private lateinit var third: ImageView
    private lateinit var tvSkip: TextView
    private lateinit var tvSecondSkip: TextView
    private lateinit var next: Button
    private lateinit var second_next: Button
    private lateinit var got_it: Button
    /**
     * Assigned only when the extras carry schedule data and isIdam is true, and read only right
     * after that assignment in setUpClass.
     */
    private lateinit var scheduleList: JSONArray
    private lateinit var SessionAvailable: View
    private lateinit var SessionUnavailable: View
    private lateinit var expelView: View
    /**
     * Flag read from the launch extras by setUpClass; it is checked after sessionEnded and
     * noClassValid.
     */
    private var sessionUnavailable: Boolean=false
    private var sessionEnded: Boolean = false
    private var noClassValid: Boolean = false
    var runOnce = true
    /**
     * Set from the chosen upcoming class in setUpClass. redirect sends it as the class id on the
     * isIdam path and dereferences it with !!.
     */
    private var classId: String? = null
    /**
     * One-shot timer that waits until the class is within
     * AppConstants.TIMER_START_BEFORE_10Minutes of starting, then starts the per-second countdown.
     */
    private var Start10MinutesBeforeClass: CountDownTimer? = null
    /**
     * Per-second countdown that redraws the "class will begin" text. It is cancelled before it is
     * replaced, in notInTheClass and in onDestroy.
     */
    private var updateTimeLeftForClassStart: CountDownTimer? = null
    private lateinit var joinSessionOrViewScheduleButton: Button
    /**
     * Copied from WaitTimeToSessionStart.waitTime, not computed from classStartTime. checkTimeLeft
     * compares it with the ten-minute threshold.
     */
    var timeLeftToStartSession: Long = 0
    /**
     * Instant built from the upcoming class's startDate. checkTimeLeft dereferences it with !!, so
     * it must be set first, which setUpClass does.
     */
    private var classStartTime: Date? = null
    private var pDialog: ProgressDialog? = null
    var isQuickTipScreen: Boolean = false
    private lateinit var ratingScale: TextView
    private lateinit var ratingBar: RatingBar
    private lateinit var reviewDialogTitle: TextView
    private lateinit var reviewDialogDescription: TextView

    /**
     * Stops everything that could touch views after destruction: both CountDownTimers, the
     * late-student runnable, the delayed updateViewSchedule and the WaitTimeToSessionStart timer.
     * Clearing the static activity means a later updateViewSchedule run finds null and skips
     * logout.
     */
    override fun onDestroy() {
        super.onDestroy()
        ApplicationClass.fileLogger!!.i("onDestroy", javaClass.name)
        WelcomeScreenHelper.didCurrentSessionEnded = false
        activity = null
        if (updateTimeLeftForClassStart != null)
            updateTimeLeftForClassStart!!.cancel()
        if (Start10MinutesBeforeClass != null)
            Start10MinutesBeforeClass!!.cancel()
        handler.removeCallbacks(runnable)
        handler.removeCallbacks(updateViewSchedule)
        WaitTimeToSessionStart.instance.stopTimer()
    }

    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity. It
     * carries the late-student runnable and updateViewSchedule, and onDestroy removes both.
     */
    private val handler = Handler()

    /**
     * Static state shared across instances. bundle holds the latest launch extras, which onResume
     * and setUpClass read. activity points at the live instance until onDestroy clears it.
     */
    companion object {
        var isPrivacyScreen: Boolean = false
        var isAboutScreen: Boolean = false
        var isTermsScreen: Boolean = false
        var bundle: Bundle? = null
        var activity: WelcomeScreenActivity? = null
        var isIdam: Boolean = true
        // Set in onCreate from ApplicationClass. Almost every method dereferences it with !!, so
        // those calls depend on onCreate having run.
        private var userData: UserData? = null
        val TAG = WelcomeScreenActivity::class.java.simpleName
        var isSettingsScreen = false
        var isGuideScreen = false
    }

    /**
     * Orientation is set before super.onCreate. init runs before the drawer header lookups and
     * already shows the loading dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        OrientationHelper.setOrientation(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_screen)
        ApplicationClass.fileLogger!!.i("onCreate", javaClass.name)
        Analytics.getInstance().sendScreenName(this, Analytics.SCREEN_WELCOME)
        init()
        SettingsMenu.mobileDataListener = this
        activity = this
        userData = ApplicationClass.instance!!.userDataInstance

        val intent = intent
        // The extras may be null. In that case setUpClass does nothing after a successful load, so
        // no panel is chosen by the flags.
        bundle = intent.extras

        drawerLayout = findViewById(R.id.drawer_layout)
        navigationView = findViewById(R.id.nav_view)
        val headerView = navigationView.getHeaderView(0)
        txtUserName = headerView.findViewById(R.id.txt_user_name)
        txtUserNameIntials = headerView.findViewById(R.id.txt_user_intials)
        profilePicCircleImageView = headerView.findViewById(R.id.profile_image)
        profile_image = findViewById(R.id.profile_image)
        centerProfilePic = findViewById(R.id.centerProfilePic)
        // When isIdam is true and the stored full name is empty, the drawer header shows the names
        // held by UserIdamData instead.
        if (isIdam && userData!!.getFullName(userData!!.userId).equals("", ignoreCase = true)) {
            txtUserName.text = UserIdamData.getInstance().fullName
            txtUserNameIntials.text = UserIdamData.getInstance().initialsOfFirstNameAndLastName
        } else {
            txtUserName.text = userData!!.getFullName(userData!!.userId)
            txtUserNameIntials.text = userData!!.getInitialsOfFirstNameAndLastName(userData!!.userId)
        }
        navigationView.setNavigationItemSelectedListener(this)
        // Applies the semibold typeface span across the whole title of each menu item, from 0 to
        // the title's length.
        val m = navigationView.menu
        for (i in 0 until m.size()) {
            val mi = m.getItem(i)
            val mNewTitle = SpannableString(mi.title)
            mNewTitle.setSpan(CustomTypefaceSpan(ApplicationClass.instance!!.typefaceSemiBold), 0, mNewTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            mi.title = mNewTitle

        }
        // Keeps the dummy item in the menu but hides it from the drawer.
        val dummyMenu = navigationView.menu.findItem(R.id.dummuyItem)
        dummyMenu.isVisible = false
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

            override fun onDrawerOpened(drawerView: View) {}

            override fun onDrawerClosed(drawerView: View) {}

            override fun onDrawerStateChanged(newState: Int) {}
        })
        // Returning true consumes every touch event, so each down, move and up on the icon calls
        // openDrawer.
        sideMenu.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                Log.d(TAG, "on touch")
                drawerLayout.openDrawer(Gravity.START)
                return true
            }
        })
    }

    /**
     * Reads the remaining wait fresh from WaitTimeToSessionStart before starting the per-second
     * countdown, so the countdown's length comes from that shared timer.
     */
    private fun startTimerToUpdateUpcomingClass(classStartTime: Date?) {
        timeLeftToStartSession = WaitTimeToSessionStart.instance.waitTime
        Log.d(TAG, "timeLeftToStartSession$timeLeftToStartSession")
        startTimerToUpdateClassTime()
    }

    /**
     * Each branch opens its screen or acts, then the drawer is closed. Returning false leaves the
     * item unselected. Help opens only while Flags.isInterNetConnected is true; otherwise that
     * choice does nothing.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.schedule -> {
                ApplicationLifeCycleCallback.getInstance().userInteraction(ScheduleActivity(), this)
                val schedule = Intent(this, ScheduleActivity::class.java)
                schedule.putExtra(AppConstants.FROM_WELCOME, true)
                startActivity(schedule)
            }
            R.id.help -> if (Flags.isInterNetConnected)
                QuickTipScreen(true)
            R.id.guide -> {
                isGuideScreen = true
                ApplicationLifeCycleCallback.getInstance().userInteraction(GuideActivity(), this)
                val i = Intent(this, GuideActivity::class.java)
                i.putExtra("from_dashboard", true)
                startActivity(i)
            }
            R.id.settings -> {
                ApplicationLifeCycleCallback.getInstance().userInteraction(SettingsMenu(), this)
                isSettingsScreen = true
                val intent = Intent(this, SettingsMenu::class.java)
                startActivity(intent)
            }
            R.id.about -> {
                isAboutScreen = true
                ApplicationLifeCycleCallback.getInstance().userInteraction(AboutActivity(), this)
                val aboutIntent = Intent(this, AboutActivity::class.java)
                aboutIntent.putExtra(TAG, "lib.wallstreetenglish.dc.activity")
                startActivity(aboutIntent)
            }
            R.id.logout -> try {
                drawerLayout.closeDrawer(Gravity.START)
                Log.d(TAG, "logout ")
                Dialog.showLogoutMessage(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            R.id.dummuyItem -> try {
                Log.d(TAG, "dummuyItem ")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        try {
            drawerLayout.closeDrawer(Gravity.START)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * pDialog must exist before showProgressDialog, which dereferences it with !!. Every tap on
     * the join button goes through checkConnection, so the network check comes before any
     * redirect.
     */
    private fun init() {
        pDialog = ProgressDialog(this)
        showProgressDialog(this)
        userInitials = findViewById(R.id.txt_user_initials)
        userWelcome = findViewById(R.id.user_welcome_text)
        unitDetails = findViewById(R.id.unit_text)
        timeDetails = findViewById(R.id.timer_text)
        userInitialsOfNoSession = findViewById(R.id.txt_user_initials1)
        sorryTextOfNoSession = findViewById(R.id.sorry_text)
        sorryMsgOfNoSession = findViewById(R.id.sorry_msg)
        unitDetailsOfNoSession = findViewById(R.id.unit_text1)
        userWelcomeOfNoSession = findViewById(R.id.user_welcome_text1)
        userExpelledText = findViewById(R.id.txt_expelled)
        userExpelledDescriptionText = findViewById(R.id.txt_expelled_desc)
        quickTipViewPort = findViewById(R.id.QuickTipLayPort)
        joinSessionOrViewScheduleButton = findViewById(R.id.btn_join_session)
        sideMenu = findViewById(R.id.side_menu)
        SessionAvailable = findViewById(R.id.session_available)
        SessionUnavailable = findViewById(R.id.session_unavailable)
        expelView = findViewById(R.id.session_expelled)

        userInitials!!.typeface = ApplicationClass.instance!!.bold
        userInitialsOfNoSession!!.typeface = ApplicationClass.instance!!.bold
        userWelcome!!.typeface = ApplicationClass.instance!!.typefaceSemiBold
        userWelcomeOfNoSession!!.typeface = ApplicationClass.instance!!.typefaceSemiBold
        unitDetails!!.typeface = ApplicationClass.instance!!.typeface
        timeDetails!!.typeface = ApplicationClass.instance!!.typeface
        sorryTextOfNoSession!!.typeface = ApplicationClass.instance!!.typeface
        sorryMsgOfNoSession!!.typeface = ApplicationClass.instance!!.typeface
        unitDetailsOfNoSession!!.typeface = ApplicationClass.instance!!.typeface
        userExpelledText!!.typeface = ApplicationClass.instance!!.typefaceSemiBold
        userExpelledDescriptionText!!.typeface = ApplicationClass.instance!!.typeface
        joinSessionOrViewScheduleButton.setOnClickListener { checkConnection() }
    }

    /**
     * Shows only the expelled panel. After 10000 ms updateViewSchedule runs: it shows the no-class
     * view when an ssdsId exists, and otherwise logs out.
     */
    fun expelledFromClass() {
        ApplicationClass.fileLogger!!.i(javaClass.name, "expelledFromClass")
        SessionUnavailable.visibility = View.GONE
        SessionAvailable.visibility = View.GONE
        expelView.visibility = View.VISIBLE
        handler.postDelayed(updateViewSchedule, 10000)
    }

    /**
     * Reuses the session-available panel with an empty unit line. The label "VIEW SCHEDULE" is
     * what makes redirect open the schedule instead of a class.
     */
    fun noClassAvailable() {
        ApplicationClass.fileLogger!!.i(javaClass.name, "noClassAvailable")
        SessionUnavailable.visibility = View.GONE
        SessionAvailable.visibility = View.VISIBLE
        expelView.visibility = View.GONE
        updateUserName()
        unitDetails.text = ""
        joinSessionOrViewScheduleButton.text = "VIEW SCHEDULE"
        enableButton(true)
    }

    /**
     * Falls back to the UserIdamData names when isIdam is true and the stored full name is empty
     * or null. Otherwise it uses the stored name through !!, which needs a non-null name. Both
     * panels are filled so either can be shown.
     */
    private fun updateUserName() {
        Log.d(TAG, "idam username" + userData!!.getFullName(userData!!.userId))
        if (isIdam && (userData!!.getFullName(userData!!.userId) == ("") || userData!!.getFullName(userData!!.userId) == null)) {
            Log.d(TAG, "idam username" + UserIdamData.getInstance().fullName)
            userWelcomeOfNoSession.text = "Hi.. " + UserIdamData.getInstance().fullName
            userInitialsOfNoSession.text = UserIdamData.getInstance().initialsOfFirstNameAndLastName
            userInitials.text = UserIdamData.getInstance().initialsOfFirstNameAndLastName
            userWelcome.text = "Hi.. " + UserIdamData.getInstance().fullName
        } else {
            Log.d(TAG, "username" + userData!!.getFullName(userData!!.userId)!!)
            userWelcomeOfNoSession.text = "Hi.. " + userData!!.getFullName(userData!!.userId)!!
            userInitialsOfNoSession.text = userData!!.getInitialsOfFirstNameAndLastName(userData!!.userId)
            userInitials.text = userData!!.getInitialsOfFirstNameAndLastName(userData!!.userId)
            userWelcome.text = "Hi.. " + userData!!.getFullName(userData!!.userId)!!
        }
    }

    /**
     * The flag sets both the enabled state and the background colour: blue when enabled,
     * R.color.disabled_people when disabled.
     */
    private fun enableButton(visibility: Boolean) {
        if (visibility) {
            joinSessionOrViewScheduleButton.isEnabled = true
            joinSessionOrViewScheduleButton.setBackgroundColor(resources.getColor(R.color.blue))
        } else {
            joinSessionOrViewScheduleButton.isEnabled = false
            joinSessionOrViewScheduleButton.setBackgroundColor(resources.getColor(R.color.disabled_people))
        }
    }

    /**
     * Called when the per-second countdown finishes. It hides the countdown text and lets the
     * student join.
     */
    fun classStarted() {
        Log.d(TAG, "classStarted")
        timeDetails!!.visibility = View.INVISIBLE
        enableButton(true)
    }

    /**
     * Order matters: classWillStartIn10Mins goes through updateUI, which disables the button, so
     * enabling must come after it.
     */
    fun classWillStartIn1Min(milliSeconds: Long) {
        Log.d(TAG, "classWillStartIn1Min")
        classWillStartIn10Mins(milliSeconds)
        enableButton(true)
    }

    /**
     * Each call redraws the available panel through updateUI, so the button stays disabled while
     * the countdown ticks. The text shows WelcomeScreenHelper.formatRemainingTime of the remaining
     * milliseconds.
     */
    fun classWillStartIn10Mins(milliSeconds: Long) {
        Log.d(TAG, "classWillStartIn10Mins")
        updateUI()
        timeDetails.text = "Your class will begin in " + WelcomeScreenHelper.formatRemainingTime(milliSeconds) + " seconds"
    }

    /**
     * Needs upcomingClass to be non-null because of the !!. It sets the label "JOIN CLASS", which
     * redirect matches exactly to take the validation path.
     */
    private fun updateUI() {
        Log.d(TAG, "Updating ui")
        SessionUnavailable!!.visibility = View.GONE
        SessionAvailable!!.visibility = View.VISIBLE
        expelView!!.visibility = View.GONE
        updateUserName()
        unitDetails!!.text = "Welcome to your " + upcomingClass!!.classType + "."
        joinSessionOrViewScheduleButton.text = "JOIN CLASS"
        enableButton(false)
        updateSorryMsg(false)
    }


    /**
     * Runs from the late-student runnable and from setUpClass. If the student has not joined, it
     * shows the unavailable panel with the "too late" message; the unit line appears only when
     * upcomingClass is known. If the student has already joined, it goes through checkConnection
     * and redirect with the current button label.
     */
    fun classJoined20MinsLater() {
        if (!ApplicationClass.instance!!.userDataInstance.isSelfStudentJoined) {
            Log.d(TAG, "classJoined20MinsLater")
            SessionUnavailable!!.visibility = View.VISIBLE
            expelView.visibility = View.GONE
            SessionAvailable.visibility = View.GONE
            updateUserName()
            if (upcomingClass != null) {
                Log.d(TAG, "classJoined20MinsLater unit" + "")
                unitDetailsOfNoSession!!.text = "Welcome to your " + upcomingClass!!.classType + "."
                unitDetailsOfNoSession!!.visibility = View.VISIBLE
            }
            timeDetails!!.text = ""
            updateSorryMsg(true)
            sorryMsgOfNoSession.text = "You are too late to join the class."
        } else {
            checkConnection()
            Log.d(TAG, "student already joined")
        }
    }


    /**
     * Like classJoined20MinsLater but with a cancellation message. It also cancels the per-second
     * countdown, because that countdown's ticks call updateUI, which would switch back to the
     * available panel.
     */
    fun notInTheClass() {

        if (!ApplicationClass.instance!!.userDataInstance.isSelfStudentJoined) {
            ApplicationClass.fileLogger!!.i(javaClass.name, "notInTheClass")
            Log.d(TAG, "notInTheClass")
            SessionUnavailable.visibility = View.VISIBLE
            expelView.visibility = View.GONE
            SessionAvailable.visibility = View.GONE
            updateUserName()
            if (upcomingClass != null) {
                unitDetailsOfNoSession.text = "Welcome to your " + upcomingClass!!.classType + "."
                unitDetailsOfNoSession.visibility = View.VISIBLE

            }
            timeDetails.text = ""
            if (updateTimeLeftForClassStart != null) {
                updateTimeLeftForClassStart!!.cancel()
            }
            sorryMsgOfNoSession.text = "We have cancelled your class.\nPlease contact your center for more details."
            updateSorryMsg(true)
        } else {
            checkConnection()
            Log.d(TAG, "student already joined")
        }
    }

    private fun updateSorryMsg(visibility: Boolean) {
        if (visibility) {
            sorryMsgOfNoSession.visibility = View.VISIBLE
            sorryTextOfNoSession.visibility = View.VISIBLE
        } else {
            sorryMsgOfNoSession.visibility = View.GONE
            sorryTextOfNoSession.visibility = View.GONE
        }
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and blocks opening it by swipe while the quick
     * tips are shown.
     */
    fun setDrawerEnabled(enabled: Boolean) {
        val lockMode = if (enabled) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED
        drawerLayout.setDrawerLockMode(lockMode)
    }

    /**
     * Opening locks the drawer and shows the overlay at the page helpCount points to. Closing
     * unlocks it and resets helpCount to 0, so the next opening starts at the first tip.
     */
    private fun QuickTipScreen(visible: Boolean) {
        if (visible) {
            isQuickTipScreen = true
            setDrawerEnabled(false)
            quickTipViewPort!!.visibility = View.VISIBLE
            quickTipViewPort!!.isClickable = true
            showHelpScreen(quickTipViewPort)

        } else {
            setDrawerEnabled(true)
            isQuickTipScreen = false
            helpCount = 0
            quickTipViewPort!!.isClickable = false
            quickTipViewPort!!.visibility = View.GONE
        }
    }

    /**
     * Looks the views up again on each call and shows the page for helpCount; for example,
     * helpCount 1 shows the second tip with its next and skip buttons. The next buttons move
     * helpCount from 0 to 1 and from 1 to 2, and skip or got_it close the overlay.
     */
    private fun showHelpScreen(pagerScreen: View?) {
        first = pagerScreen!!.findViewById(R.id.first_tip)
        second = pagerScreen.findViewById(R.id.second_tip)
        third = pagerScreen.findViewById(R.id.third_tip)
        tvSkip = pagerScreen.findViewById(R.id.tv_skip)
        tvSecondSkip = pagerScreen.findViewById(R.id.tv_second_skip)
        next = pagerScreen.findViewById(R.id.next)
        second_next = pagerScreen.findViewById(R.id.second_next)
        got_it = pagerScreen.findViewById(R.id.third_next)
        when (helpCount) {
            1 -> {
                second!!.visibility = View.VISIBLE
                second_next!!.visibility = View.VISIBLE
                tvSecondSkip!!.visibility = View.VISIBLE
                tvSkip!!.visibility = View.GONE
                first!!.visibility = View.GONE
                next!!.visibility = View.GONE
            }
            2 -> {
                tvSkip!!.visibility = View.GONE
                first!!.visibility = View.GONE
                next!!.visibility = View.GONE
                tvSecondSkip!!.visibility = View.GONE
                second!!.visibility = View.GONE
                second_next!!.visibility = View.GONE
                third!!.visibility = View.VISIBLE
                got_it!!.visibility = View.VISIBLE
            }
            else -> {
                tvSkip!!.visibility = View.VISIBLE
                first!!.visibility = View.VISIBLE
                next!!.visibility = View.VISIBLE
                tvSecondSkip!!.visibility = View.GONE
                second!!.visibility = View.GONE
                second_next!!.visibility = View.GONE
                third!!.visibility = View.GONE
                got_it!!.visibility = View.GONE
            }
        }

        tvSkip!!.setOnClickListener { CloseQuickTip() }

        tvSecondSkip!!.setOnClickListener { CloseQuickTip() }

        next!!.setOnClickListener {
            helpCount = 1
            second!!.visibility = View.VISIBLE
            second_next!!.visibility = View.VISIBLE
            tvSecondSkip!!.visibility = View.VISIBLE
            tvSkip!!.visibility = View.GONE
            first!!.visibility = View.GONE
            next!!.visibility = View.GONE
        }
        second_next!!.setOnClickListener {
            helpCount = 2
            tvSecondSkip!!.visibility = View.GONE
            second!!.visibility = View.GONE
            second_next!!.visibility = View.GONE
            third!!.visibility = View.VISIBLE
            got_it!!.visibility = View.VISIBLE
        }
        got_it!!.setOnClickListener { CloseQuickTip() }
    }

    private fun CloseQuickTip() {
        QuickTipScreen(false)
    }

    /**
     * Back always shows the exit confirmation and consumes the event. Other keys get the default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                Dialog.showExitMessage(this@WelcomeScreenActivity)
                true
            }
            else ->
                super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Synchronized on the activity instance. Because && binds tighter than ||, Wi-Fi alone is
     * enough, while mobile data counts only when the stored preference allows it for DC. The
     * preference is read on every call.
     */
    @Synchronized
    private fun checkConnection() {
        val isConnected = ConnectivityReceiver.isWifiConnected
        val isMobileDataConnected = ConnectivityReceiver.isMobileDataConnected
        val pref = SharedPreference(this)
        if (isConnected || isMobileDataConnected && pref.shouldUseMobileDataInDC()) {
            redirect()
        } else {
            LoginFn.ShowAlertDialog("Please check your internet connection and try again.", this)
        }
    }

    /**
     * Chooses by the exact button text. "JOIN CLASS" validates the class before opening the
     * dashboard, "VIEW SCHEDULE" opens the schedule, and any other text opens the dashboard
     * directly.
     */
    private fun redirect() {
        Log.d(TAG, "inside redirect")

        if (joinSessionOrViewScheduleButton.text == "JOIN CLASS") {
            Log.d(TAG, "inside redirect to dashboard")
            Log.d(TAG, "Class id while redirecting " + classId!!)
            showProgressDialog(this)
            val username: String?
            val cid: String?
            if (isIdam && userData?.userId.equals("", ignoreCase = true)) {
                Log.d(TAG, "inside idam")
                username = UserIdamData.getInstance().ssdsId
                cid = classId
            } else {
                Log.d(TAG, "inside go to class")
                username = userData!!.userId
                cid = userData!!.activityId
            }
            Log.d(TAG, "username" + username)
            Log.d(TAG, "class id" + cid!!)
            // The dialog is hidden on both success and error. Only the success callback opens
            // DashboardActivity; the error callback shows the server's message.
            WebService.validateClass(this, cid, username, TAG, object : WebServiceListener {
                @Throws(JSONException::class)
                override fun response(jsonObject: JSONObject?) {
                    hideProgressDialog()
                    Log.d(TAG, "class validated $cid")
                    val i = Intent(this@WelcomeScreenActivity, DashboardActivity::class.java)
                    // The same flag value is set in the unvalidated dashboard path below.
                    i.flags = 131072
                    startActivity(i)
                }

                override fun error(title: String, message: String) {
                    hideProgressDialog()
                    LoginFn.ShowAlertDialog(message, this@WelcomeScreenActivity)
                }
            })

        } else if (joinSessionOrViewScheduleButton.text == "VIEW SCHEDULE") {
            navigateToSchedule()
        } else {
            Log.d(TAG, "inside redirect to dashboard")
            val i = Intent(this, DashboardActivity::class.java)
            i.flags = 131072
            startActivity(i)
        }
    }

    private fun navigateToSchedule() {
        Log.d(TAG, "inside redirect to schedule")
        val schedule = Intent(this, ScheduleActivity::class.java)
        schedule.putExtra(AppConstants.FROM_WELCOME, true)
        startActivity(schedule)
    }


    /**
     * The dialog cannot be cancelled. Any exception thrown by show is printed and does not stop
     * the caller.
     */
    private fun showProgressDialog(context: Context) {
        pDialog!!.setMessage("Loading...")
        pDialog!!.setCancelable(false)
        try {
            pDialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hideProgressDialog() {
        try {
            if (pDialog != null) {
                pDialog!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Handles three cases. More than TIMER_START_BEFORE_10Minutes left starts the one-shot wait.
     * Some time left but under the threshold draws the panel and starts the per-second countdown
     * at once. Zero or less means the class has begun: the panel is drawn and the button enabled.
     */
    private fun checkTimeLeft() {
        Log.d(TAG, "Class start time: " + classStartTime!!.time)
        Log.d(TAG, "timeLeftToStartSession: $timeLeftToStartSession")
        if (timeLeftToStartSession > 0) {
            Log.d(TAG, "timeleft > 0 ")
            if (timeLeftToStartSession > AppConstants.TIMER_START_BEFORE_10Minutes) {
                Log.d(TAG, "timeleft > 10 ")
                // The timer runs for the time left minus the threshold. For example, 900000 ms
                // left and a 600000 ms threshold give 300000 ms. When it finishes, it hands over
                // to the per-second countdown.
                Start10MinutesBeforeClass = (object : CountDownTimer(timeLeftToStartSession - AppConstants.TIMER_START_BEFORE_10Minutes, timeLeftToStartSession - AppConstants.TIMER_START_BEFORE_10Minutes) {
                    override fun onTick(millisUntilFinished: Long) {
                    }

                    override fun onFinish() {
                        cancel()
                        startTimerToUpdateUpcomingClass(classStartTime)
                    }
                }).start()
            } else {
                // The review prompt is considered only in builds where AppConstants.isRowApp
                // accepts the flavour, and only when the launch count is at least 1.
                // navigateToStore sets the count to -1, which stops the prompt from then on.
                if (AppConstants.isRowApp(ApplicationClass.instance?.buildFlavour)) {
                    val prefs = SharedPreference(this@WelcomeScreenActivity)
                    val launchCount = prefs.appLaunchCount!!
                    Log.d(TAG, "Launch count.............$launchCount")
                    if (launchCount >= 1 && launchCount != -1) {
                        checkDateToAskForReview()
                    }
                }
                // Draws the panel before the countdown starts, so the unit line and the disabled
                // "JOIN CLASS" button show before the first tick.
                updateUI()
                Log.d(TAG, "timeleft < 10 ")
                startTimerToUpdateUpcomingClass(classStartTime)
            }
        } else {
            updateUI()
            enableButton(true)
            Log.d(TAG, "timeleft < 10 ")
        }

    }

    /**
     * Cancels any running countdown first so two timers never write the same text. It ticks every
     * 1000 ms. When it finishes, the button is enabled and the late-student runnable is scheduled.
     */
    private fun startTimerToUpdateClassTime() {
        val millis = WaitTimeToSessionStart.instance.waitTime
        Log.d(TAG, "timeLeftToStartSession: $timeLeftToStartSession")
        Log.d(TAG, "endTime: $millis")
        if (updateTimeLeftForClassStart != null) {
            updateTimeLeftForClassStart!!.cancel()
        }
        updateTimeLeftForClassStart = object : CountDownTimer(millis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                classWillStartIn10Mins(millisUntilFinished)
            }

            override fun onFinish() {
                Log.d(TAG, "wait time of $millis over")
                classStarted()
                startTimerForLateStudents()
            }
        }
        updateTimeLeftForClassStart!!.start()
    }

    /**
     * Posts the runnable after AppConstants.TIMER_TO_DENY milliseconds. onDestroy removes it if it
     * has not run yet.
     */
    fun startTimerForLateStudents() {
        handler.postDelayed(runnable, AppConstants.TIMER_TO_DENY.toLong())
    }

    private val runnable = object : Runnable {
        override fun run() {
            Log.d(TAG, "inside startTimerForLateStudents")
            classJoined20MinsLater()
        }
    }

    /**
     * With an ssdsId, data is reloaded on every resume. Without one, an expelled flag in the
     * extras shows the expelled panel; otherwise data loads only on the first resume.
     * super.onResume is called on every return path because Activity requires that call.
     */
    override fun onResume() {
        if (!UserIdamData.getInstance().ssdsId.equals("", ignoreCase = true)) {
            showProgressDialog(this)
            refreshForIdam()
        } else {
            if (bundle != null) {
                if (bundle!!.getBoolean(WelcomeScreenHelper.STUDENT_EXPELLED)) {
                    hideProgressDialog()
                    expelledFromClass()
                    super.onResume()
                    return
                }
            }
            if (isFirstTime) {
                showProgressDialog(this)
                isFirstTime = false
                refreshForGoToClass()
            }
        }
        super.onResume()
    }

    /**
     * Requires activityId to be non-null. Success runs setUpClass and then hides the dialog; any
     * error falls back to the no-class view.
     */
    private fun refreshForGoToClass() {
        val context: Context = this
        showProgressDialog(context)

        WelcomeScreenHelper.getLoginData(context, userData!!.userId, userData!!.activityId!!, object : WebServiceListener {
            @Throws(JSONException::class)
            override fun response(jsonObject: JSONObject?) {
                setUpClass()
                hideProgressDialog()
            }

            override fun error(title: String, message: String) {
                hideProgressDialog()
                noClassAvailable()
            }
        })
    }

    /**
     * Uses the UserIdamData ssdsId and userId. Success and error are handled the same way as in
     * refreshForGoToClass.
     */
    private fun refreshForIdam() {
        WelcomeScreenHelper.openWelcomeScreen(this, UserIdamData.getInstance().ssdsId, UserIdamData.getInstance().userId, object : WebServiceListener {
            @Throws(JSONException::class)
            override fun response(jsonObject: JSONObject?) {
                setUpClass()
                hideProgressDialog()
            }

            override fun error(title: String, message: String) {
                hideProgressDialog()
                noClassAvailable()
            }
        })
    }

    /**
     * Parsed from the schedule extras. It stays empty unless schedule data arrives while isIdam is
     * true.
     */
    private var currentClassDetails: ArrayList<UpcomingClass>? = ArrayList()

    /**
     * Precedence is sessionEnded, then noClassValid, then sessionUnavailable, then expelled, then
     * the normal class setup. For example, extras with both SESSION_ENDED and NO_CLASS_ERROR true
     * end in noClassAvailable. Any exception thrown inside also ends in noClassAvailable.
     */
    private fun setUpClass() {
        if (bundle != null)
            try {

                val receivedScheduleList = bundle!!.getString(WelcomeScreenHelper.SCHEDULE_DATA)
                if (receivedScheduleList != null && !receivedScheduleList.isEmpty() && isIdam) {
                    scheduleList = JSONArray(bundle!!.getString(WelcomeScreenHelper.SCHEDULE_DATA))
                    sessionUnavailable = bundle!!.getBoolean(WelcomeScreenHelper.CLASS_UNAVAILABLE, false)
                    currentClassDetails = WelcomeScreenHelper.getClassList(scheduleList)
                    sessionEnded = bundle!!.getBoolean(WelcomeScreenHelper.SESSION_ENDED, false)
                    noClassValid = bundle!!.getBoolean(WelcomeScreenHelper.NO_CLASS_ERROR, false)
                } else {
                    sessionUnavailable = bundle!!.getBoolean(WelcomeScreenHelper.CLASS_UNAVAILABLE, false)
                    sessionEnded = bundle!!.getBoolean(WelcomeScreenHelper.SESSION_ENDED, false)
                    noClassValid = bundle!!.getBoolean(WelcomeScreenHelper.NO_CLASS_ERROR, false)
                }
                if (sessionEnded) {
                    noClassAvailable()
                } else if (noClassValid) {
                    notInTheClass()
                } else if (sessionUnavailable) {
                    // Both branches call classJoined20MinsLater. Only the first sets upcomingClass
                    // first, which lets the unit line show.
                    runOnUiThread {
                        Log.d(TAG, "Session unavailable")
                        if (currentClassDetails != null && currentClassDetails!!.size > 0 && isIdam) {
                            upcomingClass = WelcomeScreenHelper.getNextUpcomingClass(currentClassDetails!!)
                            classJoined20MinsLater()
                        } else {
                            classJoined20MinsLater()
                        }
                    }
                } else if (bundle!!.getBoolean(WelcomeScreenHelper.STUDENT_EXPELLED)) {
                    expelledFromClass()
                } else {
                    // On the isIdam path with an empty list, upcomingClass stays null, so the
                    // check below calls noClassAvailable a second time.
                    if (isIdam) {
                        if (currentClassDetails != null && currentClassDetails!!.size > 0) {
                            Log.d(TAG, "getting upcoming class from classlist")
                            upcomingClass = WelcomeScreenHelper.getNextUpcomingClass(currentClassDetails!!)
                        } else {
                            noClassAvailable()
                        }
                    } else {
                        upcomingClass = WelcomeScreenHelper.getCurrentClassDetailsForQuickslot()
                    }
                    if (upcomingClass != null) {
                        // startDate must be a decimal count of milliseconds. Otherwise parseLong
                        // throws and the catch below shows the no-class view.
                        val classStartMillis = upcomingClass!!.startDate
                        val millis = java.lang.Long.parseLong(classStartMillis!!)
                        Log.d(TAG, "millis$millis")
                        classId = upcomingClass!!.classId
                        Log.d(TAG, "class id " + classId!!)
                        // timeInMillis fixes the instant, so the UTC zone does not change the
                        // resulting Date.
                        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                        calendar.timeInMillis = millis
                        classStartTime = calendar.time
                        timeLeftToStartSession = WaitTimeToSessionStart.instance.waitTime
                        Log.d(TAG, "time left from user data$timeLeftToStartSession")
                        checkTimeLeft()
                    } else {
                        noClassAvailable()
                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
                noClassAvailable()
            }

    }

    /**
     * Runs 10000 ms after expelledFromClass. It uses the static activity, which is null once
     * onDestroy has run, so logout is then skipped.
     */
    private val updateViewSchedule: Runnable = object : Runnable {
        override fun run() {
            if (!UserIdamData.getInstance().ssdsId.equals("", ignoreCase = true)) {
                noClassAvailable()
            } else {
                WelcomeScreenActivity.activity?.let { WelcomeScreenHelper.logout(it) }
            }
        }
    }

    /**
     * Shows the prompt when the last stored date is at least 14 days ago. For example, a prompt
     * last shown 10 days ago is skipped, and one shown 15 days ago appears again.
     */
    fun checkDateToAskForReview() {
        val prefs = SharedPreference(this@WelcomeScreenActivity)
        Log.d(TAG, "REVIEW_APPEARED.........${prefs.getReviewLaunchedDate()}")
        Log.d(TAG, "REVIEW_DENIED.........${prefs.isDeniedGivingReview}")
        val dateOfLastAppeared = prefs.getReviewLaunchedDate()
        // two weeks in milliseconds
        val timeMissed: Long = 14L * 24 * 60 * 60 * 1000
        Log.d(TAG, "System time.........${System.currentTimeMillis()}")
        Log.d(TAG, "Time...........$dateOfLastAppeared")
        if (dateOfLastAppeared <= System.currentTimeMillis() - timeMissed) {
            showReviewDialog()
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through one of its two buttons. "Not now"
     * records the refusal and "send" opens the store.
     */
    fun showReviewDialog() {
        val dialog = android.app.Dialog(this)
        dialog.setContentView(R.layout.review)
        dialog.setTitle("Title.......")
        dialog.setCancelable(false)
        reviewDialogTitle = dialog.findViewById<View>(R.id.lblTitle) as TextView
        reviewDialogDescription = dialog.findViewById<View>(R.id.lblDescription) as TextView
        ratingScale = dialog.findViewById<View>(R.id.ratingScale) as TextView
        ratingBar = dialog.findViewById<View>(R.id.rating_bar) as RatingBar
        addListenerOnRatingBar()
        val dialogButton = dialog.findViewById<View>(R.id.notNowbutton) as Button
        dialogButton.setOnClickListener {
            listenerOnDenyReview()
            dialog.dismiss()
        }
        val dialogButtonNot = dialog.findViewById<View>(R.id.sendbutton) as Button
        dialogButtonNot.setOnClickListener {
            navigateToStore()
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Storing the current time restarts the 14-day wait checked in checkDateToAskForReview.
     */
    fun listenerOnDenyReview() {
        val prefs = SharedPreference(this@WelcomeScreenActivity)
        prefs.setDenyToGiveReview(true)
        prefs.setReviewLaunchDate(System.currentTimeMillis())
    }

    /**
     * Setting the launch count to -1 fails the count check in checkTimeLeft, so the prompt is not
     * shown again. If no app handles the market link, startActivity throws
     * ActivityNotFoundException and the store web page is opened instead.
     */
    fun navigateToStore() {
        val prefs = SharedPreference(this@WelcomeScreenActivity)
        prefs.setAppLaunchCount(-1)
        val uri = Uri.parse("market://details?id=$packageName")
        val gotoMarket = Intent(Intent.ACTION_VIEW, uri)
        // These flags open the store in its own task and document, with no history entry.
        gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        try {
            startActivity(gotoMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
        }

    }

    /**
     * Reads the bar's rating and truncates it to an Int, so 3.5 shows "Good". Values outside 1 to
     * 5, such as 0, clear the text.
     */
    fun addListenerOnRatingBar() {
        ratingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
            when (ratingBar.rating.toInt()) {
                1 -> ratingScale.text = "Not very good"
                2 -> ratingScale.text = "Needs some improvement"
                3 -> ratingScale.text = "Good"
                4 -> ratingScale.text = "Great job!"
                5 -> ratingScale.text = "Awesome. I loved it!"
                else -> ratingScale.text = ""
            }
        }
    }

    /**
     * SettingsMenu calls this because onCreate registered the activity, but the body is empty. A
     * changed mobile-data preference takes effect at the next checkConnection, which reads it each
     * time.
     */
    override fun mobileDataOfAppStateChanged(switchedOn: Boolean) {

    }
}
