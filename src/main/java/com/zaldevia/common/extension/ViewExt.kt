/*
 * Density-based size conversions, plus lookups that walk a view's context wrappers to find the
 * component hosting it.
 */
package com.zaldevia.common.extension

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.view.View
import androidx.lifecycle.LifecycleOwner

/**
 * Each wrapper is checked before unwrapping to baseContext, so the outermost match wins; returns
 * null once a context is not a ContextWrapper.
 */
private inline fun <reified T> View.liftContext(): T? {
    var context: Context? = context
    while (context is ContextWrapper) {
        if (context is T) return context
        context = context.baseContext
    }
    return null
}

val Int.dp get() = run { (this * Resources.getSystem().displayMetrics.density).toInt() }

val Int.px get() = run { (this / Resources.getSystem().displayMetrics.density).toInt() }

// 取view所在的LifecycleOwner
val View.lifecycleOwner get() = liftContext<LifecycleOwner>()
// 取view所在的activity
val View.activity get() = liftContext<Activity>()
