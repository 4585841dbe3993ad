// The example host: under Robolectric it plays the instrumented app and the monitoring agent,
// uses the app for a moment, sends it to the background and prints what the collecting-server
// stand-in received.
package example

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.text.InputType
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import collector.CollectingServer
import com.dynatrace.android.agent.conf.Configuration
import com.dynatrace.android.agent.conf.ReplayConfiguration
import com.dynatrace.android.agent.conf.ServerConfiguration
import com.dynatrace.android.agent.data.Session
import com.dynatrace.android.internal.api.InstrumentorApi
import com.dynatrace.android.sessionreplay.core.manager.SessionReplayManager
import com.dynatrace.android.sessionreplay.core.manager.SrParamCalculator.NotificationType
import com.dynatrace.android.sessionreplay.core.manager.model.ReplayServerConfig
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * An app screen with a text field, a password field, a check box, a list and a scroll view; as an
 * instrumented app does, it hands its list adapter and check box listener to InstrumentorApi.
 */
class ExampleActivity : Activity() {
    /**
     * Set in onCreate and read by the host after setup; reading one before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var name: EditText
    lateinit var password: EditText
    lateinit var terms: CheckBox
    lateinit var list: ListView
    lateinit var adapter: ArrayAdapter<String>
    lateinit var scroll: ScrollView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // NAME and PASSWORD give the two text fields ids; the other views get none.
        name = EditText(this).apply { id = NAME }
        // ORing the text class with the password variation makes this the only field with a
        // password input type.
        password = EditText(this).apply { id = PASSWORD; inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD }
        terms = CheckBox(this).apply { text = "Terms" }
        // Each change of the checked state rewrites the label: checked shows "Agreed" and
        // unchecked shows "Terms", so the host's click turns it to "Agreed".
        InstrumentorApi.setOnCheckedChangedListener(terms) { _, checked -> terms.text = if (checked) "Agreed" else "Terms" }
        // A mutable backing list is needed because the host later calls adapter.add, which adds to
        // this list; a fixed-size list would throw UnsupportedOperationException.
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, mutableListOf("first"))
        // Inside apply, a bare adapter would mean the ListView's own property, so the activity's
        // field is named with this@ExampleActivity.
        list = ListView(this).apply { adapter = this@ExampleActivity.adapter }
        InstrumentorApi.setAdapter(list, adapter)
        // One hundred lines make the text taller than the 300 px scroll view, which gives the
        // host's scrollTo(0, 250) room to move.
        scroll = ScrollView(this).apply { addView(TextView(context).apply { text = "Long text\n".repeat(LINES) }) }
        setContentView(
            LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                listOf(name, password, terms).forEach { addView(it) }
                // The list and the scroll view take the full width and fixed heights of 200 and
                // 300 px.
                addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LIST_HEIGHT))
                addView(scroll, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SCROLL_HEIGHT))
            },
        )
    }

    companion object {
        const val NAME = 1
        const val PASSWORD = 2
        const val LINES = 100
        const val LIST_HEIGHT = 200
        const val SCROLL_HEIGHT = 300
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleHost {
    /**
     * The shadow of the main looper, which settle uses to run posted work and advance the looper's
     * clock.
     */
    private val mainLooper = shadowOf(Looper.getMainLooper())

    @Test
    fun run() {
        // Started first, so its url can go into the configuration and it is listening before
        // anything is sent.
        val server = CollectingServer().start()
        val app = RuntimeEnvironment.getApplication()

        // The instrumented app starts replay; the agent hands in its configuration and session.
        InstrumentorApi.startReplayProcess(app)
        // Capture is on and pixel copy is off; these flags go to the manager and, wrapped in
        // ServerConfiguration, to calculateSrParameter.
        val replayConfiguration = ReplayConfiguration(
            isCaptureOn = true,
            crashesEnabled = true,
            fullSessionConfigReceived = true,
            trafficControlPercentage = 100,
            pixelCopyEnabled = false,
        )
        // server.url is passed here, and the requests that reach that server are what the run
        // waits for and prints.
        SessionReplayManager.updateConfiguration(Configuration("example-app", server.url, false, true), replayConfiguration)
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist before the session starts.
        val screen = Robolectric.buildActivity(ExampleActivity::class.java).setup()
        // checkNotNull ends the run with IllegalStateException if the manager holds no handler at
        // this point.
        val handler = checkNotNull(SessionReplayManager.configurationHandler)
        // Visitor 42, session 7 and sequence number 1; isCurrentSession later checks this same
        // object.
        val agentSession = Session(VISITOR, SESSION, 1, Session.PrivacyRules(Session.PrivacySettings(true, true, true)))
        handler.startSession(agentSession.visitorId, agentSession.sessionId, agentSession.sequenceNumber)
        handler.updateServerConfiguration(ReplayServerConfig(1, 30, 150, 1, ReplayServerConfig.SelfMonitoring(1), false))
        // The callback turns the configuration it receives into a session state and hands that
        // back to the handler; the parameter is only printed.
        handler.calculateSrParameter(NotificationType.SESSION_START, ServerConfiguration(replayConfiguration), agentSession) { configuration, parameter ->
            println("agent: replay parameter $parameter")
            handler.updateCurrentSessionState(handler.calculateSessionState(configuration))
        }
        // The handler starts the session in the background: the app is used once it has.
        waitFor { handler.isCurrentSession(agentSession) }
        // One more settle lets work queued when the session became current finish before the first
        // input.
        settle()

        // Some use of the app.
        val activity = screen.get()
        // The first field has focus from the start, before the session: begin with the second.
        type(activity.password, "secret")
        // Each field is typed one character at a time and then settled.
        type(activity.name, "Ada")
        // Focus moves off the name field to the check box before the click.
        activity.terms.requestFocus()
        // performClick toggles the box, and its listener relabels it "Agreed".
        activity.terms.performClick()
        // Adds a row through the adapter, which notifies the list of the change.
        activity.adapter.add("second")
        // ScrollView clamps scrollTo to its content, so 250 is reachable only because the text is
        // long.
        activity.scroll.scrollTo(0, 250)
        // What a drawn frame tells the view tree; Robolectric draws none.
        ReflectionHelpers.callInstanceMethod<Unit>(activity.scroll.viewTreeObserver, "dispatchOnScrollChanged")
        settle()

        // Pausing and then stopping sends the only activity to the background.
        screen.pause().stop()
        // Waits until at least one request has arrived and every screenshot md5 named in a beacon
        // also has an upload; with no screenshots, the second check passes at once.
        waitFor { server.requests.isNotEmpty() && screenshotsOf(server.requests).all { it in uploaded(server.requests) } }
        server.requests.forEach { println(describe(it)) }
        server.stop()
    }

    /**
     * Sets each prefix in turn, as keystrokes would: "Ada" gives "A", then "Ad", then "Ada". Focus
     * is taken first, as when a user taps the field.
     */
    private fun type(field: EditText, text: String) {
        field.requestFocus()
        text.indices.forEach { field.setText(text.substring(0, it + 1)) }
        settle()
    }

    /**
     * Runs main-looper work due in the next 100 ms of the looper's clock, then sleeps 100 ms of
     * real time so background threads can progress, then runs whatever they posted to the main
     * looper.
     */
    private fun settle() {
        mainLooper.idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
        mainLooper.idle()
    }

    /**
     * Reads windows[0].views from a beacon's JSON body. A missing windows array, first window or
     * views array gives an empty list, but a body that is not JSON throws JSONException.
     */
    private fun views(beacon: CollectingServer.Request): List<JSONObject> =
        JSONObject(beacon.text).optJSONArray("windows")?.optJSONObject(0)?.optJSONArray("views")
            ?.let { views -> (0 until views.length()).map { views.getJSONObject(it) } }
            .orEmpty()

    /**
     * optString returns "" for a view without a screenshot, and ifEmpty turns that into null so
     * mapNotNull drops it.
     */
    private fun screenshotsOf(requests: List<CollectingServer.Request>): Set<String> =
        requests.filter { it.path == CollectingServer.BEACON }.flatMap(::views).mapNotNull { it.optString("screenshot").ifEmpty { null } }.toSet()

    /**
     * Screenshot uploads name their md5 in the query; a request without one is skipped.
     */
    private fun uploaded(requests: List<CollectingServer.Request>): Set<String> =
        requests.filter { it.path == CollectingServer.SCREENSHOT }.mapNotNull { it.query["md5"] }.toSet()

    /**
     * Checks up to 100 times with a settle between, which is at least ten seconds of real time,
     * then returns without failing whether or not the condition held.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(100) {
            if (condition()) return
            settle()
        }
    }

    /**
     * One line a request: a beacon's visit and events, with their masked flags and values, or a
     * screenshot's md5.
     */
    private fun describe(request: CollectingServer.Request): String {
        // null when the query has no visit, and printed as "null".
        val visit = request.query["visit"]
        if (request.path == CollectingServer.SCREENSHOT) return "screenshot visit=$visit md5=${request.query["md5"]}"
        val events = views(request).joinToString(", ") { view ->
            val data = view.getJSONObject("data")
            // optString's fallback applies only when a key is missing, so the first present of
            // value, maskLevel and action wins, otherwise "". For example, data {"action":"x"}
            // gives x.
            val value = data.optString("value", data.optString("maskLevel", data.optString("action")))
            // Absent parts are dropped: a view of type T with masked true and value v prints T
            // masked 'v', and a view with neither prints just T.
            listOfNotNull(view.getString("type"), "masked".takeIf { data.optBoolean("masked") }, value.takeIf { it.isNotEmpty() }?.let { "'$it'" })
                .joinToString(" ")
        }
        return "beacon visit=$visit events: $events"
    }

    private companion object {
        /**
         * The visitor and session ids given to the agent's Session.
         */
        const val VISITOR = 42L
        const val SESSION = 7L
    }
}
