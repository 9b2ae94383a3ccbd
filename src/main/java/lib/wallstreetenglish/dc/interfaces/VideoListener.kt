package lib.wallstreetenglish.dc.interfaces

import lib.wallstreetenglish.dc.VideoAudio.VideoAudioData

/**
 * This is a listener interface. It will help to inform changes of the video and audio module.
 */
interface VideoListener {
    /**
     * This function will call on connect with the server.
     */
    fun onConnect(publisher: VideoAudioData)

    /**
     * This function will call on disconnect with the server.
     */
    fun onDisconnect(publisher: VideoAudioData?)

    /**
     * This function will call when an user join to current conference.
     *
     * @param userId This is joined user id
     */
    fun userJoined(userId: String)

    /**
     * This function will call when an user online or offline.
     *
     * @param status Indicate the user is online or offline.
     * @param userId Indicate which user is online or offline.
     */
    fun userOnline(status: Boolean, userId: String)


    /**
     * This function will call when an user audio setting is on or off.
     *
     * @param status            Indicate the audio setting is on or off.
     * @param userId            Indicate which user audio setting is on or off.
     * @param teacherMuteStatus Indicate the teacher mute status.
     */
    fun onAudioOnOff(status: Boolean, userId: String, teacherMuteStatus: Boolean)

    /**
     * This function will call when an user video setting is on or off.
     *
     * @param status Indicate the video setting is on or off.
     * @param userId Indicate which user video setting is on or off.
     */
    fun onVideoOnOff(status: Boolean, userId: String)

    /**
     * This function will call when an user receive stream on main conference.
     */
    fun onStreamReceive(subscriber: VideoAudioData)

    /**
     * This function will call when an user stream dropped from main conference.
     */
    fun onStreamDrop(subscriber: VideoAudioData)

    /**
     * This function will call when an user internet connectivity is very low or normal.
     *
     * @param isLowInternet If true internet connectivity is very low otherwise normal.
     * @param subscriber    All data values of current user.
     */
    fun onLowInternet(isLowInternet: Boolean, subscriber: VideoAudioData)

    /**
     * This function will call when an user mute from teacher.
     *
     * @param id     Id of user who are mute from teacher.
     * @param status Mute status of the user.
     */
    fun onTeacherMute(id: String, status: Boolean)

    /**
     * This function will call when an teacher mute to all users.
     */
    fun onTeacherMuteAll()

    /**
     * This function will call when the menu is auto hidden or shown.
     */
    fun onAutoHideMenu(isMenuHide: Boolean, thumbnailPadding: Int)
}
