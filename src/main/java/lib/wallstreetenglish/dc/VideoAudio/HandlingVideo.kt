package lib.wallstreetenglish.dc.VideoAudio

import android.app.Activity
import android.content.Context
import android.os.Handler
import com.opentok.android.Session
import com.opentok.android.Stream
import lib.wallstreetenglish.dc.VideoAudio.opentok.VideoAudioOpentokData
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.model.UserData

/**
 * Singleton created from the first context passed in. Later contexts are ignored until
 * removeInstance clears it. The context must be an Activity whose application is ApplicationClass,
 * or the casts throw ClassCastException.
 */
class HandlingVideo private constructor(context: Context) {
    /**
     * Handler() binds to the looper of the thread that constructs this object.
     */
    private val handler = Handler()
    private val userData: UserData?

    init {
        userData =
                ((context as Activity).application as ApplicationClass).userDataInstance
    }

    companion object {
        private var handlingVideo: HandlingVideo? = null
        // Read both as a property and, by the dashboard and the SDK path, as isVideoOn().
        @get:JvmName("videoOn")
        var isVideoOn: Boolean = false
        fun isVideoOn() = isVideoOn
        fun getInstance(context: Context): HandlingVideo {
            if (handlingVideo == null) {
                handlingVideo = HandlingVideo(context)
            }
            return handlingVideo!!
        }

        fun removeInstance(){
            handlingVideo=null
        }

    }

    fun enableDisableVideo(subscriber: VideoAudioData, shouldEnable: Boolean) {
        subscriber.setSubscribeToVideo(shouldEnable)
    }

    /**
     * A subscribed stream's video went on or off: the screens are told, keyed by the stream's
     * name. Streams not subscribed (not in streams) are ignored.
     */
    fun videoStream(session: Session, stream: Stream, isVideo: Boolean, streams: HashMap<Stream, VideoAudioOpentokData>) {
        val data = streams[stream] ?: return
        DashboardActivity.activity?.videoListener?.onVideoOnOff(isVideo, data.name)
    }

    //posts an EnableDisableStream for the people screen on the handler
    fun streamEnableOnlyPeopleScreen(isPeopleClicked: Boolean, activity: DashboardActivity) {
        handler.post(EnableDisableStream(isPeopleClicked, activity))
    }

    inner class EnableDisableStream(var isPeopleClicked: Boolean, var activity: DashboardActivity) : Runnable {

        override fun run() {
        }
    }
}
