/*
 * Drives the replay start through the instrumentor entry point under Robolectric, then checks what
 * reaches the configuration controller, the database and the tracking API. setUp clears the
 * library's singletons and marks the test as running in the app's main process, since replay
 * starts only there. Tests that need tracking also build a resumed activity. Work on the
 * background executor is waited for with drain before the database is read.
 */
package com.dynatrace.android.sessionreplay.core

import android.app.Activity
import com.dynatrace.android.agent.conf.Configuration
import com.dynatrace.android.agent.conf.ReplayConfiguration
import com.dynatrace.android.agent.conf.ServerConfiguration
import com.dynatrace.android.internal.api.InstrumentorApi
import com.dynatrace.android.sessionreplay.core.executor.newSessionFlowTask
import com.dynatrace.android.sessionreplay.core.manager.SessionReplayManager
import com.dynatrace.android.sessionreplay.core.manager.SrParamCalculator.NotificationType
import com.dynatrace.android.sessionreplay.core.manager.model.ReplayServerConfig
import com.dynatrace.android.sessionreplay.core.manager.model.SessionStateConfiguration
import com.dynatrace.android.sessionreplay.model.EventType
import com.dynatrace.android.sessionreplay.model.SessionState
import com.dynatrace.android.sessionreplay.tracking.TrackingManager
import com.dynatrace.android.sessionreplay.tracking.UninitializedTrackingApiImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowApplication

@RunWith(RobolectricTestRunner::class)
class SessionsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The non-null assertion throws if this is read before the replay process was started, so each
     * test starts it first.
     */
    private val handler get() = SessionReplayManager.configurationHandler!!

    @Before
    fun setUp() {
        resetReplay()
        // When the process name differs from the package name, startReplayProcess leaves
        // everything uninitialized, as the first test shows.
        ShadowApplication.setProcessName(app.packageName)
    }

    /**
     * setup() takes the activity through create, start and resume after replay has started, so the
     * callbacks registered at start see a running activity.
     */
    private fun startWithActivity() {
        InstrumentorApi.startReplayProcess(app)
        Robolectric.buildActivity(Activity::class.java).setup()
    }

    /**
     * Reads through the component's database directly, so it works only after start has created
     * the component.
     */
    private fun eventTypes(visitId: String) = component.database.getEvents(visitId).map { it.type }

    private fun state(visitId: String) = component.database.getSession(visitId)?.sessionState

    @Test
    fun replayStartsOnlyInTheAppsMainProcess() {
        // A secondary process name with a colon suffix must leave both the configuration handler
        // and the tracking API uninitialized.
        ShadowApplication.setProcessName("${app.packageName}:remote")
        InstrumentorApi.startReplayProcess(app)
        assertNull(SessionReplayManager.configurationHandler)
        assertTrue(TrackingManager.trackingApi is UninitializedTrackingApiImpl)

        ShadowApplication.setProcessName(app.packageName)
        // The same application under the main process name then initializes both, so a refused
        // start does not block a later one.
        InstrumentorApi.startReplayProcess(app)
        assertTrue(SessionReplayManager.configurationHandler != null)
        assertFalse(TrackingManager.trackingApi is UninitializedTrackingApiImpl)
    }

    @Test
    fun agentConfigurationIsStored() {
        InstrumentorApi.startReplayProcess(app)
        // The values are checked on the controller right away without a drain, so this update is
        // expected to apply on the calling thread.
        SessionReplayManager.updateConfiguration(
            Configuration("app-1", "http://127.0.0.1:9/collect", false, false),
            ReplayConfiguration(true, true, true, 100, true),
        )
        with(component.configurationController) {
            assertEquals("app-1", appId)
            assertEquals("http://127.0.0.1:9/collect", serverUrl)
            assertFalse(isCertificateValidationEnabled)
            assertTrue(isPixelCopyEnabled)
        }
        // The pixel copy flag is expected on the manager too, not only on the controller.
        assertTrue(SessionReplayManager.isPixelCopyEnabled)
    }

    @Test
    fun startedSessionIsStoredTrackedAndRenamed() {
        startWithActivity()
        // Visitor 7, session 8 and sequence 2 give the visit id "7-8-2" that is checked below.
        handler.startSession(7, 8, 2)
        drain()

        val session = component.database.getSession("7-8-2")!!
        val metrics = app.resources.displayMetrics
        assertEquals(SessionState.RECORDING, session.sessionState)
        // The session size is expected to match the application's display metrics in pixels.
        assertEquals(metrics.widthPixels to metrics.heightPixels, session.width to session.height)
        // A new session holds exactly one event, the start event recorded from the background
        // thread, which is why drain runs first.
        assertEquals(listOf(EventType.GENERIC_START_SESSION), eventTypes("7-8-2"))
        assertTrue(handler.isCurrentSession(agentSession(7, 8, 2)))

        // Moving to session 9 without a sequence number renames the visit. The old row disappears
        // and its single start event now sits under "7-9", with no second start event.
        handler.updateVisitId(7, 9, null)
        drain()
        assertNull(component.database.getSession("7-8-2"))
        assertEquals(listOf(EventType.GENERIC_START_SESSION), eventTypes("7-9"))
        assertTrue(handler.isCurrentSession(agentSession(7, 9, null)))
    }

    @Test
    fun serverConfigurationIsStored() {
        InstrumentorApi.startReplayProcess(app)
        // The pixel copy flag from the server config is expected on the manager at once, before
        // any drain.
        handler.updateServerConfiguration(ReplayServerConfig(5, 2, 10, 3, ReplayServerConfig.SelfMonitoring(1), true))
        assertTrue(SessionReplayManager.isPixelCopyEnabled)
        // The server id and the other server values are checked only after drain, so they may be
        // applied on the background thread.
        handler.updateServerId(6)
        drain()

        with(component.configurationController) {
            assertEquals(6, serverId)
            // The expected values are derived from the server config above. The beacon size is
            // held in bytes, 10 * 1024.
            assertEquals(120_000L, longRetentionTime.value)
            assertEquals(10 * 1024, maxBeaconSizeInBytes)
            assertEquals(3, dataProtocolVersion)
            assertEquals(1, selfMonitoringFlags)
            assertTrue(isPixelCopyEnabled)
        }
    }

    @Test
    fun sessionStateFollowsTheConfiguration() {
        startWithActivity()
        // All flags true with trafficControlPercentage 100 give FULL; each copy below changes one
        // group of fields.
        val full = SessionStateConfiguration(true, true, true, true, true, true, 100)
        assertEquals(SessionState.FULL, handler.calculateSessionState(full))
        // With traffic control at 0 the state drops to CRASH. With both screen record and crash
        // opt-in off it is STOPPED.
        assertEquals(SessionState.CRASH, handler.calculateSessionState(full.copy(trafficControlPercentage = 0)))
        assertEquals(SessionState.STOPPED, handler.calculateSessionState(full.copy(screenRecordOptIn = false, crashOptIn = false)))

        // calculateSrParameter reports through a callback. Each pair holds the computed
        // configuration and its parameter string.
        val results = mutableListOf<Pair<SessionStateConfiguration, String>>()
        val serverConfiguration = ServerConfiguration(ReplayConfiguration(true, true, true, 100, false))
        handler.calculateSrParameter(NotificationType.SESSION_START, serverConfiguration, agentSession(1, 2, null)) { c, p -> results += c to p }
        // The same session with screen record opt-in off yields a configuration that maps to CRASH
        // and a different parameter string.
        handler.calculateSrParameter(NotificationType.SESSION_START, serverConfiguration, agentSession(1, 2, null, false)) { c, p -> results += c to p }
        assertEquals(full, results[0].first)
        assertEquals(SessionState.CRASH, handler.calculateSessionState(results[1].first))
        assertNotEquals(results[0].second, results[1].second)

        // updateCurrentSessionState runs before the drain, so it must apply to the session just
        // queued by startSession.
        handler.startSession(1, 2, null)
        handler.updateCurrentSessionState(SessionState.FULL)
        drain()
        assertEquals(SessionState.FULL, state("1-2"))
    }

    @Test
    fun emergencyStopHoldsUntilTheNextSessionStarts() {
        startWithActivity()
        handler.startSession(1, 2, null)
        // Runs the stopper with true on the executor thread, which the test expects to leave the
        // session STOPPED.
        component.contextExecutor.execute { component.sessionStopper.run(true) }
        drain()
        assertEquals(SessionState.STOPPED, state("1-2"))

        // Rerunning the new-session flow for the stopped session must not resume recording. A
        // generic event tracked afterwards is not stored, so only the start event remains.
        component.contextExecutor.execute { newSessionFlowTask(component.database.getSession("1-2")!!).run(it) }
        drain()
        TrackingManager.trackingApi.trackGenericEvent(EventType.GENERIC.name)
        drain()
        assertEquals(listOf(EventType.GENERIC_START_SESSION), eventTypes("1-2"))

        // A different session id starts over and gets its own start event.
        handler.startSession(1, 3, null)
        drain()
        assertEquals(listOf(EventType.GENERIC_START_SESSION), eventTypes("1-3"))
    }
}
