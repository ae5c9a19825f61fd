/*
 * Caches a row view's child views in a SparseArray kept in the row's tag, so findViewById runs
 * only the first time each id is looked up. The row's tag must be unset or already such an array.
 */
package com.zaldevia.common

import android.util.SparseArray
import android.view.View

object ViewHolder {
    fun <T : View> get(view: View, id: Int): T {
        val tag = view.tag
        val viewHolder: SparseArray<View> = if (null == tag) {
            val sparseArray = SparseArray<View>()
            view.tag = sparseArray
            sparseArray
        } else {
            tag as SparseArray<View>
        }
        var childView: View? = viewHolder.get(id)
        if (null == childView) {
            childView = view.findViewById(id)
            viewHolder.put(id, childView)
        }
        // The cast is unchecked, so asking for the wrong view type fails only where the result is
        // used.
        return childView as T
    }
}
