/*
 * Drives session replay end to end under Robolectric. Each test starts the replay manager against
 * a local CollectingServer, records activity events, then checks the HTTP requests the server
 * collected against what remains in the database and screenshot store. startReplay must run before
 * anything reads component or session, because it resets replay, starts the process and opens the
 * session through the configuration handler. Tests steer the server's answers through its status,
 * httpCode and onRequest fields. A few tests call the beacon builder, collector client or retry
 * manager directly to pin down their rules in isolation.
 */
package com.dynatrace.android.sessionreplay.core

import collector.CollectingServer
import collector.CollectingServer.Status
import com.dynatrace.android.agent.conf.Configuration
import com.dynatrace.android.agent.conf.ReplayConfiguration
import com.dynatrace.android.internal.api.InstrumentorApi
import com.dynatrace.android.sessionreplay.core.configuration.AgentConfiguration
import com.dynatrace.android.sessionreplay.core.configuration.NetworkConfiguration
import com.dynatrace.android.sessionreplay.core.configuration.TenantConfiguration
import com.dynatrace.android.sessionreplay.core.configuration.TransmissionMode
import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.manager.RetryManager
import com.dynatrace.android.sessionreplay.core.manager.SessionReplayManager
import com.dynatrace.android.sessionreplay.core.manager.model.ReplayServerConfig
import com.dynatrace.android.sessionreplay.core.usecases.beacon.BuildDataBeaconsUseCase
import com.dynatrace.android.sessionreplay.core.usecases.beacon.CollectorClient
import com.dynatrace.android.sessionreplay.core.usecases.log.SaveLogUseCase
import com.dynatrace.android.sessionreplay.model.APIError
import com.dynatrace.android.sessionreplay.model.Result
import com.dynatrace.android.sessionreplay.model.SessionChunk
import com.dynatrace.android.sessionreplay.model.SessionState
import com.dynatrace.android.sessionreplay.tracking.launch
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
import java.io.File
import java.security.KeyStore
import java.security.MessageDigest
import java.util.Date
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    /**
     * Started as soon as the test instance is built. JUnit builds one instance per test method, so
     * each test gets a fresh server with an empty request list.
     */
    private val server = CollectingServer().start()
    /**
     * Metadata that displays() passes to onDisplay for every extra display event it records.
     */
    private val view = ViewMetadata("name", "EditText", 10, 20, 300, 40)
    /**
     * Visit id the tests expect for the session opened by startSession(1, 2, null). The
     * last-but-one test shows 1-3 for startSession(1, 3, null).
     */
    private val visit = "1-2"
    /**
     * Read from the database again on each access. The !! fails the test at once if the visit has
     * no stored session.
     */
    private val session get() = component.database.getSession(visit)!!

    /**
     * Stops the per-test server. The HTTPS test stops its own second server in its finally block.
     */
    @After
    fun stopServer() = server.stop()

    /**
     * Starts replay as the app and the agent do, against the stand-in server, with session [visit].
     */
    private fun startReplay(state: SessionState = SessionState.FULL, serverConfig: ReplayServerConfig? = null, url: String = server.url) {
        // Resetting before the process start keeps state left by an earlier test out of
        // SessionReplayManager, whose configurationHandler is read below.
        resetReplay()
        InstrumentorApi.startReplayProcess(RuntimeEnvironment.getApplication())
        configure(url, certificateValidation = true)
        // The handler is expected to exist once the process is started and configured; the !!
        // fails the test otherwise.
        val handler = SessionReplayManager.configurationHandler!!
        handler.startSession(1, 2, null)
        // A server config, when given, is applied before the session state is set and before
        // anything is recorded, so its limits cover every event of the test.
        serverConfig?.let(handler::updateServerConfiguration)
        handler.updateCurrentSessionState(state)
        drain()
    }

    /**
     * Rebuilds the agent configuration. The HTTPS test calls it again mid-test to turn certificate
     * validation off without restarting the session.
     */
    private fun configure(url: String, certificateValidation: Boolean) = SessionReplayManager.updateConfiguration(
        Configuration("app-id", url, debugLogLevel = false, certificateValidation = certificateValidation),
        ReplayConfiguration(true, false, true, 100, false),
    )

    /**
     * Only the beacon size in kilobytes, the retention in minutes and the self-monitoring flags
     * vary between tests; the other constructor values stay fixed.
     */
    private fun config(maxBeaconSizeKb: Int = 150, retentionMinutes: Int = 0, selfMonitoring: Int = 0) =
        ReplayServerConfig(3, retentionMinutes, maxBeaconSizeKb, 1, ReplayServerConfig.SelfMonitoring(selfMonitoring), false)

    /**
     * An activity comes and goes: the app records foreground, display with screenshot and
     * background, which syncs.
     */
    private fun useApp() {
        // Judging by the first test's view types, one cycle yields three events: foreground,
        // display and background.
        launch().pause().stop()
        drain()
    }

    /**
     * Records extra display events straight through the core observer with the shared view and the
     * given date, bypassing the app's lifecycle callbacks. Passing an old date is how the
     * retention test produces expired events.
     */
    private fun displays(count: Int, date: Date = Date()) = repeat(count) { component.coreObserver.onDisplay(date, view, false, null) }

    /**
     * Parses a beacon body and returns the views array of its first window, which is where
     * recorded events appear.
     */
    private fun views(body: ByteArray) = JSONObject(String(body)).getJSONArray("windows").getJSONObject(0).getJSONArray("views")

    /**
     * Recomputed from the server's request log on each read, so it includes beacons sent after any
     * earlier read.
     */
    private val beacons get() = server.requests.filter { it.path == "/beacon" }

    @Test
    fun fullSessionSyncsBeaconThenScreenshotOnBackgroundWhileRecordingSendsNothing() {
        // In RECORDING state with self-monitoring flag 1, events are recorded and kept, but the
        // first app cycle sends nothing.
        startReplay(SessionState.RECORDING, config(selfMonitoring = 1))
        useApp()
        assertTrue(server.requests.isEmpty())

        // Switching to FULL lets the next background sync send the events kept earlier as well.
        SessionReplayManager.configurationHandler!!.updateCurrentSessionState(SessionState.FULL)
        // This log entry travels in the next beacon's debug section only once; the beacon of the
        // third cycle has an empty log list.
        component.saveLogUseCase.start(SaveLogUseCase.Params(visit, "noted"))
        useApp()

        // Destructuring takes the first two requests, so the beacon must come before the
        // screenshot upload.
        val (beacon, png) = server.requests
        assertEquals("/beacon", beacon.path)
        assertEquals(mapOf("app" to "app-id", "visit" to visit, "server" to "3"), beacon.query)
        val json = JSONObject(beacon.text)
        val views = views(beacon.body)
        // Two cycles (the RECORDING one and the FULL one) give six view events in one beacon:
        // foreground, display, background, twice.
        assertEquals(List(2) { listOf("FOREGROUND", "DISPLAY", "BACKGROUND") }.flatten(), (0 until views.length()).map { views.getJSONObject(it).getString("type") })
        assertEquals("noted", json.getJSONObject("debug").getJSONArray("logs").getJSONObject(0).getString("message"))
        assertEquals("1.0.0.1", json.getJSONObject("metadata").getString("version"))
        // Index 1 is the first display event. Its screenshot field holds the MD5 hex that links it
        // to the upload.
        val md5 = views.getJSONObject(1).getString("screenshot")
        assertEquals("/screenshot", png.path)
        assertEquals(md5, png.query["md5"])
        // The hex MD5 of the uploaded bytes, two lowercase digits per byte, must equal that
        // reference.
        assertEquals(md5, MessageDigest.getInstance("MD5").digest(png.body).joinToString("") { "%02x".format(it) })
        // After a successful sync the events, the screenshot jobs and the stored screenshot file
        // are all removed, and the session is marked partially sent.
        assertTrue(component.database.getEvents(visit).isEmpty())
        assertTrue(component.database.getScreenshotJobs(visit).isEmpty())
        assertFalse(component.screenshotStore.file(md5).exists())
        assertTrue(session.partiallySent)

        useApp()
        assertEquals(0, JSONObject(beacons.last().text).getJSONObject("debug").getJSONArray("logs").length())
    }

    @Test
    fun chunkOverTheBeaconSizeGoesOutAsSeveralBeaconsHoldingEveryView() {
        // With a 1 KB beacon limit, twenty extra displays plus one foreground, display and
        // background cycle give 23 views, too many for one beacon.
        startReplay(serverConfig = config(maxBeaconSizeKb = 1))
        displays(20)
        useApp()

        assertTrue(beacons.size > 1)
        // 1024 bytes is the configured 1 KB, so every split part is checked against that byte
        // limit.
        assertTrue(beacons.all { it.body.size <= 1024 })
        // Splitting must lose no view: 20 + 3 = 23.
        assertEquals(23, beacons.sumOf { views(it.body).length() })
    }

    @Test
    fun beaconExactlyAtTheLimitIsNotSplit() {
        val context = RuntimeEnvironment.getApplication()
        // A minimal chunk root: one window holding three views, plus empty debug and metadata
        // objects.
        val root = JSONObject()
            .put("windows", JSONArray().put(JSONObject().put("views", JSONArray(List(3) { JSONObject().put("n", it) }))))
            .put("debug", JSONObject()).put("metadata", JSONObject())
        val chunk = SessionChunk("1", visit, emptySet(), emptySet(), emptySet(), root, 1, 2, 1)
        // Builds beacons from the same chunk with a fresh tenant configuration whose
        // maxBeaconSizeInBytes is the given limit.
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
        // An unbounded limit yields a single beacon, and its size is the threshold probed below.
        val whole = build(Int.MAX_VALUE).single()

        // A limit equal to the whole beacon's size keeps it in one piece. One byte less splits the
        // three views into parts of 2 and 1.
        assertEquals(1, build(whole.size).size)
        val split = build(whole.size - 1)
        assertEquals(listOf(2, 1), split.map { views(it).length() })
        assertTrue(split.all { it.size < whole.size })
    }

    @Test
    fun serverAnswersMapToApiErrors() {
        // One object serves as both the agent and the network configuration for the client. appId
        // is a var so the test can clear it later.
        val agent = object : AgentConfiguration, NetworkConfiguration {
            override var appId: String? = "app-id"
            override val serverUrl = server.url
            override val serverId = 3
            override val transmissionMode = TransmissionMode.ALWAYS
            override val isCertificateValidationEnabled = true
        }
        fun send() = CollectorClient(agent, agent).post("beacon", emptyList(), byteArrayOf(1), "application/json")
        // Each pair sets the server's answer status and HTTP code before one post, and the results
        // are compared in order.
        val answers = listOf(Status.OK to 200, Status.ERROR to 200, Status.STOP to 200, Status.OK to 503).map { (status, code) ->
            server.status = status
            server.httpCode = code
            send()
        }

        // A 200 with OK gives the raw body as Success. A 200 with ERROR maps to
        // ResponseStatusError, a 200 with STOP maps to EmergencyStop, and a 503 maps to
        // GenericServerError carrying the code.
        assertEquals(
            listOf(
                Result.Success("""{"status":"OK"}"""),
                Result.Error(APIError.ResponseStatusError),
                Result.Error(APIError.EmergencyStop),
                Result.Error(APIError.GenericServerError(503)),
            ),
            answers,
        )
        // Once the server is stopped, the post cannot connect and maps to NetworkError.
        server.stop()
        assertEquals(Result.Error(APIError.NetworkError), send())
        // Without an app id the client reports InvalidParameter.
        agent.appId = null
        assertTrue((send() as Result.Error).error is APIError.InvalidParameter)
    }

    /**
     * The stand-in serves HTTPS with a self-signed certificate made now by the JDK's keytool.
     */
    @Test
    fun selfSignedHttpsServerGetsBeaconsOnlyWithCertificateValidationOff() {
        // The empty temp file is deleted so that only its path is used, and keytool writes the
        // keystore there.
        val store = File.createTempFile("collector", ".p12").apply { delete() }
        // Uses the keytool of the running JDK, found under java.home.
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        // Generates an RSA key pair with a self-signed certificate valid for one day into a PKCS12
        // store. waitFor blocks until keytool has finished.
        ProcessBuilder(
            keytool, "-genkeypair", "-alias", "collector", "-keyalg", "RSA", "-dname", "CN=collector", "-validity", "1",
            "-storetype", "PKCS12", "-keystore", store.path, "-storepass", "secret", "-keypass", "secret",
        ).inheritIO().start().waitFor()
        // Loads that store into a key manager factory so the HTTPS server can present the
        // certificate.
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply {
            init(KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "secret".toCharArray()) } }, "secret".toCharArray())
        }
        // Passing null trust managers and a null random source leaves the JSSE defaults in place;
        // only the server's key material is set.
        val https = CollectingServer(sslContext = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }).start()
        try {
            // With validation on, the TLS handshake against the self-signed certificate fails, so
            // nothing reaches the server and the cycle's three events stay in the database.
            startReplay(url = https.url)
            useApp()
            assertTrue(https.requests.isEmpty())
            assertEquals(3, component.database.getEvents(visit).size)

            // Turning validation off for the same session lets the next sync deliver the kept
            // events too: 3 + 3 = 6 views in one beacon, then the screenshot.
            configure(https.url, certificateValidation = false)
            useApp()
            assertEquals(listOf("/beacon", "/screenshot"), https.requests.map { it.path })
            assertEquals(6, views(https.requests[0].body).length())
        } finally {
            // Runs even when an assertion fails, so the second server is stopped and the keystore
            // file removed.
            https.stop()
            store.delete()
        }
    }

    @Test
    fun onlyTheThirdConsecutiveFailureReachesMaxRetries() {
        val calls = mutableListOf<String>()
        val retryManager = RetryManager()
        // As the recorded calls show, the first lambda runs when the limit is reached and the
        // second runs otherwise.
        fun fail() = retryManager.manageRetry({ calls += "max" }, { calls += "retry" })
        repeat(2) { fail() }
        // reset clears the count. Of the four failures that follow, the first two retry, the third
        // reaches max and the fourth retries again, so the count starts over after max.
        retryManager.reset()
        repeat(4) { fail() }

        assertEquals(listOf("retry", "retry", "retry", "retry", "max", "retry"), calls)
    }

    @Test
    fun thirdFailedSyncDeletesAllSyncDataAndStopsTheSessionAsAnEmergency() {
        startReplay()
        // A png in the app's files directory that replay did not create; it must survive the
        // cleanup.
        val appImage = File(RuntimeEnvironment.getApplication().filesDir, "logo.png").apply { writeBytes(byteArrayOf(1)) }
        server.status = Status.ERROR
        // Three failed syncs with ERROR status and HTTP codes 200, 500, 200. The events survive
        // the first two (index 0 and 1) and are gone after the third.
        listOf(200, 500, 200).forEachIndexed { index, code ->
            server.httpCode = code
            useApp()
            assertEquals(index < 2, component.database.getEvents(visit).isNotEmpty())
        }

        // One request per sync: a failed sync is not retried within itself.
        assertEquals(3, server.requests.size)
        assertTrue(component.sessionStopper.isEmergencyStopped)
        assertEquals(SessionState.STOPPED, session.sessionState)
        // Walking the files directory finds only the app's own png, so every stored screenshot was
        // deleted.
        assertEquals(listOf(appImage), appImage.parentFile!!.walk().filter { it.name.endsWith(".png") }.toList())
    }

    @Test
    fun stopAnswerStopsTheSessionAtOnceAndKeepsItsData() {
        startReplay()
        // Unlike ERROR, a single STOP answer stops the session at once, yet the cycle's three
        // events stay stored.
        server.status = Status.STOP
        useApp()

        assertTrue(component.sessionStopper.isEmergencyStopped)
        assertEquals(SessionState.STOPPED, session.sessionState)
        assertEquals(3, component.database.getEvents(visit).size)
    }

    /**
     * The next sync comes after the agent started a new session: the earlier visit's waiting
     * screenshot, the same as the new visit's, is uploaded for both.
     */
    @Test
    fun failureAfterTheFirstBeaconSavesTheRestAsDataJobsThatTheNextSyncSends() {
        // A 1 KB beacon limit again, so the 23 views need several requests.
        startReplay(serverConfig = config(maxBeaconSizeKb = 1))
        // Runs for each request received. The count asserted below shows that the second request
        // gets an ERROR answer while the first succeeds.
        server.onRequest = { server.status = if (server.requests.size == 2) Status.ERROR else Status.OK }
        displays(20)
        useApp()
        // After the failure the unsent beacons are stored as data jobs, and the events are gone
        // from the database.
        val jobs = component.database.getDataJobs()
        assertEquals(2, server.requests.size)
        assertTrue(jobs.isNotEmpty())
        assertTrue(component.database.getEvents(visit).isEmpty())

        server.onRequest = null
        server.status = Status.OK
        // Opens visit 1-3 in FULL state before the next sync.
        SessionReplayManager.configurationHandler!!.run { startSession(1, 3, null); updateCurrentSessionState(SessionState.FULL) }
        useApp()

        // Skips the first successful beacon and the failed one. The later beacons, except the
        // last, carry exactly the saved jobs' bytes in order, and the last is the new visit's own
        // beacon.
        val later = beacons.drop(2)
        assertEquals(jobs.map { String(it.beacon) }, later.dropLast(1).map { it.text })
        assertEquals(27, (beacons.take(1) + later).sumOf { views(it.body).length() })
        assertTrue(component.database.getDataJobs().isEmpty())
        // Uploads appear in request order: the new visit's first, then the earlier visit's waiting
        // one, both with the same md5.
        val pngs = server.requests.filter { it.path == "/screenshot" }
        assertEquals(listOf("1-3", visit), pngs.map { it.query["visit"] })
        assertEquals(pngs[0].query["md5"], pngs[1].query["md5"])
        assertTrue(component.database.getScreenshotJobs(visit).isEmpty())
        // The shared screenshot file is deleted once both uploads are done.
        assertFalse(component.screenshotStore.file(pngs[0].query["md5"]!!).exists())
    }

    /**
     * Events dated past the retention time come straight through the core observer: the app's
     * own callbacks are dated now.
     */
    @Test
    fun sessionPastTheRetentionTimeIsStoppedAndReportedWithAReasonBeacon() {
        // Retention is one minute, and the events below are dated 120 000 ms, that is two minutes,
        // back.
        startReplay(serverConfig = config(retentionMinutes = 1))
        val old = Date(System.currentTimeMillis() - 120_000)
        displays(1, old)
        component.coreObserver.onBackground(old)
        drain()

        // single() requires exactly one request, and it is the reason beacon.
        val beacon = JSONObject(server.requests.single().text)
        assertEquals("SESSION_EXPIRED", beacon.getString("reason"))
        assertEquals(visit, beacon.getString("visitId"))
        // The reported end time is the date of the old events.
        assertEquals(old.time, beacon.getLong("sessionReplayEndTime"))
        assertEquals(SessionState.STOPPED, session.sessionState)
        // Expiry stops the session without marking it as an emergency stop.
        assertFalse(component.sessionStopper.isEmergencyStopped)
    }
}
