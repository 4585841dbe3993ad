/*
 * Gives each caller the tracker for one kind of event. Callers use a safe call on the result, as
 * NavigationWatcher does, so a null tracker drops the event.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers

/**
 * Hands out the trackers of the current observer; null means tracking is off.
 */
internal interface TrackerFactory {
    /**
     * Callers such as NavigationWatcher ask again on every event instead of keeping the result, so
     * a change in what is returned takes effect at the next event.
     */
    fun getFragmentTracker(): FragmentTracker?
    fun getWindowActionTracker(): WindowActionTracker?
    fun getDisplayViewTracker(): DisplayViewTracker?
    fun getResolutionTracker(): ResolutionTracker?
    fun getInputTracker(): InputTracker?
    fun getLifecycleTracker(): LifecycleTracker?
    fun getNavigationTracker(): NavigationTracker?
    fun getScrollTracker(): ScrollTracker?
    fun getWebviewTracker(): WebviewTracker?
    fun getTableReloadTracker(): TableReloadTracker?
    fun getKeyboardTracker(): KeyboardTracker?
    fun getCompoundButtonTracker(): CompoundButtonTracker?
    fun getNavigationDrawerTracker(): NavigationDrawerTracker?
    fun getCustomTracker(): CustomEventTracker?
    fun getGenericTracker(): GenericEventTracker?
}
