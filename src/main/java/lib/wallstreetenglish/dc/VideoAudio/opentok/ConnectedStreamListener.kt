/*
 * Relays audio and video changes on OpenTok session streams to the dashboard's video listener,
 * after logging each to logcat and the file logger. Audio is reported as on only if the stream has
 * audio and, when user data exists, that user is marked audio-on; the teacher-mute flag is passed
 * along. Dimension and video-type changes are ignored.
 */
package lib.wallstreetenglish.dc.VideoAudio.opentok

import android.util.Log
import com.opentok.android.Session
import com.opentok.android.Stream
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.dashboardHelper.Flags

/**
 * Listener for stream property changes in the connected openTok session
 */
internal class ConnectedStreamListener(private val activity: DashboardActivity) :
    Session.StreamPropertiesListener {
    override fun onStreamHasAudioChanged(session: Session, stream: Stream, b: Boolean) {
        Log.d(VideoAudioOpentokHelper.TAG, "onStreamHasAudioChanged " + stream.name + " " + b)
        // fileLogger is dereferenced with !!, so it must be set before any stream event arrives or
        // this throws.
        ApplicationClass.fileLogger!!.i(
            this.javaClass.simpleName,
            "onStreamHasAudioChanged " + stream.name + " " + b
        )
        if (activity.videoListener != null) {
            // Example: the stream gains audio (b true) but user data marks that name as muted, so
            // false is passed; without user data, b is passed unchanged.
            activity.videoListener!!.onAudioOnOff(
                b && (if (activity.userData != null) activity.userData!!.isAudioOn(
                    stream.name
                ) else true), stream.name, Flags.isTeacherMute
            )
        }
    }

    override fun onStreamHasVideoChanged(session: Session, stream: Stream, b: Boolean) {
        Log.d(VideoAudioOpentokHelper.TAG, "onStreamHasVideoChanged " + stream.streamId + " " + stream.name + " " + b)
        ApplicationClass.fileLogger!!.i(
            this.javaClass.simpleName,
            "onStreamHasVideoChanged " + stream.streamId + " " + stream.name + " " + b
        )
        if (activity.videoListener != null) {
            activity.videoListener!!.onVideoOnOff(b, stream.name)
        }
    }

    override fun onStreamVideoDimensionsChanged(
        session: Session,
        stream: Stream,
        width: Int,
        height: Int
    ) {
    }

    override fun onStreamVideoTypeChanged(
        session: Session,
        stream: Stream,
        streamVideoType: Stream.StreamVideoType
    ) {
    }

}
