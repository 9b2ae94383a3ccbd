/*
 * Puts two audio/video backends behind one facade: assigning activity picks the OpenTok helper or
 * the Enablex helper from the user's provider, and every other member just forwards to that
 * helper. Until activity is assigned there is no helper, so calls do nothing and getters return
 * null, false or an empty list; only the chatListener getter throws. Each assignment of activity
 * builds a new helper, so state held by the previous one, including its chat listener, is gone.
 * Bandwidth, subscriber-check, OpenTok signal and audio-focus callbacks land on this wrapper and
 * are relayed to whichever helper is current when they fire.
 */
package lib.wallstreetenglish.dc.VideoAudio

import android.media.AudioManager

import com.opentok.android.Connection
import com.opentok.android.Session
import com.opentok.android.Subscriber
import com.opentok.android.SubscriberKit

import java.util.ArrayList

import lib.wallstreetenglish.dc.VideoAudio.enablex.VideoAudioEnablexHelper
import lib.wallstreetenglish.dc.VideoAudio.opentok.VideoAudioOpentokHelper
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.model.UserData

import org.json.JSONObject

class VideoAudioWrapper : BandwidthCalc.Callback, CheckSubscriber.Callback,
    Session.SignalListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * The contract both helpers implement; it extends the audio focus listener, so every helper
     * must handle focus changes itself.
     */
    interface VideoAudioWrapperInterface : AudioManager.OnAudioFocusChangeListener {
        var chatListener: VideoAudioOpentokHelper.Signal

        var activity: DashboardActivity?

        val avProvider: UserData.AVProviderSupport?

        val teacherSubscriber: VideoAudioData?

        val screenshare: VideoAudioData?

        val mVideoAudioDatas: ArrayList<VideoAudioData>?

        val isPublisher: Boolean

        val isSession: Boolean

        val mSubscribers: ArrayList<Subscriber>?

        fun createSession(dashboardActivity: DashboardActivity)

        fun videoOnOffState()

        fun AttachCamera()

        fun ReleaseCamera()

        fun getSelfSubscriber(): VideoAudioData?

        fun reconnectSession(dashboardActivity: DashboardActivity)

        fun callSessionLog()

        fun networkQualityChange(videoMode: DashboardActivity.VideoMode)

        /**
         * The empty default means a helper that does not override this drops incoming signals
         * without error.
         */
        fun onSignalReceived(
            session: Session?,
            type: String?,
            data: String?,
            connection: Connection?
        ) {
        }

        fun initCamera(dashboardActivity: DashboardActivity)

        fun checkForAudioOnlySession(): Boolean

        fun videoOn(dashboardActivity: DashboardActivity)

        fun videoOff(dashboardActivity: DashboardActivity)

        fun publishPermissionGrant(dashboardActivity: DashboardActivity)

        fun publishStreamPermission(dashboardActivity: DashboardActivity)

        fun disconnectSession(dashboardActivity: DashboardActivity)

        fun sendSignal(toString: String)

        fun sendSignal(toString: String, connection: VideoAudioData)

        fun audioOn(dashboardActivity: DashboardActivity)

        fun audioOff(dashboardActivity: DashboardActivity)

        fun remoteMuteAudioOnOff(muted: Boolean, dashboardActivity: DashboardActivity)

        fun disconnectOpentokSession(dashboardActivity: DashboardActivity)

        fun muteAudioOnOff(status: Boolean, userId: String, teacherMuteStatus: Boolean)

        fun remoteMuteAudioOnOff(status: Boolean, userId: String, teacherMuteStatus: Boolean)

        fun remoteMuteAudioOnOffall(muted: Boolean, teacherMute: Boolean)

        fun getSubscriber(string: String): VideoAudioData?

        fun statusChange(subscriber: SubscriberKit, video: Boolean) {}

        fun getNotExistUser(
            response: JSONObject,
            dashboardActivity: DashboardActivity,
            tag: String
        )

        fun audioPermissionGranted(dashboardActivity: DashboardActivity)

        fun videoPermissionGranted(dashboardActivity: DashboardActivity)

        fun permissionSettings(dashboardActivity: DashboardActivity)

    }

    /**
     * Null until activity is first assigned, then replaced on every later assignment.
     */
    private var listener: VideoAudioWrapperInterface? = null

    /**
     * Renaming the JVM setter keeps it from clashing with the explicit setChatListener below,
     * which has the same JVM signature.
     */
    @set:JvmName("chatListener")
    var chatListener: VideoAudioOpentokHelper.Signal
        get() = listener?.chatListener!!
        set(value) {
            // Ignored when no helper exists, and lost when activity is reassigned, so set it after
            // activity.
            listener?.chatListener = value
        }

    // The screens use both the property and the Java-style accessor forms of these members.
    fun setChatListener(chatListener: VideoAudioOpentokHelper.Signal) {
        // Goes through the property setter, so the value lands on the current helper, not on this
        // wrapper.
        this.chatListener = chatListener
    }

    fun setActivity(activity: DashboardActivity?) {
        this.activity = activity
    }

    /**
     * Renamed JVM setter avoids a clash with setActivity above.
     */
    @set:JvmName("activity")
    var activity: DashboardActivity? = null
        set(value) {
            // The user's audio/video provider decides which implementation backs this wrapper
            listener = if (value?.userData?.avProvider == UserData.AVProviderSupport.OPENTOK)
                // A provider of OPENTOK picks this helper; any other provider, or a null activity
                // or userData, falls through to the Enablex helper, so even assigning null creates
                // a helper.
                VideoAudioOpentokHelper()
            else
                VideoAudioEnablexHelper()

            // The new helper gets the activity before the backing field is updated.
            listener?.activity = value
            field = value
        }

    /**
     * The JVM name differs from getTeacherSubscriber() below, which would otherwise have the same
     * signature.
     */
    @get:JvmName("teacherSubscriber")
    val teacherSubscriber: VideoAudioData?
        get() = listener?.teacherSubscriber

    fun getTeacherSubscriber() = teacherSubscriber

    val screenshare: VideoAudioData?
        get() = listener?.screenshare

    /**
     * When there is no helper, or it returns null, a fresh empty list is returned each time, so
     * items added to it are not kept anywhere.
     */
    val mVideoAudioDatas: ArrayList<VideoAudioData>
        get() = listener?.mVideoAudioDatas ?: ArrayList()

    /**
     * Renamed so the generated getter does not collide with isPublisher() below; the same holds
     * for session and selfSubscriber.
     */
    @get:JvmName("publisher")
    val isPublisher: Boolean
        get() = listener?.isPublisher ?: false

    fun isPublisher() = isPublisher

    @get:JvmName("session")
    val isSession: Boolean
        get() = listener?.isSession ?: false

    fun isSession() = isSession

    val mSubscribers: ArrayList<Subscriber>?
        get() = listener?.mSubscribers

    /**
     * Like every forwarder below, this does nothing if activity has not been assigned yet.
     */
    fun createSession(dashboardActivity: DashboardActivity) {
        listener?.createSession(dashboardActivity)
    }

    fun videoOnOffState() {
        listener?.videoOnOffState()
    }

    fun AttachCamera() {
        listener?.AttachCamera()
    }

    fun ReleaseCamera() {
        listener?.ReleaseCamera()
    }

    fun getSelfSubscriber(): VideoAudioData? {
        return listener?.getSelfSubscriber()
    }

    @get:JvmName("selfSubscriber")
    val selfSubscriber: VideoAudioData?
        get() = getSelfSubscriber()

    fun reconnectSession(dashboardActivity: DashboardActivity) {
        listener?.reconnectSession(dashboardActivity = dashboardActivity)
    }

    fun callSessionLog() {
        listener?.callSessionLog()
    }

    override fun networkQualityChange(videoMode: DashboardActivity.VideoMode) {
        listener?.networkQualityChange(videoMode)
    }

    /**
     * The Kotlin name isVideo differs from the interface's video, which matters only for callers
     * that pass it as a named argument.
     */
    override fun statusChange(subscriber: SubscriberKit, isVideo: Boolean) {
        listener?.statusChange(subscriber, isVideo)
    }

    override fun onSignalReceived(
        session: Session?,
        type: String?,
        data: String?,
        connection: Connection?
    ) {
        // The signal reaches the helper current at the moment it arrives, not the one present when
        // this wrapper was registered as a listener.
        listener?.onSignalReceived(session, type, data, connection)
    }

    override fun onAudioFocusChange(focusChange: Int) {
        listener?.onAudioFocusChange(focusChange)
    }

    fun initCamera(dashboardActivity: DashboardActivity) {
        listener?.initCamera(dashboardActivity)
    }

    /**
     * The helper's Boolean result is dropped here, so callers of the wrapper get only whatever
     * effects the check has inside the helper.
     */
    fun checkForAudioOnlySession() {
        listener?.checkForAudioOnlySession()
    }

    fun videoOn(dashboardActivity: DashboardActivity) {
        listener?.videoOn(dashboardActivity)
    }

    fun videoOff(dashboardActivity: DashboardActivity) {
        listener?.videoOff(dashboardActivity)
    }

    fun publishPermissionGrant(dashboardActivity: DashboardActivity) {
        listener?.publishPermissionGrant(dashboardActivity)
    }

    fun publishStreamPermission(dashboardActivity: DashboardActivity) {
        listener?.publishStreamPermission(dashboardActivity)
    }

    fun disconnectSession(dashboardActivity: DashboardActivity) {
        listener?.disconnectSession(dashboardActivity = dashboardActivity)
    }

    fun sendSignal(toString: String) {
        listener?.sendSignal(toString)
    }

    fun sendSignal(toString: String, connection: VideoAudioData) {
        listener?.sendSignal(toString, connection)
    }

    fun audioOn(dashboardActivity: DashboardActivity) {
        listener?.audioOn(dashboardActivity)
    }

    fun audioOff(dashboardActivity: DashboardActivity) {
        listener?.audioOff(dashboardActivity)
    }

    fun remoteMuteAudioOnOff(muted: Boolean, dashboardActivity: DashboardActivity) {
        listener?.remoteMuteAudioOnOff(muted, dashboardActivity)
    }

    /**
     * Forwarded whichever provider is active, so the Enablex helper also receives this call.
     */
    fun disconnectOpentokSession(dashboardActivity: DashboardActivity) {
        listener?.disconnectOpentokSession(dashboardActivity = dashboardActivity)
    }

    fun muteAudioOnOff(status: Boolean, userId: String, teacherMuteStatus: Boolean) {
        listener?.muteAudioOnOff(status, userId, teacherMuteStatus)
    }

    fun remoteMuteAudioOnOff(status: Boolean, userId: String, teacherMuteStatus: Boolean) {
        listener?.remoteMuteAudioOnOff(status, userId, teacherMuteStatus)
    }

    fun remoteMuteAudioOnOffall(muted: Boolean, teacherMute: Boolean) {
        listener?.remoteMuteAudioOnOffall(muted, teacherMute)
    }

    fun getSubscriber(string: String): VideoAudioData? {
        // Null both when the helper finds no match and when no helper exists.
        return listener?.getSubscriber(string)
    }

    fun getNotExistUser(
        response: JSONObject,
        dashboardActivity: DashboardActivity,
        tag: String
    ) {
        // The tag is passed by name; response and activity go to the helper unchanged.
        listener?.getNotExistUser(response, dashboardActivity, tag = tag)
    }

    fun audioPermissionGranted(dashboardActivity: DashboardActivity) {
        listener?.audioPermissionGranted(dashboardActivity)
    }

    fun videoPermissionGranted(dashboardActivity: DashboardActivity) {
        listener?.videoPermissionGranted(dashboardActivity)
    }

    fun permissionSettings(dashboardActivity: DashboardActivity) {
        listener?.permissionSettings(dashboardActivity = dashboardActivity)
    }

}
