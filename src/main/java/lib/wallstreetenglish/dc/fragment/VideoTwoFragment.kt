/*
 * Runs a two-party video screen: one main frame shows the teacher's stream or, before the teacher
 * joins, the user's own stream, and once the teacher is present the own stream moves into a small
 * overlay thumbnail. add(), called on every onResume, registers the fragment as the activity's
 * VideoListener and schedules delayed view placement on a shared Handler, which remove() cancels
 * on pause. Every stream callback goes through video(), which dispatches by OPERATION_TYPE to
 * handlers that move the same subscriber_self and teachersubscriber views between frames.
 * setProfilePic fills the background with a picture, initials and a colour chosen from online
 * status.
 */
package lib.wallstreetenglish.dc.fragment

import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import de.hdodenhof.circleimageview.CircleImageView

import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.VideoAudio.VideoAudioData
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.dashboardHelper.Flags
import lib.wallstreetenglish.dc.interfaces.VideoListener
import lib.wallstreetenglish.dc.model.UserData
import lib.wallstreetenglish.dc.model.UserData.USER_TYPE
import lib.wallstreetenglish.dc.utils.Analytics
import lib.wallstreetenglish.dc.utils.OrientationHelper
import lib.wallstreetenglish.dc.webservices.CustomPicasso

class VideoTwoFragment : Fragment(), VideoListener {
    companion object {
        private val TAG = VideoTwoFragment::class.java.simpleName
        /**
         * Lives in the companion, so all instances share it. This class only ever sets it to true,
         * at the end of a teacher add. After that, later teacher adds skip the step that first
         * rebuilds the self thumbnail.
         */
        var isTeacherAddedAlready = false

    }

    /**
     * Set in onCreateView and null before that; many paths use it with !!, and most of them sit
     * inside try/catch blocks that only print the exception.
     */
    private var activity: DashboardActivity? = null
    private var frame_add_video: FrameLayout? = null
    private var userData: UserData? = null
    private var img_avtar: ImageView? = null
    private var frame_background: FrameLayout? = null
    private var profilePic: CircleImageView? = null
    private var iniUser: TextView? = null

    /**
     * Stream currently treated as the user's own and the teacher's; both are refreshed by add()
     * and addOperation, and both are cleared in onDestroyView.
     */
    var subscriber_self: VideoAudioData? = null
    var teachersubscriber: VideoAudioData? = null

    private var frame_thumb_nail: FrameLayout? = null
    /**
     * Separately inflated overlay holding frame_thumb_nail and the mute icon; it is not attached
     * when inflated and only joins frame_add_video while a self thumbnail is shown.
     */
    private var viewSelfThumbnail: View? = null
    private var img_mute_self: ImageView? = null

    /**
     * Created without an explicit Looper, so posted runnables run on the thread that built the
     * fragment.
     */
    private val handler = Handler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d(TAG, "onCreateView")
        // The host must be a DashboardActivity, or this cast throws; userData comes from the
        // application object and stays fixed for the view's life.
        activity = getActivity() as DashboardActivity?
        Analytics.getInstance().sendScreenName(activity!!, Analytics.SCREEN_AV)
        userData = (activity?.getApplication() as ApplicationClass).userDataInstance
        // WebView remote debugging is switched on only for API 19+ builds whose application info
        // carries the debuggable flag.
        if (Build.VERSION.SDK_INT >= 19 && (activity!!.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        val view = inflater.inflate(R.layout.fragment_video_two, container, false)
        frame_add_video = view.findViewById(R.id.frame_add_video)
        img_avtar = view.findViewById(R.id.imageView1)
        profilePic = view.findViewById(R.id.centerProfilePic)
        iniUser = view.findViewById(R.id.txt_user_teacher_initials)
        // Inflated with the container only for layout params and attachToRoot false, so it has no
        // parent until addSelfVideoThumbnail appends it.
        val view1 = inflater.inflate(R.layout.thumb_nail_self_av, container, false)
        this.viewSelfThumbnail = view1
        frame_thumb_nail = view1.findViewById(R.id.frame_self_thumb_nail)
        img_mute_self = view1.findViewById(R.id.img_selfmute)
        frame_background = view.findViewById(R.id.frame_background)
        return view
    }

    /**
     * Cancels all three pending runnables so none fires after pause, then detaches both known
     * subscriber views through the REMOVE path. Any exception is printed and swallowed, so a
     * partial removal can leave some views attached.
     */
    @Synchronized
    fun remove() {
        try {
            handler.removeCallbacks(runnable)
            handler.removeCallbacks(runnableTeacher)
            handler.removeCallbacks(runnableTeacherAdd)
            if (subscriber_self != null)
                video(subscriber = subscriber_self, operation_type = OPERATION_TYPE.REMOVE)
            if (teachersubscriber != null)
                video(subscriber = teachersubscriber, operation_type = OPERATION_TYPE.REMOVE)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Posted 200 ms after add(). It places the own stream if its video is on, then moves the
     * thumbnail as if the menu were shown, using the bottom menu height as padding. If
     * selfSubscriber is null, the !! throws into the catch and neither step runs.
     */
    private val runnable = Runnable {
        try {
            if (activity?.selfSubscriber?.isVideoOn!!) {
                Log.d(TAG, "adding self student in delay")
                video(subscriber = activity?.selfSubscriber, operation_type = OPERATION_TYPE.ADD)
            }
            onAutoHideMenu(false, activity?.linear_bottommenu?.height!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posted at 500 ms, after the self runnable, so the own stream is already placed when the
     * teacher add runs and can move it into the thumbnail.
     */
    private val runnableTeacher = Runnable {
        try {
            Log.d(TAG, "inside add teacher in delay")
            if (activity?.videoAudioWrapper?.teacherSubscriber?.isVideoOn!!) {
                Log.d(TAG, "adding teacher in delay")
                video(subscriber = activity?.videoAudioWrapper?.teacherSubscriber, operation_type = OPERATION_TYPE.ADD)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // On tablets the teacher video is only put back while the screen is in portrait
    private val runnableTeacherAdd = Runnable {
        try {
            if (OrientationHelper.isOrientationCheckTab(activity!!) && activity!!.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) return@Runnable
            frame_add_video!!.addView(teachersubscriber!!.view, 0)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the own picture and initials while the teacher has not joined, and the teacher's once
     * they have. The online status of that user drives visibility and colour. For example, teacher
     * joined and online with a non-empty URL gives a visible picture, visible initials and
     * color_teacher_turn_off; offline gives both hidden and color_teacher_offline. A null userData
     * leaves everything unchanged.
     */
    private fun setProfilePic() {
        var teacherProfilePicture = ""
        var userIni: String?
        var status: Boolean
        if (userData != null) {
            if (userData?.isTeacherJoined == false) {
                teacherProfilePicture = userData?.currentProfilePictureUrl!!
                userIni = userData?.userId?.let { userData?.getInitialsOfFirstNameAndLastName(it) }
                status = (userData?.userId?.let { userData?.getUserOnlineStatus(it) })!!
            } else {
                teacherProfilePicture = userData?.teacherProfilePictureUrl!!
                userIni = userData?.getInitialsOfFirstNameAndLastName(userData?.getTeacherId()!!)
                status = userData?.getUserOnlineStatus(userData?.getTeacherId()!!)!!
            }
            iniUser?.text = userIni
            if (iniUser != null)
                iniUser?.setTypeface(ApplicationClass.getInstance()!!.typefaceSemiBold)
            if (!teacherProfilePicture.equals("", true)) {
                if (status)
                    profilePic?.visibility = View.VISIBLE
                else
                    profilePic?.visibility = View.INVISIBLE

                // The picture still loads when the user is offline; it just stays invisible until
                // a later userOnline call reruns this method.
                CustomPicasso.with(activity!!).load(teacherProfilePicture).into(profilePic)
            } else {
                profilePic?.visibility = View.INVISIBLE
            }
            if (status) {
                iniUser?.visibility = View.VISIBLE
                frame_background?.setBackgroundResource(R.color.color_teacher_turn_off)
                img_avtar?.contentDescription = "Teacher Video Turn off"
            } else {
                iniUser?.visibility = View.INVISIBLE
                frame_background?.setBackgroundResource(R.color.color_teacher_offline)
                img_avtar?.contentDescription = "Teacher Video Offline"
            }
        }
    }

    /**
     * The parameter shadows the activity field. It snapshots both subscribers from
     * videoAudioWrapper and schedules self placement at 200 ms and teacher at 500 ms. It also
     * syncs the mute icon straight away from Flags.isTeacherMute and the own audio state. Because
     * onResume calls it each time, remove() in onPause must cancel the earlier posts.
     */
    @Synchronized
    fun add(activity: DashboardActivity?) {
        activity?.videoListener = this
        subscriber_self = activity?.videoAudioWrapper?.selfSubscriber
        teachersubscriber = activity?.videoAudioWrapper?.teacherSubscriber
        handler.postDelayed(runnable, 200)
        handler.postDelayed(runnableTeacher, 500)
        if (subscriber_self != null)
            micMuted(Flags.isTeacherMute, subscriber_self!!.isAudio)
    }

    /**
     * On API 27+, when OrientationHelper.isOrientationCheckTab reports true, it forces portrait.
     * Before the teacher joins, the background shows whether camera permission was denied. add()
     * runs only after super.onResume.
     */
    override fun onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if (activity != null && OrientationHelper.isOrientationCheckTab(activity!!)) {
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
        Log.d(TAG, "onResume")
        if (userData != null && userData?.isTeacherJoined == false) {
            if (ContextCompat.checkSelfPermission(getActivity()!!, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                frame_background?.setBackgroundResource(R.color.color_permissiondenied)
                img_avtar?.contentDescription = "Self Video Permission Denied"
            } else {
                frame_background?.setBackgroundResource(R.color.color_black)
                img_avtar?.contentDescription = "Self Video Turn off"
            }
        }
        activity?.updateNotification()
        super.onResume()
        add(activity)
    }

    /**
     * setProfilePic needs the views bound in onCreateView, so it runs here and not earlier.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Flags.isHideMenu = true
        activity?.hideTopBottomBar?.showAutoHideClickEvent(activity!!)
        setProfilePic()
    }

    /**
     * The identity check clears the activity's listener only if it still points at this fragment,
     * so a newer registration is kept.
     */
    override fun onDestroyView() {
        Log.d(TAG, "onDestroyView")
        remove()
        if (activity?.videoListener === this) {
            activity?.videoListener = null
        }
        subscriber_self = null
        teachersubscriber = null
        super.onDestroyView()
    }

    /**
     * Each stream and connection callback is a thin wrapper around video() with the matching
     * operation.
     */
    @Synchronized override fun onStreamReceive(subscriber: VideoAudioData) {
        Log.d(TAG, "onStreamReceive " + subscriber.name)
        video(subscriber = subscriber, operation_type = OPERATION_TYPE.ADD)
    }

    @Synchronized override fun onStreamDrop(subscriber: VideoAudioData) {
        Log.d(TAG, "onStreamDrop " + subscriber.name)
        video(subscriber = subscriber, operation_type = OPERATION_TYPE.REMOVE)
    }

    @Synchronized override fun onConnect(publisher: VideoAudioData) {
        Log.d(TAG, "onConnect " + publisher.name)
        video(subscriber = publisher, operation_type = OPERATION_TYPE.ADD)
    }

    /**
     * A null publisher is ignored, with nothing logged or removed.
     */
    @Synchronized override fun onDisconnect(publisher: VideoAudioData?) {
        publisher?.let {
            Log.d(TAG, "onDisconnect " + publisher.name)
            video(subscriber = publisher, operation_type = OPERATION_TYPE.REMOVE)
        }
    }

    @Synchronized
    override fun onVideoOnOff(status: Boolean, userId: String) {
        Log.d(TAG, "onVideoOnOff " + userId + " " + status)
        video(isOn = status, operation_type = OPERATION_TYPE.VIDEO, userId = userId)
    }

    override fun onAudioOnOff(status: Boolean, userId: String, teacherMuteStatus: Boolean) {
        Log.d(TAG, "onAudioOnOff " + userId + " " + status)
        video(isOn = status, operation_type = OPERATION_TYPE.AUDIO, userId = userId, isTeacherMute = teacherMuteStatus)
    }

    override fun onTeacherMute(id: String, status: Boolean) {}

    override fun onTeacherMuteAll() {}

    override fun userJoined(userId: String) {}

    /**
     * Only teacher or own presence changes can alter what setProfilePic shows, so other users are
     * ignored.
     */
    override fun userOnline(status: Boolean, userId: String) {
        Log.d(TAG, "userOnline " + userId + " " + status)
        when (userData?.getUserType(userId)) {
            USER_TYPE.TEACHER, USER_TYPE.SELF -> setProfilePic()
            else -> {}
        }
    }

    /**
     * Hidden menu lifts the thumbnail by padding_thumb_nail. A shown menu lifts it by menu height
     * plus that padding, minus bottom_shadow. For example, 16 px padding, 4 px shadow and a 120 px
     * menu give -16 hidden and -132 shown.
     */
    override fun onAutoHideMenu(isMenuHide: Boolean, thumbnailPadding: Int) {
        Log.d(TAG, "Touch isMenuHide two" + isMenuHide + thumbnailPadding)
        if (isMenuHide) {
            frame_thumb_nail?.animate()?.translationY((-resources.getDimensionPixelOffset(R.dimen.padding_thumb_nail).toFloat()))
        } else {
            frame_thumb_nail?.animate()?.translationY((-thumbnailPadding - resources.getDimensionPixelOffset(R.dimen.padding_thumb_nail).toFloat() + resources.getDimensionPixelOffset(R.dimen.bottom_shadow).toFloat()))
        }
    }

    /**
     * The subscriber's name serves as the user id, matching how addOperation classifies streams.
     */
    override fun onLowInternet(isLowInternet: Boolean, subscriber: VideoAudioData) {
        video(isOn = isLowInternet, subscriber = subscriber, operation_type = OPERATION_TYPE.LOWINTERNET, userId = subscriber.name)
    }

    /**
     * Central dispatcher, synchronized on the fragment. ADD, REMOVE and LOWINTERNET dereference
     * subscriber with !!, so they throw if none is passed; VIDEO and AUDIO use only userId and the
     * flags.
     */
    @Synchronized
    private fun video(isOn: Boolean = false, subscriber: VideoAudioData? = null, operation_type: OPERATION_TYPE, userId: String = "", isTeacherMute: Boolean = false) {
        when (operation_type) {
            OPERATION_TYPE.ADD -> addOperation(subscriber!!)
            OPERATION_TYPE.REMOVE -> removeOperation(subscriber!!)
            OPERATION_TYPE.LOWINTERNET -> lowInternet(isOn = isOn, subscriber = subscriber!!)
            OPERATION_TYPE.VIDEO -> videoOnOff(isOn = isOn, userId = userId)
            OPERATION_TYPE.AUDIO -> audioOnOff(isOn = isOn, userId = userId, isTeacherMute = isTeacherMute)
        }
    }

    enum class OPERATION_TYPE {
        AUDIO, VIDEO, ADD, REMOVE, LOWINTERNET
    }

    /**
     * Classifies the stream by name. Own stream: goes to the thumbnail if the teacher has joined,
     * otherwise into the main frame. Teacher stream: finds the own stream if unknown, rebuilds the
     * thumbnail on the first teacher add, then places or detaches the teacher view by its video
     * state. Finally it sets isTeacherAddedAlready and refreshes the profile. Errors are printed
     * and swallowed.
     */
    private fun addOperation(subscriber: VideoAudioData) {
        try {
            when (userData?.getUserType(subscriber.name)) {
                USER_TYPE.SELF -> {
                    subscriber_self = subscriber
                    // While the quick-tip screen is up, the menu auto-hide is not triggered.
                    if (!Flags.isQuickTipScreen) {
                        Flags.isHideMenu = true
                        activity?.hideTopBottomBar?.showAutoHideClickEvent(activity!!)
                    }
                    Log.d(TAG, "inside ADD operation self 0 ")
                    if (userData!!.isTeacherJoined) {
                        addSelfVideoThumbnail(subscriber)
                        Log.d(TAG, "inside ADD operation self 1")
                    } else {
                        Log.d(TAG, "inside ADD operation self 2")
                        // A View can have only one parent and addView throws if it already has
                        // one, so the activity is asked to drop it first.
                        subscriber.view?.let { activity!!.removeView(it) }
                        if (subscriber.isVideoOn) {
                            frame_add_video!!.addView(subscriber.view, 0)
                            img_avtar!!.contentDescription = "Self Video On"
                            img_avtar!!.contentDescription = "Self Video On"
                        } else {
                            img_avtar!!.contentDescription = "Self Video Turn off"
                        }
                    }
                }
                USER_TYPE.TEACHER -> {
                    Log.d(TAG, "inside ADD operation teacher 0")
                    teachersubscriber = subscriber
                    if (subscriber_self == null) {
                        if (activity?.videoAudioWrapper?.mVideoAudioDatas != null) {
                            // Look up the own stream among all known streams
                            for (data in activity!!.videoAudioWrapper.mVideoAudioDatas) {
                                if (data.name.equals(userData?.userId, true)) {
                                    Log.d(TAG, "inside ADD operation teacher working")
                                    subscriber_self = data
                                }
                            }
                        }
                    }
                    if (!Flags.isQuickTipScreen) {
                        Flags.isHideMenu = true
                        activity?.hideTopBottomBar?.showAutoHideClickEvent(activity!!)
                    }
                    // Runs only on the first teacher add with a known own stream whose video is
                    // on; hiding first avoids adding the same overlay twice.
                    if (!isTeacherAddedAlready && subscriber_self != null) {
                        if (subscriber_self!!.isVideoOn) {
                            Log.d(TAG, "inside ADD operation teacher 1")
                            hideSelfVideoThumbnail()
                            addSelfVideoThumbnail(subscriber_self!!)
                        }
                    }
                    if (subscriber.isVideoOn) {
                        // The same single-parent rule applies here, so the teacher view is
                        // detached from wherever it currently sits.
                        if (subscriber.view?.parent != null) {
                            (subscriber.view!!.parent as ViewGroup).removeView(subscriber.view)
                        }
                        frame_add_video!!.addView(subscriber.view, 0)
                        Log.d(TAG, "inside ADD operation teacher 11")
                        // When no own stream was found, addSelfVideoThumbnail builds no
                        // thumbnail.
                        addSelfVideoThumbnail(subscriber_self)
                        img_avtar!!.contentDescription = "Teacher Video On"
                        Log.d(TAG, "teacher video on")
                    } else {
                        if (subscriber.view?.parent != null) {
                            (subscriber.view!!.parent as ViewGroup).removeView(subscriber.view)
                        }
                        frame_background?.setBackgroundResource(R.color.color_teacher_turn_off)
                        img_avtar?.contentDescription = "Teacher Video Turn off"
                    }
                    isTeacherAddedAlready = true
                    setProfilePic()
                }
                else -> {}
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Own stream: leaves the thumbnail if the teacher has joined, otherwise the main frame.
     * Teacher: its view leaves the main frame and the reference is cleared, so
     * addSelfVideoThumbnail then takes its teacher-absent branch.
     */
    private fun removeOperation(subscriber: VideoAudioData) {
        when (userData?.getUserType(subscriber.name)) {
            USER_TYPE.SELF -> {
                if (userData!!.isTeacherJoined) {
                    hideSelfVideoThumbnail()
                } else {
                    frame_add_video?.removeView(subscriber.view)
                }
            }
            USER_TYPE.TEACHER -> {
                frame_add_video?.removeView(subscriber.view)
                teachersubscriber = null
            }
            else -> {}
        }
    }

    /**
     * isOn means low bandwidth. A true value takes the stream down through the remove path, and a
     * false value puts it back through the add path.
     */
    private fun lowInternet(isOn: Boolean, subscriber: VideoAudioData) {
        Log.i(TAG, "Check video isOn" + isOn)
        if (!isOn) {
            addOperation(subscriber)
        } else {
            removeOperation(subscriber)
        }
    }

    /**
     * Own video: re-reads activity.selfSubscriber and does nothing if it is null. Once the teacher
     * has joined, only the thumbnail is toggled; before that, the own view enters or leaves the
     * main frame. Teacher: uses the wrapper's current teacher stream, and a turned-off teacher
     * shows the color_teacher_turn_off background.
     */
    private fun videoOnOff(isOn: Boolean, userId: String) {
        when (userData!!.getUserType(userId)) {
            USER_TYPE.SELF -> {
                subscriber_self = activity!!.selfSubscriber
                if (subscriber_self != null) {
                    if (userData!!.isTeacherJoined) {
                        Log.d(TAG, "inside ADD operation teacher videoonoff")
                        if (isOn)
                            addSelfVideoThumbnail(subscriber_self!!)
                        else
                            hideSelfVideoThumbnail()
                    } else {
                        if (isOn) {
                            subscriber_self!!.view?.let { activity!!.removeView(it) }
                            frame_add_video!!.addView(subscriber_self!!.view, 0)
                            img_avtar!!.contentDescription = "Self Video On"
                        } else {
                            subscriber_self!!.view?.let { activity!!.removeView(it) }
                            img_avtar!!.contentDescription = "Self Video Turn off"
                        }
                    }
                }

            }
            USER_TYPE.TEACHER -> {
                val teacherSubscriber = activity!!.videoAudioWrapper.teacherSubscriber
                if (teacherSubscriber != null) {
                    teachersubscriber = teacherSubscriber
                    if (isOn) {
                        teacherSubscriber.view?.let { activity!!.removeView(it) }
                        frame_add_video!!.addView(teachersubscriber!!.view, 0)
                        img_avtar!!.contentDescription = "Teacher Video On"
                    } else {
                        frame_add_video!!.removeView(teachersubscriber!!.view)
                        frame_background!!.setBackgroundResource(R.color.color_teacher_turn_off)
                        img_avtar!!.contentDescription = "Teacher Video Turn off"
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Only the own audio matters, and only after the teacher joins, because the mute icon lives in
     * the thumbnail that exists only then.
     */
    private fun audioOnOff(isOn: Boolean, userId: String, isTeacherMute: Boolean) {
        when (userData?.getUserType(userId)) {
            USER_TYPE.SELF -> {
                if (userData!!.isTeacherJoined) {
                    Log.d(TAG, "isOn -->" + isOn + isTeacherMute)
                    micMuted(isTeacherMute, isOn)
                }
            }
            else -> {}
        }
    }

    /**
     * Teacher mute takes priority over the own mic state. For example, teacher mute true shows the
     * teacher icon whatever isOn is; mute false with isOn false shows the self-muted icon; both
     * false hides the icon.
     */
    private fun micMuted(isTeacherMute: Boolean, isOn: Boolean) {
        if (isTeacherMute) {
            Log.d(TAG, "isTeacherMute -->" + isTeacherMute)
            img_mute_self?.setBackgroundResource(R.drawable.bg_teacher_mic_mute)
            img_mute_self?.contentDescription = "Teacher Muted Thumb"
            img_mute_self?.visibility = View.VISIBLE
        } else if (!isOn) {
            img_mute_self?.setBackgroundResource(R.drawable.bg_mic_mute_self)
            img_mute_self?.contentDescription = "Self Muted"
            img_mute_self?.visibility = View.VISIBLE
        } else {
            Log.d(TAG, "isTeacherMute false-->" + isTeacherMute)
            img_mute_self?.visibility = View.INVISIBLE
            img_mute_self?.contentDescription = "Self UnMuted"
        }
    }

    /**
     * The parameter only gates the call: it must be non-null with video on. The view actually
     * moved is always subscriber_self's. With teacher video on, it detaches the own view
     * everywhere, puts it in frame_thumb_nail, appends the overlay, and re-adds the teacher at
     * index 0, delayed on API 27+. Otherwise it only places the own view in the thumbnail.
     */
    private fun addSelfVideoThumbnail(subscriber: VideoAudioData?) {
        Log.d(TAG, "addSelfvideocheck")
        try {
            if (subscriber != null && subscriber.isVideoOn) {
                Log.d(TAG, "inside addSelfVideoThumbnail 1")
                if (teachersubscriber != null && teachersubscriber!!.isVideoOn) {
                    Log.d(TAG, "inside addSelfVideoThumbnail 2")
                    if (frame_thumb_nail!!.parent != null) {
                        (frame_thumb_nail!!.parent as ViewGroup).removeView(subscriber_self!!.view)
                    }
                    frame_add_video!!.removeView(viewSelfThumbnail)
                    frame_add_video!!.removeView(subscriber_self!!.view)
                    subscriber_self!!.view?.let { activity!!.removeView(it) }

                    if (subscriber_self != null) {
                        micMuted(Flags.isTeacherMute, subscriber_self!!.isAudio)
                    }
                    if (subscriber_self!!.view?.parent != null) {
                        (subscriber_self!!.view!!.parent as ViewGroup).removeView(subscriber_self!!.view)
                    }
                    // Order matters: the own view goes into the thumbnail frame first, then the
                    // overlay is appended last so it draws above the teacher view.
                    frame_thumb_nail!!.addView(subscriber_self!!.view, 0)
                    frame_add_video!!.addView(viewSelfThumbnail)
                    if (teachersubscriber!!.view?.parent != null) {
                        (teachersubscriber!!.view!!.parent as ViewGroup).removeView(teachersubscriber!!.view)
                    }

                    // The teacher video is added back after a delay so the orientation can settle first
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        if (activity != null && OrientationHelper.isOrientationCheckTab(activity!!)) {
                            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        }
                        // After a 1000 ms wait, runnableTeacherAdd re-inserts the teacher view,
                        // unless the orientation check it repeats tells it to stop.
                        handler.postDelayed(runnableTeacherAdd, 1000)
                    } else {
                        frame_add_video!!.addView(teachersubscriber!!.view, 0)
                    }

                    img_avtar!!.contentDescription = "Teacher Video On"
                } else {
                    Log.d(TAG, "inside addSelfVideoThumbnail 3")
                    if (subscriber_self != null) {
                        Log.d(TAG, "inside addSelfVideoThumbnail 4")
                        subscriber_self!!.view?.let { activity!!.removeView(it) }
                        viewSelfThumbnail?.let { activity!!.removeView(it) }
                        if (subscriber_self != null)
                            micMuted(Flags.isTeacherMute, subscriber_self!!.isAudio)
                        frame_thumb_nail!!.addView(subscriber_self!!.view, 0)
                        frame_add_video!!.addView(viewSelfThumbnail)
                    }
                }
            } else {
                Log.d(TAG, "inside addSelfVideoThumbnail 5" + subscriber?.isVideoOn)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reverses the thumbnail placement: it removes the own view from the thumbnail frame and the
     * overlay from the main frame. With subscriber_self null, only the overlay is removed.
     */
    private fun hideSelfVideoThumbnail() {
        if (subscriber_self != null)
            frame_thumb_nail?.removeView(subscriber_self!!.view)
        frame_add_video?.removeView(viewSelfThumbnail)
    }

    /**
     * Forces portrait on matching tablets before pausing, then remove() cancels pending posts and
     * detaches views; the next onResume rebuilds them through add().
     */
    override fun onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if (activity != null && OrientationHelper.isOrientationCheckTab(activity!!)) {
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
        super.onPause()
        Log.d(TAG, "onPause")
        remove()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Orientation handling is delegated with the fragment manager and this fragment;
        // fragmentManager must be non-null here or the !! throws.
        OrientationHelper.orientationChange(newConfig, fragmentManager!!, this)
    }

}
