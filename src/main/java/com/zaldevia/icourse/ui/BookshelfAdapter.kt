/*
 * Binds a CourseData array to bookshelf item views, wrapping each item in a CourseViewModel.
 * Clicking an item hands its view and view model to CourseDetailView.
 */
package com.zaldevia.icourse.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.zaldevia.icourse.R
import com.zaldevia.icourse.databinding.BookshelfItemBinding
import com.zaldevia.icourse.model.CourseData

const val BOOK_HEIGHT = 150
const val BOOK_WIDTH =108

@SuppressLint("ClickableViewAccessibility")
class BookshelfAdapter(private val courseDetail: CourseDetailView)
    : RecyclerView.Adapter<BookshelfAdapter.ViewHolder>() {
    /**
     * Stays uninitialized until setCourses runs, so getItemCount reports 0 before then.
     */
    private lateinit var courses: Array<CourseData>

    class ViewHolder(val binding: BookshelfItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = courses[position]
        // A fresh view model is built on every bind, including when a recycled holder is reused.
        CourseViewModel(data).let { viewModel ->
            holder.binding.viewModel = viewModel
            holder.itemView.run {
                setOnClickListener {
                    // Inside run, this is the item view, so the detail view gets the clicked item
                    // view.
                    courseDetail.show(this, viewModel)
                }

            }
        }
    }


    override fun getItemCount() = if (::courses.isInitialized) courses.size else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        DataBindingUtil.inflate<BookshelfItemBinding>(
            LayoutInflater.from(parent.context),
            R.layout.bookshelf_item, parent, false
        ).let {
            return ViewHolder(it)
        }
    }

    fun setCourses(courses: Array<CourseData>) {
        this.courses = courses
        // Refreshes every row, because the whole array may have changed.
        notifyDataSetChanged()
    }


}
