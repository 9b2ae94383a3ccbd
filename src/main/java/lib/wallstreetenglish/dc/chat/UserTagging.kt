/*
 * Keeps the list of other chat participants that a user can tag with an "@name" prefix, and strips
 * a recognised tag from the text. One shared instance is reached through the companion's
 * getInstance. createChatUserArray rebuilds a map from user id to display name out of the app's
 * user data, and generateTheUsersListForTagging then turns those names into "@name " strings in
 * chatUsersListCopy. getMessage matches only against that copy, so both methods must run first.
 * validateUserTagging decides from the typed text whether tagging should show.
 */
package lib.wallstreetenglish.dc.chat

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.view.View
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.model.JoiningOrderStudentVideo

class UserTagging {

    val chatUsersList: HashMap<String, String> = HashMap()
    var chatUsersListCopy: ArrayList<String> = arrayListOf()
    var currentTaggedUserId = ""
        set(value) {
            field = value ?: ""
        }
    private var showTagging = false

    companion object {
        private var mInstance: UserTagging? = null
        private val TAG = UserTagging::class.java.simpleName

        @get:JvmName("instance")
        val instance get() = getInstance()

        /**
         * Creates a new instance on the first call and after clearUserTagging has dropped the old
         * one. Otherwise it returns the same instance.
         */
        fun getInstance(): UserTagging {
            if (mInstance == null) {
                mInstance = UserTagging()
            }
            return mInstance!!
        }

        fun convertViewToDrawable(view: View): Any {
            // UNSPECIFIED lets the view take its own wanted size. If that size is zero in either
            // dimension, Bitmap.createBitmap throws.
            val spec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED)
            view.measure(spec, spec)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            val b = Bitmap.createBitmap(view.measuredWidth,
                    view.measuredHeight,
                    Bitmap.Config.ARGB_8888)
            val c = Canvas(b)
            c.translate(-view.scrollX.toFloat(), -view.scrollY.toFloat())
            view.draw(c)
            view.isDrawingCacheEnabled = true
            val cacheBmp = view.drawingCache
            val viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true)
            view.destroyDrawingCache()
            return BitmapDrawable(viewBmp)
        }
    }

    fun showTagging(): Boolean {
        return showTagging
    }

    fun createChatUserArray() {
        // Rebuilt from scratch on each call. The teacher is stored as "Teacher ", the current user
        // is skipped by a case-insensitive id match, and the first entry for an id wins.
        chatUsersList.clear()
        if (ApplicationClass.getInstance()!!.userDataInstance.isTeacherJoined) {
            if (!chatUsersList.containsKey(ApplicationClass.getInstance()!!.userDataInstance.getTeacherId())) {
                chatUsersList.put(ApplicationClass.getInstance()!!.userDataInstance.getTeacherId(), "Teacher ")

            }
        }
        for (obj: JoiningOrderStudentVideo in ApplicationClass.getInstance()!!.userDataInstance.joinedStudents) {
            if (!obj.userId.equals(ApplicationClass.getInstance()!!.userDataInstance.userId, ignoreCase = true)) {
                if (!chatUsersList.containsKey(obj.userId)) {
                    chatUsersList.put(obj.userId, "${ApplicationClass.getInstance()!!.userDataInstance.getFullName(obj.userId)!!} ")
                }
            }
        }

    }

    /**
     * If the message starts with a known "@name" tag, returns the text after the tag;
     * otherwise returns the message unchanged. The message is split into at most two parts.
     */
    fun getMessage(msg: String): String {
        // For "@Teacher hello there", the split gives "@Teacher" and "hello there". "@Teacher " is
        // in the copy list, so "hello there" is returned.
        val messageTokens = msg.split(" ".toRegex(), 2).toTypedArray()
        var message = msg
        if (messageTokens.size > 1) {
            val name = messageTokens[0]
            val messageTag = messageTokens[1]
            if (name.length > 1) {
                if (name.substring(0, 1).equals("@", ignoreCase = true)) {
                    if (chatUsersListCopyAsList().contains("$name ")) {
                        message = messageTag
                    }
                }
            }
        }
        return message
    }

    /**
     * Splits the message into the first word and the rest; always returns an empty tag.
     */
    fun getTag(msg: String): String {
        val messageTokens = msg.split(" ".toRegex(), 2).toTypedArray()
        val name = messageTokens[0]
        val message = messageTokens.getOrElse(1) { "" }
        if (!getInstance().currentTaggedUserId.equals("", ignoreCase = true)) {
            return ""
        } else {
            if (name.substring(0, 1).equals("@", ignoreCase = true)) {
                chatUsersListCopyAsList().contains(name)
            }
        }
        return ""
    }


    fun validateUserTagging(message: String) {
        if (message!="" && message.isNotEmpty()) {
            val msg = message[0]
            // Tagging shows only for a leading '@' and only if there is someone to tag. Empty text
            // always turns it off.
            if (msg == '@' && chatUsersList.size > 0) {
                showTagging = true
            } else {
                showTagging = false
            }
        }
        else {
            showTagging = false
        }
    }

    fun <T, E> getKeyByValue(map: Map<T, E>, value: E): T? {
        // Returns the first match in the map's iteration order. With a HashMap that order is
        // unspecified when several keys share the value.
        for (entry in map.entries) {
            if (value == entry.value) {
                return entry.key
            }
        }
        return null
    }

    fun chatUsersListCopyAsList(): List<String> {
        return chatUsersListCopy
    }

    /**
     * Adds an "@name" entry for every chat user not yet in the tagging list
     */
    fun generateTheUsersListForTagging() {
        // Only appends, so names from earlier rebuilds stay until the instance is cleared. The
        // contains check keeps duplicates out, so two users with the same name share one entry.
        for (key in chatUsersList.keys) {
            if (!chatUsersListCopy.contains("@" + chatUsersList[key]!!)) {
                chatUsersListCopy.add("@" + chatUsersList[key]!!)
            }
        }
    }

    fun clearUserTagging() {
        mInstance = null
    }
}
