/*
 * Runs the live-session screen: a bottom bar (video, mute, people, chat, hand raise), a side
 * drawer, a fragment container and a socket web view, all tied to the audio/video wrapper and the
 * shared Flags object. onCreate looks up the views, registers the listeners and callbacks, and
 * opens the media session setup; socket messages are handed to SocketHandler, and taps go through
 * onClick, which acts only while Flags.isSessionConnected is set. onResume and onPause keep
 * Flags.isDashboardBackground current, so delayed work such as the fragment refresh and the
 * session-end redirect runs only while the screen is visible. App background and foreground
 * callbacks release or reattach the camera and report the user as away or back. Logout and session
 * end tear down the socket, the media session and the cached user data before leaving for another
 * screen, and a static activity reference lets other code reach the live instance between onCreate
 * and onDestroy.
 */
package lib.wallstreetenglish.dc.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.VideoAudio.BandwidthCalc
import lib.wallstreetenglish.dc.VideoAudio.CheckSubscriber
import lib.wallstreetenglish.dc.VideoAudio.HandlingVideo
import lib.wallstreetenglish.dc.VideoAudio.VideoAudioData
import lib.wallstreetenglish.dc.VideoAudio.VideoAudioWrapper
import lib.wallstreetenglish.dc.VideoAudio.enablex.VideoAudioEnablexHelper
import lib.wallstreetenglish.dc.activity.sidemenu.AboutActivity
import lib.wallstreetenglish.dc.activity.sidemenu.GuideActivity
import lib.wallstreetenglish.dc.activity.sidemenu.ScheduleActivity
import lib.wallstreetenglish.dc.activity.sidemenu.SettingsMenu
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.breakout.BreakOutHelper
import lib.wallstreetenglish.dc.broardcastreceiver.ConnectivityReceiver
import lib.wallstreetenglish.dc.chat.ChatHelper
import lib.wallstreetenglish.dc.chat.UserTagging
import lib.wallstreetenglish.dc.dashboardHelper.DashboardHelper
import lib.wallstreetenglish.dc.dashboardHelper.Flags
import lib.wallstreetenglish.dc.dashboardHelper.HideTopBottomBar
import lib.wallstreetenglish.dc.dashboardHelper.QuickTipHelper
import lib.wallstreetenglish.dc.dashboardHelper.SocketHandler
import lib.wallstreetenglish.dc.dashboardHelper.UpdateNse
import lib.wallstreetenglish.dc.fragment.ChatFragment
import lib.wallstreetenglish.dc.fragment.ChatListFragment
import lib.wallstreetenglish.dc.fragment.ScreenShareFragment
import lib.wallstreetenglish.dc.interfaces.MobileDataListener
import lib.wallstreetenglish.dc.interfaces.VideoListener
import lib.wallstreetenglish.dc.interfaces.WhiteboardListener
import lib.wallstreetenglish.dc.log.FileLogger
import lib.wallstreetenglish.dc.model.UserData
import lib.wallstreetenglish.dc.model.UserIdamData
import lib.wallstreetenglish.dc.notification.NotificationData
import lib.wallstreetenglish.dc.notification.NotificationLayout
import lib.wallstreetenglish.dc.notifyMute.NotifyMuteHandler
import lib.wallstreetenglish.dc.notifyMute.NotifyMuteHelper
import lib.wallstreetenglish.dc.socket.SocketBridge
import lib.wallstreetenglish.dc.utils.Analytics
import lib.wallstreetenglish.dc.utils.ApplicationLifeCycleCallback
import lib.wallstreetenglish.dc.utils.CustomTypefaceSpan
import lib.wallstreetenglish.dc.utils.Dialog
import lib.wallstreetenglish.dc.utils.OrientationHelper
import lib.wallstreetenglish.dc.utils.PermissionCheck
import lib.wallstreetenglish.dc.utils.SessionEnd
import lib.wallstreetenglish.dc.utils.SharedPreference
import lib.wallstreetenglish.dc.utils.SwitchFragmentManager
import lib.wallstreetenglish.dc.utils.activespeaker.ActiveSpeakerDetection
import lib.wallstreetenglish.dc.utils.timer.ServerTime
import lib.wallstreetenglish.dc.utils.timer.WaitTimeToSessionStart

import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as its own listener for drawer items, connectivity, view clicks, the settings mobile-data
 * switch and app lifecycle. All except connectivity are hooked up in onCreate; the connectivity
 * listener is set through ApplicationClass in onResume.
 */
class DashboardActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
    ConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener,
    MobileDataListener, ApplicationLifeCycleCallback.AppLifecycle {

    /**
     * Read from ApplicationClass in onCreate and read again in onResume. Many calls below use !!
     * on it, so it must be set before they run.
     */
    var userData: UserData? = null
    private var txtUserName: TextView? = null
    private var txtUserNameIntials: TextView? = null
    private var profilePicCircleImageView: CircleImageView? = null

    private var imgMenu: ImageView? = null
    private var imgNavigation: ImageView? = null
    private var imgVideo: ImageView? = null
    private var txtVideo: TextView? = null
    private var linearVideo: LinearLayout? = null
    private var imgMute: ImageView? = null
    private var txtMute: TextView? = null
    private var linearMute: LinearLayout? = null
    private var txtPeople: TextView? = null
    private var imgPeople: ImageView? = null
    private var linearPeople: LinearLayout? = null
    private var imgChats: ImageView? = null
    private var txtChats: TextView? = null
    private var linearChats: LinearLayout? = null
    /**
     * Small dot on the chat button, shown by updateNotification when ChatHelper reports unread
     * chat.
     */
    private var noti_chat: View? = null
    private var imgHandRise: ImageView? = null
    var toolBarView: View? = null
    var toolbar: Toolbar? = null
    var drawerLayout: DrawerLayout? = null
    var navigationView: NavigationView? = null

    /**
     * Registered in onCreate for connectivity-change broadcasts and unregistered in onDestroy, so
     * the two calls must stay paired.
     */
    private var receiver: BroadcastReceiver? = null
    private var filter: IntentFilter? = null
    /**
     * Overlay for a missing connection. onCreate makes it visible, and the touch handling and
     * addNotifyMute read its visibility to decide whether to show the top and bottom bars over
     * chat screens.
     */
    var noInternetConnection: RelativeLayout? = null
    var pBarInternet: ProgressBar? = null
    var imgInternetConnection: ImageView? = null
    var linear_bottommenu: LinearLayout? = null
    var parentLayout: LinearLayout? = null
    var notificationLayout: NotificationLayout? = null
    var mSnackBar: Snackbar? = null

    var helpCount = 0
    var videoListener: VideoListener? = null
    var whiteboardListener: WhiteboardListener? = null
    var activeSpeakerListener: ActiveSpeakerDetection.ActiveSpeakerListener? = null
    var quickTipView: View? = null
    var notifyMuteLinear: LinearLayout? = null
    /**
     * The getter is renamed for the JVM so it does not clash with the explicit getSocketBridge()
     * below; Java callers can use either socketBridge() or getSocketBridge().
     */
    @get:JvmName("socketBridge")
    var socketBridge: SocketBridge? = null
    fun getSocketBridge() = socketBridge

    /**
     * Helper objects are created per activity instance and are passed this activity when they are
     * called.
     */
    var socketHandler = SocketHandler()
    var dashboardHelper = DashboardHelper()
    var quickTipHelper = QuickTipHelper()
    var hideTopBottomBar = HideTopBottomBar()
    var userIdOrderlist = ArrayList<String>()
    var sharedPreference: SharedPreference? = null
    /**
     * Set to true only in sessionEnd, just before this screen starts the end screen and finishes.
     */
    var isActivityClosed = false
    var videoAudioWrapper = VideoAudioWrapper()

    /**
     * Read through the wrapper on every access, so it always reflects the wrapper's current self
     * stream.
     */
    val selfSubscriber: VideoAudioData?
        get() = videoAudioWrapper.getSelfSubscriber()

    /**
     * Reattaches the camera after the app returns to the foreground. It runs when the mode is
     * ONLY_TEACHER_VIDEO, or when the AV provider is ENABLEX in any other mode; this is the same
     * condition under which background() releases the camera.
     */
    val foregroundRunner = Runnable {
        if (isAudioOnly !== VideoMode.ONLY_TEACHER_VIDEO && userData?.avProvider == UserData.AVProviderSupport.ENABLEX) {
            videoAudioWrapper.videoOnOffState()
            videoAudioWrapper.AttachCamera()
        } else if (isAudioOnly === VideoMode.ONLY_TEACHER_VIDEO) {
            videoAudioWrapper.videoOnOffState()
            videoAudioWrapper.AttachCamera()
        }
        // Cleared after each run, so the next foreground() posts this runner with no delay unless
        // the flag is set again.
        Flags.isCallAudioEnabled = false
    }
    /**
     * Rebuilds the fragment container only while the screen is in the foreground and the container
     * is empty. The people and chat icons are updated first so they match the state
     * SwitchFragmentManager restores. Any exception is logged and dropped, so a failed refresh
     * leaves the container empty.
     */
    private val checkFragmentRunnable = Runnable {
        try {
            if (!Flags.isDashboardBackground) {
                Log.d(TAG, "checkFragmentRunnable")
                if (supportFragmentManager.findFragmentById(R.id.frame_container) == null && activity != null) {
                    Log.d(TAG, "checkFragmentRunnable true")
                    updatePeopleIcon(SwitchFragmentManager.getInstance().isPeopleClicked)
                    updateChatIcon(SwitchFragmentManager.getInstance().isChatClicked)
                    SwitchFragmentManager.getInstance().refreshFragment(
                        R.id.frame_container,
                        supportFragmentManager, activity!!
                    )
                } else {
                    Log.d(TAG, "checkFragmentRunnable false")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Created while the activity is being constructed, so it posts to the main thread's looper. It
     * carries the fragment check, the foreground runner and the mute-banner timeout.
     */
    private val handler = Handler()

    /**
     * Debounces the fragment check: each call cancels the pending run and schedules a new one 700
     * ms later. With calls at 0 ms and 500 ms, the check runs once, at 1200 ms.
     */
    fun checkFragment() {
        handler.removeCallbacks(checkFragmentRunnable)
        handler.postDelayed(checkFragmentRunnable, 700)
    }

    fun removeCheckFragment() {
        handler.removeCallbacks(checkFragmentRunnable)
    }

    /**
     * Acts only when Wi-Fi is not connected. Turning mobile data on rechecks the connection, but
     * only if mobile data is actually connected and the saved setting allows mobile data in class.
     * Turning it off ends the socket and hands the session to the reconnect and no-internet
     * handling.
     */
    override fun mobileDataOfAppStateChanged(switchedOn: Boolean) {
        if (!ConnectivityReceiver.isWifiConnected) {
            //when wifi is not connected
            if (switchedOn && ConnectivityReceiver.isMobileDataConnected && sharedPreference!!.shouldUseMobileDataInDC()) {
                //when mobile data is connected
                //and mobile data use is allowed in settings
                checkConnection()
            } else if (!switchedOn) {
                //mobile data flag is not selected -> handle no internet
                socketBridge?.callEndSocket()
                videoAudioWrapper.reconnectSession(this)
                dashboardHelper.noInternet(this)
                // Set to true only for the ENABLEX provider. onResume checks it first and
                // redirects to the no-internet page instead of resuming.
                Flags.isChangeToNoInternet = userData?.avProvider == UserData.AVProviderSupport.ENABLEX
            }
        }
    }


    var activityId: String? = null
    var userId: String? = null
    /**
     * Read-only alias that returns userId each time it is read.
     */
    val userId_2: String?
        get() = userId
    private val validMessage = "ACTIVITY DATA found"

    /**
     * Order matters here. The connectivity receiver is registered before super.onCreate, and the
     * user data is checked before the layout is set. A missing session sends the user to the
     * splash screen and returns before any view is looked up, so the view fields stay null on that
     * path.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        filter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        receiver = ConnectivityReceiver()
        registerReceiver(receiver, filter)

        WaitTimeToSessionStart.getInstance().stopTimer()
        super.onCreate(savedInstanceState)
        OrientationHelper.setOrientation(this)

        //check for user details
        val mApplicationClass =
            application as ApplicationClass

        userData = mApplicationClass.getUserDataInstance()

        // The static reference is set early because helpers called later, such as the session log
        // and Picasso below, read it.
        activity = this
        videoAudioWrapper.setActivity(this)

        userId = userData!!.userId
        activityId = userData!!.activityId
        sharedPreference = SharedPreference(this@DashboardActivity)
        ChatHelper.getINSTANCE(this@DashboardActivity).updateDatabaseContext(this)
        // When the cached user data is marked unavailable, the session is torn down, the splash
        // screen is opened and this activity finishes.
        if (userData!!.isUnAvailable) {
            Log.d(TAG, "Data Empty")
            logoutWithoutRedirecting()
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
            return
        }
        // The update flag is cleared before updateNSE runs, so the update is sent again for this
        // screen.
        UpdateNse.setUpdatedToNSE(false)
        UpdateNse.updateNSE(this, activityId!!, TAG, userData!!)
        ServerTime.getInstance().stopTimer()
        ChatHelper.removeMessageBackUp()
        ApplicationLifeCycleCallback.getInstance().addCallback(this)
        ApplicationLifeCycleCallback.getInstance().remove()
        setContentView(R.layout.activity_dashboard)

        // Remote WebView debugging is turned on only for debuggable builds on API 19 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
        }

        // Keeps the display awake for as long as this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The wrapper receives both the subscriber-check and the bandwidth callbacks, so media
        // quality events are routed through one object.
        CheckSubscriber.getInstance().callback = videoAudioWrapper
        BandwidthCalc.getInstance().callback = videoAudioWrapper
        videoAudioWrapper.callSessionLog()

        // Only the end() callback does anything here; the remaining-time ticks are ignored.
        SessionEnd.getInstance().setCallback(object : SessionEnd.Callback {
            override fun remainingTime(timeLeft: Int) {

            }

            // Both branches end in sessionEndBackground, but they differ in the flag. In the
            // foreground the flag stays false, so the session is logged out and the end screen
            // opens at once. In the background the flag is set to true, so only the logout happens
            // here, and onResume later clears the flag and calls sessionEnd.
            override fun end() {
                if (Flags.isDashboardBackground) {
                    Flags.isBackgroundSessionEnd = true
                    sessionEndBackground()
                } else {
                    sessionEndBackground()
                }
                Log.d(TAG, "Session Ended")
            }
        })

        SettingsMenu.mobileDataListener = this
        toolBarView = findViewById(R.id.toolbar_view)
        toolbar = toolBarView!!.findViewById(R.id.toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navigationView = findViewById(R.id.nav_view)
        navigationView?.setNavigationItemSelectedListener(this)

        // Each drawer item title is rewrapped in a SpannableString with a semi-bold typeface span
        // over its whole length. A menu with no items leaves the loop empty.
        val m = navigationView?.menu
        val size = m?.size()
        if (size != null) {
            for (i in 0 until size) {
                val mi = m!!.getItem(i)
                val title = mi.title
                val s = SpannableString(title)
                s.setSpan(CustomTypefaceSpan(ApplicationClass.getInstance()!!.typefaceSemiBold), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                mi.title = s
            }
        }

        // This placeholder item is always hidden; its click branch in onNavigationItemSelected
        // only logs.
        navigationView?.menu?.findItem(R.id.dummuyItem)?.isVisible = false
        drawerLayout?.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

            }

            override fun onDrawerOpened(drawerView: View) {

            }

            override fun onDrawerClosed(drawerView: View) {

            }

            override fun onDrawerStateChanged(newState: Int) {

            }
        })

        parentLayout = findViewById(R.id.ll_snackbar)
        notificationLayout = findViewById(R.id.notification_layout)
        notifyMuteLinear = findViewById(R.id.linear_notify_mute)

        val notifyMuteTxt = findViewById<TextView>(R.id.notify_mute_txt)
        notifyMuteTxt.typeface = ApplicationClass.getInstance()!!.typeface

        linear_bottommenu = findViewById(R.id.linear_bottommenu)
        noInternetConnection = findViewById(R.id.no_internet_connection)
        imgInternetConnection = findViewById(R.id.img_nointernet)
        pBarInternet = findViewById(R.id.progressBar)
        // The screen starts with the no-internet overlay and its spinner showing and the bottom
        // menu hidden. Other code reveals the menu once the connection and session are ready.
        noInternetConnection!!.visibility = View.VISIBLE
        pBarInternet!!.visibility = View.VISIBLE
        linear_bottommenu!!.visibility = View.GONE

        linearVideo = findViewById(R.id.linear_turn_off)
        txtVideo = findViewById(R.id.txt_turn_off)
        imgVideo = findViewById(R.id.img_turn_off)

        linearMute = findViewById(R.id.linear_mute)
        txtMute = findViewById(R.id.txt_mute)
        imgMute = findViewById(R.id.img_mute)

        linearPeople = findViewById(R.id.linear_people)
        txtPeople = findViewById(R.id.txt_people)
        imgPeople = findViewById(R.id.img_people)

        quickTipView = findViewById(R.id.QuickTipLayPort)

        linearChats = findViewById(R.id.linear_chats)
        txtChats = findViewById(R.id.txt_chats)
        imgChats = findViewById(R.id.img_chats)
        noti_chat = findViewById(R.id.view_noti_chat)

        imgHandRise = findViewById(R.id.img_hand_rise)
        imgNavigation = toolBarView!!.findViewById(R.id.img_menu)

        // Header view 0 must exist, because the lookups below use !! on it.
        val headerView = navigationView?.getHeaderView(0)
        txtUserName = headerView!!.findViewById(R.id.txt_user_name)
        txtUserNameIntials = headerView.findViewById(R.id.txt_user_intials)
        profilePicCircleImageView = headerView.findViewById(R.id.profile_image)
        if (userData == null && userData!!.userId == null) {
            return
        }
        txtUserName!!.text = userData!!.getFullName(userData!!.userId)
        txtUserNameIntials!!.text = userData!!.getInitialsOfFirstNameAndLastName(userData!!.userId)
        val userImageUrl = userData!!.currentProfilePictureUrl
        // With a profile picture URL, Picasso loads it into the round image. Without one, the
        // image is made INVISIBLE, which keeps its space, so the initials text shows instead.
        if (userImageUrl != "") {
            profilePicCircleImageView!!.visibility = View.VISIBLE
            Picasso.with(activity).load(userImageUrl).into(profilePicCircleImageView)
        } else {
            profilePicCircleImageView!!.visibility = View.INVISIBLE
        }

        // Shows the fragment stored in userData.currentFragment without any precondition checks,
        // then syncs the people icon to the restored state.
        SwitchFragmentManager.getInstance().withoutCondition(
            R.id.frame_container,
            supportFragmentManager, userData!!.currentFragment, this
        )
        updatePeopleIcon(SwitchFragmentManager.getInstance().isPeopleClicked)

        // Must run after setContentView, because the socket web view comes from this layout.
        socketBridge = findViewById(R.id.webview_primus)

        linearVideo!!.setOnClickListener(this)
        linearMute!!.setOnClickListener(this)
        linearPeople!!.setOnClickListener(this)
        linearChats!!.setOnClickListener(this)
        imgHandRise!!.setOnClickListener(this)

        imgNavigation!!.setOnClickListener { onMenuClicked() }

        // Every JSON message from the socket page is logged and handed to SocketHandler along with
        // this activity.
        socketBridge!!.setVideoListener(object : SocketBridge.WebServiceHandlerListener {
            @Throws(JSONException::class)
            override fun response(jsonObject: JSONObject) {
                Log.d(TAG, jsonObject.toString())
                socketHandler.response(jsonObject, this@DashboardActivity)
            }
        })

        // Outside breakout rooms, every speaker raises an active-speaker notification. During a
        // breakout, only speakers in the same room as the local user do.
        activeSpeakerListener = object : ActiveSpeakerDetection.ActiveSpeakerListener {

            override fun notify(userId: String, audioLevel: Float) {
                if (!BreakOutHelper.getInstance().isBreakoutStarted ||
                    (BreakOutHelper.getInstance().isBreakoutStarted
                            && BreakOutHelper.getInstance().checkUserInSameRoomOfSelf(userId))
                ) {
                    notificationLayout!!.addNotification(NotificationData.Type.ACTIVE_SPEAKER, userId, audioLevel)
                }
            }

            override fun remove() {
                notificationLayout!!.removeNotification(NotificationData.Type.ACTIVE_SPEAKER)
            }
        }
        // Tapping the screen can reveal the bars, and menuAutoHide starts the timer that hides
        // them again.
        topMenuTouchListener()
        hideTopBottomBar.menuAutoHide(this)

        // Requests lasting audio focus on the music stream, with the wrapper as the focus
        // listener, before the camera is initialised.
        val mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mAudioManager.requestAudioFocus(videoAudioWrapper, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        videoAudioWrapper.initCamera(this@DashboardActivity)

        findViewById<View>(R.id.close_notification).setOnClickListener {
            removeNotifyMute()
        }

        // Whenever NotifyMuteHelper fires, the mute banner is shown on this activity.
        NotifyMuteHelper.callback = NotifyMuteHelper.Callback { addNotifyMute(this@DashboardActivity) }
        incrementAppOpenedCount()
    }

    /**
     * Posted by addNotifyMute to hide the banner after NOTIFY_MUTE_DELAY milliseconds;
     * removeNotifyMute cancels it.
     */
    private val notifyMuteRunnable = Runnable {
        removeNotifyMute()
    }

    /**
     * Stores the saved launch count plus one, so a stored 4 becomes 5. A null count stays null
     * because of the safe call.
     */
    fun incrementAppOpenedCount() {
        val value = sharedPreference!!.appLaunchCount
        sharedPreference!!.setAppLaunchCount(value?.plus(1))
        Log.d(TAG, "App opened count value........${value}")
    }

    /**
     * Only the down event counts. On chat list or chat screens the bars are revealed only while
     * the no-internet overlay is visible; on every other screen any touch reveals them.
     */
    private fun topMenuTouchListener() {
        parentLayout?.setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        Log.d(TAG, "Touch")
                        val fragment = supportFragmentManager
                            .findFragmentById(R.id.frame_container)
                        if (fragment is ChatListFragment || fragment is ChatFragment) {
                            if (noInternetConnection != null && noInternetConnection!!.visibility == View.VISIBLE) {
                                hideTopBottomBar.showAutoHideClickEvent(this@DashboardActivity)
                            }
                        } else {
                            hideTopBottomBar.showAutoHideClickEvent(this@DashboardActivity)
                        }
                    }
                    else -> Log.d(TAG, "onTouch default")
                }
                // Returning false leaves the touch unconsumed, so the child views still receive
                // it.
                return false
            }
        })
    }

    /**
     * Ignores every tap until the session is connected. Taps on anything except the people button
     * restart the auto-hide timer, so the bars stay up while the user interacts.
     */
    @Synchronized
    override fun onClick(v: View) {
        if (Flags.isSessionConnected) {
            if (v.id != R.id.linear_people) {
                Flags.isHideMenu = false
                hideTopBottomBar.handlerToautohide.removeCallbacks(hideTopBottomBar.rAutoHide)
                hideTopBottomBar.menuAutoHide(this)
            }

            // Camera toggle. It does nothing without an active media session; otherwise it either
            // asks for camera permission and turns video on, or turns video off.
            if (R.id.linear_turn_off == v.id) {
                ApplicationClass.getFileLogger()!!.i("OnClick", "Self Video ${HandlingVideo.isVideoOn()} " + "to ${!HandlingVideo.isVideoOn()}")
                Log.d(TAG, "Before Change isVideoOn : ${HandlingVideo.isVideoOn()}")
                Analytics.getInstance().sendEvent(activity,
                    Analytics.Category.USER_INTERACTION,
                    Analytics.Action.TAP,
                    Analytics.TOGGLE_CAMERA
                )
                if (videoAudioWrapper.isSession()) {
                    if (!HandlingVideo.isVideoOn()) {
                        when (PermissionCheck.hasPermissions(this, android.Manifest.permission.CAMERA)) {
                            PermissionCheck.TYPE.PERMITTED -> {
                                // Runs before Flags.isAudioOnly is read below. Video is not
                                // turned on in audio-only sessions or in ONLY_TEACHER_VIDEO mode.
                                videoAudioWrapper.checkForAudioOnlySession()
                                if (!Flags.isAudioOnly && isAudioOnly !== VideoMode.ONLY_TEACHER_VIDEO) {
                                    videoAudioWrapper.videoOn(this)
                                }
                            }
                            PermissionCheck.TYPE.CAN_ASK -> {
                                // The result arrives in onRequestPermissionsResult under
                                // VIDEO_REQUEST, which turns video on once the camera permission
                                // is granted.
                                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CAMERA), VIDEO_REQUEST)
                            }
                            // When the system will no longer show the prompt, the user is pointed
                            // to the app settings; all three dialog buttons do nothing here.
                            PermissionCheck.TYPE.CANT_ASK -> Dialog.permissionSetting(this, "Enable Camera Permission from settings", object : Dialog.Listener { override fun positive() {} override fun neutral() {} override fun negative() {} })
                        }
                    } else {
                        // Video is turned off only while this user is publishing and the session
                        // is not audio-only. If the user is not publishing, the tap is handled as
                        // an audio permission check instead.
                        if (Flags.isPublished && videoAudioWrapper.isPublisher()) {
                            if (!Flags.isAudioOnly) {
                                videoAudioWrapper.videoOff(this)
                            }
                        } else {
                            dashboardHelper.audioPermissionCheck(this)
                        }
                    }
                }
            } else if (R.id.linear_mute == v.id) {
                ApplicationClass.getFileLogger()!!.i("OnClick", "Self Audio ${Flags.isAudioOn} " + "to ${!Flags.isAudioOn}")

                Log.d(TAG, "Before Change isAudioOn : ${Flags.isAudioOn}")

                Analytics.getInstance().sendEvent(
                    activity,
                    Analytics.Category.USER_INTERACTION,
                    Analytics.Action.TAP,
                    Analytics.TOGGLE_MICROPHONE
                )
                // Mute and unmute are delegated to the audio permission check, and only while a
                // media session exists.
                if (videoAudioWrapper.isSession()) {
                    dashboardHelper.audioPermissionCheck(this)
                }
            } else if (R.id.linear_people == v.id) {
                // The people screen cannot be opened over screen sharing or while
                // SwitchFragmentManager marks it as not clickable. Opening it shows the bars and
                // clears the chat selection first.
                if (supportFragmentManager.findFragmentById(R.id.frame_container) !is ScreenShareFragment) {
                    if (SwitchFragmentManager.getInstance().isPeopleClickable) {
                        hideTopBottomBar.showTopBottomBar(this)
                        SwitchFragmentManager.getInstance().isChatClicked = false
                        SwitchFragmentManager.getInstance().clickedPeople(R.id.frame_container, supportFragmentManager, this)
                        updatePeopleIcon(SwitchFragmentManager.getInstance().isPeopleClicked)
                    }
                }
            } else if (R.id.linear_chats == v.id) {
                // The chat button always toggles through SwitchFragmentManager, and the icon then
                // mirrors its isChatClicked state.
                SwitchFragmentManager.getInstance().clickedChat(R.id.frame_container, supportFragmentManager, this)
                updateChatIcon(SwitchFragmentManager.getInstance().isChatClicked)
            } else if (R.id.img_hand_rise == v.id) {
                // A tap only raises the hand. It is ignored while the hand is already raised or
                // when the connection or session is down.
                if (!Flags.isHandriseClicked && Flags.isInterNetConnected && Flags.isSessionConnected) {
                    onHandriseClicked(Flags.isHandriseClicked)
                }
            }
        }
    }

    /**
     * A multiply colour filter tints the icon as disabled; clearing the filter restores it.
     * Clickability is not changed here.
     */
    fun disablePeople(shouldDisable: Boolean) {
        if(shouldDisable) {
            imgPeople!!.setColorFilter(
                resources.getColor(R.color.disabled_people),
                PorterDuff.Mode.MULTIPLY
            )
        } else {
            imgPeople!!.clearColorFilter()
        }
    }

    /**
     * Passing false raises the hand: the flag is set, the icon turns white and the socket is told.
     * Passing true lowers it locally only, with a transparent filter, the flag cleared and no
     * socket call.
     */
    @Synchronized
    fun onHandriseClicked(isHandriseClicked: Boolean) {
        Analytics.getInstance().sendEvent(
            activity,
            Analytics.Category.USER_INTERACTION,
            Analytics.Action.TAP,
            Analytics.HAND_RAISE
        )
        if (!isHandriseClicked) {
            Flags.isHandriseClicked = true

            imgHandRise!!.setColorFilter(Color.parseColor("#FFFFFF"))
            imgHandRise!!.contentDescription = "hand_rise_true"
            socketBridge!!.callHandrise(true, Flags.isHandriseClicked)
        } else {
            Flags.isHandriseClicked = false
            imgHandRise!!.setColorFilter(Color.argb(0, 0, 0, 0))
            imgHandRise!!.contentDescription = "hand_rise_false"
        }
    }

    /**
     * Toggles the start-side drawer, and does nothing when no drawer layout was found.
     */
    @Synchronized
    private fun onMenuClicked() {
        if (drawerLayout != null) {
            if (drawerLayout!!.isDrawerOpen(GravityCompat.START)) {
                drawerLayout!!.closeDrawer(GravityCompat.START)
            } else {
                drawerLayout!!.openDrawer(GravityCompat.START)
            }
        }
    }

    /**
     * Both branches pass the flag on to HandlingVideo so streams follow the people screen. The
     * rest only changes the icon, its description and the label colour between normal and blue.
     */
    fun updatePeopleIcon(isPeople: Boolean) {
        if (!isPeople) {
            HandlingVideo.getInstance(this@DashboardActivity).streamEnableOnlyPeopleScreen(isPeople, this)
            imgPeople!!.setImageResource(R.drawable.ic_bottom_people)
            imgPeople!!.contentDescription = "AV Screen"
            txtPeople!!.setTextColor(resources.getColor(R.color.text_color_bottom_normal))
        } else {
            HandlingVideo.getInstance(this@DashboardActivity).streamEnableOnlyPeopleScreen(isPeople, this)
            imgPeople!!.setImageResource(R.drawable.ic_bottom_people_blue)
            imgPeople!!.contentDescription = "People Screen"
            txtPeople!!.setTextColor(resources.getColor(R.color.blue))
        }
    }

    /**
     * When chat is selected, the pending auto-hide is cancelled, so the bars stay visible while
     * the chat screen is open.
     */
    fun updateChatIcon(isChat: Boolean) {
        if (!isChat) {
            imgChats!!.setImageResource(R.drawable.ic_bottom_chat)
            imgChats!!.contentDescription = "Chat Screen"
            txtChats!!.setTextColor(resources.getColor(R.color.text_color_bottom_normal))
        } else {
            hideTopBottomBar.handlerToautohide.removeCallbacks(hideTopBottomBar.rAutoHide)
            imgChats!!.setImageResource(R.drawable.ic_bottom_chat_blue)
            imgChats!!.contentDescription = "Chat Screen"
            txtChats!!.setTextColor(resources.getColor(R.color.blue))
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * A grant counts only when exactly one result came back and it is PERMISSION_GRANTED. A denial
     * is just logged. Request codes other than the two here go to the superclass.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == VIDEO_REQUEST) {
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ApplicationClass.getFileLogger()!!.i("Permissions", "Video permission Granted")
                videoAudioWrapper.videoPermissionGranted(this@DashboardActivity)
            } else {
                Log.d(TAG, "VIDEO_REQUEST  False")
            }

        } else if (requestCode == AUDIO_REQUEST) {
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ApplicationClass.getFileLogger()!!.i("Permissions", "Audio permission Granted")
                videoAudioWrapper.audioPermissionGranted(this@DashboardActivity)
            } else {
                Log.d(TAG, "AUDIO_REQUEST  False")
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        Log.d(TAG, "onResume")
        super.onResume()
        // This flag, set by the mobile-data handler, takes priority over everything else: the
        // no-internet page is shown and the rest of resume is skipped.
        if (Flags.isChangeToNoInternet) {
            VideoAudioEnablexHelper.redirectToNoInternetPage(this)
            return
        }
        // The quick tip is shown on the first login, and the flag is then saved, so later resumes
        // skip it.
        if (sharedPreference != null) {
            if (sharedPreference!!.isFirstTimeLogin) {
                quickTipHelper.showHelpScreenFirst(this, true)
            }
            sharedPreference!!.setFirstTimeLogin()
        }

        // After a background session end the user data was already cleared by the logout, so the
        // unavailable-data check is skipped on that path.
        if (!Flags.isBackgroundSessionEnd) {
            userData = (application as ApplicationClass).getUserDataInstance()
            if (userData!!.isUnAvailable) {
                Log.d(TAG, "Data Empty")
                logoutWithoutRedirecting()
                startActivity(Intent(this, SplashActivity::class.java))
                finish()
                return
            }
        }

        // This must be cleared before checkFragment, because the delayed runnable does nothing
        // while the screen is marked as background.
        Flags.isDashboardBackground = false
        checkFragment()

        hideTopBottomBar.menuAutoHide(this)
        // Finishes a session end that happened while the app was in the background; see the
        // SessionEnd callback in onCreate.
        if (Flags.isBackgroundSessionEnd) {
            Flags.isBackgroundSessionEnd = false
            sessionEnd()
        } else {
            ApplicationClass.getInstance()!!.setConnectivityListener(this)
            // Without a media session, the rest of resume is skipped, including the chat-dot
            // refresh at the end.
            if (!videoAudioWrapper.isSession()) {
                return
            }

            if (Flags.isWentForPerSet) {
                videoAudioWrapper.permissionSettings(this)
                Flags.isWentForPerSet = false
            }
            if (Flags.isAudioOnly) {
                notificationLayout!!.addNotification(NotificationData.Type.LOWINTERNET, "", 0f)
            }

            // When the screen changed while the app was away, the stored fragment is shown again
            // and both icons are synced. The flag is then cleared so this happens once per change.
            if (Flags.isChangedScreen) {
                SwitchFragmentManager.getInstance().setScreenChange(
                    R.id.frame_container,
                    supportFragmentManager, userData!!.currentFragment, this
                )
                updatePeopleIcon(SwitchFragmentManager.getInstance().isPeopleClicked)
                updateChatIcon(SwitchFragmentManager.getInstance().isChatClicked)
                if (Flags.isQuickTipScreen && Flags.isInterNetConnected) {

                }
                Flags.isChangedScreen = false
            }
        }
        updateNotification()
    }


    /**
     * Shows the chat dot when ChatHelper reports an unread notification, and hides it as INVISIBLE
     * otherwise.
     */
    fun updateNotification() {
        if (ChatHelper.getINSTANCE(this@DashboardActivity).hasNotification()) {
            noti_chat?.visibility = View.VISIBLE
        } else {
            noti_chat?.visibility = View.INVISIBLE
        }
    }

    fun callUserAway(status: Boolean) {
        socketBridge!!.userAway(status)
    }

    /**
     * Marks the screen as background before anything else, so delayed fragment checks stop even
     * when there is no media session. The session is disconnected only when the activity is
     * finishing.
     */
    override fun onPause() {
        Log.d(TAG, "onPause")
        ApplicationClass.getFileLogger()!!.i(javaClass.simpleName, "onPause")
        Flags.isDashboardBackground = true
        super.onPause()

        if (!videoAudioWrapper.isSession()) {
            return
        }
        hideTopBottomBar.handlerToautohide.removeCallbacks(hideTopBottomBar.rAutoHide)

        if (isFinishing) {
            videoAudioWrapper.disconnectSession(this)
        }

    }

    /**
     * Releases everything tied to this instance: the log folder is copied while both ids are
     * known, then the socket, the media session, the user data, the session-end callback, the
     * static reference, the lifecycle callback and the receiver are dropped. Flags.reset runs last
     * before super.
     */
    override fun onDestroy() {
        ApplicationClass.getFileLogger()!!.i(javaClass.simpleName, "onDestroy")
        UserTagging.getInstance().clearUserTagging()

        if (activityId != null && userId != null) {
            FileLogger.copyLogFolder(this, activityId!!, userId!!)
        }

        Log.d(TAG, "onDestroy")
        socketBridge?.callEndSocket()
        videoAudioWrapper.disconnectSession(this)
        ApplicationClass.getInstance()!!.removeUserData()
        SessionEnd.getInstance()?.setCallback(null)
        Flags.isTeacherMute = false
        activity = null
        ApplicationLifeCycleCallback.getInstance().removeCallback(this)
        unregisterReceiver(receiver)
        CheckSubscriber.getInstance().callback = null
        HandlingVideo.removeInstance()
        Flags.reset()
        super.onDestroy()
    }

    /**
     * Connectivity changes are passed straight to DashboardHelper with the Wi-Fi and mobile data
     * states.
     */
    override fun onNetworkConnectionChanged(isWifiConnected: Boolean, isMobileDataConnected: Boolean) {
        dashboardHelper.showInternetCheckAlert(isWifiConnected, isMobileDataConnected, this)
    }

    override fun onNetworkConnectionFast(isConnectedFast: Boolean) {
        Log.d(TAG, "Internet Connected Fast$isConnectedFast")
    }

    /**
     * Re-evaluates connectivity from ConnectivityReceiver's current static state, and clears the
     * mute banner first so it does not overlap the connection alert.
     */
    @Synchronized
    fun checkConnection() {
        val isWifiConnected = ConnectivityReceiver.isWifiConnected
        val isMobileDataConnected = ConnectivityReceiver.isMobileDataConnected
        removeNotifyMute()
        dashboardHelper.showInternetCheckAlert(isWifiConnected, isMobileDataConnected, this)
    }

    /**
     * Marks the connection as lost and hides the quick tip if it is showing. A pending screen
     * change is applied only while this screen is in the foreground.
     */
    fun disconnectNetwork() {
        Flags.isInterNetConnected = false
        if (Flags.isQuickTipScreen) {
            quickTipView?.visibility = View.GONE
        }
        if (Flags.isChangedScreen && !Flags.isDashboardBackground) {
            SwitchFragmentManager.getInstance().setScreenChange(
                R.id.frame_container,
                supportFragmentManager, userData!!.currentFragment, this
            )

            updatePeopleIcon(SwitchFragmentManager.getInstance().isPeopleClicked)
            Flags.isChangedScreen = false
        }
    }

    /**
     * Only request code 1 is handled: the connection is rechecked when Flags still shows no
     * internet. Other results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) {
            if (!Flags.isInterNetConnected) {
                checkConnection()
            }
        }

    }

    /**
     * The button offers the opposite action. With video off (status false) it shows the enabled
     * camera icon and a blue "Turn on"; with video on it shows "Turn off" in the normal colour.
     */
    fun videoTurnOnOff(status: Boolean) {
        if (!status) {
            imgVideo!!.setImageResource(R.drawable.ic_bottom_videocam_off_enable)
            imgVideo!!.contentDescription = "Turn on"

            txtVideo!!.setTextColor(resources.getColor(R.color.blue))
            txtVideo!!.text = "Turn on"
        } else {
            imgVideo!!.setImageResource(R.drawable.ic_bottom_videocam_off_disable)
            imgVideo!!.contentDescription = "Turn off"

            txtVideo!!.setTextColor(resources.getColor(R.color.text_color_bottom_normal))
            txtVideo!!.text = "Turn off"
        }
    }

    /**
     * A teacher mute overrides the local state and shows a red "Muted" label. Otherwise status
     * true means the microphone is live, so the button offers "Mute"; false offers "Unmute". Only
     * the status-true branch changes the image resource.
     */
    fun audioOnOff(status: Boolean) {
        if (Flags.isTeacherMute) {
            imgMute!!.contentDescription = "Teacher Muted"
            imgMute!!.setColorFilter(resources.getColor(R.color.red))
            txtMute!!.setTextColor(resources.getColor(R.color.red))
            txtMute!!.text = "Muted"
        } else {
            if (status) {
                imgMute!!.setImageResource(R.drawable.ic_mic_off)
                imgMute!!.contentDescription = "Muted"
                imgMute!!.setColorFilter(resources.getColor(R.color.unmute_color))
                txtMute!!.setTextColor(resources.getColor(R.color.unmute_color))
                txtMute!!.text = "Mute"
            } else {
                imgMute!!.contentDescription = "Unmute"
                imgMute!!.setColorFilter(resources.getColor(R.color.text_color_bottom_highlighted))
                txtMute!!.setTextColor(resources.getColor(R.color.text_color_bottom_highlighted))
                txtMute!!.text = "Unmute"
            }
        }
    }

    /**
     * Back closes an open drawer first. On the chat screen it hides the keyboard and lets
     * SwitchFragmentManager step back. Anywhere else it asks whether to exit.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout != null) {
                if (drawerLayout!!.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout!!.closeDrawer(GravityCompat.START)
                } else {
                    if (supportFragmentManager.findFragmentById(R.id.frame_container) is ChatFragment) {
                        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                        SwitchFragmentManager.getInstance().backPress(this, R.id.frame_container, activity!!.supportFragmentManager)
                    } else {
                        Dialog.showExitMessage(this)
                    }
                }
            }
            // The back key is always consumed, so the activity never finishes straight from a back
            // press.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Each screen item sets its own Flags entry and reports the interaction before the screen is
     * started. The drawer is closed for every item, and returning false leaves the item
     * unhighlighted.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.schedule) {
            Flags.isScheduleScreen = true
            ApplicationLifeCycleCallback.getInstance().userInteraction(ScheduleActivity(), this)

            val i = Intent(this@DashboardActivity, ScheduleActivity::class.java)
            startActivity(i)

        } else if (item.itemId == R.id.help) {
            // Help shows the quick tip only while Flags says the connection is up.
            if (Flags.isInterNetConnected) {
                quickTipHelper.showHelpScreenFirst(this)
            }
        } else if (item.itemId == R.id.guide) {
            Flags.isGuideScreen = true
            ApplicationLifeCycleCallback.getInstance().userInteraction(GuideActivity(), this)
            val i = Intent(this@DashboardActivity, GuideActivity::class.java)
            i.putExtra("from_dashboard", true)
            startActivity(i)
        } else if (item.itemId == R.id.settings) {
            ApplicationLifeCycleCallback.getInstance().userInteraction(SettingsMenu(), this)
            Flags.isSettingsScreen = true
            val i = Intent(this@DashboardActivity, SettingsMenu::class.java)
            startActivity(i)
        } else if (item.itemId == R.id.about) {
            Flags.isAboutScreen = true
            ApplicationLifeCycleCallback.getInstance().userInteraction(AboutActivity(), this)
            val i = Intent(this@DashboardActivity, AboutActivity::class.java)
            i.putExtra(TAG, "activity")
            startActivity(i)
        } else if (item.itemId == R.id.logout) {
            try {
                drawerLayout?.closeDrawer(GravityCompat.START)
                Log.d(TAG, "logout ")
                Dialog.showLogoutMessage(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (item.itemId == R.id.dummuyItem) {
            try {
                Log.d(TAG, "dummuyItem ")

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        try {
            drawerLayout?.closeDrawer(GravityCompat.START)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Locking closed stops both swipe and programmatic opening by the user until the drawer is
     * unlocked again.
     */
    fun setDrawerEnabled(enabled: Boolean) {
        val lockMode = if (enabled) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED
        drawerLayout?.setDrawerLockMode(lockMode)
    }

    /**
     * Tears the session down and opens the login screen. The breakout and login data and the saved
     * preferences are then cleared, and the preferences are reached through the static activity
     * reference, which only onDestroy clears.
     */
    fun logout() {
        logoutWithoutRedirecting()
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
        BreakOutHelper.getInstance().clearBreakoutData()
        UserIdamData.getInstance().clearUserIdamData()
        SharedPreference(DashboardActivity.activity as Context).logout()
    }

    /**
     * Both paths log out. Only the foreground path (flag false) also opens the end screen; the
     * background path leaves that to onResume.
     */
    fun sessionEndBackground() {
        if (Flags.isBackgroundSessionEnd) {
            logoutWithoutRedirecting()
        } else {
            logoutWithoutRedirecting()
            sessionEnd()
        }
    }

    /**
     * Each step is best effort. The socket calls have their own try, so a failure there does not
     * stop the rest of the cleanup. On the early path from onCreate, socketBridge is still null,
     * so that inner block throws and the fragment, user-data and chat cleanup still runs.
     */
    fun logoutWithoutRedirecting() {
        try {
            notificationLayout?.logout()
            videoAudioWrapper.disconnectSession(this)
            try {

                socketBridge!!.callLogout()
                socketBridge!!.callEndSocket()
                socketBridge!!.stopLoading()
                socketBridge!!.setVideoListener(null)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            hideTopBottomBar.handlerToautohide.removeCallbacks(hideTopBottomBar.rAutoHide)
            SwitchFragmentManager.getInstance().logout()
            ApplicationClass.getInstance()!!.removeUserData()
            ChatHelper.getINSTANCE(this@DashboardActivity).erase()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Same cleanup as logoutWithoutRedirecting, with no navigation afterwards.
     */
    fun logoutWhenExpelled() {
        logoutWithoutRedirecting()
    }

    /**
     * Marks the activity closed, opens the end screen and finishes this one.
     */
    private fun sessionEnd() {
        Log.d(TAG, "sessionEnd")
        isActivityClosed = true
        startActivity(Intent(this, SessionEndActivity::class.java))
        finish()
    }

    /**
     * The new orientation is passed to SwitchFragmentManager so it can follow configuration
     * changes that this activity handles itself.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        SwitchFragmentManager.getInstance().setOrientation(newConfig.orientation)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d(TAG, "onNewIntent")
    }

    /**
     * A view can be added to a new parent only after it leaves its current one. This detaches it
     * if it has a parent and does nothing otherwise.
     */
    fun removeView(view: View) {
        if (view.parent != null) {
            val mParent = view.parent as ViewGroup
            mParent.removeView(view)
        }
    }

    /**
     * Reports the user as back, then schedules camera reattachment. Any pending run is removed
     * first so only one is queued. On Android 9 and later, while call audio is flagged, the run
     * waits 2000 ms; otherwise it is posted with no delay.
     */
    override fun foreground() {
        ApplicationClass.getFileLogger()!!.i(TAG, "App foreground")
        callUserAway(false)
        Flags.isAppBackground = false
        handler.removeCallbacks(foregroundRunner)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Flags.isCallAudioEnabled) {
            handler.postDelayed(foregroundRunner, 2000)
        } else {
            handler.postDelayed(foregroundRunner, 0)
        }


    }

    /**
     * Reports the user as away and cancels a pending reattach, so the camera is not reopened after
     * going to the background. The camera is released under the same mode or provider condition
     * that foregroundRunner uses to reattach it.
     */
    override fun background() {
        ApplicationClass.getFileLogger()!!.i(TAG, "App background")
        callUserAway(true)
        Log.d(TAG, "Application Life cycle went to background callback")
        handler.removeCallbacks(foregroundRunner)

        Flags.isAppBackground = true
        if (isAudioOnly === VideoMode.ONLY_TEACHER_VIDEO || userData?.avProvider == UserData.AVProviderSupport.ENABLEX) {
            videoAudioWrapper.videoOnOffState()
            videoAudioWrapper.ReleaseCamera()
        }

    }

    /**
     * Clears the mute banner and the active-speaker notification while the no-internet overlay is
     * shown.
     */
    fun showNoInternet() {
        removeNotifyMute()
        noInternetConnection?.visibility = View.VISIBLE
        notificationLayout!!.removeNotification(NotificationData.Type.ACTIVE_SPEAKER)
    }

    /**
     * In chat list or chat screens the bars are shown only while the no-internet overlay is
     * visible, matching the touch handling. The banner itself is never shown over the chat screen,
     * and it hides itself after NOTIFY_MUTE_DELAY milliseconds, with any earlier timeout cancelled
     * first.
     */
    fun addNotifyMute(dashboardActivity: DashboardActivity) {
        val fragment = dashboardActivity.supportFragmentManager
            .findFragmentById(R.id.frame_container)
        if (fragment is ChatListFragment || fragment is ChatFragment) {
            if (dashboardActivity.noInternetConnection != null && dashboardActivity.noInternetConnection!!.visibility == View.VISIBLE) {
                Flags.isHideMenu = true
                dashboardActivity.hideTopBottomBar.showAutoHideClickEvent(this@DashboardActivity)
            }
        } else {
            Flags.isHideMenu = true
            dashboardActivity.hideTopBottomBar.showAutoHideClickEvent(this@DashboardActivity)
        }
        if (fragment !is ChatFragment && notifyMuteLinear != null) {
            dashboardActivity.notifyMuteLinear!!.visibility = View.VISIBLE
            dashboardActivity.handler.removeCallbacks(notifyMuteRunnable)
            dashboardActivity.handler.postDelayed(
                notifyMuteRunnable,
                NotifyMuteHandler.NOTIFY_MUTE_DELAY.toLong()
            )
        }
    }

    /**
     * Cancels the pending timeout and hides the banner as INVISIBLE, so the layout keeps its
     * space.
     */
    fun removeNotifyMute() {
        handler.removeCallbacks(notifyMuteRunnable)
        notifyMuteLinear?.visibility = View.INVISIBLE
    }


    /**
     * Static state shared by the process: the live instance, the permission request codes and the
     * current video mode.
     */
    companion object {
        fun getActivity() = activity

        /**
         * Set in onCreate and cleared in onDestroy. Java sees activity() from the renamed getter
         * and getActivity() from the function above.
         */
        @get:JvmName("activity")
        var activity: DashboardActivity? = null
        val TAG: String = DashboardActivity::class.java.simpleName
        /**
         * Request codes for the camera and microphone prompts, matched in
         * onRequestPermissionsResult.
         */
        val VIDEO_REQUEST = 3
        val AUDIO_REQUEST = 4

        /**
         * Despite its name, this holds a VideoMode, not a boolean. It is read by the camera
         * handling here and in the video toggle.
         */
        var isAudioOnly = VideoMode.ALL_VIDEO

    }


    /**
     * Decides whose video the session carries. In this class only ONLY_TEACHER_VIDEO is tested: it
     * blocks turning on self video and always triggers camera release and reattach across
     * background and foreground.
     */
    enum class VideoMode {
        ALL_VIDEO,
        ONLY_TEACHER_VIDEO,
        ONLY_SELF_TEACHER_VIDEO
    }
}
