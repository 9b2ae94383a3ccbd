/*
 * Drives the welcome screen as a class start gets close: each tick copies the shared wait time
 * from WaitTimeToSessionStart into the activity, then picks a screen state from the milliseconds
 * left. Inside the allowed window it shows the one-minute state, or starts the class once at zero.
 * Inside the ten-minute window it shows the ten-minute state. Otherwise it reports no class. When
 * the countdown finishes it marks the class started and starts the late-student timer.
 */
package lib.wallstreetenglish.dc.activity

import android.os.CountDownTimer
import android.util.Log

import lib.wallstreetenglish.dc.utils.AppConstants
import lib.wallstreetenglish.dc.utils.timer.WaitTimeToSessionStart

internal class ClassStartCountDownTimer(private val activity: WelcomeScreenActivity, private val endTime: Long, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millsRemaining: Long) {

        activity.timeLeftToStartSession = WaitTimeToSessionStart.getInstance().waitTime

        Log.d(WelcomeScreenActivity.TAG, " timeLeftToStartSession" + activity.timeLeftToStartSession)

        // This window is tested before TIMER_START_BEFORE_10Minutes, so a tick that falls inside
        // both takes this branch.
        if (millsRemaining <= AppConstants.ALLOWED_MINUTES_BEFORE_TO_CLASS_START) {

            activity.runOnUiThread(Runnable {
                if (millsRemaining <= 0) {
                    // The runOnce flag lets only the first tick at or below zero call classStarted
                    // and finish; later ticks just log.
                    if (activity.runOnce) {
                        Log.d(WelcomeScreenActivity.TAG, "Class started timeLeftToStartSession <=0" + millsRemaining)
                        activity.runOnce = false
                        activity.classStarted()
                        activity.finish()
                    } else {
                        Log.d(WelcomeScreenActivity.TAG, "class already started do nothing timeLeftToStartSession" + millsRemaining)

                    }
                } else {
                    Log.d(WelcomeScreenActivity.TAG, "start in 1 min timeLeftToStartSession" + millsRemaining)
                    activity.classWillStartIn1Min(millsRemaining)
                }
            })
        } else if (millsRemaining < AppConstants.TIMER_START_BEFORE_10Minutes) {
            activity.runOnUiThread(Runnable {
                Log.d(WelcomeScreenActivity.TAG, "start in 10 min")
                activity.classWillStartIn10Mins(millsRemaining)
            })

        } else {
            Log.d(WelcomeScreenActivity.TAG, "class will start more than 10 mins")
            // Unlike the two branches above, this call is not posted through runOnUiThread.
            activity.noClassAvailable()
        }

    }

    override fun onFinish() {
        Log.d(WelcomeScreenActivity.TAG, "onfinish of updateTimeLeftForClassStart ")
        activity.classStarted()
        activity.startTimerForLateStudents()
    }
}
