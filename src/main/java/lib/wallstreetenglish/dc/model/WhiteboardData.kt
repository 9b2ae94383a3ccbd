/*
 * Board state: file type (BLANK by default), slide, step, board index and URL.
 */
package lib.wallstreetenglish.dc.model

class WhiteboardData {
    var id = 0
    var fileType: String = "BLANK"
    var currentSlide: Int = 0
    var currentStep: Int = 0
    var boardIndex: Int = 0
    var pptUrl: String? = null
}
