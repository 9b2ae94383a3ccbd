/*
 * Supplies rows for an autocomplete field that suggests tagging candidates after an "@" is typed.
 * The filter matches the typed text against a snapshot of the starting items and replaces the
 * adapter's rows with the matches. getView shows each row without its first character and bolds
 * the parts that match the current hint. setHint feeds getView, so it must be called with the
 * current input for highlighting to work, and both filtering and highlighting run only while
 * UserTagging reports tagging as shown.
 */
package lib.wallstreetenglish.dc.Adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ListView
import android.widget.TextView
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import lib.wallstreetenglish.dc.chat.UserTagging

class AutocompleteAdapter(context: Context, resource: Int, textViewResourceId: Int, objects: List<String>) :
    ArrayAdapter<String>(
        context, resource, textViewResourceId, objects), Filterable {

    /**
     * Holds the constructor's list itself, not a copy, which is the same object handed to the
     * superclass; getCount and getItem read from it.
     */
    private val fullList: ArrayList<String>
    /**
     * A copy taken at construction and never reassigned afterwards, so filtering searches the full
     * starting set no matter what rows are currently shown.
     */
    internal var tempItems: ArrayList<String> = ArrayList()
    internal var suggestions: ArrayList<String> = ArrayList()
    /**
     * Either the leading "@" word from setHint or empty; getView highlights only when it is longer
     * than one character.
     */
    internal var hint = ""
    internal var inflater: LayoutInflater

    init {
        // The cast requires objects to be an ArrayList; any other List implementation fails here.
        fullList = objects as ArrayList<String>
        inflater = LayoutInflater.from(context)
        tempItems = ArrayList(objects)
        suggestions = ArrayList()
    }

    override fun getCount(): Int {
        return fullList.size
    }

    override fun getItem(position: Int): String? {
        return fullList[position]
    }

    override fun getView(position: Int, convertView:View?, parent: ViewGroup): View {
        var rowView = convertView
        val item = getItem(position)!!
        Log.d("item", "" + item)
        val listv = parent as ListView
        listv.setVerticalScrollBarEnabled(true)
        listv.setScrollBarFadeDuration(9000000)
        listv.setScrollBarDefaultDelayBeforeFade(9000000)
        listv.setDividerHeight(0)
        if (rowView == null) {
            rowView = inflater.inflate(android.R.layout.simple_list_item_1, null)
        }
        var tv = rowView!!.findViewById<View>(android.R.id.text1) as TextView
        tv.setText(item)
        if (UserTagging.getInstance().showTagging()) {
            if (hint.length > 1) {
                // Example: hint "@jo" and item "@John" give the text "John" and the pattern "jo",
                // which matches at start 0 and end 2, so "Jo" is styled.
                val wordToSpan: Spannable = SpannableStringBuilder(item.substring(1))
                // The typed text is matched literally, not as a regular expression
                val pattern: Pattern = Pattern.compile(
                    Pattern.quote(hint.substring(1)),
                    Pattern.CASE_INSENSITIVE
                )
                val matcher: Matcher = pattern.matcher(item.substring(1))

                // Check all occurrences
                while (matcher.find()) {

                    val start: Int = matcher.start()
                    val end: Int = matcher.end()
                    Log.d(TAG, "start$start")
                    Log.d(TAG, "end$end")
                    Log.d(TAG, "end$end")
                    // Each match gets its own bold span in the given color; the empty state set
                    // makes that color apply in every view state.
                    wordToSpan.setSpan(
                        TextAppearanceSpan(null,
                            Typeface.BOLD,
                            -1,
                            ColorStateList(arrayOf(IntArray(0)), intArrayOf(-0x10000)), //text color
                            null), start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                // The row text is set whether or not a match is found.
                tv.setText(wordToSpan, TextView.BufferType.SPANNABLE)
            } else if (hint.length == 1) {
                // With only "@" typed, rows are shown without their first character and nothing is
                // highlighted.
                tv.setText(item.substring(1))
            }

        }
        return rowView
    }

    fun setHint(hint: String) {
        // Example: "@ann hello" splits into ["@ann", "hello"] and sets hint to "@ann". " @ann"
        // yields an empty first word, so hint keeps its previous value.
        val list = hint.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
        val LastWordPos = list.size - 1
        // The sublist spans the whole split list, so only its first word is checked below.
        val temp = list.subList(0, LastWordPos + 1)
            .toTypedArray()
        if (temp.isNotEmpty() && temp[0].length >= 1) {
            val tempChar = temp[0].substring(0, 1)
            if (tempChar.equals("@", ignoreCase = true)) {
                this.hint = temp[0]
            } else {
                this.hint = ""
            }
        }
    }

    override fun getFilter(): Filter {
        return nameFilter
    }

    /**
     * Custom Filter implementation for custom suggestions we provide.
     */
    internal var nameFilter: Filter = object : Filter() {
        override fun convertResultToString(resultValue: Any): CharSequence {
            return resultValue.toString()
        }

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            if (null != constraint) {
                // A fresh suggestions list is made and returned on every call.
                suggestions = ArrayList()
                if (UserTagging.getInstance().showTagging() &&
                    constraint.length >= 1 && constraint.toString()
                        .substring(0, 1).equals("@", ignoreCase = true)) {

                    // A lone "@" is kept as the search text, so it matches any item containing
                    // "@".
                    var constraint1: CharSequence = constraint
                    if (constraint.length != 1) {
                        // get all item after sign
                        val remainingText: CharSequence = constraint.toString().substring(1)

                        // Example: "@Jo" searches for "jo". "@@x" keeps the full "@@x" because the
                        // character after the first "@" is another "@".
                        val remainingTextAfterSigntStart = remainingText.toString().lowercase(Locale.getDefault()).substring(0, 1)
                        if (!remainingTextAfterSigntStart.equals("@", ignoreCase = true)) {
                            constraint1 = remainingText
                        }
                    }
                    for (item: String in tempItems) {
                        // This is a case-insensitive substring test, so "an" matches both "@Ann"
                        // and "@Joanna".
                        if (item.lowercase(Locale.getDefault())
                                .contains(constraint1.toString().lowercase(Locale.getDefault()))) {
                            suggestions.add(item)
                        }
                    }
                    val filterResults = FilterResults()
                    filterResults.values = suggestions
                    filterResults.count = suggestions.size
                    return filterResults
                } else {
                    // Input without a leading "@", or with tagging off, returns empty results: a
                    // count of 0 and no values.
                    return FilterResults()
                }
            } else {
                return FilterResults()
            }
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {

            var filterList: ArrayList<String>

            try {
                filterList = results?.values as ArrayList<String>
                // Results with no matches leave the current rows in place instead of clearing
                // them.
                if (null != results && results.count > 0) {
                    clear()
                    for (people: String in filterList) {
                        add(people)
                        // The change notice is sent after every single add, not once after the
                        // loop.
                        notifyDataSetChanged()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        /**
         * The class's simple name, used as the log tag in getView.
         */
        private val TAG = AutocompleteAdapter::class.java.simpleName
    }
}
