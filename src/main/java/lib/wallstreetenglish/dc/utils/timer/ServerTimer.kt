package lib.wallstreetenglish.dc.utils.timer

import android.os.Handler
import android.os.Looper

/**
 * A one-second ticker over the server time: setMilliSec takes the server's time, and each second
 * the time moves on by 1000 and the callback gets it on the main thread.
 */
class ServerTimer {

    interface Callback {
        fun getTime(milliSec: Long)
    }

    var callback: Callback? = null
    private var milliSec: Long = 0
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            milliSec += INTERVAL
            callback?.getTime(milliSec)
            handler.postDelayed(this, INTERVAL)
        }
    }

    fun setMilliSec(milliSec: Long) {
        this.milliSec = milliSec
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, INTERVAL)
    }

    fun getMilliSec(): Long {
        return milliSec
    }

    fun stop() {
        handler.removeCallbacks(tick)
    }

    companion object {
        private const val INTERVAL = 1000L
    }
}
