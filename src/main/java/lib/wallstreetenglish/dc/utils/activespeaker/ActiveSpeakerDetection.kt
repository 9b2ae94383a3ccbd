/*
 * Turns a stream of per-user audio levels into one loudest active speaker and drives a snackbar
 * with that speaker's name and level. Each level report goes through getActiveSpeaker, which keeps
 * a per-user record with a timestamp. A user turns active only after rising above the threshold
 * for more than a second, and turns inactive only after more than three seconds at or below it.
 * After each update, or when a stream ends, the loudest active record goes to the listener, or
 * remove is called if none is active. setActivity must run before notifyActiveSpeaker, whose
 * snackbar access throws otherwise.
 */
package lib.wallstreetenglish.dc.utils.activespeaker

import android.app.Activity
import android.view.View

import java.util.Date

import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.model.UserData

/*
 *
 *                   INSTRUCTIONS FOR USE
 *
 * 1. Set the activity
 * ActiveSpeakerDetection.setActivity(activity, groupView)
 *
 * 2. Set the listener
 * ActiveSpeakerDetection.setListener(ActiveSpeakerDetection.ActiveSpeakerListener listener)
 *
 * 3. When the speaker changes
 * ActiveSpeakerDetection.notifyActiveSpeaker(userId, audioLevel)
 *
 * 4. If there is no one speaking
 * ActiveSpeakerDetection.removeActiveSpeaker()
 *
 * 5. If any stream is destroyed
 * ActiveSpeakerDetection.streamDestroy(streamId)
 */

object ActiveSpeakerDetection {

    private val TAG = ActiveSpeakerDetection::class.java.simpleName

    private var activity: Activity? = null
    private var groupView: View? = null
    var snackbarActiveSpeaker: SnackbarActiveSpeaker? = null
    var userData: UserData? = null
    private var activeSpeakerListener: ActiveSpeakerListener? = null
    /**
     * Per-user records keyed by user id. Entries are added on the first report and are never
     * removed, not even by streamDestroy.
     */
    private val activeSpeaker = HashMap<String, SpeakerData>()

    /**
     * Compared with a user's stored level: above it, a rising report can make the user active; at
     * or below it, the user can drop to inactive.
     */
    private const val ACTIVE_LEVEL = 0.2f

    fun setActivity(activity: Activity, groupView: View) {
        snackbarActiveSpeaker = SnackbarActiveSpeaker(groupView, activity)
        // Casts the application, so it must be an ApplicationClass; the user data supplies the
        // names shown in the snackbar.
        userData = (activity.application as ApplicationClass).userDataInstance
        this.activity = activity
        this.groupView = groupView
    }

    fun setListener(listener: ActiveSpeakerListener) {
        activeSpeakerListener = listener
    }

    private fun notifyOrRemove() {
        val dataSpeaker = activeSpeaker
        val speaker = getActiveSpeaker(dataSpeaker)
        if (speaker == null) {
            // Runs on every update that finds no active record, so the listener may get remove
            // repeatedly.
            activeSpeakerListener?.remove()
        } else {
            activeSpeakerListener?.notify(
                speaker.activeSpeakerName,
                speaker.activeAudioLevel
            )
        }
    }

    /**
     * Worked example for a new user: the record is created with level 0 at time t. A report of 0.5
     * resets the timestamp to t and stores 0.5. A report of 0.6 at t+1200 ms is at least the
     * stored level, and 1200 > 1000, so the user turns active and the timestamp becomes t+1200.
     */
    @Synchronized
    fun getActiveSpeaker(userId: String, audioLevel: Float) {
        val time = Date().time
        //if theres a data of the userId we get it
        //if there is not  a data of the userId we add it
        val data = if (activeSpeaker.containsKey(userId)) {
            activeSpeaker[userId]
        } else {
            addActiveSpeaker(
                userId,
                time,
                0f
            )
        }
        //if the stored level of the speaker is above the active threshold
        if (data!!.activeAudioLevel > ACTIVE_LEVEL) {
            // A falling report leaves the active state and timestamp unchanged; only the stored
            // level is overwritten below.
            if (audioLevel >= data.activeAudioLevel) {
                // becomes active after more than one second of rising level
                if (time - data.activeSpeakerTimeStamp > 1000) {
                    activeSpeaker[userId]?.isActive = true
                    data.activeSpeakerTimeStamp = time
                }
            }
        } else if (data.activeAudioLevel <= ACTIVE_LEVEL) {
            // becomes inactive after more than three seconds below the threshold
            if (time - data.activeSpeakerTimeStamp > 3000) {
                activeSpeaker[userId]?.isActive = false
                data.activeSpeakerTimeStamp = time
            } else if (audioLevel > ACTIVE_LEVEL) {
                // the level rises above the threshold: the rising period starts now
                data.activeSpeakerTimeStamp = time
            }
        }
        // The new level always replaces the stored one, so the next report is compared with this
        // one and not with a peak.
        addActiveSpeaker(
            userId,
            data.activeSpeakerTimeStamp,
            audioLevel
        )
        notifyOrRemove()
    }

    private fun addActiveSpeaker(
        speakerName: String,
        speakerTimeStamp: Long,
        audioLevel: Float
    ): SpeakerData {
        return if (activeSpeaker.containsKey(speakerName)) {
            activeSpeaker[speakerName]?.apply {
                activeSpeakerName = speakerName
                activeSpeakerTimeStamp = speakerTimeStamp
                activeAudioLevel = audioLevel
            }!!
        } else {
            val speakerData =
                SpeakerData().apply {
                    activeSpeakerName = speakerName
                    activeSpeakerTimeStamp = speakerTimeStamp
                    activeAudioLevel = audioLevel
                }
            activeSpeaker[speakerName] = speakerData
            speakerData
        }
    }

    /**
     * Returns the active record with the highest stored level, or null if none is active. On equal
     * levels, the first record met in HashMap iteration order is kept, and that order is not
     * defined.
     */
    private fun getActiveSpeaker(activeSpeaker: HashMap<String, SpeakerData>): SpeakerData? {
        var profile: SpeakerData? = null
        for ((_, value) in activeSpeaker) {
            if (profile == null) {
                if (value.isActive) {
                    profile = value
                }
            } else if (value.isActive) {
                if (profile.activeAudioLevel < value.activeAudioLevel) {
                    profile = value
                }
            }
        }
        return profile
    }

    fun notifyActiveSpeaker(userId: String, audioLevel: Float) {
        // Throws if setActivity has not run, since the snackbar is only created there.
        snackbarActiveSpeaker!!.setAudioMeterValue(audioLevel)
        // If no name is found, the previous text stays on screen.
        val userName = userData?.getFirstLastName(userId)
        if (userName != null) {
            snackbarActiveSpeaker!!.setText(userName)
        }
        if (!snackbarActiveSpeaker!!.isShown) {
            snackbarActiveSpeaker!!.show()
        }
    }

    fun removeActiveSpeaker() {
        // Does nothing before setActivity.
        snackbarActiveSpeaker?.hide()
    }

    fun streamDestroy(id: String) {
        if (activeSpeaker.containsKey(id)) {
            // Zeroing the level as well as clearing isActive means a later report from the same id
            // starts in the below-threshold branch.
            activeSpeaker[id]?.isActive = false
            activeSpeaker[id]?.activeAudioLevel = 0f
        }

        notifyOrRemove()
    }


    /**
     * notify receives the map key of the chosen record, which is the user id passed to
     * getActiveSpeaker.
     */
    interface ActiveSpeakerListener {
        fun notify(userId: String, audioLevel: Float)
        fun remove()
    }

    class SpeakerData {
        var activeAudioLevel = 0f
        var activeSpeakerTimeStamp: Long = 0
        var isActive = false
        var activeSpeakerName = ""
    }

}
