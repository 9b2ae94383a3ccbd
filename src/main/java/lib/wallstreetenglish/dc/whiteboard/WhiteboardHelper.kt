/*
 * Stores a classroom whiteboard's boards, annotations and shared pointer in a local SQLite store,
 * and redraws them on a CanvasView, a PptView and an image view. Incoming messages are handled in
 * pairs. A "DB" method changes the store and the in-memory whiteboardData, and its view
 * counterpart clears and redraws from what was stored. All state lives in this singleton object,
 * so every caller shares the active board index, the current WhiteboardData and the pointer
 * fields. Slide decks load asynchronously, and the PptView calls back into pptLoaded and
 * slideChanged to replay the stored annotations for the current slide once the deck is ready. It
 * also runs the scale animations that minimise and restore the teacher video frame.
 */
package lib.wallstreetenglish.dc.whiteboard

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import lib.wallstreetenglish.dc.androidsqlite.DatabaseAdapter
import lib.wallstreetenglish.dc.fragment.WhiteboardFragment
import lib.wallstreetenglish.dc.model.Textbean
import lib.wallstreetenglish.dc.model.WhiteboardData
import lib.wallstreetenglish.dc.utils.TeacherVideoMove
import lib.wallstreetenglish.dc.webservices.CustomPicasso
import lib.wallstreetenglish.dc.webservices.RetrofitClass
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the PptView callback. Those callbacks use canvasView and databaseAdapter, so
 * setCanvasViewPpt and at least one method that creates the adapter must run before any callback
 * arrives.
 */
object WhiteboardHelper : PptView.CallbackPptView {
    /**
     * Index of the board shown now, and the key for every getWhiteBoard lookup of the active
     * board. It is set by updateLoginData, addBoardDB, openWhiteboardDB and closeWhiteboardDB.
     */
    var whiteboardPosition = 0
    /**
     * Board index of the shared pointer, not of the active board. It is compared with
     * whiteboardPosition to decide whether the pointer is drawn.
     */
    var boardIndex = 0
    /**
     * Slide index of the shared pointer. Only ISPRING boards check it, and there it must equal the
     * current slide for the pointer to show.
     */
    var slideIndex = 0
    /**
     * Created lazily from the first Context passed in. pptLoaded and updateAnnotationAll use it
     * without creating it.
     */
    private var databaseAdapter: DatabaseAdapter? = null
    /**
     * In-memory copy of the active board's row. onImportFileDB and onPPTActionDB change it in
     * place next to the database update, so it matches the row without a reread.
     */
    var whiteboardData: WhiteboardData? = null
    /**
     * Set only by setCanvasViewPpt; addListener reads it.
     */
    private var pptView: PptView? = null
    /**
     * Set only by setCanvasViewPpt; canvasClear, pptLoaded and updateAnnotationAll draw into it.
     */
    private var canvasView: CanvasView? = null
    /**
     * True once the deck can take annotations; updateOnlyWhiteBoard skips an ISPRING board until
     * then. slideChanged always sets it, pptLoaded sets it only on slide 0, and setCanvasViewPpt
     * and onRemove clear it.
     */
    var isPptLoaded = false
    /**
     * Set by openWhiteboardDB when the active board changes. This is what makes openWhiteboard
     * redraw, because by then whiteboardPosition already equals its index. Cleared by
     * openWhiteboard and setCurrentWhiteboard.
     */
    private var isBoardChange = false
    private var whiteboardHelper: WhiteboardHelper? = null
    /**
     * Last pointer annotation received. drawPointer reads its "ow", "x" and "y".
     */
    private var pointerAnotation: JSONObject? = null
    /**
     * Whether the pointer should be shown. Board operations clear it when they remove or wipe the
     * board or slide it sits on.
     */
    private var isActivePointer = false
    internal val TAG = WhiteboardHelper::class.java.simpleName
    /**
     * File type of slide-deck boards, compared with WhiteboardData.fileType.
     */
    internal val PPT = "ISPRING"
    private val IMAGE = "IMAGE"
    var isSlideChanged = false
    private val isLayoutChanged: Boolean = false
    /**
     * Guards addListener so the board content is loaded into the views once; it is set only after
     * a load without exception.
     */
    var isLayoutPpt = false
    /**
     * Pointer arrow size in the sender's units, scaled by drawPointer. The head is 18 wide and the
     * tail 50, so the whole arrow is 68 wide. The head is three 14-unit segments tall (42), and
     * the tail is one segment (14).
     */
    private val ptrTailWt = 50f
    private val ptrHeadWt = 18f
    private val ptrTotalWt = ptrHeadWt + ptrTailWt
    private val ptrSegmentHt = 14f
    private val ptrTotalHt = ptrSegmentHt * 3

    /**
     * Binds the views this object draws into, registers it as the PptView callback and loads the
     * active board row. isPptLoaded is reset so no ISPRING redraw happens before the new view
     * reports its deck loaded. A new layout listener is added on each call.
     */
    fun setCanvasViewPpt(canvasView: CanvasView, pptView: PptView, context: Context) {
        isPptLoaded = false
        this.canvasView = canvasView
        this.pptView = pptView
        pptView.callbackPptViewPptView = this
        if (databaseAdapter == null) {
            databaseAdapter = DatabaseAdapter(context)
        }
        // If no login data has been read yet, whiteboardPosition is still 0 here.
        whiteboardData = databaseAdapter!!.getWhiteBoard(whiteboardPosition)
        canvasView.addOnLayoutChangeListener(
            SetCanvasViewPptListener(
                canvasView,
                pptView,
                context
            )
        )
    }


    /**
     * Resets the deck flag and moves the pointer location back to board 0, slide 0.
     * isActivePointer and whiteboardPosition keep their values.
     */
    fun onRemove() {
        isPptLoaded = false
        boardIndex = 0
        slideIndex = 0
    }

    /*
    *  Updating SQLite Database from Login Response
    * */
    fun updateLoginData(jsonObject: JSONObject, context: Context) {
        // The outer catch handles only JSONException. A key missing before deleteTableData leaves
        // the old rows in place; one missing after it leaves only the boards read so far.
        try {
            if (databaseAdapter == null) databaseAdapter =
                DatabaseAdapter(context)
            val appDataJsonObject = jsonObject.getJSONObject("data").getJSONObject("dcAppData")
            whiteboardPosition = appDataJsonObject.getJSONObject("wbData").getInt("activeBoard")
            val boards = appDataJsonObject.getJSONObject("wbData").getJSONArray("boards")
            // Removes every stored board and annotation before the reinsert, so nothing from an
            // earlier state survives the login.
            databaseAdapter!!.deleteTableData()

            // Update the pointer variables
            updatePointerLogin(appDataJsonObject.getJSONObject("wbData"))
            val size = boards.length()
            // Index of the board being read
            var index = 0
            for (i in 0 until size) {
                val boardJsonObj = boards.getJSONObject(i)
                Log.d(TAG, "TEST :annotations " + boards.getJSONObject(i))
                // Rows are keyed by each board's own "index", not by its array position i, so gaps
                // or reordering in the payload carry over to the store.
                index = boardJsonObj.getInt("index")
                //Board Type BLANK
                if (boardJsonObj.getString("type").equals("BLANK", ignoreCase = true)) {
                    // Blank boards have no URL, slide 0 and step 0.
                    databaseAdapter!!.insertWhiteBoard(index, 0, "", "BLANK", 0)
                    // Reread so the new row's database id is available for its annotation rows.
                    val whiteboardData = databaseAdapter!!.getWhiteBoard(index)
                    val annotations = boardJsonObj.getJSONArray("annotations")
                    val sizeAnno = annotations.length()
                    for (j in 0 until sizeAnno) {
                        // Each annotation has its own try, so one bad entry is logged and skipped
                        // without stopping the rest of the board.
                        try {
                            Log.d(TAG, j.toString() + " " + annotations.isNull(j))
                            // isNull skips JSON null entries, which getJSONObject would reject.
                            if (annotations[j] != null && !annotations.isNull(j)) {
                                val annotationObj = annotations.getJSONObject(j)
                                Log.d(TAG, "annotations new " + annotationObj.toString())
                                // Blank and image boards have a single page, so their annotations
                                // are stored under slide 0.
                                databaseAdapter!!.insertAnnotation(
                                    whiteboardData!!.id,
                                    0, annotationObj
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else if (boardJsonObj.getString("type") == IMAGE) {
                    // Image boards take their URL from mount.url; slide and step stay 0.
                    databaseAdapter!!.insertWhiteBoard(
                        index,
                        0,
                        boardJsonObj.getJSONObject("mount").getString("url"),
                        boardJsonObj.getString("type"),
                        0
                    )
                    val whiteboardData = databaseAdapter!!.getWhiteBoard(index)
                    val annotations = boardJsonObj.getJSONArray("annotations")
                    val sizeAnno = annotations.length()
                    for (j in 0 until sizeAnno) {
                        try {
                            Log.d(TAG, j.toString() + " " + annotations.isNull(j))
                            if (annotations[j] != null && !annotations.isNull(j)) {
                                val annotationObj = annotations.getJSONObject(j)
                                Log.d(TAG, "annotations new " + annotationObj.toString())
                                databaseAdapter!!.insertAnnotation(
                                    whiteboardData!!.id,
                                    0, annotationObj
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    //Board Type ISPRING
                    databaseAdapter!!.insertWhiteBoard(
                        index,
                        boardJsonObj.getJSONObject("mount").getInt("activeSlide"),
                        boardJsonObj.getJSONObject("mount").getString("url"),
                        boardJsonObj.getString("type"),
                        boardJsonObj.getJSONObject("mount").getInt("stepIndex")
                    )
                    // Reread for the new row's id, as in the branches above.
                    val whiteboardData = databaseAdapter!!.getWhiteBoard(index)
                    val slides = boardJsonObj.getJSONObject("mount").getJSONArray("slides")
                    val sizeSlide = slides.length()
                    // Each slide has its own try. A slide entry that is not an object, JSON null
                    // included, makes getJSONObject throw, and only that slide is skipped.
                    for (j in 0 until sizeSlide) {
                        try {
                            if (slides[j] == null) continue
                            // Annotations are keyed by the slide's own "index". This local shadows
                            // the pointer field slideIndex inside the loop.
                            val slideIndex = slides.getJSONObject(j).getInt("index")
                            val annotations = slides.getJSONObject(j).getJSONArray("annotations")
                            val sizeAnno = annotations.length()
                            for (k in 0 until sizeAnno) {
                                if (annotations[k] == null) continue
                                try {
                                    val annotationObj = annotations.getJSONObject(k)
                                    Log.d(
                                        TAG,
                                        "Slide Index : $slideIndex Slide Annotation : $annotationObj"
                                    )
                                    databaseAdapter!!.insertAnnotation(
                                        whiteboardData!!.id,
                                        slideIndex, annotationObj
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            // The active board from the response becomes the current whiteboard data.
            whiteboardData = databaseAdapter!!.getWhiteBoard(whiteboardPosition)
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
            e.printStackTrace()
        }
    }

    /**
     * Reads the pointer block of wbData. Its own try means a missing or incomplete pointer does
     * not stop the board import. Fields are assigned in order, so a failure partway leaves the
     * earlier ones updated.
     */
    private fun updatePointerLogin(appDataJsonObject: JSONObject) {
        try {
            pointerAnotation = appDataJsonObject.getJSONObject("pointer").getJSONObject("annotation")
            slideIndex = appDataJsonObject.getJSONObject("pointer").getInt("slideIndex")
            boardIndex = appDataJsonObject.getJSONObject("pointer").getInt("boardIndex")
            isActivePointer = appDataJsonObject.getJSONObject("pointer").getBoolean("isActive")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Same pointer update for a live message, where the keys are "slide" and "board" under "data".
     * A JSONException goes to the caller, and fields assigned before the failing key keep their
     * new values.
     */
    @Throws(JSONException::class)
    fun updatePointerSocket(appDataJsonObject: JSONObject) {
        pointerAnotation = appDataJsonObject.getJSONObject("data").getJSONObject("annotation")
        slideIndex = appDataJsonObject.getJSONObject("data").getInt("slide")
        boardIndex = appDataJsonObject.getJSONObject("data").getInt("board")
        isActivePointer = appDataJsonObject.getJSONObject("data").getBoolean("isActive")
    }

    /**
     * Only hides the pointer. Its board, slide and annotation are kept for the next redraw or
     * update.
     */
    fun deletePointer() {
        isActivePointer = false
    }

    /**
     * After a clear-all, hides the pointer only when it sits on the current slide of the active
     * board. Non-deck boards have currentSlide 0, so there the pointer's slideIndex must also be
     * 0.
     */
    private fun pointerClearAll() {
        if (isActivePointer) {
            if (slideIndex == whiteboardData!!.currentSlide && boardIndex == whiteboardPosition) {
                isActivePointer = false
            }
        }
    }

    /**
     * Keeps the pointer's board index aligned after a board is deleted. Example: with the pointer
     * on board 3, closing board 1 keeps it active and shifts it to index 2. Closing board 3 hides
     * it.
     */
    private fun pointerCloseBoard(index: Int) {
        if (isActivePointer) {
            if (index == boardIndex) {
                isActivePointer = false
            }
        }
        // Checked again because the first block may have just cleared the flag.
        if (isActivePointer) {
            if (index < boardIndex) {
                boardIndex--
            }
        }
    }

    /**
     * Importing a file into a board wipes that board's annotations, so a pointer on it is hidden.
     */
    private fun pointerRemoveImportPpt(index: Int) {
        if (isActivePointer) {
            if (index == boardIndex) {
                isActivePointer = false
            }
        }

    }

    //Update pointer while drawing the canvas
    private fun updatePointerCanvas(canvasview: CanvasView) {
        Log.d(TAG, "isActivePointer" + isActivePointer)
        Log.d(TAG, "slideIndex" + slideIndex)
        Log.d(TAG, "whiteboardData.getCurrentSlide()" + whiteboardData!!.currentSlide)
        Log.d(TAG, "boardIndex" + boardIndex)
        Log.d(TAG, "whiteboardPosition" + whiteboardPosition)


        // Deck boards show the pointer only on its own slide, while image and blank boards show it
        // whatever slideIndex holds. Every other case calls deletePointer on the canvas.
        if (isActivePointer && (boardIndex == whiteboardPosition)) {
            if (whiteboardData!!.fileType == PPT) {
                if ((slideIndex == whiteboardData!!.currentSlide)) {
                    Log.d(TAG, "updatePointerCanvas inside if")
                    drawPointer(canvasview)
                } else {
                    Log.d(TAG, "updatePointerCanvas inside else")
                    canvasview.deletePointer()
                }
            } else {
                Log.d(TAG, "updatePointerCanvas inside if")
                drawPointer(canvasview)
            }
        } else {
            Log.d(TAG, "updatePointerCanvas inside else")
            canvasview.deletePointer()
        }
    }

    /**
     * Shows the given board, inserting a blank row first if none exists. The parameter shadows the
     * field whiteboardPosition, which this method leaves unchanged.
     */
    fun setCurrentWhiteboard(
        whiteboardPosition: Int,
        canvasView: CanvasView,
        imgExternalFile: ImageView,
        pptView: PptView,
        context: Context
    ) {


        if (databaseAdapter == null) {
            databaseAdapter = DatabaseAdapter(context)
        }
        isBoardChange = false
        if (!databaseAdapter!!.hasWhiteBoard(whiteboardPosition)) {
            databaseAdapter!!.insertWhiteBoard(whiteboardPosition, 0, "", "BLANK", 0)
        }
        whiteboardData = databaseAdapter!!.getWhiteBoard(whiteboardPosition)


        try {
            canvasView.clear()

            // The deck opens at the stored slide and step. Annotations are not replayed here;
            // pptLoaded does that once the PptView reports the deck loaded.
            if (whiteboardData!!.fileType == PPT) {
                pptView.callloadPPT(
                    whiteboardData!!.pptUrl,
                    "" + whiteboardData!!.currentSlide,
                    "" + whiteboardData!!.currentStep
                )
                pptView.visibility = View.VISIBLE
                imgExternalFile.visibility = View.INVISIBLE
            } else if (whiteboardData!!.fileType == IMAGE) {

                // The stored URL is encoded before loading. A null pptUrl makes the !! throw, and
                // the catch below logs it.
                RetrofitClass.getInstance().loadImageFromUrl(
                    context, RetrofitClass.getInstance().encodeUrl(whiteboardData!!.pptUrl!!)
                ).into(imgExternalFile)
                pptView.visibility = View.INVISIBLE
                imgExternalFile.visibility = View.VISIBLE

                // The stored annotations of the current slide are replayed in the order returned;
                // for an image board that slide is 0.
                var jsonArray =
                    databaseAdapter!!.getSlideAnnotation(
                        whiteboardData!!.id,
                        whiteboardData!!.currentSlide
                    )

                val sizeAnno = jsonArray.length()
                for (k in 0 until sizeAnno) {
                    val annotationObj: JSONObject = jsonArray.getJSONObject(k)
                    addAnnotation(annotationObj, canvasView)
                }

                updatePointerCanvas(canvasView)
            } else {
                // Blank and any other type hide both views and replay onto the bare canvas.
                imgExternalFile.visibility = View.INVISIBLE
                pptView.visibility = View.INVISIBLE
                var jsonArray =
                    databaseAdapter!!.getSlideAnnotation(
                        whiteboardData!!.id,
                        whiteboardData!!.currentSlide
                    )

                val sizeAnno = jsonArray.length()
                for (k in 0 until sizeAnno) {
                    val annotationObj: JSONObject = jsonArray.getJSONObject(k)
                    addAnnotation(annotationObj, canvasView)
                }

                updatePointerCanvas(canvasView)
            }
            canvasView.invalidate()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Redraws only the canvas for the given board and leaves the deck and image views alone,
     * inserting a blank row if the board is missing.
     */
    fun updateOnlyWhiteBoard(
        whiteboardPosition: Int,
        canvasView: CanvasView,
        pptView: PptView,
        context: Context
    ) {
        Log.d(TAG, "updateOnlyWhiteBoard")


        if (databaseAdapter == null) {
            databaseAdapter = DatabaseAdapter(context)
        }
        if (!databaseAdapter!!.hasWhiteBoard(whiteboardPosition)) {
            databaseAdapter!!.insertWhiteBoard(whiteboardPosition, 0, "", "BLANK", 0)
        }

        whiteboardData = databaseAdapter!!.getWhiteBoard(whiteboardPosition)
        // An ISPRING board is redrawn only after its deck has loaded; other board types are always
        // redrawn.
        if (isPptLoaded || (whiteboardData!!.fileType != PPT)) {
            try {
                var jsonArray =
                    databaseAdapter!!.getSlideAnnotation(
                        whiteboardData!!.id,
                        whiteboardData!!.currentSlide
                    )
                canvasView.clear()
                val sizeAnno = jsonArray.length()
                for (k in 0 until sizeAnno) {
                    val annotationObj: JSONObject = jsonArray.getJSONObject(k)
                    addAnnotation(annotationObj, canvasView)
                }
                updatePointerCanvas(canvasView)
                canvasView.invalidate()

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Resets the views for a fresh board: the canvas is cleared, both file views are hidden and
     * the pointer is rechecked. No annotations are replayed. It reads whiteboardPosition, so
     * addBoardDB should have set the new index first.
     */
    fun addBoard(
        canvasview: CanvasView, imgExternalFile: ImageView, pptView: PptView,
        context: Context
    ) {
        if (databaseAdapter == null) {
            databaseAdapter = DatabaseAdapter(context)
        }

        try {
            canvasview.clear()
            imgExternalFile.visibility = View.INVISIBLE
            pptView.visibility = View.INVISIBLE
            updatePointerCanvas(canvasview)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Appends a blank board at index whiteboardCount and makes it active. Example: with boards 0,
     * 1 and 2 stored the count is 3, so the new board gets index 3. This depends on indices
     * running from 0 without gaps.
     */
    fun addBoardDB(context: Context) {

        if (databaseAdapter == null) {
            databaseAdapter = DatabaseAdapter(context)
        }

        try {
            val index = databaseAdapter!!.whiteboardCount
            this.whiteboardPosition = index
            databaseAdapter!!.insertWhiteBoard(index, 0, "", "BLANK", 0)
            Log.d(TAG, "addBoardDB " + index)
            whiteboardData = databaseAdapter!!.getWhiteBoard(index)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Redraws only when isBoardChange is set or index differs from whiteboardPosition, and only
     * when a canvas is given. It draws whiteboardData as it stands without rereading it for index,
     * and clears isBoardChange whether or not it redrew.
     */
    fun openWhiteboard(
        index: Int,
        canvasview: CanvasView?,
        imgExternalFile: ImageView,
        pptView: PptView, context: Context
    ) {
        if (databaseAdapter == null) {
            databaseAdapter = DatabaseAdapter(context)
        }

        if ((isBoardChange || (whiteboardPosition != index)) && canvasview != null) {
            try {
                canvasview.clear()
                if (whiteboardData != null) {

                    // Deck boards load at the stored slide and step, and pptLoaded replays their
                    // annotations later.
                    if (whiteboardData!!.fileType != null && whiteboardData!!.fileType == PPT) {
                        pptView.callloadPPT(
                            whiteboardData!!.pptUrl,
                            "" + whiteboardData!!.currentSlide,
                            "" + whiteboardData!!.currentStep
                        )
                        imgExternalFile.visibility = View.INVISIBLE
                        pptView.visibility = View.VISIBLE

                    } else if (whiteboardData!!.fileType != null && whiteboardData!!.fileType == IMAGE) {

                        RetrofitClass.getInstance().loadImageFromUrl(
                            context, RetrofitClass.getInstance().encodeUrl(whiteboardData!!.pptUrl!!)
                        ).into(imgExternalFile)
                        pptView.visibility = View.INVISIBLE
                        imgExternalFile.visibility = View.VISIBLE

                        var jsonArray =
                            databaseAdapter!!.getSlideAnnotation(
                                whiteboardData!!.id,
                                whiteboardData!!.currentSlide
                            )

                        val sizeAnno = jsonArray.length()
                        for (k in 0 until sizeAnno) {
                            val annotationObj: JSONObject = jsonArray.getJSONObject(k)
                            addAnnotation(annotationObj, canvasview)
                        }

                        updatePointerCanvas(canvasview)
                    } else {

                        imgExternalFile.visibility = View.INVISIBLE
                        pptView.visibility = View.INVISIBLE
                        var jsonArray =
                            databaseAdapter!!.getSlideAnnotation(
                                whiteboardData!!.id,
                                whiteboardData!!.currentSlide
                            )

                        val sizeAnno = jsonArray.length()
                        for (k in 0 until sizeAnno) {
                            val annotationObj: JSONObject = jsonArray.getJSONObject(k)
                            addAnnotation(annotationObj, canvasview)

                        }
                        updatePointerCanvas(canvasview)
                    }
                }
                canvasview.invalidate()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        isBoardChange = false
    }

    /**
     * When the incoming data.index differs from whiteboardPosition, it makes that board active,
     * loads its row and sets isBoardChange for openWhiteboard. A message naming the board already
     * active changes nothing.
     */
    fun openWhiteboardDB(response: JSONObject, context: Context) {
        try {
            if (whiteboardPosition != response.getJSONObject("data").getInt("index")) {
                whiteboardPosition = response.getJSONObject("data").getInt("index")
                isBoardChange = true
                if (databaseAdapter == null) {
                    databaseAdapter = DatabaseAdapter(context)
                }
                whiteboardData = databaseAdapter!!.getWhiteBoard(whiteboardPosition)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Rereads the row for the active board chosen by closeWhiteboardDB and redraws the views the
     * same way setCurrentWhiteboard does.
     */
    fun closeWhiteboard(
        canvasview: CanvasView, imgExternalFile: ImageView, pptView: PptView,
        context: Context
    ) {
        if (databaseAdapter == null) {
            databaseAdapter = DatabaseAdapter(context)
        }

        try {
            whiteboardData = databaseAdapter!!.getWhiteBoard(whiteboardPosition)
            canvasview.clear()

            if (whiteboardData!!.fileType == PPT) {
                pptView.callloadPPT(
                    whiteboardData!!.pptUrl,
                    "" + whiteboardData!!.currentSlide,
                    "" + whiteboardData!!.currentStep
                )
                pptView.visibility = View.VISIBLE
                imgExternalFile.visibility = View.INVISIBLE
            } else if (whiteboardData!!.fileType == IMAGE) {

                RetrofitClass.getInstance().loadImageFromUrl(
                    context, RetrofitClass.getInstance().encodeUrl(whiteboardData!!.pptUrl!!)
                ).into(imgExternalFile)
                imgExternalFile.visibility = View.VISIBLE
                pptView.visibility = View.INVISIBLE
                var jsonArray =
                    databaseAdapter!!.getSlideAnnotation(
                        whiteboardData!!.id,
                        whiteboardData!!.currentSlide
                    )

                val sizeAnno = jsonArray.length()
                for (k in 0 until sizeAnno) {
                    val annotationObj: JSONObject = jsonArray.getJSONObject(k)
                    addAnnotation(annotationObj, canvasview)

                }

                updatePointerCanvas(canvasview)
            } else {

                imgExternalFile.visibility = View.INVISIBLE
                pptView.visibility = View.INVISIBLE
                var jsonArray =
                    databaseAdapter!!.getSlideAnnotation(
                        whiteboardData!!.id,
                        whiteboardData!!.currentSlide
                    )

                val sizeAnno = jsonArray.length()
                for (k in 0 until sizeAnno) {
                    val annotationObj: JSONObject = jsonArray.getJSONObject(k)
                    addAnnotation(annotationObj, canvasview)

                }
                updatePointerCanvas(canvasview)
            }
            Log.d(TAG, whiteboardPosition.toString() + " ")
            canvasview.invalidate()
        } catch (e: Exception) {
            e.printStackTrace()
        }



    }

    /**
     * Deletes the closed board and picks the next active one. Example with boards 0 to 3: closing
     * 3 leaves count 3, and index equals count, so the position becomes 2. Closing 1 leaves count
     * 3 and the position becomes 1. Closing the only board resets to 0 and inserts a blank board,
     * so one always exists.
     */
    fun closeWhiteboardDB(response: JSONObject, context: Context) {
        if (databaseAdapter == null) {
            databaseAdapter = DatabaseAdapter(context)
        }

        try {
            val index: Int

            index = response.getJSONObject("data").getInt("index")

            databaseAdapter!!.deleteWhiteBoard(index)
            // Adjusted straight after the delete, with the same index.
            pointerCloseBoard(index)
            val count = databaseAdapter!!.whiteboardCount
            Log.d(TAG, whiteboardPosition.toString() + " " + count)

            if (count == 0) {
                whiteboardPosition = 0
                if (!databaseAdapter!!.hasWhiteBoard(whiteboardPosition)) {
                    databaseAdapter!!.insertWhiteBoard(whiteboardPosition, 0, "", "BLANK", 0)
                }
            } else {
                if (index == count) {
                    whiteboardPosition = index - 1
                } else {
                    whiteboardPosition = index
                }
            }
            whiteboardData = databaseAdapter!!.getWhiteBoard(whiteboardPosition)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Draws one annotation from a live message on top of what the canvas holds, without clearing
     * it first.
     */
    fun onAddAnnotation(response: JSONObject, canvasView: CanvasView) {
        try {
            val annotationObj = response.getJSONObject("data").getJSONObject("annotation")
            addAnnotation(annotationObj, canvasView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stores the annotation under the active board and its current slide. No board or slide in the
     * message is read.
     */
    fun onAddAnnotationDB(response: JSONObject, context: Context) {
        if (databaseAdapter == null) {
            databaseAdapter = DatabaseAdapter(context)
        }

        try {

            databaseAdapter!!.insertAnnotation(
                whiteboardData!!.id,
                whiteboardData!!.currentSlide,
                response.getJSONObject("data").getJSONObject("annotation")
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Affects only the view; onClearAllDB removes the stored annotations.
     */
    fun onClearAll(canvasview: CanvasView) {
        canvasview.clear()
    }

    /**
     * Deletes the stored annotations of the active board's current slide and hides the pointer if
     * it sits there. There is no try here, so a null whiteboardData throws to the caller.
     */
    fun onClearAllDB(context: Context) {

        if (databaseAdapter == null) {
            databaseAdapter = DatabaseAdapter(context)
        }
        databaseAdapter!!.deleteAllSlideAnnotation(
            whiteboardData!!.id,
            whiteboardData!!.currentSlide
        )
        pointerClearAll()

    }

    /**
     * Here data.annotation is an integer passed to pathEraser, unlike the object that add messages
     * carry.
     */
    fun onRemoveAnnotation(response: JSONObject, canvasview: CanvasView) {
        try {
            canvasview.pathEraser(response.getJSONObject("data").getInt("annotation"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Deletes the stored annotation with that number from the active board's current slide.
     */
    fun onRemoveAnnotationDB(response: JSONObject, context: Context) {
        if (databaseAdapter == null) {
            databaseAdapter = DatabaseAdapter(context)
        }

        try {

            databaseAdapter!!.deleteAnnotation(
                whiteboardData!!.id,
                whiteboardData!!.currentSlide,
                response.getJSONObject("data").getInt("annotation")
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * For IMAGE it loads whiteboardData.pptUrl rather than the message URL, so it shows the new
     * image only after onImportFileDB has stored it. Other types load data.url into the deck at
     * slide 0, step 0.
     */
    fun onImportFile(
        response: JSONObject,
        canvasview: CanvasView,
        pptView: PptView,
        imgExternalFile: ImageView,
        context: Context
    ) {
        if (databaseAdapter == null) {
            databaseAdapter = DatabaseAdapter(context)
        }
        try {
            canvasview.clear()
            if (response.getJSONObject("data").getString("type") == IMAGE) {
                RetrofitClass.getInstance().loadImageFromUrl(
                    context, RetrofitClass.getInstance().encodeUrl(whiteboardData!!.pptUrl!!)

                ).into(imgExternalFile)
                imgExternalFile.visibility = View.VISIBLE
                pptView.visibility = View.INVISIBLE
            } else {
                pptView.callloadPPT(response.getJSONObject("data").getString("url"), "0", "0")
                pptView.visibility = View.VISIBLE
                imgExternalFile.visibility = View.INVISIBLE
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Points the active board at the imported file, resets it to slide 0 and step 0, and deletes
     * its annotations on every slide.
     */
    fun onImportFileDB(response: JSONObject, context: Context) {

        if (databaseAdapter == null) {
            databaseAdapter = DatabaseAdapter(context)
        }
        try {
            databaseAdapter!!.updateWhiteBoardSlide(
                response.getJSONObject("data").getString("url"),
                response.getJSONObject("data").getString("type"),
                whiteboardData!!.id,
                0,
                0
            )

            // The in-memory copy is updated to match the row, so later redraws and onImportFile
            // see the new file without a reread.
            whiteboardData!!.currentStep = 0
            whiteboardData!!.currentSlide = 0
            whiteboardData!!.fileType = response.getJSONObject("data").getString("type")
            whiteboardData!!.pptUrl = response.getJSONObject("data").getString("url")

            databaseAdapter!!.deleteAllWhiteAnnotation(whiteboardData!!.id)
            pointerRemoveImportPpt(whiteboardPosition)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Moves only the deck view, passing data.slide and data.stepIndex as strings; no stored state
     * changes.
     */
    fun onPPTAction(
        response: JSONObject,
        canvasview: CanvasView,
        pptView: PptView,
        context: Context
    ) {
        if (databaseAdapter == null) {
            databaseAdapter = DatabaseAdapter(context)
        }
        try {
            Log.d(TAG, "onPPTAction")
            val slide = response.getJSONObject("data").getString("slide")
            val stepIndex = response.getJSONObject("data").getString("stepIndex")
            pptView.callgoToSlide(slide, stepIndex)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Both values are read as integers before the database call, so a non-numeric value throws
     * first and leaves the row unchanged.
     */
    fun onPPTActionDB(response: JSONObject, context: Context) {
        if (databaseAdapter == null) {
            databaseAdapter = DatabaseAdapter(context)
        }
        try {
            Log.d(TAG, "onPPTActionDB Action valid")
            databaseAdapter!!.updateWhiteBoardSlide(
                whiteboardData!!.id,
                response.getJSONObject("data").getInt("slide"),
                response.getJSONObject("data").getInt("stepIndex")
            )

            // Kept in step with the row, so later annotation lookups and updatePointerCanvas use
            // the new slide.
            whiteboardData!!.currentStep = response.getJSONObject("data").getInt("stepIndex")
            whiteboardData!!.currentSlide = response.getJSONObject("data").getInt("slide")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Draws the pointer without the board and slide checks that updatePointerCanvas applies.
     */
    fun onUpdatePointer(canvasView: CanvasView) {
        Log.d(TAG, "onUpdatePointer")
        drawPointer(canvasView)
        canvasView.invalidate()
    }

    fun onRemovePointer(canvasView: CanvasView) {
        canvasView.deletePointer()
        canvasView.invalidate()
    }

    /**
     * Replays one annotation. The scale fcHgtWdt is the longer canvas side divided by the sender's
     * "ow", and the same factor is used for both axes. Example: on a 1200×800 canvas with ow 600
     * the factor is 2.0, so x 50 maps to 100.
     */
    @Throws(JSONException::class)
    private fun addAnnotation(whiteboardJsonObj: JSONObject, view: CanvasView) {
        val fcHgtWdt: Float
        if (view.finalWidth > view.finalHeight) {
            fcHgtWdt = (view.finalWidth / whiteboardJsonObj.getDouble("ow")).toFloat()
        } else {
            fcHgtWdt = (view.finalHeight / whiteboardJsonObj.getDouble("ow")).toFloat()
        }
        // Accepts "rgb(r, g, b)" or "rgba(r, g, b, a)": the prefixes and ")" are stripped and the
        // rest is split on commas. Example: "rgba(255, 0, 0, 0.5)" gives ["255", " 0", " 0", "
        // 0.5"], the first three are trimmed and parsed, and the alpha is dropped. Fewer than
        // three integers makes this throw.
        val color = whiteboardJsonObj.getString("color")
        val colorValue = color.replace("rgba(", "").replace("rgb(", "").replace(")", "")
            .split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        view.paintFillColor = (Color.rgb(
            Integer.parseInt(colorValue[0].trim { it <= ' ' }),
            Integer.parseInt(colorValue[1].trim { it <= ' ' }),
            Integer.parseInt(colorValue[2].trim { it <= ' ' })
        ))
        view.paintStrokeColor = (Color.rgb(
            Integer.parseInt(colorValue[0].trim { it <= ' ' }),
            Integer.parseInt(colorValue[1].trim { it <= ' ' }),
            Integer.parseInt(colorValue[2].trim { it <= ' ' })
        ))
        // The CanvasView keeps its paint settings between calls, so opacity is reset before each
        // annotation; only the marker changes it.
        view.opacity = CanvasView.NORMAL
        val tool = whiteboardJsonObj.getString("tool")
        // An unknown tool draws nothing, although the colours have already been set. For "line",
        // the JSON's x2 and y2 are passed as the first point.
        when (tool.trim { it <= ' ' }) {

            "marker" -> {
                view.opacity = CanvasView.MARKER
                val jsonArray = whiteboardJsonObj.getJSONArray("path")
                drawPencil(
                    jsonArray,
                    whiteboardJsonObj.getInt("size"),
                    fcHgtWdt,
                    whiteboardJsonObj.getInt("index"),
                    view
                )
            }

            "pencil" -> {
                val jsonArray = whiteboardJsonObj.getJSONArray("path")
                drawPencil(
                    jsonArray,
                    whiteboardJsonObj.getInt("size"),
                    fcHgtWdt,
                    whiteboardJsonObj.getInt("index"),
                    view
                )
            }

            "circle" -> drawCircle(
                whiteboardJsonObj.getDouble("x"), whiteboardJsonObj.getDouble("y"),
                whiteboardJsonObj.getDouble("rX"), whiteboardJsonObj.getDouble("rY"),
                whiteboardJsonObj.getDouble("centerX"), whiteboardJsonObj.getDouble("centerY"),
                whiteboardJsonObj.getInt("size"), fcHgtWdt, whiteboardJsonObj.getInt("index"), view
            )

            "line" -> drawLine(
                whiteboardJsonObj.getDouble("x2"), whiteboardJsonObj.getDouble("y2"),
                whiteboardJsonObj.getDouble("x1"), whiteboardJsonObj.getDouble("y1"),
                whiteboardJsonObj.getInt("size"), fcHgtWdt, whiteboardJsonObj.getInt("index"), view
            )

            "rectangle" -> drawRectangle(
                whiteboardJsonObj.getDouble("x"), whiteboardJsonObj.getDouble("y"),
                whiteboardJsonObj.getDouble("w"), whiteboardJsonObj.getDouble("h"),
                whiteboardJsonObj.getInt("size"), fcHgtWdt, whiteboardJsonObj.getInt("index"), view
            )

            "textbox" -> drawText(whiteboardJsonObj, colorValue, fcHgtWdt, whiteboardJsonObj.getInt("index"), view)

            "eraser-free" -> {
                val jsonArray = whiteboardJsonObj.getJSONArray("path")

                drawFreeErase(
                    jsonArray,
                    whiteboardJsonObj.getInt("size"),
                    fcHgtWdt,
                    whiteboardJsonObj.getInt("index"),
                    view
                )

            }
        }
        view.invalidate()
    }

    /**
     * Turns the top-left corner plus width and height into two scaled corners. Example at scale 2:
     * x 10, y 20, w 30, h 40 give (20, 40) to (80, 120).
     */
    private fun drawRectangle(
        x: Double,
        y: Double,
        w: Double,
        h: Double,
        size: Int,
        fcHgtWdt: Float,
        index: Int,
        view: CanvasView
    ) {
        val x1 = x.toFloat() * fcHgtWdt
        val y1 = y.toFloat() * fcHgtWdt
        val x2 = x1 + w.toFloat() * fcHgtWdt
        val y2 = y1 + h.toFloat() * fcHgtWdt
        view.mode = CanvasView.Mode.DRAW
        view.drawRect(x1, y1, x2, y2, size, index)
    }

    /**
     * Builds the ellipse's bounding box from its center and radii; x and y are only logged.
     * Example at scale 2: center (100, 50) with rX 20 and rY 10 gives (160, 80) to (240, 120).
     */
    private fun drawCircle(
        x: Double,
        y: Double,
        rX: Double,
        rY: Double,
        centerX: Double,
        centerY: Double,
        size: Int,
        fcHgtWdt: Float,
        index: Int,
        view: CanvasView
    ) {
        val cX = centerX.toFloat() * fcHgtWdt
        val cY = centerY.toFloat() * fcHgtWdt
        view.mode = CanvasView.Mode.DRAW
        Log.d(
            TAG,
            " x1 : " + x + " , y1 : " + y + " , x2 : " + rX + " , y2 : " + rY + " Center : ( " + centerX + " , " + centerY + " )"
        )
        val x1 = cX - rX.toFloat() * fcHgtWdt
        val y1 = cY - rY.toFloat() * fcHgtWdt
        val x2 = cX + rX.toFloat() * fcHgtWdt
        val y2 = cY + rY.toFloat() * fcHgtWdt
        view.drawCircle(x1, y1, x2, y2, size, index)
    }

    /**
     * Scales both end points, but the stroke width size is passed unscaled.
     */
    private fun drawLine(
        x1: Double,
        y1: Double,
        x2: Double,
        y2: Double,
        size: Int,
        fcHgtWdt: Float,
        index: Int,
        view: CanvasView
    ) {
        val x3 = x1.toFloat() * fcHgtWdt
        val y3 = y1.toFloat() * fcHgtWdt
        val x4 = x2.toFloat() * fcHgtWdt
        val y4 = y2.toFloat() * fcHgtWdt
        view.drawer = CanvasView.Drawer.PEN
        view.mode = CanvasView.Mode.DRAW
        view.drawLine(x3, y3, x4, y4, size.toFloat(), index)
    }

    /**
     * The points go to freeHandDrawing unscaled, together with fcHgtWdt. A marker's opacity was
     * already set by addAnnotation before this call.
     */
    private fun drawPencil(
        pointsArray: JSONArray,
        size: Int,
        fcHgtWdt: Float,
        index: Int,
        view: CanvasView
    ) {
        view.drawer = CanvasView.Drawer.PEN
        view.mode = CanvasView.Mode.DRAW
        view.freeHandDrawing(pointsArray, fcHgtWdt, size.toFloat(), index)
    }

    /**
     * Same call as drawPencil, but with the canvas in ERASER mode.
     */
    private fun drawFreeErase(
        pointsArray: JSONArray,
        size: Int,
        fcHgtWdt: Float,
        index: Int,
        view: CanvasView
    ) {
        view.drawer = CanvasView.Drawer.PEN
        view.mode = CanvasView.Mode.ERASER
        view.freeHandDrawing(pointsArray, fcHgtWdt, size.toFloat(), index)
    }

    /**
     * Builds a Textbean from the "text" array (one string per entry), the scaled position and the
     * annotation's RGB colour.
     */
    @Throws(JSONException::class)
    private fun drawText(
        whiteboardJsonObj: JSONObject,
        colorValue: Array<String>,
        fcHgtWdt: Float,
        index: Int,
        view: CanvasView
    ) {
        val x1 = whiteboardJsonObj.getDouble("x").toFloat() * fcHgtWdt
        val y1 = whiteboardJsonObj.getDouble("y").toFloat() * fcHgtWdt
        val pointsArray = whiteboardJsonObj.getJSONArray("text")

        val textbean = Textbean()
        val points = arrayOfNulls<String>(pointsArray.length())
        for (i in 0 until pointsArray.length()) {
            points[i] = pointsArray.getString(i)
        }
        textbean.text = points
        textbean.textX = x1
        // The fixed offset of 30 is added after scaling, so it does not grow with fcHgtWdt.
        textbean.textY = (y1 + 30).toFloat()
        textbean.paintTextColor = (Color.rgb(
            Integer.parseInt(colorValue[0].trim { it <= ' ' }),
            Integer.parseInt(colorValue[1].trim { it <= ' ' }),
            Integer.parseInt(colorValue[2].trim { it <= ' ' })
        ))
        view.drawText(textbean, index, fcHgtWdt)
    }

    /**
     * Builds the pointer as a closed eight-point outline of an arrow whose tip points toward +x:
     * tip, head, tail, and back to the tip. Example at scale 1 with tip (100, 100): (100,100),
     * (82,121), (82,107), (32,107), (32,93), (82,93), (82,79), (100,100). These points are scaled
     * here, unlike annotation paths.
     */
    fun drawPointer(canvasview: CanvasView) {
        try {
            Log.d(TAG, "drawPointer " + pointerAnotation!!.toString() + " slide : " + slideIndex + " boardIndex : " + boardIndex)

            // The pointer is scaled by the longer side, as annotations are. This
            // needs pointerAnotation to be set first, by updatePointerLogin or
            // updatePointerSocket.
            val fcHgtWdt =
                ((if (canvasview.finalWidth > canvasview.finalHeight) canvasview.finalWidth else canvasview.finalHeight) / pointerAnotation!!.getDouble("ow"))
                    .toFloat()
            val x1 = pointerAnotation!!.getDouble("x") * fcHgtWdt
            val y1 = pointerAnotation!!.getDouble("y") * fcHgtWdt

            val pointsArray = JSONArray()

            val tip = JSONObject()
            tip.put("x", x1)
            tip.put("y", y1)
            pointsArray.put(tip)

            val h1 = JSONObject()
            h1.put("x", x1 - ptrHeadWt * fcHgtWdt)
            h1.put("y", y1 + 1.5 * ptrSegmentHt * fcHgtWdt)
            pointsArray.put(h1)

            val h2 = JSONObject()
            h2.put("x", x1 - ptrHeadWt * fcHgtWdt)
            h2.put("y", y1 + (0.5 * ptrSegmentHt) * fcHgtWdt)
            pointsArray.put(h2)

            val h3 = JSONObject()
            h3.put("x", x1 - ptrTotalWt * fcHgtWdt)
            h3.put("y", y1 + (0.5 * ptrSegmentHt) * fcHgtWdt)
            pointsArray.put(h3)

            val h4 = JSONObject()
            h4.put("x", x1 - ptrTotalWt * fcHgtWdt)
            h4.put("y", y1 - (0.5 * ptrSegmentHt) * fcHgtWdt)
            pointsArray.put(h4)

            val h5 = JSONObject()
            h5.put("x", x1 - ptrHeadWt * fcHgtWdt)
            h5.put("y", y1 - (0.5 * ptrSegmentHt) * fcHgtWdt)
            pointsArray.put(h5)

            val h6 = JSONObject()
            h6.put("x", x1 - ptrHeadWt * fcHgtWdt)
            h6.put("y", y1 - 1.5 * ptrSegmentHt * fcHgtWdt)
            pointsArray.put(h6)

            val finishTip = JSONObject()
            finishTip.put("x", x1)
            finishTip.put("y", y1)
            pointsArray.put(finishTip)


            canvasview.drawer = CanvasView.Drawer.PEN
            canvasview.mode = CanvasView.Mode.DRAW
            canvasview.updatePointer(pointsArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Called by the PptView when a deck finishes loading. It replays the current slide's
     * annotations and the pointer. isPptLoaded is set here only when the deck opened on slide 0;
     * other slides rely on slideChanged.
     */
    override fun pptLoaded() {
        Log.d(TAG, "pptLoaded")

        if (whiteboardData!!.fileType == PPT && whiteboardData!!.currentSlide == 0) {
            isPptLoaded = true
        }

        Log.d(
            TAG,
            "pptLoaded Inside Condition " + whiteboardData!!.currentSlide + " Board:" + whiteboardData!!.boardIndex
        )
        try {
            canvasView!!.clear()
            val jsonArray =
                databaseAdapter!!.getSlideAnnotation(
                    whiteboardData!!.id,
                    whiteboardData!!.currentSlide
                )
            val sizeAnno = jsonArray.length()
            for (k in 0 until sizeAnno) {
                val annotationObj = jsonArray.getJSONObject(k)
                addAnnotation(annotationObj, canvasView!!)
            }
            updatePointerCanvas(canvasView!!)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        canvasView!!.invalidate()

    }

    /**
     * Does nothing until setCanvasViewPpt has bound a canvas.
     */
    override fun canvasClear() {
        if (canvasView != null) {
            canvasView!!.clear()
        }
    }

    /**
     * The argument is only logged. The slide drawn is whiteboardData.currentSlide, which
     * onPPTActionDB keeps current.
     */
    override fun slideChanged(slideIndex: String?) {
        isPptLoaded = true
        Log.d(TAG, "slideChanged slide Index $slideIndex")
        updateAnnotationAll()
    }

    /**
     * Synchronized on this object, so two calls cannot interleave their clear and replay on the
     * shared canvas.
     */
    @Synchronized
    private fun updateAnnotationAll() {
        canvasView!!.clear()
        try {
            var jsonArray =
                databaseAdapter!!.getSlideAnnotation(
                    whiteboardData!!.id,
                    whiteboardData!!.currentSlide
                )
            var sizeAnno = jsonArray!!.length()

            for (k in 0 until sizeAnno) {
                val annotationObj: JSONObject = jsonArray!!.getJSONObject(k)
                addAnnotation(annotationObj, canvasView!!)
            }

            updatePointerCanvas(canvasView!!)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        canvasView!!.invalidate()
    }


    /**
     * Loads the active board's content into the views until isLayoutPpt is set. An exception
     * leaves the flag false, so the next call tries again.
     */
    fun addListener(
        whiteboardFragment: WhiteboardFragment,
        view: View?,
        imgExternalFile: ImageView?
    ) {
        if (!isLayoutPpt) {
            try {
                Log.d(TAG, "pptView onLayoutChange")
                // Same value as PPT.
                if (whiteboardData!!.fileType == "ISPRING") {
                    Log.d(TAG, "pptView onLayoutChange ISPRING")
                    pptView!!.visibility = View.VISIBLE
                    pptView!!.callloadPPT(
                        whiteboardData!!.pptUrl,
                        "" + whiteboardData!!.currentSlide,
                        "" + whiteboardData!!.currentStep
                    )
                } else if (whiteboardData!!.fileType == IMAGE) {
                    Log.d(TAG, "pptView onLayoutChange IMAGE")
                    RetrofitClass.getInstance().loadImageFromUrl(
                        whiteboardFragment.requireContext(),
                        RetrofitClass.getInstance().encodeUrl(whiteboardData!!.pptUrl!!)
                    ).into(imgExternalFile)
                    CustomPicasso.with(whiteboardFragment.getContext()!!)
                        .load(RetrofitClass.getInstance().encodeUrl(whiteboardData!!.pptUrl!!))
                        .into(imgExternalFile)
                    imgExternalFile!!.visibility = View.VISIBLE
                } else {
                    // Other boards give the deck an empty URL at slide 0 and hide it.
                    pptView!!.callloadPPT("", "0", "0")
                    pptView!!.visibility = View.INVISIBLE
                    Log.d(TAG, "pptView onLayoutChange ELSE")
                }
                isLayoutPpt = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Shrinks the teacher video frame to nothing over 400 ms. OnFrameMinClickedListener receives
     * imgMax, the frame and teacherVideoMove.
     */
    fun onFrameMinClicked(
        whiteboardFragment: WhiteboardFragment,
        view: View?,
        imgMax: View?,
        teacherVideoFrameLayout: FrameLayout?,
        teacherVideoMove: TeacherVideoMove?
    ) {


        // Both axes scale from 1 to 0, pivoting on the frame's bottom-left corner (x 0, y 1
        // relative to itself).
        val anim = ScaleAnimation(
            1.0f, 0.0f, 1.0f, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 1.0f
        )

        anim.setAnimationListener(
            OnFrameMinClickedListener(
                imgMax, teacherVideoFrameLayout,
                teacherVideoMove
            )
        )
        anim.setDuration(400)
        teacherVideoFrameLayout!!.startAnimation(anim)

    }

    /**
     * End state after minimising: the frame is hidden and imgMax is shown. Both arguments must be
     * non-null or the !! throws.
     */
    fun minTeacherVideo(
        imgMax: View?,
        teacherVideoFrameLayout: FrameLayout?
    ) {
        teacherVideoFrameLayout!!.visibility = View.INVISIBLE
        imgMax!!.visibility = View.VISIBLE

    }

    /**
     * Grows the frame back over 400 ms, the reverse of onFrameMinClicked.
     */
    fun onImgMaxClicked(
        whiteboardFragment: WhiteboardFragment, it: View?,
        teacherVideoFrameLayout: FrameLayout
    ) {
        // The pivot is the right-top corner. It scales from zero to full size on both axes.
        val anim = ScaleAnimation(
            0f, 1f, 0f, 1f,
            Animation.RELATIVE_TO_SELF, 1.0f,  // pivot point of X-axis
            Animation.RELATIVE_TO_SELF, 0.0f
        )
        anim.setAnimationListener(
            OnImgMaxClickedListener(
                it,
                teacherVideoFrameLayout
            )
        )
        anim.duration = 400
        teacherVideoFrameLayout.startAnimation(anim)
    }

    /**
     * End state after restoring: the button is hidden and the frame is shown.
     */
    fun maxTeacherVideo(it: View?, teacherVideoFrameLayout: FrameLayout?) {
        it!!.visibility = View.INVISIBLE
        teacherVideoFrameLayout!!.visibility = View.VISIBLE
    }



}
