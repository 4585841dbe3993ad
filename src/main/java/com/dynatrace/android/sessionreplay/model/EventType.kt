package com.dynatrace.android.sessionreplay.model

/**
 * One type per observer callback, plus the start of a session.
 */
enum class EventType {
    /**
     * The names are sent as each event's type, so renaming a constant changes what the server
     * receives.
     */
    DISPLAY,
    FRAGMENT_SHOWN,
    KEYBOARD_CHANGE,
    NAVIGATION_DRAWER_OPENED,
    NAVIGATION_DRAWER_CLOSED,
    RESOLUTION_CHANGE,
    INPUT_START,
    KEYSTROKE,
    INPUT_END,
    COMPOUND_STATE_CHANGED,
    CUSTOM,
    GENERIC,
    SCROLL,
    TABLE_RELOAD,
    WEB_VIEW_LOAD,
    TOUCH,
    KEY,
    FOREGROUND,
    BACKGROUND,
    BACK_NAVIGATION,
    HOME_NAVIGATION,
    RECENTS_NAVIGATION,
    GENERIC_START_SESSION,
}
