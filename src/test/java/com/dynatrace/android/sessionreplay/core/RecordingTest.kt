/*
 * Runs the core observer against a real database, screenshot store and background executor under
 * Robolectric, then reads rows back through the use cases. Observer calls only queue work on the
 * executor, so tests drain it before reading. The session, log and delete use cases are read back
 * at once, without draining.
 */
package com.dynatrace.android.sessionreplay.core

import android.graphics.Bitmap
import com.dynatrace.android.sessionreplay.core.configuration.TenantConfiguration
import com.dynatrace.android.sessionreplay.core.data.ScreenshotStore
import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.executor.TaskManager
import com.dynatrace.android.sessionreplay.core.manager.ContextExecutor
import com.dynatrace.android.sessionreplay.core.observer.CoreTrackingObserver
import com.dynatrace.android.sessionreplay.core.usecases.event.DeleteEventsUseCase
import com.dynatrace.android.sessionreplay.core.usecases.event.GetAllEventsByVisitIdUseCase
import com.dynatrace.android.sessionreplay.core.usecases.event.SaveEventUseCase
import com.dynatrace.android.sessionreplay.core.usecases.log.GetLogsByVisitIdUseCase
import com.dynatrace.android.sessionreplay.core.usecases.log.SaveLogUseCase
import com.dynatrace.android.sessionreplay.core.usecases.session.GetSessionUseCase
import com.dynatrace.android.sessionreplay.core.usecases.session.SaveSessionUseCase
import com.dynatrace.android.sessionreplay.model.DataError
import com.dynatrace.android.sessionreplay.model.Durable
import com.dynatrace.android.sessionreplay.model.EventType
import com.dynatrace.android.sessionreplay.model.Log
import com.dynatrace.android.sessionreplay.model.Result
import com.dynatrace.android.sessionreplay.model.Session
import com.dynatrace.android.sessionreplay.model.SessionState
import com.dynatrace.android.sessionreplay.tracking.model.InputEndMetadata
import com.dynatrace.android.sessionreplay.tracking.model.KeystrokeMetadata
import com.dynatrace.android.sessionreplay.tracking.model.ViewMetadata
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RecordingTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Observer writes go through SaveEventUseCase on this database and getEvents reads the same
     * rows back.
     */
    private val database = SessionReplayDatabase(context)
    private val executor = ContextExecutor(context)
    /**
     * Starts with no current visit. Tests set currentVisitId to choose where events go, and
     * withoutACurrentVisitNothingIsStored relies on leaving it unset.
     */
    private val trackingState = TrackingState()
    private val screenshots = ScreenshotStore(context)
    /**
     * Fixed tenant settings used by the log use case and, through saveLog, by the event use cases.
     * No test asserts on these values.
     */
    private val selfMonitoring = object : TenantConfiguration {
        override val dataProtocolVersion = 1
        override val maxBeaconSizeInBytes = 1000
        override val selfMonitoringFlags = 1
        override val isPixelCopyEnabled = false
    }
    private val saveLog = SaveLogUseCase(database, selfMonitoring)
    private val observer = CoreTrackingObserver(
        executor, trackingState, TaskManager(), screenshots, SaveEventUseCase(database), saveLog,
    )
    private val getEvents = GetAllEventsByVisitIdUseCase(database, saveLog)
    /**
     * One view is reused by every event; its width of 300 is read back from the stored display
     * event.
     */
    private val view = ViewMetadata("name", "EditText", 10, 20, 300, 40)

    @Test
    fun eventsOfTheCurrentVisitAreStoredWithTheirScreenshots() {
        // Events are stored only under a visit id, so it is set before any observer call.
        trackingState.currentVisitId = "visit"
        // The same bitmap goes to the display and input end events, and the final checks expect
        // them to share one stored screenshot.
        val screenshot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        observer.onDisplay(Date(1000), view, false, screenshot)
        // The keystroke has no screenshot, so its stored screenshotId is expected to be null.
        observer.onKeystroke(Date(2000), view, true, KeystrokeMetadata("input", "**"), null)
        // An end date of 5000 with an input time of 3000 matches the checks below: start 2000, end
        // 5000, a span of 3000 ms.
        observer.onInputEnd(Date(5000), view, true, InputEndMetadata("input", "name", null, 3000, "***"), screenshot)
        // Observer calls only queue work; drain waits for it before the database is read.
        drain(executor)

        // Destructuring takes the first three events and throws if fewer are stored. The order
        // checked next is the order of the observer calls.
        val (display, keystroke, inputEnd) = getEvents.start("visit")
        assertEquals(listOf(EventType.DISPLAY, EventType.KEYSTROKE, EventType.INPUT_END), listOf(display.type, keystroke.type, inputEnd.type))
        assertEquals(300, display.data.getJSONObject("view").getInt("width"))
        assertEquals("**", keystroke.data.getString("value"))
        assertTrue(keystroke.data.getBoolean("masked"))
        assertNull(keystroke.screenshotId)
        assertEquals(2000L, inputEnd.startTime.time)
        // Only the input end is cast to Durable, which carries an end time besides the start time.
        assertEquals(5000L, (inputEnd as Durable).endTime.time)
        assertEquals("***", inputEnd.data.getString("maskLevel"))
        assertEquals(display.screenshotId, inputEnd.screenshotId)
        // The screenshot id must also name an existing file in the store, not just a database
        // value.
        assertTrue(screenshots.file(display.screenshotId!!).exists())
    }

    @Test
    fun withoutACurrentVisitNothingIsStored() {
        // No visit id was set, so neither the display call nor the navigation call should store
        // anything.
        observer.onDisplay(Date(), view, false, null)
        observer.onBackNavigation(Date())
        drain(executor)
        // Counts rows straight from the events table instead of through a use case, so an event
        // saved under any visit id would fail the test.
        assertTrue(database.readableDatabase.rawQuery("SELECT * FROM events", null).use { it.count == 0 })
    }

    @Test
    fun deleteEventsRemovesExactlyTheGivenEvents() {
        trackingState.currentVisitId = "visit"
        // Three home events at 0, 1 and 2 ms give three stored events under one visit.
        repeat(3) { observer.onHomeNavigation(Date(it.toLong())) }
        drain(executor)
        val events = getEvents.start("visit")

        // Deleting the first two must leave only the third. The result is read without draining,
        // so deletion is expected on this thread.
        DeleteEventsUseCase(database, saveLog).start(events.take(2))

        assertEquals(listOf(events[2].id), getEvents.start("visit").map { it.id })
    }

    @Test
    fun sessionsAndLogsAreReadByVisit() {
        // Only the visit id and RECORDING state are chosen with care; the whole session must later
        // read back equal.
        val session = Session("visitor", "visit", 800, 480, false, false, null, SessionState.RECORDING)
        SaveSessionUseCase(database).start(session)
        // Two logs under different visit ids; only the message saved for "visit" may come back.
        saveLog.start(SaveLogUseCase.Params("visit", "failed"))
        saveLog.start(SaveLogUseCase.Params("other", "failed elsewhere"))
        val getSession = GetSessionUseCase(database)

        // A known visit reads back as Success with an equal session. An unknown visit id gives an
        // Error with NotFound rather than null.
        assertEquals(Result.Success(session), getSession.start("visit"))
        assertEquals(Result.Error(DataError.NotFound), getSession.start("unknown"))
        val logs = GetLogsByVisitIdUseCase(database).start(GetLogsByVisitIdUseCase.Params("visit")).getOrNull()
        assertEquals(listOf("failed"), logs?.map(Log::message))
    }
}
