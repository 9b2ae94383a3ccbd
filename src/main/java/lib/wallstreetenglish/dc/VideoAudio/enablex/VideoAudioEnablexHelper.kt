/*
 * Runs one participant's audio and video in a class session on the EnableX SDK. It fetches a room
 * token from a web service, joins the room with a local stream shaped by the current permission
 * flags, and then handles SDK observer callbacks. Those callbacks subscribe to new streams,
 * compare successive active talker lists, and pass stream arrivals, drops and video changes to the
 * dashboard's video listener. State is shared with the global Flags object and with
 * HandlingVideo.isVideoOn, which the audio/video toggles, the connect handlers and the teardown
 * methods all read and write. The required order is: set activity, createSession/startSession,
 * createToken, joinRoom, onRoomConnected, then the first onActiveTalkerList, which finishes
 * connecting; releaseEnableX undoes all of this and lets startSession run again.
 */
package lib.wallstreetenglish.dc.VideoAudio.enablex

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.gson.JsonObject
import com.opentok.android.Subscriber

import pelvania.Controller.EnxActiveTalkerListObserver
import pelvania.Controller.EnxBandwidthObserver
import pelvania.Controller.EnxNetworkObserever
import pelvania.Controller.EnxPlayerView
import pelvania.Controller.EnxReconnectObserver
import pelvania.Controller.EnxRoom
import pelvania.Controller.EnxRoomObserver
import pelvania.Controller.EnxRtc
import pelvania.Controller.EnxScreenShareObserver
import pelvania.Controller.EnxScreenShotObserver
import pelvania.Controller.EnxStream
import pelvania.Controller.EnxStreamObserver

import java.lang.reflect.Field
import java.util.ArrayList
import java.util.HashMap

import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.VideoAudio.HandlingVideo
import lib.wallstreetenglish.dc.VideoAudio.HandlingVideo.Companion.isVideoOn
import lib.wallstreetenglish.dc.VideoAudio.VideoAudioData
import lib.wallstreetenglish.dc.VideoAudio.VideoAudioWrapper
import lib.wallstreetenglish.dc.VideoAudio.opentok.VideoAudioOpentokHelper
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.activity.NoInternetActivity
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.broardcastreceiver.ConnectivityReceiver
import lib.wallstreetenglish.dc.chat.ChatHelper
import lib.wallstreetenglish.dc.dashboardHelper.Flags
import lib.wallstreetenglish.dc.fragment.ChatFragment
import lib.wallstreetenglish.dc.fragment.ChatListFragment
import lib.wallstreetenglish.dc.interfaces.WebServiceListener
import lib.wallstreetenglish.dc.model.UserData
import lib.wallstreetenglish.dc.notification.NotificationData
import lib.wallstreetenglish.dc.notifyMute.NotifyMuteHelper
import lib.wallstreetenglish.dc.utils.AppConstants
import lib.wallstreetenglish.dc.utils.SessionEnd
import lib.wallstreetenglish.dc.utils.SwitchFragmentManager
import lib.wallstreetenglish.dc.webservices.WebService

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the app's VideoAudioWrapper for the EnableX provider and acts as the observer for
 * most SDK events. EnxRtc is given this instance for room and stream events, and onRoomConnected
 * registers it for bandwidth, screen share, reconnect, network and active talker events, so those
 * callbacks all change this one object's fields.
 */
class VideoAudioEnablexHelper : EnxRoomObserver, EnxStreamObserver, EnxReconnectObserver, EnxActiveTalkerListObserver, EnxScreenShotObserver, EnxScreenShareObserver, EnxBandwidthObserver, VideoAudioWrapper.VideoAudioWrapperInterface, EnxNetworkObserever {


    companion object {
        const val TAG = "VideoAudioEnablexHelper"
        /**
         * Closes the dashboard and opens NoInternetActivity with the user id, activity id,
         * initials, picture URL and full name, so that screen can show the user. Room errors,
         * event errors and reconnect attempts all call this; the isActivityClosed guard makes only
         * the first call per activity take effect. When userId_2 is null, initials and name are
         * looked up with an empty id.
         */
        fun redirectToNoInternetPage(activity: DashboardActivity) {
            if (!activity.isActivityClosed) {
                val userId = activity.userId_2
                val activityId = activity.activityId
                val profileImagePath = activity.userData?.currentProfilePictureUrl
                val initials = activity.userData?.getInitialsOfFirstNameAndLastName(userId ?: "")
                val fullName = activity.userData?.getFullName(userId ?: "")
                // Set before finish, so any callback that arrives later for this activity stops at
                // the guard above.
                activity.isActivityClosed = true
                activity.finish()
                val intent = Intent(activity, NoInternetActivity::class.java)
                intent.putExtra(AppConstants.USER_ID, userId)
                intent.putExtra(AppConstants.ACTIVITY_ID, activityId)
                intent.putExtra("INITIALS", initials)
                intent.putExtra("PROFILE_IMAGE_PATH", profileImagePath)
                intent.putExtra("FULL_NAME", fullName)
                activity.startActivity(intent)
            }
        }
    }

    /**
     * Receives chat text from onMessageReceived. It is lateinit, so it must be assigned before the
     * first room message arrives, or that callback throws.
     */
    override lateinit var chatListener: VideoAudioOpentokHelper.Signal

    /**
     * Marks that the first active talker list after a join or reconnect has been handled.
     * steamSessionConnected and the first audio device update therefore run once per connect.
     * createSession, startSession and onReconnect reset it.
     */
    private var isActiveSpeakerFirst = false

    val handler = Handler()

    /**
     * The joined room, set in onRoomConnected and nulled by releaseEnableX. isSession and the
     * stream lookups treat null as not connected.
     */
    var enxRooms: EnxRoom? = null
    /**
     * The stream returned by joinRoom for this user, published when the room connects. While it is
     * null, isPublisher is false and the mute calls below do nothing.
     */
    var localStream: EnxStream? = null
    var enxRtc: EnxRtc? = null

    /**
     * Prevents startSession from starting a second join. Only releaseEnableX clears it.
     */
    var isSessionStarted = false

    /**
     * This user's id. It becomes the name attribute of the published stream and is compared with
     * stream names to tell the own stream from other people's.
     */
    var name: String? = null

    /**
     * Set by onReconnect. The next active talker list consumes it and runs the private
     * reconnectSession to re-apply the local mute state.
     */
    var isReconnecting = false

    /**
     * Filled by createToken from the web service reply and passed to joinRoom; releaseEnableX sets
     * it to null.
     */
    var token: String? = ""

    override val isSession: Boolean
        get() = enxRooms != null

    override val isPublisher: Boolean
        get() = localStream != null



    /**
     * The previous active talker list. newStreamAdded compares each new list against it, and
     * onUserDisConnected looks up a leaving client in it.
     */
    var activeTalkerList: java.util.ArrayList<EnxStream> = arrayListOf<EnxStream>()

    /**
     * The last seen video state per clientId, so streamsVideoUpdate reports only changes. A user's
     * entry is removed when they disconnect; the map is cleared on release and in onDisconnect.
     */
    var videoActiveStatus:HashMap<String,Boolean> = HashMap()

    /**
     * This provider has no OpenTok subscribers, so the getter returns null.
     */
    override val mSubscribers: java.util.ArrayList<Subscriber>? get() {
        return null
    }

    override fun initCamera(activity: DashboardActivity) {

    }

    override fun muteAudioOnOff(isAudioON: Boolean, userId: String, isTeacherMute: Boolean) {

    }

    override fun remoteMuteAudioOnOff(isAudioON: Boolean, userId: String, isTeacherMute: Boolean) {

    }

    override fun remoteMuteAudioOnOffall(isTeacherMute: Boolean, isRealTeacher: Boolean) {

    }

    /**
     * Wraps the current screen share stream in a new object on every read, tagged SCREEN_SHARE.
     * Returns null when no share is running.
     */
    override val screenshare: VideoAudioData? get() {
        if (screenShareSubscriber != null) {
            return VideoAudioEnablexData(screenShareSubscriber!!, videoType = VideoAudioData.VideoType.SCREEN_SHARE)
        }
        return null
    }

    /**
     * Builds a new list on every read: each remote active talker with a non-null name, then the
     * local stream marked as self. Example: two named talkers, one unnamed talker and a local
     * stream give three entries, with the local stream last.
     */
    override val mVideoAudioDatas: java.util.ArrayList<VideoAudioData> get() {
        val list = arrayListOf<VideoAudioData>()
        if (enxRooms != null) {
            val streams = enxRooms?.activeTalkers
            if (streams != null) {
                for (stream in streams) {
                    if (stream.name != null) {
                        list.add(VideoAudioEnablexData(stream))
                    }
                }
            }
        }

        if (localStream != null) {
            list.add(VideoAudioEnablexData(localStream!!,name,true))
        }


        return list
    }

    override val avProvider: UserData.AVProviderSupport get() {
       return UserData.AVProviderSupport.ENABLEX
    }

    /**
     * Finds the teacher's stream among the active talkers by teacher name. Without a teacher name
     * it searches for the empty string, which matches only a talker whose name is empty.
     */
    override val teacherSubscriber: VideoAudioEnablexData? get() {
        val teacherName = activity?.userData?.teacherName ?: ""
        return getUserName(teacherName)
    }

    override fun getSelfSubscriber(): VideoAudioEnablexData? {
      return getEnablexSelfSubscriber()
    }

    /**
     * Returns self data only while the room reports that it is publishing and the local stream
     * exists. Before publishing completes, or after release, callers get null.
     */
    fun getEnablexSelfSubscriber(): VideoAudioEnablexData? {
        if (enxRooms != null && enxRooms?.isPublishing == true) {
            if (localStream != null) {
                return VideoAudioEnablexData(localStream!!,name,true)
            }
        }
        return null
    }

    override fun getSubscriber(userId: String): VideoAudioEnablexData? {
        return getUserName(userId)
    }

    /**
     * Searches the room's active talkers and returns the first whose stream name equals the
     * argument. getSubscriber passes a user id here, which matches because published stream names
     * carry user ids (see getLocalStreamJsonObject).
     */
    fun getUserName(name: String): VideoAudioEnablexData? {
        if (enxRooms != null) {
            val streams = enxRooms?.activeTalkers
            if (streams != null) {
                for (stream in streams) {
                    if (stream.name == name) {
                        return VideoAudioEnablexData(stream)
                    }
                }
            }
        }
        return null
    }

    /**
     * The activity property must already be set: the assignment below reads that property, not the
     * parameter, and the next line dereferences it with !!. The join then goes through
     * startSession, which ignores the call while a session is already started.
     */
    override fun createSession(dashboardActivity: DashboardActivity) {
        Log.d(TAG, "createSession")
        this.activity = activity
        name = this.activity!!.userId_2
        isActiveSpeakerFirst = false
        startSession()
    }

    /**
     * Asks for no permission. It pushes the current audio and video flags to the socket bridge,
     * the dashboard UI and userData, and copies them into NotifyMuteHelper. The socket is told
     * audio is muted whenever the teacher has muted this user, even if the own audio flag is on.
     */
    override fun publishStreamPermission(activity: DashboardActivity) {
        Log.d(TAG, "publishStreamPermission")
            activity.getSocketBridge()?.callAudioMute(Flags.isAudioOn && !Flags.isTeacherMute)
            activity.getSocketBridge()?.callVideoOnOff(isVideoOn)
            activity.videoTurnOnOff(isVideoOn)
            activity.audioOnOff(Flags.isAudioOn)

            activity.userData?.isAudioOn = Flags.isAudioOn
            activity.userData?.isVideoOn = isVideoOn


            NotifyMuteHelper.isSelfAudioOn = Flags.isAudioOn
            NotifyMuteHelper.isTeacherMute = Flags.isTeacherMute
            NotifyMuteHelper.isChatIndividual=false
    }

    override fun publishPermissionGrant(activity: DashboardActivity) {
        Log.d(TAG, "publishPermissionGrant")
    }


    // Warns about the current network video mode; returns true when the own video was turned off
    override fun checkForAudioOnlySession(): Boolean {
        Log.e("VideoAudioEnablexHelper", "testnetwork allVideoSession"+DashboardActivity.isAudioOnly)

        // ONLY_TEACHER_VIDEO turns the own video off and returns true. ONLY_SELF_TEACHER_VIDEO
        // only shows a warning. Any other mode, such as ALL_VIDEO, does nothing. Both warning
        // branches need activity to be non-null.
        if (DashboardActivity.isAudioOnly == DashboardActivity.VideoMode.ONLY_TEACHER_VIDEO) {
            Toast.makeText(activity!!, "Your internet is poor. You video will be turned off for better experience", Toast.LENGTH_LONG).show()
            videoOff(activity!!)
            return true
        } else if (DashboardActivity.isAudioOnly == DashboardActivity.VideoMode.ONLY_SELF_TEACHER_VIDEO) {
            Toast.makeText(activity!!,"Internet is not good, So you will not be able to see other students video", Toast.LENGTH_LONG).show()
            return false
        } else {
            return false
        }
    }


    /**
     * The shared video flag and userData are cleared in every case. The stream and socket are
     * changed only when a published stream has a player view; otherwise the off state is used at
     * the next join, because getLocalStreamJsonObject reads isVideoOn for videoMuted.
     */
    override fun videoOff(activity: DashboardActivity) {
        Log.d(TAG, "videoOff")
            isVideoOn = false
            if (Flags.isPublished) {
                if (localStream != null && localStream?.mEnxPlayerView != null) {
                    activity.getSocketBridge()!!.callVideoOnOff(isVideoOn)
                    localStream?.muteSelfVideo(!isVideoOn)
                    activity.videoTurnOnOff(isVideoOn)
                    activity.getSocketBridge()!!.callVideoOnOff(isVideoOn)

                }
            }

            activity.userData!!.isVideoOn = isVideoOn
    }

    /**
     * If a published stream with a player view exists, this unmutes its video and returns early.
     * Otherwise the state is pushed through publishStreamPermission when audio is on, or the
     * dashboard helper checks audio permission first; permissionAV turns video off when the
     * microphone is not granted.
     */
    override fun videoOn(activity: DashboardActivity) {
        Log.d(TAG, "videoOn")
            isVideoOn = true
            if (Flags.isPublished) {
                if (localStream != null && localStream?.mEnxPlayerView != null) {
                    localStream?.muteSelfVideo(!isVideoOn)
                    activity.videoTurnOnOff(isVideoOn)
                    activity.getSocketBridge()!!.callVideoOnOff(isVideoOn)

                    activity.userData!!.isVideoOn = isVideoOn
                    return
                }
            }

            Log.d(TAG, "VIDEO_REQUEST video isAudioOn")
            if (Flags.isAudioOn) {
                publishStreamPermission(activity)
            } else {
                activity.dashboardHelper.audioPermissionCheck(activity)
            }

            activity.userData!!.isVideoOn = isVideoOn
    }




    override fun onConferenceRemainingDuration(p0: JSONObject?) {
        Log.d(TAG, "EnxRoomObserver onConferenceRemainingDuration " + p0?.toString())
    }

    /**
     * Each stream the room announces is subscribed at once; a null stream is ignored.
     */
    override fun onStreamAdded(p0: EnxStream?) {
        Log.d(TAG, "EnxRoomObserver onStreamAdded " + p0?.toString())
        p0?.let { enxRooms?.subscribe(it) }

    }

    override fun onSubscribedStream(p0: EnxStream?) {
        Log.d(TAG, "EnxRoomObserver onSubscribedStream " + p0?.toString())
    }

    override fun onEventInfo(p0: JSONObject?) {
        Log.d(TAG, "EnxRoomObserver onEventInfo " + p0?.toString())

    }

    override fun onUserConnected(p0: JSONObject?) {
        Log.d(TAG, "EnxRoomObserver onUserConnected " + p0?.toString())
    }

    override fun onPublishedStream(p0: EnxStream?) {
        Log.d(TAG, "EnxRoomObserver onPublishedStream  " + enxRooms?.devices)
        Log.d(TAG, "EnxRoomObserver onPublishedStream  " + p0?.toString())

    }

    /**
     * On connect this stores the room and asks for SD quality on talker streams. It then hooks up
     * chat, publishes the local stream and registers the screen share, reconnect and network
     * observers. It also moves the notification bar, checks the network video mode and warns about
     * mobile data. The active talker observer is registered last, at the end of this block.
     */
    override fun onRoomConnected(p0: EnxRoom?, p1: JSONObject?) {
        Log.d(TAG, "EnxRoomObserver onRoomConnected " + p0?.toString() + " " + p1?.toString())
        enxRooms = p0

        p0?.let {
            // Receive talker streams in SD quality
            val jsonObject = JSONObject()
            jsonObject.put("videoQuality", "SD")
            jsonObject.put("streamType", "talker")
            it.setReceiveVideoQuality(jsonObject)
            enxRooms?.setBandwidthObserver(this)
            ChatHelper.getINSTANCE(activity!!).setChatListener()
            // Publish the local stream
            enxRooms?.publish(localStream)
            Flags.isPublished = true
            activity?.videoTurnOnOff(isVideoOn)
            // ScreenShareObserver
            enxRooms!!.setScreenShareObserver(this)
            // Set reconnectObserver
            enxRooms!!.setReconnectObserver(this)
            enxRooms!!.setNetworkChangeObserver(this)


            // Only while no students have joined: the notification layout slides below the toolbar
            // when the menu is shown, or to the top when the menu is hidden.
            if (!activity!!.userData!!.isStudentsJoined ) {
                Log.d(TAG, "notificationLayout " + Flags.isHideMenu);
                if (!Flags.isHideMenu)
                    activity!!.notificationLayout!!.animate().translationY(activity!!.toolbar!!.height.toFloat())
                else
                    activity!!.notificationLayout!!.animate().translationY(0F)
            }
            // With both audio and video off, the session is flagged connected here already;
            // steamSessionConnected sets the flag in every case later.
            if (!Flags.isAudioOn && !isVideoOn)
                Flags.isSessionConnected = true

            checkForAudioOnlySession()
            activity!!.dashboardHelper.reconnectSwitchScreen(activity!!)

            // Adds a mobile data notice when the user chose to use mobile data in class and the
            // device is on mobile data without Wi-Fi.
            if (activity!!.sharedPreference!!.shouldUseMobileDataInDC()
                    && !ConnectivityReceiver.isWifiConnected && ConnectivityReceiver.isMobileDataConnected ) {
                activity!!.notificationLayout!!.addNotification(NotificationData.Type.MOBILE_DATA, "", 0F)
            }

            it.setActiveTalkerListObserver(this)
        }
    }

    /**
     * Sends the OS release, the Android code name and the app version name to the server for this
     * activity and user. The reply and any error are ignored.
     */
    override fun callSessionLog() {
        Log.d(TAG, "callSessionLog")
        var CodeName = ""
        val fields = Build.VERSION_CODES::class.java.fields
        // Below API 28, the code name is the name of the field at index SDK_INT + 1 of the
        // reflected VERSION_CODES field array; for example, SDK_INT 26 reads index 27.
        if (Build.VERSION.SDK_INT < 28) {
            CodeName = fields[Build.VERSION.SDK_INT + 1].name
        } else {
            // From API 28, every int field whose value equals SDK_INT is collected, and the loop
            // below keeps the last one found, so only one name survives when several names share a
            // level.
            val stringList: MutableList<Field> = ArrayList()
            for (field in fields) {
                if (field.type == Int::class.javaPrimitiveType && field.getInt(Build.VERSION_CODES::class) == Build.VERSION.SDK_INT) {
                    stringList.add(field)
                }
            }
            for (item in stringList) {
                CodeName = item.name
            }
        }
        val OSVersion = Build.VERSION.RELEASE
        // Reads the installed package's versionName; the 0 flag requests no extra package data.
        val pInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
        val version = pInfo.versionName
        WebService.postDeviceInfo(activity!!,
                TAG,
                ApplicationClass.getInstance()!!.userDataInstance.activityId,
                OSVersion,
                CodeName,
                version,
                ApplicationClass.getInstance()!!.userDataInstance.userId,
                object : WebServiceListener {
                    override fun response(response: JSONObject?) {
                    }

                    override fun error(error: String, message: String) {
                    }
                })
    }

    override fun onAcknowledgedSendData(p0: JSONObject?) {
        Log.d(TAG, "EnxRoomObserver onAcknowledgedSendData " + p0?.toString())
    }

    override fun onConferencessExtended(p0: JSONObject?) {
        Log.d(TAG, "EnxRoomObserver onConferencessExtended " + p0?.toString())
    }

    override fun onUserRoleChanged(p0: JSONObject?) {
        Log.d(TAG, "EnxRoomObserver onUserRoleChanged " + p0?.toString())
    }

    override fun onAckPinUsers(p0: JSONObject?) {
        Log.d(TAG, "EnxRoomObserver onAckPinUsers " + p0?.toString())
    }

    /**
     * Shows the raw error JSON in a toast, then moves to the no-internet screen; without an
     * activity it only logs.
     */
    override fun onRoomError(p0: JSONObject?) {
        activity?.let {
            Toast.makeText(it, "onRoomError ${p0?.toString()}", Toast.LENGTH_LONG).show()
            redirectToNoInternetPage(it)
        }
        Log.d(TAG, "EnxRoomObserver onRoomError " + p0?.toString())
    }


    /**
     * Acts only when the leaving clientId is in the last active talker list. It removes that
     * stream and its video status, then looks for a room talker with the same name but a different
     * clientId. For the own name it re-sends the self stream; if a same-name talker exists it is
     * reported as received; otherwise the old stream is reported dropped. org.json getString
     * throws when a key is missing.
     */
    override fun onUserDisConnected(p0: JSONObject?) {

        val disconnectedStream = getStreamClientId(activeTalkerList, p0?.getString("clientId")?:"")
        if (disconnectedStream != null) {
            activeTalkerList.remove(disconnectedStream)
            p0?.getString("clientId")?.let { videoActiveStatus.remove(it) }

            var remoteStream:EnxStream? = null

            if (enxRooms != null) {
                val streams = enxRooms?.activeTalkers
                if (streams != null) {
                    for (stream in streams) {
                        // If several talkers share the name, the last one found wins.
                        if (p0?.getString("name") == stream.name && p0?.getString("clientId") != stream.clientId  /*clientId not matches*/ ) {
                            remoteStream = stream
                        }
                    }
                }
            }


            // The self stream is re-sent only while getEnablexSelfSubscriber returns data, that
            // is, while the room is publishing.
            if (p0?.getString("name") == name)
                getEnablexSelfSubscriber()?.let { activity?.videoListener!!.onStreamReceive(it) }
            else
                if (remoteStream != null) {
                    activity?.videoListener!!.onStreamReceive(VideoAudioEnablexData(remoteStream))
                }
                else
                     activity?.videoListener!!.onStreamDrop(VideoAudioEnablexData(disconnectedStream))
        }

        Log.d(TAG, "EnxRoomObserver onUserDisConnected " + p0?.toString())
    }

    override fun onAckUnpinUsers(p0: JSONObject?) {
        Log.d(TAG, "EnxRoomObserver onAckUnpinUsers " + p0?.toString())
    }

    override fun onUnPublishedStream(p0: EnxStream?) {
        Log.d(TAG, "EnxRoomObserver onUnPublishedStream " + p0?.toString())
    }

    /**
     * Only these two error codes send the user to the no-internet screen; every other event error
     * is only logged. getInt throws if the payload has no errorCode.
     */
    override fun onEventError(p0: JSONObject?) {
        if (p0?.getInt("errorCode") == 5086 ||  p0?.getInt("errorCode") == 5014) {
            activity?.let {
                redirectToNoInternetPage(it)
            }
        }
        Log.d(TAG, "EnxRoomObserver onEventError " + p0?.toString() + " " + enxRooms?.isPublishing)
    }

    override fun onAckDestroy(p0: JSONObject?) {
        Log.d(TAG, "EnxRoomObserver onAckDestroy " + p0?.toString())
    }

    override fun onAckDropUser(p0: JSONObject?) {
        Log.d(TAG, "EnxRoomObserver onAckDropUser " + p0?.toString())
    }

    override fun onSwitchedUserRole(p0: JSONObject?) {
        Log.d(TAG, "EnxRoomObserver onSwitchedUserRole " + p0?.toString())
    }

    /**
     * Passes the message text to chatListener with the "textChat" type; a null payload passes null
     * as the text.
     */
    override fun onMessageReceived(p0: JSONObject?) {
        Log.d(TAG, "EnxRoomObserver onMessageReceived " + p0?.toString())
        chatListener.messageReceived("textChat",p0?.getString("message"))
    }

    /**
     * Hands the room to VideoAudioEnablexAudioManager.deviceUpdate whenever the SDK reports a
     * device change, and skips it when no room is stored.
     */
    override fun onNotifyDeviceUpdate(p0: String?) {
        Log.d(TAG, "EnxRoomObserver onNotifyDeviceUpdate " + p0)
        enxRooms?.let { VideoAudioEnablexAudioManager.deviceUpdate(it) }
    }

    override fun onPinnedUsers(p0: JSONObject?) {
        Log.d(TAG, "EnxRoomObserver onPinnedUsers " + p0?.toString())
    }

    override fun onUnSubscribedStream(p0: EnxStream?) {
        Log.d(TAG, "EnxRoomObserver onUnSubscribedStream " + p0?.toString())

    }

    override fun onAudioEvent(p0: JSONObject?) {
        Log.d(TAG, "EnxStreamObserver onAudioEvent " + p0?.toString())
    }

    override fun onRemoteStreamVideoMute(p0: JSONObject?) {
        Log.d(TAG, "EnxStreamObserver onRemoteStreamVideoMute " + p0?.toString())
    }

    override fun onRemoteStreamAudioUnMute(p0: JSONObject?) {
        Log.d(TAG, "EnxStreamObserver onRemoteStreamAudioUnMute " + p0?.toString())
    }

    /**
     * Reports the change for this user's own id (userId_2), not for the stream's owner. Video
     * counts as on only when msg is exactly "Video On".
     */
    override fun onVideoEvent(p0: JSONObject?) {
        if (activity?.videoListener != null)
            activity?.videoListener?.onVideoOnOff(p0?.getString("msg")=="Video On",activity?.userId_2?:"")

        Log.d(TAG, "EnxStreamObserver onVideoEvent ${p0?.toString()}")
    }

    override fun onRemoteStreamAudioMute(p0: JSONObject?) {
        Log.d(TAG, "EnxStreamObserver onRemoteStreamAudioMute " + p0?.toString())
    }

    override fun onRemoteStreamVideoUnMute(p0: JSONObject?) {
        Log.d(TAG, "EnxStreamObserver onRemoteStreamVideoUnMute " + p0?.toString())
    }

    override fun onReceivedData(p0: JSONObject?) {
        Log.d(TAG, "EnxStreamObserver onReceivedData " + p0?.toString())
    }



    /**
     * The dashboard is closed and replaced by the no-internet screen. The flags are still set so
     * that, if an active talker list arrives afterwards, the first one re-runs the connect steps
     * and the private reconnectSession.
     */
    override fun onReconnect(p0: String?) {
        activity?.let {
            redirectToNoInternetPage(it)
        }
        isActiveSpeakerFirst = false
        isReconnecting = true
        Log.d(TAG, "EnxReconnectObserver onReconnect " + p0)
    }

    override fun onUserReconnectSuccess(p0: EnxRoom?, p1: JSONObject?) {
        Log.d(TAG, "EnxReconnectObserver onUserReconnectSuccess " + p0?.toString() + " " + p1?.toString())
    }

    /**
     * Order matters: newStreamAdded compares against the previous list before it is replaced, then
     * streamsVideoUpdate reports video changes. Example: previous [A, B] and new [B, C] report
     * only C as received; A's departure is reported by onUserDisConnected, not here.
     */
    override fun onActiveTalkerList(p0: MutableList<EnxStream>?) {

        newStreamAdded(p0)


        // Copies the SDK list into a new ArrayList so later SDK changes do not alter the stored
        // list; a null list becomes empty.
        activeTalkerList = arrayListOf<EnxStream>(*p0?.toList().orEmpty().toTypedArray())


        streamsVideoUpdate(p0)

        // Runs only for the first list after a connect, and only once a room is stored.
        if (!isActiveSpeakerFirst && enxRooms != null) {
            enxRooms?.let {
                VideoAudioEnablexAudioManager.deviceUpdate(it)
            }
            isActiveSpeakerFirst = true

            steamSessionConnected()
        }
        if (this.isReconnecting) {
            this.isReconnecting = false
            this.reconnectSession()
        }

    }

    /**
     * After a reconnect, reads the permissions back into the flags and applies them to the local
     * stream's audio and video mute and to the dashboard UI. It does nothing without a room or an
     * activity.
     */
    private fun reconnectSession() {
        if (enxRooms != null) {
            Log.d(TAG, "reconnectSession " + enxRooms!!.isPublishing)
            if (activity != null) {
                permissionAV(activity!!)
                localStream?.let {
                    it.muteSelfAudio(!Flags.isAudioOn)
                    it.muteSelfVideo(!isVideoOn)
                }
                activity!!.audioOnOff(Flags.isAudioOn)
                activity?.videoTurnOnOff(isVideoOn)

            }
        }
    }

    // Notifies about streams that were not in the previous active talker list
    private fun newStreamAdded(activeTalkerList: MutableList<EnxStream>?) {
        // Copies the new list, then removes from the copy every stream in the previous list
        // (compared with EnxStream equality). Whatever remains is new.
        val copyActiveTalkerList = arrayListOf<EnxStream>(*activeTalkerList?.toList().orEmpty().toTypedArray())

        for (stream in this.activeTalkerList) {
            if (copyActiveTalkerList.contains(stream)) {
                copyActiveTalkerList.remove(stream)
            }
        }

        for (stream in copyActiveTalkerList) {

            stream.mEnxPlayerView.setPadding(0, 0, 0, 0)
            // Every new stream gets its padding reset, but the own stream, matched by user id, is
            // not reported to the listener.
            if (stream.name != activity?.userId_2)
                activity?.videoListener!!.onStreamReceive(VideoAudioEnablexData(stream))

        }
    }

    /**
     * The first time a clientId is seen, its state (hasVideo and isVideoActive) is only recorded.
     * Later lists notify when that state flips. Example: client X is recorded as false, the next
     * list shows true, so onVideoOnOff(true, X's name) fires and the map stores true. The own
     * stream updates the map but is not reported. An exception stops the rest of the list and is
     * only printed.
     */
    private fun streamsVideoUpdate(activeTalkerList: MutableList<EnxStream>?) {

        try {


            if (activeTalkerList != null) {

                for (stream in activeTalkerList) {

                    if (videoActiveStatus.containsKey(stream.clientId)) {

                        val isVideoActive = stream.hasVideo() && stream.isVideoActive
                        if (videoActiveStatus[stream.clientId] != isVideoActive) {
                            if (stream.name != activity?.userId_2)
                                activity?.videoListener?.onVideoOnOff(isVideoActive, stream.name)

                            videoActiveStatus[stream.clientId] = isVideoActive
                            Log.d("VideoAudioEnablexHelper", "videoActiveStatus $isVideoActive ${stream.name}")
                        }
                    } else {
                        videoActiveStatus[stream.clientId] = stream.hasVideo() && stream.isVideoActive
                    }
                }
            }
        } catch (e:Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Logs name, video state and mute reason for each stream not in state DESTROYED or CLOSING. A
     * stream whose accessors throw is skipped, and the loop continues.
     */
    private fun printStreams(streamList: ArrayList<EnxStream>?,message:String) {

        var streamsString = ""
        if (streamList!= null)
        for (stream in streamList) {
            try {
                 if (stream.state != "DESTROYED" && stream.state != "CLOSING") {
                     streamsString += stream.name + " " + (stream.hasVideo() && stream.isVideoActive) + " " + stream.reasonForMuteVideo + " "
                 }
            } catch (e:Exception) {
                e.printStackTrace()
            }

        }

        Log.d("VideoAudioEnablexHelper", "$message ${streamsString}")
    }

    /**
     * Returns the first stream with the given clientId, or null when the list is null or has no
     * match.
     */
    private fun getStreamClientId(streamList: MutableList<EnxStream>?,clientId:String): EnxStream? {
        if (streamList != null)
        for (stream in streamList) {
            if (stream.clientId == clientId)
                return stream
        }

        return null
    }

    /**
     * Called once per connect, from the first active talker list. It repeats the publish,
     * notification, network mode and mobile data steps of onRoomConnected. It then adds the own id
     * to the order list once, hides the menu, starts the bar auto-hide unless a chat screen is
     * shown, sends the self stream through onConnect, and marks the session connected.
     */
    private fun steamSessionConnected() {
        Flags.isPublished = true
        activity?.videoTurnOnOff(isVideoOn)
        if (!activity!!.userData!!.isStudentsJoined ) {
            Log.d(TAG, "notificationLayout " + Flags.isHideMenu);
            if (!Flags.isHideMenu)
                activity!!.notificationLayout!!.animate().translationY(activity!!.toolbar!!.height.toFloat())
            else
                activity!!.notificationLayout!!.animate().translationY(0F)
        }
        if (!Flags.isAudioOn && !isVideoOn)
            Flags.isSessionConnected = true
        checkForAudioOnlySession()
        activity!!.dashboardHelper.reconnectSwitchScreen(activity!!)
        if (activity!!.sharedPreference!!.shouldUseMobileDataInDC()
                && !ConnectivityReceiver.isWifiConnected && ConnectivityReceiver.isMobileDataConnected ) {
            activity!!.notificationLayout!!.addNotification(NotificationData.Type.MOBILE_DATA, "", 0F)
        }

        activity?.let { activity ->
            if (!activity.userIdOrderlist.contains(activity.userId_2)) {
                activity.userIdOrderlist.add(activity.userId_2 ?: "")
            }
            Flags.isHideMenu = true

            val getCurrentFragment = activity.supportFragmentManager.findFragmentById(R.id.frame_container)
            if (getCurrentFragment !is ChatListFragment && getCurrentFragment !is ChatFragment)
                activity.hideTopBottomBar?.showAutoHideClickEvent(activity)

            localStream?.mEnxPlayerView?.setPadding(0, 0, 0, 0)
            if (activity.videoListener != null && getEnablexSelfSubscriber() != null) {

                   activity.videoListener!!.onConnect(getEnablexSelfSubscriber()!!)
            }
            Flags.isSessionConnected = true
            // The let block just reads the teacher mute flag. When it is set, own audio is forced
            // off and the socket is told; the stream itself is muted only when background audio is
            // disabled.
            if (activity.let { Flags.isTeacherMute }) {

                Flags.isAudioOn = false
                activity.getSocketBridge()!!.callAudioMute(Flags.isAudioOn)
                if (!Flags.isBackGroundAudioEnable) {
                    localStream?.muteSelfAudio(!Flags.isAudioOn)
                }
            }
            videoOnOffState()
            activity.audioOnOff(Flags.isAudioOn)

            // With audio off, the socket gets the mute state again, which can repeat the call made
            // in the teacher mute branch.
            if (!Flags.isAudioOn)
                activity.getSocketBridge()?.callAudioMute(Flags.isAudioOn)
        }


    }

    /**
     * The local copy lets app background force the stream's video muted and report it off to the
     * socket, without changing the shared HandlingVideo.isVideoOn. A later call in the foreground
     * restores the stored state.
     */
    override fun videoOnOffState() {
        Log.d(TAG, "videoOnOffState")
            var isVideoOn = HandlingVideo.isVideoOn
            if (Flags.isAppBackground) {
                isVideoOn = false
            }
            localStream?.muteSelfVideo(!isVideoOn)
            activity?.getSocketBridge()?.callVideoOnOff(isVideoOn)
    }

    /**
     * Stops the auto-hide callback, logs out the session end and fragment manager singletons and
     * resets the shared flags. Unlike disconnectSession, it leaves the room joined and the local
     * stream untouched.
     */
    override fun disconnectOpentokSession(activity: DashboardActivity) {
        Log.d(TAG, "disconnectOpentokSession")
        activity.hideTopBottomBar!!.handlerToautohide!!.removeCallbacks(activity.hideTopBottomBar!!.rAutoHide!!)
        SessionEnd.getInstance().logout()
        SwitchFragmentManager.getInstance().logout()
        Flags.isTeacherMute = false
        Flags.isChangedScreen = false
        isVideoOn = false
        Flags.isAudioOn = false
        Flags.isWentForPerSet = false
        Flags.isPublished = false
        Flags.isSessionConnected = false
        Flags.isHandriseClicked = false
    }

    /**
     * Full teardown: stops the auto-hide callback, logs out the singletons, releases the room and
     * all renderers, resets the flags, detaches the video listener and drops userData. An
     * exception, for example from a missing bar, skips every later step and is only printed.
     */
    override fun disconnectSession(activity: DashboardActivity) {
        Log.d(TAG, "disconnectSession")
        try {
            activity.hideTopBottomBar!!.handlerToautohide!!.removeCallbacks(activity.hideTopBottomBar!!.rAutoHide!!)
            SessionEnd.getInstance().logout()
            SwitchFragmentManager.getInstance().logout()
            releaseEnableX()
            Flags.isTeacherMute = false
            Flags.isChangedScreen = false
            isVideoOn = false
            Flags.isAudioOn = false
            Flags.isWentForPerSet = false
            Flags.isPublished = false
            Flags.isSessionConnected = false
            Flags.isHandriseClicked = false
            activity.getSocketBridge()?.setVideoListener(null)
            activity.userData = null
        } catch (expe: Exception) {
            expe.printStackTrace()
        }

    }

    /**
     * When no published stream with a player view exists, as while the room still connects, the
     * local stream is kept for the room to publish, and only the state is re-published. With
     * background audio enabled, the stream's mute state is left as it is.
     */
    override fun audioOn(activity: DashboardActivity) {
        Log.d(TAG, "Audio On")
        Flags.isAudioOn = true
        activity.removeNotifyMute()
            if (Flags.isPublished && localStream != null && localStream!!.mEnxPlayerView != null) {
                if (!Flags.isBackGroundAudioEnable)
                localStream?.muteSelfAudio(!Flags.isAudioOn)
                if (activity.videoListener != null)
                    activity.videoListener!!.onAudioOnOff(Flags.isAudioOn, activity.userId_2 ?: "", Flags.isTeacherMute)
                activity.audioOnOff(Flags.isAudioOn)
                // In this branch the socket gets the new state directly; the other branch reaches
                // it through publishStreamPermission, which also applies teacher mute.
                activity.let {
                    it.getSocketBridge()!!.callAudioMute(Flags.isAudioOn)
                }
            } else {
                publishStreamPermission(activity)
            }
            activity.userData!!.isAudioOn = Flags.isAudioOn
            NotifyMuteHelper.isSelfAudioOn = Flags.isAudioOn

    }

    /**
     * Unlike audioOn, the UI, socket, userData and NotifyMuteHelper are updated whatever the
     * publish state. Only the stream mute and the listener callback need a published stream with a
     * player view.
     */
    override fun audioOff(activity: DashboardActivity) {
        Log.d(TAG, "Audio Off")
        Flags.isAudioOn = false

            if (Flags.isPublished) {
                if (localStream != null && localStream!!.mEnxPlayerView != null) {
                    if (!Flags.isBackGroundAudioEnable)
                    localStream?.muteSelfAudio(!Flags.isAudioOn)
                    if (activity.videoListener != null)
                        activity.videoListener!!.onAudioOnOff(Flags.isAudioOn, activity.userId_2 ?: "", Flags.isTeacherMute)
                }
            }
        activity.audioOnOff(Flags.isAudioOn)
        activity.getSocketBridge()!!.callAudioMute(Flags.isAudioOn)

        activity.userData!!.isAudioOn = Flags.isAudioOn
        NotifyMuteHelper.isSelfAudioOn = Flags.isAudioOn

    }

    /**
     * Sets own audio to the inverse of the remote mute. With no published stream, or no player
     * view, the state goes through publishStreamPermission. In the published branch the socket
     * bridge is not called.
     */
    override fun remoteMuteAudioOnOff(isRemoteAudioMuted: Boolean, activity: DashboardActivity) {
        Log.d(TAG, "remoteMuteAudioOnOff -->" + isRemoteAudioMuted)
        Flags.isAudioOn = !isRemoteAudioMuted

            if (!Flags.isPublished) {
                publishStreamPermission(activity)
            } else if (localStream != null && localStream!!.mEnxPlayerView != null) {
                if (!Flags.isBackGroundAudioEnable)
                localStream?.muteSelfAudio(!Flags.isAudioOn)
                if (activity.videoListener != null)
                    activity.videoListener!!.onAudioOnOff(Flags.isAudioOn, activity.userId_2 ?: "", Flags.isTeacherMute)
                activity.audioOnOff(Flags.isAudioOn)
            } else {
                publishStreamPermission(activity)
            }

        activity.userData!!.isAudioOn = Flags.isAudioOn
        NotifyMuteHelper.isSelfAudioOn = Flags.isAudioOn

    }


    /**
     * Logs in again for the current activity id; the reply and any error are ignored.
     */
    override fun getNotExistUser(response: JSONObject, activity: DashboardActivity, activityName: String) {
        Log.d(activityName, "getNotExistUser")
        WebService.login(activity, activityName, activity.userData!!.activityId, object : WebServiceListener {
            override fun response(response: JSONObject?) {
            }

            override fun error(error: String, message: String) {
            }
        })
    }

    /**
     * Mutes the local video without changing isVideoOn, so AttachCamera can restore the stream
     * from that flag.
     */
    override fun ReleaseCamera() {
        if (localStream != null)
            localStream?.muteSelfVideo(true)

    }

    override fun AttachCamera() {
        if (localStream != null) {
            localStream?.muteSelfVideo(!isVideoOn)
        }
    }

    override fun OnCapturedView(p0: Bitmap?) {
    }

    /**
     * Sends to the room with the second argument true and no recipient list; the overload below
     * passes false and a one-element list of the target clientId.
     */
    override fun sendSignal(message: String) {
        enxRooms?.sendMessage(message,true,null)
    }

    override fun sendSignal(message: String, subscriber: VideoAudioData) {
        // Data that is not EnableX data is ignored, and nothing is sent.
        val subscriberUser = subscriber  as? VideoAudioEnablexData
        subscriberUser?.let {
            enxRooms?.sendMessage(message,false,arrayListOf(it.stream.clientId))
        }
    }

    override fun onStartScreenShareACK(p0: JSONObject?) {
    }

    /**
     * Set and cleared by the screen share callbacks; the screenshare getter builds its result from
     * it.
     */
    private var screenShareSubscriber: EnxStream? = null

    /**
     * Scales the share to fit its aspect ratio, stores it and reports the wrapper as a received
     * stream.
     */
    override fun onScreenSharedStarted(p0: EnxStream?) {
        Log.d(TAG, "EnxScreenShareObserver onScreenSharedStarted " + p0?.toString())
        p0?.let { it.mEnxPlayerView?.setScalingType(EnxPlayerView.ScalingType.SCALE_ASPECT_FIT) }
        screenShareSubscriber = p0

        screenshare?.let {
            activity?.videoListener?.onStreamReceive(it)
        }
    }

    override fun onStoppedScreenShareACK(p0: JSONObject?) {
    }

    override fun onScreenSharedStopped(p0: EnxStream?) {
        Log.d(TAG, "EnxScreenShareObserver onScreenSharedStopped " + p0?.toString())
        // Reported before the field is cleared, because the screenshare getter returns null once
        // the field is null.
        screenshare?.let {
            activity?.videoListener?.onStreamDrop(it)
        }
        screenShareSubscriber = null

    }

    override fun onAckForApproveAwaitedUser(p0: JSONObject?) {
    }

    override fun onAckForDenyAwaitedUser(p0: JSONObject?) {
    }

    override fun onRoomAwaited(p0: EnxRoom?, p1: JSONObject?) {
    }

    override fun onUserAwaited(p0: JSONObject?) {
    }

    /**
     * Restarts the connection: releases the current room, which also clears isSessionStarted,
     * shows the connecting indicator, and joins again with a new token.
     */
    override fun audioPermissionGranted(activity: DashboardActivity) {
        releaseEnableX()
        activity.noInternetConnection?.visibility = View.VISIBLE
        activity.imgInternetConnection?.visibility = View.GONE
        activity.pBarInternet?.visibility = View.VISIBLE
        createSession(activity, true)
    }

    override fun videoPermissionGranted(activity: DashboardActivity) {
        // Rejoins only with microphone permission; otherwise requests RECORD_AUDIO with the
        // AUDIO_REQUEST code.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            releaseEnableX()
            activity.noInternetConnection?.visibility = View.VISIBLE
            activity.imgInternetConnection?.visibility = View.GONE
            activity.pBarInternet?.visibility = View.VISIBLE
            createSession(activity, true)
        } else {
            ActivityCompat.requestPermissions(activity,
                    arrayOf(Manifest.permission.RECORD_AUDIO), DashboardActivity.AUDIO_REQUEST)
        }
    }

    override fun permissionSettings(activity: DashboardActivity) {
        audioPermissionGranted(activity)
    }

    /**
     * Re-applies audio routing only when the room's selected device is the earpiece; the focus
     * change value is only logged.
     */
    override fun onAudioFocusChange(p0: Int) {
        if (enxRooms?.selectedDevice == "EARPIECE") {
            VideoAudioEnablexAudioManager.deviceUpdate(enxRooms!!)
        }

        Log.d(TAG, "onAudioFocusChange $p0")
    }

    private fun startSession() {
        Log.d(TAG, "startSession $isSessionStarted")

        // The check and the set happen together, so a second call returns until releaseEnableX
        // resets the flag.
        if (isSessionStarted) return else isSessionStarted = true
        isActiveSpeakerFirst = false

        activity?.let { activity ->
            createSession(activity, false)
        }
    }

    /**
     * The token request is asynchronous, so the activity is checked before the request and again
     * in the callback, since it can close while waiting. permissionAV runs first, so the local
     * stream JSON reflects current permissions. The first publish with the mute-on-join preference
     * forces audio off once. If joinRoom throws, the error is printed and localStream keeps its
     * old value.
     */
    private fun createSession(activity: DashboardActivity, permissions: Boolean = false) {
        if (!activity.isActivityClosed) {

            createToken(activity) {

                Log.d(TAG, "createSession " + activity.isActivityClosed)

                if (!activity.isActivityClosed) {

                    name = activity.userId_2
                    permissionAV(activity)
                    // The socket join is sent only when userData has no joined time yet.
                    if (!this.activity!!.userData!!.joinedTime)
                        this.activity!!.getSocketBridge()!!.callJoinMe()
                    enxRtc = EnxRtc(activity, this, this)
                    // Example: with mute-on-join enabled and isFirstTimePublishing true, audio
                    // starts muted and the flag is cleared, so later joins keep the
                    // permission-derived audio state.
                    if (activity.sharedPreference!!.shouldMuteOnJoining() && Flags.isFirstTimePublishing) {
                        Flags.isFirstTimePublishing = false
                        Flags.isAudioOn = false
                    }
                    // Join with the reconnection settings and the video resolution change notification
                    try {

                        localStream = enxRtc!!.joinRoom(token, getLocalStreamJsonObject(), getReconnectInfo(),
                                JSONArray().put(JSONObject().put("id", "notify-video-resolution-change").put("enable", true)))

                        Log.d(TAG, "createSession joinRoom " + activity.isActivityClosed)
                    } catch (e: java.lang.Exception) {
                        Log.d(TAG, "createSession Exception " + activity.isActivityClosed)

                        e.printStackTrace()
                    }

                }
            }
        }
    }

    /**
     * Posts the stored EnableX token JSON, or an empty JsonObject when none is stored. On success
     * it reads token.enablexToken and runs completion; a null reply or an error goes to
     * onDisconnect instead.
     */
    private fun createToken(context: Context, completion: () -> Unit) {
        Log.d(TAG, "createToken")
        WebService.enablexTokenPost(context, activity?.userData?.enablexTokenJson ?: JsonObject(), TAG, object : WebServiceListener {
            override fun response(response: JSONObject?) {
                println("response received " + (response != null))

                if (response != null) {
                    token = response.getJSONObject("token").getString("enablexToken")
                    println("token received")
                    completion()
                } else {
                    onDisconnect()
                }
            }

            override fun error(error: String, message: String) {
                onDisconnect()
            }

        })
    }

    /**
     * Writes to the file logger, which must be initialised. When the internet flag is on, it shows
     * the no-internet view with its progress bar; otherwise it releases the room. Talker tracking
     * is cleared in both cases, but only when an activity is set.
     */
    private fun onDisconnect() {
        Log.d(TAG, "onDisconnect")
        ApplicationClass.fileLogger!!.i(javaClass.simpleName, "onDisconnected: disconnected from session ")
        activity?.let {
            if (Flags.isInterNetConnected) {
                it.linear_bottommenu!!.visibility = View.GONE
                it.showNoInternet()
                it.pBarInternet!!.visibility = View.VISIBLE
                it.imgInternetConnection!!.visibility = View.GONE
            } else {
                releaseEnableX()
            }

            activeTalkerList.clear()
            videoActiveStatus.clear()
        }

    }

    /**
     * Order: clear the start flag, release the local renderer and unpublish before dropping
     * localStream, release renderers of tracked and room talkers (each guarded on its own), then
     * disconnect and destroy the room and clear the fields. The ?. calls do nothing when the
     * fields are already null.
     */
    private fun releaseEnableX() {


        isSessionStarted = false
        localStream?.detachRenderer()
        localStream?.mEnxPlayerView?.release()
        enxRooms?.unpublish()
        localStream = null
        for (stream in activeTalkerList) {
            try {
                stream.detachRenderer()
                stream.mEnxPlayerView?.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        enxRooms?.let {
            it.activeTalkers?.let { activeTalkers ->
                for (stream in activeTalkers) {
                    try {
                        stream?.detachRenderer()
                        stream?.mEnxPlayerView?.release()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        enxRooms?.disconnect()

        enxRooms?.destroy()

        activeTalkerList.clear()
        videoActiveStatus.clear()

        enxRooms = null
        enxRtc = null
        name = null
        token = null

    }

    /**
     * Requests audio, video and data, with video between 320x180 and 1280x720. Initial mute comes
     * from the flags; example: audio off and video on give audioMuted true and videoMuted false.
     * The name attribute is the user id, or "user_id_error" when name is null, so lookups by user
     * id will not find that stream.
     */
    private fun getLocalStreamJsonObject(): JSONObject {
        val simpleStream = JSONObject()
        try {
            simpleStream.put("audio", true)
            simpleStream.put("video", true)
            simpleStream.put("data", true)
            val json = JSONObject()
            json.put("minWidth", 320)
            json.put("minHeight", 180)
            json.put("maxWidth", 1280)
            json.put("maxHeight", 720)
            simpleStream.put("videoSize", json)
            simpleStream.put("audioMuted", !Flags.isAudioOn)
            simpleStream.put("videoMuted", !isVideoOn)
            val jAttribute = JSONObject()
            jAttribute.put("name", name ?: "user_id_error")
            simpleStream.put("attributes", jAttribute)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return simpleStream
    }
    // Function to generate reconnectionDict
    private fun getReconnectInfo(): JSONObject {
        // Create a new dictionary
        val reconnectionDict = JSONObject()
        // Configure reconnection settings
        try {
            // Allows reconnection with up to 3 attempts and a timeout_interval of 45, in the unit
            // the SDK defines.
            reconnectionDict.put("allow_reconnect", true)
            reconnectionDict.put("number_of_attempts", 3)
            reconnectionDict.put("timeout_interval", 45)

            // Configure player configuration
            val playerConfigurationDict = JSONObject()
            // The player options audiomute, videomute, bandwidth, screenshot and avatar are all
            // set false, and the icon color is grey.
            playerConfigurationDict.put("audiomute", false)
            playerConfigurationDict.put("videomute", false)
            playerConfigurationDict.put("bandwidth", false)
            playerConfigurationDict.put("screenshot", false)
            playerConfigurationDict.put("avatar", false)
            playerConfigurationDict.put("iconColor", Color.GRAY)
            reconnectionDict.put("playerConfiguration", playerConfigurationDict)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return reconnectionDict
    }

    /**
     * Overwrites the user's earlier toggles with what permissions allow. Camera and microphone
     * give audio and video on; microphone only gives audio on and video off; camera only gives
     * both off, because video also needs the microphone.
     */
    private fun permissionAV(activity: DashboardActivity) {
        val context: Context? = activity

        isVideoOn = ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            Flags.isAudioOn = true
        } else {
            Flags.isAudioOn = false
            isVideoOn = false
        }
    }

    /**
     * Resets the shared flags, detaches the video listener and erases chat state, but does not
     * touch the room or streams. The private reconnectSession above is a different method that
     * re-applies mute state.
     */
    override fun reconnectSession(activity: DashboardActivity) {
        Log.d(TAG, "reconnectSession")
        activity!!.getSocketBridge()!!.setVideoListener(null)
        activity!!.hideTopBottomBar!!.handlerToautohide!!.removeCallbacks(activity!!.hideTopBottomBar!!.rAutoHide!!)
        Flags.isTeacherMute = false
        Flags.isChangedScreen = false
        isVideoOn = false
        Flags.isAudioOn = false
        Flags.isWentForPerSet = false
        Flags.isPublished = false
        Flags.isSessionConnected = false
        ChatHelper.getINSTANCE(activity).erase()
    }

    /**
     * The dashboard this helper drives. It must be set before createSession or startSession, which
     * do nothing or fail without it.
     */
    @SuppressLint("StaticFieldLeak")
    override var activity: DashboardActivity? = null

    /**
     * Bandwidth, share stream, canvas and network observer callbacks only log; network mode
     * changes are handled in networkQualityChange.
     */
    override fun onBandWidthUpdated(p0: JSONArray?) {

        Log.d(TAG, "EnxBandwidthObserver onBandWidthUpdated " + p0?.toString())
    }

    override fun onShareStreamEvent(p0: JSONObject?) {
        Log.d(TAG, "EnxBandwidthObserver onShareStreamEvent " + p0?.toString())
    }

    override fun onCanvasStreamEvent(p0: JSONObject?) {
        Log.d(TAG, "EnxBandwidthObserver onCanvasStreamEvent " + p0?.toString())
    }

    override fun onConnectionInterrupted(p0: JSONObject?) {
        Log.d(TAG, "EnxNetworkObserever onConnectionInterrupted " + p0?.toString())
    }

    override fun onConnectionLost(p0: JSONObject?) {
        Log.d(TAG, "EnxNetworkObserever onConnectionLost " + p0?.toString())
    }

    /**
     * Acts only when the mode actually changes: it stores the mode globally, runs
     * checkForAudioOnlySession, and shows a toast on returning to ALL_VIDEO. Example: ALL_VIDEO to
     * ONLY_TEACHER_VIDEO turns the own video off, and a repeated ONLY_TEACHER_VIDEO does nothing.
     */
    override fun networkQualityChange(isAudioOnly: DashboardActivity.VideoMode) {
        activity?.let { activity ->
            if (DashboardActivity.isAudioOnly != isAudioOnly) {
                DashboardActivity.isAudioOnly = isAudioOnly

                Log.e("VideoAudioEnablexHelper", "testnetwork isAudioOnly"+isAudioOnly)

                checkForAudioOnlySession()
                if (DashboardActivity.isAudioOnly  == DashboardActivity.VideoMode.ALL_VIDEO) {
                    Toast.makeText(activity, "Your internet is good. You can turn on your video for better experience", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

}
