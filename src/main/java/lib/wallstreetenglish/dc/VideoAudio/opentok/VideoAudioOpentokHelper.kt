/*
 * Runs one OpenTok video session for the dashboard activity. It publishes the local camera and
 * microphone, and it subscribes to remote, self and screen-share streams. createSession connects
 * the Session. onConnected turns the saved preferences and the granted permissions into
 * HandlingVideo and Flags, then publishes through publishStreamPermission, publishStream and
 * publishPermissionGrant. The own stream comes back through onStreamCreated, other streams through
 * onStreamReceived. Every subscriber is wrapped in a VideoAudioOpentokData that create and remove
 * keep in step across the maps and list, and the activity's videoListener renders it.
 * disconnectSession, disconnectOpentokSession, reconnectSession and onDisconnected all
 * unsubscribe, destroy, clear state and null mSession, so createSession can build a fresh session
 * afterwards.
 */
package lib.wallstreetenglish.dc.VideoAudio.opentok

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.opentok.android.AudioDeviceManager
import com.opentok.android.BaseVideoRenderer
import com.opentok.android.Connection
import com.opentok.android.OpentokError
import com.opentok.android.Publisher
import com.opentok.android.PublisherKit
import com.opentok.android.Session
import com.opentok.android.Stream
import com.opentok.android.Subscriber
import com.opentok.android.SubscriberKit

import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.VideoAudio.BandwidthCalc
import lib.wallstreetenglish.dc.VideoAudio.CheckSubscriber
import lib.wallstreetenglish.dc.VideoAudio.CustomAudioDriver.CustomAudioDevice
import lib.wallstreetenglish.dc.VideoAudio.HandlingAudio
import lib.wallstreetenglish.dc.VideoAudio.HandlingVideo
import lib.wallstreetenglish.dc.VideoAudio.VideoAudioData
import lib.wallstreetenglish.dc.VideoAudio.VideoAudioWrapper
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.breakout.BreakOutHelper
import lib.wallstreetenglish.dc.broardcastreceiver.ConnectivityReceiver
import lib.wallstreetenglish.dc.chat.ChatHelper
import lib.wallstreetenglish.dc.dashboardHelper.Flags
import lib.wallstreetenglish.dc.fragment.ChatFragment
import lib.wallstreetenglish.dc.fragment.ChatListFragment
import lib.wallstreetenglish.dc.interfaces.WebServiceListener
import lib.wallstreetenglish.dc.model.UserData
import lib.wallstreetenglish.dc.notification.NotificationData
import lib.wallstreetenglish.dc.notifyMute.NotifyMuteHelper
import lib.wallstreetenglish.dc.utils.Dialog
import lib.wallstreetenglish.dc.utils.PermissionCheck
import lib.wallstreetenglish.dc.utils.SessionEnd
import lib.wallstreetenglish.dc.utils.SwitchFragmentManager
import lib.wallstreetenglish.dc.utils.activespeaker.ActiveSpeakerDetection
import lib.wallstreetenglish.dc.webservices.WebService

import org.json.JSONObject

/**
 * One instance serves as the session, reconnection, signal, publisher, subscriber, video, stats,
 * stream and audio-focus listener. It is also the VideoAudioWrapperInterface implementation, so
 * all callbacks land on the shared fields below and on the global Flags and HandlingVideo state.
 */
class VideoAudioOpentokHelper : Session.SessionListener, SubscriberKit.SubscriberListener,
    Session.ReconnectionListener,
    PublisherKit.PublisherListener, SubscriberKit.VideoListener,
    SubscriberKit.VideoStatsListener, SubscriberKit.StreamListener, AudioManager.OnAudioFocusChangeListener,
    CheckSubscriber.Callback, BandwidthCalc.Callback, Session.SignalListener,
    VideoAudioWrapper.VideoAudioWrapperInterface {

    /**
     * Callback for chat signals: onSignalReceived passes only the signal type and data string on,
     * without the session or connection.
     */
    interface Signal {
        fun messageReceived(type: String?, message: String?)
    }

    companion object {
        const val TAG = "VideoAudioHelper"
    }

    /**
     * Signals are forwarded only after this is assigned; onSignalReceived checks isInitialized, so
     * signals that arrive earlier are dropped instead of throwing.
     */
    override lateinit var chatListener: Signal

    /**
     * Set by createSession; most callbacks do nothing, or skip their UI work, while this is null.
     */
    override var activity: DashboardActivity? = null
    private var mSession: Session? = null
    private var mPublisher: Publisher? = null
    private var screenShareSubscriber: Subscriber? = null
    private var selfSubscriber: Subscriber? = null
    /**
     * Holds remote subscribers plus the self subscriber added in onStreamCreated; the screen-share
     * subscriber is kept apart. Every lookup by user name scans this list in insertion order.
     */
    override var mSubscribers: ArrayList<Subscriber>? = ArrayList()
    /**
     * Streams whose name was not yet in the user roster when they arrived; getNotExistUser
     * subscribes to one of them once a roster refresh names its user, and onStreamDropped discards
     * them.
     */
    private val notExistUser = ArrayList<Stream>()
    /**
     * Stream to subscriber index used by the drop and destroy callbacks to find which subscriber
     * to tear down.
     */
    private val mSubscriberStreams: HashMap<Stream, Subscriber> = HashMap()
    /**
     * Stream to wrapper index for every subscriber, screen share included; create adds to it and
     * to mVideoAudioOpentokDatas together, remove takes from both, so the two hold the same
     * wrappers.
     */
    private val mVideoAudioDataStreams: HashMap<Stream, VideoAudioOpentokData> = HashMap()

    /**
     * Falls back to OPENTOK whenever the activity, its userData or the stored provider is null.
     */
    override val avProvider: UserData.AVProviderSupport
        get() = activity?.userData?.avProvider ?: UserData.AVProviderSupport.OPENTOK

    override val isSession: Boolean
        get() {
            return mSession != null
        }

    /**
     * A publisher counts only once it has a view, so a publisher that is built but has no view yet
     * reads as false in the audio-focus handler.
     */
    override val isPublisher: Boolean
        get() {
            return mPublisher != null && mPublisher!!.view != null
        }

    override val teacherSubscriber: VideoAudioOpentokData?
        get() {
            // getTeacher scans mSubscribers twice and returns the last subscriber named like the
            // teacher; the result is its wrapper, or null if no teacher stream is subscribed or
            // the wrapper was removed.
            return if (getTeacher(activity!!) != null) mVideoAudioDataStreams[getTeacher(activity!!)!!.stream] else null
        }

    /**
     * Wrappers in creation order; isPeopleClick iterates this, and mVideoAudioDatas copies it.
     */
    var mVideoAudioOpentokDatas: ArrayList<VideoAudioOpentokData> = ArrayList()
        get() {
            return field
        }
        set(mVideoAudioOpentokDatas) {
            field = mVideoAudioOpentokDatas
        }

    /**
     * Null until a screen-share stream has arrived, and null again after onStreamDropped or
     * reconnectSession clears the subscriber.
     */
    override val screenshare: VideoAudioOpentokData?
        get() = if (screenShareSubscriber != null) mVideoAudioDataStreams[screenShareSubscriber!!.stream]
        else null

    /**
     * Returns a new list typed as the base class on each call, so callers that add or remove items
     * do not change the internal list.
     */
    override val mVideoAudioDatas: ArrayList<VideoAudioData>
        get() {
            val videoAudioDatas = ArrayList<VideoAudioData>()
            videoAudioDatas.addAll(mVideoAudioOpentokDatas)
            return videoAudioDatas
        }

    /**
     * Does nothing until a session exists. The publisher's name is the user's id, and remote
     * clients match stream names against user ids, so that name is what identifies this user to
     * the others. The video track follows HandlingVideo.isVideoOn and capture is fixed at low
     * resolution and 30 fps.
     */
    override fun publishPermissionGrant(dashboardActivity: DashboardActivity) {
        if (null != mSession) {
            mPublisher =
                Publisher.Builder(dashboardActivity)
                    .name(dashboardActivity.userData!!.userId)
                    .videoTrack(HandlingVideo.isVideoOn)
                    .audioBitrate(30)
                    .resolution(Publisher.CameraCaptureResolution.LOW)
                    .frameRate(Publisher.CameraCaptureFrameRate.FPS_30)
                    .build()
            // The listener must be set before publish so that onStreamCreated and onError for this
            // publisher reach this object.
            mPublisher!!.setPublisherListener(this)
            mPublisher!!.setAudioFallbackEnabled(false)
            mPublisher!!.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL)
            mSession!!.publish(mPublisher)
            // isPublished turns true as soon as publish is requested, before onStreamCreated
            // confirms the stream; the audio and video toggles check it to decide whether to flip
            // tracks in place or republish.
            Flags.isPublished = true
            dashboardActivity.videoTurnOnOff(HandlingVideo.isVideoOn)
        }
    }

    /**
     * Restarts capture on an existing publisher only when PermissionCheck reports the camera as
     * PERMITTED and the capturer is not already running. Video publishing is then restored from
     * HandlingVideo.isVideoOn. This pairs with ReleaseCamera.
     */
    override fun AttachCamera() {
        if (mPublisher != null) {
            val lPermission = DashboardActivity.activity?.let {
                PermissionCheck.hasPermissions(it, Manifest.permission.CAMERA)
            }
            if (lPermission == PermissionCheck.TYPE.PERMITTED) {
                val capturer = mPublisher!!.capturer
                if (null != capturer && !capturer.isCaptureStarted) {
                    capturer.init()
                    capturer.startCapture()
                    mPublisher!!.setPublishVideo(HandlingVideo.isVideoOn)
                }
            }
        }
    }

    /**
     * Stops sending video first, then stops and destroys the capturer; any exception from the
     * capturer is printed and swallowed, and the publisher itself stays alive for AttachCamera.
     */
    override fun ReleaseCamera() {
        if (null != mPublisher) {
            mPublisher!!.setPublishVideo(false)
            val captureBase = mPublisher!!.capturer
            if (null != captureBase) {
                try {
                    captureBase.stopCapture()
                    captureBase.destroy()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Refreshes the roster by calling WebService.login for the current activity id, then replays
     * the original socket response. It reads the joining user's id from response.data.userId and
     * re-runs onStreamReceived for the first parked stream with that name, ignoring case.
     */
    override fun getNotExistUser(
        response: JSONObject,
        dashboardActivity: DashboardActivity,
        tag: String
    ) {
        WebService.login(dashboardActivity, tag, dashboardActivity.userData!!.activityId,
            object : WebServiceListener {
                override fun response(jsonObject: JSONObject?) {
                    // The students array is read with non-null assertions on the reply, so a reply
                    // without data.dcAppData.students throws inside this callback.
                    if (dashboardActivity.userData != null) {
                        dashboardActivity.userData!!.updateUser(
                            jsonObject!!.getJSONObject("data").getJSONObject("dcAppData").getJSONArray(
                                "students"
                            )
                        )
                    }
                    dashboardActivity.socketHandler.response(response, dashboardActivity)
                    val userId = response.getJSONObject("data").getString("userId")
                    for (item in notExistUser) {
                        if (item.name.equals(userId, ignoreCase = true)) {
                            // Re-entering onStreamReceived now finds the user through doesIdExists
                            // if the refreshed roster contains them, and subscribes normally.
                            onStreamReceived(mSession, item)
                            notExistUser.remove(item)
                            // The loop stops right after removing an element; continuing to
                            // iterate the list after changing it would throw
                            // ConcurrentModificationException.
                            break
                        }
                    }
                }

                // Only an AuthFailure title, in any case, produces a dialog; every other error is
                // ignored.
                override fun error(title: String, message: String) {
                    if (title.equals("AuthFailure", ignoreCase = true))
                        DashboardActivity.activity?.let {
                            Dialog.showAuthenticationFailureMessage(
                                it
                            )
                        }
                }
            })
    }

    /**
     * On Lollipop and later it registers a camera availability callback whose two overrides only
     * call the base class. Handler() binds to the calling thread's Looper, so this must run on a
     * thread that has one, such as the main thread.
     */
    override fun initCamera(dashboardActivity: DashboardActivity) {
        val manager = dashboardActivity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            manager.registerAvailabilityCallback(object : CameraManager.AvailabilityCallback() {
                override fun onCameraAvailable(cameraId: String) {
                    super.onCameraAvailable(cameraId)
                }

                override fun onCameraUnavailable(cameraId: String) {
                    super.onCameraUnavailable(cameraId)
                }
            }, Handler())
        }
    }

    /**
     * Stores the activity for all later callbacks and builds a session only when none exists;
     * otherwise it just logs. The result arrives asynchronously, as onConnected on success or
     * onError on failure.
     */
    override fun createSession(dashboardActivity: DashboardActivity) {
        activity = dashboardActivity
        Log.d(DashboardActivity.TAG, "createSession ")
        if (dashboardActivity.userData != null) {
            if (mSession == null) {
                try {
                    // The custom audio device must be installed before the session is built.
                    // AudioDeviceManager throws IllegalStateException once a device is already in
                    // place, as on a second call, and that case is only printed.
                    AudioDeviceManager.setAudioDevice(CustomAudioDevice(dashboardActivity))
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }

                mSession = Session.Builder(
                    dashboardActivity,
                    dashboardActivity.userData!!.apiKey,
                    dashboardActivity.userData!!.sessionId
                ).sessionOptions(object : Session.SessionOptions() {
                    // Texture views let the renderers' views be layered and animated like ordinary
                    // views.
                    override fun useTextureViews(): Boolean {
                        return true
                    }
                }).build()
                // The listener is attached before connect so that onConnected and onError cannot
                // be missed.
                mSession!!.setSessionListener(this)
                mSession!!.connect(dashboardActivity.userData!!.tokenId)
                Log.d(DashboardActivity.TAG, "createSession now")
            } else
                Log.d(DashboardActivity.TAG, "createSession Already")
        } else
            Log.d(DashboardActivity.TAG, "userdata is null")
    }

    /**
     * Order matters here. getLoginDataAV first turns the saved preference and permission state
     * into Flags and HandlingVideo, and publishStreamPermission then publishes with those values.
     * Reconnection, signal and stream-property listeners are attached only after the connection
     * succeeds.
     */
    override fun onConnected(session: Session) {
        ApplicationClass.fileLogger!!.i(javaClass.simpleName, "onConnected opentok session")
        val dashboardActivity = activity
        if (dashboardActivity != null) {
            getLoginDataAV(dashboardActivity)
            Log.d(
                TAG, "onConnected: Connected to session " + dashboardActivity.userData!!.userId +
                        " isVideoOn : " + HandlingVideo.isVideoOn + " isAudioOn : " + Flags.isAudioOn
            )
            // Sends the join notice over the socket only the first time this user joins, as
            // tracked by userData.joinedTime.
            if (!dashboardActivity.userData!!.joinedTime) dashboardActivity.socketBridge!!.callJoinMe()
            publishStreamPermission(dashboardActivity)
            session.setReconnectionListener(this)
            // Signals go to the activity's wrapper, not directly to this object; that wrapper's
            // onSignalReceived ends up at chatListener.
            session.setSignalListener(DashboardActivity.activity!!.videoAudioWrapper)
            ChatHelper.getINSTANCE(dashboardActivity).setChatListener()
            session.setStreamPropertiesListener(object : Session.StreamPropertiesListener {
                override fun onStreamHasAudioChanged(opentokSession: Session, opentokStream: Stream, b: Boolean) {
                    Log.d(DashboardActivity.TAG, "audiochanged " + b + "--" + opentokStream.name!!)
                    // HandlingAudio receives both the session that fired the event and this
                    // helper's session and subscriber list; both are asserted non-null.
                    HandlingAudio.getInstance().audioStream(
                        opentokSession,
                        opentokStream,
                        b,
                        mSession!!,
                        mSubscribers!!
                    )
                }

                override fun onStreamHasVideoChanged(opentokSession: Session, opentokStream: Stream, b: Boolean) {
                    Log.d(DashboardActivity.TAG, "videochanged $b--${opentokStream.name}")
                    // HandlingVideo is given the stream-to-wrapper map so it can find the wrapper
                    // whose video changed.
                    HandlingVideo.getInstance(dashboardActivity).videoStream(
                        opentokSession,
                        opentokStream,
                        b,
                        mVideoAudioDataStreams
                    )
                }

                override fun onStreamVideoDimensionsChanged(
                    opentokSession: Session, opentokStream: Stream, i: Int, i2: Int
                ) {

                }
            })
            if (!dashboardActivity.userData!!.isStudentsJoined) {
                Log.d(TAG, "notificationLayout " + Flags.isHideMenu)
                // When the menu is shown, the notification bar slides down by the toolbar height
                // so it sits below the toolbar; when hidden it returns to the top.
                if (!Flags.isHideMenu) dashboardActivity.notificationLayout!!.animate().translationY(
                    dashboardActivity.toolbar!!.height.toFloat()
                )
                else
                    dashboardActivity.notificationLayout!!.animate().translationY(0f)
            }

            // With neither audio nor video there is no publish, so no onStreamCreated will mark
            // the session connected; it is marked here instead.
            if (!Flags.isAudioOn && !HandlingVideo.isVideoOn) {
                Flags.isSessionConnected = true
            }

            checkForAudioOnlySession()
            HandlingAudio.getInstance().audioToHear()
            dashboardActivity.dashboardHelper!!.reconnectSwitchScreen(dashboardActivity)

            // The mobile-data notice appears only when the preference allows mobile data in class
            // and the device is on mobile data without Wi-Fi.
            if (
                dashboardActivity.sharedPreference!!.shouldUseMobileDataInDC() &&
                !ConnectivityReceiver.isWifiConnected && ConnectivityReceiver.isMobileDataConnected
            ) {
                dashboardActivity.notificationLayout!!.addNotification(
                    NotificationData.Type.MOBILE_DATA,
                    "",
                    0.0f
                )
            }
        }
    }


    /**
     * Reacts to the current network mode in DashboardActivity.isAudioOnly. ONLY_TEACHER_VIDEO
     * shows a toast, turns own video off through videoOff and returns true.
     * ONLY_SELF_TEACHER_VIDEO only shows a toast and returns false, as does any other mode. A null
     * mode throws through the non-null assertion.
     */
    override fun checkForAudioOnlySession(): Boolean {
        Log.e(TAG, "testnetwork allVideoSession" + DashboardActivity.isAudioOnly!!)

        if (DashboardActivity.isAudioOnly!! == DashboardActivity.VideoMode.ONLY_TEACHER_VIDEO) {
            Toast.makeText(
                activity,
                "Your internet is poor. You video will be turned off for better experience",
                Toast.LENGTH_LONG
            ).show()
            videoOff(activity!!)
            return true
        } else if (DashboardActivity.isAudioOnly!! == DashboardActivity.VideoMode.ONLY_SELF_TEACHER_VIDEO) {
            Toast.makeText(
                activity,
                "Internet is not good, So you will not be able to see other students video",
                Toast.LENGTH_LONG
            ).show()
        }
        return false
    }


    /**
     * Builds a non-cancelable dialog on the static activity with a single OK button that dismisses
     * it, and shows it only while this helper still has an activity.
     */
    fun showNetworkAlert(msg: String) {

        val builder = AlertDialog.Builder(DashboardActivity.activity)
        builder.setMessage(msg)
        builder.setPositiveButton(
            "Ok",
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
        val dialog = builder.create()
        dialog.setCancelable(false)
        if (activity != null && dialog != null) {
            dialog.show()
        }
    }

    /**
     * Handles the session's own disconnect. If the internet flag is still true, it only switches
     * the UI to the no-internet state and keeps all session objects. Otherwise it tears everything
     * down the same way disconnectOpentokSession does, but it leaves the global flags as they are.
     */
    override fun onDisconnected(session: Session) {
        Log.d(TAG, "onDisconnected: disconnected from session " + session.sessionId)
        ApplicationClass.fileLogger!!.i(
            javaClass.simpleName,
            "onDisconnected: disconnected from session " + session.sessionId
        )
        if (activity != null) {
            if (Flags.isInterNetConnected) {
                activity!!.linear_bottommenu!!.visibility = View.GONE
                activity!!.showNoInternet()
                activity!!.pBarInternet!!.visibility = View.VISIBLE
                activity!!.imgInternetConnection!!.visibility = View.GONE
            } else {
                // The teardown path needs a live session for unsubscribe and unpublish, so it
                // stops here when the session was already released.
                if (mSession == null) return
                if (mSubscribers!!.size > 0)
                    for (subscriber in mSubscribers!!) {
                        if (subscriber != null) {
                            mSession!!.unsubscribe(subscriber)
                            subscriber!!.destroy()
                        }
                    }
                if (selfSubscriber != null) {
                    mSession!!.unsubscribe(selfSubscriber!!)
                    selfSubscriber!!.destroy()
                }
                if (null != mPublisher) {
                    mSession!!.unpublish(mPublisher)
                    mPublisher!!.destroy()
                }
                mPublisher = null
                selfSubscriber = null
                mSubscribers!!.clear()
                mSubscriberStreams.clear()
                mVideoAudioOpentokDatas.clear()
                mVideoAudioDataStreams.clear()
                // The listener is removed before disconnect so that the session no longer reports
                // to this helper once the field is nulled.
                mSession!!.setSessionListener(null)
                mSession!!.disconnect()
                mSession = null
            }
        }
    }

    /**
     * Routes a new remote stream. Screen shares get their own subscriber. Streams whose name is a
     * known user id are subscribed and wired to every listener. Any other stream is parked in
     * notExistUser until getNotExistUser refreshes the roster.
     */
    override fun onStreamReceived(session: Session?, stream: Stream) {
        ApplicationClass.fileLogger!!.i(
            javaClass.simpleName,
            "onStreamReceived: New stream " + stream.name + " " + stream.streamId + " in session " + session!!.sessionId
        )
        Log.d(TAG, "onStreamReceived: New stream " + stream.name + " in session " + session.sessionId)
        if (stream.streamVideoType == Stream.StreamVideoType.StreamVideoTypeScreen) {
            // On tablets running Android 7.0 or older the screen share uses the default renderer;
            // everywhere else it uses VideoRenderTransparent.
            if (activity?.resources?.getBoolean(R.bool.is_tablet)!! && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                screenShareSubscriber = Subscriber.Builder(activity, stream).build()
            } else {
                screenShareSubscriber =
                    Subscriber.Builder(activity, stream).renderer(
                        VideoRenderTransparent(activity!!)
                    ).build()
            }
            screenShareSubscriber?.let {
                // The wrapper is registered before subscribe; onConnected(SubscriberKit) looks it
                // up with a non-null assertion, so subscribing first could leave that lookup
                // without an entry.
                create(it, stream)
                if (mSession != null)
                    mSession!!.subscribe(it)
                it.setStyle(
                    BaseVideoRenderer.STYLE_VIDEO_SCALE,
                    BaseVideoRenderer.STYLE_VIDEO_FIT
                )
                it.setSubscriberListener(this)
                it.setVideoListener(this)
                it.setVideoStatsListener(this)
                it.setStreamListener(this)

            }

        } else {
            if (activity != null && activity!!.userData != null) {
                val userData = activity!!.userData
                // The first stream whose name matches the teacher's name, ignoring case, marks the
                // teacher as joined; later matches change nothing.
                if (stream.name.equals(userData!!.teacherName!!, ignoreCase = true)) {
                    Log.e(TAG, "userData user joined 1")
                    if (!userData.isTeacherJoined) {
                        Log.e(TAG, "userData user joined 2")
                        userData.isTeacherJoined = true
                    }
                }
                if (userData.doesIdExists(stream.name)) {
                    val subscriber =
                        Subscriber.Builder(activity, stream).renderer(
                            VideoRenderTransparent(activity!!)
                        ).build()
                    if (null != mSession) {
                        // create runs only while a session exists, so no wrapper is registered for
                        // a stream that cannot be subscribed.
                        create(subscriber, stream)
                        mSubscribers?.let {
                            // HandlingAudio sees the list before this subscriber is added to it.
                            HandlingAudio.getInstance().audioStreamReceive(subscriber, it)
                        }
                        mSession?.subscribe(subscriber)
                        mSubscribers?.add(subscriber)
                        mSubscriberStreams[stream] = subscriber
                        // Active speaker detection is given the current activity, layout and
                        // listener again on every subscription, so it follows the activity that is
                        // live now.
                        activity!!.parentLayout?.let {
                            ActiveSpeakerDetection.setActivity(
                                activity!!,
                                it
                            )
                        }
                        activity!!.activeSpeakerListener?.let {
                            ActiveSpeakerDetection.setListener(
                                it
                            )
                        }
                        subscriber.setStyle(
                            BaseVideoRenderer.STYLE_VIDEO_SCALE,
                            BaseVideoRenderer.STYLE_VIDEO_FILL
                        )

                        subscriber.setSubscriberListener(this)
                        subscriber.setVideoListener(this)
                        subscriber.setStreamListener(this)
                        subscriber.setVideoStatsListener(this)

                        // Students' streams get an empty audio level listener. The teacher's
                        // stream starts the auto-hide of the top and bottom bars, unless the
                        // quick-tip screen or a chat screen is showing.
                        if (!activity!!.userData!!.teacherName!!.equals(stream.name, ignoreCase = true)) {
                            subscriber.setAudioLevelListener { _, _ -> }
                        } else if (!Flags.isQuickTipScreen) {
                            val currentFragment = activity!!.supportFragmentManager
                                .findFragmentById(R.id.frame_container)
                            if (!(currentFragment is ChatListFragment || currentFragment is ChatFragment)) {
                                Flags.isHideMenu = true
                                activity!!.hideTopBottomBar!!.showAutoHideClickEvent(
                                    activity!!
                                )
                            }
                        }
                    }
                } else {
                    // Unknown names wait here; onStreamDropped removes them if they leave before
                    // the roster is refreshed.
                    notExistUser.add(stream)
                }
            }
        }
    }

    /**
     * Tears down a remote stream. All exceptions are printed and swallowed, so a failure part way
     * leaves the remaining cleanup undone.
     */
    override fun onStreamDropped(session: Session, stream: Stream) {
        ApplicationClass.fileLogger!!.i(
            javaClass.simpleName, "onStreamDropped: Stream " + stream.streamId +
                    " " + stream.streamId + " dropped from session " + session.sessionId
        )
        Log.d(TAG, "onStreamDropped: Stream " + stream.streamId + " dropped from session " + session.sessionId)
        try {
            if (activity != null && activity!!.userData != null) {
                val userData = activity!!.userData
                // Known users are handled first, so the screen-share branch below is reached only
                // when the stream's name is not a known user id.
                if (userData!!.doesIdExists(stream.name)) {
                    // A known user's stream that was never subscribed, for example because no
                    // session existed then, has no entry, and the method returns early.
                    val subscriber = mSubscriberStreams[stream] ?: return
                    mSubscribers?.remove(subscriber)
                    mSubscriberStreams.remove(subscriber.stream)
                    CheckSubscriber.getInstance().onStreamDestroyed(subscriber)
                    val mVideoAudioOpentokData = remove(subscriber)
                    ActiveSpeakerDetection.streamDestroy(stream.name)
                    // If the same user still has another subscriber, for example a newer stream
                    // that arrived before the old one dropped, the listener gets that remaining
                    // stream instead of a drop. Example: [old, new] for one user; dropping old
                    // leaves new, so onStreamReceive(new) is sent.
                    if (getSubscriber(subscriber.stream!!.name) == null) {
                        if (activity!!.videoListener != null) {
                            activity!!.videoListener!!.onStreamDrop(mVideoAudioOpentokData!!)
                        }
                    } else {
                        if (activity!!.videoListener != null) {
                            activity!!.videoListener!!.onStreamReceive(getSubscriber(subscriber.stream!!.name)!!)
                        }
                    }
                    if (null != mSession)
                        mSession!!.unsubscribe(subscriber)
                    activity!!.removeView(subscriber.view!!)
                    subscriber.destroy()
                } else if (stream.streamVideoType == Stream.StreamVideoType.StreamVideoTypeScreen) {
                    Log.d(
                        TAG, " screenshare onStreamDropped: Stream " + stream.streamId +
                                " dropped from session " + session.sessionId
                    )
                    if (activity!!.videoListener != null) {
                        activity!!.videoListener!!.onStreamDrop(mVideoAudioDataStreams[screenShareSubscriber!!.stream]!!)
                    }
                    if (null != mSession)
                        mSession!!.unsubscribe(screenShareSubscriber!!)
                    activity!!.removeView(screenShareSubscriber!!.view!!)
                    screenShareSubscriber?.destroy()
                    screenShareSubscriber = null
                } else {
                    notExistUser.remove(stream)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Chooses a recovery path by comparing the error message exactly with three known network
     * messages; any other message is only logged. With the internet flag set and a reconnect UI
     * showing, it switches to the offline UI and clears both flags. Without the reconnect UI, the
     * first two messages call createSession, which builds a new session only while mSession is
     * null. Without the internet flag, the activity re-checks connectivity.
     */
    override fun onError(session: Session, opentokError: OpentokError) {

        Log.d(
            TAG, "onError: Error (" + opentokError.message + " " + opentokError.errorCode + " " + opentokError.errorDomain +
                    ") in session " + session.sessionId
        )

        ApplicationClass.fileLogger!!.i(
            javaClass.simpleName, "onError: Error (" + opentokError.message + " " +
                    opentokError.errorCode + " " + opentokError.errorDomain + ") in session " + session.sessionId
        )
        if (activity != null) {
            if (opentokError.message == "Unable to connect to the session: check the network connection.") {
                if (Flags.isInterNetConnected) {
                    if (Flags.isReconnectLI) {
                        Flags.isReconnectLI = false
                        Flags.isInterNetConnected = false
                        activity!!.linear_bottommenu!!.visibility = View.GONE
                        activity!!.pBarInternet!!.visibility = View.GONE
                        activity!!.showNoInternet()
                        activity!!.imgInternetConnection!!.visibility = View.VISIBLE
                        activity!!.dashboardHelper!!.showSnackBar(activity!!)
                    } else
                        createSession(activity!!)
                } else
                    activity!!.checkConnection()
            } else if (opentokError.message == "The connection to the OpenTok messaging server was dropped. Check the network connection.") {
                if (Flags.isInterNetConnected) {
                    if (Flags.isReconnectLI) {
                        Flags.isReconnectLI = false
                        Flags.isInterNetConnected = false
                        activity!!.linear_bottommenu!!.visibility = View.GONE
                        activity!!.pBarInternet!!.visibility = View.GONE
                        activity!!.showNoInternet()
                        activity!!.imgInternetConnection!!.visibility = View.VISIBLE
                        activity!!.dashboardHelper!!.showSnackBar(activity!!)
                    } else
                        createSession(activity!!)
                } else
                    activity!!.checkConnection()

            } else if (opentokError.message == "A socket could not be opened to the OpenTok messaging server. Check that outbound port 443 or 8080 is accessible.") {
                if (Flags.isInterNetConnected) {
                    Log.d(TAG, "on error inside if")
                    if (Flags.isReconnectLI) {
                        Log.d(TAG, "on error inside inner if")

                        Flags.isReconnectLI = false
                        Flags.isInterNetConnected = false
                        activity!!.linear_bottommenu!!.visibility = View.GONE
                        activity!!.pBarInternet!!.visibility = View.GONE
                        activity!!.showNoInternet()
                        activity!!.imgInternetConnection!!.visibility = View.VISIBLE
                        activity!!.dashboardHelper!!.showSnackBar(activity!!)
                    } else {
                        // The socket-port message never calls createSession; both of its fallback
                        // paths go to the helper's no-internet handling.
                        activity!!.dashboardHelper!!.noInternet(activity!!)
                    }
                } else {
                    activity!!.dashboardHelper!!.noInternet(activity!!)
                }
            }
        }
    }

    /**
     * Each flag ends up true only when the user's saved state wants it and the matching permission
     * is granted. Example: userData.isVideoOn is true but CAMERA is denied, so
     * HandlingVideo.isVideoOn becomes false.
     */
    private fun getLoginDataAV(dashboardActivity: DashboardActivity) {
        if (dashboardActivity.userData!!.isVideoOn) {
            HandlingVideo.isVideoOn = ContextCompat.checkSelfPermission(
                dashboardActivity,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            HandlingVideo.isVideoOn = false
        }
        if (dashboardActivity.userData!!.isAudioOn) {
            Flags.isAudioOn = (ContextCompat.checkSelfPermission(
                dashboardActivity,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED)
        } else {
            Flags.isAudioOn = false
        }
    }

    override fun publishStreamPermission(dashboardActivity: DashboardActivity) {
        // mute audio on the first publish if the preference asks for it
        if (dashboardActivity.sharedPreference!!.shouldMuteOnJoining() && Flags.isFirstTimePublishing) {
            // isFirstTimePublishing is cleared at once, so mute-on-joining applies only to the
            // first publish and not to republishes after a toggle or error.
            Flags.isFirstTimePublishing = false
            Flags.isAudioOn = false
        }

        publishStream(dashboardActivity)

        // The socket is told the mic is live only when audio is on and the teacher has not muted
        // this user. Example: isAudioOn true, isTeacherMute true, so the socket gets false.
        dashboardActivity.socketBridge?.callAudioMute(Flags.isAudioOn && !Flags.isTeacherMute)
        dashboardActivity.socketBridge?.callVideoOnOff(HandlingVideo.isVideoOn)

        dashboardActivity.videoTurnOnOff(HandlingVideo.isVideoOn)
        dashboardActivity.audioOnOff(Flags.isAudioOn)

        // Copies the final flags into userData and NotifyMuteHelper so that later screens and mute
        // notices start from the same state that was published.
        dashboardActivity.userData?.isAudioOn = Flags.isAudioOn
        dashboardActivity.userData?.isVideoOn = HandlingVideo.isVideoOn
        NotifyMuteHelper.isSelfAudioOn = Flags.isAudioOn
        NotifyMuteHelper.isTeacherMute = Flags.isTeacherMute
        NotifyMuteHelper.isChatIndividual = false
    }

    /**
     * Publishing needs RECORD_AUDIO even for video alone. Without it, video on leads to an
     * audio-permission request, and with video off nothing is published.
     */
    private fun publishStream(dashboardActivity: DashboardActivity) {
        if (PermissionCheck.hasPermissions(
                dashboardActivity,
                Manifest.permission.RECORD_AUDIO
            ) == PermissionCheck.TYPE.PERMITTED
        ) {
            publishPermissionGrant(dashboardActivity)
        } else if (HandlingVideo.isVideoOn) {
            dashboardActivity.dashboardHelper!!.audioPermissionCheck(dashboardActivity)
        }
    }

    /**
     * Fires once a subscriber's media is flowing; the listener gets the wrapper registered by
     * create, and a missing wrapper throws through the non-null assertion.
     */
    override fun onConnected(subscriber: SubscriberKit) {

        Log.d(TAG, "Subscriber onConnected " + subscriber.stream!!.name)
        activity?.videoListener!!.onStreamReceive(mVideoAudioDataStreams[subscriber.stream]!!)
    }

    /**
     * A subscriber reconnect sends the device and app information to the server again.
     */
    override fun onReconnected(subscriber: SubscriberKit) {
        callSessionLog()

    }

    /**
     * isReconnectLI makes sure the reconnecting UI is shown only once per reconnect cycle, and
     * only while the internet flag is set; onReconnected and onError clear it.
     */
    override fun onReconnecting(session: Session) {
        Log.d(TAG, "Opentok onReconnecting streamDropped ")
        ApplicationClass.fileLogger!!.i(javaClass.simpleName, "Opentok onReconnecting streamDropped ")
        if (Flags.isInterNetConnected) {
            if (!Flags.isReconnectLI) {
                Flags.isReconnectLI = true
                activity?.linear_bottommenu!!.visibility = View.GONE
                activity?.showNoInternet()
                activity?.pBarInternet!!.visibility = View.VISIBLE
                activity?.imgInternetConnection!!.visibility = View.GONE
            }
        }
    }

    override fun onReconnected(session: Session) {
        ApplicationClass.fileLogger!!.i(javaClass.simpleName, "Opentok onReconnected streamDropped ")
        Log.d(TAG, "Opentok onReconnected streamDropped ")
        // The "already connected" markers for Wi-Fi and mobile data are reset so the connectivity
        // receiver treats the next network change as new.
        Flags.isMobileDataAlreadyConnectedInApp = false
        Flags.isWifiAlreadyConnectedInApp = false
        if (!Flags.isInterNetConnected) {
            activity?.checkConnection()
        } else {
            if (activity != null && activity!!.dashboardHelper != null)
                activity!!.dashboardHelper!!.reconnectSwitchScreen(activity!!)
        }
        // Cleared last, so the next onReconnecting shows the reconnect UI again.
        Flags.isReconnectLI = false
    }

    //Own user created
    override fun onStreamCreated(publisher: PublisherKit, stream: Stream) {
        // Handles the stream this user published. It subscribes to that stream with the
        // transparent renderer so own video goes through the same subscriber path as everyone
        // else. It records the stream in mSubscribers and mSubscriberStreams, hands the wrapper to
        // videoListener.onConnect and marks the session connected.
        ApplicationClass.fileLogger!!.i(
            javaClass.simpleName, "onStreamCreated: Own stream " + stream.streamId +
                    " created " + stream.name
        )
        Log.d(
            TAG,
            "onStreamCreated: Own stream " + stream.streamId + " created " + stream.name
        )
        val dashboardActivity = activity
        if (dashboardActivity != null) {
            selfSubscriber = Subscriber.Builder(dashboardActivity, stream).renderer(
                VideoRenderTransparent(
                    dashboardActivity
                )
            ).build()
            create(selfSubscriber, stream)
            mSubscribers?.let {
                HandlingAudio.getInstance().audioStreamReceive(selfSubscriber!!, it)
            }
            selfSubscriber?.setStyle(
                BaseVideoRenderer.STYLE_VIDEO_SCALE,
                BaseVideoRenderer.STYLE_VIDEO_FILL
            )

            selfSubscriber?.setSubscriberListener(this)
            selfSubscriber?.setVideoListener(this)
            selfSubscriber?.setVideoStatsListener(this)
            if (mSession != null)
                mSession!!.subscribe(selfSubscriber!!)
            if (selfSubscriber != null) {
                mSubscribers?.add(selfSubscriber!!)
                mSubscriberStreams[stream] = selfSubscriber!!
            }
            // The own user id is appended to the display order once; a duplicate stream, for
            // example after republishing, does not add it again.
            if (!dashboardActivity.userIdOrderlist.contains(selfSubscriber?.stream?.name))
                dashboardActivity.userIdOrderlist.add(selfSubscriber!!.stream!!.name)
            Flags.isHideMenu = true
            val currentFragment = dashboardActivity.supportFragmentManager
                .findFragmentById(R.id.frame_container)
            if (!(currentFragment is ChatListFragment || currentFragment is ChatFragment)) {
                dashboardActivity.hideTopBottomBar!!.showAutoHideClickEvent(dashboardActivity)
            }
            if (dashboardActivity.videoListener != null)
                dashboardActivity.videoListener!!.onConnect(mVideoAudioDataStreams[selfSubscriber!!.stream]!!)
            Flags.isSessionConnected = true

            //mute audio when teacher mute sounds
            if (Flags.isTeacherMute) {
                // When the teacher mute applies, this block sets isAudioOn false, so the block
                // below also runs. The socket then gets the mute twice, and the publisher audio is
                // turned off there even while background audio is on.
                Flags.isAudioOn = false
                dashboardActivity.socketBridge!!.callAudioMute(Flags.isAudioOn)
                if (!Flags.isBackGroundAudioEnable) mPublisher!!.setPublishAudio(Flags.isAudioOn)
            }

            if (!Flags.isAudioOn) {
                dashboardActivity.socketBridge!!.callAudioMute(Flags.isAudioOn)
                mPublisher!!.setPublishAudio(Flags.isAudioOn)
            }
            // Re-applies video last, so a publish made while the app was in the background still
            // goes out without video.
            videoOnOffState()
        }
    }

    /**
     * The video that is actually sent is HandlingVideo.isVideoOn unless the app is in the
     * background. Example: isVideoOn true and isAppBackground true, so nothing is published and
     * the socket gets false, while the flag stays true for when the app returns.
     */
    override fun videoOnOffState() {
        var isVideoOn = HandlingVideo.isVideoOn
        if (Flags.isAppBackground) {
            isVideoOn = false
        }
        mPublisher?.setPublishVideo(isVideoOn)
        activity?.let {
            it.socketBridge?.callVideoOnOff(isVideoOn)
        }
    }

    /**
     * Handles the end of this user's own stream. CheckSubscriber is told even when no subscriber
     * was found for the stream; the list, map and view cleanup needs both an activity and a self
     * subscriber.
     */
    override fun onStreamDestroyed(publisher: PublisherKit, stream: Stream) {
        ApplicationClass.fileLogger!!.i(
            javaClass.simpleName,
            "onStreamDestroyed: Own stream " + stream.streamId + " destroyed " + stream.name
        )
        Log.d(
            TAG,
            "onStreamDestroyed: Own stream " + stream.streamId + " destroyed " + stream.name
        )

        val subscriber = mSubscriberStreams[stream]
        CheckSubscriber.getInstance().onStreamDestroyed(subscriber)

        val dashboardActivity = activity
        if (null != dashboardActivity && null != selfSubscriber) {
            mSubscribers?.remove(subscriber)
            mSubscriberStreams.remove(stream)
            // The wrapper removed is the one for the current self subscriber, which the branch
            // below may replace.
            val mVideoAudioOpentokData = remove(selfSubscriber!!)
            if (dashboardActivity.videoListener != null) {
                // If another subscriber with this user's name remains, it becomes the self
                // subscriber and the listener reconnects to it; otherwise the listener is told
                // about the disconnect.
                if (getSubscriber(stream.name!!) == null) {
                    dashboardActivity.videoListener!!.onDisconnect(mVideoAudioOpentokData)
                } else {
                    selfSubscriber = getSubscriber(stream.name!!)!!.subscriber
                    dashboardActivity.videoListener!!.onConnect(mVideoAudioDataStreams[selfSubscriber!!.stream]!!)
                }
            }
            mSession?.unsubscribe(subscriber)
            dashboardActivity.removeView(subscriber!!.view)
            subscriber.destroy()
        }
    }

    /**
     * A publisher error destroys that publisher and starts a full republish through
     * publishStreamPermission, which builds a new publisher only if a session still exists;
     * exceptions along the way are printed and swallowed.
     */
    override fun onError(publisherKit: PublisherKit, opentokError: OpentokError) {
        try {
            ApplicationClass.fileLogger!!.i(
                javaClass.simpleName,
                "onError: Error (" + opentokError.message + ") in publisher " + opentokError.errorCode
            )
            Log.d(
                TAG,
                "onError: Error (" + opentokError.message + ") in publisher " + opentokError.errorCode
            )
            publisherKit.destroy()
            if (activity != null) publishStreamPermission(
                activity!!
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Full leave. It stops the auto-hide timer, logs out the session-end and fragment managers,
     * tears down the session if there is one, resets the audio, video and publish flags, detaches
     * the socket video listener and clears userData. Everything runs in one try, so an exception
     * skips the remaining steps.
     */
    override fun disconnectSession(dashboardActivity: DashboardActivity) {
        try {
            dashboardActivity.hideTopBottomBar!!.handlerToautohide.removeCallbacks(
                dashboardActivity.hideTopBottomBar!!.rAutoHide
            )
            SessionEnd.getInstance().logout()
            SwitchFragmentManager.getInstance().logout()
            if (null != mSession) {
                if (mSubscribers!!.size > 0) {
                    for (subscriber in mSubscribers!!) {
                        mSession!!.unsubscribe(subscriber)
                        subscriber!!.destroy()
                        subscriber!!.setAudioLevelListener(null)
                    }
                }
                mVideoAudioOpentokDatas.clear()
                mVideoAudioDataStreams.clear()
                if (null != selfSubscriber) {
                    mSession!!.unsubscribe(selfSubscriber!!)
                    selfSubscriber!!.destroy()
                }
                if (null != mPublisher) {
                    mSession!!.unpublish(mPublisher)
                    mPublisher!!.destroy()
                }
                mPublisher = null
                selfSubscriber = null

                mSubscribers!!.clear()
                mSession!!.setSessionListener(null)
                mSession!!.disconnect()
                mSession = null
            }
            Flags.isTeacherMute = false
            Flags.isChangedScreen = false
            HandlingVideo.isVideoOn = false
            Flags.isAudioOn = false
            Flags.isWentForPerSet = false
            Flags.isPublished = false
            Flags.isSessionConnected = false
            Flags.isHandriseClicked = false
            dashboardActivity.socketBridge?.setVideoListener(null)
            dashboardActivity.userData = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Tears down only the OpenTok objects and resets the same flags as disconnectSession. Unlike
     * that method it keeps userData and the socket listener, and it does nothing at all when no
     * session exists.
     */
    override fun disconnectOpentokSession(dashboardActivity: DashboardActivity) {
        if (null != mSession) {
            if (mSubscribers!!.size > 0)
                for (subscriber in mSubscribers!!) {
                    if (subscriber != null) {
                        mSession!!.unsubscribe(subscriber)
                        subscriber.destroy()
                    }
                }
            mVideoAudioOpentokDatas.clear()
            mVideoAudioDataStreams.clear()
            if (null != selfSubscriber) {
                mSession!!.unsubscribe(selfSubscriber!!)
                selfSubscriber!!.destroy()
            }
            if (null != mPublisher) {
                mSession!!.unpublish(mPublisher)
                mPublisher!!.destroy()
            }
            mPublisher = null
            selfSubscriber = null
            mSubscribers!!.clear()
            mSubscriberStreams.clear()
            mSession!!.setSessionListener(null)
            mSession!!.disconnect()
            dashboardActivity.hideTopBottomBar!!.handlerToautohide.removeCallbacks(
                dashboardActivity.hideTopBottomBar!!.rAutoHide
            )
            SessionEnd.getInstance().logout()
            SwitchFragmentManager.getInstance().logout()
            mSession = null
            Flags.isTeacherMute = false
            Flags.isChangedScreen = false
            HandlingVideo.isVideoOn = false
            Flags.isAudioOn = false
            Flags.isWentForPerSet = false
            Flags.isPublished = false
            Flags.isSessionConnected = false
            Flags.isHandriseClicked = false
        }
    }

    override fun onVideoDataReceived(subscriber: SubscriberKit) {
        Log.d(TAG, "onVideoDataReceived " + subscriber.stream!!.name)
    }

    /**
     * Every disable reports poor quality to CheckSubscriber. Only a quality disable on this user's
     * own stream shows the low-internet notice; if that stream still reports video, audio-only
     * mode is set and the listener is told with the self wrapper.
     */
    override fun onVideoDisabled(subscriber: SubscriberKit, reason: String) {
        ApplicationClass.fileLogger!!.i(
            javaClass.simpleName,
            "onVideoDisabled " + subscriber.stream!!.name + reason
        )
        Log.d(TAG, "onVideoDisabled " + subscriber.stream!!.name + reason)

        CheckSubscriber.getInstance().setStreamQuality(subscriber, false)

        when (reason) {
            SubscriberKit.VIDEO_REASON_QUALITY -> {
                Log.d(TAG, "SubscriberKit:VIDEO_REASON_QUALITY")
                if (subscriber.stream!!.name == activity?.userData!!.userId) {
                    activity?.notificationLayout!!.addNotification(
                        NotificationData.Type.LOWINTERNET,
                        "",
                        0f
                    )
                    if (subscriber.stream!!.hasVideo()) {
                        Flags.isAudioOnly = true
                        activity?.videoListener!!.onLowInternet(
                            true,
                            mVideoAudioDataStreams[selfSubscriber!!.stream]!!
                        )
                    }
                }

            }
            SubscriberKit.VIDEO_REASON_SUBSCRIBE_TO_VIDEO -> Log.d(TAG, "SubscriberKit:VIDEO_REASON_SUBSCRIBE_TO_VIDEO")
            SubscriberKit.VIDEO_REASON_PUBLISH_VIDEO -> Log.d(TAG, "SubscriberKit:VIDEO_REASON_PUBLISH_VIDEO")
            else ->  Log.d(TAG, "default")
        }
    }

    /**
     * Quality is reported as restored only when the subscriber still has a stream.
     */
    override fun onVideoEnabled(subscriber: SubscriberKit, reason: String) {
        if (subscriber.stream != null) {
            Log.d(TAG, "onVideoEnabled " + subscriber.stream?.name + reason)
            CheckSubscriber.getInstance().setStreamQuality(subscriber, true)
        }
    }

    /**
     * Warns before the video is cut for this user's own stream. It always adds the low-internet
     * notice, and it switches to audio-only and tells the listener only when the stream reports no
     * video.
     */
    override fun onVideoDisableWarning(subscriber: SubscriberKit) {
        Log.d(TAG, "onVideoDisableWarning " + subscriber.stream!!.name)
        ApplicationClass.fileLogger!!.i(
            javaClass.simpleName,
            "onVideoDisableWarning " + subscriber.stream!!.name + " " + subscriber.stream!!.streamId
        )
        if (subscriber.stream!!.name == activity?.userData!!.userId) {
            activity?.notificationLayout!!.addNotification(
                NotificationData.Type.LOWINTERNET,
                "",
                0f
            )
            if (!subscriber.stream!!.hasVideo()) {
                Flags.isAudioOnly = true
                activity?.videoListener!!.onLowInternet(
                    true,
                    mVideoAudioDataStreams[selfSubscriber!!.stream]!!
                )
            }
        }
    }

    /**
     * Undoes audio-only mode only when it was set and the own stream still reports no video; the
     * listener is reached through safe calls, so a missing listener is skipped.
     */
    override fun onVideoDisableWarningLifted(subscriber: SubscriberKit) {
        Log.d(TAG, "onVideoDisableWarningLifted " + subscriber.stream!!.name)
        ApplicationClass.fileLogger!!.i(
            javaClass.simpleName,
            "onVideoDisableWarningLifted " + subscriber.stream!!.name + " " + subscriber.stream!!.streamId
        )
        if (subscriber.stream!!.name == activity?.userData!!.userId) {
            if (Flags.isAudioOnly) {
                if (!subscriber.stream!!.hasVideo()) {
                    Flags.isAudioOnly = false
                    activity?.let {
                        it.videoListener?.let { videoListener->
                            videoListener.onLowInternet(
                                false,
                                mVideoAudioDataStreams[selfSubscriber!!.stream]!!
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Fast path: when a publisher with a view already exists, the video track is turned on in
     * place and the UI, socket and userData are synced. Otherwise the old publisher is destroyed
     * and the app republishes, directly if audio is on, or after an audio-permission check,
     * because publishing needs RECORD_AUDIO.
     */
    override fun videoOn(dashboardActivity: DashboardActivity) {

        HandlingVideo.isVideoOn = true
        if (Flags.isPublished) {
            if (mPublisher != null && mPublisher!!.view != null) {
                mPublisher!!.setPublishVideo(HandlingVideo.isVideoOn)
                dashboardActivity.videoTurnOnOff(HandlingVideo.isVideoOn)
                dashboardActivity.socketBridge!!.callVideoOnOff(HandlingVideo.isVideoOn)
                dashboardActivity.userData!!.isVideoOn = HandlingVideo.isVideoOn
                return
            }
        }

        if (null != mPublisher) {
            // mPublisher still points to the destroyed object until publishPermissionGrant assigns
            // a new one.
            mPublisher?.destroy()
        }

        Log.d(DashboardActivity.TAG, "VIDEO_REQUEST video isAudioOn")
        if (Flags.isAudioOn) {
            publishStreamPermission(dashboardActivity)
        } else {
            dashboardActivity.dashboardHelper?.audioPermissionCheck(dashboardActivity)
        }
        dashboardActivity.userData!!.isVideoOn = HandlingVideo.isVideoOn
    }

    /**
     * The flag and userData are always cleared; the publisher and UI change only when a publish
     * with a view exists, otherwise the next publish simply starts without video.
     */
    override fun videoOff(dashboardActivity: DashboardActivity) {

        HandlingVideo.isVideoOn = false
        if (Flags.isPublished) {
            if (mPublisher != null && mPublisher!!.view != null) {
                dashboardActivity.socketBridge!!.callVideoOnOff(HandlingVideo.isVideoOn)
                mPublisher!!.setPublishVideo(HandlingVideo.isVideoOn)
                dashboardActivity.videoTurnOnOff(HandlingVideo.isVideoOn)
                dashboardActivity.socketBridge!!.callVideoOnOff(HandlingVideo.isVideoOn)
            }
        }
        dashboardActivity.userData!!.isVideoOn = HandlingVideo.isVideoOn
    }

    /**
     * With a live published stream the mic is turned on in place. While background audio is on,
     * after an audio-focus loss, the publisher stays silent until AUDIOFOCUS_GAIN re-applies
     * Flags.isAudioOn. Without a live stream the publisher is rebuilt through
     * publishStreamPermission, which also syncs the UI and socket.
     */
    override fun audioOn(dashboardActivity: DashboardActivity) {

        Log.d(DashboardActivity.TAG, "Audio On")
        Flags.isAudioOn = true
        dashboardActivity.removeNotifyMute()
        if ((Flags.isPublished) && mPublisher != null && mPublisher!!.stream != null) {
            if (!Flags.isBackGroundAudioEnable) mPublisher!!.setPublishAudio(Flags.isAudioOn)
            if (dashboardActivity.videoListener != null) {
                dashboardActivity.videoListener!!.onAudioOnOff(
                    Flags.isAudioOn,
                    mPublisher!!.stream!!.name,
                    Flags.isTeacherMute
                )
            }
            dashboardActivity.audioOnOff(Flags.isAudioOn)
            dashboardActivity.socketBridge!!.callAudioMute(Flags.isAudioOn)
        } else {
            if (null != mPublisher) {
                mPublisher?.destroy()
            }
            publishStreamPermission(dashboardActivity)
        }
        dashboardActivity.userData!!.isAudioOn = Flags.isAudioOn
        NotifyMuteHelper.isSelfAudioOn = Flags.isAudioOn
    }

    /**
     * The flag, UI, socket and userData are always updated; the publisher is muted only when a
     * published stream exists and background audio is off.
     */
    override fun audioOff(dashboardActivity: DashboardActivity) {
        Log.d(DashboardActivity.TAG, "Audio Off")
        Flags.isAudioOn = false
        if (Flags.isPublished) {
            if (mPublisher != null) {
                if (mPublisher!!.stream != null) {
                    if (!Flags.isBackGroundAudioEnable) mPublisher!!.setPublishAudio(Flags.isAudioOn)
                    if (dashboardActivity.videoListener != null) {
                        dashboardActivity.videoListener!!.onAudioOnOff(
                            Flags.isAudioOn,
                            mPublisher!!.stream!!.name,
                            Flags.isTeacherMute
                        )
                    }
                }
            }
        }
        dashboardActivity.audioOnOff(Flags.isAudioOn)
        dashboardActivity.socketBridge!!.callAudioMute(Flags.isAudioOn)
        dashboardActivity.userData!!.isAudioOn = Flags.isAudioOn
        NotifyMuteHelper.isSelfAudioOn = Flags.isAudioOn
    }

    /**
     * Called when CheckSubscriber reports a video change. A screen share is received or dropped
     * according to isVideo. For user streams, subs holds every subscriber with that user's name:
     * none only logs, and one or more sends the last, most recently added, subscriber's wrapper,
     * through onConnect for this user or onStreamReceive for others.
     */
    fun checkSubscriberTrigger(
        subs: List<Subscriber>,
        subscriber: SubscriberKit, isVideo: Boolean, dashboardActivity: DashboardActivity
    ) {

        if (subscriber.stream!!.streamVideoType== Stream.StreamVideoType.StreamVideoTypeScreen) {
            if (dashboardActivity.videoListener != null) {
                if (isVideo) {
                    dashboardActivity.videoListener!!.onStreamReceive(mVideoAudioDataStreams[subscriber.stream]!!)
                } else {
                    dashboardActivity.videoListener!!.onStreamDrop(mVideoAudioDataStreams[subscriber.stream]!!)
                }
            }
        } else {
            // Example: user u7 has subscribers [old, new], so subs.size is 2 and the wrapper for
            // new is sent.
            when (subs.size) {
                1 -> {
                    if (dashboardActivity.videoListener != null && dashboardActivity.userData != null) {
                        if (dashboardActivity.videoListener != null) {
                            if (subscriber.stream!!.name.equals(
                                    dashboardActivity.userData!!.userId,
                                    ignoreCase = true
                                )
                            ) {
                                dashboardActivity.videoListener!!.onConnect(mVideoAudioDataStreams[subs[0].stream]!!)
                            } else {
                                dashboardActivity.videoListener!!.onStreamReceive(mVideoAudioDataStreams[subs[0].stream]!!)
                            }
                        }
                    }
                }
                0 -> {
                    Log.d(
                        DashboardActivity.TAG,
                        "checkSubscriberTrigger not subscribers ${subscriber.stream!!.name}"
                    )
                }
                else -> {
                    if (dashboardActivity.videoListener != null && dashboardActivity.userData != null) {
                        if (dashboardActivity.videoListener != null) {
                            if (subscriber.stream!!.name.equals(
                                    dashboardActivity.userData!!.userId,
                                    ignoreCase = true
                                )
                            ) {
                                dashboardActivity.videoListener!!.onConnect(mVideoAudioDataStreams[subs[subs.size - 1].stream]!!)
                            } else {
                                dashboardActivity.videoListener!!.onStreamReceive(mVideoAudioDataStreams[subs[subs.size - 1].stream]!!)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects every subscriber whose stream name equals userId, ignoring case, in list order.
     */
    fun getSubscriberList(userId: String): List<Subscriber> {
        val list = ArrayList<Subscriber>()

        for (subscriber in mSubscribers!!) {
            if (subscriber.stream!!.name.equals(userId, ignoreCase = true)) {
                list.add(subscriber)
            }
        }
        return list
    }

    /**
     * Returns the last subscriber whose name matches, ignoring case, or null when none matches or
     * status is null.
     */
    fun getUserSubscriber(status: String?): Subscriber? {
        var userSubscriber: Subscriber? = null
        if (status != null) {
            for (subscriber in mSubscribers!!) {
                if (subscriber.stream!!.name.equals(
                        status,
                        ignoreCase = true
                    )
                ) userSubscriber = subscriber
            }
        }
        return userSubscriber
    }

    /**
     * Stats go to CheckSubscriber, which later reports quality changes back through statusChange.
     */
    override fun onVideoStats(subscriber: SubscriberKit, stats: SubscriberKit.SubscriberVideoStats) {
        CheckSubscriber.getInstance().setSubscriberPackage(subscriber, stats)
    }

    /**
     * Returns the last subscriber whose name equals the teacher's name, ignoring case, or null
     * when the teacher has no subscribed stream.
     */
    fun getTeacher(dashboardActivity: DashboardActivity): Subscriber? {
        var teacherSubs: Subscriber? = null
        for (subscriber in mSubscribers!!) {
            if (dashboardActivity.userData!!.teacherName!!.equals(
                    subscriber.stream!!.name,
                    ignoreCase = true
                )
            ) teacherSubs = subscriber
        }
        return teacherSubs
    }

    /**
     * Destroys the publisher but keeps the reference; callers follow it with a republish that
     * replaces the field.
     */
    fun destroyPublisher() {
        if (null != mPublisher) {
            mPublisher?.destroy()
        }
    }

    /**
     * Matches the user id exactly and case-sensitively, and applies the setting to every matching
     * subscriber, so duplicate streams of one user stay in step.
     */
    override fun muteAudioOnOff(teacherSelfStatus: Boolean, userId: String, teacherMuteStatus: Boolean) {
        for (subscriber in mSubscribers!!) {
            if (subscriber.stream!!.name==userId) {
                subscriber.setSubscribeToAudio(teacherSelfStatus)
            }
        }
    }

    /**
     * The flag is inverted: teacherMuteStatus true stops this device from receiving that user's
     * audio.
     */
    override fun remoteMuteAudioOnOff(teacherSelfStatus: Boolean, userId: String, teacherMuteStatus: Boolean) {
        for (subscriber in mSubscribers!!) {
            if (subscriber.stream!!.name==userId) {
                subscriber.setSubscribeToAudio(!teacherMuteStatus)
            }
        }
    }

    /**
     * Applies !teacherSelfStatus to every subscriber whose name differs from the teacher wrapper's
     * name, which leaves the teacher audible; teacherSubscriber is asserted non-null.
     */
    override fun remoteMuteAudioOnOffall(teacherSelfStatus: Boolean, teacherMuteStatus: Boolean) {
        for (subscriber in mSubscribers!!) {
            if (subscriber.stream!!.name != teacherSubscriber!!.name) {
                subscriber.setSubscribeToAudio(!teacherSelfStatus)
            }
        }
    }

    /**
     * isAudioOnOff true means mute. Example: true sets isAudioOn false, and the live publisher
     * stops sending audio unless background audio is on. Without a published stream, each branch
     * rebuilds the publisher through publishStreamPermission, which also reports the state to the
     * socket.
     */
    override fun remoteMuteAudioOnOff(isAudioOnOff: Boolean, dashboardActivity: DashboardActivity) {
        Log.d(
            DashboardActivity.TAG,
            "remoteMuteAudioOnOff -->$isAudioOnOff"
        )
        if (isAudioOnOff) {
            Flags.isAudioOn = false
        } else {
            Flags.isAudioOn = true
        }

        if (Flags.isPublished) {
            if (mPublisher != null) {
                if (mPublisher!!.stream != null) {
                    if (!Flags.isBackGroundAudioEnable) mPublisher!!.setPublishAudio(Flags.isAudioOn)
                    if (dashboardActivity.videoListener != null) {
                        dashboardActivity.videoListener!!.onAudioOnOff(
                            Flags.isAudioOn,
                            mPublisher!!.stream!!.name,
                            Flags.isTeacherMute
                        )
                    }
                    dashboardActivity.audioOnOff(Flags.isAudioOn)

                } else {
                    destroyPublisher()
                    publishStreamPermission(dashboardActivity)
                }
            } else {
                destroyPublisher()
                publishStreamPermission(dashboardActivity)
            }
        } else {
            destroyPublisher()
            publishStreamPermission(dashboardActivity)
        }

        dashboardActivity.userData!!.isAudioOn = Flags.isAudioOn
        NotifyMuteHelper.isSelfAudioOn = Flags.isAudioOn
    }


    /**
     * Tears the whole session down ahead of a reconnect. It detaches the socket listener,
     * unsubscribes and destroys everything, drops the screen-share reference, resets the flags and
     * erases chat. userData is kept so createSession can connect again with the same credentials.
     */
    override fun reconnectSession(dashboardActivity: DashboardActivity) {
        dashboardActivity.socketBridge!!.setVideoListener(null)
        if (null != mSession) {
            if (null != selfSubscriber) {
                Log.d(DashboardActivity.TAG, "unsubscribe reconnect session" + selfSubscriber!!.stream!!.name)
                mSession!!.unsubscribe(selfSubscriber!!)
                selfSubscriber!!.destroy()
            }

            if (null != mPublisher) {
                mSession!!.unpublish(mPublisher)
                mPublisher!!.destroy()
            }
            mPublisher = null
            selfSubscriber = null
            if (mSubscribers != null) {
                if (mSubscribers!!.size > 0)
                    for (subscriber in mSubscribers!!) {
                        mSession!!.unsubscribe(subscriber)
                        subscriber!!.destroy()
                    }
                mSubscribers!!.clear()
            }
            mSubscriberStreams.clear()
            mVideoAudioOpentokDatas.clear()
            mVideoAudioDataStreams.clear()
            mSession!!.setSessionListener(null)
            mSession!!.disconnect()
            mSession = null
        }
        dashboardActivity.hideTopBottomBar!!.handlerToautohide
            .removeCallbacks(dashboardActivity.hideTopBottomBar!!.rAutoHide)
        screenShareSubscriber = null
        Flags.isTeacherMute = false
        Flags.isChangedScreen = false
        HandlingVideo.isVideoOn = false
        Flags.isAudioOn = false
        Flags.isWentForPerSet = false
        Flags.isPublished = false
        Flags.isSessionConnected = false
        ChatHelper.getINSTANCE(dashboardActivity).erase()
    }

    /**
     * Wraps a subscriber, asserted non-null, and registers it under the stream in both the map and
     * the list; every subscription path calls this before subscribing.
     */
    private fun create(subscriber: Subscriber?, stream: Stream): VideoAudioData {

        val mVideoAudioOpentokData =
            VideoAudioOpentokData(subscriber!!)
        mVideoAudioDataStreams[stream] = mVideoAudioOpentokData
        mVideoAudioOpentokDatas.add(mVideoAudioOpentokData)
        return mVideoAudioOpentokData
    }

    private fun remove(subscriber: Subscriber): VideoAudioOpentokData? {

        // drop entries without a name; removal goes through the iterator
        val iterator = mVideoAudioDataStreams.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.value.name == "") {
                mVideoAudioOpentokDatas.remove(entry.value)
                iterator.remove()
            }
        }
        // After the pruning, the subscriber's own wrapper is looked up and removed from both
        // collections; the result is null when it was never registered or was pruned above.
        val mVideoAudioOpentokData = mVideoAudioDataStreams[subscriber.stream]
        mVideoAudioOpentokDatas.remove(mVideoAudioOpentokData)
        mVideoAudioDataStreams.remove(subscriber.stream)
        return mVideoAudioOpentokData
    }

    override fun getSelfSubscriber(): VideoAudioOpentokData? {
        // Null when there is no self subscriber or its wrapper was already removed.
        return if (selfSubscriber != null) mVideoAudioDataStreams[selfSubscriber!!.stream]
        else null
    }

    override fun getSubscriber(name: String): VideoAudioOpentokData? {
        // Looks up by name, ignoring case, and resolves the last matching subscriber's wrapper, or
        // null.
        return if (getUserSubscriber(name) != null) mVideoAudioDataStreams[getUserSubscriber(name)!!.stream]
        else null
    }

    /**
     * false turns video off for every wrapper that is neither teacher, self nor screen share,
     * unless the user is inside a running breakout. true turns video back on for every wrapper
     * that is neither teacher nor self, except in ONLY_TEACHER_VIDEO mode.
     */
    fun isPeopleClick(isPeopleClicked: Boolean) {
        if (!isPeopleClicked) {
            if (mVideoAudioOpentokDatas.size > 0) {
                for (mVideoAudioOpentokData in mVideoAudioOpentokDatas) {
                    val dashboardActivity = activity
                    // The disable path skips wrappers without a subscriber stream or name before
                    // comparing names.
                    if (dashboardActivity != null && mVideoAudioOpentokData != null && mVideoAudioOpentokData.subscriber != null && mVideoAudioOpentokData.subscriber.stream != null && mVideoAudioOpentokData.subscriber.stream!!.name != null) {
                        // other students' videos are disabled unless the user is in a running breakout
                        if (!dashboardActivity.userData?.teacherName!!.equals(
                                mVideoAudioOpentokData.name,
                                ignoreCase = true
                            ) && !dashboardActivity.userData!!.userId.equals(mVideoAudioOpentokData.name, ignoreCase = true)
                            && (!BreakOutHelper.getInstance().isBreakoutStarted || !BreakOutHelper.getInstance().isSelfUserInBreakout)
                            && mVideoAudioOpentokData.subscriber.stream!!.streamVideoType != Stream.StreamVideoType.StreamVideoTypeScreen
                        )
                            HandlingVideo.getInstance(dashboardActivity).enableDisableVideo(
                                mVideoAudioOpentokData,
                                false
                            )
                    }
                }
            }
        } else {
            if (mVideoAudioOpentokDatas.size > 0) {
                for (mVideoAudioOpentokData in mVideoAudioOpentokDatas) {
                    val dashboardActivity = activity
                    if (dashboardActivity != null) {
                        if (!dashboardActivity.userData?.teacherName!!.equals(
                                mVideoAudioOpentokData.name,
                                ignoreCase = true
                            ) && !dashboardActivity.userData!!.userId.equals(
                                mVideoAudioOpentokData.name,
                                ignoreCase = true
                            ) && DashboardActivity.isAudioOnly != DashboardActivity.VideoMode.ONLY_TEACHER_VIDEO
                        )
                            HandlingVideo.getInstance(dashboardActivity).enableDisableVideo(
                                mVideoAudioOpentokData,
                                true
                            )
                    }
                }
            }
        }
    }

    /**
     * Both losses set background audio, stop publishing the mic and pause the session. Gain and
     * can-duck clear background audio, resume the session and restore the mic from
     * Flags.isAudioOn. Each case runs only with a viewable publisher and a session; other focus
     * codes are ignored.
     */
    override fun onAudioFocusChange(focusChange: Int) {

        Log.d(TAG, "onAudioFocusChange $focusChange")
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> if (isPublisher && isSession) {
                Log.d(TAG, "onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT")
                // Setting this flag keeps audioOn, audioOff and remote mute from re-enabling the
                // mic while focus is lost.
                Flags.isBackGroundAudioEnable = true
                HandlingAudio.getInstance().audioToHear()
                mPublisher?.setPublishAudio(false)
                mSession?.onPause()
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                Log.d(TAG, "onAudioFocusChange gain")
                if (isPublisher && isSession) {
                    Log.d(TAG, "onAudioFocusChange done")
                    Flags.isBackGroundAudioEnable = false
                    mSession?.onResume()
                    mPublisher?.setPublishAudio(Flags.isAudioOn)
                    HandlingAudio.getInstance().audioToHear()
                }
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> if (isPublisher && isSession) {
                Log.d(TAG, "onAudioFocusChange done")
                Flags.isBackGroundAudioEnable = false
                mSession?.onResume()
                mPublisher?.setPublishAudio(Flags.isAudioOn)
                HandlingAudio.getInstance().audioToHear()
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                Log.d(TAG, "onAudioFocusChange losss")
                if (isPublisher && isSession) {
                    Log.d(TAG, "onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT")
                    Flags.isBackGroundAudioEnable = true
                    HandlingAudio.getInstance().audioToHear()
                    mPublisher?.setPublishAudio(false)
                    mSession?.onPause()
                }
            }
        }
    }

    /**
     * Broadcasts a textChat signal to every connection in the session; nothing is sent without a
     * session.
     */
    override fun sendSignal(data: String) {
        mSession?.sendSignal("textChat", data)
    }

    /**
     * Targets the connection behind the given wrapper's stream. The cast throws ClassCastException
     * for any VideoAudioData that is not a VideoAudioOpentokData.
     */
    override  fun sendSignal(data: String, connection: VideoAudioData) {
        if (mSession != null) {
            val videoAudioOpentokData = connection as VideoAudioOpentokData
            mSession!!.sendSignal("textChat", data, videoAudioOpentokData.subscriber.stream?.connection)
        }
    }

    /**
     * Callback from CheckSubscriber: gathers every subscriber with the same name and passes them
     * to checkSubscriberTrigger.
     */
    override fun statusChange(subscriber: SubscriberKit, isVideo: Boolean) {

        Log.d(
            TAG,
            "CheckSubscriber statusChange " + subscriber.stream!!.streamId + " " + subscriber.stream!!.name + " " + isVideo
        )
        if (activity != null) {
            checkSubscriberTrigger(
                getSubscriberList(subscriber.stream!!.name),
                subscriber,
                isVideo,
                activity!!
            )
        }
    }

    /**
     * Acts only when the mode actually changes. Example: ALL_VIDEO to ONLY_TEACHER_VIDEO stores
     * the new mode, and checkForAudioOnlySession shows a toast and turns own video off. A change
     * back to ALL_VIDEO adds a toast inviting the user to turn video on again.
     */
    override fun networkQualityChange(isAudio: DashboardActivity.VideoMode) {
        if (activity != null && DashboardActivity.isAudioOnly != isAudio) {
            DashboardActivity.isAudioOnly = isAudio
            Log.e(TAG, "testnetwork isAudioOnly" + DashboardActivity.isAudioOnly)
            checkForAudioOnlySession()

            if (DashboardActivity.isAudioOnly!! == DashboardActivity.VideoMode.ALL_VIDEO) {
                Toast.makeText(activity, "Your internet is good. You can turn on your video for better experience", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun callSessionLog() {
        var code = ""
        // The platform codename is read from the constant names in Build.VERSION_CODES by
        // reflection. From Android P on it takes the name of the int constant whose value equals
        // SDK_INT, and the last match wins.
        val fields = Build.VERSION_CODES::class.java.fields
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            code = fields[Build.VERSION.SDK_INT + 1]!!.name
        } else {
            for (field in fields.filter { it.type == Int::class.javaPrimitiveType && it.getInt(Build.VERSION_CODES::class) == Build.VERSION.SDK_INT }) {
                code = field.name
            }
        }
        val androidVersion = Build.VERSION.RELEASE
        val pInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
        val version = pInfo.versionName
        // Sends the OS release, codename, app versionName, activity id and user id; the reply and
        // any error are ignored.
        WebService.postDeviceInfo(
            activity!!,
            TAG,
            ApplicationClass.instance!!.userDataInstance.activityId,
            androidVersion,
            code,
            version,
            ApplicationClass.instance!!.userDataInstance.userId,
            object :WebServiceListener{
                override fun response(jsonObject: JSONObject?) {

                }

                override fun error(title: String, message: String) {

                }

            })
    }

    /**
     * Only type and data reach the chat listener.
     */
    override fun onSignalReceived(session: Session?, type: String?, data: String?, connection: Connection?) {
        if (this::chatListener.isInitialized)
            chatListener.messageReceived(type, data)
    }

    /**
     * Marks audio on, discards the current publisher, reports the mic as available over the socket
     * and republishes through the wrapper, which also syncs the UI and socket state.
     */
    override fun audioPermissionGranted(dashboardActivity: DashboardActivity) {
        Flags.isAudioOn = true
        destroyPublisher()
        dashboardActivity.socketBridge?.micAvailable(true)
        dashboardActivity.videoAudioWrapper.publishStreamPermission(dashboardActivity)
    }

    /**
     * Marks video on and reports the camera as available. With audio on it rebuilds the publisher
     * directly through publishPermissionGrant, skipping the socket and UI sync in
     * publishStreamPermission; without audio it first asks for audio permission, since publishing
     * needs it.
     */
    override fun videoPermissionGranted(dashboardActivity: DashboardActivity) {

        HandlingVideo.isVideoOn = true
        destroyPublisher()
        Log.d(DashboardActivity.TAG, "VIDEO_REQUEST isAudioOn")
        dashboardActivity.socketBridge?.camAvailable(true)
        if (Flags.isAudioOn) {
            dashboardActivity.videoAudioWrapper.publishPermissionGrant(dashboardActivity)
        } else {
            //ask permission for audio
            dashboardActivity.dashboardHelper?.audioPermissionCheck(dashboardActivity)
        }

    }

    /**
     * After returning from the permission settings, the publisher is rebuilt from the current
     * flags and permissions.
     */
    override fun permissionSettings(dashboardActivity: DashboardActivity) {
        destroyPublisher()
        dashboardActivity.videoAudioWrapper.publishStreamPermission(dashboardActivity)
    }

    /**
     * Subscriber disconnects and subscriber errors are ignored; dropped streams are cleaned up in
     * onStreamDropped instead.
     */
    override fun onDisconnected(subscriberKit: SubscriberKit) = Unit

    override fun onError(subscriberKit: SubscriberKit, opentokError: OpentokError) = Unit
}
