/*
 * Turns resume and pause events of a fixed set of screens into foreground and background calls on
 * registered listeners, all through one shared instance. Both events pass through checkCanTrigger,
 * which ignores other activities and lets a flag set by userInteraction swallow one event per
 * screen. Calling userInteraction before moving between two maintained screens hides the old
 * screen's pause and the new screen's resume, so listeners see no background and foreground pair
 * for that move.
 */
package lib.wallstreetenglish.dc.utils

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.activity.sidemenu.AboutActivity
import lib.wallstreetenglish.dc.activity.sidemenu.GuideActivity
import lib.wallstreetenglish.dc.activity.sidemenu.ScheduleActivity
import lib.wallstreetenglish.dc.activity.sidemenu.SettingsMenu

class ApplicationLifeCycleCallback private constructor() : Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    /**
     * Screens are matched by simple class name, so any class sharing one of these simple names
     * also counts.
     */
    private val activityToMaintain = arrayOf(
            DashboardActivity::class.java.simpleName,
            GuideActivity::class.java.simpleName, SettingsMenu::class.java.simpleName, AboutActivity::class.java.simpleName, ScheduleActivity::class.java.simpleName)
    /**
     * Per-screen flag that is true while that screen's next resume or pause is to be skipped.
     */
    private val userInteracted = HashMap<String, Boolean>()
    private val activityStatus = HashMap<String, Boolean>()
    /**
     * Notified in registration order; a listener added twice is notified twice.
     */
    private val callback: ArrayList<AppLifecycle> = ArrayList()


    /**
     * Clears pending flags for every maintained screen, so the next resume or pause of any of them
     * is reported.
     */
    fun remove() {
        for (s in activityToMaintain) {
            instance!!.userInteracted[s] = false
            instance!!.activityStatus[s] = false
        }
    }

    override fun onActivityResumed(activity: Activity) {
        Log.d(TAG, "onActivityResumed ${activity.javaClass.simpleName}")
        if (checkCanTrigger(activity))
            callback.forEach { it.foreground() }
    }

    override fun onActivityPaused(activity: Activity) {
        Log.d(TAG, "onActivityPaused ${activity.javaClass.simpleName}")
        if (checkCanTrigger(activity))
            callback.forEach { it.background() }
    }

    fun addCallback(callback: AppLifecycle) {
        Log.d(TAG, "addCallback ${callback.javaClass.simpleName}")
        this.callback.add(callback)
    }

    fun removeCallback(callback: AppLifecycle) {
        // Removes only the first matching entry if the listener was added more than once.
        this.callback.remove(callback)
    }

    /**
     * Does nothing unless both activities are given; flags stored for names outside the maintained
     * set are never read.
     */
    fun userInteraction(fromActivity: Activity?, toActivity: Activity?) {
        if (fromActivity != null && toActivity != null) {
            Log.d(TAG, "userInteraction ${fromActivity.javaClass.simpleName} ${toActivity.javaClass.simpleName}")
            userInteracted[fromActivity.javaClass.simpleName] = true
            userInteracted[toActivity.javaClass.simpleName] = true
        }
    }

    // A pending user interaction swallows one lifecycle event for a maintained activity
    private fun checkCanTrigger(activity: Activity): Boolean {
        if (checkHasClass(activity)) {
            if (userInteracted[activity.javaClass.simpleName]!!) {
                // Example: after userInteraction(Dashboard, Guide), Dashboard's pause clears its
                // flag and is skipped, so its next resume is reported.
                userInteracted[activity.javaClass.simpleName] = false
                return false
            }
            return true
        }
        return false
    }

    private fun checkHasClass(a: Any): Boolean {
        return activityToMaintain.any { it.equals(a.javaClass.simpleName, true) }
    }

    companion object {
        private val TAG = ApplicationLifeCycleCallback::class.java.simpleName
        private var instance: ApplicationLifeCycleCallback? = null

        /**
         * The first call builds the instance and sets both flags of each maintained name to false;
         * later calls return that same object.
         */
        fun getInstance(): ApplicationLifeCycleCallback {
            if (instance == null) {
                instance = ApplicationLifeCycleCallback()
                for (s in instance!!.activityToMaintain) {
                    instance!!.userInteracted[s] = false
                    instance!!.activityStatus[s] = false
                }
            }
            return instance!!
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onConfigurationChanged(configuration: Configuration) {

    }

    override fun onLowMemory() {}
    override fun onTrimMemory(level: Int) {

    }

    interface AppLifecycle {
        fun foreground()
        fun background()
    }
}
