/*
 * Builds the interceptors that hook app views and sends each intercepted event to the matching
 * tracker from TrackerFactory. Every getter except the keyboard one creates its interceptor on the
 * first call, stores it in a nullable field and returns that same instance afterwards. Trackers
 * are looked up when an event fires, not when the interceptor is built, and a null tracker turns
 * the event into a no-op. The masking and secured-view validators go to the text-input,
 * compound-button and radio-group interceptors. The fragment interceptor reuses the view-group
 * interceptor on fragment roots.
 */
package com.dynatrace.android.sessionreplay.tracking.interceptors.impl

import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.dynatrace.android.sessionreplay.tracking.interceptors.FragmentInterceptor
import com.dynatrace.android.sessionreplay.tracking.interceptors.InterceptorFactory
import com.dynatrace.android.sessionreplay.tracking.interceptors.KeyboardInterceptor
import com.dynatrace.android.sessionreplay.tracking.interceptors.ReloadInterceptor
import com.dynatrace.android.sessionreplay.tracking.interceptors.ViewInterceptor
import com.dynatrace.android.sessionreplay.tracking.interceptors.WebLoadInterceptor
import com.dynatrace.android.sessionreplay.tracking.interceptors.impl.compound.CompoundButtonInterceptor
import com.dynatrace.android.sessionreplay.tracking.interceptors.impl.compound.CompoundButtonInterceptorImpl
import com.dynatrace.android.sessionreplay.tracking.interceptors.impl.compound.RadioGroupInterceptor
import com.dynatrace.android.sessionreplay.tracking.interceptors.impl.compound.RadioGroupInterceptorImpl
import com.dynatrace.android.sessionreplay.tracking.interceptors.impl.fragments.FragmentInterceptorImpl
import com.dynatrace.android.sessionreplay.tracking.interceptors.impl.webview.WebViewInterceptor
import com.dynatrace.android.sessionreplay.tracking.model.UIView
import com.dynatrace.android.sessionreplay.tracking.trackers.TrackerFactory
import com.dynatrace.android.sessionreplay.tracking.validator.masking.MaskingValidator
import com.dynatrace.android.sessionreplay.tracking.validator.masking.rules.SecuredViewValidator

internal class InterceptorFactoryImpl(
    private val trackerFactory: TrackerFactory,
    private val maskingValidator: MaskingValidator,
    private val securedViewValidator: SecuredViewValidator,
) : InterceptorFactory {

    /**
     * These fields act as a per-factory cache: each stays null until its getter first runs, then
     * holds the single instance that getter returns from then on.
     */
    private var fragmentInterceptor: FragmentInterceptor<View>? = null
    private var editTextInterceptor: EditTextInterceptor? = null
    private var listViewReloadInterceptor: ListViewReloadInterceptor? = null
    private var listViewScrollInterceptor: ListViewScrollInterceptor? = null
    private var viewScrollInterceptor: ViewInterceptor<View>? = null
    private var viewGroupInterceptor: ViewGroupInterceptor? = null
    private var webLoadInterceptor: WebLoadInterceptor? = null
    private var compoundButtonInterceptor: CompoundButtonInterceptor? = null
    private var radioGroupInterceptor: RadioGroupInterceptor? = null

    /**
     * Each reload wraps the raw view in a UIView and passes it to the table reload tracker fetched
     * at that moment, so a tracker that appears later is still used.
     */
    override fun getTableReloadInterceptor(): ReloadInterceptor<View> =
        listViewReloadInterceptor ?: ListViewReloadInterceptor { view ->
            trackerFactory.getTableReloadTracker()?.trackTableReload(UIView(view))
        }.also { listViewReloadInterceptor = it }

    override fun getViewScrollViewInterceptor(): ViewInterceptor<View> =
        viewScrollInterceptor ?: ViewScrollInterceptor { view, scrollX, scrollY ->
            trackerFactory.getScrollTracker()?.trackScroll(UIView(view), scrollX, scrollY)
        }.also { viewScrollInterceptor = it }

    /**
     * This uses the same scroll tracker as the plain view scroll interceptor, so list and view
     * scrolls arrive in one stream with their x and y offsets.
     */
    override fun getListViewScrollInterceptor(): ListViewScrollInterceptor =
        listViewScrollInterceptor ?: ListViewScrollInterceptor { view, scrollX, scrollY ->
            trackerFactory.getScrollTracker()?.trackScroll(UIView(view), scrollX, scrollY)
        }.also { listViewScrollInterceptor = it }

    override fun getFragmentInterceptor(): FragmentInterceptor<View> =
        fragmentInterceptor ?: FragmentInterceptorImpl { view, name ->
            if (view is ViewGroup) {
                // A ViewGroup root first goes through the shared view-group interceptor, and only
                // then is the fragment display reported; a root that is a plain View is only
                // reported.
                getViewInterceptor().interceptView(view)
            }
            trackerFactory.getFragmentTracker()?.trackFragmentDisplay(name, UIView(view))
        }.also { fragmentInterceptor = it }

    /**
     * The three callbacks map onto the input tracker's start, end and keystroke calls. The start
     * callback also forwards the secured and masked flags computed inside EditTextInterceptor with
     * the two validators.
     */
    override fun getEditTextInterceptor(): ViewInterceptor<EditText> =
        editTextInterceptor ?: EditTextInterceptor(
            maskingValidator,
            securedViewValidator,
            { view, field, name, text, isSecured, isMasked ->
                trackerFactory.getInputTracker()?.startInput(UIView(view), field, name, text, isSecured, isMasked)
            },
            { view, field, name, text ->
                trackerFactory.getInputTracker()?.endInput(UIView(view), field, name, text)
            },
            { view, text ->
                trackerFactory.getInputTracker()?.addKeystroke(UIView(view), text)
            },
        ).also { editTextInterceptor = it }

    /**
     * The view-group interceptor receives this factory instance and is cached like the others.
     */
    override fun getViewInterceptor(): ViewInterceptor<ViewGroup> = viewGroupInterceptor ?: ViewGroupInterceptor(this).also { viewGroupInterceptor = it }

    override fun getWebLoadInterceptor(): WebLoadInterceptor = webLoadInterceptor ?: WebViewInterceptor { view, url ->
        trackerFactory.getWebviewTracker()?.trackWebviewLoad(url, UIView(view))
    }.also { webLoadInterceptor = it }

    /**
     * This one is not cached: each call builds a fresh KeyboardInterceptorImpl with its own
     * listener state.
     */
    override fun getKeyboardInterceptor(): KeyboardInterceptor {
        return KeyboardInterceptorImpl(trackerFactory)
    }

    /**
     * The third callback argument is ignored, and only the new state and the wrapped view reach
     * the compound button tracker.
     */
    override fun getCompoundButtonInterceptor(): CompoundButtonInterceptor = compoundButtonInterceptor ?: CompoundButtonInterceptorImpl(
        maskingValidator,
    ) { view, state, _ ->
        trackerFactory.getCompoundButtonTracker()?.trackCompoundButtonStateChanged(state, UIView(view))
    }.also { compoundButtonInterceptor = it }

    /**
     * Radio group changes are reported through the same compound button tracker method as single
     * compound buttons, again dropping the third callback argument.
     */
    override fun getRadioGroupInterceptor(): RadioGroupInterceptor = radioGroupInterceptor ?: RadioGroupInterceptorImpl(
        maskingValidator,
    ) { view, state, _ ->
        trackerFactory.getCompoundButtonTracker()?.trackCompoundButtonStateChanged(state, UIView(view))
    }.also { radioGroupInterceptor = it }
}
