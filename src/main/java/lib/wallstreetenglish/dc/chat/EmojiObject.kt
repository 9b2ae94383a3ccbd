/*
 * Pairs an ASCII emoticon (emojiSymbol) with its emoji string (emojiCode); the constructor takes
 * the symbol first.
 */
package lib.wallstreetenglish.dc.chat

class EmojiObject private constructor() {
    var emojiCode: String? = null
    var emojiSymbol: String? = null

    constructor(emojiSymbol: String, emojiCode: String) : this() {
        this.emojiCode = emojiCode
        this.emojiSymbol = emojiSymbol
    }
}
