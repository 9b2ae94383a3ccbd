package lib.wallstreetenglish.dc.interfaces

/**
 * This is a listener interface. It will help to update notify change on mobile data setting for the app only.
 */
interface MobileDataListener {
    /**
     * This function will give on off event when a user change mobile data setting for the app.
     *
     * @param switchedOn Indicate the mobile data setting of the app is on or off.
     */
    fun mobileDataOfAppStateChanged(switchedOn: Boolean)
}
