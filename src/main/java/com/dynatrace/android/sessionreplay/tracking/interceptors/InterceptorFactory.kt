/*
 * Supplies the interceptor for each tracked kind of event, so callers such as InterceptionApiImpl
 * and ViewGroupInterceptor ask for one through a getter instead of holding it. Generic
 * interceptors are fixed to the view type they accept: EditText for text fields, ViewGroup for
 * hierarchy walks and View otherwise.
 */
package com.dynatrace.android.sessionreplay.tracking.interceptors

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.dynatrace.android.sessionreplay.tracking.interceptors.impl.ListViewScrollInterceptor
import com.dynatrace.android.sessionreplay.tracking.interceptors.impl.compound.CompoundButtonInterceptor
import com.dynatrace.android.sessionreplay.tracking.interceptors.impl.compound.RadioGroupInterceptor

internal interface InterceptorFactory {
    fun getTableReloadInterceptor(): ReloadInterceptor<View>
    fun getViewScrollViewInterceptor(): ViewInterceptor<View>
    fun getListViewScrollInterceptor(): ListViewScrollInterceptor
    fun getFragmentInterceptor(): FragmentInterceptor<View>
    fun getEditTextInterceptor(): ViewInterceptor<EditText>
    fun getViewInterceptor(): ViewInterceptor<ViewGroup>
    fun getWebLoadInterceptor(): WebLoadInterceptor
    fun getKeyboardInterceptor(): KeyboardInterceptor
    fun getCompoundButtonInterceptor(): CompoundButtonInterceptor
    fun getRadioGroupInterceptor(): RadioGroupInterceptor
}
