/*
 * Makes the platform paint type Serializable so Whiteboard can hold it.
 */
package lib.wallstreetenglish.dc.model

import java.io.Serializable

class Paint : android.graphics.Paint(), Serializable
