/*
 * Declares a single callback that takes a recipient string.
 */
package lib.wallstreetenglish.dc.interfaces

interface ChatInterface {
    fun chatInserted(recipient: String)
}
