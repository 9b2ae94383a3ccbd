/*
 * Shows a single chat conversation, either the public chat or a one-to-one chat picked by the
 * "type" argument, and sends typed messages through ChatHelper. onCreateView inflates the root
 * into customView, and every view getter below resolves through it, so nothing view-related may
 * run before that. onViewCreated wires the input, the list and the keyboard-tracking layout
 * listeners, and onDestroyView removes them again. While resumed, the fragment is ChatHelper's
 * chatInserted receiver, so new messages refresh the list. The host's video and presence callbacks
 * decide whether the input is enabled. The draft is saved to ChatHelper in onPause and restored
 * once by checkCanMessage after each resume.
 */
package lib.wallstreetenglish.dc.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import lib.wallstreetenglish.dc.Adapter.MessageIndividualAdapter
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.VideoAudio.VideoAudioData
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.chat.ChatAutoCompleteEditText
import lib.wallstreetenglish.dc.chat.ChatHelper
import lib.wallstreetenglish.dc.chat.EmojiKeyboardView
import lib.wallstreetenglish.dc.chat.EmojiObject
import lib.wallstreetenglish.dc.chat.UserTagging
import lib.wallstreetenglish.dc.interfaces.ChatInterface
import lib.wallstreetenglish.dc.interfaces.VideoListener
import lib.wallstreetenglish.dc.model.UserData
import lib.wallstreetenglish.dc.utils.Analytics
import lib.wallstreetenglish.dc.utils.AppConstants
import lib.wallstreetenglish.dc.utils.SwitchFragmentManager

/**
 * Must be hosted by DashboardActivity, because its notification layout, drawer, toolbar,
 * socketBridge and videoListener are used directly.
 */
class ChatFragment : Fragment(), ChatInterface, VideoListener {
    private var userData: UserData? = null
    private var dashboardActivity: DashboardActivity? = null
    private var messageIndividualAdapter: MessageIndividualAdapter? = null
    /**
     * Set by toScrollBottom and cleared by scrollToBottom; onResume scrolls only while it is true.
     */
    private var scrollBottom: Boolean = false
    /**
     * Conversation key: AppConstants.KEY_PUBLIC_CHAT, or an id that is matched case-insensitively
     * against user ids and stream names in the callbacks below.
     */
    var type = ""
    private var cursorPosition = -1
    /**
     * First child of the activity's android.R.id.content frame, observed by keyboardListener.
     */
    private var mChildOfContent: View? = null
    private var keyboardListener: OnGlobalLayoutListener? = null
    private var frameLayoutParams: FrameLayout.LayoutParams? = null
    /**
     * Root of the inflated layout; every private view getter dereferences it with !!, so they
     * throw before onCreateView has run.
     */
    var customView: View? = null
    /**
     * Last visible window height seen; starting at 0 makes the first layout pass always resize
     * keyboard_height.
     */
    private var usableHeightPrevious = 0
    private var notificationListener: OnGlobalLayoutListener? = null
    /**
     * True at creation and after each onPause; checkCanMessage loads the saved draft only while it
     * is true and then clears it, so later checks don't overwrite what the user is typing.
     */
    private var restoreDraft = true

    /**
     * Asks for a scroll to the newest message on the next onResume.
     */
    fun toScrollBottom() {
        scrollBottom = true
    }

    @SuppressLint("WrongConstant")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false; the fragment manager attaches the returned view itself.
        customView = inflater.inflate(R.layout.fragment_chat, container, false)
        Analytics.getInstance().sendScreenName(context, Analytics.SCREEN_TEXT_CHAT)

        // ADJUST_RESIZE makes the window shrink when the keyboard opens, which is what
        // computeUsableHeight measures; STATE_VISIBLE asks for the keyboard on entry.
        activity!!.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        )

        userData = (activity!!.application as ApplicationClass).userDataInstance

        // The cast throws ClassCastException if the host is not a DashboardActivity.
        dashboardActivity = activity as DashboardActivity?
        type = arguments?.getString("type", AppConstants.KEY_PUBLIC_CHAT)!!
        UserTagging.instance.createChatUserArray()
        return customView
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // keyboard_height is pinned to the parent's top on API 26 and later and to its bottom
        // before that, which decides which edge stays fixed when possiblyResizeChildOfContent
        // changes its height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val layoutParams = keyboard_height.layoutParams as RelativeLayout.LayoutParams
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            keyboard_height.layoutParams = layoutParams
        } else {
            val layoutParams = keyboard_height.layoutParams as RelativeLayout.LayoutParams
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            keyboard_height.layoutParams = layoutParams
        }

        // Emoji are inserted at the caret and only while the field is enabled, so a disabled
        // one-to-one chat takes no input from the emoji keyboard either.
        emojiKeyboardView.callback = (object : EmojiKeyboardView.Callback {
            override fun emojiClicked(emojiObject: EmojiObject) {
                if (editTxtMessage.isEnabled) {
                    editTxtMessage.text.insert(
                        editTxtMessage.selectionStart,
                        emojiObject.emojiCode
                    )
                }
            }
        })

        // Focuses the field and toggles the soft keyboard, so a second tap can hide a keyboard
        // that is already shown.
        emojiSelectedImageView.setOnClickListener {
            editTxtMessage.requestFocus()
            val imm = editTxtMessage.context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInputFromWindow(
                editTxtMessage.applicationWindowToken,
                InputMethodManager.SHOW_FORCED, 0
            )
        }
        editTxtMessage.setType(type)
        // Entries in chatUsersListCopy carry one leading marker character; substring(1) strips it
        // so getKeyByValue can map the name back to its user id in chatUsersList, falling back to
        // "" when nothing matches.
        editTxtMessage.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                UserTagging.instance.currentTaggedUserId =
                    UserTagging.instance.getKeyByValue(
                        UserTagging.instance.chatUsersList,
                        UserTagging.instance.chatUsersListCopy[position]!!
                            .substring(1)
                    ) ?: ""

                // Replaces the whole field with the chosen tag drawn as a bubble; sendText later
                // checks that the text still starts with this name.
                createTagBuggle(
                    UserTagging.instance.chatUsersListCopy[position]!!, editTxtMessage
                )
            }
        // Returning false leaves touch handling to the view itself.
        editTxtMessage.setOnTouchListener { _, _ -> false }
        // One-to-one chats are titled with the other user's full name, looked up by the type key
        // after getName capitalises it.
        if (!type.equals(AppConstants.KEY_PUBLIC_CHAT, ignoreCase = true)) {
            val s = userData!!.getFullName(getName(type))
            txt_title.text = s
        }

        val linearLayoutManager = LinearLayoutManager(customView!!.context)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        // stackFromEnd keeps a short conversation anchored at the bottom, as a chat is read.
        linearLayoutManager.stackFromEnd = true
        recyclerView.layoutManager = linearLayoutManager
        messageIndividualAdapter =
            MessageIndividualAdapter(customView!!.context, type, userData!!)
        recyclerView.adapter = messageIndividualAdapter

        scrollToBottom()

        // Back moves the notification layout to just below the toolbar, hides the keyboard and
        // pops this fragment through SwitchFragmentManager.
        back_img.setOnClickListener {
            dashboardActivity?.notificationLayout?.animate()
                ?.translationY(toolbar.height.toFloat())
            dashboardActivity?.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            )
            SwitchFragmentManager.getInstance()
                .backPress(activity as DashboardActivity, R.id.frame_container, dashboardActivity!!.supportFragmentManager)
        }

        send.setOnClickListener {
            sendText()
        }

        // Both DONE and SEND send; returning false leaves the action unconsumed, so the editor's
        // default handling still runs.
        editTxtMessage.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_SEND
            ) {
                sendText()
            }
            false
        }

        editTxtMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

                // trim { it <= ' ' } treats spaces and control characters as blank, so the send
                // icon only lights up for visible text.
                if (charSequence.toString().trim { it <= ' ' }.isEmpty()) {
                    send.setImageResource(R.drawable.ic_send)
                } else {
                    send.setImageResource(R.drawable.ic_send_enable)
                }

            }

            override fun afterTextChanged(editable: Editable) {
            }
        })
        // These listeners stay registered until removeListener runs in onDestroyView.
        resizeWhenKeyboardOpen()
        add()
    }

    /**
     * Sends the trimmed text only if it is not blank. The tag id is kept only if the message still
     * opens with the tagged user's name. The first two words, joined, with the marker dropped and
     * spaces removed, are compared case-insensitively with the tagged name without spaces; if that
     * fails, the first word alone is compared. Example: tagged name "Anna Lee" becomes "AnnaLee";
     * a message whose first words are the marker plus "Anna Lee" yields "AnnaLee", so the tag is
     * kept. For a one-word name "Anna" followed by "hi", "Annahi" fails, the first word "Anna"
     * matches, and the tag is still kept.
     */
    private fun sendText() {
        try {


            if (editTxtMessage.text!!.toString().trim { it <= ' ' }.isNotEmpty()) {
                val imm = editTxtMessage.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInputFromWindow(
                    editTxtMessage.applicationWindowToken,
                    InputMethodManager.SHOW_FORCED, 0
                )


                val str: String = editTxtMessage.text.toString().trim { it <= ' ' }
                // Splitting on single spaces means runs of spaces produce empty words in the
                // middle of the array.
                val arr = str.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                var userSelectedTxt = ""
                // With no tagged id, or an id missing from chatUsersList, userSelectedTxt stays
                // empty.
                if (UserTagging.instance.chatUsersList[UserTagging.instance.currentTaggedUserId] != null) {
                    userSelectedTxt = UserTagging.instance.chatUsersList[UserTagging.instance.currentTaggedUserId]!!

                    userSelectedTxt = userSelectedTxt.replace(" ".toRegex(), "");
                }
                if (arr.size > 1) {
                    val singleArg = (arr.get(0) + " " + arr.get(1)).substring(1)
                    val singleArgTrim = singleArg.replace(" ".toRegex(), "");
                    if (!singleArgTrim.equals(userSelectedTxt, ignoreCase = true)) {
                        val singleArg1 = arr.get(0).substring(1)
                        val singleArgTrim1 = arr.get(0).substring(1).replace(" ".toRegex(), "");
                        if (!singleArgTrim1.equals(userSelectedTxt, ignoreCase = true))
                            UserTagging.instance.currentTaggedUserId = "";
                    }
                } else if (arr.size == 1) {

                    val singleArg = arr.get(0).substring(1)
                    val singleArgTrim = arr.get(0).substring(1).replace(" ".toRegex(), "");
                    if (!singleArgTrim.equals(userSelectedTxt, ignoreCase = true))
                        UserTagging.instance.currentTaggedUserId = "";
                }

                ChatHelper.getINSTANCE(dashboardActivity).sendMessage(
                    activity!!, type, str, UserTagging.instance.currentTaggedUserId ?: ""
                )

                // The count argument here is 1; onResume sends 0 for the same activity, user and
                // conversation.
                dashboardActivity!!.socketBridge!!.updateNotificationCountInServerDB(
                    userData!!.activityId, userData!!.userId, type, 1
                )


                // Clearing the tag and the field before chatInserted(type) makes the next message
                // start untagged, while the list refreshes and scrolls to the new message.
                UserTagging.instance.currentTaggedUserId = ""
                editTxtMessage.setText("")
                chatInserted(type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {
        private val TAG = ChatFragment::class.java.simpleName
        /**
         * Hint shown while the field is enabled.
         */
        private val DEFAULT = "Type your text here…"
        /**
         * Appended to the other user's full name when that user is offline.
         */
        private val OFFLINE = " is offline"
        /**
         * Hint for a user who is online while ChatHelper reports chat as disabled for this
         * conversation.
         */
        private val NO_STREAM = "Can't send message"

        /**
         * Measures the view with UNSPECIFIED specs so it takes its natural size and lays it out at
         * the origin. It then copies the view's drawing cache into a mutable ARGB_8888 bitmap,
         * frees the cache and wraps the copy in a BitmapDrawable. The return type is Any, so
         * callers cast. A view that measures to zero width or height makes Bitmap.createBitmap
         * throw.
         */
        fun convertViewToDrawable(view: View): Any {
            val spec = View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )
            view.measure(spec, spec)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)

            val bitmap = Bitmap.createBitmap(
                view.measuredWidth,
                view.measuredHeight, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            canvas.translate(-view.scrollX.toFloat(), -view.scrollY.toFloat())
            view.draw(canvas)
            view.isDrawingCacheEnabled = true
            val cacheBmp = view.drawingCache
            val viewBmp =
                cacheBmp.copy(Bitmap.Config.ARGB_8888, true)
            view.destroyDrawingCache()
            val dw = BitmapDrawable(viewBmp)
            return dw
        }
    }
    /**
     * Each getter calls findViewById on every access, so nothing is cached between calls.
     */
    private val keyboard_height: RelativeLayout
        get() = customView!!.findViewById(R.id.keyboard_height)
    private val emojiKeyboardView: EmojiKeyboardView
        get() = customView!!.findViewById(R.id.emojiKeyboardView)
    private val editTxtMessage: ChatAutoCompleteEditText
        get() = customView!!.findViewById(R.id.editTxtMessage)
    private val emojiSelectedImageView: RelativeLayout
        get() = customView!!.findViewById(R.id.emojiSelectedImageView)
    private val txt_title: TextView
        get() = customView!!.findViewById(R.id.txt_title)
    private val recyclerView: RecyclerView
        get() = customView!!.findViewById(R.id.recyclerView)
    private val back_img: ImageView
        get() = customView!!.findViewById(R.id.back_img)
    private val toolbar: Toolbar
        get() = customView!!.findViewById(R.id.toolbar)
    private val send: ImageView
        get() = customView!!.findViewById(R.id.send)


    /**
     * Registers this fragment for the host's video and presence callbacks; the scroll only happens
     * once the adapter exists.
     */
    fun add() {
        dashboardActivity!!.videoListener = this
        if (messageIndividualAdapter != null)
            scrollToBottom()
    }

    /**
     * On becoming visible, this refreshes the list, clears the local notification count and moves
     * the notification layout below the toolbar; the adapter's !! requires onViewCreated to have
     * run.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser) {
            messageIndividualAdapter!!.notifyData()

            ChatHelper.getINSTANCE(dashboardActivity).removeNotificationCount(type)
            dashboardActivity!!.notificationLayout!!.animate()
                .translationY(toolbar.height.toFloat())


        }

    }

    /**
     * Registers as ChatHelper's insert receiver first, so messages arriving during the rest of
     * resume refresh the list. It then clears the notification counts locally and on the server
     * with 0 and locks the drawer. checkCanMessage may restore the draft, so the caret is placed
     * at the end only after it has run.
     */
    override fun onResume() {
        ChatHelper.getINSTANCE(activity).chatInserted = this
        if (messageIndividualAdapter != null) {
            messageIndividualAdapter!!.notifyData()
        }
        editTxtMessage.showTagList()
        dashboardActivity!!.drawerLayout!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        ChatHelper.getINSTANCE(dashboardActivity).removeNotificationCount(type)
        dashboardActivity!!.notificationLayout!!.animate().translationY(
            toolbar.height.toFloat()
        )
        dashboardActivity!!.socketBridge!!.updateNotificationCountInServerDB(
            userData!!.activityId, userData!!.userId, type, 0
        )
        if (scrollBottom)
            scrollToBottom()
        else
            Log.d(TAG, "scrollToBottom False")
        editTxtMessage.requestFocus()
        // Matches this screen's toolbar height to the activity toolbar's current height.
        toolbar.layoutParams.height = dashboardActivity!!.toolbar!!.height
        toolbar.requestLayout()

        checkCanMessage()
        editTxtMessage.setSelection(editTxtMessage.text.length)
        super.onResume()
    }

    override fun onPause() {
        // Unregisters only if it is still the registered receiver, so another chat fragment's
        // registration is left alone.
        if (ChatHelper.getINSTANCE(activity).chatInserted === this) {
            ChatHelper.getINSTANCE(activity).chatInserted = null
        }
        dashboardActivity!!.drawerLayout!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        cursorPosition = editTxtMessage.selectionStart
        // Saves the current text as this conversation's draft; setting restoreDraft makes the next
        // checkCanMessage load it back.
        ChatHelper.getINSTANCE(dashboardActivity)
            .setMessage(type, editTxtMessage.text.toString())
        restoreDraft = true
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        super.onPause()
    }

    override fun onDestroyView() {
        ChatHelper.getINSTANCE(dashboardActivity).removeNotificationCount(type)
        removeListener()
        // Same identity check as in onPause, so a listener set by another fragment is kept.
        if (dashboardActivity?.videoListener === this) {
            dashboardActivity?.videoListener = null
        }
        super.onDestroyView()
    }

    /**
     * Hides the keyboard using the window token of this fragment's root view.
     */
    fun hideKeyboard() {
        val imm =
            dashboardActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(customView!!.getWindowToken(), 0)
    }

    /**
     * Installs two layout listeners. keyboardListener watches the activity content and resizes
     * keyboard_height to the visible window height. notificationListener runs after each layout of
     * this fragment and moves the activity's notification layout to keyboard_height's y plus the
     * toolbar height. Calling this twice overwrites the stored references, so removeListener could
     * only remove the second pair.
     */
    fun resizeWhenKeyboardOpen() {

        val content = dashboardActivity!!.findViewById<View>(android.R.id.content) as FrameLayout
        mChildOfContent = content.getChildAt(0)
        keyboardListener = object : OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                possiblyResizeChildOfContent()
            }
        }
        mChildOfContent!!.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener)
        frameLayoutParams =
            mChildOfContent!!.getLayoutParams() as FrameLayout.LayoutParams

        notificationListener = object : OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                Log.d(
                    TAG, "notificationListener " + customView!!.findViewById<View>(R.id.keyboard_height).y
                )
                dashboardActivity!!.notificationLayout!!.animate()
                    .translationY(customView!!.findViewById<View>(R.id.keyboard_height).y + toolbar.height)
            }
        }
        customView!!.getViewTreeObserver().addOnGlobalLayoutListener(notificationListener)
    }

    /**
     * Requires resizeWhenKeyboardOpen to have run, because mChildOfContent is dereferenced with
     * !!.
     */
    fun removeListener() {
        mChildOfContent!!.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener)
        customView!!.getViewTreeObserver().removeOnGlobalLayoutListener(notificationListener)
    }

    /**
     * Acts only when the visible height has changed since the last pass. A shrink of more than a
     * quarter of the root height counts as the keyboard being open. Example: root 2000, visible
     * 1200, difference 800 > 500, so keyboard_height becomes 1200. With visible 1950, the
     * difference of 50 is below 500 and the height goes back to 2000.
     */
    private fun possiblyResizeChildOfContent() {
        val usableHeightNow = computeUsableHeight()
        if (usableHeightNow != usableHeightPrevious) {
            val rootView = customView!!.getRootView()
            val usableHeightSansKeyboard = rootView.getHeight()
            val heightDifference = usableHeightSansKeyboard - usableHeightNow
            if (heightDifference > usableHeightSansKeyboard / 4) {

                customView!!.findViewById<View>(R.id.keyboard_height)
                    .getLayoutParams().height =
                    usableHeightSansKeyboard - heightDifference

            } else {
                // keyboard probably just became hidden

                customView!!.findViewById<View>(R.id.keyboard_height)
                    .getLayoutParams().height =
                    usableHeightSansKeyboard

            }
            customView!!.findViewById<View>(R.id.keyboard_height).requestLayout()
            usableHeightPrevious = usableHeightNow
        }
    }

    /**
     * Height of the window's visible display frame, which shrinks by the area the soft keyboard
     * covers.
     */
    private fun computeUsableHeight(): Int {
        val r = Rect()
        customView!!.getWindowVisibleDisplayFrame(r)
        return r.bottom - r.top
    }

    /**
     * Jumps to the last adapter position; scrollBottom is cleared even when there is no adapter
     * yet.
     */
    private fun scrollToBottom() {
        Log.d(TAG, "scrollToBottom")
        if (messageIndividualAdapter != null) {
            recyclerView.scrollToPosition(messageIndividualAdapter!!.itemCount - 1)
        }
        scrollBottom = false
    }

    /**
     * Capitalises the first character and lowercases the rest in the default locale. Example:
     * "jOHN" becomes "John", "a" becomes "A", and "" stays "".
     */
    private fun getName(myString: String): String {
        var myString1 = myString

        if (myString1.length >= 2) {
            myString1 = myString1.substring(0, 1).uppercase(Locale.getDefault()) +
                myString1.substring(1).lowercase(Locale.getDefault())
        } else {
            myString1 = myString1.uppercase(Locale.getDefault())
        }
        return myString1
    }

    /**
     * Messages for other conversations are ignored; the comparison ignores case.
     */
    override fun chatInserted(recipient: String) {
        if (type.equals(recipient, ignoreCase = true)) {
            messageIndividualAdapter!!.notifyData()
            scrollToBottom()
        }
    }

    /**
     * Stream arrival or loss for this conversation's user can change whether messaging is allowed,
     * so the input state is recomputed.
     */
    override fun onStreamReceive(subscriber: VideoAudioData) {
        if (subscriber.name.equals(type, ignoreCase = true)) {
            checkCanMessage()
        }
    }

    override fun onStreamDrop(subscriber: VideoAudioData) {
        if (subscriber.name.equals(type, ignoreCase = true)) {
            checkCanMessage()
        }
    }

    /**
     * Presence changes for other users are ignored.
     */
    override fun userOnline(status: Boolean, userId: String) {
        if (userId.equals(type, ignoreCase = true)) {
            checkCanMessage()
        }
    }

    /**
     * Any join refreshes the input's tag data, whatever the joining id.
     */
    override fun userJoined(userId: String) {
        editTxtMessage.NotifyUI()
    }

    /**
     * The public chat is always enabled. A one-to-one chat is enabled only while the other user is
     * online and ChatHelper allows chat; otherwise the field is cleared and disabled, with a hint
     * saying why. restoreDraft is left set while disabled, so the saved draft is loaded once the
     * chat becomes enabled. With null userData, a one-to-one chat's input is left unchanged.
     */
    private fun checkCanMessage() {
        if (!type.equals(AppConstants.KEY_PUBLIC_CHAT, ignoreCase = true)) {
            if (userData != null) {

                if (userData!!.getUserOnlineStatus(type)) {
                    if (ChatHelper.getINSTANCE(activity).isChatEnable(type)) {
                        editTxtMessage.isEnabled = true
                        if (restoreDraft) {
                            editTxtMessage.setText(
                                ChatHelper.getINSTANCE(dashboardActivity).getMessage(type)
                            )
                            restoreDraft = false
                        }
                        editTxtMessage.setHint(DEFAULT)
                    } else {
                        editTxtMessage.isEnabled = false
                        editTxtMessage.setText("")
                        if (!userData!!.getUserOnlineStatus(type)) {
                            editTxtMessage.setHint(userData!!.getFullName(type)!! + OFFLINE)
                        } else {
                            editTxtMessage.setHint(NO_STREAM)
                        }
                    }
                } else {
                    editTxtMessage.isEnabled = false
                    editTxtMessage.setText("")
                    editTxtMessage.setHint(userData!!.getFullName(type)!! + OFFLINE)
                }
            }
        } else {
            editTxtMessage.isEnabled = true
            if (restoreDraft) {
                editTxtMessage.setText(ChatHelper.getINSTANCE(dashboardActivity).getMessage(type))
                restoreDraft = false
            }
            editTxtMessage.setHint(DEFAULT)
        }
    }

    /**
     * Replaces the whole field content, including anything typed before the suggestion was picked,
     * with the tag text covered by a single image span. The characters stay in the text for
     * sendText to read, and the caret is placed after them.
     */
    private fun createTagBuggle(
        tag: String, autoCompleteTextView: AutoCompleteTextView
    ) {
        val builder = SpannableStringBuilder()
        val contactTextView = createContactTextView(tag)
        val drawable = convertViewToDrawable(contactTextView) as BitmapDrawable
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        builder.append(tag)
        builder.setSpan(
            ImageSpan(drawable), 0, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        autoCompleteTextView.setText(builder)
        autoCompleteTextView.setSelection(autoCompleteTextView.text.length)
    }

    /**
     * A 50sp label with no compound drawables, rendered into the tag bubble image.
     */
    fun createContactTextView(text: String): TextView {
        val tv = TextView(activity)

        tv.text = text
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50f)
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        return tv
    }

    /**
     * Dismisses the suggestion dropdown and hides the keyboard when the configuration changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        editTxtMessage.dismissDropDown()
        hideKeyboard()
    }

    /**
     * The remaining VideoListener callbacks intentionally do nothing here; only stream
     * receive/drop and presence affect this screen.
     */
    override fun onLowInternet(isLowInternet: Boolean, subscriber: VideoAudioData) {

    }

    override fun onVideoOnOff(status: Boolean, userId: String) {

    }

    override fun onAudioOnOff(status: Boolean, userId: String, teacherMuteStatus: Boolean) {

    }

    override fun onConnect(publisher: VideoAudioData) {

    }

    override fun onDisconnect(publisher: VideoAudioData?) {

    }

    override fun onAutoHideMenu(isMenuHide: Boolean, thumbnailPadding: Int) {

    }

    override fun onTeacherMuteAll() {

    }

    override fun onTeacherMute(id: String, status: Boolean) {

    }
}
