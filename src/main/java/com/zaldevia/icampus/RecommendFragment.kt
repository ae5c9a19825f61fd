/*
 * newInstance sets the image URL, which is restored from the saved-state bundle under "ImageUrl"
 * after the fragment is recreated; Glide then loads it.
 */
package com.zaldevia.icampus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide

// Fragment showing a single recommended image.
class RecommendFragment: Fragment() {
    /**
     * Left uninitialized when the system recreates the fragment without newInstance, hence the
     * isInitialized checks.
     */
    private lateinit var mImageUrl: String

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {

        val layout = inflater.inflate(R.layout.video_recommend_item, container, false)

        val imageView = layout.findViewById<ImageView>(R.id.recommend_pager_image)
        // With no saved state the URL becomes "", and no image is loaded.
        if(!::mImageUrl.isInitialized) mImageUrl = savedInstanceState?.getString("ImageUrl") ?: ""

        if(mImageUrl.isNotEmpty()) Glide.with(this).load(mImageUrl).into(imageView)

        return layout
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The URL is saved only when it was set, so a fragment without one saves nothing.
        if(::mImageUrl.isInitialized) outState.putString("ImageUrl", mImageUrl)
        super.onSaveInstanceState(outState)
    }

    companion object {
    /**
     * Returns a new instance of this fragment showing the given image.
     */
        fun newInstance(imageUrl: String): RecommendFragment {
            val fragment = RecommendFragment()
            fragment.mImageUrl = imageUrl

            return fragment
        }
    }
}
