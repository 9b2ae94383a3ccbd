/*
 * Decides when to tell users they seem to be speaking while their own microphone is off.
 * audioLister is called repeatedly with an AudioRecord and fires the callback at most once per
 * latch. isTrigger stays set until isSelfAudioOn is assigned false, which rearms it.
 */
package lib.wallstreetenglish.dc.notifyMute

import android.media.AudioRecord
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.dashboardHelper.Flags

object NotifyMuteHelper {
    var callback: Callback? = null

    var isSelfAudioOn = true
        set(value) {
            if (!value) isTrigger = false
            field = value
        }

    private var isTrigger = false
    var isTeacherMute = false
    var isChatIndividual = false

    // Notifies once when audio is picked up while the user's own microphone is off
    fun audioLister(recBufSize: Int, audioRecord: AudioRecord) {
        // Because && short-circuits, the buffer is read only after every flag check passes; a mean
        // of exactly 1.3 does not notify.
        if (!isSelfAudioOn &&
            !isTeacherMute &&
            !isTrigger &&
            !isChatIndividual &&
            DashboardActivity.activity != null &&
            !Flags.isDashboardBackground &&
            AudioMeter.readAudioBuffer(recBufSize, audioRecord) > 1.3
        ) {
            isTrigger = true
            callback?.notifyMute()
        }
    }

    fun interface Callback {
        fun notifyMute()
    }
}
