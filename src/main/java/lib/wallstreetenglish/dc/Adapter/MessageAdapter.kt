package lib.wallstreetenglish.dc.Adapter

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.chat.ChatHelper
import lib.wallstreetenglish.dc.chat.UserTagging
import lib.wallstreetenglish.dc.model.UserData
import lib.wallstreetenglish.dc.utils.AppConstants
import lib.wallstreetenglish.dc.webservices.CustomPicasso

/**
 * The chat list: the class chat (EVERYONE) first, then the teacher and every other student. Each
 * row shows the name, the initials or photo, the last message, the unread count and, greyed out,
 * a person whose chat is not enabled. A tap passes the row's key (EVERYONE or the user id).
 */
class MessageAdapter(private val context: Context, private val userData: UserData, private val listener: OnItemClickListener) : RecyclerView.Adapter<MessageAdapter.CustomView>() {

    interface OnItemClickListener {
        fun onClick(type: String)
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val regularTypeface: Typeface = Typeface.createFromAsset(context.assets, "fonts/proximanova_reg.ttf")
    private val semiTypeface: Typeface = Typeface.createFromAsset(context.assets, "fonts/proximanova_semibold.ttf")
    private val users = ArrayList<String>()

    inner class CustomView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTxt: TextView = itemView.findViewById(R.id.txt_chat_name)
        val initialsTxt: TextView = itemView.findViewById(R.id.txt_chat_initials)
        val profileImg: ImageView = itemView.findViewById(R.id.img_chat_profile)
        val lastMessageTxt: TextView = itemView.findViewById(R.id.txt_chat_last_message)
        val unreadTxt: TextView = itemView.findViewById(R.id.txt_chat_unread)

        init {
            nameTxt.typeface = semiTypeface
            lastMessageTxt.typeface = regularTypeface
            unreadTxt.typeface = semiTypeface
        }
    }

    init {
        updateUsers()
    }

    /**
     * Reloads the rows from the user data: EVERYONE, the teacher, then the students but oneself.
     */
    fun updateUsers() {
        users.clear()
        users.add(AppConstants.KEY_PUBLIC_CHAT)
        val teacherId = userData.getTeacherId()
        if (teacherId.isNotEmpty()) users.add(teacherId)
        for (id in userData.getUserList()) {
            if (!id.equals(userData.userId, ignoreCase = true)) users.add(id)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomView {
        return CustomView(inflater.inflate(R.layout.item_chat_list, parent, false))
    }

    override fun onBindViewHolder(holder: CustomView, position: Int) {
        val key = users[position]
        val chatHelper = ChatHelper.getINSTANCE(context)
        val isPublic = key.equals(AppConstants.KEY_PUBLIC_CHAT, ignoreCase = true)

        holder.profileImg.visibility = View.GONE
        if (isPublic) {
            holder.nameTxt.text = EVERYONE
            holder.initialsTxt.text = EVERYONE_INITIALS
        } else {
            holder.nameTxt.text = userData.getFullName(key)
            holder.initialsTxt.text = userData.getInitialsOfFirstNameAndLastName(key)
            val photo = userData.getProfilePictureUrl(key)
            if (photo != "") {
                holder.profileImg.visibility = View.VISIBLE
                CustomPicasso.with(context).load(photo).into(holder.profileImg)
            }
        }

        holder.lastMessageTxt.text = lastMessage(chatHelper, key)

        val count = chatHelper.notificationCount(key)
        holder.unreadTxt.visibility = if (count > 0) View.VISIBLE else View.GONE
        holder.unreadTxt.text = count.toString()

        // The class chat is always open; a person's chat is greyed out while it cannot be used.
        holder.itemView.alpha = if (isPublic || chatHelper.isChatEnable(key)) 1f else DISABLED_ALPHA
        holder.itemView.setOnClickListener { listener.onClick(key) }
    }

    /**
     * The last message of the chat; a message tagging someone starts with that person's name in bold.
     */
    private fun lastMessage(chatHelper: ChatHelper, key: String): CharSequence {
        val message = chatHelper.getLastMessage(key)
        val taggedId = chatHelper.getTaggedUserIdFromLastMessage(key)
        if (taggedId.isEmpty()) return message
        val taggedTo = if (taggedId.equals(userData.userId, ignoreCase = true))
            userData.getFullName(taggedId)
        else
            UserTagging.getInstance().chatUsersList[taggedId]
        if (taggedTo == null || taggedTo.isEmpty()) return message

        val text = SpannableStringBuilder("@").append(taggedTo)
        text.setSpan(StyleSpan(Typeface.BOLD), 1, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text.append(" ").append(message.replaceFirst("@" + taggedTo.trim { it <= ' ' }, ""))
    }

    override fun getItemCount(): Int {
        return users.size
    }

    companion object {
        private const val EVERYONE = "Everyone"
        private const val EVERYONE_INITIALS = "All"
        private const val DISABLED_ALPHA = 0.5f
    }
}
