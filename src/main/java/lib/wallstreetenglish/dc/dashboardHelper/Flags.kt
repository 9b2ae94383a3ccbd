/*
 * Holds app-wide state as mutable flags in one process-wide object that other code reads and
 * writes directly, plus two fixed request numbers. The only link between flags is the
 * isBackGroundAudioEnable setter. reset sets the flags it names back to their starting values.
 */
package lib.wallstreetenglish.dc.dashboardHelper

object Flags {
    var isChangeToNoInternet = false
    var isMobileDataAlreadyConnectedInApp = false
    var isWifiAlreadyConnectedInApp = false
    var isFirstTime = true
    val VIDEO_REQUEST = 3
    val AUDIO_REQUEST = 4
    var isFirstTimePublishing = true
    var isAppBackground = false
    var isQuickTipScreen = false
    var isHideMenu = true
    var isBackGroundCameraOpened = false
    var isBackGroundAudioEnable = false
        set(value) {
            field = value
            if (value) {
                isCallAudioEnabled = true
            }
        }
    var isCallAudioEnabled = false
    var isSessionConnected = false
    var isInterNetConnected = true
    var isBackgroundSessionEnd = false
    var isPrivacyScreen = false
    var isTermsScreen = false
    var isAboutScreen = false
    var isSettingsScreen = false
    var isGuideScreen = false
    var isScheduleScreen = false
    var isReconnectLI = false
    var isAudioOn = false
    var isWentForPerSet = false
    var isPublished = false
    var isDashboardBackground = true
    var isChangedScreen = false
    var isAudioOnly = false
    var isTeacherMute = false
    var isHandriseClicked = false

    /**
     * Leaves isCallAudioEnabled, isPrivacyScreen and isTermsScreen as they are.
     * isBackGroundAudioEnable is set to false through its setter, and that does not clear call
     * audio.
     */
    fun reset() {
        isChangeToNoInternet = false
        isMobileDataAlreadyConnectedInApp = false
        isWifiAlreadyConnectedInApp = false
        isFirstTime = true
        isFirstTimePublishing = true
        isAppBackground = false
        isQuickTipScreen = false
        isHideMenu = true
        isBackGroundCameraOpened = false
        isBackGroundAudioEnable = false
        isInterNetConnected = true
        isBackgroundSessionEnd = false
        isAboutScreen = false
        isSettingsScreen = false
        isGuideScreen = false
        isScheduleScreen = false
        isReconnectLI = false
        isAudioOn = false
        isWentForPerSet = false
        isPublished = false
        isSessionConnected = false
        isTeacherMute = false
        isDashboardBackground = true
        isChangedScreen = false
        isAudioOnly = false
        isHandriseClicked = false
    }
}
