package com.dynatrace.android.sessionreplay.core

import com.dynatrace.android.agent.data.Session
import com.dynatrace.android.sessionreplay.core.manager.ContextExecutor
import com.dynatrace.android.sessionreplay.core.manager.SessionReplayComponent
import com.dynatrace.android.sessionreplay.core.manager.SessionReplayManager
import com.dynatrace.android.sessionreplay.core.manager.SessionReplayServiceManager
import com.dynatrace.android.sessionreplay.tracking.resetTracking
import org.junit.Assert.assertTrue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Robolectric gives each test a new application, while the library's singletons live on: put
 * them back to their state before start.
 */
internal fun resetReplay() {
    // Clears the private static component through reflection; the tests read it through
    // SessionReplayServiceManager.component.
    SessionReplayServiceManager::class.java.getDeclaredField("component").apply { isAccessible = true }.set(null, null)
    SessionReplayManager.configurationHandler = null
    SessionReplayManager.maskingConfiguration = null
    SessionReplayManager.setPixelCopyEnabled(false)
    resetTracking()
}

internal val component: SessionReplayComponent
    get() = SessionReplayServiceManager.component!!

/**
 * Waits until the background thread has done everything handed to it so far, and the work that
 * work handed on to it (a session start records its start event from that thread).
 */
internal fun drain(executor: ContextExecutor = component.contextExecutor) = repeat(2) {
    // A fresh latch per round; the second round runs only after work queued during the first.
    val done = CountDownLatch(1)
    executor.execute { done.countDown() }
    // Fails the test after five seconds rather than hanging if the thread is blocked.
    assertTrue(done.await(5, TimeUnit.SECONDS))
}

/**
 * The first two privacy flags are always on; only the screen record opt in varies.
 */
internal fun agentSession(
    visitorId: Long,
    sessionId: Long,
    sequenceNumber: Int?,
    screenRecordOptIn: Boolean = true,
) = Session(
    visitorId,
    sessionId,
    sequenceNumber,
    Session.PrivacyRules(Session.PrivacySettings(true, true, screenRecordOptIn)),
)
