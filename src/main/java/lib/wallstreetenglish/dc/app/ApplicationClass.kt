/*
 * Gives the rest of the app one reachable object. onCreate stores this instance and the file
 * logger in static fields, so both are null until the Application has been created. Shared objects
 * are made on first request and then reused: the user data, the shared preferences and the asset
 * typefaces, which load on first access. removeUserData drops the user data, and the next get
 * rebuilds it.
 */
package lib.wallstreetenglish.dc.app

import android.content.Context
import android.graphics.Typeface
import lib.wallstreetenglish.dc.broardcastreceiver.ConnectivityReceiver
import lib.wallstreetenglish.dc.log.FileLogger
import lib.wallstreetenglish.dc.log.LogApplication
import lib.wallstreetenglish.dc.log.ScheduledTask
import lib.wallstreetenglish.dc.model.UserData
import lib.wallstreetenglish.dc.utils.AppConstants
import lib.wallstreetenglish.dc.utils.ApplicationLifeCycleCallback
import lib.wallstreetenglish.dc.utils.SharedPreference

/**
 * The app's Application: holds the user data of the current class, the shared preferences, the
 * typefaces and the file logger. Flavour applications extend it and override getBuildFlavour.
 */
open class ApplicationClass : LogApplication() {

    companion object {
        const val TAG = "ApplicationClass"

        @JvmField
        var instance: ApplicationClass? = null

        @JvmField
        var fileLogger: FileLogger? = null

        fun getInstance(): ApplicationClass? {
            return instance
        }

        fun getFileLogger(): FileLogger? {
            return fileLogger
        }
    }

    private var userData: UserData? = null
    private var sharedPreference: SharedPreference? = null

    val typeface: Typeface by lazy { Typeface.createFromAsset(assets, "fonts/proximanova_reg.ttf") }
    val typefaceSemiBold: Typeface by lazy { Typeface.createFromAsset(assets, "fonts/proximanova_semibold.ttf") }
    val bold: Typeface by lazy { Typeface.createFromAsset(assets, "fonts/proximanova_bold.ttf") }
    // Roboto is the platform's sans-serif family.
    val typefaceRoboto: Typeface by lazy { Typeface.create("sans-serif", Typeface.NORMAL) }
    /**
     * Loads the same bold asset as bold; getmAvenirHeavy returns it.
     */
    private val mAvenirHeavy: Typeface by lazy { Typeface.createFromAsset(assets, "fonts/proximanova_bold.ttf") }

    override fun onCreate() {
        super.onCreate()
        instance = this
        fileLogger = FileLogger.getInstance(this)
        // Lifecycle callbacks for every Activity go to the shared ApplicationLifeCycleCallback.
        registerActivityLifecycleCallbacks(ApplicationLifeCycleCallback.getInstance())
    }

    /**
     * Crashes are passed to the file logger.
     */
    override fun onCrash(thread: Thread, ex: Throwable) {
        FileLogger.onCrash(this, thread, ex)
    }

    /**
     * Never null: after removeUserData a fresh, unavailable UserData is created.
     */
    @get:JvmName("userDataInstance")
    val userDataInstance: UserData
        get() = getUserDataInstance()

    fun getUserDataInstance(): UserData {
        if (userData == null) {
            userData = UserData()
        }
        return userData!!
    }

    fun removeUserData() {
        userData = null
    }

    /**
     * Built once from the application context, so only the first call's context is used and no
     * Activity is held.
     */
    fun getSharedPreferenceInstance(context: Context): SharedPreference {
        if (sharedPreference == null) {
            sharedPreference = SharedPreference(context.applicationContext)
        }
        return sharedPreference!!
    }

    fun getmAvenirHeavy(): Typeface = mAvenirHeavy

    /**
     * Defaults to AppConstants.buildFlavour; flavour subclasses return their own.
     */
    open fun getBuildFlavour(): AppConstants.BuildFlavour = AppConstants.buildFlavour

    /** Read as a property by the URL code; follows the overridable getBuildFlavour. */
    @get:JvmName("buildFlavour")
    val buildFlavour: AppConstants.BuildFlavour
        get() = getBuildFlavour()

    /**
     * A single static listener: each call replaces the previous one.
     */
    fun setConnectivityListener(listener: ConnectivityReceiver.ConnectivityReceiverListener) {
        ConnectivityReceiver.connectivityReceiverListener = listener
    }

    /**
     * Sends the log files to the server through ScheduledTask.
     */
    fun sendLogs() {
        ScheduledTask.getInstance(this).sendLogFilesToServer()
    }
}
