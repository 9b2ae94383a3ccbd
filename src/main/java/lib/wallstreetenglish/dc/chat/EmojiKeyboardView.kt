/*
 * Shows ChatTextView's emoji list as a tappable grid and reports taps through Callback. Each
 * constructor builds the adapter and a one-column GridLayoutManager, and onMeasure then resets the
 * column count from the measured width. Setting callback on the view forwards it to the adapter,
 * whose copy onClick reads.
 */
package lib.wallstreetenglish.dc.chat

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import lib.wallstreetenglish.dc.R

class EmojiKeyboardView : RecyclerView {

    private var emojiAdapter: EmojiAdapter? = null
    private var columnWidth = -1
    private var manager: GridLayoutManager? = null
    var callback: Callback? = null
        set(callback) {
            // init creates the adapter during construction, so after that the value is always
            // forwarded.
            if (emojiAdapter != null) {
                emojiAdapter!!.callback = callback
            }
            field = callback
        }

    constructor(context: Context) : super(context) {
        init(context, null, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, null, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, null, this)
    }

    private fun init(context: Context, attrs: AttributeSet?, emojiKeyboardView: EmojiKeyboardView) {
        if (attrs != null) {
            val attrsArray = intArrayOf(android.R.attr.columnWidth)
            val array = context.obtainStyledAttributes(attrs, attrsArray)
            columnWidth = array.getDimensionPixelSize(0, -1)
            array.recycle()
        }

        emojiAdapter = EmojiAdapter(context, emojiKeyboardView)
        // Span count 1 holds only until the first onMeasure.
        manager = GridLayoutManager(context, 1)
        layoutManager = manager
        adapter = emojiAdapter
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        val viewWidth = MeasureSpec.getSize(widthSpec)
        // Columns are the width divided by R.dimen.emoji_col, rounded down; e.g. 1000 px over 120
        // px gives 8.
        val numColumns = viewWidth / context.resources.getDimensionPixelSize(R.dimen.emoji_col)
        // GridLayoutManager needs at least one span.
        manager!!.spanCount = numColumns.coerceAtLeast(1)
    }

    interface Callback {
        /**
         * Receives the tapped item, carrying both its ASCII symbol and emoji string.
         */
        fun emojiClicked(emojiObject: EmojiObject)
    }

    inner class EmojiAdapter(
            private val context: Context,
            emojiKeyboardView: EmojiKeyboardView) : RecyclerView.Adapter<EmojiAdapter.CustomViewHolder>(),
            View.OnClickListener {

        internal var callback: Callback? = null
        /**
         * Same order as ChatTextView.getEmojiObjects, so an adapter position indexes this list
         * directly.
         */
        private val data = ChatTextView.getEmojiObjects()
        private val inflater = LayoutInflater.from(context)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
            val view = inflater.inflate(R.layout.chat_keyboard_item, parent, false)
            return CustomViewHolder(view)
        }

        override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
            val textView = holder.textView
            val emoji = data[position].emojiCode?.trim { it <= ' ' }
            textView.setText(emoji)
            // The position stored as the tag is what onClick reads back to find the tapped item;
            // the adapter is the one listener for every row.
            holder.itemView.tag = position
            holder.itemView.setOnClickListener(this)
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onClick(view: View) {
            // Taps before a callback is set are ignored.
            if (callback != null) {
                callback!!.emojiClicked(data[view.tag as Int])
            }
        }

        inner class CustomViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val textView: TextView

            init {
                // chat_keyboard_item must contain a TextView with id emojiTextView, else this cast
                // throws.
                this.textView = itemView.findViewById<View>(R.id.emojiTextView) as TextView
            }
        }
    }
}
