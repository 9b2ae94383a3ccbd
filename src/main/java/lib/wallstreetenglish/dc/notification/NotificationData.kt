/*
 * Carries the text, the kind and an optional audio level that are handed to a notification's
 * showNotification.
 */
package lib.wallstreetenglish.dc.notification

class NotificationData {
    constructor(text: String, type: Type) {
        this.text = text
        this.type = type
    }

    /**
     * Only this constructor sets audioLevelValue, which ActiveSpeakerNotification passes to its
     * meter; the other constructor leaves it at 0f.
     */
    constructor(text: String, type: Type, audioLevelValue: Float) {
        this.text = text
        this.type = type
        this.audioLevelValue = audioLevelValue
    }

    enum class Type {
        ACTIVE_SPEAKER, TEACHER_MUTE, USER_JOINED, TEACHER_JOINED, MESSAGE, FIRST_PARTICIPANT, LOWINTERNET, MOBILE_DATA, TEACHER_TO_RETURN, SCREEN_SHARE_WAITING
    }

    var text: String
    var type: Type
        /**
         * type can be set only in a constructor, while text stays writable.
         */
        private set
    var audioLevelValue = 0f
}
