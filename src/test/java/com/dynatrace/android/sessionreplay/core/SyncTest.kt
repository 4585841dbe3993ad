package com.dynatrace.android.sessionreplay.core

import android.graphics.Bitmap
import collector.CollectingServer
import collector.CollectingServer.Status
import com.dynatrace.android.sessionreplay.core.configuration.AgentConfiguration
import com.dynatrace.android.sessionreplay.core.configuration.TenantConfiguration
import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.manager.RetryManager
import com.dynatrace.android.sessionreplay.core.manager.SessionReplayComponent
import com.dynatrace.android.sessionreplay.core.manager.SessionReplayManager
import com.dynatrace.android.sessionreplay.core.manager.model.ReplayServerConfig
import com.dynatrace.android.sessionreplay.core.usecases.beacon.BuildDataBeaconsUseCase
import com.dynatrace.android.sessionreplay.core.usecases.beacon.CollectorClient
import com.dynatrace.android.sessionreplay.core.usecases.log.SaveLogUseCase
import com.dynatrace.android.sessionreplay.model.APIError
import com.dynatrace.android.sessionreplay.model.Result
import com.dynatrace.android.sessionreplay.model.SessionChunk
import com.dynatrace.android.sessionreplay.model.SessionState
import com.dynatrace.android.sessionreplay.tracking.model.UIMotionEvent
import com.dynatrace.android.sessionreplay.tracking.model.ViewMetadata
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.security.MessageDigest
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    private val server = CollectingServer().start()
    private val view = ViewMetadata("name", "EditText", 10, 20, 300, 40)

    @After
    fun stopServer() = server.stop()

    private fun config(maxBeaconSizeKb: Int = 150, retentionMinutes: Int = 0, selfMonitoring: Int = 0) =
        ReplayServerConfig(3, retentionMinutes, maxBeaconSizeKb, 1, ReplayServerConfig.SelfMonitoring(selfMonitoring), false)

    private fun views(body: ByteArray) = JSONObject(String(body)).getJSONArray("windows").getJSONObject(0).getJSONArray("views")

    private fun SessionReplayComponent.displaysThenBackground(count: Int, date: Date = Date(), screenshot: Bitmap? = null) {
        repeat(count) { coreObserver.onDisplay(date, view, false, screenshot) }
        coreObserver.onBackground(date)
        drain()
    }

    private val SessionReplayComponent.session get() = database.getSession(VISIT)!!

    @Test
    fun fullSessionSyncsBeaconThenScreenshotOnBackgroundWhileRecordingSendsNothing() {
        val replay = startReplay(server, SessionState.RECORDING, config(selfMonitoring = 1))
        replay.coreObserver.onTouch(Date(), UIMotionEvent(0, 1f, 2f))
        replay.displaysThenBackground(0)
        assertTrue(server.requests.isEmpty())

        SessionReplayManager.configurationHandler!!.updateCurrentSessionState(SessionState.FULL)
        replay.saveLogUseCase.start(SaveLogUseCase.Params(VISIT, "noted"))
        replay.displaysThenBackground(1, screenshot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))

        val (beacon, png) = server.requests
        assertEquals("/beacon", beacon.path)
        assertEquals(mapOf("app" to "app-id", "visit" to VISIT, "server" to "3"), beacon.query)
        val json = JSONObject(beacon.text)
        val views = views(beacon.body)
        assertEquals(listOf("TOUCH", "BACKGROUND", "DISPLAY", "BACKGROUND"), (0 until views.length()).map { views.getJSONObject(it).getString("type") })
        assertEquals(300, views.getJSONObject(2).getJSONObject("data").getJSONObject("view").getInt("width"))
        assertEquals("noted", json.getJSONObject("debug").getJSONArray("logs").getJSONObject(0).getString("message"))
        assertEquals("1.0.0.1", json.getJSONObject("metadata").getString("version"))
        val md5 = views.getJSONObject(2).getString("screenshot")
        assertEquals("/screenshot", png.path)
        assertEquals(md5, png.query["md5"])
        assertEquals(md5, MessageDigest.getInstance("MD5").digest(png.body).joinToString("") { "%02x".format(it) })
        assertTrue(replay.database.getEvents(VISIT).isEmpty())
        assertTrue(replay.database.getScreenshotJobs(VISIT).isEmpty())
        assertFalse(replay.screenshotStore.file(md5).exists())
        assertTrue(replay.session.partiallySent)
    }

    @Test
    fun chunkOverTheBeaconSizeGoesOutAsSeveralBeaconsHoldingEveryView() {
        startReplay(server, serverConfig = config(maxBeaconSizeKb = 1)).displaysThenBackground(20)

        val beacons = server.requests.map { it.body }
        assertTrue(beacons.size > 1)
        assertTrue(beacons.all { it.size <= 1024 })
        assertEquals(21, beacons.sumOf { views(it).length() })
    }

    @Test
    fun beaconExactlyAtTheLimitIsNotSplit() {
        val context = RuntimeEnvironment.getApplication()
        val root = JSONObject()
            .put("windows", JSONArray().put(JSONObject().put("views", JSONArray(List(3) { JSONObject().put("n", it) }))))
            .put("debug", JSONObject()).put("metadata", JSONObject())
        val chunk = SessionChunk("1", VISIT, emptySet(), emptySet(), emptySet(), root, 1, 2, 1)
        fun build(limit: Int): List<ByteArray> {
            val tenant = object : TenantConfiguration {
                override val dataProtocolVersion = 1
                override val maxBeaconSizeInBytes = limit
                override val selfMonitoringFlags = 0
                override val isPixelCopyEnabled = false
            }
            val saveLog = SaveLogUseCase(SessionReplayDatabase(context), tenant)
            return BuildDataBeaconsUseCase(tenant, saveLog).start(BuildDataBeaconsUseCase.Params(chunk)).getOrNull()!!
        }
        val whole = build(Int.MAX_VALUE).single()

        assertEquals(1, build(whole.size).size)
        val split = build(whole.size - 1)
        assertEquals(listOf(2, 1), split.map { views(it).length() })
        assertTrue(split.all { it.size < whole.size })
    }

    @Test
    fun serverAnswersMapToApiErrors() {
        val agent = object : AgentConfiguration {
            override var appId: String? = "app-id"
            override val serverUrl = server.url
        }
        fun send() = CollectorClient(agent).post("beacon", emptyList(), byteArrayOf(1), "application/json")
        val answers = listOf(Status.OK to 200, Status.ERROR to 200, Status.STOP to 200, Status.OK to 503).map { (status, code) ->
            server.status = status
            server.httpCode = code
            send()
        }

        assertEquals(
            listOf(
                Result.Success("""{"status":"OK"}"""),
                Result.Error(APIError.ResponseStatusError),
                Result.Error(APIError.EmergencyStop),
                Result.Error(APIError.GenericServerError(503)),
            ),
            answers,
        )
        server.stop()
        assertEquals(Result.Error(APIError.NetworkError), send())
        agent.appId = null
        assertTrue((send() as Result.Error).error is APIError.InvalidParameter)
    }

    @Test
    fun onlyTheThirdConsecutiveFailureReachesMaxRetries() {
        val calls = mutableListOf<String>()
        val retryManager = RetryManager()
        fun fail() = retryManager.manageRetry({ calls += "max" }, { calls += "retry" })
        repeat(2) { fail() }
        retryManager.reset()
        repeat(4) { fail() }

        assertEquals(listOf("retry", "retry", "retry", "retry", "max", "retry"), calls)
    }

    @Test
    fun thirdFailedSyncDeletesAllSyncDataAndStopsTheSessionAsAnEmergency() {
        val replay = startReplay(server)
        server.status = Status.ERROR
        listOf(200, 500, 200).forEachIndexed { index, code ->
            server.httpCode = code
            replay.displaysThenBackground(1, screenshot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
            assertEquals(index < 2, replay.database.getEvents(VISIT).isNotEmpty())
        }

        assertEquals(3, server.requests.size)
        assertTrue(replay.sessionStopper.isEmergencyStopped)
        assertEquals(SessionState.STOPPED, replay.session.sessionState)
        assertTrue(RuntimeEnvironment.getApplication().filesDir.listFiles()!!.none { it.name.endsWith(".png") })
    }

    @Test
    fun stopAnswerStopsTheSessionAtOnceAndKeepsItsData() {
        val replay = startReplay(server)
        server.status = Status.STOP
        replay.displaysThenBackground(1)

        assertTrue(replay.sessionStopper.isEmergencyStopped)
        assertEquals(SessionState.STOPPED, replay.session.sessionState)
        assertEquals(2, replay.database.getEvents(VISIT).size)
    }

    @Test
    fun failureAfterTheFirstBeaconSavesTheRestAsDataJobsThatTheNextSyncSends() {
        val replay = startReplay(server, serverConfig = config(maxBeaconSizeKb = 1))
        server.onRequest = { server.status = if (server.requests.size == 2) Status.ERROR else Status.OK }
        replay.displaysThenBackground(20)
        val jobs = replay.database.getDataJobs()
        assertEquals(2, server.requests.size)
        assertTrue(jobs.isNotEmpty())
        assertTrue(replay.database.getEvents(VISIT).isEmpty())

        server.onRequest = null
        server.status = Status.OK
        replay.displaysThenBackground(0)

        val later = server.requests.drop(2)
        assertEquals(jobs.map { String(it.beacon) }, later.dropLast(1).map { it.text })
        assertEquals(22, (server.requests.take(1) + later).sumOf { views(it.body).length() })
        assertTrue(replay.database.getDataJobs().isEmpty())
    }

    @Test
    fun sessionPastTheRetentionTimeIsStoppedAndReportedWithAReasonBeacon() {
        val replay = startReplay(server, serverConfig = config(retentionMinutes = 1))
        val old = Date(System.currentTimeMillis() - 120_000)
        replay.displaysThenBackground(1, old)

        val beacon = JSONObject(server.requests.single().text)
        assertEquals("SESSION_EXPIRED", beacon.getString("reason"))
        assertEquals(VISIT, beacon.getString("visitId"))
        assertEquals(old.time, beacon.getLong("sessionReplayEndTime"))
        assertEquals(SessionState.STOPPED, replay.session.sessionState)
        assertFalse(replay.sessionStopper.isEmergencyStopped)
    }
}
