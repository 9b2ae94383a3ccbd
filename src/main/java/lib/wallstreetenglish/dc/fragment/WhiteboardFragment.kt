/*
 * Hosts the whiteboard canvas and slide view, passes whiteboard socket events to WhiteboardHelper,
 * and places participants' video tiles in one of two layouts chosen by the breakout category.
 * onCreateView inflates the root layout and two thumbnail frames. onViewCreated wires touch and
 * click listeners, registers this fragment with the activity and BreakOutHelper through add, and
 * collapses the breakout strip. onResume rebuilds the tiles and onPause strips them. Every stream,
 * video, audio and mute callback goes through doOperation, which branches on the operation and on
 * BreakOutHelper's current category. In the breakout room, viewHashMap maps user IDs to tiles;
 * updateBreakoutUi rebuilds it and the per-user handlers read it.
 */
package lib.wallstreetenglish.dc.fragment

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.HashMap

import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.VideoAudio.HandlingVideo
import lib.wallstreetenglish.dc.VideoAudio.VideoAudioData
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.breakout.BreakOutHelper
import lib.wallstreetenglish.dc.dashboardHelper.Flags
import lib.wallstreetenglish.dc.interfaces.VideoListener
import lib.wallstreetenglish.dc.interfaces.WhiteboardListener
import lib.wallstreetenglish.dc.model.UserData
import lib.wallstreetenglish.dc.utils.Analytics
import lib.wallstreetenglish.dc.utils.OrientationHelper
import lib.wallstreetenglish.dc.utils.SwitchFragmentManager
import lib.wallstreetenglish.dc.utils.TeacherVideoMove
import lib.wallstreetenglish.dc.utils.VideoView
import lib.wallstreetenglish.dc.utils.pinchzoom.ZoomLayout
import lib.wallstreetenglish.dc.whiteboard.CanvasView
import lib.wallstreetenglish.dc.whiteboard.PptView
import lib.wallstreetenglish.dc.whiteboard.WhiteboardHelper

import org.json.JSONException
import org.json.JSONObject

/*
    This is a fragment which shows Whiteboard
 */
class WhiteboardFragment : Fragment(), WhiteboardListener, VideoListener,
    BreakOutHelper.BreakoutCallback, ViewTreeObserver.OnWindowFocusChangeListener {

    /**
     * Assigned in onViewCreated from getActivity(). Most handlers dereference it with !!, so they
     * rely on the view having been created before any event arrives.
     */
    private var activity: DashboardActivity? = null

    /**
     * Taken from ApplicationClass in onCreateView. User type, teacher name, mute state and online
     * state are all read from it.
     */
    private var userData: UserData? = null
    /**
     * Created in onViewCreated after add() runs and set as the touch listener of the teacher
     * frame. It is null until then, so callers here use ?. or a null check before it.
     */
    var teacherVideoMove: TeacherVideoMove? = null
    /**
     * Inflated once per onCreateView without a parent. addSelfVideo then moves it into
     * frame_video_chat_student above the self video.
     */
    private var viewSelfThumbnail: View? = null
    /**
     * Teacher counterpart of the self thumbnail. Its teacher_layout child holds the teacher's
     * video at index 0 inside frame_self_thumb_nail.
     */
    private var viewTeacherThumbnail: View? = null
    private var teacherText: TextView? = null
    private var teacherLayout: View? = null
    /**
     * Passed to WhiteboardHelper together with the canvas and slide view on every board open, add,
     * close and import.
     */
    private var externalImageUpload: ImageView? = null

    /**
     * The two breakout containers and breakoutMin are moved down by breakoutHide and back to zero
     * by breakoutShow.
     */
    private var breakoutContainerBottom: View? = null
    private var breakoutContainerTop: View? = null
    private var breakoutMin: FloatingActionButton? = null
    /**
     * Set by the minimise and maximise click handlers. addTeacherVideo reapplies the matching
     * state each time it re-adds the teacher video, so the tile keeps its mode across re-adds.
     */
    var isTeacherMin = false
    /**
     * This getter and the ones below run findViewById on parView at every access and cache
     * nothing. They return null while parView is null, so the !! uses elsewhere throw an NPE
     * before onCreateView.
     */
    private val zoomLayout get() = parView?.findViewById<ZoomLayout>(R.id.zoomLayout)

    private val canvas get() = parView?.findViewById<CanvasView>(R.id.canvas)

    private val web_video_ppt_view get() = parView?.findViewById<PptView>(R.id.web_video_ppt_view)

    /**
     * Looked up in the teacher thumbnail rather than in parView, because the maximise icon lives
     * in that separately inflated frame.
     */
    internal val img_max get() = viewTeacherThumbnail?.findViewById<ImageView>(R.id.img_max)

    private val frame_video_chat_teacher get() =
        parView?.findViewById<FrameLayout>(R.id.frame_video_chat_teacher)

    private val breakout_container get() = parView?.findViewById<RelativeLayout>(R.id.breakout_container)
    private val frame_video_chat_student get() =
        parView?.findViewById<FrameLayout>(R.id.frame_video_chat_student)

    private val non_breakout_container get() = parView?.findViewById<FrameLayout>(R.id.non_breakout_container)
    private val video_self get() = parView?.findViewById<VideoView>(R.id.video_self)
    private val video_teacher get() = parView?.findViewById<VideoView>(R.id.video_teacher)
    private val video3 get() = parView?.findViewById<VideoView>(R.id.video3)
    private val video2 get() = parView?.findViewById<VideoView>(R.id.video2)
    private val video1 get() = parView?.findViewById<VideoView>(R.id.video1)

    /**
     * Root view inflated in onCreateView. Every view getter above resolves through it.
     */
    private var parView: View? = null
    private var mInflater: LayoutInflater? = null
    /**
     * Assigned only by updateBreakoutUi. It holds two or three tiles for other participants,
     * indexed by the participant's position in the user list.
     */
    private lateinit var layoutArray:Array<VideoView>
    /**
     * Maps a user ID to that user's breakout tile. updateBreakoutUi fills it; rearrangeUsers and
     * removeAllInBreakout empty it. Audio, online, mute and breakout-video handlers look tiles up
     * here and skip users with no entry.
     */
    private val viewHashMap: HashMap<String, VideoView?>



    init {
        viewHashMap = HashMap()
    }

    /**
     * All three layouts are inflated with attachToRoot false. The two thumbnails stay detached
     * until addSelfVideo or addTeacherVideo place them into their frames.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mInflater = inflater
        parView = inflater.inflate(R.layout.fragment_whiteboard, container, false)
        viewSelfThumbnail = inflater.inflate(R.layout.thumb_nail_whteboard_frame, container, false)
        viewTeacherThumbnail =
            inflater.inflate(R.layout.thumb_nail_whteboard_frame_teacher, container, false)

        teacherText = viewTeacherThumbnail!!.findViewById(R.id.txt_name)
        teacherLayout = viewTeacherThumbnail!!.findViewById(R.id.teacher_layout)

        Log.d(TAG, "onCreateView")
        Analytics.getInstance()
            .sendScreenName(context, Analytics.SCREEN_WHITEBOARD)
        // The !! throws if the application instance has not been set up before this fragment
        // creates its view.
        userData = ApplicationClass.instance!!.userDataInstance
        externalImageUpload = parView!!.findViewById(R.id.external_file_upload)


        return parView
    }

    /**
     * The order matters here. activity is assigned after the zoom listener is set, but the
     * listener reads it only when a touch happens. add() runs before TeacherVideoMove exists, and
     * the strip is collapsed last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Returning false leaves the event unconsumed, so ZoomLayout keeps its own pinch and pan
        // handling. Only ACTION_DOWN re-triggers the auto-hide bars.
        zoomLayout!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    activity?.hideTopBottomBar?.showAutoHideClickEvent(activity!!)
                }
                return false
            }
        })

        activity = getActivity() as DashboardActivity?

        breakoutMin = parView!!.findViewById(R.id.breakout_min)
        breakoutContainerBottom = parView!!.findViewById(R.id.breakout_ll_container)
        breakoutContainerTop = parView!!.findViewById(R.id.breakout_ll_container_1)

        // Drawing cache is enabled on the canvas and its isTouchable flag cleared before
        // WhiteboardHelper binds it to the slide view and the activity.
        canvas!!.setDrawingCacheEnabled(true)
        canvas!!.isTouchable = false
        WhiteboardHelper.setCanvasViewPpt(
            canvas!!,
            web_video_ppt_view!!,
            activity!!
        )

        // Runs on every layout pass of the slide view, including size changes after rotation. It
        // re-attaches the helper's listeners to the new layout and moves the teacher tile to the
        // bottom left; the ?. skips the move while teacherVideoMove is still null.
        web_video_ppt_view?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                i: Int,
                i1: Int,
                i2: Int,
                i3: Int,
                i4: Int,
                i5: Int,
                i6: Int,
                i7: Int
            ) {
                WhiteboardHelper.addListener(this@WhiteboardFragment, view, externalImageUpload)
                teacherVideoMove?.moveToLeftBottom()
            }

        })

        // The minimise target and frame_self_thumb_nail sit inside teacherLayout, so findViewById
        // inside apply searches that subtree. The flag records the mode for later re-adds.
        teacherLayout?.apply {
            findViewById<FrameLayout>(R.id.frame_min)?.setOnClickListener {
                WhiteboardHelper.minTeacherVideo(
                    img_max,
                    findViewById<FrameLayout>(R.id.frame_self_thumb_nail)
                )
                isTeacherMin = true
            }
        }

        teacherLayout?.apply {
            findViewById<ImageView>(R.id.img_max)?.setOnClickListener {
                WhiteboardHelper.maxTeacherVideo(
                    img_max,
                    findViewById<FrameLayout>(R.id.frame_self_thumb_nail)
                )
                isTeacherMin = false
            }
        }

        // Registers listeners and redraws the current board. It runs before TeacherVideoMove is
        // created on the next line.
        add(activity)

        teacherVideoMove = TeacherVideoMove(parView!!)

        frame_video_chat_teacher!!.setOnTouchListener(teacherVideoMove)

        // Toggles the breakout strip, using isBreakoutVideoShow as the current state.
        breakoutMin!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (isBreakoutVideoShow) {
                    breakoutHide()
                } else {
                    breakoutShow()
                }
            }
        })

        // When the activity has a bottom menu, thumbnails are lifted as if the menu were shown,
        // using its current height. Before that menu is laid out its height is 0, so only the two
        // dimension offsets apply.
        activity?.apply {
            if (linear_bottommenu != null) {
                this@WhiteboardFragment.onAutoHideMenu(false, linear_bottommenu!!.height)
            }
        }


        activity!!.updateNotification()

        // The flag is set first so that showAutoHideClickEvent sees the menu as hideable.
        Flags.isHideMenu = true
        activity?.hideTopBottomBar?.showAutoHideClickEvent(activity!!)

        // isBreakoutVideoShow starts true on a new instance, so the first view starts with the
        // breakout strip collapsed, with no animation.
        if (!isBreakoutVideoShow) {
            breakoutInitHide()
        }


    }

    override fun userJoined(userId: String) {

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {

    }


    /**
     * Registers this fragment as the activity's whiteboard and video listener and as the
     * BreakOutHelper callback. It then reloads the slide view, redraws the board at
     * WhiteboardHelper.whiteboardPosition and clears SwitchFragmentManager's changing flag. If any
     * reference is null, the NPE is printed and the remaining steps, including clearing that flag,
     * do not run. After activity!! succeeds, smart casting lets the next line use activity
     * directly.
     */
    fun add(activity: DashboardActivity?) {
        try {
            activity!!.whiteboardListener = this
            activity.videoListener = this
            BreakOutHelper.getInstance().setCallback(this)
            if (web_video_ppt_view != null) {
                web_video_ppt_view!!.reload()
            }
            WhiteboardHelper.setCurrentWhiteboard(
                WhiteboardHelper.whiteboardPosition,
                canvas!!,
                externalImageUpload!!,
                web_video_ppt_view!!,
                context!!
            )
            SwitchFragmentManager.getInstance().isChangingFragment = false
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

    }

    /**
     * Detaches only the breakout callback. The activity's listener fields are cleared in
     * onDestroyView instead.
     */
    fun remove() {
        BreakOutHelper.getInstance().removeCallback(this)
    }

    /**
     * The response is not read. The helper adds a board using the current views, and the zoom is
     * reset so the new board appears unscaled.
     */
    override fun onAddBoard(response: JSONObject) {
        WhiteboardHelper.addBoard(
            canvas!!,
            externalImageUpload!!,
            web_video_ppt_view!!,
            context!!
        )
        restoreDefault()
    }

    /**
     * The board index comes from data.index. If that path is missing, the JSONException is logged
     * and the zoom is left as it was. canvas is passed as nullable here, unlike the other calls.
     */
    override fun onOpenBoard(response: JSONObject) {
        try {
            WhiteboardHelper.openWhiteboard(
                response.getJSONObject("data").getInt("index"),
                canvas,
                externalImageUpload!!,
                web_video_ppt_view!!,
                context!!
            )

            restoreDefault()
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }

    }

    /**
     * Closing a board also resets the zoom, like opening or adding one.
     */
    override fun onCloseBoard(response: JSONObject) {
        WhiteboardHelper.closeWhiteboard(
            canvas!!,
            externalImageUpload!!,
            web_video_ppt_view!!,
            context!!
        )
        restoreDefault()
    }

    /**
     * Annotation events redraw the canvas only and keep the current zoom.
     */
    override fun onAddAnnotation(response: JSONObject) {
        WhiteboardHelper.onAddAnnotation(response, canvas!!)
    }

    override fun onClearAll() {
        WhiteboardHelper.onClearAll(canvas!!)
    }

    override fun onRemoveAnnotation(response: JSONObject) {
        WhiteboardHelper.onRemoveAnnotation(response, canvas!!)
    }

    /**
     * The helper's argument order puts the slide view before the upload image, unlike
     * openWhiteboard. The zoom is reset afterwards.
     */
    override fun onImportFile(response: JSONObject) {
        WhiteboardHelper.onImportFile(
            response,
            canvas!!,
            web_video_ppt_view!!,
            externalImageUpload!!,
            context!!
        )
        restoreDefault()
    }

    /**
     * Slide navigation does not reset the zoom.
     */
    override fun onPPTAction(response: JSONObject) {
        WhiteboardHelper.onPPTAction(response,
            canvas!!,
            web_video_ppt_view!!,
            context!!)
    }

    /**
     * The inner catch prints a JSON parse failure and still redraws the canvas with whatever
     * pointer state the helper already held. The outer catch covers a null canvas and any other
     * failure.
     */
    override fun onUpdatePointer(response: JSONObject) {
        try {
            try {
                WhiteboardHelper.updatePointerSocket(response)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            Log.e(TAG, "onUpdatePointer $response")
            WhiteboardHelper.onUpdatePointer(canvas!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The stored pointer is deleted before the canvas is redrawn, so the redraw no longer includes
     * it.
     */
    override fun onRemovePointer() {
        try {
            WhiteboardHelper.deletePointer()
            Log.e(TAG, "onRemovePointer ")
            WhiteboardHelper.onRemovePointer(canvas!!)
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }

    }


    @Synchronized
    override fun onStreamReceive(subscriber: VideoAudioData) {

        Log.d(TAG, "onStreamReceive whiteboard" + subscriber.name)
        doOperation(subscriber.isVideoOn, subscriber, OPERATION_TYPE.ADD, null, false)
    }

    /**
     * userId is null, so the breakout-room REMOVE branch falls back to the subscriber passed in
     * here.
     */
    @Synchronized
    override fun onStreamDrop(subscriber: VideoAudioData) {
        doOperation(false, subscriber, OPERATION_TYPE.REMOVE, null, false)

    }

    /**
     * Adds the activity's own self subscriber, not the connected one. The connected subscriber's
     * name goes in as userId, but the ADD branch does not read it.
     */
    @Synchronized
    override fun onConnect(subscriber: VideoAudioData) {
        if (activity != null) {
            val self = activity!!.selfSubscriber
            if (self != null) {
                doOperation(true, self, OPERATION_TYPE.ADD, subscriber.name, false)
            }
        }
    }

    @Synchronized
    override fun onDisconnect(publisher: VideoAudioData?) {

    }

    /**
     * No subscriber is passed. Each branch resolves the user from userId, so a null userId throws
     * in the breakout-room and common-room paths.
     */
    @Synchronized
    override fun onVideoOnOff(status: Boolean, userId: String) {
        doOperation(status, null, OPERATION_TYPE.VIDEO, userId, false)
    }

    /**
     * Not synchronized itself, but doOperation takes the same monitor. The subscriber is looked up
     * here, but the AUDIO branches act on userId and the flags.
     */
    override fun onAudioOnOff(status: Boolean, userId: String, teacherMuteStatus: Boolean) {
        doOperation(
            status,
            activity!!.videoAudioWrapper.getSubscriber(userId),
            OPERATION_TYPE.AUDIO,
            userId,
            teacherMuteStatus
        )
    }

    /**
     * Goes straight to online() rather than through doOperation. Only users with a mapped breakout
     * tile are affected.
     */
    override fun userOnline(status: Boolean, userId: String) {
        online(status, userId)
    }

    override fun onLowInternet(isLowInternet: Boolean, subscriber: VideoAudioData) {

    }

    override fun onUserChange() {
    }

    /**
     * Takes effect only while a breakout is running (see the TEACHER_MUTE branch).
     */
    override fun onTeacherMute(id: String, status: Boolean) {
        doOperation(status, null, OPERATION_TYPE.TEACHER_MUTE, id, false)
    }

    override fun onTeacherMuteAll() {
        doOperation(false, null, OPERATION_TYPE.MUTE_ALL, null, false)
    }


    /**
     * translationY is negative, so both containers move up. With the menu shown the offset is
     * -thumbnailPadding - padding_thumb_nail + bottom_shadow; for example, 120, 16 and 4 px give
     * -132 px. With the menu hidden the offset is -padding_thumb_nail alone. The teacher tile
     * follows the menu unless the dashboard is in the background. A call before the view exists is
     * caught and printed.
     */
    override fun onAutoHideMenu(isMenuHide: Boolean, thumbnailPadding: Int) {
        if (!isMenuHide) {
            try {
                breakout_container!!.animate()
                    .translationY((-thumbnailPadding - resources.getDimensionPixelOffset(R.dimen.padding_thumb_nail) + resources.getDimensionPixelOffset(
                        R.dimen.bottom_shadow
                    )).toFloat())
                frame_video_chat_student!!.animate()
                    .translationY((-thumbnailPadding - resources.getDimensionPixelOffset(R.dimen.padding_thumb_nail) + resources.getDimensionPixelOffset(
                        R.dimen.bottom_shadow
                    )).toFloat())

                if (activity != null) {
                    if (!Flags.isDashboardBackground) {
                        teacherVideoMove!!.visible()
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            try {
                breakout_container!!.animate()
                    .translationY((-resources.getDimensionPixelOffset(R.dimen.padding_thumb_nail)).toFloat())
                frame_video_chat_student!!.animate()
                    .translationY((-resources.getDimensionPixelOffset(R.dimen.padding_thumb_nail)).toFloat())

                if (activity != null) {
                    if (!Flags.isDashboardBackground) {
                        teacherVideoMove!!.hide()
                    }
                }


            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * The user list is not read here. The strip is shown at once, and addVideoDefault reads the
     * users again from BreakOutHelper.
     */
    override fun start(usersList: List<String>, isTeacherToShow: Boolean) {
        breakoutInitShow()
        checkBreakoutStarted()
    }

    /**
     * Clears every mapped tile, then re-lays out tiles for whatever category BreakOutHelper now
     * reports.
     */
    override fun stop(usersList: List<String>, isTeacherToShow: Boolean) {
        removeAllInBreakout(true)
    }

    /**
     * Hides every mapped tile and clears the map. updateBreakoutUi then adds entries for the
     * users it places.
     */
    override fun rearrangeUsers(usersList: List<String>, isTeacherShow: Boolean) {
        for (key in viewHashMap.keys){
            val view: VideoView? = viewHashMap[key]
            removeVideoInBreakout(view, activity!!.videoAudioWrapper.getSubscriber(key))
        }
        viewHashMap.clear()
        checkBreakoutStarted()
    }

    /**
     * Hides each mapped tile and detaches its stream, then empties the map. onPause passes false
     * so that pausing does not immediately add video back.
     */
    private fun removeAllInBreakout(shouldUpdateUi: Boolean) {
        for (key in viewHashMap.keys) {
            val view: VideoView? = viewHashMap[key]
            removeVideoInBreakout(view, activity!!.videoAudioWrapper.getSubscriber(key))

        }
        viewHashMap.clear()
        if (shouldUpdateUi) {
            checkBreakoutStarted()
        }

    }

    /**
     * The loop only logs. Self is always mapped to video_self, and shown as a placeholder when no
     * self stream exists but the user is in the breakout. Tablets, and phones with three or more
     * users, use video3, video2 and video1 for others and video_teacher for the teacher. Phones
     * with fewer than three users use video3 and video2 for others and video1 for the teacher.
     * When the teacher is not shown, no teacher tile is mapped or changed.
     */
    private fun updateBreakoutUi(usersList: List<String>, isTeacherShow: Boolean) {
        val total = usersList.size
        for (i in 0 until total) {
            Log.d(TAG, "update ui : user" + usersList[i])

        }
        breakout_container!!.visibility = View.VISIBLE
        non_breakout_container!!.visibility = View.GONE
        viewHashMap[userData!!.userId] = video_self
        if (activity!!.selfSubscriber != null) {
            addVideoInBreakout(video_self!!, activity!!.selfSubscriber)
        } else {
            if (BreakOutHelper.getInstance().isSelfUserInBreakout) {
                video_self!!.visibility = View.VISIBLE
                video_self!!.setTextView(userData!!.userId)
                video_self!!.setOnline(true)
            }
        }
        // is_tablet is a boolean resource, so the layout choice follows the resource qualifiers of
        // the current configuration.
        if (activity!!.resources.getBoolean(R.bool.is_tablet)) {
            Log.d(TAG, "update ui - tablet")
            layoutArray = arrayOf(video3!!, video2!!, video1!!)
            if (isTeacherShow) {
                viewHashMap[userData!!.teacherName] = video_teacher
                if (activity!!.videoAudioWrapper.getTeacherSubscriber() != null) {
                    addVideoInBreakout(
                        video_teacher!!,
                        activity!!.videoAudioWrapper.getTeacherSubscriber()
                    )
                } else {
                    video_teacher!!.visibility = View.VISIBLE
                    video_teacher!!.setTextView(userData!!.teacherName)
                    video_teacher!!.setOnline(true)
                }
            }
            updateOtherParticipantsInBreakout(usersList, layoutArray)
        } else {
            // In this branch usersList.size is below 3, so index 2 is never reached against the
            // two-slot array.
            if (usersList.size < 3) {
                Log.d(TAG, "update ui - user < 3")
                layoutArray = arrayOf(video3!!, video2!!)
                if (isTeacherShow) {
                    viewHashMap[userData!!.teacherName] = video1
                    if (activity!!.videoAudioWrapper.getTeacherSubscriber() != null) {
                        addVideoInBreakout(
                            video1!!,
                            activity!!.videoAudioWrapper.getTeacherSubscriber()
                        )
                    } else {
                        video1!!.visibility = View.VISIBLE
                        video1!!.setTextView(userData!!.teacherName)
                        video1!!.setOnline(true)
                    }
                }
                updateOtherParticipantsInBreakout(usersList, layoutArray)
            } else if (usersList.size >= 3) {
                layoutArray = arrayOf(video3!!, video2!!, video1!!)
                Log.d(TAG, "update ui - user >= 3")
                if (isTeacherShow) {
                    viewHashMap[userData!!.teacherName] = video_teacher
                    if (activity!!.videoAudioWrapper.getTeacherSubscriber() != null) {
                        addVideoInBreakout(
                            video_teacher!!,
                            activity!!.videoAudioWrapper.getTeacherSubscriber()
                        )
                    } else {
                        video_teacher!!.visibility = View.VISIBLE
                        video_teacher!!.setTextView(userData!!.teacherName)
                        video_teacher!!.setOnline(true)
                    }
                }
                updateOtherParticipantsInBreakout(usersList, layoutArray)
            }
        }
    }

    /**
     * Only list positions 0 to 2 are used, and slot i belongs to list position i. Self's position
     * is skipped but still uses up its slot. For example, [A, self, B] puts A in slot 0 and B in
     * slot 2, and slot 1 is left unchanged. A user without a stream gets a visible placeholder
     * marked online with their ID.
     */
    private fun updateOtherParticipantsInBreakout(usersList: List<String>, layoutArray: Array<VideoView>) {
        for (i in usersList.indices) {
            if (i > 2) {
                break
            }

            if (usersList[i] != userData!!.userId) {
                viewHashMap.put(usersList[i], layoutArray[i])
                if (activity!!.videoAudioWrapper.getSubscriber(usersList[i]) != null) {
                    Log.d(TAG, layoutArray[i].toString() + i + " " + usersList[i])
                    var subscriber =
                        activity!!.videoAudioWrapper.getSubscriber(
                            usersList[i]
                        )
                    if (subscriber != null) {
                        // Video is enabled on the subscriber through HandlingVideo before its
                        // stream is attached to the tile.
                        HandlingVideo.getInstance(activity!!)
                            .enableDisableVideo(subscriber, true)
                    }
                    addVideoInBreakout(layoutArray[i], activity!!.videoAudioWrapper.getSubscriber(usersList[i]))
                } else {
                    layoutArray[i].visibility = View.VISIBLE
                    layoutArray[i].setTextView(usersList[i])
                    layoutArray[i].setOnline(true)
                }
            }
        }
    }

    /**
     * Only a non-null subscriber with video on is shown; anything else goes to removeSelfVideo.
     * The frame is emptied and the thumbnail and stream are each passed to the activity's
     * removeView before being added, because Android will not add a view that still has a parent.
     * The stream goes in at index 0 so the thumbnail overlay is drawn above it.
     */
    fun addSelfVideo(subscriber: VideoAudioData?) {
        try {
            if (subscriber != null && subscriber.isVideoOn) {
                if (frame_video_chat_student != null) {
                    frame_video_chat_student?.removeAllViews()
                }
                frame_video_chat_student!!.visibility = View.VISIBLE
                if (viewSelfThumbnail != null) {
                    activity!!.removeView(viewSelfThumbnail!!)
                }
                frame_video_chat_student!!.addView(viewSelfThumbnail)
                val view = subscriber.view
                if (view != null) {
                    activity!!.removeView(view)
                    if (frame_video_chat_student != null) {
                        frame_video_chat_student!!.addView(view, 0)
                    }
                }

                // The mic icon is set from the global teacher-mute flag and the subscriber's own
                // audio state.
                selfMicMuted(Flags.isTeacherMute, subscriber.isAudio)
                if (activity != null) {
                    if (!Flags.isDashboardBackground) {
                        teacherVideoMove!!.callSelfVideoAdd()
                    }
                }
            } else {
                removeSelfVideo(subscriber)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The teacher's name label is refreshed even when there is no video. When video is on, the
     * stream is placed at index 0 of frame_self_thumb_nail inside the teacher frame. The mic icon,
     * the TeacherVideoMove hook and the saved minimise state are then applied.
     */
    fun addTeacherVideo(subscriber: VideoAudioData?) {
        if (userData!!.teacherName != null) {
            Log.d(
                TAG,
                "printing" + userData!!.getFirstLastName(userData!!.teacherName) + " " + userData!!.teacherName
            )
            teacherText!!.text = userData!!.getFirstLastName(userData!!.teacherName)
        }

        if (subscriber != null && subscriber.isVideoOn) {
            if (frame_video_chat_teacher != null) {
                frame_video_chat_teacher!!.removeAllViews()
            }
            frame_video_chat_teacher!!.visibility = View.VISIBLE

            if (viewTeacherThumbnail != null) {
                activity!!.removeView(viewTeacherThumbnail!!)
            }
            frame_video_chat_teacher!!.addView(viewTeacherThumbnail)
            val view = subscriber.view
            if (view != null) {
                activity!!.removeView(view)
            }
            teacherLayout!!.findViewById<FrameLayout>(R.id.frame_self_thumb_nail).addView(subscriber.view, 0)
            if (userData != null) {
                // This branch is only reached with isVideoOn true, so the value is
                // isAudioOn(subscriber.name). It is passed as isOn, which drives the second and
                // third states of teacherMicMuted.
                var isMuted: Boolean = if (subscriber.isVideoOn) {
                    userData!!.isAudioOn(subscriber.name)
                } else {
                    false
                }
                teacherMicMuted(false, isMuted)
            }

            if (activity != null) {
                if (!Flags.isDashboardBackground) {
                    teacherVideoMove!!.callSelfVideoAdd()
                }
            }

            // Reapplies the last minimise or maximise choice, since the frame was just rebuilt.
            if (isTeacherMin) {
                WhiteboardHelper.minTeacherVideo(
                    img_max,
                    teacherLayout!!.findViewById(R.id.frame_self_thumb_nail)
                )
            } else {
                WhiteboardHelper.maxTeacherVideo(
                    img_max,
                    teacherLayout!!.findViewById(R.id.frame_self_thumb_nail)
                )
            }


        } else {
            removeTeacherVideo(subscriber)
        }
    }


    /**
     * Used when there is no breakout. A failure in either add is caught and printed, and if the
     * self add throws, the teacher add is skipped.
     */
    fun addVideo() {
        try {
            addSelfVideo(activity!!.selfSubscriber)
            addTeacherVideo(activity!!.videoAudioWrapper.getTeacherSubscriber())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A null subscriber leaves the frame as it is. INVISIBLE keeps the frame's layout space,
     * unlike GONE.
     */
    fun removeSelfVideo(subscriber: VideoAudioData?) {
        if (subscriber != null) {

            if (frame_video_chat_student != null) {
                frame_video_chat_student?.removeAllViews()
                frame_video_chat_student!!.visibility = View.INVISIBLE
            }

            if (viewSelfThumbnail != null) {
                activity!!.removeView(viewSelfThumbnail!!)
            }

            val view = subscriber.view
            if (view != null) {
                activity!!.removeView(view)
            }
        }
    }

    /**
     * The frame is emptied and hidden even when the subscriber is null. Only detaching the stream
     * from teacher_layout depends on a subscriber being given.
     */
    fun removeTeacherVideo(subscriber: VideoAudioData?) {
        if (subscriber != null) {
            if (teacherLayout != null) {
                teacherLayout?.findViewById<FrameLayout>(R.id.frame_self_thumb_nail)
                    ?.removeView(subscriber.view)
            }
        }

        if (frame_video_chat_teacher != null) {
            frame_video_chat_teacher!!.removeAllViews()
            frame_video_chat_teacher!!.visibility = View.INVISIBLE
            frame_video_chat_teacher!!.removeView(viewTeacherThumbnail)
        }
    }

    /**
     * whiteboardListener is always cleared. videoListener is cleared only while it is still this
     * fragment, so a listener registered afterwards by something else is kept.
     */
    override fun onDestroyView() {
        Log.d(TAG, "onDestroyView")
        if (activity != null) {
            activity?.whiteboardListener = null
        }
        if (activity?.videoListener === this) activity?.videoListener = null
        super.onDestroyView()
    }

    /**
     * On API 27 and above, landscape is requested when OrientationHelper's tablet check passes.
     * The zoom is reset and the tiles are rebuilt on every resume.
     */
    override fun onResume() {
        if (Build.VERSION.SDK_INT >= 27) {
            if (activity != null && OrientationHelper.isOrientationCheckTab(activity!!)) {
                activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
        super.onResume()
        restoreDefault()
        Log.d(TAG, "onResume")
        checkBreakoutStarted()
    }

    /**
     * Re-lays out all video tiles for the current breakout category.
     */
    private fun checkBreakoutStarted() {
        addVideoDefault()
    }

    /**
     * Mapped breakout tiles are stripped without re-layout. The self and teacher videos are
     * removed and the teacher tile is returned to the bottom left. activity!! throws here if the
     * activity was never assigned.
     */
    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT >= 27) {
            if (activity != null && OrientationHelper.isOrientationCheckTab(activity!!)) {
                if (activity != null) {
                    activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }
        }
        Log.d(TAG, "onPause")
        removeAllInBreakout(false)
        removeSelfVideo(activity!!.selfSubscriber)
        if (teacherVideoMove != null) {
            teacherVideoMove!!.moveToLeftBottom()
        }
        removeTeacherVideo(
            activity!!.videoAudioWrapper.getTeacherSubscriber()
        )
    }


    /**
     * Has three outcomes. A teacher mute shows the teacher-mute background. A self-muted mic (isOn
     * false) shows the self-mute background. An open mic hides the icon. The isAdded check guards
     * the resources access, and a missing icon view leaves everything unchanged.
     */
    private fun selfMicMuted(isTeacherMute: Boolean, isOn: Boolean) {
        try {
            if (isAdded && getActivity() != null) {
                if (isTeacherMute) {
                    Log.d(TAG, "isTeacherMute -->" + isTeacherMute)
                    if (viewSelfThumbnail?.findViewById<ImageView>(R.id.img_selfmute) != null) {
                        viewSelfThumbnail?.findViewById<ImageView>(R.id.img_selfmute)!!.background =
                            resources.getDrawable(R.drawable.bg_teacher_mic_mute)
                        viewSelfThumbnail?.findViewById<ImageView>(R.id.img_selfmute)!!.visibility = View.VISIBLE
                    }
                } else {
                    if (!isOn) {

                        if (viewSelfThumbnail?.findViewById<ImageView>(R.id.img_selfmute) != null) {
                            viewSelfThumbnail?.findViewById<ImageView>(R.id.img_selfmute)!!.background =
                                resources.getDrawable(R.drawable.bg_mic_mute_self)
                            viewSelfThumbnail?.findViewById<ImageView>(R.id.img_selfmute)!!.visibility = View.VISIBLE
                        }

                    } else {
                        //unmute
                        Log.d(TAG, "isTeacherMute false-->" + isTeacherMute)
                        if (viewSelfThumbnail?.findViewById<ImageView>(R.id.img_selfmute) != null) {
                            viewSelfThumbnail?.findViewById<ImageView>(R.id.img_selfmute)!!.visibility = View.INVISIBLE
                        }

                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The same three-state rule, applied to the teacher frame. Both callers in this class pass
     * false for isTeacherMute, so only the self-mute and open-mic outcomes occur here.
     */
    private fun teacherMicMuted(isTeacherMute: Boolean, isOn: Boolean) {
        try {
            if (isAdded && getActivity() != null) {
                if (isTeacherMute) {
                    Log.d(TAG, "isTeacherMute -->" + isTeacherMute)
                    if (teacherLayout!!.findViewById<ImageView>(R.id.img_selfmute) != null) {
                        teacherLayout!!.findViewById<ImageView>(R.id.img_selfmute)!!.background =
                            resources.getDrawable(R.drawable.bg_teacher_mic_mute)
                        teacherLayout!!.findViewById<ImageView>(R.id.img_selfmute)!!.visibility = View.VISIBLE
                    }
                } else {
                    if (!isOn) {

                        if (teacherLayout!!.findViewById<ImageView>(R.id.img_selfmute) != null) {
                            teacherLayout!!.findViewById<ImageView>(R.id.img_selfmute)!!.background =
                                resources.getDrawable(R.drawable.bg_mic_mute_self)
                            teacherLayout!!.findViewById<ImageView>(R.id.img_selfmute)!!.visibility = View.VISIBLE
                        }

                    } else {
                        //unmute
                        Log.d(TAG, "isTeacherMute false-->" + isTeacherMute)
                        if (teacherLayout!!.findViewById<ImageView>(R.id.img_selfmute) != null) {
                            teacherLayout!!.findViewById<ImageView>(R.id.img_selfmute)!!.visibility = View.INVISIBLE
                        }

                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Only the teacher and self roles are handled, and each only when its subscriber exists.
     * OTHERS and any other type are ignored. A null userId throws at the !!.
     */
    private fun videoOnOff(isOn: Boolean, userId: String?) {
        when (userData!!.getUserType(userId!!)) {
            UserData.USER_TYPE.TEACHER -> if (activity!!.videoAudioWrapper.getTeacherSubscriber() != null) {
                if (isOn) {
                    addTeacherVideo(activity!!.videoAudioWrapper.getTeacherSubscriber())
                } else {
                    removeTeacherVideo(activity!!.videoAudioWrapper.getTeacherSubscriber())
                }
            }
            UserData.USER_TYPE.SELF -> if (activity!!.selfSubscriber != null) {

                if (isOn) {
                    addSelfVideo(activity!!.selfSubscriber)
                } else {
                    removeSelfVideo(activity!!.selfSubscriber)
                }


            }


            UserData.USER_TYPE.OTHERS -> {
            }

            else -> {}
        }
    }


    /**
     * Only users with a mapped tile change. The tile gets the new audio state and the teacher-mute
     * flag read from userData, plus an accessibility description.
     */
    private fun audioOnOffInBreakout(isOn: Boolean, userId: String?, muteType: Boolean) {
        val view: VideoView? = viewHashMap[userId]
        if (view != null) {
            view.setAudioOn(isOn)
            view.setTeacherMuted(userData!!.getTeacherMuteUser(userId!!))
            if (isOn) {
                view.contentDescription = "$userId Audio On"
            } else {
                view.contentDescription = "$userId Audio Off"
            }
        }
    }

    /**
     * Acts only once the teacher has joined. The teacher icon is always given false for teacher
     * mute, while the self icon receives the mute flag passed in.
     */
    private fun audioOnOff(isOn: Boolean, userId: String?, muteType: Boolean) {
        when (userData!!.getUserType(userId!!)) {
            UserData.USER_TYPE.TEACHER -> if (userData!!.isTeacherJoined) {
                Log.d(TAG, "teacher isOn -->" + isOn + muteType)
                teacherMicMuted(false, isOn)

            }

            UserData.USER_TYPE.SELF -> if (userData!!.isTeacherJoined) {
                Log.d(TAG, "self isOn -->" + isOn + muteType)
                selfMicMuted(muteType, isOn)
            }
            else -> {}
        }
    }

    /**
     * Central dispatcher for stream, video, audio and mute events, chosen by operation and
     * breakout category. ADD, and REMOVE outside the breakout room, need a non-null subscriber.
     * REMOVE inside the breakout room looks the subscriber up by userId when given, else uses the
     * passed subscriber. VIDEO inside the breakout room looks it up by userId, so userId must be
     * non-null there. The JVM monitor is re-entrant, so the synchronized
     * callers can call into this without deadlock.
     */
    @Synchronized
    private fun doOperation(
        isOn: Boolean,
        subscriber: VideoAudioData?, operation: OPERATION_TYPE,
        userId: String?, isTeacherMute: Boolean
    ) {
        when (operation) {
            // A null userData skips the whole ADD case. OTHERS are ignored outside the breakout
            // room, because no thumbnail exists for them there.
            OPERATION_TYPE.ADD -> if (userData != null) {
                when (BreakOutHelper.getInstance().getBreakoutCategory()) {
                    BreakOutHelper.BreakoutCategory.NO_BREAKOUT -> when (userData!!.getUserType(
                        subscriber?.name!!)) {
                        UserData.USER_TYPE.SELF -> addSelfVideo(subscriber)
                        UserData.USER_TYPE.TEACHER -> addTeacherVideo(subscriber)
                        else -> {}
                    }
                    // fromStreamReceive is true, so a mapped tile attaches the stream rather than
                    // only toggling its video flag.
                    BreakOutHelper.BreakoutCategory.IN_BREAKOUT_ROOM -> videoOnOffInBreakout(
                        isOn,
                        subscriber,
                        true
                    )
                    // In the common room the teacher is added or removed depending on
                    // BreakOutHelper's isTeacherToShow.
                    BreakOutHelper.BreakoutCategory.IN_BREAKOUT_COMMON_ROOM ->
                    when (userData!!.getUserType(subscriber!!.name)) {
                        UserData.USER_TYPE.SELF -> {
                            addSelfVideo(subscriber)
                        }
                        UserData.USER_TYPE.TEACHER -> {
                            if (BreakOutHelper.getInstance().isTeacherToShow) {
                                addTeacherVideo(subscriber)
                            } else {
                                removeTeacherVideo(subscriber)
                            }
                        }
                        else -> {}
                    }
                }
            }
            OPERATION_TYPE.REMOVE ->
            when (BreakOutHelper.getInstance().getBreakoutCategory()) {
                // subscriber!! throws when a REMOVE arrives without a subscriber outside the
                // breakout room.
                BreakOutHelper.BreakoutCategory.NO_BREAKOUT -> when (userData!!.getUserType(subscriber!!.name)) {
                    UserData.USER_TYPE.SELF -> removeSelfVideo(subscriber)
                    UserData.USER_TYPE.TEACHER -> removeTeacherVideo(subscriber)
                    else -> {}
                }
                BreakOutHelper.BreakoutCategory.IN_BREAKOUT_ROOM -> {
                    videoOnOffInBreakout(
                        false,
                        userId?.let { activity!!.videoAudioWrapper.getSubscriber(it) } ?: subscriber,
                        true
                    )
                }
                BreakOutHelper.BreakoutCategory.IN_BREAKOUT_COMMON_ROOM -> when (userData!!.getUserType(subscriber!!.name)) {
                    UserData.USER_TYPE.SELF -> removeSelfVideo(subscriber)
                    UserData.USER_TYPE.TEACHER -> removeTeacherVideo(subscriber)
                    else -> {}
                }
            }
            OPERATION_TYPE.VIDEO -> {
                when (BreakOutHelper.getInstance().getBreakoutCategory()) {
                    BreakOutHelper.BreakoutCategory.NO_BREAKOUT -> videoOnOff(isOn, userId)
                    BreakOutHelper.BreakoutCategory.IN_BREAKOUT_ROOM ->
                        videoOnOffInBreakout(
                            isOn,
                            if (activity!!.videoAudioWrapper != null) {
                                activity!!.videoAudioWrapper
                                    .getSubscriber(userId!!)
                            } else {
                                null
                            },
                            false
                        )
                    // When the teacher should not be shown, any teacher video event removes the
                    // teacher tile instead.
                    BreakOutHelper.BreakoutCategory.IN_BREAKOUT_COMMON_ROOM ->
                        when (userData!!.getUserType(userId!!)) {
                    UserData.USER_TYPE.TEACHER -> {

                        if (BreakOutHelper.getInstance().isTeacherToShow) {
                            videoOnOff(isOn, userId)
                        } else {
                            removeTeacherVideo(activity!!.videoAudioWrapper.getTeacherSubscriber())
                        }
                    }
                    UserData.USER_TYPE.SELF -> videoOnOff(isOn, userId)
                    else -> {}
                }
                }
            }
            OPERATION_TYPE.AUDIO -> {
                when (BreakOutHelper.getInstance().getBreakoutCategory()) {
                    // Outside a breakout both the thumbnail icon and any mapped tile are updated,
                    // so leftover map entries still change.
                    BreakOutHelper.BreakoutCategory.NO_BREAKOUT -> {
                        audioOnOff(isOn, userId, isTeacherMute)
                        audioOnOffInBreakout(isOn, userId, isTeacherMute)

                    }
                    BreakOutHelper.BreakoutCategory.IN_BREAKOUT_ROOM ->
                        audioOnOffInBreakout(isOn, userId, isTeacherMute)
                    BreakOutHelper.BreakoutCategory.IN_BREAKOUT_COMMON_ROOM ->
                        when (userData!!.getUserType(userId!!)) {
                    UserData.USER_TYPE.TEACHER -> {

                        if (BreakOutHelper.getInstance().isTeacherToShow) {
                            audioOnOff(isOn,userId,isTeacherMute)
                        } else {
                            // Audio events for a hidden teacher also remove the teacher video.
                            removeTeacherVideo(activity!!.videoAudioWrapper.getTeacherSubscriber())
                        }
                    }
                    UserData.USER_TYPE.SELF -> audioOnOff(isOn,userId,isTeacherMute)
                    else -> {}
                }
                }
            }
            OPERATION_TYPE.OFFLINE -> online(isOn, userId)
            // Teacher-mute events change tiles only while a breakout is running. Otherwise they
            // are ignored.
            OPERATION_TYPE.MUTE_ALL -> if (BreakOutHelper.getInstance().isBreakoutStarted) {
                teacherMuteAll()
            }
            OPERATION_TYPE.TEACHER_MUTE -> if (BreakOutHelper.getInstance().isBreakoutStarted) {
                teacherMute(userId, isOn)
            }
        }
    }

    /**
     * Selects the branch in doOperation.
     */
    private enum class OPERATION_TYPE {
        AUDIO, VIDEO, ADD, REMOVE, TEACHER_MUTE, OFFLINE, MUTE_ALL
    }

    /**
     * Only mapped tiles change. The label is reset to the user ID, the online flag is set and the
     * accessibility description updated.
     */
    private fun online(isOn: Boolean, userId: String?) {
        val view: VideoView? = viewHashMap[userId]
        if (view != null) {
            if (userId != null) {
                view.setTextView(userId)
            }
            view.setOnline(isOn)
            if (isOn) {
                view.contentDescription = userId!! + " Online"
            } else {
                view.contentDescription = userId!! + " Offline"
            }
        }
    }

    /**
     * Only self and others are handled. A true status marks the tile teacher-muted, while false
     * leaves it as it was.
     */
    private fun teacherMute(userId: String?, isTeacherMute: Boolean) {
        when (userData!!.getUserType(userId!!)) {
            UserData.USER_TYPE.SELF, UserData.USER_TYPE.OTHERS -> {
                val view: VideoView? = viewHashMap[userId]
                if (view != null) {
                    if (isTeacherMute) {
                        view.setTeacherMuted(isTeacherMute)
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Unlike teacherMute, this reads each joined user's current mute state from userData, so it
     * can both set and clear the flag. A null joinedUser list throws at the !!.
     */
    private fun teacherMuteAll() {
        val teacherMuteUserList = userData!!.joinedUser
        for (userid in teacherMuteUserList!!) {
            when (userData!!.getUserType(userid)) {
                UserData.USER_TYPE.SELF, UserData.USER_TYPE.OTHERS -> {
                    val view: VideoView? = viewHashMap[userid]
                    if (view != null) {
                        view.setTeacherMuted(userData!!.getTeacherMuteUser(userid))
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Does nothing without a subscriber or a stream view, or when the user has no mapped tile. A
     * stream event attaches the stream; any other event only sets the video-on flag. The
     * description is updated in both cases.
     */
    private fun videoOnOffInBreakout(
        isOn: Boolean,
        subscriber: VideoAudioData?,
        fromStreamReceive: Boolean
    ) {
        if (subscriber == null || subscriber.view == null) {
            return
        }
        val userId: String? = subscriber.name
        val videoView = viewHashMap[userId]
        if (videoView != null) {
            if (fromStreamReceive) {
                videoView.addVideo(subscriber)
            } else {
                videoView.setVideoOn(isOn)
            }
            if (isOn) {
                videoView.contentDescription = "$userId Video On"
            } else {
                videoView.contentDescription = "$userId Video Off"
            }
        }
    }

    /**
     * Acts only for the activity's own subscriber. The tile is hidden when self is outside the
     * breakout and video is off, and shown otherwise.
     */
    private fun checkSelfVideoOnOff(subscriber: VideoAudioData, videoView: VideoView) {
        if (subscriber == activity!!.selfSubscriber) {
            if (!BreakOutHelper.getInstance().isSelfUserInBreakout && !subscriber.isVideoOn) {
                videoView.visibility = View.INVISIBLE
            } else {
                videoView.visibility = View.VISIBLE
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

    }

    /**
     * The tile is made visible even with a null subscriber. A real subscriber also gets its name,
     * stream, teacher-mute and online state from userData, and its video flag.
     */
    private fun addVideoInBreakout(videoView: VideoView, subscriber: VideoAudioData?) {
        videoView.visibility = View.VISIBLE
        if (subscriber != null) {
            videoView.setTextView(subscriber.name)
            videoView.addVideo(subscriber)
            videoView.setTeacherMuted(userData!!.getTeacherMuteUser(subscriber.name))
            videoView.setOnline(userData!!.getUserOnlineStatus(subscriber.name))
            videoView.setVideoOn(subscriber.isVideoOn)
        }
    }

    /**
     * Detaches the subscriber's stream if there is one, then hides the tile while keeping its
     * layout space.
     */
    private fun removeVideoInBreakout(videoView: VideoView?, subscriber: VideoAudioData?) {
        if (videoView != null) {
            if (subscriber != null && subscriber.view != null) {
                videoView.removeView(subscriber.view)
            }
            videoView.visibility = View.INVISIBLE
        }
    }


    /**
     * Resets zoom and pan. It throws if called before the view exists.
     */
    fun restoreDefault() {
        zoomLayout!!.restore()
    }

    /**
     * Without a breakout, and in the common room, the thumbnail container is shown; the common
     * room shows the teacher only if isTeacherToShow is set. Inside a breakout room the tile
     * container is shown and rebuilt from BreakOutHelper's user list, which must be non-null.
     */
    private fun addVideoDefault() {
        when (BreakOutHelper.getInstance().getBreakoutCategory()) {
            BreakOutHelper.BreakoutCategory.NO_BREAKOUT -> {
                breakout_container!!.visibility = View.GONE
                non_breakout_container!!.visibility = View.VISIBLE
                addVideo()
            }
            BreakOutHelper.BreakoutCategory.IN_BREAKOUT_COMMON_ROOM -> {
                breakout_container!!.visibility = View.GONE
                non_breakout_container!!.visibility = View.VISIBLE
                addSelfVideo(activity!!.selfSubscriber)
                if (BreakOutHelper.getInstance().isTeacherToShow) {
                    addTeacherVideo(activity!!.videoAudioWrapper.getTeacherSubscriber())
                } else {
                    removeTeacherVideo(activity!!.videoAudioWrapper.getTeacherSubscriber())
                }
            }
            BreakOutHelper.BreakoutCategory.IN_BREAKOUT_ROOM -> {
                breakout_container!!.visibility = View.VISIBLE
                non_breakout_container!!.visibility = View.GONE

                updateBreakoutUi(
                    BreakOutHelper.getInstance().getUserToShow()!!,
                    BreakOutHelper.getInstance().isTeacherToShow
                )

            }
        }
    }


    /**
     * Zero-duration versions apply the position at once, without animation.
     */
    private fun breakoutInitHide() {
        breakoutHide(0)
    }

    private fun breakoutInitShow() {
        breakoutShow(0)
    }

    /**
     * True while the breakout strip is expanded. The breakoutMin click uses it to choose between
     * show and hide.
     */
    private var isBreakoutVideoShow = true
    /**
     * Returns both containers and the button to their laid-out positions and turns the button 180
     * degrees. Each animate() call on the same view returns that view's single
     * ViewPropertyAnimator, so the button's translation and rotation run together.
     */
    private fun breakoutShow(duration: Int = 300) {
        isBreakoutVideoShow = true
        breakoutContainerBottom!!.animate().setDuration(duration.toLong()).translationY(0f)
        breakoutContainerTop!!.animate().setDuration(duration.toLong()).translationY(0f)
        breakoutMin!!.animate().setDuration(duration.toLong()).translationY(0F)
        breakoutMin!!.animate().setDuration(duration.toLong()).rotation(180F).start()
    }

    /**
     * The bottom container and the button move down by breakout_whiteboard_height, and the top
     * container by twice that. For example, 100 px gives 100 px and 200 px. The button rotates
     * back to 0. context!! throws once the fragment is detached.
     */
    private fun breakoutHide(duration: Int = 300) {
        isBreakoutVideoShow = false
        breakoutContainerBottom!!.animate().setDuration(duration.toLong()).translationY(context!!.resources.getDimensionPixelOffset(R.dimen.breakout_whiteboard_height).toFloat())
        breakoutContainerTop!!.animate().setDuration(duration.toLong()).translationY(((context!!.resources.getDimensionPixelOffset(R.dimen.breakout_whiteboard_height)) + (context!!.resources.getDimensionPixelOffset( R.dimen.breakout_whiteboard_height).toFloat())) )
        breakoutMin!!.animate().setDuration(duration.toLong()).translationY(context!!.resources.getDimensionPixelOffset(R.dimen.breakout_whiteboard_height).toFloat())
        breakoutMin!!.animate().setDuration(duration.toLong()).rotation(0F).start()
    }


    /**
     * A new configuration resets the zoom and notifies the slide view of the orientation change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        restoreDefault()
        if (web_video_ppt_view != null) {
            web_video_ppt_view?.callOrientationChange()
        }
    }

    companion object {
        /**
         * Log tag taken from the class's simple name.
         */
        private val TAG = WhiteboardFragment::class.java.simpleName
    }
}
