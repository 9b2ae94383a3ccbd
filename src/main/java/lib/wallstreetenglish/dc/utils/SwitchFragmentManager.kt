/*
 * Decides which screen fills one container of a DashboardActivity and swaps fragments to show it,
 * keeping one shared manager reached through instance. It caches one fragment per screen.
 * mPreviousFragment records the main screen (AV, WHITEBOARD or SCREEN_SHARE) and currentFragment
 * records what is on show, which can be CHAT or PEOPLE over that main screen. Main-screen switches
 * go through setScreenChange or withoutCondition, which run removePrevious before changeScreen.
 * The chat and people toggles restore the main screen by passing mPreviousFragment back into
 * changeScreen. After a reconnect, refresh and refreshFragment rebuild whatever screen or overlay
 * the flags point to.
 */
package lib.wallstreetenglish.dc.utils

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentManager
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.fragment.ChatFragment
import lib.wallstreetenglish.dc.fragment.ChatListFragment
import lib.wallstreetenglish.dc.fragment.ScreenShareFragment
import lib.wallstreetenglish.dc.fragment.VideoAllFragment
import lib.wallstreetenglish.dc.fragment.VideoTwoFragment
import lib.wallstreetenglish.dc.fragment.WhiteboardFragment
import lib.wallstreetenglish.dc.notifyMute.NotifyMuteHelper

class SwitchFragmentManager {

    /**
     * Holds the screen on show, one of the companion constants; it becomes CHAT or PEOPLE while an
     * overlay is open and goes back to mPreviousFragment when the overlay closes.
     */
    private var currentFragment: String? = null
    private var pendingFragment: String? = null
    private val TAG = SwitchFragmentManager::class.java.simpleName
    private var isFragmentAddedFirst: Boolean = false
    /**
     * Toggle flags for the people and chat overlays; every main-screen switch clears both, and at
     * most one of them is left true after clickedChat or clickedPeople.
     */
    var isPeopleClicked = false
    var isChatClicked = false
    var isChangingFragment = false
    private var isIndividualChat = false
    /**
     * When set, a setScreenChange call for the screen already shown rebuilds it through refresh;
     * every setScreenChange call clears it again.
     */
    var isInternetReconnected = false
    /**
     * Set next to each orientation request: true for AV, false for whiteboard and screen share.
     */
    var isOrientationPortrait = false

    /**
     * The main screen to return to after chat or people closes; removePrevious also reads it to
     * pick the fragment to remove, so it must be updated only after that call.
     */
    private var mPreviousFragment: String? = null
    /**
     * Example: current SCREEN_SHARE gives false. Current CHAT in ALL_VIDEO mode gives true unless
     * the main screen is SCREEN_SHARE. Otherwise the result is true in ALL_VIDEO mode or when
     * current is PEOPLE, so WHITEBOARD in any other mode gives false. It throws if currentFragment
     * is null, or if mPreviousFragment is null on the CHAT branch.
     */
    val isPeopleClickable: Boolean
        get() = if (!currentFragment!!.equals(SCREEN_SHARE, ignoreCase = true) &&
                (if (currentFragment!!.equals(CHAT, ignoreCase = true) &&
                        DashboardActivity.isAudioOnly === DashboardActivity.VideoMode.ALL_VIDEO)
                    !mPreviousFragment!!.equals(SCREEN_SHARE, ignoreCase = true)
                else
                    DashboardActivity.isAudioOnly === DashboardActivity.VideoMode.ALL_VIDEO ||
                            currentFragment == PEOPLE)
        ) {
            true
        } else false

    private var videoTwoFragment: VideoTwoFragment? = null

    private var chatListFragment: ChatListFragment? = null
    /**
     * Returns the cached chat fragment and creates one only when none exists, so backPress removes
     * the same instance that individualChat put in place.
     */
    fun getChatFragment(): ChatFragment {
        if (chatFragment == null)
            chatFragment = ChatFragment()
        return chatFragment!!
    }

    private var chatFragment: ChatFragment? = null
    /**
     * Always replaces the cached instance, so each individual chat starts with a fresh fragment
     * that carries its own arguments.
     */
    fun getNewChatFragment(): ChatFragment {
        chatFragment = ChatFragment()
        return chatFragment!!
    }

    private var whiteboardFragment: WhiteboardFragment? = null
    private var screenShareFragment: ScreenShareFragment? = null
    private var videoAllFragment: VideoAllFragment? = null
    fun getChatListFragment(): ChatListFragment {
        if (chatListFragment == null)
            chatListFragment = ChatListFragment()
        return chatListFragment!!
    }

    companion object {
        /**
         * Same object as the instance property, offered as a function.
         */
        fun getInstance() = instance
        /**
         * changeScreen, removePrevious and refresh match these with case-sensitive ==, while
         * setScreenChange and isPeopleClickable ignore case. A type that matches no constant
         * places no fragment in changeScreen.
         */
        val WHITEBOARD = "whiteboard"
        val AV = "avchat"
        val SCREEN_SHARE = "screenshare"
        val PEOPLE = "people"
        val CHAT = "chat"
        val CHAT_INDIVIDUAL = "in_chat"
        private var switchFragmentManager: SwitchFragmentManager? = null

        /**
         * Created on first access and reused afterwards; the getter is exposed to Java under the
         * name instance.
         */
        @get:JvmName("instance")
        val instance: SwitchFragmentManager
            get() {
                if (switchFragmentManager == null)
                    switchFragmentManager = SwitchFragmentManager()

                return switchFragmentManager!!
            }
    }

    fun getMPreviousFragment(): String? {
        return mPreviousFragment
    }

    fun setMPreviousFragment(mPreviousFragment: String?) {
        this.mPreviousFragment = mPreviousFragment
    }

    fun getCurrentFragment(): String? {
        return currentFragment
    }

    fun setCurrentFragment(currentFragment: String?) {
        this.currentFragment = currentFragment
    }

    fun getPendingFragment(): String? {
        return pendingFragment
    }

    fun setPendingFragment(pendingFragment: String?) {
        this.pendingFragment = pendingFragment
    }

    /**
     * Private lazy getters like this one return the cached fragment; refresh and refreshFragment
     * swap in new instances, which later calls then return.
     */
    private fun getVideoTwoFragment(): VideoTwoFragment {
        if (videoTwoFragment == null)
            videoTwoFragment = VideoTwoFragment()
        return videoTwoFragment!!
    }

    private fun getWhiteboardFragment(): WhiteboardFragment {
        if (whiteboardFragment == null)
            whiteboardFragment = WhiteboardFragment()
        return whiteboardFragment!!
    }

    private fun getScreenShareFragment(): ScreenShareFragment {
        if (screenShareFragment == null)
            screenShareFragment = ScreenShareFragment()
        return screenShareFragment!!
    }

    private fun getVideoAllFragment(): VideoAllFragment {
        if (videoAllFragment == null)
            videoAllFragment = VideoAllFragment()
        return videoAllFragment!!
    }

    constructor() {

    }

    /**
     * Example: main screen AV, type "whiteboard": overlay flags are cleared, VideoTwoFragment is
     * removed, WhiteboardFragment replaces it and both fields become "whiteboard". With
     * mPreviousFragment still null the else branch runs and nothing is placed, so the first screen
     * has to come through withoutCondition.
     */
    fun setScreenChange(
        id: Int, fragmentManager: FragmentManager, type: String,
        activity: DashboardActivity
    ) {
        ApplicationClass.fileLogger!!.i("changeScreen", "setScreenChange $type")
        if (mPreviousFragment != null && !type.equals(mPreviousFragment!!, ignoreCase = true)) {
            Log.d(TAG, "Fragment Replaced")
            isPeopleClicked = false
            isChatClicked = false
            removePrevious(fragmentManager)
            changeScreen(id, fragmentManager, type, activity)
            mPreviousFragment = type
            currentFragment = type
            isInternetReconnected = false
        } else {
            Log.d(TAG, "Same Fragment")
            // Same screen after a reconnect: rebuilt in place instead of being skipped.
            if (isInternetReconnected) {
                refresh(id, fragmentManager, activity)
            }
            isPeopleClicked = false
            isChatClicked = false
            isInternetReconnected = false
        }
    }

    /**
     * Skips the same-screen check and always switches.
     */
    fun setScreenChangeInternet(id: Int, fragmentManager: FragmentManager, type: String, activity: DashboardActivity) {
        Log.d(TAG, "setScreenChangeInternet ")
        withoutCondition(id, fragmentManager, type, activity)
    }

    fun setPreviousFragment(type: String) {
        this.mPreviousFragment = type
    }

    /**
     * Switches with no same-screen check. It also resets the chat and people icons on the
     * activity, which setScreenChange leaves alone.
     */
    fun withoutCondition(id: Int, fragmentManager: FragmentManager, type: String, activity: DashboardActivity) {
        Log.d(TAG, "withoutCondition ")
        ApplicationClass.fileLogger!!.i("changeScreen", "withoutCondition $type")
        isPeopleClicked = false
        isChatClicked = false
        removePrevious(fragmentManager)
        changeScreen(id, fragmentManager, type, activity)
        mPreviousFragment = type
        currentFragment = type
        isFragmentAddedFirst = true
        activity.updateChatIcon(isChatClicked)
        activity.updatePeopleIcon(isPeopleClicked)
        activity.checkFragment()
    }

    /**
     * Detaches and re-attaches the cached fragment in one transaction, so its view is rebuilt
     * while the same instance is kept; commitAllowingStateLoss lets this run even after the
     * activity has saved its state.
     */
    fun ReloadAVScreen(id: Int, fragmentManager: FragmentManager, type: String, activity: DashboardActivity) {
        fragmentManager.beginTransaction().detach(getVideoTwoFragment()).attach(getVideoTwoFragment()).commitAllowingStateLoss()
        activity.checkFragment()
    }


    fun ReloadWhiteBoardScreen(
        id: Int,
        fragmentManager: FragmentManager,
        type: String,
        activity: DashboardActivity
    ) {

        fragmentManager.beginTransaction().detach(getWhiteboardFragment())
            .attach(getWhiteboardFragment()).commitAllowingStateLoss()
        activity.checkFragment()
    }

    fun ReloadScreenShareScreen(
        id: Int,
        fragmentManager: FragmentManager,
        type: String,
        activity: DashboardActivity
    ) {
        fragmentManager.beginTransaction().detach(getScreenShareFragment())
            .attach(getScreenShareFragment()).commitAllowingStateLoss()
        activity.checkFragment()
    }

    /**
     * Only resets the flag; it is read and set outside this class.
     */
    fun changeFragmentCompleted() {
        isChangingFragment = false
    }

    /**
     * Toggles the chat list. If people is open it is closed first and the main screen restored. A
     * second tap restores mPreviousFragment; otherwise the main fragment is removed and the chat
     * list takes the container, with the top and bottom bars shown. mPreviousFragment must be
     * non-null when an overlay is being closed.
     */
    fun clickedChat(id: Int, fragmentManager: FragmentManager, activity: DashboardActivity) {
        Log.d(TAG, "chat clicked ")
        if (isPeopleClicked) {
            getVideoAllFragment().remove()
            fragmentManager.beginTransaction().remove(getVideoAllFragment()).commit()
            changeScreen(id, fragmentManager, mPreviousFragment!!, activity)
            currentFragment = mPreviousFragment
            isPeopleClicked = false
            activity.updatePeopleIcon(isPeopleClicked)
        }
        if (isChatClicked) {
            fragmentManager.beginTransaction().remove(getChatListFragment()).commit()
            changeScreen(id, fragmentManager, mPreviousFragment!!, activity)
            currentFragment = mPreviousFragment
            ApplicationClass.fileLogger!!.i(
                "changeScreen",
                "Clicked Chat " + currentFragment!!
            )
            isChatClicked = false
        } else {
            currentFragment = CHAT
            removePrevious(fragmentManager)
            // false shows the bars for the list; individualChat passes true to hide them.
            activity.hideTopBottomBar.hideTopBottomBar(false, activity)
            fragmentManager.beginTransaction().replace(id, getChatListFragment()).commit()
            ApplicationClass.fileLogger!!.i("changeScreen", "Clicked Chat Chat list fragment")
            isChatClicked = true
        }
        activity.checkFragment()
    }

    /**
     * Mirror of clickedChat for the people list. An open chat list is closed first, then the
     * people list is toggled. This refreshes the chat icon but not the people icon.
     */
    fun clickedPeople(id: Int, fragmentManager: FragmentManager, activity: DashboardActivity) {
        Log.d(TAG, "clickedPeople ")
        if (isChatClicked) {
            fragmentManager.beginTransaction().remove(getChatListFragment()).commit()
            changeScreen(id, fragmentManager, mPreviousFragment!!, activity)
            currentFragment = mPreviousFragment
            isChatClicked = false
        }
        if (isPeopleClicked) {
            getVideoAllFragment().remove()
            fragmentManager.beginTransaction().remove(getVideoAllFragment()).commit()
            changeScreen(id, fragmentManager, mPreviousFragment!!, activity)
            currentFragment = mPreviousFragment
            isPeopleClicked = false
            ApplicationClass.fileLogger!!.i(
                "OnClick",
                "People previous opened " + mPreviousFragment!!
            )
        } else {
            currentFragment = PEOPLE
            removePrevious(fragmentManager)
            fragmentManager.beginTransaction().replace(id, getVideoAllFragment()).commit()
            isPeopleClicked = true
            ApplicationClass.fileLogger!!.i("OnClick", "People Screen opened")
        }
        activity.updateChatIcon(isChatClicked)
        activity.checkFragment()
    }

    /**
     * Opens one conversation. It sets the individual-chat flags, removes the chat list, builds a
     * new ChatFragment whose "type" argument is set before the transaction is committed, and hides
     * the bars. currentFragment stays CHAT.
     */
    fun individualChat(act: DashboardActivity, id: Int, type: String, fragmentManager: FragmentManager) {
        isIndividualChat = true
        NotifyMuteHelper.isChatIndividual = true
        act.hideTopBottomBar.hideTopBottomBar(true, act)
        fragmentManager.beginTransaction().remove(getChatListFragment()).commit()
        getNewChatFragment()
        val bundle = Bundle()
        bundle.putString("type", type)
        chatFragment!!.arguments = bundle
        chatFragment!!.toScrollBottom()
        fragmentManager.beginTransaction().replace(id, chatFragment!!).commit()
        act.checkFragment()
        ApplicationClass.fileLogger!!.i("OnClick", "Individual chat clicked type - $type")
    }

    /**
     * Undoes individualChat. It clears both flags, removes the cached ChatFragment, shows the bars
     * again and puts the cached chat list back.
     */
    fun backPress(act: DashboardActivity, id: Int, fragmentManager: FragmentManager) {
        isIndividualChat = false
        NotifyMuteHelper.isChatIndividual = false
        fragmentManager.beginTransaction().remove(getChatFragment()).commit()
        act.hideTopBottomBar.hideTopBottomBar(false, act)
        fragmentManager.beginTransaction().replace(id, getChatListFragment()).commit()
        act.checkFragment()
        ApplicationClass.fileLogger!!.i("OnClick", "Back press from individual chat to chat list")
    }

    /**
     * Runs while holding this instance's monitor. For each main screen it enables or disables the
     * people button and, when OrientationHelper reports true, locks the orientation (portrait for
     * AV, landscape otherwise). It then replaces the container content. The plain commit() here is
     * refused by the fragment library once the activity has saved its state, unlike the refresh
     * paths.
     */
    @Synchronized
    private fun changeScreen(
        id: Int, fragmentManager: FragmentManager, type: String,
        activity: DashboardActivity
    ) {
        if (type == AV) {
            activity.disablePeople(false)
            if (OrientationHelper.isOrientationCheckTab(activity)) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                isOrientationPortrait = true
            }
            fragmentManager.beginTransaction().replace(id, getVideoTwoFragment()).commit()
        } else if (type == WHITEBOARD) {
            activity.disablePeople(false)
            if (OrientationHelper.isOrientationCheckTab(activity)) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                isOrientationPortrait = false
            }
            fragmentManager.beginTransaction().replace(id, getWhiteboardFragment()).commit()
        } else if (type == SCREEN_SHARE) {
            activity.disablePeople(true)
            if (OrientationHelper.isOrientationCheckTab(activity)) {
                isOrientationPortrait = false
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
            fragmentManager.beginTransaction().replace(id, getScreenShareFragment()).commit()
        }

        ApplicationClass.fileLogger!!.i("changeScreen", "changeScreen $type")
        activity.checkFragment()
    }

    /**
     * Removes the fragment of the main screen in mPreviousFragment. The fragment's own remove()
     * runs before the transaction. An exception thrown by commit is printed and swallowed so the
     * switch that follows still runs. With a null mPreviousFragment nothing is removed.
     */
    private fun removePrevious(fragmentManager: FragmentManager) {
        if (mPreviousFragment != null) {
            if (mPreviousFragment == AV) {
                getVideoTwoFragment().remove()
                try {
                    fragmentManager.beginTransaction().remove(getVideoTwoFragment()).commit()
                } catch (e: Exception) {
                    e.printStackTrace()
                }


            } else if (mPreviousFragment == WHITEBOARD) {
                getWhiteboardFragment().remove()
                try {
                    fragmentManager.beginTransaction().remove(getWhiteboardFragment()).commit()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (mPreviousFragment == SCREEN_SHARE) {
                getScreenShareFragment().remove()
                try {
                    fragmentManager.beginTransaction().remove(getScreenShareFragment()).commit()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
    }

    /**
     * Clears the static teacher flag and the subscriber references of the cached video fragment;
     * does nothing if that fragment was never created.
     */
    fun logout() {
        if (videoTwoFragment != null) {
            VideoTwoFragment.isTeacherAddedAlready = false
            videoTwoFragment!!.teachersubscriber = null
            videoTwoFragment!!.subscriber_self = null
        }
    }

    /**
     * Rebuilds the current main screen after a reconnect using commitAllowingStateLoss. AV gets a
     * brand-new VideoTwoFragment and isOrientationPortrait becomes true even when no orientation
     * is requested. Whiteboard reuses its cached instance without an orientation request. Screen
     * share removes its cached instance and puts it back in two transactions.
     */
    private fun refresh(
        id: Int, fragmentManager: FragmentManager, activity: DashboardActivity
    ) {
        ApplicationClass.fileLogger!!.i(
            "changeScreen",
            "refresh "
        )
        if (mPreviousFragment != null) {
            if (mPreviousFragment == AV) {
                activity.disablePeople(false)
                getVideoTwoFragment().remove()
                fragmentManager.beginTransaction().remove(getVideoTwoFragment())
                    .commitAllowingStateLoss()
                if (OrientationHelper.isOrientationCheckTab(activity)) {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    isOrientationPortrait = true
                }
                isOrientationPortrait = true
                videoTwoFragment = VideoTwoFragment()
                fragmentManager.beginTransaction().replace(id, videoTwoFragment!!)
                    .commitAllowingStateLoss()
            } else if (mPreviousFragment == WHITEBOARD) {

                activity.disablePeople(false)
                isOrientationPortrait = false
                fragmentManager.beginTransaction().replace(id, getWhiteboardFragment())
                    .commitAllowingStateLoss()
            } else if (mPreviousFragment == SCREEN_SHARE) {
                activity.disablePeople(true)
                getScreenShareFragment().remove()

                isOrientationPortrait = false
                fragmentManager.beginTransaction().remove(getScreenShareFragment())
                    .commitAllowingStateLoss()
                fragmentManager.beginTransaction().replace(id, getScreenShareFragment())
                    .commitAllowingStateLoss()
            }
        }
        activity.checkFragment()
    }

    /**
     * Re-adds the visible screen with new instances, using add rather than replace. The when picks
     * exactly one case: people first, then chat, then the main screen in mPreviousFragment.
     * Example: isChatClicked true on a whiteboard session adds only a new ChatListFragment.
     * Nothing happens while mPreviousFragment is null.
     */
    fun refreshFragment(
        id: Int,
        fragmentManager: FragmentManager,
        activity: DashboardActivity
    ) {
        if (mPreviousFragment != null) {
            when {
                isPeopleClicked -> {
                    activity.disablePeople(false)
                    isPeopleClicked = true
                    isChatClicked = false
                    videoAllFragment = VideoAllFragment()
                    fragmentManager.beginTransaction().add(id, videoAllFragment!!)
                        .commitAllowingStateLoss()
                    videoAllFragment!!.add()
                }
                isChatClicked -> {
                    activity.disablePeople(false)
                    isPeopleClicked = false
                    isChatClicked = true
                    chatListFragment = ChatListFragment()
                    fragmentManager.beginTransaction().add(id, chatListFragment!!)
                        .commitAllowingStateLoss()

                }
                mPreviousFragment == AV -> {

                    activity.disablePeople(false)
                    if (OrientationHelper.isOrientationCheckTab(activity)) {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        isOrientationPortrait = true
                    }
                    videoTwoFragment = VideoTwoFragment()
                    fragmentManager.beginTransaction().add(id, videoTwoFragment!!)
                        .commitAllowingStateLoss()
                    // commit only schedules the transaction, so this call reaches the fragment
                    // before the transaction has run.
                    videoTwoFragment!!.add(activity)
                }
                mPreviousFragment == WHITEBOARD -> {

                    activity.disablePeople(false)
                    if (OrientationHelper.isOrientationCheckTab(activity)) {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        isOrientationPortrait = false
                    }
                    whiteboardFragment = WhiteboardFragment()
                    fragmentManager.beginTransaction().add(id, whiteboardFragment!!)
                        .commitAllowingStateLoss()
                    whiteboardFragment!!.add(activity)
                }
                mPreviousFragment == SCREEN_SHARE -> {
                    // Only this branch sends an analytics tap event.
                    Analytics.getInstance().sendEvent(
                        activity,
                        Analytics.Category.USER_INTERACTION,
                        Analytics.Action.TAP,
                        Analytics.SCREEN_SHARE
                    )
                    activity.disablePeople(true)
                    if (OrientationHelper.isOrientationCheckTab(activity)) {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        isOrientationPortrait = false
                    }
                    screenShareFragment = ScreenShareFragment()
                    fragmentManager.beginTransaction().add(id, screenShareFragment!!)
                        .commitAllowingStateLoss()
                    screenShareFragment!!.add()
                }
            }
        }
    }

    /**
     * Stores the value only; nothing in this class reads it.
     */
    fun setOrientation(orientation: Int) {
        this.orientation = orientation
    }

    /**
     * Starts at 0 until setOrientation is called.
     */
    private var orientation = 0

}
