// Stand-in for AppCompat's ContextThemeWrapper, which this library only recognises to find the
// activity behind a view's context.
package androidx.appcompat.view

import android.content.Context
import android.content.ContextWrapper

/**
 * This stub holds no theme, unlike AppCompat's, which applies one.
 */
class ContextThemeWrapper(base: Context) : ContextWrapper(base)
