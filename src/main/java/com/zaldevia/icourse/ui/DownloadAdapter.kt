/*
 * Shows download items in a RecyclerView, and each row owns a DownloadItemViewModel created with
 * its holder. onBindViewHolder hands the item at that position to the holder's view model. The
 * view model's state LiveData, observed with the row view's lifecycle owner, sets the row's name
 * text and switches between a progress bar and a result icon. downloadItems is read directly
 * rather than copied, so when the caller changes it, it must also notify the adapter.
 */
package com.zaldevia.icourse.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.zaldevia.common.extension.lifecycleOwner
import com.zaldevia.icourse.R
import com.zaldevia.icourse.databinding.DownloadItemBinding

class DownloadAdapter(val downloadItems: List<DownloadItem>) : RecyclerView.Adapter<DownloadAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val downloadItem = downloadItems[position]
        // 将单项数据传给DownloadItemViewModel
        holder.binding.viewModel?.setDownloadItem(downloadItem)
    }

    override fun getItemCount(): Int = downloadItems.size

    class ViewHolder(val binding: DownloadItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = DataBindingUtil.inflate<DownloadItemBinding>(inflater, R.layout.download_item, parent, false)
        val viewModel = DownloadItemViewModel()
        val itemView = binding.root
        binding.viewModel = viewModel
        val lifecycleOwner = itemView.lifecycleOwner
        /**
         * If the view has no lifecycle owner, no observer is registered and the row never reacts
         * to state changes.
         */
        lifecycleOwner?.let {
            // The observer is registered once per holder rather than on each bind, so a recycled
            // row keeps a single observer.
            viewModel.state.observe(lifecycleOwner, Observer { state ->
                state?.let {
                    // The name is refreshed on each state change rather than on bind.
                    itemView.findViewById<TextView>(R.id.coursewareName).text = viewModel.itemName
                    // While downloading, the progress bar shows in place of the icon. Downloaded
                    // shows the success icon, and any other state shows the failure icon.
                    if (it == DownloadState.Downloading) {
                        itemView.findViewById<ProgressBar>(R.id.downloadProgress).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.downloadState).visibility = View.GONE
                    } else {
                        itemView.findViewById<ProgressBar>(R.id.downloadProgress).visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.downloadState).visibility = View.VISIBLE
                        if (it == DownloadState.Downloaded) {
                            itemView.findViewById<ImageView>(R.id.downloadState).setImageResource(R.drawable.success)
                        } else {
                            itemView.findViewById<ImageView>(R.id.downloadState).setImageResource(R.drawable.failure)
                        }
                    }
                }
            })

        }
        return ViewHolder(binding)
    }

}
