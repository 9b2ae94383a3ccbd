/*
 * Shows a RecyclerView list driven by MessageAdapter, and tapping a row opens an individual chat
 * for that row's type string. onCreateView builds the adapter over the application's UserData and
 * makes the fragment the DashboardActivity's videoListener, which onDestroyView undoes. onResume
 * registers it as ChatHelper's chatInserted target, which onPause undoes. Through those hooks,
 * userJoined and chatInserted refresh the list, while the remaining overrides have empty bodies.
 */
package lib.wallstreetenglish.dc.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import lib.wallstreetenglish.dc.Adapter.MessageAdapter
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.VideoAudio.VideoAudioData
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.chat.ChatHelper
import lib.wallstreetenglish.dc.interfaces.ChatInterface
import lib.wallstreetenglish.dc.interfaces.VideoListener
import lib.wallstreetenglish.dc.model.UserData
import lib.wallstreetenglish.dc.utils.Analytics
import lib.wallstreetenglish.dc.utils.SwitchFragmentManager

class ChatListFragment : Fragment(), VideoListener, ChatInterface {

    private var recyclerView: RecyclerView? = null
    private var activity: DashboardActivity? = null
    private var v: View? = null
    private var userData: UserData? = null
    private var messageAdapter: MessageAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The inflated root is kept in v so the topView and bottomView getters can look up
        // children later.
        v = inflater.inflate(R.layout.fragment_chat_list, container, false)

        Analytics.getInstance().sendScreenName(context, Analytics.SCREEN_TEXT_CHAT_LIST)
        userData = (requireActivity().application as ApplicationClass).userDataInstance
        // The cast throws ClassCastException if the host is an Activity of another type.
        activity = getActivity() as DashboardActivity?
        recyclerView = v?.findViewById(R.id.recyclerView)
        val layoutManager = LinearLayoutManager(requireActivity())
        recyclerView!!.setLayoutManager(layoutManager)
        // userData!! requires the application's UserData to be set before this view is built. On a
        // row click the handler clears the activity's mute notice, removes the notification for
        // that type and replaces frame_container with the individual chat for it.
        messageAdapter = MessageAdapter(requireActivity().baseContext,userData!!,object : MessageAdapter.OnItemClickListener {
            override fun onClick(type: String) {
                if (activity != null) {
                    activity!!.removeNotifyMute()
                }
                ChatHelper.getINSTANCE(activity).removeNotification(type)
                if (activity != null) {
                    SwitchFragmentManager.getInstance().individualChat(activity!!, R.id.frame_container, type, activity!!.supportFragmentManager)
                }

                // Keeps the keyboard shown and resizes the window so the opened chat can be typed
                // into.
                activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)!!
            }
        })
        recyclerView?.adapter = messageAdapter
        // The activity now sends its video callbacks here, though only userJoined does any work in
        // this fragment.
        activity?.videoListener = this
        return v
    }

    override fun onResume() {
        // Registered on each resume so that ChatHelper's inserts refresh this list only while it
        // is in the foreground.
        ChatHelper.getINSTANCE(activity).chatInserted = this@ChatListFragment
        if (activity != null && activity!!.notificationLayout != null) {
            // Slides the notification layout down by the toolbar's height from its laid-out
            // position.
            activity!!.notificationLayout!!.animate()
                    .translationY(activity!!.toolbar!!.height.toFloat())
        }
        messageAdapter!!.notifyDataSetChanged()
        activity!!.updateNotification()
        // topView and bottomView are sized to the toolbar height, and requestLayout is needed
        // because editing layoutParams in place does not start a new layout pass.
        topView?.layoutParams?.height = activity?.toolbar?.height!!
        topView?.requestLayout()
        bottomView?.layoutParams?.height = activity?.toolbar?.height!!
        bottomView?.requestLayout()
        super.onResume()
    }

    /**
     * This can run before onCreateView, so the adapter and activity are null-checked, and the list
     * refreshes only when the fragment becomes visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (messageAdapter != null) messageAdapter!!.notifyDataSetChanged()
            if (activity != null) activity!!.updateNotification()
        }
    }

    override fun onPause() {
        // Clears the registration only if it still points at this fragment, so a target set
        // meanwhile by another screen is left in place.
        if (ChatHelper.getINSTANCE(activity).chatInserted === this@ChatListFragment) ChatHelper.getINSTANCE(activity).chatInserted = null
        super.onPause()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
    }

    override fun onDestroyView() {
        // The same identity check keeps a videoListener that another fragment installed later.
        if (activity?.videoListener === this@ChatListFragment) activity?.videoListener = null
        super.onDestroyView()
    }

    /**
     * updateUsers runs first so the redraw uses the adapter's refreshed users.
     */
    override fun userJoined(userId: String) {
        if (messageAdapter != null) messageAdapter!!.updateUsers()
        messageAdapter?.notifyDataSetChanged()
    }

    override fun chatInserted(recipient: String) {
        if (messageAdapter != null) messageAdapter!!.notifyDataSetChanged()
    }

    /**
     * Looked up again on each access, and null until onCreateView has set v.
     */
    private val topView: View?
        private get() = if (v == null) null else v!!.findViewById(R.id.topView)

    private val bottomView: View?
        private get() = if (v == null) null else v!!.findViewById(R.id.bottomView)

    override fun onConnect(publisher: VideoAudioData) {}
    override fun onDisconnect(publisher: VideoAudioData?) {}

    override fun onStreamReceive(subscriber: VideoAudioData) {}
    override fun onStreamDrop(subscriber: VideoAudioData) {}
    override fun onLowInternet(isLowInternet: Boolean, subscriber: VideoAudioData) {}
    override fun userOnline(status: Boolean, userId: String) {}
    override fun onVideoOnOff(status: Boolean, userId: String) {}
    override fun onAudioOnOff(status: Boolean, userId: String, teacherMuteStatus: Boolean) {}
    override fun onTeacherMuteAll() {}
    override fun onTeacherMute(id: String, status: Boolean) {}
    override fun onAutoHideMenu(isMenuHide: Boolean, thumbnailPadding: Int) {}
}
