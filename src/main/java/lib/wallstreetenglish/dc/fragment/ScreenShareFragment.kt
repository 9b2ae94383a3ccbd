/*
 * Shows the teacher's screen-share video inside this fragment's container and uses the activity's
 * notification layout to tell the user whether to wait for the share or for the teacher to return.
 * The fragment registers itself as the activity's video listener in onCreateView and clears that
 * registration in onDestroyView. Stream, video and presence callbacks lead to addOperation, which
 * moves the screen-share view from the activity into the container, or to removeOperation, which
 * empties the container and shows the progress bar. While the fragment's view exists, a handler
 * loop changes the progress bar tint every two seconds, and phones on API 27 or later request
 * landscape on pause and on resume.
 */
package lib.wallstreetenglish.dc.fragment

import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.VideoAudio.VideoAudioData
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.dashboardHelper.Flags
import lib.wallstreetenglish.dc.interfaces.VideoListener
import lib.wallstreetenglish.dc.model.UserData
import lib.wallstreetenglish.dc.notification.NotificationData
import lib.wallstreetenglish.dc.utils.Analytics
import lib.wallstreetenglish.dc.utils.OrientationHelper
import lib.wallstreetenglish.dc.utils.SwitchFragmentManager

/**
 * Of the VideoListener callbacks, only stream receive and drop, video on/off and user online do
 * anything here; the others have empty bodies.
 */
class ScreenShareFragment : Fragment(), VideoListener {

    /**
     * Returned by defaultShow and onDropNotification so a caller can tell which notification state
     * was chosen.
     */
    enum class SCREEN_SHARE_STATUS {
        AVAILABLE, UNAVAILABLE, TEACHER_OFFLINE, DEFAULT
    }

    companion object {
        private val TAG: String = ScreenShareFragment.javaClass.simpleName
    }

    /**
     * Cached from getActivity in onCreateView; every later use either null-checks it or forces it
     * with !!.
     */
    private var activity: DashboardActivity? = null
    private var v: View? = null
    private var handler: Handler? = null
    /**
     * Which of the three tints the runnable applies next; it moves 1 to 2 to 3 and back to 1.
     */
    private var flag = 1
    /**
     * Delay between tint changes in milliseconds (2 * 1000 = 2000); it is converted to Long for
     * postDelayed.
     */
    private val duration = 2 * 1000
    private var userData: UserData? = null

    /**
     * Looked up again on each access, so this is null until onCreateView assigns v.
     */
    private val progressBar: ProgressBar?
        get() = v?.findViewById(R.id.progressBar)

    private val screen_container: FrameLayout?
        get() = v?.findViewById(R.id.screen_container)


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(TAG, "onCreateView")
        Analytics.getInstance().sendScreenName(context, Analytics.SCREEN_SHARE)
        SwitchFragmentManager.getInstance().isChangingFragment = false
        // userData and handler are set here, before onViewCreated calls defaultShow and starts the
        // runnable, both of which rely on them.
        userData = ApplicationClass.getInstance()!!.userDataInstance
        handler = Handler()
        v = inflater.inflate(R.layout.fragment_screen_share, container, false)
        activity = getActivity() as DashboardActivity?

        activity?.videoListener = this
        // The flag is set to false before this call; addOperation later sets it to true before
        // making the same call.
        Flags.isHideMenu = false
        activity?.hideTopBottomBar?.showAutoHideClickEvent(activity!!)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shows a red progress bar while waiting, starts the tint loop, and then lets defaultShow
        // pick the notification for the current stream and teacher state.
        progressBar?.progressTintList = ColorStateList.valueOf(Color.RED)
        progressBar?.visibility = View.VISIBLE
        startProgressBarAnimation()
        defaultShow()
    }

    /**
     * Only re-registers the listener and leaves the views as they are.
     */
    fun add() {
        if (activity != null) activity!!.videoListener = this
    }

    fun remove() {
        // Because the subscriber is null, removeOperation only empties the container and shows the
        // progress bar; it does not hand a view back to the activity.
        doOperation(false, null, OPERATION_TYPE.REMOVE, null, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity?.notificationLayout?.removeNotification(NotificationData.Type.TEACHER_TO_RETURN)
        activity?.notificationLayout?.removeNotification(NotificationData.Type.SCREEN_SHARE_WAITING)
        Log.d(TAG, "onDestroyView")
        // Without this, the runnable would keep reposting itself after the view is gone.
        if (handler != null)
            handler!!.removeCallbacks(runnable)
        // The identity check keeps a listener that another component has set in the meantime from
        // being cleared.
        if (activity?.videoListener === this) activity?.videoListener = null
    }

    override fun onStreamReceive(subscriber: VideoAudioData) {
        // Streams of any other type are ignored.
        if (subscriber.type === VideoAudioData.VideoType.SCREEN_SHARE) {
            doOperation(true, subscriber, OPERATION_TYPE.ADD, subscriber.name, false)
        }
    }

    override fun onStreamDrop(subscriber: VideoAudioData) {
        if (subscriber.type === VideoAudioData.VideoType.SCREEN_SHARE) {
            // The progress bar is made visible before removal, and onDropNotification then shows
            // either the teacher-to-return notice or the waiting notice.
            if (progressBar != null) progressBar!!.visibility = View.VISIBLE
            doOperation(true, subscriber, OPERATION_TYPE.REMOVE, subscriber.name, false)
            onDropNotification()
        }
    }

    override fun onConnect(subscriber: VideoAudioData) {

    }

    override fun onDisconnect(publisher: VideoAudioData?) {

    }

    override fun onAudioOnOff(status: Boolean, userId: String, teacherMuteStatus: Boolean) {

    }

    override fun onVideoOnOff(status: Boolean, userId: String) {
        // The id is compared without regard to case, so "Screen" also matches; on true,
        // addOperation still checks availability itself.
        if (userId.equals("screen", ignoreCase = true)) {
            if (status) {
                addOperation()
            } else {
                removeOperation(activity?.videoAudioWrapper?.screenshare)
            }
        }
    }

    override fun onLowInternet(isLowInternet: Boolean, subscriber: VideoAudioData) {

    }

    override fun onAutoHideMenu(isMenuHide: Boolean, thumbnailPadding: Int) {

    }

    override fun userOnline(status: Boolean, userId: String) {
        Log.d(TAG, "userId : $userId $status")
        // Only presence changes of the teacher refresh the notifications, and only once the
        // activity has a notification layout.
        if (userData?.getTeacherId().equals(userId, ignoreCase = true)) {
            if (activity?.notificationLayout != null)
                defaultShow()
        }
    }

    override fun userJoined(userId: String) {

    }

    override fun onTeacherMuteAll() {

    }

    override fun onTeacherMute(id: String, status: Boolean) {

    }


    /**
     * Synchronized on this fragment instance; ADD goes to addOperation and REMOVE goes to
     * removeOperation with the given subscriber.
     */
    @Synchronized
    private fun doOperation(
        isOn: Boolean,
        subscriber: VideoAudioData?,
        operationType: OPERATION_TYPE,
        name: String?,
        isTeacherMute: Boolean
    ) {


        when (operationType) {
            OPERATION_TYPE.ADD -> {
                Log.d(TAG, "inside screen ADD ")
                addOperation()
            }
            OPERATION_TYPE.REMOVE -> removeOperation(subscriber)
        }
    }

    override fun onPause() {
        super.onPause()
        // Phones, where is_tablet is false, on API 27 or later are asked for landscape. Then
        // remove() empties the container, and onResume puts the view back through addOperation.
        if (!activity!!.resources.getBoolean(R.bool.is_tablet)) {
            if (Build.VERSION.SDK_INT >= 27) {
                if (activity != null)
                    activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
        remove()
    }

    override fun onResume() {
        super.onResume()
        if (!activity!!.resources.getBoolean(R.bool.is_tablet)) {
            if (Build.VERSION.SDK_INT >= 27) {
                if (activity != null)
                    activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
        addOperation()
    }

    /**
     * Moves the screen-share view into this fragment when the share is available; otherwise it
     * falls back to the removed state.
     */
    private fun addOperation() {
        Flags.isHideMenu = true
        activity?.hideTopBottomBar?.showAutoHideClickEvent(activity!!)

        if (isScreenShareAvailable()) {
            // The container is emptied first so that the share view added below is its only child.
            if (screen_container != null) screen_container!!.removeAllViews()
            val subscriber: View?
            if (activity != null && activity!!.videoAudioWrapper != null && activity!!.videoAudioWrapper!!.screenshare != null) {
                subscriber = activity!!.videoAudioWrapper!!.screenshare!!.view
                if (subscriber != null && activity != null)
                    activity!!.removeView(subscriber)
            }
            if (screen_container != null)
                screen_container!!.addView(
                    if (activity != null && activity!!.videoAudioWrapper != null &&
                        activity!!.videoAudioWrapper!!.screenshare != null
                    )
                        activity!!.videoAudioWrapper!!.screenshare!!.view else null
                )

            // Once the share is on screen, the spinner and both waiting notices are no longer
            // needed.
            if (progressBar != null) progressBar!!.visibility = View.GONE

            activity?.notificationLayout?.removeNotification(NotificationData.Type.TEACHER_TO_RETURN)
            activity?.notificationLayout?.removeNotification(NotificationData.Type.SCREEN_SHARE_WAITING)
        } else {
            removeOperation(activity?.videoAudioWrapper?.screenshare)
        }
    }


    private fun removeOperation(subscriber: VideoAudioData?) {
        // The view is handed back to the activity only when the subscriber, its view and the
        // activity all exist.
        if (subscriber!=null && subscriber.view != null && activity != null)
            activity!!.removeView(subscriber.view!!)

        // Leaves the fragment in its waiting state, with an empty container and a visible spinner.
        if (screen_container != null) screen_container!!.removeAllViews()
        if (progressBar != null) progressBar!!.visibility = View.VISIBLE
    }

    /**
     * Wraps the indeterminate drawable, tints it, unwraps it and sets it back. The three helpers
     * differ only in the colour resource they use.
     */
    private fun progressColor1() {
        val indeterminateDrawable = progressBar!!.indeterminateDrawable
        val wrapIndeterminateDrawable = DrawableCompat.wrap(indeterminateDrawable)
        DrawableCompat.setTint(
            wrapIndeterminateDrawable,
            ContextCompat.getColor(context!!, R.color.colorPrimary)
        )
        progressBar?.indeterminateDrawable = DrawableCompat.unwrap(wrapIndeterminateDrawable)
    }

    private fun progressColor2() {
        val indeterminateDrawable = progressBar!!.indeterminateDrawable
        val wrapIndeterminateDrawable = DrawableCompat.wrap(indeterminateDrawable)
        DrawableCompat.setTint(wrapIndeterminateDrawable, ContextCompat.getColor(context!!, R.color.red))
        progressBar?.indeterminateDrawable = DrawableCompat.unwrap(wrapIndeterminateDrawable)
    }

    private fun progressColor3() {
        val indeterminateDrawable = progressBar!!.indeterminateDrawable
        val wrapIndeterminateDrawable = DrawableCompat.wrap(indeterminateDrawable)
        DrawableCompat.setTint(
            wrapIndeterminateDrawable,
            ContextCompat.getColor(context!!, R.color.snackar_action)
        )
        progressBar?.indeterminateDrawable = DrawableCompat.unwrap(wrapIndeterminateDrawable)
    }

    private fun startProgressBarAnimation() {
        // The first tint change comes after one duration; after that, the runnable reschedules
        // itself.
        handler?.postDelayed(runnable, duration.toLong())
    }

    // Cycles the progress bar tint through three colours every duration ms.
    private val runnable = object : Runnable {
        override fun run() {
            // Trace: at 2 s flag 1 applies colorPrimary and sets 2, at 4 s red is applied and flag
            // set to 3, at 6 s snackar_action is applied and flag set to 1, and the cycle repeats.
            when (flag) {
                1 -> {
                    progressColor1()
                    flag = 2
                }
                2 -> {
                    progressColor2()
                    flag = 3
                }
                3 -> {
                    progressColor3()
                    flag = 1
                }
            }
            // Reposting keeps the loop alive until onDestroyView removes the callback.
            if (handler != null) handler!!.postDelayed(this, duration.toLong())
        }
    }

    /**
     * The defaults are evaluated at each call, and userData must be non-null. For example, with
     * the share unavailable and the teacher online, the offline branch is skipped and the result
     * is UNAVAILABLE with the waiting notice shown.
     */
    fun defaultShow(
        isScreenShareAvailable: Boolean = isScreenShareAvailable(),
        isTeacherOnline: Boolean = userData!!.isTeacherOnline
    ): SCREEN_SHARE_STATUS? {

        // With the share available, both waiting notices are cleared whatever the teacher's state.
        if (isScreenShareAvailable) {
            Log.d(TAG, "defaultShow isScreenShareAvailable")
            if (activity != null) {
                activity!!.notificationLayout?.removeNotification(NotificationData.Type.SCREEN_SHARE_WAITING)
                activity!!.notificationLayout?.removeNotification(NotificationData.Type.TEACHER_TO_RETURN)
            }

            return SCREEN_SHARE_STATUS.AVAILABLE
        } else if (!isTeacherOnline) {
            Log.d(TAG, "defaultShow !userData.isTeacherOnline()")
            if (activity != null) {
                activity!!.notificationLayout
                    ?.removeNotification(NotificationData.Type.SCREEN_SHARE_WAITING)
                activity!!.notificationLayout
                    ?.addNotification(NotificationData.Type.TEACHER_TO_RETURN, "", 0f)
            }
            return SCREEN_SHARE_STATUS.TEACHER_OFFLINE
        } else if (!isScreenShareAvailable) {
            Log.d(TAG, "defaultShow !isScreenShareAvailable()")
            if (activity != null) {
                activity!!.notificationLayout
                    ?.removeNotification(NotificationData.Type.TEACHER_TO_RETURN)
                activity!!.notificationLayout
                    ?.addNotification(NotificationData.Type.SCREEN_SHARE_WAITING, "", 0f)
            }
            return SCREEN_SHARE_STATUS.UNAVAILABLE
        } else {
            Log.d(TAG, "defaultShow false all")
            if (activity != null) {
                activity!!.notificationLayout?.removeNotification(NotificationData.Type.SCREEN_SHARE_WAITING)
                activity!!.notificationLayout?.removeNotification(NotificationData.Type.TEACHER_TO_RETURN)
            }

        }

        return SCREEN_SHARE_STATUS.DEFAULT

    }

    /**
     * Like defaultShow, but without the availability check, because this runs right after the
     * share stream dropped. It returns UNAVAILABLE even when activity is null and no notice
     * changes.
     */
    fun onDropNotification(isTeacherOnline: Boolean = userData!!.isTeacherOnline): SCREEN_SHARE_STATUS? {

        if (!isTeacherOnline) {
            Log.d(TAG, "defaultShow !userData.isTeacherOnline()")
            if (activity != null) {
                activity!!.notificationLayout
                    ?.removeNotification(NotificationData.Type.SCREEN_SHARE_WAITING)
                activity!!.notificationLayout
                    ?.addNotification(NotificationData.Type.TEACHER_TO_RETURN, "", 0f)
            }

            return SCREEN_SHARE_STATUS.TEACHER_OFFLINE
        } else if (activity != null) {
            activity!!.notificationLayout
                ?.removeNotification(NotificationData.Type.TEACHER_TO_RETURN)
            activity!!.notificationLayout
                ?.addNotification(NotificationData.Type.SCREEN_SHARE_WAITING, "", 0f)
        }

        return SCREEN_SHARE_STATUS.UNAVAILABLE

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Orientation handling runs on every phone, and on tablets only above API 24 (N).
        if (!activity!!.resources.getBoolean(R.bool.is_tablet) || Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            OrientationHelper.orientationChange(newConfig, fragmentManager!!, this)
        }
    }

    /**
     * All three inputs default to the activity's current screenshare. For example, a null
     * screenshare gives false, and a SCREEN_SHARE stream with video off also gives false. Both
     * video inputs read the same isVideoOn value.
     */
    fun isScreenShareAvailable(
        streamType: Boolean = activity?.videoAudioWrapper?.screenshare?.type == VideoAudioData.VideoType.SCREEN_SHARE,
        opentokHasVideo: Boolean = if (activity?.videoAudioWrapper?.screenshare != null) activity?.videoAudioWrapper?.screenshare?.isVideoOn!! else false,
        backScreen: Boolean = if (activity?.videoAudioWrapper?.screenshare != null) activity?.videoAudioWrapper?.screenshare?.isVideoOn!! else false
    ): Boolean {
        return streamType && opentokHasVideo && backScreen
    }

    /**
     * Selects the branch taken in doOperation.
     */
    private enum class OPERATION_TYPE {
        ADD, REMOVE
    }

}
