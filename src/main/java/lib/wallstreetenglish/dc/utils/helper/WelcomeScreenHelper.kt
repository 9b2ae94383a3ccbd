/*
 * Decides, after sign-in or a schedule fetch, whether the user goes to the welcome screen, the
 * class dashboard, the session-end screen or login, and builds the data those screens read. There
 * are two entry paths. openWelcomeScreen either redirects from cached user data, or fetches the
 * schedule and passes it through redirect, checkCurrentClass and the login call. getLoginData logs
 * in for a given class directly. When they succeed, both paths end in updateData or
 * setDataAndStartActivity, which either hand a bundle to an already open WelcomeScreenActivity or
 * start the target activity with the same key/value extras. The object keeps state across calls:
 * the userData snapshot, the isFromUrl flag that picks where getClassList takes classes from, and
 * didCurrentSessionEnded; server time and the start countdown are pushed into the ServerTime and
 * WaitTimeToSessionStart singletons along the way.
 */
package lib.wallstreetenglish.dc.utils.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import lib.wallstreetenglish.dc.Adapter.ScheduleAdapter
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.activity.LoginActivity
import lib.wallstreetenglish.dc.activity.SessionEndActivity
import lib.wallstreetenglish.dc.activity.WelcomeScreenActivity
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.interfaces.WebServiceListener
import lib.wallstreetenglish.dc.model.UpcomingClass
import lib.wallstreetenglish.dc.model.UserData
import lib.wallstreetenglish.dc.model.UserIdamData
import lib.wallstreetenglish.dc.utils.AppConstants
import lib.wallstreetenglish.dc.utils.Dialog
import lib.wallstreetenglish.dc.utils.SharedPreference
import lib.wallstreetenglish.dc.utils.timer.ServerTime
import lib.wallstreetenglish.dc.utils.timer.WaitTimeToSessionStart
import lib.wallstreetenglish.dc.webservices.WebService
import org.json.JSONArray
import org.json.JSONObject

object WelcomeScreenHelper {
    /**
     * Keys under which getBundleData stores its values; the same keys become Intent extras in
     * setDataAndStartActivity or Bundle entries in setData.
     */
    val SCHEDULE_DATA = "intent_schedule_data"
    val CLASS_UNAVAILABLE = "intent_schedule_unavailable"
    val STUDENT_EXPELLED = "intent_expel"
    val SESSION_ENDED = "intent_session_ended"
    val NO_CLASS_ERROR = "intent_no_class_error"
    private val TAG: String
    private val classType: ArrayList<String>
    /**
     * Read by checkCurrentClass and getNextUpcomingClass: when true, the schedule's first class is
     * treated as the session that just ended, and is either skipped or answered with a refreshed
     * schedule.
     */
    var didCurrentSessionEnded = false
    /**
     * Set to true by getLoginData and back to false by openWelcomeScreen and clearUrl;
     * getClassList uses it to choose between parsing the fetched schedule and building one entry
     * from userData.
     */
    private var isFromUrl: Boolean = false

    var index=0
    /**
     * Snapshot of the application's user data, taken in openWelcomeScreen or getLoginData. The
     * class-detail builders, redirect, and getNextUpcomingClass (when didCurrentSessionEnded is
     * set) dereference it with !!, so one of those two entry methods must run first or they throw.
     */
    private var userData:UserData?=null
    init {
        TAG = WelcomeScreenHelper::class.java.simpleName
        classType = ArrayList()
    }

    /**
     * Returns the current instant in epoch milliseconds; the UTC time zone on the Calendar affects
     * only its field views, not the millisecond value. redirect falls back to this when the
     * server-time calculation throws.
     */
    fun getCurrentTime(): Long {

        val currentLocalTime = Date()

        val calendar = Calendar.getInstance()
        calendar.timeZone = TimeZone.getTimeZone("UTC")
        calendar.time = currentLocalTime

        return calendar.time.time
    }

    /**
     * Builds the current session's class entry from userData, with a fixed class type and unit "1"
     * but userData's own id and start time.
     */
    fun getCurrentClassDetailsForQuickslot(): UpcomingClass {
        val upcomingClass = UpcomingClass()
        Log.d(TAG, "class id " + userData!!.activityId + " userid:" + userData!!.userId
                + " startTime:" + userData!!.sessionStartTime)

        upcomingClass.classId = userData!!.activityId
        upcomingClass.classType = "Online Encounter"
        upcomingClass.unit = "1"
        try {
            upcomingClass.startDate = userData!!.sessionStartTime
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return upcomingClass
    }

    /**
     * Copies id, type, categories, unit and start time from userData unchanged; getClassList
     * returns it as the only entry when isFromUrl is set.
     */
    private fun getCurrentClassDetailsFromGoToClass(): UpcomingClass {
        val upcomingClass = UpcomingClass()

        upcomingClass.classId = userData!!.activityId
        upcomingClass.classType = userData!!.classType
        upcomingClass.categories = userData!!.categories
        upcomingClass.unit = userData!!.unit
        upcomingClass.startDate = userData!!.sessionStartTime

        return upcomingClass

    }

    /**
     * Entry point for the schedule path. Resets isFromUrl so that later getClassList calls parse
     * the fetched schedule, and refreshes the userData snapshot before either branch reads it.
     */
    fun openWelcomeScreen(context: Context, ssdsUserId:String, userId: String, webServiceListener: WebServiceListener?) {

        Log.d(TAG, "opening welcome screen: is idam" + WelcomeScreenActivity.isIdam)
        isFromUrl = false

        userData=ApplicationClass.getInstance()!!.userDataInstance

        // Without IDAM the decision is made locally from cached user data and server time; with
        // IDAM the schedule is fetched and handed to the JSON redirect.
        if (WelcomeScreenActivity.isIdam.not()) {
            try {
                redirect(context)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {

            WebService.schedule(context, TAG, ssdsUserId, object : WebServiceListener {
                override fun response(jsonObject: JSONObject?) {

                    redirect(context,jsonObject!!,ssdsUserId,webServiceListener)

                }

                // AuthFailure shows the dialog on the current welcome screen, if one is open, and
                // is not forwarded; every other error goes to the caller's listener unchanged.
                override fun error(title: String, message: String) {
                    if (title.equals("AuthFailure", ignoreCase = true)) {
                        val activity = WelcomeScreenActivity.activity
                        activity?.let { Dialog.showAuthenticationFailureMessage(it) }
                        return
                    }
                    webServiceListener?.error(title, message)
                }
            })

        }

    }

    /**
     * Copies the schedule's elements into a fresh array. When totalItemCount is 0 the array stays
     * empty and checkCurrentClass still runs; it then sends the user to the welcome screen with
     * the schedule string "[]".
     */
    fun redirect(context: Context,jsonObject: JSONObject,ssdsUserId:String, webServiceListener: WebServiceListener?){
        var scheduleJSONArray = JSONArray()
        // Unless both status and msg match, nothing is redirected and webServiceListener receives
        // an error.
        if (jsonObject.getInt("status") == 200 && jsonObject.getString("msg").equals("Status code returned by SnB api", ignoreCase = true)) {
            if(jsonObject.getJSONObject("data").getInt("totalItemCount")>0){
                var jArray = jsonObject.getJSONObject("data").getJSONArray("elements")
                val len = jArray.length()
                for (i in 0 until len) {
                    scheduleJSONArray.put(jArray.getJSONObject(i))
                }
            }else{
                Log.d(TAG,"No schedule Class")
            }
            checkCurrentClass(context,scheduleJSONArray,ssdsUserId,webServiceListener)
        } else {
            webServiceListener?.error("Please check your internet connection and try again.", "")
        }
    }
    /**
     * Clears stored user data and shows the welcome screen with the refreshed schedule and with
     * classUnavailable, sessionEnded and isExpelled all false.
     */
    fun updateUpcomingClassAfterSessionEnd(context: Context,jsonArray: JSONArray, webServiceListener: WebServiceListener?){
        if(ApplicationClass.getInstance()!!.userDataInstance!=null){
            ApplicationClass.getInstance()!!.removeUserData()
        }
        updateData(context,getBundleData(jsonArray.toString(), false, false, false, null),true,webServiceListener)
    }
    /**
     * Works on the first schedule entry only, which getCurrentClass keeps just for codes STC01 to
     * STC04. The server clock is fetched first, stored in ServerTime and combined with the next
     * class's start time to set the WaitTimeToSessionStart countdown; only then is the session
     * code acted on. A null entry skips all of this and shows the welcome screen.
     */
    fun checkCurrentClass(context: Context,jsonArray: JSONArray, ssdsUserId:String, webServiceListener: WebServiceListener?) {
        val jsonObject = getCurrentClass(jsonArray)
        if (jsonObject != null) {
            // getDate may skip the first entry when didCurrentSessionEnded is set, so this start
            // time can belong to a later class than jsonObject.
            val startTime = getDate(jsonArray)

            Log.d(TAG, "start time" + startTime.time)
            WebService.validateServerTime(context, TAG, object : WebServiceListener {
                override fun response(timeObject: JSONObject?) {

                    Log.d(TAG, "validateServerTime $timeObject")
                    val dateFormatData = timeObject!!.getLong("timestamp")

                    // The running server-time timer is stopped before the fetched timestamp
                    // replaces its value.
                    ServerTime.getInstance().stopTimer()
                    ServerTime.getInstance().serverTime = dateFormatData
                    Log.d(TAG, "current time response" + ServerTime.getInstance().serverTime)

                    // Example: start 1000000 and server time 940000 give 60000 ms of waiting; a
                    // start already passed gives a negative value, which is stored as 0.
                    var timeLeftToStartSession = startTime.time - ServerTime.getInstance().serverTime

                    Log.d(TAG, "timeLeftToStartSession$timeLeftToStartSession")

                    if (timeLeftToStartSession > 0) {
                        WaitTimeToSessionStart.getInstance().waitTime = timeLeftToStartSession
                    } else {

                        WaitTimeToSessionStart.getInstance().waitTime = 0L
                    }

                    val code = jsonObject.getString("sessionTimeCode")
                    // STC01/STC02 show the welcome screen, STC03/STC04 log in to the class
                    when (code) {
                        "STC01", "STC02" -> {
                            Log.e(TAG, code + "To welcome screen")
                            // STC01/STC02 drop any stored user data and show the schedule with
                            // classUnavailable false; sessionEnded and isExpelled are left out of
                            // the bundle.
                            if(ApplicationClass.getInstance()!!.userDataInstance!=null){
                                ApplicationClass.getInstance()!!.removeUserData()
                            }

                            updateData(context,getBundleData(jsonArray.toString(), false, null, null, null),true,webServiceListener)

                        }

                        "STC03", "STC04" -> {
                            Log.d(TAG, "To Check and get login data")
                            // Only STC04 clears stored user data before logging in; STC03 keeps
                            // it.
                            if (code == "STC04") {

                                if(ApplicationClass.getInstance()!!.userDataInstance!=null) {
                                    ApplicationClass.getInstance()!!.removeUserData()
                                }
                            }
                            val classId1 = jsonObject.getString("classId")
                            // Logs in for the first entry's class; every login failure reaches the
                            // caller as the same connection message.
                            LoginFn.loginSplash(context, ssdsUserId, classId1, object : LoginFn.LoginSplashInterface {
                                override fun internet(title: String, message: String) {
                                    webServiceListener?.error("Please check your internet connection and try again.", "")
                                }

                                override fun success() {
                                    try {
                                        // Checks run in this order: ended session, expulsion, the
                                        // didCurrentSessionEnded refresh, self-join for STC04,
                                        // then the code itself. STC03 reaches the dashboard unless
                                        // an earlier check matched. STC04 reaches it only if the
                                        // student already joined; otherwise it loses its user data
                                        // and gets the welcome screen marked unavailable. An
                                        // exception here is only printed, so no screen opens and
                                        // the listener hears nothing.
                                        if (ApplicationClass.getInstance()!!.userDataInstance.didSessionEnded()) {
                                            // Session ended
                                            val attendenceData = getBundleData(sessionEnded = true)
                                            // Ended and expelled results pass finishActivity
                                            // false, so if the welcome screen is started anew the
                                            // caller stays open.
                                            updateData(context,attendenceData,false,webServiceListener)
                                        } else if (ApplicationClass.getInstance()!!.userDataInstance.isUserExpelled()) {
                                            val attendenceData = getBundleData(isExpelled = true)
                                            updateData(context,attendenceData,false,webServiceListener)
                                        } else {
                                            if (didCurrentSessionEnded) {
                                                Log.d(TAG, "$code session ended")
                                                updateUpcomingClassAfterSessionEnd(context,jsonArray,webServiceListener)
                                            } else if (code == "STC04" && ApplicationClass.getInstance()!!.userDataInstance.isSelfStudentJoined) {
                                                Log.d(TAG, "$code self joined")
                                                setDataAndStartActivity(context, DashboardActivity::class.java, null, true)
                                            } else {
                                                Log.d(TAG, "$code welcome")
                                                if (code == "STC04") {
                                                    ApplicationClass.getInstance()!!.removeUserData()
                                                    val attendenceData = getBundleData(scheduleData =jsonArray.toString(), classUnavailable = true)
                                                    updateData(context,attendenceData,true,webServiceListener)

                                                } else {
                                                    setDataAndStartActivity(context, DashboardActivity::class.java, null, true)

                                                }
                                            }
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                }

                                override fun error(error: LoginFn.ERROR) {
                                    webServiceListener?.error("Please check your internet connection and try again.", "")
                                }
                            })
                        }
                    }

                }

                // AuthFailure casts context to Activity for the dialog, so this path needs an
                // Activity context; other errors reach the listener as a connection message.
                override fun error(title: String, message: String) {
                    if (title.equals("AuthFailure", ignoreCase = true)) {

                        Dialog.showAuthenticationFailureMessage(context as Activity)

                    } else {
                        webServiceListener?.error("Please check your internet connection and try again.", "")
                    }
                }
            })
        } else {

            // No usable current class (an empty schedule or a code outside STC01 to STC04): show
            // the welcome screen with the schedule and classUnavailable false.
            Log.e(TAG, "inside else jsonobject null ")
            updateData(context, getBundleData(jsonArray.toString(), false, null, null, null), true,webServiceListener)
        }
    }

    /**
     * Returns the first entry only if its sessionTimeCode is STC01 to STC04; an empty array, STC05
     * or any other code gives null. Later entries are never inspected, and a missing
     * sessionTimeCode makes getString throw.
     */
    fun getCurrentClass(jsonArray: JSONArray):JSONObject?{

        var jsonObject:JSONObject?=null
        if(jsonArray.length()>0) {
            jsonObject=jsonArray.getJSONObject(0)
            val code = jsonObject.getString("sessionTimeCode")
            when(code){
                "STC01" -> Log.d(TAG, "To welcome screen")
                "STC02" -> Log.d(TAG, "To welcome screen")
                "STC03" -> Log.d(TAG, "To Dashboard")
                "STC04" -> Log.d(TAG, "To Check and get login data")
                "STC05" ->   {
                    Log.d(TAG, "To welcome screen")
                    return null
                }
                else -> return null
            }
        }

        return jsonObject

    }
    /**
     * Parses every entry with getUpcomingClassFromJson, passing the current welcome activity so
     * start times can come from userData. A failing entry stops the loop, and the classes parsed
     * before it are returned; a null list gives an empty list.
     */
    fun getClassListIdam(scheduleList: JSONArray?): ArrayList<UpcomingClass> {
        val arrayList = ArrayList<UpcomingClass>()

        if (scheduleList != null) {

            try {
                for (i in 0 until scheduleList.length()) {
                    val jobject_class = scheduleList.getJSONObject(i)
                    val upcomingClass = getUpcomingClassFromJson(jobject_class, WelcomeScreenActivity.activity)
                    arrayList.add(upcomingClass)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        return arrayList
    }

    /**
     * Maps one schedule entry field by field without the start-date conversion of
     * getUpcomingClassFromJson, so startDate keeps the raw string. getString and getJSONArray
     * throw on missing keys, so a missing unit or categories field aborts the call.
     */
    fun convertJsonToObject(jsonObject:JSONObject):UpcomingClass{

        val jsonArray: JSONArray
        var upcomingClass = UpcomingClass()
        var ja: JSONArray
        var categories = ArrayList<String>()

        jsonArray =jsonObject.getJSONArray("categories")
        val len = jsonArray.length()
        for (i4 in 0 until len) {
            categories.add(jsonArray.getString(i4))
        }
        upcomingClass.categories = categories
        upcomingClass.classId = jsonObject.getString("classId")
        upcomingClass.classType = jsonObject.getString("classType")
        upcomingClass.duration = jsonObject.getInt("duration")
        upcomingClass.sessionTimeCode = jsonObject.getString("sessionTimeCode")
        upcomingClass.startDate = jsonObject.getString("startDate")

        if (jsonObject.getString("unit") != null) {
            upcomingClass.unit = jsonObject.getString("unit")
        }
        ja = jsonObject.getJSONArray("categories")
        if (ja != null) {
            categories = ArrayList()
            val len = ja.length()
            for (j in 0 until len) {
                categories.add(ja.getString(j))
                Log.d(TAG, "category" + ja.getString(j))
                upcomingClass.categories = categories
            }
        }

        return upcomingClass
    }



    /**
     * Same mapping as convertJsonToObject except for startDate, which either reuses userData's
     * session start or becomes epoch milliseconds as a decimal string. The userData property is
     * copied into a local val so the smart cast holds through the check.
     */
    fun getUpcomingClassFromJson(jsonObject: JSONObject, activity: Activity?): UpcomingClass {
        val upcomingClass = UpcomingClass()
        val categories = ArrayList<String>()

        val categoriesJO = jsonObject.getJSONArray("categories")

        for (i in 0 until categoriesJO.length()) {
            categories.add(categoriesJO.getString(i))

        }
        upcomingClass.categories = categories

        upcomingClass.classId = jsonObject.getString("classId")
        Log.d(TAG, "classId" + upcomingClass.classId)

        upcomingClass.classType = jsonObject.getString("classType")

        upcomingClass.duration = jsonObject.getInt("duration")

        upcomingClass.sessionTimeCode = jsonObject.getString("sessionTimeCode")
        val userData = userData
        // On the welcome screen with available user data, the session start time is used for
        // that session's class. Otherwise startDate is parsed as GMT into epoch milliseconds. A
        // parse failure leaves startDate unset.
        if (activity != null && activity is WelcomeScreenActivity && userData != null && !userData.isUnAvailable
                && upcomingClass.classId.equals(userData.activityId, ignoreCase = true)) {
            upcomingClass.startDate = userData.sessionStartTime
        } else {
            try {
                // The resulting decimal string of epoch milliseconds is the form getDate later
                // converts with toLong.
                val date = ScheduleAdapter.webServiceDateFormat.parse(jsonObject.getString("startDate") + " GMT")
                upcomingClass.startDate = date.time.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        if (jsonObject.getString("unit") != null) {
            upcomingClass.unit = jsonObject.getString("unit")
        }

        val ja = jsonObject.getJSONArray("categories")
        if (ja != null) {
            val categories1 = ArrayList<String>()
            for (j in 0 until ja.length()) {
                categories1.add(ja.getString(j))
                Log.d(TAG, "category" + ja.getString(j))
                upcomingClass.categories = categories1
            }
        }



        return upcomingClass
    }

    /**
     * Returns the first class. The exception is when the current session has ended and that
     * session comes first: it is then removed from the caller's list if another class follows. The
     * list is changed in place, and an empty list throws.
     */
    fun getNextUpcomingClass(upcomingClassArrayList: ArrayList<UpcomingClass>): UpcomingClass {
        if (didCurrentSessionEnded && upcomingClassArrayList[0].classId.equals(userData!!.activityId!!, ignoreCase = true)) {
            // Example: [A, B] with A matching activityId returns B and leaves [B]; [A] alone
            // returns A.
            if (upcomingClassArrayList.size > 1)
                upcomingClassArrayList.removeAt(0)
        }

        return upcomingClassArrayList[0]
    }

    /**
     * Hours are shown only when at least one hour remains. For example, 125000 ms gives "02:05",
     * and 3725000 ms (1 h 2 min 5 s) gives "1:02:05".
     */
    fun formatRemainingTime(remainingMillSeconds: Long): String {
        val millis = remainingMillSeconds
        val hours = TimeUnit.MILLISECONDS.toHours(millis)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60

        // Minutes and seconds are zero-padded to two digits but hours are not, so one hour shows
        // as "1:00:00" and ten hours as "10:00:00".
        val min = String.format("%02d", minutes)
        val sec = String.format("%02d", seconds)
        if (hours > 0) {
            return "$hours:$min:$sec"
        }
        return "$min:$sec"
    }

    /**
     * Decides from cached data alone. Time left is session start minus server time, or minus the
     * local clock if that calculation throws. A student who has not joined and has at least 60000
     * ms left gets the welcome screen for the current class, and the caller is finished; otherwise
     * the dashboard opens and the caller stays.
     */
    private fun redirect(context: Context) {
        Log.d(TAG, "validateServerTime " + ServerTime.getInstance().serverTime)
        var timeLeft:Long
        try {
            Log.d(TAG, "inside try current time "+ServerTime.getInstance().serverTime)
            timeLeft = (userData!!.sessionStartTime.toLong() - ServerTime.getInstance().serverTime)
            Log.d(TAG, "inside try" + timeLeft)
        } catch (e: Exception) {
            e.printStackTrace()
            timeLeft = (userData!!.sessionStartTime.toLong() - getCurrentTime())
            Log.d(TAG, "inside catch" + timeLeft)
        }

        // Setting the Calendar to timeLeft and reading c.time.time gives timeLeft back unchanged,
        // so the check compares raw remaining milliseconds: 59999 goes to the dashboard, 60000 to
        // the welcome screen.
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        c.timeInMillis = timeLeft
        Log.e(TAG, "time left for class " + userData!!.sessionStartTime.toLong())
        Log.e(TAG, "time left for class " + c.time.time + " < 60000")

        Log.e(TAG, "isSelfStudentJoined() " + ApplicationClass.getInstance()!!.userDataInstance.isSelfStudentJoined)
        if (!ApplicationClass.getInstance()!!.userDataInstance.isSelfStudentJoined && c.time.time >= 60000) {

            setDataAndStartActivity(context, WelcomeScreenActivity::class.java, getBundleData(scheduleData =generateJsonForCurrentClass().toString(), classUnavailable = false), true)
        } else {
            Log.e(TAG, "time left for class" + c.time.time)
            setDataAndStartActivity(context, DashboardActivity::class.java, null, false)
        }

    }

    /**
     * Wraps the quick-slot class entry in a one-element array whose string form callers pass as
     * SCHEDULE_DATA.
     */
    fun generateJsonForCurrentClass(): JSONArray {
        val jsonArray = JSONArray()
        val upcomingClass = getCurrentClassDetailsForQuickslot()

        jsonArray.put(upcomingClass)
        return jsonArray
    }

    /**
     * Same as generateJsonForCurrentClass, but the entry comes from
     * getCurrentClassDetailsFromGoToClass.
     */
    fun generateJsonForGoToClass(): JSONArray {
        val jsonArray = JSONArray()
        val upcomingClass = getCurrentClassDetailsFromGoToClass()

        jsonArray.put(upcomingClass)
        return jsonArray
    }



    /**
     * Start instant of the next class. startDate must be an epoch-millisecond string because
     * toLong is applied to it directly; a null startDate throws here.
     */
    private fun getDate(jsonArray: JSONArray): Date {
        Log.d(TAG, "inside get date")
        val nextUpcomingClass = getNextUpcomingClass(getClassList(jsonArray))
        val strdate = nextUpcomingClass.startDate
        val dt = strdate!!.toLong()


        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        c.timeInMillis = dt
        return c.time
    }

    /**
     * Entry point for opening a specific class. It sets isFromUrl so getClassList builds its
     * single entry from userData, takes the snapshot from the Activity's application, and clears
     * IDAM data before logging in. The context must be an Activity; otherwise the cast throws and
     * the exception is only printed.
     */
    fun getLoginData(context: Context, userId: String, classId: String, webServiceListener: WebServiceListener) {
        try {
            isFromUrl = true
            userData = ((context as Activity).application as ApplicationClass).userDataInstance
            UserIdamData.getInstance().clearUserIdamData()

            LoginFn.loginSplash(context, userId, classId, object : LoginFn.LoginSplashInterface {
                override fun internet(title: String, message: String) {

                    webServiceListener.error("Please check your internet connection and try again.", "")
                }

                override fun success() {

                    // Order after login: an ended session opens SessionEndActivity, and expulsion
                    // shows the welcome screen flagged expelled. Otherwise the countdown is set,
                    // and the remaining wait chooses between the welcome screen, the 20-minute
                    // unavailable case and server-side class validation.
                    if (userData!!.didSessionEnded()) {

                        setDataAndStartActivity(context, SessionEndActivity::class.java, null, true)


                    } else if (userData!!.isUserExpelled()) {

                        val attendenceData = getBundleData(isExpelled = true)
                        updateData(context, attendenceData, false, webServiceListener)
                    } else {
                        // When ssdsId differs from the user id just logged in, the saved IDAM
                        // login info is cleared.
                        if (UserIdamData.getInstance().ssdsId != userId) {
                            val sharedPreference = ApplicationClass.getInstance()!!.getSharedPreferenceInstance(context)
                            sharedPreference.setClearIDAMLoginInfo()
                        }
                        // A positive wait starts the countdown; zero or negative stops it.
                        if (userData!!.waitTimeLeft > 0) {
                            WaitTimeToSessionStart.getInstance().waitTime = userData!!.waitTimeLeft
                        } else {
                            WaitTimeToSessionStart.getInstance().stopTimer()
                        }
                        Log.d(TAG, "userData.getWaitTimeLeft()" + userData!!.waitTimeLeft)
                        Log.d(TAG, "userData.getDuration()" + userData!!.duration)
                        Log.d(TAG, " userData.getRemainTimeLeft()" + userData!!.remainTimeLeft)
                        Log.d(TAG, " userData.isSelfStudentJoined()" + userData!!.isSelfStudentJoined)
                        Log.d(TAG, "( (userData.getDuration() - ( userData.getRemainTimeLeft() * 1000)) < 2400000)" + (userData!!.duration - userData!!.remainTimeLeft * 1000).toString())
                        // More than 60000 ms before start: welcome screen for the current class,
                        // with the caller kept open.
                        if (userData!!.waitTimeLeft > 60000) {
                            if (userData!!.waitTimeLeft > 0) {
                                WaitTimeToSessionStart.getInstance().waitTime = userData!!.waitTimeLeft
                            }
                            Log.d(TAG, "userData.getWaitTimeLeft() > 1")
                            updateData(context, getBundleData(scheduleData =generateJsonForCurrentClass().toString(), classUnavailable = false), false, webServiceListener)
                        } else {
                            // Not joined, the class has started and at most 20 minutes of it remain
                            if (!userData!!.isSelfStudentJoined
                                    && (userData!!.duration - userData!!.remainTimeLeft * 1000) >= userData!!.duration - 1200000
                                    && userData!!.waitTimeLeft <= 0) {
                                // Example: duration 3600000 with remainTimeLeft 1000 gives 3600000
                                // - 1000000 = 2600000, which is at least 3600000 - 1200000 =
                                // 2400000, so the welcome screen opens marked unavailable and the
                                // caller is finished.
                                Log.d(TAG, "inside else 20 mins later")

                                val attendenceData = getBundleData(scheduleData =generateJsonForCurrentClass().toString(), classUnavailable = true)
                                updateData(context, attendenceData, true, webServiceListener)
                                return
                            }
                            Log.d(TAG, "iniside else if")
                            // Reached when the student already joined, when 1 to 60000 ms remain
                            // before start, or when more than 20 minutes of the class remain. A
                            // data value of 200, or a quick-slot user id, opens the dashboard;
                            // anything else shows the welcome screen with noClassError.
                            WebService.validateClass(context, classId, userId, " ",
                                    object : WebServiceListener {
                                        override fun response(jsonObjectValClass: JSONObject?) {

                                            if (jsonObjectValClass!!.getInt("data") == 200 || AppConstants.checkQuickSlotUser(userId)) {

                                                setDataAndStartActivity(context, DashboardActivity::class.java, null, true)

                                            } else {
                                                val attendenceData = getBundleData(scheduleData =generateJsonForCurrentClass().toString(), noClassError = true)
                                                updateData(context, attendenceData, true, webServiceListener)

                                            }

                                        }

                                        override fun error(title: String, message: String) {
                                            if (title.equals("AuthFailure", ignoreCase = true)) {
                                                Dialog.showAuthenticationFailureMessage(context as Activity)
                                                return
                                            }
                                            webServiceListener.error("Please check your internet connection and try again.", "")
                                        }
                                    })

                        }

                    }

                }

                override fun error(error: LoginFn.ERROR) {
                    webServiceListener.error("Please check your internet connection and try again.", "")

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Source of classes for getDate: the parsed schedule entries normally, or one entry from
     * userData after getLoginData set isFromUrl.
     */
    fun getClassList(scheduleList: JSONArray): ArrayList<UpcomingClass> {
        Log.d(TAG, " inside getclasslist isFromUrl" + isFromUrl)
        if (!isFromUrl) {

            return getClassListIdam(scheduleList)
        } else {
            val arrayList = ArrayList<UpcomingClass>()
            arrayList.add(getCurrentClassDetailsFromGoToClass())
            return arrayList
        }
    }

    /**
     * Makes getClassList parse the schedule again instead of using userData.
     */
    fun clearUrl() {
        isFromUrl = false
        Log.d(TAG, "isFromUrl cleared" + isFromUrl)

    }

    /**
     * Clears stored user data, IDAM data and saved preferences, then opens login and finishes the
     * given activity.
     */
    fun logout(activity: Activity) {

        ApplicationClass.getInstance()!!.removeUserData()

        UserIdamData.getInstance().clearUserIdamData()
        val sharedPreference = SharedPreference(activity)
        sharedPreference.logout()

        setDataAndStartActivity(activity, LoginActivity::class.java, null, true)

    }

    /**
     * When the context is already the welcome screen, the data is handed over in place through its
     * static bundle and the listener's response(null). Any other context starts
     * WelcomeScreenActivity with the data as extras and is finished if finishActivity is true.
     */
    fun updateData(context: Context, dataMap:HashMap<String,Any>,finishActivity:Boolean,webServiceListener: WebServiceListener?){
        if(context is WelcomeScreenActivity)
        {
            setData(dataMap,webServiceListener)
        }
        else{
            setDataAndStartActivity(context,WelcomeScreenActivity::class.java,dataMap,finishActivity)
        }
    }
    /**
     * Copies only String and Boolean values, the only types getBundleData stores. If an exception
     * occurs it is printed and the listener is not notified.
     */
    private fun setData(dataMap:HashMap<String,Any>?,webServiceListener: WebServiceListener?) {
        try {
            val bundle = Bundle()
            if (dataMap != null) {
                for(key in dataMap.keys){
                    val value = dataMap[key]
                    if (value is String) {
                        bundle.putString(key, value.toString())
                    }else if (value is Boolean){
                        bundle.putBoolean(key,value)
                    }
                }

            }
            WelcomeScreenActivity.bundle = bundle
            webServiceListener?.response(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Copies String and Boolean values as extras and starts classs; the context is finished only
     * if it is an Activity and finishActivity is true.
     */
    fun setDataAndStartActivity(context: Context,classs: Class<*>, dataMap:HashMap<String,Any>?,finishActivity:Boolean){
        val intent =Intent(context,classs)
        if (dataMap != null) {

            for(key in dataMap.keys){
                val value = dataMap[key]
                if (value is String) {
                    intent.putExtra(key, value.toString())
                }else if (value is Boolean){
                    intent.putExtra(key,value)
                }
            }
        }
            context.startActivity(intent)
        if(finishActivity && context is Activity ){
            context.finish()
        }

    }

    /**
     * Every argument defaults to null, and null arguments are left out, so a screen sees only the
     * keys a caller set; for example, getBundleData(isExpelled = true) yields just
     * STUDENT_EXPELLED mapped to true.
     */
    fun getBundleData(scheduleData:String?=null,classUnavailable:Boolean?=null,sessionEnded:Boolean?=null,isExpelled:Boolean?=null,noClassError:Boolean?=null):HashMap<String,Any>{
        val attendenceData = HashMap<String,Any>()
        if (scheduleData != null) {
            attendenceData.put(SCHEDULE_DATA, scheduleData)
        }
        if (classUnavailable != null) {
            attendenceData.put(CLASS_UNAVAILABLE, classUnavailable)

        }
        if (sessionEnded != null) {
            attendenceData.put(SESSION_ENDED, sessionEnded)

        }
        if (isExpelled != null) {
            attendenceData.put(STUDENT_EXPELLED, isExpelled)

        }
        if (noClassError != null) {
            attendenceData.put(NO_CLASS_ERROR, noClassError)
        }
        return attendenceData
    }
}
