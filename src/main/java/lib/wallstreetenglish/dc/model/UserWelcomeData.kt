/*
 * A lazily created shared holder for a user's id, full name, initials and profile picture URL.
 * setDataFromUserData fills it from a UserData object.
 */
package lib.wallstreetenglish.dc.model

class UserWelcomeData{

    var userId = ""
    var name: String? = ""
    var firstLetterName: String? = ""
    var profileUrl = ""

    companion object {
        private var userWelcomeData: UserWelcomeData? = null

        /**
         * Exposes the instance property to Java under the getter name instance; it delegates to
         * getInstance, so both return the same object.
         */
        @get:JvmName("instance")
        val instance get() = getInstance()

        fun getInstance(): UserWelcomeData {
            if (userWelcomeData == null) {
                userWelcomeData = UserWelcomeData()
            }
            return userWelcomeData!!
        }
    }

    fun setDataFromUserData(userData: UserData) {
        userId = userData.userId
        // The name and initials are looked up with the id that was copied on the line above.
        name = userData.getFullName(userId)
        firstLetterName = userData.getInitialsOfFirstNameAndLastName(userId)
        profileUrl = userData.currentProfilePictureUrl
    }

}
