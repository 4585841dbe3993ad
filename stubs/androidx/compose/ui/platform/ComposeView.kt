// Stand-in for Compose UI's ComposeView (no registry here serves the Android build): a plain
// frame layout, enough for the view type checks this library makes.
package androidx.compose.ui.platform

import android.content.Context
import android.widget.FrameLayout

/**
 * Unlike Compose's, which is a ViewGroup but not a FrameLayout.
 */
class ComposeView(context: Context) : FrameLayout(context)
