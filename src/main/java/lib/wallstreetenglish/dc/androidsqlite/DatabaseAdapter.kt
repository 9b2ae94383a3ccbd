/*
 * Keeps whiteboard sessions, their slide annotations and chat messages in a local SQLite database
 * opened through an SQLiteOpenHelper. DatabaseAdapter holds one SQLiteDatabase handle in db, and
 * nearly every public method first calls open() when that handle is null or closed (writers also
 * when it is read-only), then runs a query, insert, update or delete built from the column
 * constants in the companion object. Boards are found and deleted by their position
 * (whiteboard_index), while slide updates and annotations use the autoincrement whiteboard_id,
 * which is also what links annotation rows to a board. Annotations are stored as JSON text and
 * come back as a JSONArray sorted by annotation index; messages come back as a Cursor or as a
 * single string. The nested helper creates the three tables and, on a version upgrade, drops and
 * recreates them, discarding their data.
 */
package lib.wallstreetenglish.dc.androidsqlite

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import lib.wallstreetenglish.dc.model.WhiteboardData
import lib.wallstreetenglish.dc.utils.AppConstants
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The Context is used both to build the open helper and, in deleteTableData, to delete the
 * database file itself.
 */
class DatabaseAdapter(private val context: Context) {

    /**
     * Assigned once in init; open() and close() reach the database only through this helper.
     */
    private var DBHelper: DatabaseHelper? = null
    /**
     * Public and shared by every method; most methods reopen it on demand, but allSlide
     * dereferences it directly, so open() must have run before that getter is read.
     */
    var db: SQLiteDatabase? = null

    /**
     * Counts distinct whiteboard_id values in the board table; since that column is the primary
     * key this equals the number of boards, and use closes the cursor after reading the count.
     */
    val whiteboardCount: Int
        get() {
            if (db != null) {
                if (!db!!.isOpen) {
                    open()
                }
            } else {
                open()
            }
            return db!!.query(
                true,
                TABLE_WHITEBOARD_LIST,
                arrayOf(KEY_WHITEBOARD_ID),
                null, null, null, null, null, null
            ).use { it.count }
        }

    /**
     * Returns distinct annotation JSON strings across all boards and slides; the caller owns the
     * returned Cursor and must close it.
     */
    val allSlide: Cursor
        get() = db!!.query(
            true,
            TABLE_SLIDE_ANNOTATION,
            arrayOf(KEY_SLIDE_ANNOTATION),
            null, null, null, null,
            null, null
        )

    init {
        this.DBHelper = DatabaseHelper(context)
    }

    /**
     * Opens the handle if needed, then removes the whole database file through the Context and
     * closes the handle; a later open() goes back through the helper, which recreates the tables
     * with onCreate.
     */
    fun deleteTableData() {
        if (db != null) {
            if (!db!!.isOpen) {
                open()
            }
        } else {
            open()
        }
        context.deleteDatabase(DATABASE_NAME)
        db!!.close()
    }

    /**
     * Fetches the writable database from the helper and returns this so calls can be chained; if
     * the helper were null, db would become null and the !! uses elsewhere would throw.
     */
    @Throws(SQLException::class)
    fun open(): DatabaseAdapter {
        db = DBHelper?.writableDatabase
        return this
    }

    /**
     * Closes the helper's database but leaves the db field pointing at the closed handle; the
     * isOpen checks in the other methods then reopen it on the next call.
     */
    fun close() {
        DBHelper?.close()
    }

    /**
     * The three-level check reopens the database when the handle is null, closed or read-only.
     * fileType goes into the has_ppt column. The result is the new row id, or -1 when the insert
     * fails.
     */
    fun insertWhiteBoard(index: Int, currentSlide: Int, URL: String, fileType: String, currentStep: Int): Long {
        if (db != null) {
            if (db!!.isOpen) {
                if (db!!.isReadOnly) {
                    open()
                }
            } else {
                open()
            }
        } else {
            open()
        }

        val initialValues = ContentValues()
        initialValues.put(KEY_WHITEBOARD_INDEX, index)
        initialValues.put(KEY_CURRENT_SLIDE, currentSlide)
        initialValues.put(KEY_CURRENT_STEP, currentStep)
        initialValues.put(KEY_HAS_PPT, fileType)
        initialValues.put(KEY_PPT_URL, URL)

        return db!!.insert(TABLE_WHITEBOARD_LIST, null, initialValues)
    }

    /**
     * The index is written straight into the selection; the result is true when at least one board
     * row has that index.
     */
    fun hasWhiteBoard(index: Int): Boolean {
        if (db != null) {
            if (!db!!.isOpen) {
                open()
            }
        } else {
            open()
        }
        val cursor: Cursor = db!!.query(
            true,
            TABLE_WHITEBOARD_LIST,
            arrayOf(KEY_WHITEBOARD_ID),
            "$KEY_WHITEBOARD_INDEX=$index",
            null, null, null, null, null
        )
        return cursor.use { it.count != 0 }
    }

    /**
     * Removes the board at a position together with its annotations, then closes the gap in the
     * positions. Example: with boards at indexes 0, 1, 2, 3, deleting 1 removes that row, then
     * renumbers 2 to 1 and 3 to 2.
     */
    fun deleteWhiteBoard(index: Int) {
        if (db != null) {
            if (db!!.isOpen) {
                if (db!!.isReadOnly) {
                    open()
                }
            } else {
                open()
            }
        } else {
            open()
        }
        val cursor: Cursor = db!!.query(
            true,
            TABLE_WHITEBOARD_LIST,
            arrayOf(KEY_WHITEBOARD_ID),
            "$KEY_WHITEBOARD_INDEX=$index",
            null,
            null, null, null, null
        )
        // Only the id from the first matching board row is used to clear annotations, and
        // annotation rows are matched by whiteboard_id rather than by position.
        if (cursor.moveToFirst()) {
            db!!.delete(
                TABLE_SLIDE_ANNOTATION,
                "$KEY_WHITEBOARD_ID=${cursor.getInt(cursor.getColumnIndex(KEY_WHITEBOARD_ID))}",
                null
            )
        }
        cursor.close()

        // Deletes every board row at this index, after its annotations have been removed above.
        db!!.delete(TABLE_WHITEBOARD_LIST, "$KEY_WHITEBOARD_INDEX=$index", null)
        val allBoard: Cursor = db!!.query(
            true,
            TABLE_WHITEBOARD_LIST,
            arrayOf(KEY_WHITEBOARD_INDEX),
            null,
            null,
            null, null, null, null
        )

        // Shift down the index of every board that followed the deleted one
        if (allBoard.moveToFirst()) {
            // Each row whose index is greater than the deleted one is moved down by one through
            // updateWhiteBoard, which matches rows by index value rather than by id.
            do {
                Log.d(TAG, "$index ${allBoard.getInt(allBoard.getColumnIndex(KEY_WHITEBOARD_INDEX))}")
                if (index < allBoard.getInt(allBoard.getColumnIndex(KEY_WHITEBOARD_INDEX))) {
                    updateWhiteBoard(
                        allBoard.getInt(allBoard.getColumnIndex(KEY_WHITEBOARD_INDEX)),
                        allBoard.getInt(allBoard.getColumnIndex(KEY_WHITEBOARD_INDEX)) - 1
                    )
                }
            } while (allBoard.moveToNext())
        }
        allBoard.close()
    }

    /**
     * Updates the slide and step of one board found by its id; returns true when at least one row
     * changed.
     */
    fun updateWhiteBoardSlide(whiteboardId: Int, currentSlide: Int, currentStep: Int): Boolean {
        if (db != null) {
            if (db!!.isOpen) {
                if (db!!.isReadOnly) {
                    open()
                }
            } else {
                open()
            }
        } else {
            open()
        }
        Log.d(TAG, "updateWhiteBoard currentSlide : $currentSlide currentStep : $currentStep")

        val initialValues = ContentValues()
        initialValues.put(KEY_CURRENT_SLIDE, currentSlide)
        initialValues.put(KEY_CURRENT_STEP, currentStep)

        return db!!.update(TABLE_WHITEBOARD_LIST, initialValues, "$KEY_WHITEBOARD_ID = $whiteboardId", null) > 0
    }

    /**
     * Same as the overload above, but also replaces the stored URL and the file type in has_ppt.
     */
    fun updateWhiteBoardSlide(
        url: String, fileType: String,
        whiteboardId: Int, currentSlide: Int, currentStep: Int
    ): Boolean {
        if (db != null) {
            if (db!!.isOpen) {
                if (db!!.isReadOnly) {
                    open()
                }
            } else {
                open()
            }
        } else {
            open()
        }
        Log.d(TAG, "updateWhiteBoard currentSlide : $currentSlide currentStep : $currentStep")

        val initialValues = ContentValues()
        initialValues.put(KEY_CURRENT_SLIDE, currentSlide)
        initialValues.put(KEY_CURRENT_STEP, currentStep)
        initialValues.put(KEY_PPT_URL, url)
        initialValues.put(KEY_HAS_PPT, fileType)

        return db!!.update(TABLE_WHITEBOARD_LIST, initialValues, "$KEY_WHITEBOARD_ID = $whiteboardId", null) > 0
    }

    /**
     * Renumbers a board position: every row whose index equals prevIndex gets currentIndex;
     * returns true if any row changed. deleteWhiteBoard calls this to shift boards down.
     */
    fun updateWhiteBoard(prevIndex: Int, currentIndex: Int): Boolean {
        if (db != null) {
            if (db!!.isOpen) {
                if (db!!.isReadOnly) {
                    open()
                }
            } else {
                open()
            }
        } else {
            open()
        }
        Log.d(TAG, "updateWhiteBoard $prevIndex $currentIndex")
        val initialValues = ContentValues()
        initialValues.put(KEY_WHITEBOARD_INDEX, currentIndex)

        return db!!.update(TABLE_WHITEBOARD_LIST, initialValues, "$KEY_WHITEBOARD_INDEX = $prevIndex", null) > 0
    }

    /**
     * Builds a WhiteboardData from the first row at this position and returns null, with an error
     * log, when there is none. boardIndex is taken from the argument rather than read from the
     * row.
     */
    fun getWhiteBoard(index: Int): WhiteboardData? {
        var whiteBoardData: WhiteboardData? = null
        if (db != null) {
            if (!db!!.isOpen) {
                open()
            }
        } else {
            open()
        }
        val cursor: Cursor = db!!.query(
            true,
            TABLE_WHITEBOARD_LIST, arrayOf(
                KEY_WHITEBOARD_ID,
                KEY_CURRENT_SLIDE, KEY_PPT_URL, KEY_HAS_PPT, KEY_CURRENT_STEP
            ),
            "$KEY_WHITEBOARD_INDEX=$index", null, null, null, null, null
        )
        if (cursor.moveToFirst()) {
            whiteBoardData = WhiteboardData()
            whiteBoardData.currentSlide = cursor.getInt(cursor.getColumnIndex(KEY_CURRENT_SLIDE))
            whiteBoardData.fileType = cursor.getString(cursor.getColumnIndex(KEY_HAS_PPT))
            whiteBoardData.pptUrl = cursor.getString(cursor.getColumnIndex(KEY_PPT_URL))
            whiteBoardData.id = cursor.getInt(cursor.getColumnIndex(KEY_WHITEBOARD_ID))
            whiteBoardData.currentStep = cursor.getInt(cursor.getColumnIndex(KEY_CURRENT_STEP))
            whiteBoardData.boardIndex = index
        } else {
            Log.e(TAG, "Whiteboard is empty $index")
        }
        cursor.close()
        return whiteBoardData
    }

    @Throws(JSONException::class)
    fun insertAnnotation(whiteboardId: Int, slide: Int, annotation: JSONObject): Long {
        if (db != null) {
            if (db!!.isOpen) {
                if (db!!.isReadOnly) {
                    open()
                }
            } else {
                open()
            }
        } else {
            open()
        }
        db!!.query(
            true, TABLE_SLIDE_ANNOTATION, arrayOf(KEY_WHITEBOARD_ID),
            "$KEY_WHITEBOARD_ID=$whiteboardId AND $KEY_SLIDE_ID = $slide", null, null,
            null, null, null
        ).close()
        val dataToUpdate = ContentValues()
        dataToUpdate.put(KEY_WHITEBOARD_ID, whiteboardId)
        dataToUpdate.put(KEY_SLIDE_ID, slide)
        dataToUpdate.put(KEY_ANNOTATION_INDEX, annotation.getInt("index"))
        dataToUpdate.put(KEY_SLIDE_ANNOTATION, annotation.toString())
        return db!!.insert(TABLE_SLIDE_ANNOTATION, null, dataToUpdate)
    }

    @Throws(JSONException::class)
    fun getSlideAnnotation(whiteboardId: Int, slide: Int): JSONArray {
        if (db != null) {
            if (!db!!.isOpen) {
                open()
            }
        } else {
            open()
        }
        val cursor: Cursor = db!!.query(
            true,
            TABLE_SLIDE_ANNOTATION,
            arrayOf(KEY_SLIDE_ANNOTATION),
            "$KEY_WHITEBOARD_ID= '$whiteboardId' AND $KEY_SLIDE_ID = '$slide'",
            null, null, null, "$KEY_ANNOTATION_INDEX ASC", null
        )
        val slideAnnotation = JSONArray()
        if (cursor.moveToFirst()) {
            do {
                slideAnnotation.put(JSONObject(cursor.getString(cursor.getColumnIndex(KEY_SLIDE_ANNOTATION))))
            } while (cursor.moveToNext())
        }
        cursor.close()
        return slideAnnotation
    }

    @Throws(JSONException::class)
    fun getAllAnnotationWhiteboard(whiteboardId: Int): JSONArray {
        if (db != null) {
            if (!db!!.isOpen) {
                open()
            }
        } else {
            open()
        }
        val cursor: Cursor = db!!.query(
            true,
            TABLE_SLIDE_ANNOTATION,
            arrayOf(KEY_SLIDE_ANNOTATION),
            "$KEY_WHITEBOARD_ID= '$whiteboardId'",
            null, null, null, "$KEY_ANNOTATION_INDEX ASC", null
        )
        val whiteboardAnnotation = JSONArray()
        if (cursor.moveToFirst()) {
            do {
                whiteboardAnnotation.put(JSONObject(cursor.getString(cursor.getColumnIndex(KEY_SLIDE_ANNOTATION))))
            } while (cursor.moveToNext())
        }
        cursor.close()
        return whiteboardAnnotation
    }

    /**
     * Removes every annotation row matching the board, slide and annotation index, and returns how
     * many rows were deleted.
     */
    fun deleteAnnotation(whiteboardId: Int, slideId: Int, index: Int): Long {
        if (db != null) {
            if (!db!!.isOpen) {
                open()
            }
        } else {
            open()
        }
        return db!!.delete(
            TABLE_SLIDE_ANNOTATION,
            "$KEY_WHITEBOARD_ID = $whiteboardId AND $KEY_SLIDE_ID = $slideId AND $KEY_ANNOTATION_INDEX = $index",
            null
        ).toLong()
    }

    /**
     * Clears every annotation on one slide of a board; returns the number of rows removed.
     */
    fun deleteAllSlideAnnotation(whiteboardId: Int, slideId: Int): Long {
        if (db != null) {
            if (!db!!.isOpen) {
                open()
            }
        } else {
            open()
        }
        return db!!.delete(
            TABLE_SLIDE_ANNOTATION,
            "$KEY_WHITEBOARD_ID = $whiteboardId AND $KEY_SLIDE_ID = $slideId", null
        ).toLong()
    }

    /**
     * Clears all annotations of a board across every slide; returns the number of rows removed.
     */
    fun deleteAllWhiteAnnotation(whiteboardId: Int): Long {
        if (db != null) {
            if (!db!!.isOpen) {
                open()
            }
        } else {
            open()
        }
        return db!!.delete(
            TABLE_SLIDE_ANNOTATION,
            "$KEY_WHITEBOARD_ID = $whiteboardId", null
        ).toLong()
    }

    /**
     * message_id is not set here, and the column is a plain INTEGER, so it stays NULL. The row id
     * is returned, or -1 on failure.
     */
    fun insertMessage(recipient: String, senderId: String, messageText: String, taggedTo: String, sendOn: Long): Long {
        if (db != null) {
            if (db!!.isOpen) {
                if (db!!.isReadOnly) {
                    open()
                }
            } else {
                open()
            }
        } else {
            open()
        }
        val dataToUpdate = ContentValues()
        dataToUpdate.put(KEY_MESSAGE_SENDER_ID, senderId)
        dataToUpdate.put(KEY_MESSAGE_TEXT, messageText)
        dataToUpdate.put(KEY_MESSAGE_TAGGED_TO, taggedTo)
        dataToUpdate.put(KEY_MESSAGE_RECIPIENT, recipient)
        dataToUpdate.put(KEY_MESSAGE_SEND_ON, sendOn)
        return db!!.insert(TABLE_MESSAGE, null, dataToUpdate)
    }

    /**
     * For the public chat recipient (matched case-insensitively), returns every message addressed
     * to it. Otherwise it returns both directions of the conversation: with recipient A and user
     * B, rows sent from A to B and from B to A. The values are bound as arguments, and the caller
     * must close the cursor.
     */
    fun getMessage(recipient: String, userId: String): Cursor {
        if (db != null) {
            if (!db!!.isOpen) {
                open()
            }
        } else {
            open()
        }
        if (recipient.equals(AppConstants.KEY_PUBLIC_CHAT, true)) {
            return db!!.query(
                false,
                TABLE_MESSAGE,
                arrayOf(KEY_MESSAGE_SENDER_ID, KEY_MESSAGE_TAGGED_TO, KEY_MESSAGE_TEXT),
                "$KEY_MESSAGE_RECIPIENT= ?",
                arrayOf(recipient), null, null, null, null
            )
        } else {
            return db!!.query(
                false,
                TABLE_MESSAGE,
                arrayOf(KEY_MESSAGE_SENDER_ID, KEY_MESSAGE_TAGGED_TO, KEY_MESSAGE_TEXT),
                "($KEY_MESSAGE_SENDER_ID = ? AND $KEY_MESSAGE_RECIPIENT = ?) "
                        + "OR ($KEY_MESSAGE_SENDER_ID = ? AND $KEY_MESSAGE_RECIPIENT = ?)",
                arrayOf(recipient, userId, userId, recipient), null, null, null, null
            )
        }
    }


    /**
     * Uses the same selection as getMessage but reads only the text column, so getString(0) is
     * that text. It returns the text of the cursor's last row, or an empty string when no message
     * matches.
     */
    fun getLastMessage(recipient: String, userId: String): String {
        if (db != null) {
            if (!db!!.isOpen) {
                open()
            }
        } else {
            open()
        }
        val message: Cursor
        if (recipient.equals(AppConstants.KEY_PUBLIC_CHAT, true)) {
            message = db!!.query(
                false, TABLE_MESSAGE, arrayOf(KEY_MESSAGE_TEXT),
                "$KEY_MESSAGE_RECIPIENT= ?",
                arrayOf(recipient), null, null, null, null
            )
        } else {
            message = db!!.query(
                false,
                TABLE_MESSAGE,
                arrayOf(KEY_MESSAGE_TEXT),
                "($KEY_MESSAGE_SENDER_ID = ? AND $KEY_MESSAGE_RECIPIENT = ?) "
                        + "OR ($KEY_MESSAGE_SENDER_ID = ? AND $KEY_MESSAGE_RECIPIENT = ?)",
                arrayOf(recipient, userId, userId, recipient), null, null, null, null
            )
        }
        if (message.moveToLast()) {
            val text = message.getString(0)
            message.close()
            return text
        }
        message.close()
        return ""
    }

    /**
     * Only the public chat is queried; for any other recipient the cursor stays null and the
     * result is an empty string. Otherwise it returns the tagged-to value of the last row.
     */
    fun getLastTaggedUserId(recipient: String, userId: String): String {
        if (db != null) {
            if (!db!!.isOpen) {
                open()
            }
        } else {
            open()
        }
        var message: Cursor? = null
        if (recipient.equals(AppConstants.KEY_PUBLIC_CHAT, true)) {
            message = db!!.query(
                false, TABLE_MESSAGE, arrayOf(KEY_MESSAGE_TAGGED_TO),
                "$KEY_MESSAGE_RECIPIENT= ?",
                arrayOf(recipient), null, null, null, null
            )
        }
        if (message != null && message.moveToLast()) {
            val taggedTo = message.getString(0)
            message.close()
            return taggedTo
        }
        message?.close()
        return ""
    }

    /**
     * Opens the file named DATABASE_NAME at DATABASE_VERSION and delegates table creation and
     * upgrades to the hooks below.
     */
    private class DatabaseHelper(context: Context) :
        SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

        /**
         * Creates the board, annotation and message tables in that order; an SQLException stops
         * the remaining statements and is only printed, not rethrown.
         */
        override fun onCreate(db: SQLiteDatabase) {
            try {
                db.execSQL(TABLE_CREATE_WHITEBOARD_LIST)
                db.execSQL(TABLE_CREATE_SLIDE_ANNOTATION)
                db.execSQL(TABLE_CREATE_MESSAGE)
            } catch (e: SQLException) {
                e.printStackTrace()
            }

        }

        /**
         * Any upgrade from an older version drops all three tables and rebuilds them through
         * onCreate, so boards, annotations and messages are lost.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            Log.w(
                TAG, "Upgrading database from version " + oldVersion
                        + " to " + newVersion + ", which will destroy all old data"
            )
            db.execSQL("DROP TABLE IF EXISTS $TABLE_SLIDE_ANNOTATION")
            db.execSQL("DROP TABLE IF EXISTS $TABLE_WHITEBOARD_LIST")
            db.execSQL("DROP TABLE IF EXISTS $TABLE_MESSAGE")

            onCreate(db)
        }
    }

    companion object {

        private val TAG = "DatabaseAdapter"

        // Name Of Database
        val DATABASE_NAME = "DC_Database"

        // White BoardTable Table Name
        private val TABLE_WHITEBOARD_LIST = "whiteboard_list"
        private val TABLE_SLIDE_ANNOTATION = "slide_annotation"
        private val TABLE_MESSAGE = "message"

        /**
         * Raising this number makes the helper run onUpgrade on existing installs, which wipes
         * every table.
         */
        private val DATABASE_VERSION = 4

        // White BoardTable table column names
        private val KEY_WHITEBOARD_ID = "whiteboard_id"
        private val KEY_WHITEBOARD_INDEX = "whiteboard_index"
        private val KEY_HAS_PPT = "has_ppt"
        private val KEY_CURRENT_SLIDE = "current_slide"
        private val KEY_CURRENT_STEP = "current_step"
        private val KEY_PPT_URL = "ppt_url"

        /**
         * whiteboard_id autoincrements, so ids are never reused, while whiteboard_index is the
         * position that deleteWhiteBoard renumbers. Slide and step default to 0, and has_ppt holds
         * the file type text.
         */
        private val TABLE_CREATE_WHITEBOARD_LIST = ("create table "
                + TABLE_WHITEBOARD_LIST + " ( " + KEY_WHITEBOARD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_WHITEBOARD_INDEX + " INTEGER," + KEY_CURRENT_SLIDE + " INTEGER DEFAULT 0,"
                + KEY_CURRENT_STEP + " INTEGER DEFAULT 0," + KEY_PPT_URL + " TEXT," + KEY_HAS_PPT + " TEXT);")

        // White Board Annotation Table column names
        private val KEY_SLIDE_ANNOTATION = "slide_annotation"
        private val KEY_SLIDE_ID = "slide_id"
        private val KEY_ANNOTATION_INDEX = "annotation_index"

        /**
         * The annotation table has no key; its rows belong to a board only through whiteboard_id,
         * and duplicates are allowed.
         */
        private val TABLE_CREATE_SLIDE_ANNOTATION = ("create table "
                + TABLE_SLIDE_ANNOTATION + " ( " + KEY_WHITEBOARD_ID + " INTEGER," + KEY_SLIDE_ID
                + " INTEGER," + KEY_ANNOTATION_INDEX + " INTEGER," + KEY_SLIDE_ANNOTATION + " TEXT);")


        private val KEY_MESSAGE_ID = "message_id"
        /**
         * The message column names are public so callers reading the Cursor from getMessage can
         * look columns up by name.
         */
        val KEY_MESSAGE_SENDER_ID = "message_sender_id"
        val KEY_MESSAGE_TEXT = "message_text"
        val KEY_MESSAGE_TAGGED_TO = "message_tagged_to"
        val KEY_MESSAGE_RECIPIENT = "message_recipient"
        val KEY_MESSAGE_SEND_ON = "message_send_on"

        /**
         * message_id has no primary key or autoincrement, so rows are told apart only by SQLite's
         * implicit rowid.
         */
        private val TABLE_CREATE_MESSAGE = ("create table "
                + TABLE_MESSAGE + " ( " + KEY_MESSAGE_ID + " INTEGER," + KEY_MESSAGE_SENDER_ID
                + " TEXT," + KEY_MESSAGE_TEXT + " TEXT,"
                + KEY_MESSAGE_SEND_ON + " INTEGER,"
                + KEY_MESSAGE_RECIPIENT + " TEXT,"
                + KEY_MESSAGE_TAGGED_TO + " TEXT);")
    }
}
