/*
 * Counts a shared wait time down once per second. Assigning waitTime stores the value and cancels
 * any running CountDownTimer. Unless the value is -1 or the user is marked unavailable, it is then
 * replaced with the user data's waitTimeLeft. A new timer then starts whose onTick subtracts 1000.
 * stopTimer cancels the timer and sets the value to 0.
 */
package lib.wallstreetenglish.dc.utils.timer

import android.os.CountDownTimer
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.model.UserData

class WaitTimeToSessionStart {
    companion object {
        private var waitTimeToSessionStart: WaitTimeToSessionStart? = null

        @get:JvmName("instance")
        val instance get() = getInstance()

        fun getInstance(): WaitTimeToSessionStart {
            if (waitTimeToSessionStart == null) {
                waitTimeToSessionStart = WaitTimeToSessionStart()
            }
            return waitTimeToSessionStart!!
        }
    }

    internal var userData: UserData? = null
    internal var calculateWaitTime: CountDownTimer? = null
    private var remainingWaitTime: Long = 0

    var waitTime: Long
        get() = remainingWaitTime
        set(remainingTime) {
            remainingWaitTime = remainingTime
            calculateRemainingTime()
        }

    private fun calculateRemainingTime() {
        userData = ApplicationClass.getInstance()!!.userDataInstance
        if (calculateWaitTime != null)
            calculateWaitTime!!.cancel()
        // Unless -1 was given, an available user's wait time is taken from the user data
        if (!(remainingWaitTime == -1L || userData?.isUnAvailable!!)){
        remainingWaitTime = userData?.waitTimeLeft!!.toLong()}
        // The timer length is the value after that replacement: assigning 5000 when waitTimeLeft
        // is 8000 gives an 8000 ms countdown.
        calculateWaitTime = object : CountDownTimer(remainingWaitTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                remainingWaitTime -= 1000
            }

            override fun onFinish() {
                cancel()
            }
        }
        calculateWaitTime!!.start()
    }


    fun stopTimer() {
        if (calculateWaitTime != null)
            calculateWaitTime!!.cancel()
        remainingWaitTime = 0
    }
}
