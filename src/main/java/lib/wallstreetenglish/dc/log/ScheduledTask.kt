/*
 * Starts LogsToServerService through a single shared instance that keeps the last Context given to
 * getInstance. sendLogFilesToServer builds its Intent from that stored context, so getInstance
 * must be called first.
 */
package lib.wallstreetenglish.dc.log

import android.content.Context
import android.content.Intent
import android.util.Log
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.log.service.LogsToServerService

class ScheduledTask {

    companion object {
        private var  mInstance : ScheduledTask? = null
        private var mContext: Context? = null
        /**
         * Every call replaces the stored context even when the instance already exists.
         */
        fun getInstance(context: Context) : ScheduledTask {
            Log.d(ApplicationClass.TAG, "logger context$context")
            if(mInstance == null){
                mInstance = ScheduledTask()
            }
            mContext = context
            Log.d(ApplicationClass.TAG, "logger getINSTANCE$mInstance")
            return mInstance !!
        }
    }


    fun sendLogFilesToServer() {
        Log.d(ApplicationClass.TAG, "logger start service")
        val serviceIntent = Intent(mContext, LogsToServerService::class.java)
        // startService can throw, for example IllegalStateException under background start limits.
        // Such failures are only printed, so the caller gets no signal.
        try {
            if (mContext != null) mContext!!.startService(serviceIntent)
        } catch (ex: Exception){
            ex.printStackTrace()
        }
    }
}
