/*
 * Dispatches each JSON message from the classroom socket to the dashboard's views, user roster,
 * audio/video wrapper, whiteboard and breakout helpers. A message with a "key" string is routed
 * through one when branch; one without a "key" is routed by its "event" string, and only
 * "user:online" is handled there. Most branches read their payload from the nested "data" object
 * and update dashboardActivity.userData and the shared Flags object. They then forward the message
 * to listeners such as videoListener and whiteboardListener, which may be null and are checked
 * first. Flags such as isInterNetConnected, isReconnectLI, isTeacherMute and isDashboardBackground
 * carry state from one message to the next, so the order in which "connected", "reconnected" and
 * "end" arrive changes what the user sees.
 */
package lib.wallstreetenglish.dc.dashboardHelper

import android.Manifest
import android.content.Context
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.VideoAudio.VideoAudioData
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.breakout.BreakOutHelper
import lib.wallstreetenglish.dc.fragment.ChatFragment
import lib.wallstreetenglish.dc.fragment.ChatListFragment
import lib.wallstreetenglish.dc.model.UserData
import lib.wallstreetenglish.dc.notification.NotificationData
import lib.wallstreetenglish.dc.notifyMute.NotifyMuteHelper
import lib.wallstreetenglish.dc.utils.Analytics
import lib.wallstreetenglish.dc.utils.Dialog
import lib.wallstreetenglish.dc.utils.PermissionCheck
import lib.wallstreetenglish.dc.utils.SwitchFragmentManager
import lib.wallstreetenglish.dc.whiteboard.WhiteboardHelper

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no state besides the log tag, so one instance can serve every message; everything it reads
 * or changes lives on the activity, on Flags, or in helper singletons.
 */
class SocketHandler {
    /**
     * Used only when handing an unknown joining user to videoAudioWrapper.getNotExistUser; every
     * log call in this class uses DashboardActivity.TAG instead.
     */
    private val TAG = "SocketHandler"

    /**
     * Handles one socket message against the given activity. Each handled key branch returns as
     * soon as its work is done, so at most one branch acts on a message.
     */
    fun response(response: JSONObject?, dashboardActivity: DashboardActivity) {

        // Only JSONException is caught below. A missing field or wrong type in a payload stops
        // handling at that point, and side effects already applied stay in place. A null reached
        // through a !! elsewhere is not caught here and propagates to the caller.
        try {

            // Once isActivityClosed is set, messages are dropped, so no branch touches the views
            // or fragments of an activity that is shutting down.
            if (response==null || dashboardActivity.isActivityClosed)
                return

            // "key" takes precedence: a message that carries both "key" and "event" is handled
            // only as a key message.
            if(response.has("key")) {
                val KEY = response.getString("key")
                when (KEY){
                    "end" -> {
                        Log.d(DashboardActivity.TAG, "end session")
                        // The teacher-ended state is recorded before any connectivity or view
                        // work, so it stays set even if the UI steps below throw.
                        dashboardActivity.userData!!.setTeacherEndedSession()
                        try {
                            // While offline, the ending is left to checkConnection. When online,
                            // the isReconnectLI flag set by the "reconnected" branch decides
                            // whether the no-internet view is forced.
                            if(!Flags.isInterNetConnected){
                                Log.d(DashboardActivity.TAG,"no internet")
                                dashboardActivity.checkConnection()
                            }
                            else {
                                // isReconnectLI true means a "reconnected" message is showing the
                                // progress spinner. Here the spinner is swapped for the
                                // no-internet image and a snack bar. Both isReconnectLI and
                                // isInterNetConnected are cleared, so later messages treat the app
                                // as offline.
                                if (Flags.isReconnectLI) {
                                    Log.d(DashboardActivity.TAG, "no internet reconnecting")
                                    Flags.isReconnectLI = false
                                    Flags.isInterNetConnected = false
                                    dashboardActivity.linear_bottommenu!!.visibility = View.GONE
                                    dashboardActivity.pBarInternet!!.visibility = View.GONE
                                    dashboardActivity.showNoInternet()
                                    dashboardActivity.imgInternetConnection!!.visibility = View.VISIBLE
                                    dashboardActivity.dashboardHelper!!.showSnackBar(dashboardActivity)
                                } else {
                                    dashboardActivity.checkConnection()
                                    Log.d(DashboardActivity.TAG, "no internet else")
                                }
                            }
                            // Hides the soft keyboard through the static activity reference. Any
                            // exception here, for example when no view has focus, is printed by
                            // the catch below, and the branch still returns.
                            if(DashboardActivity.activity != null) {
                                val imm =
                                    DashboardActivity.activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                imm.hideSoftInputFromWindow(DashboardActivity.activity!!.getCurrentFocus()!!.windowToken, 0)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        return
                    }

                    "app:logout" -> {
                        Log.d(DashboardActivity.TAG, "app:logout")
                        // Force-logout is reported to analytics before any roster change, so the
                        // event is sent even if the payload turns out to be incomplete.
                        Analytics.getInstance().sendEvent(
                            DashboardActivity.activity,
                            Analytics.Category.USER_INTERACTION,
                            Analytics.Action.TAP,
                            Analytics.FORCE_LOGOUT
                        )
                        // The user in data.userId is marked offline in the roster and in the video
                        // listener, whatever the "status" field holds.
                        dashboardActivity.userData!!.updateUserOnlineStatus(response.getJSONObject("data").getString("userId")
                            , false)
                        if (dashboardActivity.videoListener != null) {
                            dashboardActivity.videoListener!!.userOnline(false, response.getJSONObject("data").getString("userId"))
                        }
                        // The teacher check uses == against teacherName, so it is case-sensitive,
                        // unlike the own-id checks elsewhere that ignore case. The teacher counts
                        // as offline only when "status" is present and false.
                        if (response.getJSONObject("data").getString("userId") == dashboardActivity.userData!!.teacherName) {
                            if (response.getJSONObject("data").has("status") && !response.getJSONObject("data").getBoolean("status")) {
                                dashboardActivity.userData!!.setTeacherOffline()
                                // A teacher-imposed mute is lifted when the teacher leaves. The
                                // flag is cleared first and then passed in, so
                                // remoteMuteAudioOnOff always receives false here.
                                if (Flags.isTeacherMute) {
                                    Flags.isTeacherMute = false
                                    dashboardActivity.videoAudioWrapper!!.remoteMuteAudioOnOff(
                                        Flags.isTeacherMute, dashboardActivity)
                                }
                                // onTeacherMuteAll is called after the mute flag is reset, so the
                                // listener sees the unmuted state.
                                if (dashboardActivity.videoListener != null) {
                                    dashboardActivity.videoListener!!.onTeacherMuteAll()
                                }
                            }
                        }
                        return
                    }
                    "breakout:start" -> {
                        // Breakout messages go whole to the BreakOutHelper singleton, which reads
                        // its own fields from them; stop is the only breakout call that takes no
                        // payload.
                        BreakOutHelper.getInstance().start(response)
                        return
                    }
                    "breakout:stop" -> {
                        BreakOutHelper.getInstance().stop()
                        return
                    }
                    "breakout:teacher-link" -> {
                        BreakOutHelper.getInstance().switchTeacher(response)
                        return
                    }
                    "breakout:add-user" -> {
                        BreakOutHelper.getInstance().addUser(response)
                        return
                    }

                    "breakout:remove-user" -> {
                        BreakOutHelper.getInstance().removeUser(response)
                        return
                    }

                    "breakout:swap-user" -> {
                        BreakOutHelper.getInstance().swapUser(response)
                        return
                    }
                    "connected" -> {
                        Log.d(DashboardActivity.TAG, "Socket connected")
                        Log.d(DashboardActivity.TAG, "current time" + UserData.currentTime)
                        // A session is created only when none is connected yet and the device is
                        // online, so a repeated "connected" message does not open a second one.
                        if (!Flags.isSessionConnected && Flags.isInterNetConnected) {
                            if(dashboardActivity.socketBridge!=null)
                                // Microphone and camera availability are reported before
                                // createSession. Each is true only when the permission check
                                // returns PERMITTED for RECORD_AUDIO or CAMERA respectively.
                                dashboardActivity.socketBridge!!.micAvailable(
                                    PermissionCheck.hasPermissions(
                                        dashboardActivity,
                                        Manifest.permission.RECORD_AUDIO
                                    ) === PermissionCheck.TYPE.PERMITTED)

                            if(dashboardActivity.socketBridge!=null)
                                dashboardActivity.socketBridge!!.camAvailable(
                                    PermissionCheck.hasPermissions(
                                        dashboardActivity,
                                        Manifest.permission.CAMERA
                                    ) === PermissionCheck.TYPE.PERMITTED)

                            dashboardActivity.videoAudioWrapper!!.createSession(dashboardActivity)
                        } else if (!Flags.isInterNetConnected) {
                            // A "connected" message that arrives while offline ends the socket
                            // call and shows the no-internet state instead of starting a session.
                            if (dashboardActivity.socketBridge != null) dashboardActivity.socketBridge!!.callEndSocket()
                            dashboardActivity.dashboardHelper!!.noInternet(dashboardActivity)
                        }
                        // The snack bar is dismissed in every case, including when neither branch
                        // above ran because a session was already connected.
                        if (dashboardActivity.mSnackBar != null) dashboardActivity.mSnackBar!!.dismiss()
                        return
                    }
                    "reconnected" -> {
                        Log.d(DashboardActivity.TAG, "reconnected")
                        // "reconnected" mirrors "end". When offline it defers to checkConnection.
                        // When online, only the first reconnect while isReconnectLI is false shows
                        // the spinner and the LOWINTERNET notification; repeats while the flag is
                        // set change nothing.
                        if (!Flags.isInterNetConnected) {
                            dashboardActivity.checkConnection()
                        } else {
                            if (!Flags.isReconnectLI) {
                                // Setting this flag tells a later "end" message that the spinner
                                // is showing and should be replaced by the no-internet image.
                                Flags.isReconnectLI = true

                                dashboardActivity.linear_bottommenu!!.visibility = View.GONE
                                dashboardActivity.showNoInternet()
                                dashboardActivity.pBarInternet!!.visibility = View.VISIBLE
                                dashboardActivity.imgInternetConnection!!.visibility = View.GONE
                                dashboardActivity.notificationLayout!!.addNotification(
                                    NotificationData.Type.LOWINTERNET,
                                    "", 0f
                                )
                            }
                        }
                        return
                    }
                    "change-screen" -> {
                        // Reassigned after each screen switch so every check uses the fragment
                        // currently in the container.
                        var fragment: Fragment?
                        if(response.has("id")) {
                            // Only messages with a top-level "id" reach this path. The screen name
                            // is stored as currentFragment before any view work, so it is kept
                            // even when the dashboard is in the background.
                            dashboardActivity.userData!!.currentFragment = response.getJSONObject("data").getString("screen")

                            if (!Flags.isDashboardBackground) {
                                fragment = dashboardActivity.supportFragmentManager.findFragmentById(R.id.frame_container)
                                // While the chat list or a chat is open, the chat stays in front
                                // and the new screen is only recorded as the previous fragment to
                                // return to. Otherwise the frame container is switched and the
                                // people icon is refreshed from isPeopleClicked.
                                if (fragment is ChatListFragment || fragment is ChatFragment) {
                                    SwitchFragmentManager.getInstance()
                                        .setPreviousFragment(
                                            response.getJSONObject("data").getString("screen")
                                        )
                                } else {
                                    SwitchFragmentManager.getInstance().setScreenChange(
                                        R.id.frame_container,
                                        dashboardActivity.supportFragmentManager,
                                        response.getJSONObject("data").getString("screen"),
                                        dashboardActivity
                                    )
                                    dashboardActivity.updatePeopleIcon(SwitchFragmentManager.getInstance().isPeopleClicked)
                                }
                                // While the quick-tip screen is showing, the help screen is shown
                                // again, and only when online; the menu auto-hide below is
                                // skipped.
                                if (Flags.isQuickTipScreen) {
                                    if (Flags.isInterNetConnected) {
                                        dashboardActivity.quickTipHelper!!.showHelpScreen(true, dashboardActivity)
                                    }
                                } else {
                                    // The fragment is looked up again because setScreenChange may
                                    // have replaced the one found earlier.
                                    fragment = dashboardActivity.supportFragmentManager.findFragmentById(R.id.frame_container)
                                    if (!(fragment is ChatListFragment || fragment is ChatFragment) && !Flags.isQuickTipScreen) {
                                        // A screen switch starts the menu auto-hide. isHideMenu is
                                        // set to true before showAutoHideClickEvent. The video
                                        // listener gets the flag and the bottom bar height only
                                        // after the teacher has joined.
                                        Flags.isHideMenu = true
                                        dashboardActivity.hideTopBottomBar!!.showAutoHideClickEvent(dashboardActivity)
                                        if (dashboardActivity.userData!!.isTeacherJoined && dashboardActivity.videoListener != null)
                                            dashboardActivity.videoListener!!.onAutoHideMenu(
                                                Flags.isHideMenu, dashboardActivity.linear_bottommenu!!.height)

                                    }
                                }
                                // The people button is disabled exactly when the new screen equals
                                // SCREEN_SHARE and enabled for any other screen.
                                dashboardActivity.disablePeople(response.getJSONObject("data").getString("screen") == SwitchFragmentManager.SCREEN_SHARE)
                            }else{
                                // In the background, the fragment manager is left alone. With a
                                // chat in front, the new screen becomes the previous fragment;
                                // otherwise only isChangedScreen records that the screen changed.
                                fragment = dashboardActivity.supportFragmentManager.findFragmentById(R.id.frame_container)
                                if (fragment is ChatListFragment || fragment is ChatFragment) {
                                    SwitchFragmentManager.getInstance()
                                        .setPreviousFragment(response.getJSONObject("data").getString("screen"))
                                }else {
                                    Flags.isChangedScreen = true
                                }

                            }
                        }else{
                            // Messages without a top-level "id" go through internetSwitchScreen
                            // when in the foreground, with isChangedScreen cleared first. In the
                            // background only the flag is set, and currentFragment is not updated.
                            // For example, {"key":"change-screen","data":{"screen":S}} received in
                            // the background changes only Flags.isChangedScreen.
                            if(!Flags.isDashboardBackground) {
                                Flags.isChangedScreen = false
                                dashboardActivity.userData!!.currentFragment = response.getJSONObject("data").getString("screen")
                                dashboardActivity.dashboardHelper!!.internetSwitchScreen(dashboardActivity)
                            }else{
                                Flags.isChangedScreen = true
                            }

                        }
                        return
                    }

                    "handrise:update" -> {
                        Log.d(DashboardActivity.TAG, "handrise:update")
                        // "status" is read before the userData check, so a payload without a
                        // boolean status fails with a JSONException even when there is no roster.
                        val status = response.getJSONObject("data").getBoolean("status")
                        if (dashboardActivity.userData != null) {
                            // Only a lowered hand (status false) for this device's own user id,
                            // compared ignoring case, acts here. It sets isHandriseClicked to true
                            // and passes it on. Raised hands and other users' updates are ignored.
                            if (dashboardActivity.userData!!.userId != null && !status) {
                                if (response.getJSONObject("data").getString("userId").equals(
                                        dashboardActivity.userData!!.userId,
                                        ignoreCase = true
                                    )
                                ) {
                                    Flags.isHandriseClicked = true
                                    dashboardActivity.onHandriseClicked(Flags.isHandriseClicked)
                                }
                            }
                        }
                        return
                    }
                    "user:expel" -> {
                        Log.d(DashboardActivity.TAG, "user expelled")
                        // The expel payload names the user in data.id, not data.userId. The
                        // expelled dialog opens only when that id matches the own user id,
                        // ignoring case.
                        val string = response.getJSONObject("data").getString("id")

                        if(string.equals(dashboardActivity.userData!!.userId, true))
                            Dialog.expelledDialog(dashboardActivity)
                        return
                    }

                    "user:joined" -> {
                        // Nothing happens without a roster. Ids already in the roster are marked
                        // online and processed below; unknown ids are handed with the whole
                        // message to getNotExistUser.
                        if (dashboardActivity.userData != null) {
                            if (dashboardActivity.userData!!.doesIdExists(
                                    response.getJSONObject("data").getString("userId")
                                )
                            ) {
                                dashboardActivity.userData!!.updateUserOnlineStatus(
                                    response.getJSONObject("data").getString("userId")
                                    , true
                                )

                                if (response.getJSONObject("data").getString("userId") == dashboardActivity.userData!!.teacherName) {
                                    // isTeacherJoined limits the TEACHER_JOINED notification and
                                    // the menu layout update to the teacher's first join. A
                                    // repeated teacher join only refreshes online status and the
                                    // listener calls further down.
                                    if (!dashboardActivity.userData!!.isTeacherJoined) {
                                        dashboardActivity.userData!!.isTeacherJoined = true
                                        // onAutoHideMenu is skipped while the quick-tip screen is
                                        // showing.
                                        if (dashboardActivity.videoListener != null && !Flags.isQuickTipScreen) {
                                            dashboardActivity.videoListener!!.onAutoHideMenu(
                                                Flags.isHideMenu, dashboardActivity.linear_bottommenu!!.getHeight())
                                        }
                                        dashboardActivity.notificationLayout!!.addNotification(
                                            NotificationData.Type.TEACHER_JOINED,
                                            response.getJSONObject("data").getString("userId"), 0f)
                                    }
                                } else {
                                    // Another student's join raises USER_JOINED unless
                                    // isStudentJoinBefore reports an earlier join, in which case
                                    // it is only logged. The device's own join raises
                                    // FIRST_PARTICIPANT only when isStudentJoinFirst is true.
                                    if (!response.getJSONObject("data").getString("userId").equals(dashboardActivity.userData!!.userId, true)) {
                                        if (!dashboardActivity.userData!!.isStudentJoinBefore(response.getJSONObject("data").getString("userId")))
                                            dashboardActivity.notificationLayout!!.addNotification(
                                                NotificationData.Type.USER_JOINED,
                                                response.getJSONObject("data").getString("userId"), 0f)
                                        else
                                            Log.d(DashboardActivity.TAG, "User Joined Before " + response.getJSONObject("data").getString("userId"))
                                    } else {
                                        if (dashboardActivity.userData!!.isStudentJoinFirst)
                                            dashboardActivity.notificationLayout!!.addNotification(
                                                NotificationData.Type.FIRST_PARTICIPANT,
                                                "", 0f
                                            )
                                    }

                                    // For every non-teacher join, the device's own included,
                                    // joinedTime is stored as a Long. A payload without it throws
                                    // after the notification has already been added, and the rest
                                    // of the branch is skipped.
                                    dashboardActivity.userData!!.setJoiningTime(
                                        response.getJSONObject("data").getString("userId")
                                        , response.getJSONObject("data").getLong("joinedTime"))


                                    // A rejoining student starts with no teacher mute in the
                                    // roster.
                                    dashboardActivity.userData!!.setTeacherMuteUser(
                                        response.getJSONObject("data").getString("userId")
                                        , false)
                                    Log.d(DashboardActivity.TAG, "user:joined" + Flags.isHideMenu)

                                    // If the wrapper already holds a stream for this user, it is
                                    // handed to the listener again so the rejoined user's video
                                    // reappears.
                                    var subscriber: VideoAudioData? = dashboardActivity.videoAudioWrapper!!.getSubscriber(
                                        response.getJSONObject("data").getString("userId")
                                    )
                                    if (subscriber != null) {
                                        if (dashboardActivity.videoListener != null) {
                                            dashboardActivity.videoListener!!.onStreamReceive(subscriber)
                                        }
                                    }
                                }
                                // Runs for the teacher and for students alike: the listener is
                                // told the user is online and then that they joined.
                                if (dashboardActivity.videoListener != null) {
                                    dashboardActivity.videoListener!!.userOnline(
                                        true, response.getJSONObject("data").getString("userId")
                                    )
                                    dashboardActivity.videoListener!!.userJoined(
                                        response.getJSONObject("data").getString("userId")
                                    )
                                }

                            } else {
                                dashboardActivity.videoAudioWrapper!!.getNotExistUser(response, dashboardActivity, TAG)
                            }
                        }

                        return
                    }

                    "wb:add-board" -> {
                        Log.d(DashboardActivity.TAG, "wb:add-board")
                        Analytics.getInstance().sendEvent(
                            DashboardActivity.activity, Analytics.Category.USER_INTERACTION, Analytics.Action.TAP, Analytics.ADD_NEW_WHITEBOARD)
                        // Each whiteboard message updates WhiteboardHelper first and the
                        // whiteboard listener second, so the helper gets every change even while
                        // no listener is attached.
                        WhiteboardHelper.addBoardDB(dashboardActivity)
                        if (dashboardActivity.whiteboardListener != null) {
                            dashboardActivity.whiteboardListener!!.onAddBoard(response)
                        }
                        return
                    }

                    "wb:open-board" -> {
                        Log.d(DashboardActivity.TAG, "wb:open-board")
                        // Opening a board passes the whole message to both the helper and the
                        // listener, each reading the board fields it needs.
                        WhiteboardHelper.openWhiteboardDB(response, dashboardActivity)
                        if (dashboardActivity.whiteboardListener != null) dashboardActivity.whiteboardListener!!.onOpenBoard(
                            response
                        )
                        return
                    }

                    "wb:close-board" -> {
                        Log.d(DashboardActivity.TAG, "wb:close-board")
                        Analytics.getInstance().sendEvent(
                            DashboardActivity.activity,
                            Analytics.Category.USER_INTERACTION,
                            Analytics.Action.TAP,
                            Analytics.CLOSE_WHITEBOARD
                        )
                        // Closing follows the same order as opening: analytics first, then the
                        // helper, then the listener.
                        WhiteboardHelper.closeWhiteboardDB(response, dashboardActivity)
                        if (dashboardActivity.whiteboardListener != null) dashboardActivity.whiteboardListener!!.onCloseBoard(
                            response
                        )
                        return
                    }

                    "wb:update-pointer" -> {
                        Log.d(DashboardActivity.TAG, "wb:update-pointer")
                        // Pointer updates go to updatePointerSocket, which takes no activity, and
                        // then to the listener.
                        WhiteboardHelper.updatePointerSocket(response)
                        if (dashboardActivity.whiteboardListener != null) dashboardActivity.whiteboardListener!!.onUpdatePointer(
                            response
                        )
                        return
                    }

                    "wb:remove-pointer" -> {
                        Log.d(DashboardActivity.TAG, "wb:remove-pointer")

                        // Pointer removal carries no payload; both the helper and the listener
                        // just clear the pointer.
                        WhiteboardHelper.deletePointer()
                        if (dashboardActivity.whiteboardListener != null) dashboardActivity.whiteboardListener!!.onRemovePointer()
                        return
                    }

                    "wb:add-annotation" -> {
                        Log.d(DashboardActivity.TAG, "wb:add-annotation")
                        Analytics.getInstance().sendEvent(
                            DashboardActivity.activity, Analytics.Category.ANNOTAION_TOOL, Analytics.Action.TAP, Analytics.ADD_ANNOTATION)
                        // Annotations are recorded with analytics under the annotation tool
                        // category, unlike the other whiteboard actions, which use user
                        // interaction.
                        WhiteboardHelper.onAddAnnotationDB(response, dashboardActivity)
                        if (dashboardActivity.whiteboardListener != null) dashboardActivity.whiteboardListener!!.onAddAnnotation(
                            response
                        )
                        return
                    }

                    "wb:remove-annotation" -> {
                        Log.d(DashboardActivity.TAG, "wb:remove-annotation")
                        // Annotation removal follows the same helper-then-listener order with no
                        // analytics event.
                        WhiteboardHelper.onRemoveAnnotationDB(
                            response, dashboardActivity
                        )
                        if (dashboardActivity.whiteboardListener != null) dashboardActivity.whiteboardListener!!.onRemoveAnnotation(
                            response
                        )

                        return
                    }

                    "wb:ppt-action" -> {
                        Log.d(DashboardActivity.TAG, "wb:ppt-action")
                        Analytics.getInstance().sendEvent(
                            DashboardActivity.activity, Analytics.Category.USER_INTERACTION, Analytics.Action.TAP, Analytics.ADVANCE_SLIDE_ANIMATION)
                        // Slide actions are applied to the helper before the listener, which
                        // advances the animation.
                        WhiteboardHelper.onPPTActionDB(response, dashboardActivity)
                        if (dashboardActivity.whiteboardListener != null) {
                            dashboardActivity.whiteboardListener!!.onPPTAction(response)
                        }
                        return
                    }

                    "wb:clear-all" -> {
                        Log.d(DashboardActivity.TAG, "wb:clear-all")
                        // Clear-all takes no payload fields; the helper and the listener clear
                        // every annotation.
                        WhiteboardHelper.onClearAllDB(dashboardActivity)
                        if (dashboardActivity.whiteboardListener != null) dashboardActivity.whiteboardListener!!.onClearAll()
                        return
                    }

                    "wb:import-file" -> {
                        Log.d(DashboardActivity.TAG, "wb:import-file" + response.toString())
                        // The full import message is logged, then given to the helper and listener
                        // in the usual order.
                        WhiteboardHelper.onImportFileDB(response, dashboardActivity)
                        if (dashboardActivity.whiteboardListener != null) dashboardActivity.whiteboardListener!!.onImportFile(
                            response
                        )

                        return
                    }

                    "remote:mute-all-mic" -> {
                        Log.d(DashboardActivity.TAG, "remote:mute-all-mic")
                        Analytics.getInstance().sendEvent(
                            DashboardActivity.activity, Analytics.Category.USER_INTERACTION, Analytics.Action.TAP, Analytics.MUTE_ALL)
                        // Status true means muted. Flags.isTeacherMute and its copy on
                        // NotifyMuteHelper are updated together so both read the same value.
                        // Unmuting goes through permissionCheck; muting goes straight to
                        // remoteMuteAudioOnOff.
                        Flags.isTeacherMute = response.getJSONObject("data").getBoolean("status")
                        NotifyMuteHelper.isTeacherMute = Flags.isTeacherMute
                        if (!Flags.isTeacherMute) dashboardActivity.dashboardHelper!!.permissionCheck(Flags.isTeacherMute,dashboardActivity) else {
                            dashboardActivity.videoAudioWrapper!!.remoteMuteAudioOnOff(Flags.isTeacherMute,dashboardActivity)
                        }
                        // On mute, any existing mute prompt is removed and a TEACHER_MUTE
                        // notification is added. The removeNotifyMute call after this block runs
                        // for both status values.
                        if (response.getJSONObject("data").getBoolean("status")) {
                            dashboardActivity.removeNotifyMute()
                            dashboardActivity.notificationLayout!!.addNotification(
                                NotificationData.Type.TEACHER_MUTE,"", 0f
                            )
                        }
                        dashboardActivity.removeNotifyMute()
                        // The roster records the mute-all state, the listener is told, and the
                        // wrapper gets status and the flag, which are equal here because both come
                        // from data.status.
                        dashboardActivity.userData!!.setTeacherMuteAll(
                            response.getJSONObject("data").getBoolean("status")
                        )
                        if (dashboardActivity.videoListener != null) {
                            dashboardActivity.videoListener!!.onTeacherMuteAll()
                        }
                        dashboardActivity.videoAudioWrapper!!.remoteMuteAudioOnOffall(
                            response.getJSONObject("data").getBoolean("status"), Flags.isTeacherMute
                        )

                        return
                    }

                    "remote:mute-mic" -> {
                        Log.d(DashboardActivity.TAG, "remote:mute-mic")
                        Analytics.getInstance().sendEvent(
                            DashboardActivity.activity, Analytics.Category.USER_INTERACTION, Analytics.Action.TAP, Analytics.REMOTE_MICROPHONE_TOGGLE)

                       // This message names the user in data.uid and compares it to the own id
                       // with ==, so case must match. For the own id it follows the mute-all path
                       // for this device. For anyone else the wrapper receives (status, uid,
                       // status).
                       if (response.getJSONObject("data").getString("uid") == dashboardActivity.userData!!.userId) {
                            Flags.isTeacherMute = response.getJSONObject("data").getBoolean("status")
                            NotifyMuteHelper.isTeacherMute = Flags.isTeacherMute
                            if (!Flags.isTeacherMute) dashboardActivity.dashboardHelper!!.permissionCheck(Flags.isTeacherMute,dashboardActivity) else {
                                dashboardActivity.videoAudioWrapper!!.remoteMuteAudioOnOff(Flags.isTeacherMute,dashboardActivity)
                            }
                            if (response.getJSONObject("data").getBoolean("status")) {
                                dashboardActivity.removeNotifyMute()
                                dashboardActivity.notificationLayout!!.addNotification(
                                    NotificationData.Type.TEACHER_MUTE,"", 0f
                                )
                            }
                            dashboardActivity.removeNotifyMute()
                        } else {
                            dashboardActivity.videoAudioWrapper!!.remoteMuteAudioOnOff(
                                response.getJSONObject("data").getBoolean("status"),
                                response.getJSONObject("data").getString("uid"), response.getJSONObject("data").getBoolean("status")
                            )

                        }
                        // In both cases the roster's per-user teacher mute and the listener's
                        // onTeacherMute receive the same uid and status.
                        dashboardActivity.userData!!.setTeacherMuteUser(
                            response.getJSONObject("data").getString("uid"),
                            response.getJSONObject("data").getBoolean("status")
                        )
                        if (dashboardActivity.videoListener != null) {
                            dashboardActivity.videoListener!!.onTeacherMute(
                                response.getJSONObject("data").getString("uid"),
                                response.getJSONObject("data").getBoolean("status")
                            )
                        }
                        return
                    }

                    "self:mute-mic" -> {
                        // Records the new audio state for data.uid when a roster exists. The
                        // listener also gets the current teacher mute flag so it can combine the
                        // two, and the wrapper then receives (status, uid, status).
                        Analytics.getInstance().sendEvent(
                            DashboardActivity.activity, Analytics.Category.USER_INTERACTION, Analytics.Action.TAP,
                            Analytics.TOGGLE_MICROPHONE)
                        if (dashboardActivity.userData != null) {
                            dashboardActivity.userData!!.setAudioOn(
                                response.getJSONObject("data").getString("uid"),
                                response.getJSONObject("data").getBoolean("status"))
                        }
                        if (dashboardActivity.videoListener != null) {
                            dashboardActivity.videoListener!!.onAudioOnOff(response.getJSONObject("data").getBoolean("status"),
                                response.getJSONObject("data").getString("uid")
                                , Flags.isTeacherMute
                            )
                        }
                        Log.d(DashboardActivity.TAG, "self:mute-mic")

                        dashboardActivity.videoAudioWrapper!!.muteAudioOnOff(response.getJSONObject("data").getBoolean("status"),
                            response.getJSONObject("data").getString("uid")
                            , response.getJSONObject("data").getBoolean("status"))
                        return
                    }

                    "self:mute-cam" -> {
                        // A camera toggle is only forwarded to the listener; the roster and the
                        // wrapper are not updated here.
                        Log.d(DashboardActivity.TAG, "self:mute-cam")
                        Analytics.getInstance().sendEvent(
                            DashboardActivity.activity, Analytics.Category.USER_INTERACTION, Analytics.Action.TAP, Analytics.TOGGLE_CAMERA)
                        if (dashboardActivity.videoListener != null) {
                            dashboardActivity.videoListener!!.onVideoOnOff(
                                response.getJSONObject("data").getBoolean("status"),
                                response.getJSONObject("data").getString("uid")
                            )
                        }
                        return
                    }

                    else -> {
                        // Unknown keys are logged and otherwise ignored.
                        Log.d(DashboardActivity.TAG, "default")

                    }
                }
            }else if(response.has("event")) {
                // Key-less messages are matched by "event". Any event other than "user:online"
                // falls through with no effect.
                val EVENT = response.getString("event")
                if(EVENT == "user:online") {
                    if(dashboardActivity.userData!=null) {
                        // Only ids already in the roster are handled; unknown ids are ignored
                        // here, unlike "user:joined". Audio is marked on and the teacher mute
                        // cleared before the online status is applied, whatever data.status holds.
                        if(dashboardActivity.userData!!.doesIdExists(response.getJSONObject("data").getString("userId"))) {
                            dashboardActivity.userData!!.setAudioOn(response.getJSONObject("data").getString("userId"), true)
                            dashboardActivity.userData!!.setTeacherMuteUser(response.getJSONObject("data").getString("userId"),false)
                            dashboardActivity.userData!!.updateUserOnlineStatus(response.getJSONObject("data").getString("userId"),
                                response.getJSONObject("data").getBoolean("status"))

                            if(dashboardActivity.videoListener!=null)
                                dashboardActivity.videoListener!!.userOnline(
                                    response.getJSONObject("data").getBoolean("status"),
                                    response.getJSONObject("data").getString("userId"))


                            // A teacher going offline is handled as in "app:logout", except that
                            // "status" is read directly, so a payload without it throws.
                            if (response.getJSONObject("data").getString("userId") == dashboardActivity.userData!!.teacherName) {
                                if (!response.getJSONObject("data").getBoolean("status")) {
                                    dashboardActivity.userData!!.setTeacherOffline()

                                    if (Flags.isTeacherMute) {
                                        Flags.isTeacherMute = false
                                        dashboardActivity.videoAudioWrapper!!.remoteMuteAudioOnOff(
                                            Flags.isTeacherMute, dashboardActivity)
                                    }
                                    if (dashboardActivity.videoListener != null) {
                                        dashboardActivity.videoListener!!.onTeacherMuteAll()
                                    }
                                }
                            } else {
                                // For the device's own id, compared ignoring case and with either
                                // status value, a lowered hand is sent through socketBridge.
                                // callUserAway then receives true only while the app is in the
                                // background.
                                if(response.getJSONObject("data").getString("userId").equals(dashboardActivity.userData!!.userId, true)) {
                                    dashboardActivity.socketBridge!!.callHandrise(false,true)
                                    if (Flags.isAppBackground) {
                                        Log.d(DashboardActivity.TAG, "app background triggered user away")
                                        dashboardActivity.callUserAway(true)
                                    } else{
                                        dashboardActivity.callUserAway(false)
                                    }
                                }
                                else
                                    dashboardActivity.userData!!.setTeacherMuteUser(
                                        response.getJSONObject("data").getString("userId"),
                                        false)
                            }

                            // BreakOutHelper is told about every known user's status change,
                            // teacher or student, after the roster updates above.
                            BreakOutHelper.getInstance().userOffline(response)
                        }
                    }
                }

            }
        }catch (e: JSONException){
            // Malformed or incomplete JSON drops the rest of the message after logging; changes
            // applied before the failing read remain.
            e.printStackTrace()
            Log.d(DashboardActivity.TAG,"try catch")
        }

    }
}
