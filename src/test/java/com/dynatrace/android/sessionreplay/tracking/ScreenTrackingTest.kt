/*
 * Checks screen-level tracking under Robolectric: displays of resumed activities, resolution
 * changes, fragments, navigation drawers, keyboard insets, system navigation, touches and keys,
 * Compose views and custom events. Each test subscribes a recording observer with startTracking,
 * launches activities and drives their lifecycle, or calls InstrumentorApi and
 * TrackingManager.trackingApi directly. It then compares the calls by kind, view metadata, data
 * and screenshot size. Many tests drop the leading calls that launching reports, such as
 * foreground and display, before checking the events they cause.
 */
package com.dynatrace.android.sessionreplay.tracking

import android.content.Intent
import android.graphics.Color
import android.graphics.Insets
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.WindowInsets
import android.view.animation.Transformation
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.AlignmentLine
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.IntSize
import com.dynatrace.android.internal.api.InstrumentorApi
import com.dynatrace.android.sessionreplay.tracking.model.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

/**
 * System property the first test sets so that each activity is created with a context of its own.
 */
private const val ACTIVITY_CONTEXTS = "robolectric.createActivityContexts"

@RunWith(RobolectricTestRunner::class)
class ScreenTrackingTest {
    @Test
    fun resumedActivityIsDisplayedAndRecreatedOneChangesResolution() {
        val observer = startTracking()
        // activities get a display, as on a device, only with contexts of their own
        System.setProperty(ACTIVITY_CONTEXTS, "true")
        // The property is cleared in finally so later tests run without per-activity contexts.
        try {
            val controller = launch()
            val decor = controller.get().window.decorView
            val display = observer.of("Display").single()
            // The display reports the decor view with no id, at the origin and at full size, with
            // a screenshot as tall as the decor.
            assertEquals(ViewMetadata(View.NO_ID.toString(), "DecorView", 0, 0, decor.width, decor.height), display.view)
            assertEquals(decor.height, display.shot!!.height)
            // Rotating to 90 degrees and recreating the activity yields one resolution change,
            // reported as 270, and no second display.
            shadowOf(controller.get().display).setRotation(Surface.ROTATION_90)
            controller.recreate()
            idle()
        } finally {
            System.clearProperty(ACTIVITY_CONTEXTS)
        }
        assertEquals(ResolutionMetadata(270), observer.of("ResolutionChange").single().data)
        assertEquals(1, observer.of("Display").size)
        // Recreation reports no background and no second foreground.
        assertEquals(listOf("Foreground"), observer.calls.map { it.kind }.filter { it.endsWith("ground") })
    }

    /**
     * A plain class exposing getView(), passed to the fragment hooks. FragmentShown reports its
     * simple class name.
     */
    class SampleFragment(private val view: View) {
        fun getView() = view
    }

    @Test
    fun fragmentsAreReportedByNameAndWhenTheirEnterAnimationEnds() {
        val observer = startTracking()
        val activity = launch().get()
        val fragment = SampleFragment(activity.root)
        InstrumentorApi.fragmentViewCreated(fragment, activity.root, null)
        // No animation resource gives no animation.
        assertNull(InstrumentorApi.onCreateFragmentAnimation(fragment, 0, true, 0, activity))
        // an animator resource is no animation: the fragment manager then asks for the animator
        assertNull(InstrumentorApi.onCreateFragmentAnimation(fragment, 0, true, android.R.animator.fade_in, activity))
        // A view animation resource yields a real animation, and driving it to 10 000 after its
        // start ends it.
        val animation = InstrumentorApi.onCreateFragmentAnimation(fragment, 0, true, android.R.anim.fade_in, activity)!!
        animation.startTime = 0
        animation.getTransformation(10_000, Transformation())
        // Animators with enter set to true and then false are started and ended. With the
        // animation above, three FragmentShown reports result, the third sized to the root view's
        // width.
        InstrumentorApi.onCreateFragmentAnimator(fragment, 0, true, android.R.animator.fade_in, activity)!!.apply { start(); end() }
        InstrumentorApi.onCreateFragmentAnimator(fragment, 0, false, android.R.animator.fade_in, activity)!!.apply { start(); end() }
        assertEquals(List(3) { FragmentMetadata("SampleFragment") }, observer.of("FragmentShown").map { it.data })
        assertEquals(activity.root.width, observer.of("FragmentShown")[2].view!!.viewWidth)
    }

    @Test
    fun drawerEventsReportTheRootViewWithAScreenshot() {
        val observer = startTracking()
        // a panel inflated with a theme of its own
        val activity = launch { it.add(View(ContextThemeWrapper(it.context, android.R.style.Theme_Material)), 50, 300) }.get()
        val drawer = activity.root.getChildAt(0)
        InstrumentorApi.onNavigationDrawerOpened(drawer)
        InstrumentorApi.onNavigationDrawerClosed(drawer)
        val decor = activity.window.decorView
        // Both drawer events report the decor view with a screenshot as wide as the decor.
        assertEquals(listOf("NavigationDrawerOpened", "NavigationDrawerClosed"), observer.calls.drop(2).map { it.kind })
        observer.calls.drop(2).forEach {
            assertEquals("DecorView", it.view!!.viewClass)
            assertEquals(decor.width, it.shot!!.width)
        }
    }

    @Test
    fun keyboardShowingAndHidingIsReportedWithItsFrame() {
        val observer = startTracking()
        val controller = launch()
        controller.pause().stop().restart().resume() // back from the background to the same screen
        val decor = controller.get().window.decorView
        // The test writes the view root's private last-insets field by reflection and fires a
        // global layout, once for a 300-high keyboard and once for none.
        val viewRoot = ReflectionHelpers.callInstanceMethod<Any>(decor, "getViewRootImpl")
        for (height in listOf(300, 0)) {
            val ime = WindowInsets.Type.ime()
            val insets = WindowInsets.Builder().setInsets(ime, Insets.of(0, 0, 0, height)).setVisible(ime, height > 0).build()
            ReflectionHelpers.setField(viewRoot, "mLastWindowInsets", insets)
            decor.viewTreeObserver.dispatchOnGlobalLayout()
        }
        // A shown keyboard reports its frame at the decor's bottom: y is the decor height minus
        // 300, with full width and a height of 300. Hiding reports just false.
        assertEquals(
            listOf(KeyboardMetadata(true, 0, decor.height - 300, decor.width, 300), KeyboardMetadata(false)),
            observer.of("KeyboardChange").map { it.data },
        )
    }

    @Test
    @Suppress("DEPRECATION")
    fun homeRecentsAndBackReachTheNavigationObserver() {
        val observer = startTracking()
        val decor = launch().get().window.decorView
        // Close-system-dialogs broadcasts with reasons homekey and recentapps map to home and
        // recents navigation; reason other yields no call.
        for (reason in listOf("homekey", "recentapps", "other")) {
            RuntimeEnvironment.getApplication().sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason))
        }
        idle()
        // A back press is a down and an up key event, which together give one BackNavigation.
        decor.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        decor.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(listOf("HomeNavigation", "RecentsNavigation", "BackNavigation"), observer.calls.drop(2).map { it.kind })
    }

    @Test
    fun touchesKeysAndLifecycleAreReported() {
        val observer = startTracking()
        val controller = launch()
        // Touch and key events go straight to the tracking API and appear in order between
        // foreground and background.
        TrackingManager.trackingApi.trackWindowEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0))
        TrackingManager.trackingApi.trackKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A))
        controller.pause().stop()
        assertEquals(listOf("Foreground", "Display", "Touch", "Key", "Background"), observer.calls.map { it.kind })
        assertEquals(UIMotionEvent(MotionEvent.ACTION_DOWN, 10f, 20f), observer.calls[2].data)
        assertEquals(UIKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A), observer.calls[3].data)
        val lateObserver = RecordingObserver()
        controller.restart().resume()
        TrackingManager.subscribe(lateObserver) // after the start: its stop still reports the background
        controller.pause().stop()
        // The late subscriber receives only the background of the stop that followed its
        // subscription.
        assertEquals(listOf("Background"), lateObserver.calls.map { it.kind })
    }

    /** Only what positionInWindow() and size read. */
    private class FakeCoordinates(val x: Float, val y: Float, override val size: IntSize) : LayoutCoordinates {
        /**
         * Adds the fixed (x, y) to the local offset, so the window position of the origin is (x,
         * y), here (5, 30).
         */
        override fun localToWindow(relativeToLocal: Offset) = Offset(x, y) + relativeToLocal
        override val providedAlignmentLines get() = emptySet<AlignmentLine>()
        override val parentLayoutCoordinates: LayoutCoordinates? get() = null
        override val parentCoordinates: LayoutCoordinates? get() = null
        override val isAttached get() = true
        override fun windowToLocal(relativeToWindow: Offset) = relativeToWindow
        override fun localToRoot(relativeToLocal: Offset) = relativeToLocal
        override fun localPositionOf(sourceCoordinates: LayoutCoordinates, relativeToSource: Offset) = relativeToSource
        override fun localBoundingBoxOf(sourceCoordinates: LayoutCoordinates, clipBounds: Boolean) = Rect.Zero
        override fun get(alignmentLine: AlignmentLine) = 0
    }

    @Test
    fun composeCallsReportWithMetadataFromLayoutCoordinates() {
        val observer = startTracking()
        val activity = launch { it.add(ComposeView(it.context), 100, 50, top = 20) }.get()
        val compose = activity.root.getChildAt(0)
        val window = activity.window
        // Position (5, 30) and size 40×10 become metadata x 5, y 30, width 40, height 10 on the
        // ComposeView class.
        val coordinates = FakeCoordinates(5f, 30f, IntSize(40, 10))
        val api = TrackingManager.trackingApi
        api.trackCompoundChange(true, UIComposeView(coordinates.toViewMetadata("switch"), compose, window))
        api.trackInputFocus("a", coordinates, compose, window, true)
        api.trackInputKeystroke("ab", coordinates, compose, window)
        api.trackInputFocus("ab", coordinates, compose, window, false)
        api.trackScroll(UIComposeView(coordinates.toViewMetadata("list"), compose, window))
        api.trackTableReload(UIComposeView(coordinates.toViewMetadata("list"), compose, window))
        api.trackComposeDisplay(compose, window)
        idle()
        val calls = observer.calls.drop(2)
        assertEquals(listOf("CompoundStateChanged", "InputStart", "Keystroke", "InputEnd", "Scroll", "TableReload", "Display"), calls.map { it.kind })
        assertEquals(ViewMetadata("switch", "ComposeView", 5, 30, 40, 10), calls[0].view)
        assertEquals(CompoundButtonMetadata(CompoundButtonMetadata.Action.ON), calls[0].data)
        // Input start, keystroke and end share the input modification id as their view id.
        val inputId = (calls[1].data as InputStartMetadata).inputModificationId
        assertEquals(listOf(inputId, inputId, inputId), calls.subList(1, 4).map { it.view!!.viewId })
        assertEquals("ab", (calls[2].data as KeystrokeMetadata).value)
        // From the keystroke on, four screenshots are 40 wide, the coordinates' width, and the
        // Compose display is the view's full 100.
        assertEquals(listOf(40, 40, 40, 40, 100), calls.drop(2).map { it.shot!!.width })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pixelCopyCutsAComposeViewOutOfItsWholeWindow() {
        // With pixel copy on, the window is captured and cut to the Compose view's 100×50 bounds,
        // so the pixel at (50, 25) is red.
        val observer = startTracking(TestConfig(isPixelCopyEnabled = true))
        val activity = launch { it.add(ComposeView(it.context).apply { setBackgroundColor(Color.RED) }, 100, 50, top = 20) }.get()
        TrackingManager.trackingApi.trackComposeDisplay(activity.root.getChildAt(0), activity.window)
        idle()
        val shot = observer.of("Display").last().shot!!
        assertEquals(listOf(100, 50), listOf(shot.width, shot.height))
        assertEquals(Color.RED, shot.getPixel(50, 25))
    }

    @Test
    fun customAndGenericEventsAreReported() {
        val observer = startTracking()
        val older = launch()
        val activity = launch { it.add(View(it.context).apply { id = 7 }, 30, 30) }.get()
        // Two instances of the same activity class; destroying the older one keeps the newer as
        // the current screen.
        older.pause().stop().destroy() // an older instance of the same class: the current screen stays
        TrackingManager.trackingApi.trackCustomEvent("checkout")
        TrackingManager.trackingApi.trackCustomEvent("tap", activity.root.getChildAt(0))
        TrackingManager.trackingApi.trackGenericEvent("crash")
        val calls = observer.calls.drop(3)
        assertEquals(listOf(CustomMetadata("checkout"), CustomMetadata("tap"), "crash"), calls.map { it.data })
        // Custom events without a view and generic events are reported against the decor view. The
        // custom event given a view reports that view, with a screenshot 30 wide.
        assertEquals(listOf("DecorView", "View", "DecorView"), calls.map { it.view!!.viewClass })
        assertEquals(30, calls[1].shot!!.width)
    }
}
