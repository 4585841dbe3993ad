// Stand-in for the replay protocol's reason tag enum; only the values this library uses.
package com.dynatrace.protocols.mobile.sessionreplay

enum class ReasonTag {
    SESSION_EXPIRED,
}
