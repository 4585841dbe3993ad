package com.dynatrace.android.sessionreplay.core

import collector.CollectingServer
import com.dynatrace.android.agent.conf.Configuration
import com.dynatrace.android.agent.conf.ReplayConfiguration
import com.dynatrace.android.internal.api.InstrumentorApi
import com.dynatrace.android.sessionreplay.core.manager.SessionReplayComponent
import com.dynatrace.android.sessionreplay.core.manager.SessionReplayManager
import com.dynatrace.android.sessionreplay.core.manager.SessionReplayServiceManager
import com.dynatrace.android.sessionreplay.core.manager.model.ReplayServerConfig
import com.dynatrace.android.sessionreplay.model.SessionState
import com.dynatrace.android.sessionreplay.tracking.TrackingInjection
import com.dynatrace.android.sessionreplay.tracking.TrackingManager
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

internal const val VISIT = "1-2"

/**
 * Kotlin objects outlive the Application of one test: forget the core graph and the host's handle.
 */
internal fun resetCore() {
    SessionReplayServiceManager::class.java.getDeclaredField("component").apply { isAccessible = true }.set(null, null)
    SessionReplayManager.configurationHandler = null
    SessionReplayManager.maskingConfiguration = null
}

/**
 * Minimal reset of the tracking layer until its own test support lands.
 */
internal fun resetTrackingLayer() {
    TrackingManager::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(null, false)
    TrackingInjection::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}

internal fun SessionReplayComponent.drain() {
    val done = CountDownLatch(1)
    contextExecutor.execute { done.countDown() }
    assertTrue(done.await(10, TimeUnit.SECONDS))
}

/**
 * Starts replay as the app and the agent do, against [server], with session [VISIT] in [state].
 */
internal fun startReplay(
    server: CollectingServer,
    state: SessionState = SessionState.FULL,
    serverConfig: ReplayServerConfig? = null,
): SessionReplayComponent {
    resetCore()
    resetTrackingLayer()
    InstrumentorApi.startReplayProcess(RuntimeEnvironment.getApplication())
    SessionReplayManager.updateConfiguration(
        Configuration("app-id", server.url, debugLogLevel = false, certificateValidation = true),
        ReplayConfiguration(true, false, true, 100, false),
    )
    val handler = SessionReplayManager.configurationHandler!!
    handler.startSession(1, 2, null)
    serverConfig?.let(handler::updateServerConfiguration)
    handler.updateCurrentSessionState(state)
    return SessionReplayServiceManager.component!!.apply { drain() }
}
