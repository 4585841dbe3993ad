/*
 * Checks under Robolectric that tracking reports widget interactions (text input, checked changes,
 * scrolls, data reloads and web page loads) to a recording observer while the app's own listeners
 * still run. Each test subscribes an observer with startTracking, builds an activity through
 * launch, drives widgets or calls InstrumentorApi hooks directly, then compares the observer's
 * calls by kind, view id and data. Several tests call the same hook twice to show that a widget
 * still reports each event once. The last test covers the time before tracking starts and after
 * unsubscribe.
 */
package com.dynatrace.android.sessionreplay.tracking

import android.text.InputType
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.*
import com.dynatrace.android.internal.api.InstrumentorApi
import com.dynatrace.android.internal.api.nestedscrollview.callback.NestedScrollViewCallbackScrollInterceptor
import com.dynatrace.android.internal.api.recyclerview.callback.RecyclerViewCallbackScrollInterceptor
import com.dynatrace.android.internal.api.recyclerview.callback.RecyclerViewCallbackTableReloadInterceptor
import com.dynatrace.android.sessionreplay.tracking.configuration.MaskingConfiguration
import com.dynatrace.android.sessionreplay.tracking.model.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InteractionTrackingTest {
    /**
     * Reduces a call to the value the input assertions compare: the text for input start and
     * keystroke, the mask level for input end, and the raw data for every other kind.
     */
    private val Call.value
        get() = when (val data = data) {
            is InputStartMetadata -> data.value
            is KeystrokeMetadata -> data.value
            is InputEndMetadata -> data.maskLevel
            else -> data
        }

    @Test
    fun textFieldsReportInputMaskedWhereNeededAndKeepTheAppFocusListener() {
        // Only id 2 is masked by configuration. Id 3 is masked through its password input type,
        // and masked values show as asterisks in the expected list.
        val observer = startTracking(TestConfig(MaskingConfiguration(maskedIds = listOf(2))))
        val appFocus = mutableListOf<Boolean>()
        val activity = launch { root ->
            root.add(EditText(root.context).apply { id = 1; setOnFocusChangeListener { _, focus -> appFocus += focus } }, 100, 40)
            root.add(EditText(root.context).apply { id = 2; setText("ab") }, 100, 40, top = 50)
            val group = root.add(FrameLayout(root.context), 100, 40, top = 100)
            group.addView(EditText(root.context).apply { id = 3; inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD; setText("secret") })
        }.get()
        // Walking the fields a second time must not report anything twice; the expected list has
        // each event once.
        InstrumentorApi.fragmentViewCreated(this, activity.root, null) // walks the same fields again
        // Focus moves 1, 2, 3, then 1 again, setting xy each time. Idling the main looper for 20
        // ms lets posted work run before the next focus change.
        for (id in listOf(1, 2, 3, 1)) {
            activity.requireViewById<EditText>(id).apply { requestFocus(); setText("xy") }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        // Each focus change ends the previous input and starts the next. Field 1 first starts
        // empty and later restarts with the xy it kept, and field 3 shows no keystroke.
        assertEquals(
            listOf("InputStart 1 ", "Keystroke 1 xy", "InputEnd 1 xy", "InputStart 2 **", "Keystroke 2 **", "InputEnd 2 **",
                "InputStart 3 ***", "InputEnd 3 ***", "InputStart 1 xy", "Keystroke 1 xy"),
            observer.calls.filter { it.kind.startsWith("Input") || it.kind == "Keystroke" }.map { "${it.kind} ${it.view!!.viewId} ${it.value}" },
        )
        // The app's focus listener on field 1 still sees it gain, lose and regain focus.
        assertEquals(listOf(true, false, true), appFocus)
    }

    @Test
    fun checkedChangesReportTheStateAndKeepTheAppListener() {
        // Id 12 is masked, so its state is reported as UNDEFINED with masked set to true.
        val observer = startTracking(TestConfig(MaskingConfiguration(maskedIds = listOf(12))))
        val activity = launch { root ->
            root.add(CheckBox(root.context).apply { id = 11 }, 50, 30)
            root.add(CheckBox(root.context).apply { id = 12 }, 50, 30, top = 40)
            val group = root.add(RadioGroup(root.context).apply { id = 20 }, 50, 60, top = 80)
            for (id in 21..22) group.addView(RadioButton(root.context).apply { this.id = id })
        }.get()
        val app = mutableListOf<String>()
        val buttonListener = CompoundButton.OnCheckedChangeListener { button, checked -> app += "${button.id} $checked" }
        // The app's listeners are installed through InstrumentorApi, which must still call them,
        // as the app list shows.
        InstrumentorApi.setOnCheckedChangedListener(activity.requireViewById<CompoundButton>(11), buttonListener)
        InstrumentorApi.setOnCheckedChangedListener(activity.requireViewById<CompoundButton>(12), buttonListener)
        InstrumentorApi.setOnCheckedChangedListener(activity.requireViewById<RadioGroup>(20), RadioGroup.OnCheckedChangeListener { _, id -> app += "20 $id" })
        activity.requireViewById<CompoundButton>(11).apply { isChecked = true; isChecked = false }
        activity.requireViewById<CompoundButton>(12).isChecked = true
        for (id in listOf(22, 21)) activity.requireViewById<RadioButton>(id).performClick()
        activity.requireViewById<RadioGroup>(20).clearCheck() // the platform repeats the unchecked id first
        // The app sees 21 twice and then -1, because clearCheck first reports the unchecked id.
        assertEquals(listOf("11 true", "11 false", "12 true", "20 22", "20 21", "20 21", "20 -1"), app)
        // Radio buttons report ON under their own id, while clearing the group reports OFF under
        // the group's id 20.
        assertEquals(
            listOf("11 ON false", "11 OFF false", "12 UNDEFINED true", "22 ON false", "21 ON false", "21 ON false", "20 OFF false"),
            observer.of("CompoundStateChanged").map { "${it.view!!.viewId} ${(it.data as CompoundButtonMetadata).action} ${it.masked}" },
        )
    }

    /**
     * An activity with a 50-row ListView (id 1) and, 150 below it, a ScrollView (id 2) whose
     * 1000-high child makes it scrollable. The app's scroll-change listener, if any, is set
     * directly on the ScrollView.
     */
    private fun listActivity(items: List<String> = List(50) { "$it" }, onScrollChange: View.OnScrollChangeListener? = null) = launch { root ->
        root.add(ListView(root.context).apply { id = 1; dividerHeight = 0; adapter = ArrayAdapter(root.context, android.R.layout.simple_list_item_1, items.toMutableList()) }, 100, 100)
        root.add(ScrollView(root.context).apply { id = 2; addView(View(root.context).apply { minimumHeight = 1000 }); setOnScrollChangeListener(onScrollChange) }, 100, 100, top = 150)
    }.get()

    @Test
    fun scrollsReportTheirDeltasAndKeepTheAppListener() {
        val observer = startTracking()
        val appScrollYs = mutableListOf<Int>()
        val activity = listActivity { _, _, scrollY, _, _ -> appScrollYs += scrollY }
        // A second walk must not wrap the scroll view twice; each scroll is still reported once.
        InstrumentorApi.fragmentViewCreated(this, activity.root, null) // walks the same scroll view again
        val list = activity.requireViewById<ListView>(1)
        val appFirstRows = mutableListOf<Int>()
        InstrumentorApi.setOnScrollListener(list, object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
            override fun onScroll(view: AbsListView, first: Int, visible: Int, total: Int) { appFirstRows += first }
        })
        val rowHeight = list.getChildAt(0).height
        // Scrolls one row height plus 10, so row 1 becomes the first visible row, as the app
        // listener's last value confirms.
        list.scrollListBy(rowHeight + 10)
        // Scrolling to 30 and then back to 10, with a frame after each, reports deltas 30 and -20,
        // each measured from the previous position.
        activity.requireViewById<ScrollView>(2).apply { scrollTo(0, 30); frame(); scrollTo(0, 10); frame() }
        // The RecyclerView and NestedScrollView interceptors report the dx and dy they are given
        // (3, 4 and 0, -5) against the list.
        RecyclerViewCallbackScrollInterceptor(list, 3, 4)
        NestedScrollViewCallbackScrollInterceptor(list, 0, -5)
        assertEquals(
            listOf("1 0 ${rowHeight + 10}", "2 0 30", "2 0 -20", "1 3 4", "1 0 -5"),
            observer.of("Scroll").map { "${it.view!!.viewId} ${(it.data as ScrollMetadata).deltaX} ${it.data.deltaY}" },
        )
        assertEquals(1, appFirstRows.last())
        assertEquals(listOf(30, 10), appScrollYs)
    }

    @Test
    fun dataChangesReportATableReload() {
        val observer = startTracking()
        val list = listActivity(listOf("a")).requireViewById<ListView>(1)
        val adapter = list.adapter as ArrayAdapter<*>
        // Setting the same adapter three times still leads to one report per data change.
        repeat(3) { InstrumentorApi.setAdapter(list, adapter) } // as an app that sets it on each resume
        adapter.notifyDataSetChanged()
        RecyclerViewCallbackTableReloadInterceptor(list)()
        // One reload comes from notifyDataSetChanged and one from the RecyclerView interceptor.
        assertEquals(listOf("ListView", "ListView"), observer.of("TableReload").map { it.view!!.viewClass })
    }

    @Test
    fun finishedPageLoadsReportTheUrlAndReachTheAppClient() {
        val observer = startTracking()
        val web = launch { it.add(WebView(it.context), 100, 100) }.get().root.getChildAt(0) as WebView
        val loaded = mutableListOf<String>()
        val appClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) { loaded += url }
        }
        web.webViewClient = appClient
        // Tracking the same WebView twice must still report each page load once.
        InstrumentorApi.trackWebView(web)
        InstrumentorApi.trackWebView(web)
        web.webViewClient.onPageFinished(web, "https://a.test/")
        // Setting the app's client again through InstrumentorApi keeps both the app callback and
        // the tracking report.
        InstrumentorApi.setWebViewClient(web, appClient)
        web.webViewClient.onPageFinished(web, "https://b.test/")
        assertEquals(listOf("https://a.test/", "https://b.test/"), loaded)
        assertEquals(loaded.map(::WebViewMetadata), observer.of("WebViewLoad").map { it.data })
    }

    @Test
    fun beforeInitAndAfterUnsubscribeAppListenersRunAndNothingIsReported() {
        // Resets tracking so that no observer is subscribed while the activity is built.
        resetTracking()
        val activity = listActivity()
        val check = activity.root.add(CheckBox(activity), 50, 30)
        val app = mutableListOf<Boolean>()
        InstrumentorApi.setOnCheckedChangedListener(check, CompoundButton.OnCheckedChangeListener { _, checked -> app += checked })
        // Before tracking starts, the fragment animation hook still returns the animation for the
        // resource.
        assertNotNull(InstrumentorApi.onCreateFragmentAnimation(this, 0, true, android.R.anim.fade_in, activity))
        val observer = startTracking()
        check.isChecked = true
        InstrumentorApi.setOnCheckedChangedListener(check, CompoundButton.OnCheckedChangeListener { _, checked -> app += checked })
        TrackingManager.unsubscribe()
        check.isChecked = false
        TrackingManager.trackingApi.trackCustomEvent("x", check)
        activity.requireViewById<ScrollView>(2).apply { scrollTo(0, 30); frame() }
        // The app's listener sees both changes.
        assertEquals(listOf(true, false), app)
        // The observer records nothing: not the check made while it was subscribed, whose listener
        // was set before tracking began, nor anything after unsubscribe.
        assertEquals(emptyList<Call>(), observer.calls)
    }
}
