/*
 * Keeps replay data in one SQLite file through SQLiteOpenHelper. The sessions table is keyed by
 * visit id. The events, logs, screenshot jobs and data jobs tables each point back to a visit
 * through their visit_id text. Reads go through query and readAll, which map every row and close
 * the cursor. Changes that touch many rows run inside inTransaction, so they apply all together or
 * not at all. Some column names are public constants, so callers can build the ContentValues that
 * updateSession writes.
 */
package com.dynatrace.android.sessionreplay.core.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.dynatrace.android.sessionreplay.model.DataJob
import com.dynatrace.android.sessionreplay.model.DurableEvent
import com.dynatrace.android.sessionreplay.model.Event
import com.dynatrace.android.sessionreplay.model.EventType
import com.dynatrace.android.sessionreplay.model.Log
import com.dynatrace.android.sessionreplay.model.ScreenshotJob
import com.dynatrace.android.sessionreplay.model.Session
import com.dynatrace.android.sessionreplay.model.SessionState
import org.json.JSONObject
import java.util.Date

/**
 * The on-device store of sessions, their events and logs, and the jobs waiting to be sent. Every
 * value goes in as an argument, never into the SQL text. Failures surface as SQLiteException.
 */
internal class SessionReplayDatabase(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Runs once, when the file is first created. Events, logs and jobs get AUTOINCREMENT ids, so
     * ordering by id gives insertion order. Only sessions has a key on visit_id, which is what
     * lets insertSession replace a row.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $SESSIONS ($VISIT_ID TEXT PRIMARY KEY, $VISITOR_ID TEXT NOT NULL, " +
                "$HEIGHT INTEGER NOT NULL, $WIDTH INTEGER NOT NULL, $PARTIALLY_SENT INTEGER NOT NULL, " +
                "$EXPIRED INTEGER NOT NULL, $LAST_EVENT_TIME INTEGER, $STATE TEXT NOT NULL)",
        )
        // end_time may be NULL, and toEvent uses that to choose between a plain Event and a
        // DurableEvent.
        db.execSQL(
            "CREATE TABLE $EVENTS ($ID INTEGER PRIMARY KEY AUTOINCREMENT, $VISIT_ID TEXT NOT NULL, " +
                "$TYPE TEXT NOT NULL, $START_TIME INTEGER NOT NULL, $END_TIME INTEGER, $SCREENSHOT_ID TEXT, " +
                "$DATA TEXT NOT NULL)",
        )
        db.execSQL(
            "CREATE TABLE $LOGS ($ID INTEGER PRIMARY KEY AUTOINCREMENT, $VISIT_ID TEXT NOT NULL, " +
                "$MESSAGE TEXT NOT NULL, $TIME INTEGER NOT NULL)",
        )
        // md5 is not unique: several visits' jobs can name the same screenshot, and
        // hasScreenshotJob counts across all of them.
        db.execSQL(
            "CREATE TABLE $SCREENSHOT_JOBS ($ID INTEGER PRIMARY KEY AUTOINCREMENT, $VISIT_ID TEXT NOT NULL, " +
                "$VISITOR_ID TEXT NOT NULL, $MD5 TEXT NOT NULL, $TIME INTEGER NOT NULL)",
        )
        // The beacon is stored as raw bytes in a BLOB, together with its retry count.
        db.execSQL(
            "CREATE TABLE $DATA_JOBS ($ID INTEGER PRIMARY KEY AUTOINCREMENT, $VISIT_ID TEXT NOT NULL, " +
                "$BEACON BLOB NOT NULL, $NUM_RETRIES INTEGER NOT NULL)",
        )
    }

    /**
     * With 1 as the only DATABASE_VERSION this is never reached; a higher version would leave the
     * existing tables exactly as they are.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    // region sessions
    /**
     * Stores the session, replacing one stored earlier under the same visit id.
     */
    fun insertSession(session: Session) {
        // CONFLICT_REPLACE deletes the row holding the same visit id and inserts this one, so
        // every column is rewritten, not merged.
        writableDatabase.insertWithOnConflict(
            SESSIONS,
            null,
            ContentValues().apply {
                put(VISIT_ID, session.visitId)
                put(VISITOR_ID, session.visitorId)
                put(HEIGHT, session.height)
                put(WIDTH, session.width)
                // Booleans are stored as 1 or 0 and read back by comparing with zero.
                put(PARTIALLY_SENT, session.partiallySent)
                put(EXPIRED, session.expired)
                // A null lastEventTime becomes NULL, which longOrNull turns back into null.
                put(LAST_EVENT_TIME, session.lastEventTime)
                // The state is stored by enum name and read back with valueOf, so renaming a
                // SessionState constant makes rows already stored throw IllegalArgumentException
                // on read.
                put(STATE, session.sessionState.name)
            },
            SQLiteDatabase.CONFLICT_REPLACE,
        )
    }

    /**
     * visit_id is the primary key, so there is at most one row; no row gives null.
     */
    fun getSession(visitId: String): Session? =
        query(SESSIONS, visitId).readAll {
            Session(
                visitorId = string(VISITOR_ID),
                visitId = string(VISIT_ID),
                height = long(HEIGHT).toInt(),
                width = long(WIDTH).toInt(),
                partiallySent = long(PARTIALLY_SENT) != 0L,
                expired = long(EXPIRED) != 0L,
                lastEventTime = longOrNull(LAST_EVENT_TIME),
                sessionState = SessionState.valueOf(string(STATE)),
            )
        }.firstOrNull()

    /**
     * Writes the given columns of one session; false when no session has that visit id.
     */
    fun updateSession(visitId: String, values: ContentValues): Boolean =
        writableDatabase.update(SESSIONS, values, "$VISIT_ID = ?", arrayOf(visitId)) > 0

    /**
     * Moves a session and every row of its visit to the new visit id.
     */
    fun renameVisit(visitId: String, newVisitId: String) {
        val values = ContentValues().apply { put(VISIT_ID, newVisitId) }
        // All five tables change in one transaction, so a failure leaves every row under the old
        // id. If newVisitId is already a session's key, the primary key conflict throws and
        // nothing moves.
        inTransaction { db ->
            listOf(SESSIONS, EVENTS, LOGS, SCREENSHOT_JOBS, DATA_JOBS).forEach { table ->
                db.update(table, values, "$VISIT_ID = ?", arrayOf(visitId))
            }
        }
    }
    // endregion

    // region events
    fun insertEvent(event: Event): Long =
        writableDatabase.insertOrThrow(
            EVENTS,
            null,
            ContentValues().apply {
                put(VISIT_ID, event.visitId)
                put(TYPE, event.type.name)
                put(START_TIME, event.startTime.time)
                // Only a DurableEvent has an end time; every other event writes NULL.
                put(END_TIME, (event as? DurableEvent)?.endTime?.time)
                put(SCREENSHOT_ID, event.screenshotId)
                // The JSON is stored as its text and parsed again in toEvent.
                put(DATA, event.data.toString())
            },
        )

    /**
     * The visit's events in the order they were stored.
     */
    fun getEvents(visitId: String): List<Event> =
        query(EVENTS, visitId, orderBy = ID).readAll { toEvent() }

    fun deleteEvents(ids: Collection<Long>) {
        // Deletes one id at a time inside one transaction; ids with no row are ignored, and an
        // empty collection deletes nothing.
        inTransaction { db -> ids.forEach { db.delete(EVENTS, "$ID = ?", arrayOf(it.toString())) } }
    }
    // endregion

    // region logs
    fun insertLog(log: Log) {
        writableDatabase.insertOrThrow(
            LOGS,
            null,
            ContentValues().apply {
                put(VISIT_ID, log.visitId)
                put(MESSAGE, log.message)
                put(TIME, log.time)
            },
        )
    }

    /**
     * Rows are read in id order, which is the order they were inserted.
     */
    fun getLogs(visitId: String): List<Log> =
        query(LOGS, visitId, orderBy = ID).readAll { Log(string(VISIT_ID), string(MESSAGE), long(TIME)) }

    /**
     * Deletes each given log, found by its visit, message and time.
     */
    fun deleteLogs(logs: Collection<Log>) {
        // Logs are matched by value, not by id, so one entry removes every stored log with the
        // same visit, message and time.
        inTransaction { db ->
            logs.forEach { db.delete(LOGS, "$VISIT_ID = ? AND $MESSAGE = ? AND $TIME = ?", arrayOf(it.visitId, it.message, it.time.toString())) }
        }
    }
    // endregion

    // region jobs
    fun insertScreenshotJob(job: ScreenshotJob) {
        writableDatabase.insertOrThrow(
            SCREENSHOT_JOBS,
            null,
            ContentValues().apply {
                put(VISIT_ID, job.visitId)
                put(VISITOR_ID, job.visitorId)
                put(MD5, job.md5)
                put(TIME, job.timestamp.time)
            },
        )
    }

    fun getScreenshotJobs(visitId: String): List<ScreenshotJob> =
        query(SCREENSHOT_JOBS, visitId, orderBy = ID).readAll {
            ScreenshotJob(string(VISIT_ID), string(VISITOR_ID), string(MD5), Date(long(TIME)))
        }

    fun deleteScreenshotJob(job: ScreenshotJob) {
        // Deletes every job of that visit with that md5, whatever its time.
        writableDatabase.delete(SCREENSHOT_JOBS, "$VISIT_ID = ? AND $MD5 = ?", arrayOf(job.visitId, job.md5))
    }

    /**
     * Whether a job of any visit still holds the screenshot.
     */
    fun hasScreenshotJob(md5: String): Boolean =
        DatabaseUtils.queryNumEntries(readableDatabase, SCREENSHOT_JOBS, "$MD5 = ?", arrayOf(md5)) > 0

    /**
     * Lists each visit once that still has screenshot jobs but no data job waiting. visit_id is
     * NOT NULL in data_jobs, so NOT IN never meets a NULL.
     */
    fun getScreenshotJobVisitsWithoutDataJobs(): List<String> =
        readableDatabase.rawQuery(
            "SELECT DISTINCT $VISIT_ID FROM $SCREENSHOT_JOBS WHERE $VISIT_ID NOT IN (SELECT $VISIT_ID FROM $DATA_JOBS)",
            null,
        ).readAll { string(VISIT_ID) }

    /**
     * Returns the new row id; DataJob's own id is not written.
     */
    fun insertDataJob(job: DataJob): Long =
        writableDatabase.insertOrThrow(
            DATA_JOBS,
            null,
            ContentValues().apply {
                put(VISIT_ID, job.visitId)
                put(BEACON, job.beacon)
                put(NUM_RETRIES, job.numRetries)
            },
        )

    /**
     * Reads the jobs of every visit, oldest first by id.
     */
    fun getDataJobs(): List<DataJob> =
        readableDatabase.query(DATA_JOBS, null, null, null, null, null, ID).readAll {
            DataJob(
                id = long(ID),
                visitId = string(VISIT_ID),
                beacon = getBlob(getColumnIndexOrThrow(BEACON)),
                numRetries = long(NUM_RETRIES).toInt(),
            )
        }

    fun deleteDataJob(id: Long) {
        writableDatabase.delete(DATA_JOBS, "$ID = ?", arrayOf(id.toString()))
    }
    // endregion

    /**
     * Drops everything waiting to be sent; the sessions themselves stay.
     */
    fun deleteAllSyncData() {
        val db = writableDatabase
        // No transaction is used here: the tables are emptied one after another, and sessions is
        // not among them.
        listOf(EVENTS, LOGS, SCREENSHOT_JOBS, DATA_JOBS).forEach { db.delete(it, null, null) }
    }

    /**
     * If operation throws, setTransactionSuccessful is skipped, so endTransaction rolls everything
     * back and the exception propagates to the caller.
     */
    private inline fun inTransaction(operation: (SQLiteDatabase) -> Unit) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            operation(db)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private fun query(table: String, visitId: String, orderBy: String? = null): Cursor =
        readableDatabase.query(table, null, "$VISIT_ID = ?", arrayOf(visitId), null, null, orderBy)

    /**
     * Reading stops at the first null that read returns, so a read returning null would end the
     * list early; use closes the cursor even when read throws.
     */
    private fun <T> Cursor.readAll(read: Cursor.() -> T): List<T> =
        use { generateSequence { if (moveToNext()) read() else null }.toList() }

    private fun Cursor.string(column: String): String = getString(getColumnIndexOrThrow(column))

    private fun Cursor.long(column: String): Long = getLong(getColumnIndexOrThrow(column))

    /**
     * The isNull check is needed because getLong on a NULL column returns 0, not null.
     */
    private fun Cursor.longOrNull(column: String): Long? =
        getColumnIndexOrThrow(column).let { if (isNull(it)) null else getLong(it) }

    private fun Cursor.toEvent(): Event {
        val id = long(ID)
        val visitId = string(VISIT_ID)
        val type = EventType.valueOf(string(TYPE))
        val startTime = Date(long(START_TIME))
        // A NULL screenshot_id stays null instead of being read as a string.
        val screenshotId = getColumnIndexOrThrow(SCREENSHOT_ID).let { if (isNull(it)) null else getString(it) }
        val data = JSONObject(string(DATA))
        // Whether end_time is null decides the class: a time gives DurableEvent, NULL gives Event.
        val endTime = longOrNull(END_TIME)
        return if (endTime != null) {
            DurableEvent(id, visitId, type, startTime, screenshotId, data, Date(endTime))
        } else {
            Event(id, visitId, type, startTime, screenshotId, data)
        }
    }

    /**
     * The public columns are the ones other code may put into ContentValues for updateSession; the
     * rest stay private to this class.
     */
    companion object {
        private const val DATABASE_NAME = "session_replay.db"
        private const val DATABASE_VERSION = 1

        private const val SESSIONS = "sessions"
        private const val EVENTS = "events"
        private const val LOGS = "logs"
        private const val SCREENSHOT_JOBS = "screenshot_jobs"
        private const val DATA_JOBS = "data_jobs"

        private const val ID = "id"
        const val VISIT_ID = "visit_id"
        private const val VISITOR_ID = "visitor_id"
        private const val HEIGHT = "height"
        private const val WIDTH = "width"
        const val PARTIALLY_SENT = "partially_sent"
        const val EXPIRED = "expired"
        const val LAST_EVENT_TIME = "last_event_time"
        const val STATE = "state"
        private const val TYPE = "type"
        private const val START_TIME = "start_time"
        private const val END_TIME = "end_time"
        private const val SCREENSHOT_ID = "screenshot_id"
        private const val DATA = "data"
        private const val MESSAGE = "message"
        private const val TIME = "time"
        private const val MD5 = "md5"
        private const val BEACON = "beacon"
        private const val NUM_RETRIES = "num_retries"
    }
}
