package com.dynatrace.android.sessionreplay.core.observer

import android.graphics.Bitmap
import com.dynatrace.android.sessionreplay.core.TrackingState
import com.dynatrace.android.sessionreplay.core.data.ScreenshotStore
import com.dynatrace.android.sessionreplay.core.executor.TaskManager
import com.dynatrace.android.sessionreplay.core.executor.syncCurrentSessionTask
import com.dynatrace.android.sessionreplay.core.manager.ContextExecutor
import com.dynatrace.android.sessionreplay.core.usecases.event.SaveEventUseCase
import com.dynatrace.android.sessionreplay.core.usecases.log.SaveLogUseCase
import com.dynatrace.android.sessionreplay.model.DurableEvent
import com.dynatrace.android.sessionreplay.model.Event
import com.dynatrace.android.sessionreplay.model.EventType
import com.dynatrace.android.sessionreplay.model.Result
import com.dynatrace.android.sessionreplay.tracking.model.CompoundButtonMetadata
import com.dynatrace.android.sessionreplay.tracking.model.CustomMetadata
import com.dynatrace.android.sessionreplay.tracking.model.FragmentMetadata
import com.dynatrace.android.sessionreplay.tracking.model.InputEndMetadata
import com.dynatrace.android.sessionreplay.tracking.model.InputStartMetadata
import com.dynatrace.android.sessionreplay.tracking.model.KeyboardMetadata
import com.dynatrace.android.sessionreplay.tracking.model.KeystrokeMetadata
import com.dynatrace.android.sessionreplay.tracking.model.ResolutionMetadata
import com.dynatrace.android.sessionreplay.tracking.model.ScrollMetadata
import com.dynatrace.android.sessionreplay.tracking.model.UIKeyEvent
import com.dynatrace.android.sessionreplay.tracking.model.UIMotionEvent
import com.dynatrace.android.sessionreplay.tracking.model.ViewMetadata
import com.dynatrace.android.sessionreplay.tracking.model.WebViewMetadata
import com.dynatrace.android.sessionreplay.tracking.observer.NavigationObserver
import com.dynatrace.android.sessionreplay.tracking.observer.ScreenObserver
import com.dynatrace.android.sessionreplay.tracking.observer.TrackingObserver
import org.json.JSONObject
import java.io.IOException
import java.util.Date

/**
 * Turns what the tracking layer reports into events of the current visit. Each event keeps the
 * view's metadata, whether it is masked, the callback's own values and the md5 of its screenshot;
 * screenshot and event are stored on the background executor. Without a current visit nothing is
 * stored. Going to the background also syncs the current visit.
 */
internal class CoreTrackingObserver(
    private val contextExecutor: ContextExecutor,
    private val trackingState: TrackingState,
    private val taskManager: TaskManager,
    private val screenshotStore: ScreenshotStore,
    private val saveEventUseCase: SaveEventUseCase,
    private val saveLogUseCase: SaveLogUseCase,
) : TrackingObserver, ScreenObserver, NavigationObserver {

    // region ScreenObserver
    override fun onDisplay(date: Date, viewMetadata: ViewMetadata, isMasked: Boolean, screenshot: Bitmap?) =
        record(EventType.DISPLAY, date, viewMetadata, isMasked, screenshot)

    override fun onFragmentShown(
        date: Date,
        viewMetadata: ViewMetadata,
        isMasked: Boolean,
        metadata: FragmentMetadata,
        screenshot: Bitmap?,
    ) = record(EventType.FRAGMENT_SHOWN, date, viewMetadata, isMasked, screenshot) { put(NAME, metadata.name) }

    override fun onKeyboardChange(
        date: Date,
        viewMetadata: ViewMetadata,
        isMasked: Boolean,
        metadata: KeyboardMetadata,
        screenshot: Bitmap?,
    ) = record(EventType.KEYBOARD_CHANGE, date, viewMetadata, isMasked, screenshot) {
        put("visible", metadata.visible)
        put("x", metadata.x)
        put("y", metadata.y)
        put("width", metadata.width)
        put("height", metadata.height)
    }

    override fun onNavigationDrawerOpened(date: Date, viewMetadata: ViewMetadata, isMasked: Boolean, screenshot: Bitmap?) =
        record(EventType.NAVIGATION_DRAWER_OPENED, date, viewMetadata, isMasked, screenshot)

    override fun onNavigationDrawerClosed(date: Date, viewMetadata: ViewMetadata, isMasked: Boolean, screenshot: Bitmap?) =
        record(EventType.NAVIGATION_DRAWER_CLOSED, date, viewMetadata, isMasked, screenshot)

    override fun onResolutionChange(
        date: Date,
        viewMetadata: ViewMetadata,
        isMasked: Boolean,
        metadata: ResolutionMetadata,
        screenshot: Bitmap?,
    ) = record(EventType.RESOLUTION_CHANGE, date, viewMetadata, isMasked, screenshot) {
        put("orientation", metadata.orientation)
    }
    // endregion

    // region InputObserver
    override fun onInputStart(date: Date, viewMetadata: ViewMetadata, isMasked: Boolean, inputStartMetadata: InputStartMetadata) =
        record(EventType.INPUT_START, date, viewMetadata, isMasked) {
            put(INPUT_MODIFICATION_ID, inputStartMetadata.inputModificationId)
            put(NAME_CONTENT, inputStartMetadata.nameContent)
            put(INPUT_TYPE, inputStartMetadata.inputType)
            put(VALUE, inputStartMetadata.value)
        }

    override fun onKeystroke(
        date: Date,
        viewMetadata: ViewMetadata,
        isMasked: Boolean,
        keystrokeMetadata: KeystrokeMetadata,
        screenshot: Bitmap?,
    ) = record(EventType.KEYSTROKE, date, viewMetadata, isMasked, screenshot) {
        put(INPUT_MODIFICATION_ID, keystrokeMetadata.inputModificationId)
        put(VALUE, keystrokeMetadata.value)
    }

    /**
     * The input spans from its start, inputTime before the end date, to the end.
     */
    override fun onInputEnd(
        date: Date,
        viewMetadata: ViewMetadata,
        sensitiveElementVisible: Boolean,
        inputEndMetadata: InputEndMetadata,
        screenshot: Bitmap?,
    ) = record(
        EventType.INPUT_END,
        Date(date.time - inputEndMetadata.inputTime),
        viewMetadata,
        sensitiveElementVisible,
        screenshot,
        endTime = date,
    ) {
        put(INPUT_MODIFICATION_ID, inputEndMetadata.viewId)
        put(NAME_CONTENT, inputEndMetadata.nameContent)
        put(INPUT_TYPE, inputEndMetadata.inputType)
        put("inputTime", inputEndMetadata.inputTime)
        put("maskLevel", inputEndMetadata.maskLevel)
    }
    // endregion

    // region TrackingObserver
    override fun onCompoundStateChanged(
        date: Date,
        viewMetadata: ViewMetadata,
        isMasked: Boolean,
        metadata: CompoundButtonMetadata,
        screenshot: Bitmap?,
    ) = record(EventType.COMPOUND_STATE_CHANGED, date, viewMetadata, isMasked, screenshot) {
        put("action", metadata.action.name)
    }

    override fun onCustom(date: Date, viewMetadata: ViewMetadata, isMasked: Boolean, metadata: CustomMetadata, screenshot: Bitmap?) =
        record(EventType.CUSTOM, date, viewMetadata, isMasked, screenshot) { put(NAME, metadata.name) }

    /**
     * A type that names an event type, such as the start of a session, is recorded as that type.
     */
    override fun onGenericEvent(date: Date, type: String, viewMetadata: ViewMetadata, isMasked: Boolean, screenshot: Bitmap?) =
        record(
            EventType.entries.firstOrNull { it.name == type } ?: EventType.GENERIC,
            date,
            viewMetadata,
            isMasked,
            screenshot,
        ) { put(NAME, type) }

    override fun onScroll(
        date: Date,
        viewMetadata: ViewMetadata,
        sensitiveElementVisible: Boolean,
        eventMetadata: ScrollMetadata,
        screenshot: Bitmap?,
    ) = record(EventType.SCROLL, date, viewMetadata, sensitiveElementVisible, screenshot) {
        put("deltaX", eventMetadata.deltaX)
        put("deltaY", eventMetadata.deltaY)
    }

    override fun onTableReload(date: Date, viewMetadata: ViewMetadata, sensitiveElementVisible: Boolean, screenshot: Bitmap?) =
        record(EventType.TABLE_RELOAD, date, viewMetadata, sensitiveElementVisible, screenshot)

    override fun onWebViewLoad(date: Date, viewMetadata: ViewMetadata, isMasked: Boolean, metadata: WebViewMetadata, screenshot: Bitmap?) =
        record(EventType.WEB_VIEW_LOAD, date, viewMetadata, isMasked, screenshot) { put("url", metadata.url) }

    override fun onTouch(date: Date, motionEvent: UIMotionEvent) =
        record(EventType.TOUCH, date) {
            put("action", motionEvent.action)
            put("x", motionEvent.x.toDouble())
            put("y", motionEvent.y.toDouble())
        }

    override fun onKey(date: Date, keyEvent: UIKeyEvent) =
        record(EventType.KEY, date) {
            put("action", keyEvent.action)
            put("keyCode", keyEvent.keyCode)
        }

    override fun onForeground(date: Date) = record(EventType.FOREGROUND, date)

    override fun onBackground(date: Date) {
        record(EventType.BACKGROUND, date)
        val visitId = trackingState.currentVisitId ?: return
        contextExecutor.execute { context -> taskManager.enqueueTask(context, syncCurrentSessionTask(visitId)) }
    }
    // endregion

    // region NavigationObserver
    override fun onBackNavigation(date: Date) = record(EventType.BACK_NAVIGATION, date)

    override fun onHomeNavigation(date: Date) = record(EventType.HOME_NAVIGATION, date)

    override fun onRecentsNavigation(date: Date) = record(EventType.RECENTS_NAVIGATION, date)
    // endregion

    private fun record(
        type: EventType,
        date: Date,
        viewMetadata: ViewMetadata? = null,
        isMasked: Boolean = false,
        screenshot: Bitmap? = null,
        endTime: Date? = null,
        values: JSONObject.() -> Unit = {},
    ) {
        // The visit is read when the callback arrives, so an event belongs to the visit it
        // happened in even when storing runs later.
        val visitId = trackingState.currentVisitId ?: return
        val data = JSONObject().apply {
            viewMetadata?.let {
                put(VIEW, it.toJson())
                put(MASKED, isMasked)
            }
            values()
        }
        contextExecutor.execute {
            val screenshotId = screenshot?.let { saveScreenshot(visitId, it) }
            val event = if (endTime != null) {
                DurableEvent(NEW_ID, visitId, type, date, screenshotId, data, endTime)
            } else {
                Event(NEW_ID, visitId, type, date, screenshotId, data)
            }
            val result = saveEventUseCase.start(event)
            if (result is Result.Error) {
                saveLogUseCase.start(SaveLogUseCase.Params(visitId, "Error storing $type event: ${result.error}"))
            }
        }
    }

    private fun saveScreenshot(visitId: String, screenshot: Bitmap): String? =
        try {
            screenshotStore.save(screenshot)
        } catch (e: IOException) {
            saveLogUseCase.start(SaveLogUseCase.Params(visitId, "Error storing screenshot: $e"))
            null
        }

    private fun ViewMetadata.toJson() = JSONObject().apply {
        put("viewId", viewId)
        put("viewClass", viewClass)
        put("x", positionX)
        put("y", positionY)
        put("width", viewWidth)
        put("height", viewHeight)
    }

    private companion object {
        const val NEW_ID = 0L
        const val VIEW = "view"
        const val MASKED = "masked"
        const val NAME = "name"
        const val VALUE = "value"
        const val INPUT_MODIFICATION_ID = "inputModificationId"
        const val NAME_CONTENT = "nameContent"
        const val INPUT_TYPE = "inputType"
    }
}
