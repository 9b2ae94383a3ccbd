/*
 * Turns a chat message into styled text: setText splits it on spaces, makes URL-shaped words
 * clickable links and swaps ASCII emoticons in other words for emoji strings, then renders the
 * joined HTML. The companion object holds both the emoticon table and the list the emoji keyboard
 * shows.
 */
package lib.wallstreetenglish.dc.chat

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.util.Patterns
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import java.util.regex.Pattern

class ChatTextView : AppCompatTextView {

    internal val regex = "^(?:https?:\\/\\/)?(?:www\\.)?example\\.[a-zA-Z0-9./]+$"
    internal val pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE or Pattern.MULTILINE or Pattern.UNICODE_CASE)

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

    }

    // Builds HTML from the words: URLs become links, everything else gets emoji codes replaced.
    fun setText(text: String) {
        // dropLastWhile removes trailing empty pieces, so "hi " gives ["hi"] and an empty message
        // gives no words and empty HTML.
        val arrays = text.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var html = ""
        var display: String
        var i = 0
        while (i < arrays.size) {
            if (Patterns.WEB_URL.matcher(arrays[i]).matches()) {
                // Link taps only respond with LinkMovementMethod, which is set once any URL word
                // appears.
                movementMethod = LinkMovementMethod.getInstance()
                val href = TextUtils.htmlEncode(arrays[i])
                val label = TextUtils.htmlEncode(limitLink(arrays[i]))
                display = if (arrays[i].matches("^(http|https|ftp)://.*$".toRegex()))
                    "<a href=\"$href\"><font color=\"#4886ff\">$label</font></a>"
                else
                    "<a href=\"http://$href\"><font color=\"#4886ff\">$label</font></a>"
            } else {
                // Emoticons are replaced before HTML-encoding; encoding first would turn "&)" into
                // "&amp;)", whose ";)" would match the wink key.
                display = TextUtils.htmlEncode(transferEmoji(arrays[i]))
            }

            if (i != 0)
                html += " "
            html += display
            i++
        }
        // The flag-taking fromHtml exists from API 24 (N); older releases use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            super.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT))
        else
            super.setText(Html.fromHtml(html))
    }

    private fun transferEmoji(origin: String): String {
        // Each key is a regex source applied to the whole word; ":)" needs the colon right before
        // ")", so it never eats part of ":-)".
        var text = origin
        for (entry in emojiValue.entries) {
            val key = entry.key
            val value = entry.value
            text = text.replace(key.toRegex(), value)
        }
        return text
    }

    // Dispatches a synthetic ACTION_UP event at the view's origin.
    fun open() {
        // Event time is 100 ms after down time, and no ACTION_DOWN is sent first.
        val event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 0f, 0f, 0)
        try {
            super.dispatchTouchEvent(event)
        } finally {
            // The finally block returns the obtained event to the pool even if dispatch throws.
            event.recycle()
        }
    }

    private fun limitLink(url: String): String {
        return url
    }

    companion object {
        val SMILE = "\u263A"
        val LAUGH = "\uD83D\uDE00"
        val SAD = "\uD83D\uDE1F"
        val ANGRY = "\uD83D\uDC7F"
        val CONFUSED = "\uD83D\uDE15"
        val WINK = "\uD83D\uDE09"
        val DETERMINED = "\uD83D\uDE20"
        val AWKWARD = "\uD83D\uDE2C"

        /**
         * This order sets the keyboard grid order; the first argument is the ASCII symbol, the
         * second the emoji string.
         */
        fun getEmojiObjects(): List<EmojiObject> {
            val list = ArrayList<EmojiObject>()
            list.add(EmojiObject(":)", SMILE))
            list.add(EmojiObject(":D", LAUGH))
            list.add(EmojiObject(":(", SAD))
            list.add(EmojiObject(":@", ANGRY))
            list.add(EmojiObject(":/", CONFUSED))
            list.add(EmojiObject(";)", WINK))
            list.add(EmojiObject(":%", DETERMINED))
            list.add(EmojiObject(":!", AWKWARD))
            return list
        }

        /**
         * Must stay below the emoji constants: companion properties initialize top to bottom, so
         * placing this earlier would store null values.
         */
        private val emojiValue = getEmojiValues()

        /**
         * Keys are regex sources, hence the escaped "(", ")", "%" and "!"; each emoticon has a
         * plain and a "-" nose form.
         */
        fun getEmojiValues(): HashMap<String, String> {
            val list = HashMap<String, String>()
            list.put(":\\)", SMILE)
            list.put(":-\\)", SMILE)
            list.put(":D", LAUGH)
            list.put(":-D", LAUGH)
            list.put(":\\(", SAD)
            list.put(":-\\(", SAD)
            list.put(":@", ANGRY)
            list.put(":-@", ANGRY)
            list.put(":/", CONFUSED)
            list.put(":-/", CONFUSED)
            list.put(";\\)", WINK)
            list.put(";-\\)", WINK)
            list.put(":\\%", DETERMINED)
            list.put(":-\\%", DETERMINED)
            list.put(":\\!", AWKWARD)
            list.put(":-\\!", AWKWARD)
            return list
        }
    }
}
