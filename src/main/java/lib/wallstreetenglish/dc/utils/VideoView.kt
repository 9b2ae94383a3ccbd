/*
 * Renders one participant tile in a video session, showing either the participant's live video or
 * an avatar with their picture or initials, plus their name, mic and video status, a
 * low-connection warning and a breakout-room colour strip. A caller binds a participant with
 * addVideo, and later updates the tile through setters such as setOnline, setAudioOn,
 * setTeacherMuted, setLowInternet and the active-speaker methods. Each setter stores its flag and
 * then calls updateView, which rebuilds the visible state from all flags together, so the order of
 * the setter calls does not matter. The padding layout is chosen once from the XML alignType
 * attribute when the tile is built.
 */
package lib.wallstreetenglish.dc.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import java.util.Locale

import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.VideoAudio.VideoAudioData
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.breakout.BreakOutHelper
import lib.wallstreetenglish.dc.model.UserData
import lib.wallstreetenglish.dc.utils.activespeaker.AudioMeter
import lib.wallstreetenglish.dc.webservices.CustomPicasso

/**
 * Android view tile that builds its children from two layouts and updates them from the state
 * flags below.
 */
class VideoView : FrameLayout {
    private lateinit var img_profile_pic: ImageView
    private lateinit var txt_profile_pic: TextView
    /**
     * Participant currently bound to the tile; null when nothing is bound yet or after
     * setOnline(false).
     */
    private var subscriber: VideoAudioData? = null

    private var isOnline: Boolean = false
    private var isMuted: Boolean = false
    /**
     * Must be true for updateBreakoutColor to show a room colour.
     */
    var isInMultiUser: Boolean = false
    var isVideo: Boolean = false
        private set
    private var isTeacherMuted: Boolean = false
    private var isActiveSpeaker: Boolean = false

    private lateinit var textView: TextView
    private lateinit var linearLayout: LinearLayout
    private lateinit var linear_offline: LinearLayout
    private lateinit var linear_online: LinearLayout
    private lateinit var frame_multiple_avatar: FrameLayout
    private lateinit var img_status: ImageView
    private lateinit var img_low_internet: ImageView
    private lateinit var linear_low_internet_bg: LinearLayout

    private lateinit var audio_meter: AudioMeter

    private lateinit var frame_breakout: FrameLayout
    private var breakoutColor: View? = null
    private var breakoutShadow: View? = null

    /**
     * Layout kinds read from the alignType attribute: 0 student, 1 teacher, 2 breakout; any other
     * value leaves the inflated padding unchanged.
     */
    private var MUS_STUDENT = 0
    private val MUS_TEACHER = 1
    private val BREAKOUT = 2
    private var type = MUS_STUDENT

    private lateinit var userData: UserData
    /**
     * Participant id last passed to setTextView; null or empty hides the breakout strip.
     */
    private var id: String? = null
    private var isLowInternet: Boolean = false
    private var isLowInternetWarning: Boolean = false

    constructor(context: Context) : super(context) {
        init()
    }

    /**
     * getAttrValues runs before init so that changeViewType, called from init, sees the type from
     * XML; the one-argument constructor keeps MUS_STUDENT.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        getAttrValues(context, attrs)
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) {
        getAttrValues(context, attrs)
        init()

    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
            context,
            attrs,
            defStyleAttr,
            defStyleRes
    ) {
        getAttrValues(context, attrs)
        init()
    }

    /**
     * Inflates the thumbnail layout, looks up its children, applies the padding for the current
     * type, and then inflates the low-internet overlay. The overlay is added after the thumbnail,
     * so it is drawn on top of it. changeViewType must run after linear_offline and linear_online
     * have been looked up.
     */
    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.video_thumbnail_multiple, this, true)
        textView = findViewById(R.id.txt_name)
        frame_multiple_avatar = findViewById(R.id.frame_multiple_avatar)
        img_profile_pic = findViewById(R.id.img_video_profile_picture)
        txt_profile_pic = findViewById(R.id.txt_video_profile_picture)
        linear_online = findViewById(R.id.linear_online)
        linear_offline = findViewById(R.id.linear_offline)
        img_status = findViewById(R.id.img_status)
        linearLayout = findViewById(R.id.linear_thumb_nail)

        audio_meter = findViewById(R.id.audio_meter)

        frame_breakout = findViewById(R.id.frame_breakout_color)
        breakoutColor = findViewById(R.id.breakout_color)
        breakoutShadow = findViewById(R.id.breakout_color_shadow)

        userData = (context.applicationContext as ApplicationClass).userDataInstance

        changeViewType()

        LayoutInflater.from(context).inflate(R.layout.video_low_internet_multiple, this, true)
        img_low_internet = findViewById(R.id.img_low_internet)
        linear_low_internet_bg = findViewById(R.id.linear_low_internet_bg)
    }

    private fun setName(name: String?) {
        textView.text = name
        textView.typeface = ApplicationClass.instance!!.typefaceSemiBold
    }

    /**
     * Shows the participant's profile image, or their uppercased initials when the URL is null,
     * empty or the text "null", and labels the tile "Me" when the id matches the signed-in user.
     * getInitialsOfFirstNameAndLastName must return non-null on that path, or the !! throws.
     */
    fun setTextView(id: String) {
        this.id = id
        val imageUrl = userData.getProfilePictureUrl(id)

        if (imageUrl == null || imageUrl.equals("null", true) || imageUrl.equals("", true)) {
            txt_profile_pic.text = userData.getInitialsOfFirstNameAndLastName(id)!!.uppercase(Locale.getDefault())
            txt_profile_pic.typeface = ApplicationClass.instance!!.typefaceSemiBold
            txt_profile_pic.visibility = View.VISIBLE
            img_profile_pic.visibility = View.INVISIBLE

        } else {
            txt_profile_pic.visibility = View.INVISIBLE
            img_profile_pic.visibility = View.VISIBLE
            CustomPicasso.with(context).load(imageUrl).into(img_profile_pic)
        }

        if (id.equals(userData.userId, ignoreCase = true)) {
            setName("Me")
        } else {
            setName(userData.getFirstLastName(id))
        }
        frame_multiple_avatar.visibility = View.VISIBLE
    }

    /**
     * Binds a participant and places their video view into this tile. Calls from different threads
     * are serialised on this instance. Any exception, including the one thrown when subscriber or
     * its name is null, is caught and only printed, so a failed call can leave this.subscriber set
     * while the labels are stale.
     */
    @Synchronized
    fun addVideo(subscriber: VideoAudioData?) {
        try {
            if (this.subscriber != null) {
                // Replacing an existing participant clears every child and runs init again, so all
                // view fields point to freshly inflated views and the padding is reapplied.
                if (this.subscriber!!.view != null) {
                    removeAllViews()
                    init()
                    this.removeView(this.subscriber!!.view)
                }
            }
            this.subscriber = subscriber
            setTextView(subscriber!!.name!!)
            if (subscriber.isVideoOn) {
                // A view can have only one parent, so the video is detached from any other
                // container first. Index 0 places it beneath the avatar and status overlays.
                if (subscriber.view?.parent != null) {
                    (subscriber.view!!.parent!! as ViewGroup).removeView(subscriber.view)
                }
                this.removeView(subscriber.view)
                this.addView(subscriber.view, 0)
                isVideo = true

            } else {
                this.removeView(subscriber.view)
                isVideo = false
            }

            // A participant without an audio track always counts as muted; otherwise the shared
            // user data decides. For example, isAudio true with isAudioOn false gives isMuted
            // true.
            isMuted = if (subscriber.isAudio) {
                !userData.isAudioOn(subscriber.name)
            } else {
                true
            }
            if (subscriber.name.equals(userData.userId, ignoreCase = true)) {
                setName("Me")
            } else {
                setName(userData.getFirstLastName(subscriber.name))
            }

            updateView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Detaches the bound participant's video but keeps the participant, so setVideoOn(true) can
     * add it back.
     */
    fun removeVideo() {
        if (subscriber != null) {
            this.removeView(subscriber!!.view)
        }
        isVideo = false
        updateView()
    }

    /**
     * Turning video on goes through addVideo with the current participant, which rebuilds the
     * whole tile.
     */
    fun setVideoOn(status: Boolean) {
        if (status) {
            addVideo(subscriber)
        } else {
            removeVideo()
        }
    }

    fun setLowInternet(islowInternet: Boolean) {
        this.isLowInternet = islowInternet

        this.updateView()
    }

    fun setAudioOn(status: Boolean) {
        this.isMuted = !status
        this.updateView()
    }

    /**
     * Going offline forgets the participant and clears all flags. Coming online with no
     * participant shows the tile as muted and without video.
     */
    fun setOnline(status: Boolean) {
        this.isOnline = status
        if (!status) {
            this.subscriber = null
            this.isVideo = false
            this.isMuted = false
            this.isTeacherMuted = false
        } else {
            if (this.subscriber == null) {
                this.isVideo = false
                this.isMuted = true
            }
        }
        this.updateView()
    }

    /**
     * Recomputes isMuted only from whether the participant has an audio track, not from the shared
     * user data that addVideo uses.
     */
    fun setTeacherMuted(status: Boolean) {
        this.isTeacherMuted = status
        this.isMuted = !(this.subscriber != null && this.subscriber!!.isAudio)
        this.updateView()
    }

    /**
     * The flag is set before setAudioLevel, because setAudioLevel shows the meter only while the
     * flag is true.
     */
    fun setActiveSpeaker(audioLevel: Float) {
        isActiveSpeaker = true
        setAudioLevel(audioLevel)
        updateView()
    }

    /**
     * Clears the flag first, so the setAudioLevel call hides the meter.
     */
    fun removeActiveSpeaker() {
        isActiveSpeaker = false
        setAudioLevel(0f)

        updateView()
    }

    fun setAudioLevel(audioLevel: Float) {
        if (isActiveSpeaker) {
            audio_meter.visibility = View.VISIBLE
            audio_meter.setAudioLevel(audioLevel)
        } else {
            audio_meter.visibility = View.GONE
        }
    }

    /**
     * Derives the whole tile from the flags. Without video, the avatar is shown and the video view
     * is detached; with video, the avatar and the low-internet overlay are hidden. While online,
     * the status icon follows a fixed priority: an active speaker shows only the meter, then
     * teacher-muted, then muted, then a video-off icon, and otherwise no icon. Offline hides both
     * the icon and the meter. The breakout strip is refreshed last.
     */
    private fun updateView() {
        Log.d(TAG, isMuted.toString() + " " + isVideo)
        if (!isVideo) {
            // The low-internet overlay is shown only when there is no video.
            if (isLowInternet) {
                linear_low_internet_bg.visibility = View.VISIBLE
                img_low_internet.visibility = View.VISIBLE
            }
            frame_multiple_avatar.visibility = View.VISIBLE
            if (subscriber != null) {
                frame_multiple_avatar.contentDescription =
                        subscriber!!.name + " Video Turn off"
            }
            linearLayout.setBackgroundResource(R.drawable.bg_thumb_nail_1)
            if (this.subscriber != null) {
                this@VideoView.removeView(this.subscriber!!.view)
            }

        } else {
            linear_low_internet_bg.visibility = View.GONE
            img_low_internet.visibility = View.GONE
            frame_multiple_avatar.visibility = View.GONE

            if (subscriber != null) {
                frame_multiple_avatar.contentDescription = subscriber!!.name + " Video On"
            }

            linearLayout.setBackgroundResource(R.drawable.bg_thumb_nail_1)

        }

        // For example, online, not speaking, not teacher-muted, not muted and with isVideo false
        // gives the video-off icon on the plain mute background.
        if (isOnline) {
            if (isActiveSpeaker) {
                img_status.visibility = View.GONE

                audio_meter.visibility = View.VISIBLE
            } else {
                if (isTeacherMuted) {
                    img_status.visibility = View.VISIBLE
                    img_status.setBackgroundResource(R.drawable.bg_teacher_mic_mute)
                    img_status.setImageResource(R.drawable.ic_mic_mute_self)
                    if (subscriber != null) {
                        img_status.contentDescription = subscriber!!.name + " Teacher Muted"
                    }

                    audio_meter.visibility = View.GONE
                } else if (isMuted) {
                    img_status.visibility = View.VISIBLE
                    img_status.setBackgroundResource(R.drawable.bg_mic_mute_self)
                    img_status.setImageResource(R.drawable.ic_mic_mute_self)
                    if (subscriber != null) {
                        img_status.contentDescription = subscriber!!.name + " Muted"
                    }

                    audio_meter.visibility = View.GONE
                } else if (!isVideo) {
                    img_status.visibility = View.VISIBLE
                    img_status.setBackgroundResource(R.drawable.bg_mic_mute_self)
                    img_status.setImageResource(R.drawable.ic_videocam_off)
                    if (subscriber != null) {
                        img_status.contentDescription =
                                subscriber!!.name + " Un Muted"
                    }


                    audio_meter.visibility = View.GONE
                } else {
                    img_status.visibility = View.GONE
                    img_status.contentDescription = ""


                    audio_meter.visibility = View.GONE
                }
            }
            linear_offline.visibility = View.INVISIBLE
            linear_online.visibility = View.VISIBLE
        } else {
            img_status.visibility = View.GONE
            audio_meter.visibility = View.GONE

            linear_offline.visibility = View.VISIBLE
            linear_online.visibility = View.INVISIBLE
        }

        updateBreakoutColor()
    }

    /**
     * Shows the colour of the participant's breakout room while breakouts are running in
     * multi-user mode. The id must be a key of userWithRoom, or the !! throws. A negative room
     * index, or a room that isRoomInBreakout rejects, hides the strip. The index also selects the
     * colour string in BREAK_OUT_ROOM_COLOR.
     */
    fun updateBreakoutColor() {
        if (id == null || id!!.equals("", true) || !isInMultiUser || !BreakOutHelper.instance.isBreakoutStarted) {
            frame_breakout.visibility = View.INVISIBLE
            return
        }

        val userWithRoom = BreakOutHelper.instance.userWithRoom

        val i = userWithRoom[id!!]!!

        if (i >= 0 && BreakOutHelper.instance.isRoomInBreakout(i)) {
            frame_breakout.visibility = View.VISIBLE
            val color = Color.parseColor(AppConstants.BREAK_OUT_ROOM_COLOR[i])
            breakoutColor!!.setBackgroundColor(color)
            // The same parsed colour tints the shadow view, so the strip and its shadow match.
            breakoutShadow!!.backgroundTintList = ColorStateList.valueOf(color)

        } else {
            frame_breakout.visibility = View.INVISIBLE
        }

    }

    /**
     * Reads alignType into type only when the attribute is present, so a view declared without it
     * keeps the student layout. The typed array is recycled after use.
     */
    private fun getAttrValues(context: Context, attrs: AttributeSet) {
        val attributeSet =
            context.obtainStyledAttributes(attrs, R.styleable.VideoView)
        if (attributeSet.hasValue(R.styleable.VideoView_alignType)) {
            type =
                attributeSet.getInt(R.styleable.VideoView_alignType, 0)
        }
        attributeSet.recycle()
    }

    /**
     * Applies the padding in dp for each layout kind: student 20/16/20/24, teacher 10 on all
     * sides, breakout 20/17/20/17 (left, top, right, bottom), to both the online and the offline
     * container.
     */
    private fun changeViewType() {
        if (type == MUS_STUDENT) {
            linear_offline.setPadding(
                convertDpToPixel(20f, context), convertDpToPixel(
                    16f,
                    context
                ), convertDpToPixel(20f, context), convertDpToPixel(24f, context)
            )
            linear_online.setPadding(
                convertDpToPixel(20f, context), convertDpToPixel(
                    16f,
                    context
                ), convertDpToPixel(20f, context), convertDpToPixel(24f, context)
            )

        } else if (type == MUS_TEACHER) {
            linear_offline.setPadding(
                convertDpToPixel(10f, context), convertDpToPixel(
                    10f,
                    context
                ), convertDpToPixel(10f, context), convertDpToPixel(10f, context)
            )
            linear_online.setPadding(
                convertDpToPixel(10f, context), convertDpToPixel(
                    10f,
                    context
                ), convertDpToPixel(10f, context), convertDpToPixel(10f, context)
            )

        } else if (type == BREAKOUT) {
            linear_offline.setPadding(
                convertDpToPixel(20f, context), convertDpToPixel(17f,
                    context
                ), convertDpToPixel(20f, context), convertDpToPixel(17f, context)
            )
            linear_online.setPadding(
                convertDpToPixel(20f, context), convertDpToPixel(17f,
                    context
                ), convertDpToPixel(20f, context), convertDpToPixel(17f, context)
            )
        }
    }

    /**
     * Scales dp by densityDpi / 160 and truncates toward zero. For example, 20 dp at 480 dpi gives
     * 60 px, and 17 dp at 240 dpi gives 25.5, truncated to 25 px.
     */
    private fun convertDpToPixel(dp: Float, context: Context): Int {
        val resources = context.resources
        return (dp * (resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()
    }

    companion object {
        /**
         * Log tag used by updateView.
         */
        private val TAG = VideoView::class.java.simpleName
    }
}
