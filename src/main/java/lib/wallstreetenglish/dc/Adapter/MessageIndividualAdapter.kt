/*
 * Shows one chat's messages in a RecyclerView, reading each row from a database cursor that
 * ChatHelper returns for the chat type. getItemViewType and onBindViewHolder share that cursor and
 * move it to the row's position before reading any column, which is why both are synchronized.
 * Rows whose sender id matches the given user's id get the self layout and all other rows get the
 * others layout. notifyData swaps in a freshly queried cursor, and long presses copy the message
 * text to the clipboard.
 */
package lib.wallstreetenglish.dc.Adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.database.Cursor
import android.graphics.Typeface
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.androidsqlite.DatabaseAdapter
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.chat.ChatHelper
import lib.wallstreetenglish.dc.chat.ChatTextView
import lib.wallstreetenglish.dc.chat.UserTagging
import lib.wallstreetenglish.dc.model.UserData
import lib.wallstreetenglish.dc.utils.AppConstants

/**
 * type selects which chat ChatHelper loads, and it also decides whether sender names appear,
 * because names are shown only for the public chat.
 */
class MessageIndividualAdapter(context: Context, private var type: String, userData: UserData) : RecyclerView.Adapter<MessageIndividualAdapter.CustomView>() {

    private var context: Context? = null
    private var cursor: Cursor? = null
    private var inflater: LayoutInflater
    private val regularTypeface: Typeface
    private val semiTypeface: Typeface
    private var userData: UserData? = null

    inner class CustomView(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {

        var msgTxt: ChatTextView = itemView.findViewById<View>(R.id.txt_message) as ChatTextView
        var bubble: View = itemView.findViewById(R.id.bubble)
        /**
         * Only OTHERS holders look this up, so it stays null for SELF rows.
         */
        var nameTxt: TextView? = null

        init {

            when (viewType) {
                SELF -> {
                }
                OTHERS -> nameTxt = itemView.findViewById<View>(R.id.txt_name) as TextView?
            }
        }
    }

    init {
        this.context = context
        // The first query runs here, and getItemCount dereferences the result with !!, so a null
        // cursor would throw on the first count.
        this.cursor = ChatHelper.getINSTANCE(context).getChat(type)
        inflater = LayoutInflater.from(context)
        regularTypeface = Typeface.createFromAsset(context.assets, "fonts/proximanova_reg.ttf")
        semiTypeface = Typeface.createFromAsset(context.assets, "fonts/proximanova_semibold.ttf")
        this.userData = userData
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomView {

        return when (viewType) {
            SELF -> {
                CustomView(inflater.inflate(R.layout.item_self_chat, parent, false), viewType)
            }
            OTHERS -> {
                CustomView(inflater.inflate(R.layout.item_others_chat, parent, false), viewType)
            }
            else -> {
                CustomView(inflater.inflate(R.layout.item_self_chat, parent, false), viewType)
            }
        }
    }

    /**
     * Moving the cursor changes state that getItemViewType also uses, so both methods lock on the
     * adapter to stop one from reading a row that the other has moved.
     */
    @Synchronized
    override fun onBindViewHolder(holder: CustomView, position: Int) {

        // Every column read below refers to this row only because the cursor has moved here first.
        cursor!!.moveToPosition(position)

        val taggedToId: String? = cursor!!.getString(cursor!!.getColumnIndex(DatabaseAdapter.KEY_MESSAGE_TAGGED_TO))
        var taggedTo: String? = null

        // If the tag names the current app user, their full name comes from the app's own user
        // data. Any other id is looked up in UserTagging's chatUsersList.
        if (taggedToId.equals(ApplicationClass.getInstance()!!.userDataInstance.userId, ignoreCase = true))
            taggedTo = ApplicationClass.getInstance()!!.userDataInstance.getFullName(
                    ApplicationClass
                            .getInstance()!!
                            .userDataInstance
                            .userId)
        else {
            taggedTo = UserTagging
                    .getInstance()
                    .chatUsersList.get(cursor!!
                    .getString(cursor!!.getColumnIndex(DatabaseAdapter.KEY_MESSAGE_TAGGED_TO)))
        }
        val messgae: String = cursor!!.getString(cursor!!.getColumnIndex(DatabaseAdapter.KEY_MESSAGE_TEXT))

        // A null or empty name means the message has no usable tag, so the raw text is shown
        // unchanged.
        if (taggedTo == null || taggedTo.equals("", ignoreCase = true))
            holder.msgTxt.setText(messgae)
        else {

            // Bold name of the tagged user, followed by the message without its leading @mention
            var newMesgase: String? = "@<B>$taggedTo</B> "
            // Only the first "@name" is removed, with the trimmed name matched literally. For
            // example, tagged "Ana" and text "@Ana hi" gives "@<B>Ana</B>  hi".
            newMesgase += messgae.replaceFirst("@" + taggedTo.trim { it <= ' ' }, "")

            holder.msgTxt.setText(newMesgase)
        }

        holder.msgTxt.setTypeface(regularTypeface)

        // This moves the cursor to the same position again, so it does not disturb the reads
        // above.
        when (getItemViewType(position)) {
            SELF -> {
            }
            OTHERS -> {

                // For example, a public chat shows each other sender's name in semibold, while
                // private chats hide the name view.
                if (type.equals(AppConstants.KEY_PUBLIC_CHAT, ignoreCase = true)) {
                    if (holder.nameTxt != null) {
                        holder.nameTxt!!.visibility = View.VISIBLE
                    }

                    if (holder.nameTxt != null) {
                        holder.nameTxt!!.typeface = semiTypeface
                    }
                    if (holder.nameTxt != null)
                        // The sender id from this row is passed to getFirsTeacherName. If userData
                        // is null, the name text becomes null.
                        holder.nameTxt!!.text = if (userData != null) userData!!.getFirsTeacherName(cursor!!.getString(cursor!!.getColumnIndex(DatabaseAdapter.KEY_MESSAGE_SENDER_ID))) else null

                } else {
                    if (holder.nameTxt != null) {
                        holder.nameTxt!!.visibility = View.GONE
                    }
                }
            }
        }
        // Listeners are set again on every bind so that each closure captures the holder currently
        // showing this row.
        holder.msgTxt.setOnLongClickListener { view ->
            copyPaste(holder, view)

            true
        }
        // Tapping restores link handling, which copyPaste clears on a long press, and then calls
        // open().
        holder.msgTxt.setOnClickListener { v ->
            holder.msgTxt.setMovementMethod(LinkMovementMethod.getInstance())
            holder.msgTxt.open()
        }
        holder.bubble.setOnClickListener { view ->
            holder.msgTxt.setMovementMethod(
                    LinkMovementMethod.getInstance())
            holder.msgTxt.open()
        }
        holder.bubble.setOnLongClickListener { view ->
            copyPaste(holder, view)

            true
        }
        // The row's position is exposed as its content description.
        holder.itemView.contentDescription = position.toString()
        holder.itemView.setOnLongClickListener { view ->
            copyPaste(holder, view)

            true
        }
    }

    private fun copyPaste(holder: CustomView, v: View) {
        // Link handling is dropped so that a long press does not also count as a link click.
        holder.msgTxt.setMovementMethod(null)
        val clipboard: ClipboardManager = v.context
                .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // findViewById also matches the view itself, so a long press on msgTxt copies its own
        // displayed text.
        val myClip = ClipData.newPlainText("label", (v.findViewById<View>(R.id.txt_message) as TextView).text)
        clipboard.setPrimaryClip(myClip)
        Toast.makeText(v.context, "Message copied.", Toast.LENGTH_SHORT).show()
    }

    override fun getItemCount(): Int {
        return cursor!!.count
    }

    @Synchronized
    override fun getItemViewType(position: Int): Int {

        cursor!!.moveToPosition(position)

        // Sender ids are compared ignoring case. When userData is null, any non-null sender id
        // makes the row OTHERS.
        if (cursor!!.getString(
                        cursor!!.getColumnIndex(DatabaseAdapter.KEY_MESSAGE_SENDER_ID))
                        .equals(userData?.userId, ignoreCase = true)) {

            return SELF
        } else {
            return OTHERS
        }
    }

    /**
     * The new cursor is installed and the list is notified before the old cursor is closed, so the
     * adapter never reads from a closed cursor. The old one is closed only when it is a different
     * object.
     */
    fun notifyData() {
        val oldCursor = cursor
        cursor = ChatHelper.getINSTANCE(context).getChat(type)
        notifyDataSetChanged()
        if (oldCursor !== cursor) oldCursor?.close()
    }

    companion object {

        private val TAG = MessageIndividualAdapter::class.java.simpleName
        /**
         * These are view-type ids, and every row gets one of these two.
         */
        private val SELF = 1
        private val OTHERS = 2
    }
}
