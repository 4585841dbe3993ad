/*
 * Builds and holds, once per process, the object graph of the tracking layer: validators, masking
 * and occlusion helpers, screenshot handlers, the two tracker factory adapters, the interceptor
 * factory, and the lifecycle and navigation watchers. init must run before get or the enable and
 * disable helpers, which otherwise throw IllegalStateException from check. Several collaborators
 * are created once and handed to more than one consumer, so the components built from them share
 * the same UI state, mask validator and occlusion handler. Enabling or disabling tracking only
 * swaps the observer in both adapters; the graph itself is never rebuilt.
 */
package com.dynatrace.android.sessionreplay.tracking

import com.dynatrace.android.sessionreplay.tracking.configuration.TrackingConfigurationProvider
import com.dynatrace.android.sessionreplay.tracking.helpers.MaskingHandler
import com.dynatrace.android.sessionreplay.tracking.helpers.OcclusionHandler
import com.dynatrace.android.sessionreplay.tracking.helpers.PixelCopyComposeScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.helpers.PixelCopyScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.helpers.ScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.helpers.UIComposeScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.helpers.UIScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.interceptors.impl.InterceptorFactoryImpl
import com.dynatrace.android.sessionreplay.tracking.listeners.ApplicationLifecycleWatcher
import com.dynatrace.android.sessionreplay.tracking.listeners.ApplicationWatchers
import com.dynatrace.android.sessionreplay.tracking.listeners.NavigationWatcher
import com.dynatrace.android.sessionreplay.tracking.listeners.UIState
import com.dynatrace.android.sessionreplay.tracking.observer.TrackingObserver
import com.dynatrace.android.sessionreplay.tracking.trackers.TrackerFactoryAdapter
import com.dynatrace.android.sessionreplay.tracking.trackers.compose.ComposeTrackerFactoryAdapter
import com.dynatrace.android.sessionreplay.tracking.validator.masking.MaskingValidator
import com.dynatrace.android.sessionreplay.tracking.validator.masking.rules.SecuredViewValidator
import com.dynatrace.android.sessionreplay.tracking.validator.screenshot.ScreenshotValidator

/**
 * The adapters stay private, so outside code can change the observer only through
 * setTrackingEnabled and setTrackingDisabled.
 */
class TrackingInjection private constructor(
    val trackingApi: TrackingApi,
    val interceptionApi: InterceptionApi,
    val applicationWatchers: ApplicationWatchers,
    private val trackerFactoryAdapter: TrackerFactoryAdapter,
    private val composeTrackerFactoryAdapter: ComposeTrackerFactoryAdapter
) {

    companion object {
        /**
         * Set once by init and never reassigned afterwards.
         */
        private lateinit var instance: TrackingInjection

        fun get(): TrackingInjection {
            check(this::instance.isInitialized) { "You should initialize injection before using it!" }
            return instance
        }

        /**
         * A second call is ignored and keeps the first configuration provider, even if a different
         * one is passed.
         */
        fun init(trackingConfigProvider: TrackingConfigurationProvider) {
            if (!this::instance.isInitialized) {
                instance = buildInstance(trackingConfigProvider)
            }
        }

        private fun buildInstance(trackingConfigProvider: TrackingConfigurationProvider): TrackingInjection {
            // One UIState is handed to both the tracker factory adapter and the lifecycle watcher,
            // so they share it.
            val uiState = UIState()
            val securedViewValidator = SecuredViewValidator()
            val maskValidator = MaskingValidator(trackingConfigProvider, securedViewValidator)
            val occlusionHandler = OcclusionHandler()
            // The same mask validator and occlusion handler feed the screenshot validator, the
            // masking handler and both non-Compose screenshot handlers; the Compose handlers take
            // no dependencies here.
            val screenshotValidator = ScreenshotValidator(maskValidator, occlusionHandler)
            val maskingHandler = MaskingHandler(maskValidator, occlusionHandler)

            val uiScreenshotHandler =
                UIScreenshotHandler(screenshotValidator, maskingHandler, occlusionHandler)
            val uiComposeScreenshotHandler = UIComposeScreenshotHandler()
            val pixelCopyScreenshotHandler =
                PixelCopyScreenshotHandler(screenshotValidator, maskingHandler, occlusionHandler)
            val pixelCopyComposeScreenshotHandler = PixelCopyComposeScreenshotHandler()

            val screenshotHandler = ScreenshotHandler(
                trackingConfigProvider,
                pixelCopyScreenshotHandler,
                pixelCopyComposeScreenshotHandler,
                uiScreenshotHandler,
                uiComposeScreenshotHandler
            )
            val trackerFactoryAdapter =
                TrackerFactoryAdapter(uiState, screenshotHandler, maskValidator)
            val composeTrackerFactoryAdapter = ComposeTrackerFactoryAdapter(screenshotHandler)

            // The interceptor factory is shared by the lifecycle watcher and InterceptionApiImpl.
            val interceptorFactory =
                InterceptorFactoryImpl(trackerFactoryAdapter, maskValidator, securedViewValidator)
            val watcher = ApplicationLifecycleWatcher(trackerFactoryAdapter, uiState, interceptorFactory)
            val navigationWatcher = NavigationWatcher(trackerFactoryAdapter)
            val applicationWatchers = ApplicationWatchers(watcher, navigationWatcher)
            val trackingApi =
                TrackingApiImpl(trackerFactoryAdapter, composeTrackerFactoryAdapter)
            val interceptionApi = InterceptionApiImpl(interceptorFactory)

            return TrackingInjection(
                trackingApi,
                interceptionApi,
                applicationWatchers,
                trackerFactoryAdapter,
                composeTrackerFactoryAdapter
            )
        }

        /**
         * Installs the observer in both adapters; this throws through get if init has not run.
         */
        fun setTrackingEnabled(trackingObserver: TrackingObserver) {
            get().trackerFactoryAdapter.updateObserver(trackingObserver)
            get().composeTrackerFactoryAdapter.updateObserver(trackingObserver)
        }

        /**
         * Removes the observer from both adapters and has the same init requirement as
         * setTrackingEnabled.
         */
        fun setTrackingDisabled() {
            get().trackerFactoryAdapter.removeObserver()
            get().composeTrackerFactoryAdapter.removeObserver()
        }
    }
}
