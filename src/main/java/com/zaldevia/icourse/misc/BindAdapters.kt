/*
 * Binding adapters used by the icourse layouts. The LiveData ones observe with the view's
 * lifecycle owner and keep updating the view after binding; the plain ones set the view once.
 */
package com.zaldevia.icourse.misc

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.BindingAdapter
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zaldevia.common.extension.lifecycleOwner

@BindingAdapter("mutableVisible")
fun setMutableVisibility(view: View, visible: LiveData<Boolean>?) {
    // Without a lifecycle owner nothing is observed, so visibility stays as it was.
    view.lifecycleOwner?.let { lifecycleOwner ->
        visible?.observe(lifecycleOwner, Observer {
            // A null emitted value shows the view rather than hiding it.
            view.visibility = if (it ?: true) View.VISIBLE else View.GONE
        })
    }
}


/**
 * A hidden view is GONE, so it takes no space in its layout.
 */
@BindingAdapter("visible")
fun setVisibility(view: View, visible: Boolean) {
    view.visibility = if (visible) View.VISIBLE else View.GONE
}


/**
 * url is a path appended to a fixed host. The placeholder shows only when the load fails, not
 * while it runs.
 */
@BindingAdapter(value = ["imageUrl", "imagePlaceholder"])
fun setImageUrl(view: ImageView, url: String, placeholder: Drawable) {
    Glide.with(view)
        .load("https://icourse.example" + url)
        .apply(RequestOptions().error(placeholder))
        .into(view)
}

@BindingAdapter(value = ["imageRes"])
fun setImageRes(view: ImageView, resId: LiveData<Int>) {
    // The image follows each new resource id for as long as the owner lives.
    view.lifecycleOwner?.let { lifecycleOwner ->
        resId.observe(lifecycleOwner, Observer {
            view.setImageResource(resId.value!!)
        })
    }
}

@BindingAdapter("mutableText")
fun setMutableText(view: TextView, text: LiveData<String>) {
    view.lifecycleOwner?.let { lifecycleOwner ->
        text.observe(lifecycleOwner, Observer {
            // Each change of the LiveData rewrites the whole text.
            view.text = text.value!!
        })
    }
}

@BindingAdapter(value = ["mutableProgress"])
fun setMutableProgress(progBar: ProgressBar, progress: LiveData<Int>) {
    // The bar is updated on each change of progress while its owner lives.
    progBar.lifecycleOwner?.let { lifecycleOwner ->
        progress.observe(lifecycleOwner, Observer {
            // A null value resets the bar to zero.
            progBar.progress = it ?: 0
        })
    }
}
