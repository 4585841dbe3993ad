package com.dynatrace.android.sessionreplay.tracking

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.dynatrace.android.sessionreplay.tracking.configuration.MaskingConfiguration
import com.dynatrace.android.sessionreplay.tracking.configuration.TrackingConfigurationProvider
import com.dynatrace.android.sessionreplay.tracking.model.ViewMetadata
import com.dynatrace.android.sessionreplay.tracking.observer.NavigationObserver
import com.dynatrace.android.sessionreplay.tracking.observer.ScreenObserver
import com.dynatrace.android.sessionreplay.tracking.observer.TrackingObserver
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy

/**
 * Puts the tracking layer back to its state before init; its objects outlive a test in the sandbox.
 */
fun resetTracking() {
    // Writes a static field by reflection, so each name must be a static field of that class; a
    // non-static field would make set(null, value) throw.
    fun set(owner: Class<*>, name: String, value: Any?) =
        owner.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
    set(TrackingManager::class.java, "initialized", false)
    set(TrackingManager::class.java, "trackingApi", UninitializedTrackingApiImpl())
    set(TrackingManager::class.java, "interceptionApi", UninitializedInterceptionApiImpl())
    set(TrackingInjection::class.java, "instance", null)
}

/**
 * The masking configuration is a var so a test can change it after tracking has started.
 */
class TestConfig(
    override var maskingConfiguration: MaskingConfiguration? = null,
    override val isPixelCopyEnabled: Boolean = false,
) : TrackingConfigurationProvider

/** One observer call: the callback's name without "on", the view it names, the masked flag, its metadata and screenshot. */
data class Call(val kind: String, val view: ViewMetadata?, val masked: Boolean?, val data: Any?, val shot: Bitmap?)

/** Records every callback of the three observers in [calls]. */
class RecordingObserver(val calls: MutableList<Call> = mutableListOf()) :
    TrackingObserver by recording(calls), ScreenObserver by recording(calls), NavigationObserver by recording(calls) {
    /**
     * Picks the calls of one callback; a call to onX is kept under "X".
     */
    fun of(kind: String) = calls.filter { it.kind == kind }
}

/**
 * Builds a proxy for the observer interface T. Every call is kept as a Call whose parts are picked
 * by argument type.
 */
private inline fun <reified T> recording(calls: MutableList<Call>): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        val values = args.orEmpty().drop(1) // the date
        // The data is the first non-null argument that is none of the other kinds. The screenshot
        // is kept only when it is the last argument.
        calls += Call(
            method.name.removePrefix("on"),
            values.firstOrNull { it is ViewMetadata } as ViewMetadata?,
            values.firstOrNull { it is Boolean } as Boolean?,
            values.firstOrNull { it != null && it !is ViewMetadata && it !is Boolean && it !is Bitmap },
            values.lastOrNull() as? Bitmap,
        )
        // Returning null from a proxy is read as no value. It would throw for a method with a
        // primitive return type, so such methods cannot be recorded here.
        null
    } as T

/** Resets, inits with [config] and subscribes a new recording observer. */
fun startTracking(config: TrackingConfigurationProvider = TestConfig()): RecordingObserver {
    // Clears the flag and APIs left by an earlier test so that init starts again from scratch.
    resetTracking()
    TrackingManager.init(RuntimeEnvironment.getApplication(), config)
    // Subscribes only after init, on the API that init set up.
    return RecordingObserver().also { TrackingManager.subscribe(it) }
}

/**
 * Runs every task queued on the Robolectric main looper, including those posted during setup.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** What a drawn frame tells the view tree of this view's window: a view in it scrolled. */
fun View.frame() = ReflectionHelpers.callInstanceMethod<Unit>(viewTreeObserver, "dispatchOnScrollChanged")

/** Builds a [TestActivity] showing [content], takes it to resumed and runs the work it posted. */
fun launch(content: (FrameLayout) -> Unit = {}): ActivityController<TestActivity> =
    Robolectric.buildActivity(TestActivity::class.java).also { TestActivity.content = content }.setup().also { idle() }

/** An activity whose content is [content], set by the test before it is built. */
class TestActivity : Activity() {
    /**
     * Set only in onCreate; reading it before the activity is created throws.
     */
    lateinit var root: FrameLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        root = FrameLayout(this)
        // Views are added before setContentView, so they join the window together with the root.
        content(root)
        setContentView(root)
    }

    companion object {
        /**
         * Shared by every TestActivity and kept after a launch; launch replaces it each time. A
         * test that builds the activity itself must set it first.
         */
        var content: (FrameLayout) -> Unit = {}
    }
}

/**
 * Width, height and margins are in pixels. The view is returned for chaining.
 */
fun <T : View> FrameLayout.add(view: T, width: Int, height: Int, left: Int = 0, top: Int = 0) = view.also {
    addView(it, FrameLayout.LayoutParams(width, height).apply { leftMargin = left; topMargin = top })
}
