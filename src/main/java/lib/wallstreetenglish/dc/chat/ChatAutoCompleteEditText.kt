/*
 * A chat input with autocomplete that rechecks the text after every change for user tagging. The
 * check goes through the UserTagging singleton, and in public chat a dropdown of taggable users is
 * shown. setType must be called before tagging is triggered, because showTagList dereferences type
 * with !!.
 */
package lib.wallstreetenglish.dc.chat

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import lib.wallstreetenglish.dc.Adapter.AutocompleteAdapter
import lib.wallstreetenglish.dc.utils.AppConstants

class ChatAutoCompleteEditText : AppCompatAutoCompleteTextView {

    private var type: String? = null
    internal var taggingUsersList: AutocompleteAdapter? = null




    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
    }

    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        showTagList()
    }

   /**
    * Runs on every text change. It restyles the scrollbar, puts the cursor at the end, lets
    * UserTagging validate the full text, and opens the list only when tagging is due.
    */
   fun showTagList() {
        isVerticalFadingEdgeEnabled = false  // fadings edges set to false
        isVerticalScrollBarEnabled=true
        scrollBarFadeDuration = 0
        scrollBarSize = 10
        setSelection(text!!.length)

        UserTagging.getInstance().validateUserTagging(text.toString())

        if (UserTagging.getInstance().showTagging()) {
            // Other chat types still get the text validated, but no dropdown is shown.
            if (type!!.equals(AppConstants.KEY_PUBLIC_CHAT, ignoreCase = true)) {
                UserTagging.getInstance().generateTheUsersListForTagging()         // generate the users list for tagging

               // A new adapter is built on each qualifying change from the singleton's user copy.
               // The full current text is passed as its hint.
               taggingUsersList = AutocompleteAdapter(context, android.R.layout.simple_list_item_1, android.R.id.text1, UserTagging.getInstance().chatUsersListCopy)
                threshold = 0
                // set autocomplete text adapater
                taggingUsersList?.setHint(text.toString())

                setAdapter(taggingUsersList)
                super.showDropDown()
            }
        }
    }

    /**
     * Stores the chat type compared against AppConstants.KEY_PUBLIC_CHAT in showTagList.
     */
    fun setType(type: String) {
        this.type=type
    }

    // refreshes the tagging users list when called from other places
    fun NotifyUI(){

        // Only updates the singleton's lists. The adapter and dropdown are left as they are until
        // showTagList builds a new adapter on the next text change.
        UserTagging.getInstance().createChatUserArray()
        UserTagging.getInstance().generateTheUsersListForTagging()


    }

    companion object {

        private val TAG = ChatAutoCompleteEditText::class.java.getSimpleName()
    }
}
