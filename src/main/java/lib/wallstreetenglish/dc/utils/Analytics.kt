/*
 * Wraps a lazily created Google Analytics tracker in a process-wide singleton and holds string
 * constants used as event labels and screen names. The first read of instance builds the object
 * and runs init, which gets GoogleAnalytics from ApplicationClass.instance and makes the tracker
 * from the global_tracker XML config. sendScreenName and sendEvent then send hits through that
 * tracker and dereference it with !!, so they depend on init having produced one.
 */
package lib.wallstreetenglish.dc.utils

import android.content.Context
import android.util.Log
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.app.ApplicationClass

/**
 * Singleton tracker class to track custom events & screens
 * Holds constant names for event tracking
 */
class Analytics private constructor() {
    var sAnalytics: GoogleAnalytics? = null
    private var mTracker: Tracker? = null

    /**
     * Synchronized so concurrent first calls create one tracker, and later calls return the cached
     * one; if sAnalytics is null the safe call leaves mTracker null and the !! throws.
     */
    @Synchronized
    fun getDefaultTracker(): Tracker {
        if (mTracker == null) {
            mTracker = sAnalytics?.newTracker(R.xml.global_tracker)
        }
        return mTracker!!
    }

    /**
     * Order matters: sAnalytics must be assigned before getDefaultTracker runs, or the tracker
     * cannot be created.
     */
    private fun init() {
        sAnalytics = GoogleAnalytics.getInstance(ApplicationClass.instance!!)
        mTracker = getDefaultTracker()
    }

    /**
     * The screen name is set on the tracker first so the screen-view hit sent next carries it.
     */
    fun sendScreenName(context: Context?, screenName: String) {
        Log.i(TAG, "Setting screen name: $screenName")
        mTracker!!.setScreenName(screenName)

        // Send a screen view.
        mTracker!!.send(HitBuilders.ScreenViewBuilder().build())
    }

    /**
     * Category and action are sent as their enum constant names, e.g. Category.USER_INTERACTION
     * becomes "USER_INTERACTION"; label is passed unchanged.
     */
    fun sendEvent(context: Context?, category: Analytics.Category, action: Analytics.Action, label: String) {
        // Build and send an Event.
        mTracker!!.send(
                HitBuilders.EventBuilder().setCategory(category.toString()).setAction(action.toString())
                        .setLabel(label).build()
        )
    }

    //Event Category
    enum class Category {
        USER_INTERACTION, ANNOTAION_TOOL
    }

    //Event Action
    enum class Action {
        TAP
    }

    companion object {
        fun getInstance() = instance
        val FORCE_LOGOUT = "Force logout"
        val SHARE_SCREEN = "Share Screen"
        val ADVANCE_SLIDE_ANIMATION = "Advance Slide Animation"
        val ADD_NEW_WHITEBOARD = "Add New Whiteboard"
        val ADD_ANNOTATION = "Add Annotation"
        val CLOSE_WHITEBOARD = "Close Whiteboard"
        val TOGGLE_MICROPHONE = "Toggle Microphone"
        val TOGGLE_CAMERA = "Toggle Camera"
        val REMOTE_MICROPHONE_TOGGLE = "Remote Microphone Toggle"
        val MUTE_ALL = "Mute All"
        val HAND_RAISE = "Hand Raise"

        // Screen names
        private val TAG = Analytics::class.java.simpleName
        val SCREEN_AV = "Screen_Av"

        //Session Room Screens
        val SCREEN_WHITEBOARD = "Screen_Whiteboard"
        val SCREEN_SHARE = "Screen_Share"
        val SCREEN_ABOUT = "Screen_About"
        val SCREEN_TEXT_CHAT_LIST = "Screen_Textchat_list"
        val SCREEN_TEXT_CHAT = "Screen_Textchat"
        val SCREEN_SETTINGS = "Screen_Settings"
        val SCREEN_SCHEDULE = "Screen_Schedule"
        val SCREEN_SESSION_END = "Screen_Session_End"

        //Login Screens
        val SCREEN_WELCOME = "Screen_Welcome"
        val SCREEN_LOGIN = "Screen_Login"
        val SCREEN_GUIDE = "Screen_Guide"
        val SCREEN_MUS = "Screen_Mus"
        val SCREEN_SPLASH = "Screen_Splash"
        val SCREEN_FORCE_UPDATE = "Force_Update"
        private var analytics: Analytics? = null

        /**
         * Creates and initialises the shared Analytics on the first read and returns that same
         * object afterwards; JvmName exposes the getter to Java as instance().
         */
        @get:JvmName("instance")
        val instance: Analytics
            get() {
                if (analytics == null) {
                    analytics = Analytics()
                    analytics!!.init()
                }
                return analytics!!
            }
    }
}
