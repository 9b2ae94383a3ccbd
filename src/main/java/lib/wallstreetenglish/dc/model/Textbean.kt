/*
 * Serializable settings for drawn text: lines, position, typeface, size and color.
 */
package lib.wallstreetenglish.dc.model

import android.graphics.Color
import android.graphics.Typeface
import java.io.Serializable

class Textbean : Serializable
{
    var text: Array<String?> ?= null
    var textX: Float = 0.toFloat()
    var textY: Float = 0.toFloat()
    var fontFamily: Typeface ?= Typeface.SANS_SERIF
    var fontSize = 32f
        set(fontSize) {
            // A negative size falls back to the default 32, so -5 stores 32; zero is kept.
            if (fontSize >= 0) field = fontSize
            else
                field = 32f
        }
    var paintTextColor = Color.BLACK
}
