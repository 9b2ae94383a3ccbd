package lib.wallstreetenglish.dc.chat

import android.content.Context
import android.database.Cursor
import android.util.Log

import java.util.Calendar
import java.util.Collections

import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.VideoAudio.VideoAudioData
import lib.wallstreetenglish.dc.VideoAudio.opentok.VideoAudioOpentokHelper
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.androidsqlite.DatabaseAdapter
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.fragment.ChatFragment
import lib.wallstreetenglish.dc.fragment.ChatListFragment
import lib.wallstreetenglish.dc.interfaces.ChatInterface
import lib.wallstreetenglish.dc.model.UserData
import lib.wallstreetenglish.dc.notification.NotificationData
import lib.wallstreetenglish.dc.utils.AppConstants

import org.json.JSONException
import org.json.JSONObject

class ChatHelper private constructor(context: Context) : VideoAudioOpentokHelper.Signal {
    private var databaseAdapter: DatabaseAdapter? = null
    private var context: Context? = null
    private var userData: UserData? = null
    var chatInserted: ChatInterface? = null
    private var retryingInsert = false

    init {
        databaseAdapter = DatabaseAdapter(context)
        notificationCount = HashMap()
    }

    override fun messageReceived(type: String?, message: String?) {
        Log.d(TAG, "data :$message type : $type")
        ApplicationClass.fileLogger!!.i(
            javaClass.simpleName,
            "data : $message type : $type"
        )
        try {
            val jsonObject = JSONObject(message)
            if (type.equals("textChat", true)) {
                if (!jsonObject.getJSONObject("sender").getString("id")
                        .equals(userData!!.userId, ignoreCase = true)
                ) {
                    getINSTANCE(context).insertChat(jsonObject)
                    val recipient = getRecipient(jsonObject)
                    if (chatInserted != null)
                        chatInserted!!.chatInserted(recipient)
                    triggerNotificationChat(recipient)
                    DashboardActivity.activity!!.updateNotification()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun updateDatabaseContext(context: Context) {
        databaseAdapter = DatabaseAdapter(context)
        this.context = context
    }

    fun setChatListener() {
        DashboardActivity.activity!!.videoAudioWrapper.setChatListener(this)
    }

    // Unsent message text per recipient, created on first use.
    private fun getMessageBackUp(): HashMap<String, String> {
        if (messageBackUp == null) {
            messageBackUp = HashMap()
        }
        return messageBackUp as HashMap<String, String>
    }

    fun erase() {
        instance = null
        databaseAdapter!!.close()
        databaseAdapter = null
    }

    fun insertChat(jsonObject: JSONObject) {
        try {
            if (databaseAdapter == null)
                databaseAdapter = if (context != null) DatabaseAdapter(context!!) else null
            databaseAdapter!!.insertMessage(
                jsonObject.getString("recipient"),
                jsonObject.getJSONObject("sender").getString("id"),
                jsonObject.getString("text"),
                jsonObject.getString("taggedTo"),
                jsonObject.getLong("sentOn")
            )
        } catch (e: Exception) {
            databaseAdapter = if (context != null) DatabaseAdapter(context!!) else null
            if (!retryingInsert) {
                retryingInsert = true
                try {
                    insertChat(jsonObject)
                } finally {
                    retryingInsert = false
                }
            }
            e.printStackTrace()
        }

    }

    fun getChat(recipient: String): Cursor {
        if (databaseAdapter == null)
            databaseAdapter = if (context != null) DatabaseAdapter(context!!) else null
        return databaseAdapter!!.getMessage(recipient, userData!!.userId)
    }

    fun hasNotification(): Boolean {
        for (count in notificationCount!!.values) {
            if (count > 0)
                return true
        }
        return false
    }

    fun notificationCount(recipient: String): Int {
        try {
            if (notificationCount != null) {
                if (notificationCount!!.containsKey(recipient)) {
                    Log.d(TAG, recipient + " " + notificationCount!![recipient])
                    return notificationCount!![recipient]!!
                }
            }
            return 0
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return 0
    }

    @Synchronized
    fun incrementNotificationCount(recipient: String) {
        Log.d(TAG, "incrementNotificationCount $recipient")
        if (notificationCount!!.containsKey(recipient))
            notificationCount!![recipient] = notificationCount!![recipient]!! + 1
        else
            notificationCount!![recipient] = 1
        Log.d(TAG, "incrementNotificationCount $recipient" + notificationCount(recipient))
    }

    fun removeNotificationCount(recipient: String) {
        notificationCount!![recipient] = 0
    }

    fun getLastMessage(recipient: String): String {
        return if (databaseAdapter == null)
            ""
        else
            databaseAdapter!!.getLastMessage(recipient, userData!!.userId)
    }

    fun getTaggedUserIdFromLastMessage(recipient: String): String {
        return if (databaseAdapter == null)
            ""
        else
            databaseAdapter!!.getLastTaggedUserId(recipient, userData!!.userId)
    }

    fun getMessage(recipient: String): String {
        return if (getMessageBackUp().containsKey(recipient)) {
            getMessageBackUp()[recipient]!!
        } else {
            getMessageBackUp()[recipient] = ""
            ""
        }
    }

    fun setMessage(recipient: String, message: String) {
        getMessageBackUp()[recipient] = message
    }

    fun setChatDataUserData(context: Context, response: JSONObject, userId: String) {
        try {
            this.context = context
            val chatData = response.getJSONObject("data")
                .getJSONObject("dcAppData")
                .getJSONObject("chatData")
            val publicChat = chatData.getJSONArray("publicChat")
            Log.d(TAG, "publicChat " + publicChat.toString())
            databaseAdapter = DatabaseAdapter(context)
            for (i in 0 until publicChat.length()) {
                val jsonObject = publicChat.getJSONObject(i)
                insertChat(jsonObject)
            }
            val privateChat = chatData.getJSONObject("privateChat")
            insertPrivateChat(privateChat, userId)

            val countJson = chatData.getJSONObject("notificationCount").getJSONObject(userId)
            notificationCount!!.clear()
            for (key in countJson.keys()) {
                Log.d(TAG, " key : " + key + " : " + countJson.getInt(key))
                notificationCount!![key] = countJson.getInt(key)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    @Throws(JSONException::class)
    private fun insertPrivateChat(jsonObject: JSONObject, userId: String) {
        val keys = jsonObject.keys()
        val sortedList = ArrayList<JSONObject>()
        while (keys.hasNext()) {
            val key = keys.next()
            Log.d(TAG, " key : " + key)
            val userSendJsonArray = jsonObject.getJSONArray(key)
            Log.d(TAG, " userSendJsonArray : " + userSendJsonArray.toString())
            for (i in 0 until userSendJsonArray.length()) {
                val json = userSendJsonArray.getJSONObject(i)
                if (isChatCurrentUser(json, userId)) {
                    Log.d(TAG, "private Chat inserted " + json.toString())
                    sortedList.add(json)
                }
            }
        }
        Collections.sort(sortedList, object : Comparator<JSONObject> {
            private val KEY_TIME = "sentOn"
            override fun compare(a: JSONObject, b: JSONObject): Int {
                var valA = ""
                var valB = ""

                try {
                    valA = a.getString(KEY_TIME)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return valA.compareTo(valB)
                }

                try {
                    valB = b.getString(KEY_TIME)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                return valA.compareTo(valB)


            }
        })
        for (json in sortedList) {
            insertChat(json)
        }
    }

    @Throws(JSONException::class)
    private fun isChatCurrentUser(jsonObject: JSONObject, userId: String): Boolean {
        return jsonObject.getString("recipient").equals(
            userId,
            ignoreCase = true
        ) || jsonObject.getJSONObject("sender").getString("id").equals(
            userId,
            ignoreCase = true
        )
    }

    private fun triggerNotificationChat(recipient: String) {
        val fragment = DashboardActivity.activity!!.supportFragmentManager.findFragmentById(R.id.frame_container)
        if (fragment != null) {
            if (fragment is ChatFragment || fragment is ChatListFragment) {
                if (fragment is ChatFragment) {
                    if (fragment.type.equals(recipient, ignoreCase = true)) {
                        getINSTANCE(DashboardActivity.activity)
                            .removeNotificationCount(recipient)
                        DashboardActivity.activity!!.socketBridge!!.updateNotificationCountInServerDB(
                            userData!!.activityId, userData!!.userId,
                            recipient, 0
                        )
                        if (chatInserted == null)
                            fragment.toScrollBottom()
                    } else {
                        incrementNotificationCount(recipient)
                        DashboardActivity.activity!!.notificationLayout!!.addNotification(
                            NotificationData.Type.MESSAGE,
                            "", 0f
                        )
                    }

                } else if (fragment is ChatListFragment) {
                    incrementNotificationCount(recipient)
                }
            } else {
                incrementNotificationCount(recipient)
                DashboardActivity.activity!!.notificationLayout!!.addNotification(
                    NotificationData.Type.MESSAGE,
                    "", 0f
                )
            }
        }
    }

    private fun getRecipient(jsonObject: JSONObject): String {
        return try {
            if (jsonObject.getString("recipient").equals(
                    AppConstants.KEY_PUBLIC_CHAT,
                    ignoreCase = true
                )
            ) AppConstants.KEY_PUBLIC_CHAT else jsonObject.getJSONObject("sender").getString("id")
        } catch (e: JSONException) {
            e.printStackTrace()
            AppConstants.KEY_PUBLIC_CHAT
        }

    }

    fun sendMessage(context: Context, recipient: String, message: String, tag: String) {
        this.context = context
        sendSignal(recipient, tag, userData!!.userId, message)
        DashboardActivity.activity!!.socketBridge!!.storeMessageSentInServerDB(
            userData!!.activityId, tag,
            userData!!.userId, message, recipient
        )
    }

    private fun sendSignal(recipient: String, taggedTo: String, sender: String, message: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("publish", true)
            jsonObject.put("sentOn", Calendar.getInstance().timeInMillis)
            jsonObject.put("recipient", recipient)
            jsonObject.put("taggedTo", taggedTo)
            val senderData = JSONObject()
            senderData.put("id", sender)
            jsonObject.put("sender", senderData)
            jsonObject.put("text", message)
            insertChat(jsonObject)
            if (recipient.equals(AppConstants.KEY_PUBLIC_CHAT, ignoreCase = true)) {
                DashboardActivity.activity!!.videoAudioWrapper.sendSignal(
                    jsonObject.toString()
                )
            } else
                DashboardActivity.activity!!.videoAudioWrapper.sendSignal(
                    jsonObject.toString(),
                    getConnection(recipient)!!
                )
            ApplicationClass.fileLogger!!.i(javaClass.simpleName, "Send message $jsonObject")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun removeNotification(recipient: String) {
        removeNotificationCount(recipient)
        DashboardActivity.activity!!.socketBridge!!.updateNotificationCountInServerDB(
            userData!!.activityId,
            userData!!.userId,
            recipient, 0
        )
    }

    private fun getConnection(recipient: String): VideoAudioData? {

        for (connection in DashboardActivity.activity!!.videoAudioWrapper.mVideoAudioDatas) {
            if (connection.name.equals(recipient, ignoreCase = true))
                return connection
        }
        return null
    }

    fun isChatEnable(recipient: String): Boolean {
        if (userData!!.getUserOnlineStatus(recipient)) {
            if (recipient.equals(AppConstants.KEY_PUBLIC_CHAT, ignoreCase = true))
                return true
            else {
                for (connection in DashboardActivity.activity!!.videoAudioWrapper.mVideoAudioDatas) {
                    if (connection.name.equals(recipient, ignoreCase = true))
                        return true
                }
            }
        }
        return false
    }

    companion object {
        private val TAG = ChatHelper::class.java.simpleName
        private var instance: ChatHelper? = null
        private var messageBackUp: HashMap<String, String>? = null
        private var notificationCount: HashMap<String, Int>? = null

        fun removeMessageBackUp() {
            messageBackUp = null
        }

        fun getINSTANCE(context: Context?): ChatHelper {
            if (instance == null) {
                instance = if (context != null) ChatHelper(context) else null
            }
            instance!!.context = context
            instance!!.userData = (context!!.applicationContext as ApplicationClass).userDataInstance
            return instance as ChatHelper
        }

        fun removeInstance() {
            instance = null
        }
    }


}
