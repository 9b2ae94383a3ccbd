/*
 * Serializable holder for a list of drawn items and a list of paints.
 */
package lib.wallstreetenglish.dc.model

import java.io.Serializable
import java.util.ArrayList

class Whiteboard : Serializable {
    var pathList: List<CommonData> = ArrayList()
    var paintList: List<Paint> = ArrayList()
}
