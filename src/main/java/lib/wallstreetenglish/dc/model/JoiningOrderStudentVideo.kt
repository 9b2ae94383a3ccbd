/*
 * Pairs a joining timestamp with a user id. Both are set in the constructor, and timestamp reads
 * and writes the same backing value, which the non-null constructor argument always fills.
 */
package lib.wallstreetenglish.dc.model

class JoiningOrderStudentVideo(joiningTimestamp : Long, userId : String) {
    private var joiningOrderTimestamp: Long? = null
    var userId: String = ""
        private set

    init {
        joiningOrderTimestamp = joiningTimestamp
        setUserid(userId)
    }

    var timestamp: Long
        get() = joiningOrderTimestamp!!
        set(joiningOrderTimestamp) {
            this.joiningOrderTimestamp = joiningOrderTimestamp
        }

    fun setUserid(userid: String) {
        userId = userid
    }
}
