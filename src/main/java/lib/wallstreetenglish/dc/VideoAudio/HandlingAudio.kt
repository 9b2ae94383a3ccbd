/*
 * Decides, for each subscriber of the session, whether its audio is received, and sets
 * subscribeToAudio on it. Three cases are checked in order: enabled background audio turns all
 * audio off, an active breakout lets through only the stream names in the breakout's audio list,
 * and otherwise every stream is allowed. Allowed streams then pass setAudioSubscriber, which also
 * drops the user's own stream and streams muted by the teacher or with audio off in UserData.
 * audioToHear applies this to every subscriber of the dashboard, audioStreamReceive to one, and
 * audioStream to the subscriber of a changed stream before telling the screens.
 */
package lib.wallstreetenglish.dc.VideoAudio

import android.util.Log
import com.opentok.android.Session
import com.opentok.android.Stream
import com.opentok.android.Subscriber
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.breakout.BreakOutHelper
import lib.wallstreetenglish.dc.dashboardHelper.Flags
import lib.wallstreetenglish.dc.model.UserData

class HandlingAudio {

    private var userData: UserData? = null

    companion object {
        private var handleAudio: HandlingAudio? = null
        fun getInstance(): HandlingAudio {
            if (handleAudio == null) {
                handleAudio = HandlingAudio()
            }
            // userData is reassigned on every call, not only at creation, so the shared instance
            // reads the application's current user data each time it is fetched.
            handleAudio!!.userData = ApplicationClass.instance!!.userDataInstance
            return handleAudio!!
        }
    }

    /**
     * Re-applies the audio routing to every subscriber in the dashboard's list at once.
     */
    fun audioToHear() {
        if (Flags.isBackGroundAudioEnable) {
            for (subscribers in DashboardActivity.getActivity()!!.videoAudioWrapper.mSubscribers!!) {
                setAudioSubscriber(subscribers, false)
            }
        } else {
            if (BreakOutHelper.instance.isBreakoutStarted) {
                val usersForAudio = BreakOutHelper.instance.audioForUsers
                for (subscribers in DashboardActivity.getActivity()!!.videoAudioWrapper.mSubscribers!!) {
                    // A subscriber is heard only when its stream name is in the breakout's list,
                    // e.g. with list [a, b] and streams a and c, only a is heard.
                    if (usersForAudio!!.contains(subscribers.stream.name)) {
                        setAudioSubscriber(subscribers, true)
                    } else {
                        setAudioSubscriber(subscribers, false)
                    }
                }
            }else{
                // Only this branch checks for a missing activity or subscriber list; if either is
                // null, nothing is changed.
                if(DashboardActivity.getActivity() != null) {
                    if (DashboardActivity.getActivity()!!.videoAudioWrapper.mSubscribers != null) {
                        for (subscribers in DashboardActivity.getActivity()!!.videoAudioWrapper.mSubscribers!!) {
                            setAudioSubscriber(subscribers, true)
                        }
                    }
                }
            }
        }
    }

    fun audioStreamReceive(subscriber: Subscriber, subscribers: ArrayList<Subscriber>) {
        if (Flags.isBackGroundAudioEnable) {
            setAudioSubscriber(subscriber, false)
        } else if (BreakOutHelper.instance.isBreakoutStarted) {
            val usersForAudio = BreakOutHelper.instance.audioForUsers
            if (usersForAudio!!.contains(subscriber.stream.name)) {
                setAudioSubscriber(subscriber, true)
            } else {
                setAudioSubscriber(subscriber, false)
            }
        } else {
            setAudioSubscriber(subscriber, true)
        }
    }

    /**
     * A stream's audio went on or off in the session: its subscribers get the routing of
     * audioStreamReceive again, and the screens are told, with the user's own audio setting
     * counted in.
     */
    fun audioStream(opentokSession: Session, stream: Stream, hasAudio: Boolean, session: Session, subscribers: ArrayList<Subscriber>) {
        for (subscriber in subscribers) {
            if (subscriber.stream.streamId == stream.streamId) audioStreamReceive(subscriber, subscribers)
        }
        DashboardActivity.activity?.videoListener?.onAudioOnOff(hasAudio && userData!!.isAudioOn(stream.name), stream.name, Flags.isTeacherMute)
    }

    /**
     * isAudio false always turns the subscriber's audio off; true only permits it, subject to the
     * user checks below.
     */
    private fun setAudioSubscriber(subscriber: Subscriber, isAudio: Boolean) {
        if (isAudio) {
            // audio is heard only from other users who are not muted by the teacher and have audio on
            Log.d("test audio", "*************")
            Log.d("test audio", "subscriber" + subscriber.stream.name)
            Log.d("test audio", "teacher mute user:" + !userData!!.getTeacherMuteUser(subscriber.stream.name))
            Log.d("test audio", "is audio on" + userData!!.isAudioOnForUser(subscriber.stream.name))
            Log.d("test audio", "*************")
            // Stream names are compared with the local userId ignoring case, so the user's own
            // stream is never heard back.
            if (!userData!!.userId.equals(subscriber.stream.name, ignoreCase = true)) {
                if (!userData!!.getTeacherMuteUser(subscriber.stream.name) && userData!!.isAudioOnForUser(subscriber.stream.name)) {
                    subscriber.subscribeToAudio = true
                } else {
                    subscriber.subscribeToAudio = false
                }
            } else {
                subscriber.subscribeToAudio = false
            }
        } else {
            subscriber.subscribeToAudio = false
        }
    }
}
