/*
 * Keeps one shared clock value that moves forward on its own. Assigning serverTime stores the
 * value and restarts a one-second CountDownTimer whose onTick adds 1000 to it. The timer runs for
 * the assigned value in milliseconds, a length fixed when the timer is built. stopTimer cancels
 * the timer and resets the value to 0.
 */
package lib.wallstreetenglish.dc.utils.timer

import android.os.CountDownTimer
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.model.UserData

class ServerTime {
    companion object {
        private var serverTimeInstance: ServerTime? = null

        @get:JvmName("instance")
        val instance get() = getInstance()

        /**
         * Creates the single instance on the first call, then returns that same one on every later
         * call.
         */
        fun getInstance(): ServerTime {
            if (serverTimeInstance == null) {
                serverTimeInstance =
                    ServerTime()
            }
            return serverTimeInstance!!
        }
    }

    internal var userData: UserData? = null
    internal var calculateServerTime: CountDownTimer? = null
    private var currentServerTime: Long = 0

    var serverTime: Long
        get() = currentServerTime
        set(remainingTime) {
            currentServerTime = remainingTime
            calculateRemainingTime()
        }

    private fun calculateRemainingTime() {
        userData =
            ApplicationClass.getInstance()!!.userDataInstance
        // Cancelling first stops two timers from advancing the same value after a repeated
        // assignment.
        calculateServerTime?.cancel()
        calculateServerTime = object : CountDownTimer(currentServerTime, 1000) {
            // Server time moves forward one second per tick
            override fun onTick(millisUntilFinished: Long) {
                currentServerTime += 1000
            }

            override fun onFinish() {
                cancel()
            }
        }
        calculateServerTime!!.start()
    }

    fun stopTimer() {
        calculateServerTime?.cancel()
        currentServerTime = 0
    }
}
