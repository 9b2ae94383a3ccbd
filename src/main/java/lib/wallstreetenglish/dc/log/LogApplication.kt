package lib.wallstreetenglish.dc.log

import android.app.Application

/**
 *  Treat the core exception
 *
 *  1. This class passes uncaught errors and exceptions to onCrash() before the default handler. you must extend this class instead of Application class
 *
 *  2. override onCrash() method for get cause of crash. note: do not try to handle this exception
 * */

abstract class LogApplication: Application() {

    companion object {
        private var mDefaultUncaughtExceptionHandler : Thread.UncaughtExceptionHandler? = null
    }
    abstract fun onCrash(thread: Thread, ex: Throwable)

    override fun onCreate() {
        super.onCreate()
        // The previous handler is kept so that, after onCrash, the crash still reaches it and the
        // normal crash behaviour is preserved.
        mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(mCaughtExceptionHandler)
    }

    private val mCaughtExceptionHandler = object : Thread.UncaughtExceptionHandler{
        override fun uncaughtException(t: Thread, e: Throwable) {
            // onCrash runs first. If it throws, the saved default handler is not reached.
            onCrash(t, e)
            mDefaultUncaughtExceptionHandler!!.uncaughtException(t, e)
        }
    }
}
