/*
 * Holds one upcoming class's details. The unit and categories setters ignore null input, so an
 * earlier value stays.
 */
package lib.wallstreetenglish.dc.model

class UpcomingClass {

    var classId: String? = null
    var sessionTimeCode: String? = null
    var classType: String? = null
    var startDate: String? = null
    var duration: Int = 0
    var unit: String? = null
        set(value) {
            // The literal text "null" is rejected as well as a real null.
            if (value != null && value != "null")
                field = value
        }

    var categories: List<String>? = null
        set(value) {
            if (value != null)
                field = value
        }

    // category
    var categoryList: ArrayList<String> = ArrayList()

    /**
     * Returns the last entry of the given list, or null when the list is null or empty; for
     * example, [a, b] gives b.
     */
    fun getCategory(category: List<String>?): String? {
        var category1: String? = null
        if (category != null) {

            for (category2 in category) {
                category1 = "" + category2
            }
        }
        return category1
    }
}
