/*
 * Runs one shared session countdown on an Android Handler. setLeftTime takes seconds, converts
 * them to milliseconds, and schedules a one-shot end runnable plus a one-second tick that reposts
 * itself until the end runnable has run. Each tick lowers leftTime by 1000 ms, never below zero,
 * and passes it to the callback. Only the instance getter creates the Handler and both runnables,
 * so setLeftTime and logout need an object from it. logout drops the callback and cancels both
 * runnables.
 */
package lib.wallstreetenglish.dc.utils

import android.os.Handler
import android.util.Log

class SessionEnd {

    private var handler: Handler? = null
    private var runnableEnd: Runnable? = null

    private var runnableInterval: Runnable? = null
    private var callback: Callback? = null
    private val interval = 1 * 1000; //1 second
    private var leftTime = 0
    private var isSessionEnded: Boolean = false

    /**
     * Example: leftTime 1500 becomes 500, then 500 - 1000 is negative, so the next tick stores 0.
     */
    private fun timeInterval(): Int {
        val i = leftTime - interval
        if (i < 0)
            leftTime = 0
        else
            leftTime = i

        return leftTime
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
        // A callback registered after the end runnable has run is told at once.
        if (isSessionEnded && callback != null) {
            callback.end()
        }
    }

    fun setLeftTime(leftTime: Int) {
        isSessionEnded = false
        this.leftTime =0;
        // Cancelling first means a repeated call restarts the countdown instead of running two
        // timers side by side.
        handler!!.removeCallbacks(runnableEnd)
        handler!!.removeCallbacks(runnableInterval)
        this.leftTime = leftTime * 1000
        Log.d(TAG, "Left time : " + this.leftTime + " " + leftTime)
        handler!!.postDelayed(runnableEnd, this.leftTime.toLong())
        handler!!.postDelayed(runnableInterval, interval.toLong())
    }

    fun logout() {
        callback=null
        handler!!.removeCallbacks(runnableEnd)
        handler!!.removeCallbacks(runnableInterval)

    }

    interface Callback {
        fun end()
        fun remainingTime(timeLeft: Int)
    }

    companion object {
        fun getInstance() = instance

        private val TAG = SessionEnd::class.java.simpleName
        private var sessionEnd: SessionEnd? = null

        @get:JvmName("instance")
        val instance: SessionEnd
            get() {
                if (sessionEnd == null) {
                    sessionEnd = SessionEnd()
                    // Handler() binds to the Looper of the thread that first reads instance.
                    sessionEnd!!.handler = Handler()
                    sessionEnd!!.runnableEnd = Runnable {
                        sessionEnd!!.isSessionEnded = true
                        if (sessionEnd!!.callback != null) {
                            sessionEnd!!.callback!!.end()
                        }
                        Log.d(TAG, " Session Ended")
                    }

                    sessionEnd!!.runnableInterval = Runnable {
                        sessionEnd!!.timeInterval();
                        if (sessionEnd!!.callback != null) {
                            sessionEnd!!.callback!!.remainingTime(sessionEnd!!.leftTime)
                        }
                        // Ticks keep firing at zero until the end runnable sets isSessionEnded.
                        if (!sessionEnd!!.isSessionEnded) {
                            sessionEnd!!.handler!!.postDelayed(
                                sessionEnd!!.runnableInterval,
                                sessionEnd!!.interval.toLong()
                            );
                        }
                    }
                }

                return sessionEnd!!
            }
    }
}
