/*
 * Lists coursewares in a RecyclerView and turns touches on a row into open, download or
 * swipe-to-delete actions. setCoursewares must run before rows are bound; it stores the list and
 * the local-ware map, records the first row of each typeName so that row shows a category header,
 * and refreshes the list. Each bound row gets a WareViewModel and a touch listener that drives its
 * ViewHolder through press, move and stopMove. A tap posts MRFDocEvent or DownloadStart on
 * EventBus. A leftward drag on a downloaded row snaps back on release and, if it went far enough,
 * offers a delete dialog.
 */
package com.zaldevia.icourse.ui

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.zaldevia.common.EventBus
import com.zaldevia.icourse.R
import com.zaldevia.icourse.databinding.CoursewareItemBinding
import com.zaldevia.icourse.event.DownloadStart
import com.zaldevia.icourse.event.MRFDocEvent
import com.zaldevia.icourse.misc.ICourseSingle
import com.zaldevia.icourse.model.Courseware
import com.zaldevia.icourse.model.LocalWare

/**
 * A drag must go more than 2 raw pixels left of the press point before the row slides, so a small
 * jitter still counts as a tap.
 */
private const val MOVE_THRESHOLD = 2

class CoursewaresAdapter(private val context: Context) : RecyclerView.Adapter<CoursewaresAdapter.ViewHolder>() {
    /**
     * Computed on first use as a quarter of ICourseSingle.sysInfo.width, then compared with the
     * drag distance that stopMove returns.
     */
    private val deleteThreshold by lazy { ICourseSingle.sysInfo.width/4 }
    /**
     * Keyed by courseware id and holds the caller's own map, so addLocalWare writes into that same
     * map.
     */
    private lateinit var localWares: MutableMap<Int, LocalWare>
    /**
     * Maps each typeName to the index of its first courseware, and setCategoryPositions rebuilds
     * it.
     */
    private val categoryPositions = mutableMapOf<String, Int>()
    private lateinit var coursewares: List<Courseware>
    /**
     * Set to the adapter position of the last row that was tapped without a drag.
     */
    var currentPosition = 0

    fun setCoursewares(wares: List<Courseware>, localWares: MutableMap<Int, LocalWare>) {
        this.coursewares = wares
        this.localWares = localWares
        setCategoryPositions()
        notifyDataSetChanged()
    }

    /**
     * Doesn't notify the adapter, so a row shows the new ware only when it is bound again. Calling
     * this before setCoursewares throws, because localWares is lateinit.
     */
    fun addLocalWare(localWare: LocalWare) {
        localWares[localWare.wareId] = localWare
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val courseware = coursewares[position]
        val typeName = courseware.typeName
        val localWare = localWares[courseware.id]
        // 如果所在类别的第一个坐席位置和当前位置相同 需要显示类别
        val showCategory = categoryPositions[typeName]?.let {
            it == position
        } ?: false
        val wareVM = WareViewModel(courseware, localWare, showCategory)
        holder.binding.viewModel = wareVM

        // A new listener is set on each bind and replaces the one from the row's previous item.
        val touchListener = object: View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                return when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_MOVE -> {
                        // Only downloaded wares slide. For any other ware, lastX stays at the
                        // press point and stopMove returns 0.
                        if (wareVM.getDownloaded()) {
                            holder.move(event.rawX.toInt())
                        }
                        true
                    }
                    MotionEvent.ACTION_DOWN -> {
                        holder.press(event.rawX.toInt())
                        true
                    }
                    MotionEvent.ACTION_UP -> {
                        // This must run before stopMove, because stopMove clears moved.
                        if (!holder.moved) {
                            if (wareVM.getDownloaded()) {
                                EventBus.post(MRFDocEvent(wareVM.getWarePath(), courseware.name))
                            } else {
                                EventBus.post(DownloadStart(courseware))
                            }
                            currentPosition = holder.adapterPosition
                        }
                        // Example: pressed at 800, last slid to 500, so stopMove returns 300; with
                        // a width of 1080 the threshold is 270, and the dialog opens.
                        if (holder.stopMove() > deleteThreshold) {
                            showWareDelDialog(wareVM)
                        }
                        true
                }
                    // A cancelled gesture fires no tap action, but it still restores the row and
                    // applies the same delete check.
                    MotionEvent.ACTION_CANCEL -> {
                        if (holder.stopMove() > deleteThreshold) {
                            showWareDelDialog(wareVM)
                        }
                        true
                    }
                    else -> false
                }
            }
        }
        holder.itemView.setOnTouchListener(touchListener)
    }

    override fun getItemCount(): Int = if (::coursewares.isInitialized) coursewares.size else 0

    /**
     * Holds the drag state of one row; press, move and stopMove must run in that order for each
     * gesture.
     */
    class ViewHolder(val binding: CoursewareItemBinding) : RecyclerView.ViewHolder(binding.root) {
        private var x0 = 0
        private var lastX = 0
        private var left0 = 0
        private var moving = false
        var moved = false

        fun press(x: Int) {
            // The press is ignored while a drag is under way, so the origin stays fixed.
            if (!this.moving) {
                this.x0 = x
                this.lastX = x
                val layout = itemView.findViewById<LinearLayout>(R.id.coursewareItem)
                this.left0 = layout.left
            }
        }

        fun move(x: Int) {
            val x1 = if (x<=x0) x else x0
            // Example: x0 = 800 and x = 700 give diff = -100, so leftMargin becomes left0 - 100
            // and the row shifts 100 pixels left.
            if (x < x0 - MOVE_THRESHOLD) {
                val diff = x1 - x0
                val layout = itemView.findViewById<LinearLayout>(R.id.coursewareItem)
                (layout.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = left0 + diff
                layout.requestLayout()
                this.lastX = x
                this.moved = true
                this.moving = true
            }
        }

        /**
         * Puts the margin back to left0 and returns how far left the last slide went, x0 - lastX.
         */
        fun stopMove() : Int {
            if (moving) {
                this.moving = false
            }
            if (moved) {
                val layout = itemView.findViewById<LinearLayout>(R.id.coursewareItem)
                (layout.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = left0
                layout.requestLayout()
                this.moved = false
            }
            return this.x0 - this.lastX
        }
    }

    /**
     * Relies on list order: if a type appears in two separate runs, only the first run gets a
     * header.
     */
    private fun setCategoryPositions() {
        categoryPositions.clear()
        var i = 0
        for (ware in coursewares) {
            if (!categoryPositions.contains(ware.typeName)) {
                categoryPositions[ware.typeName] = i
            }
            i += 1
        }
    }

    /**
     * Only OK deletes the local copy, through the view model; Cancel does nothing.
     */
    private fun showWareDelDialog(viewModel: WareViewModel) {
        AlertDialog.Builder(context)
            .setMessage(R.string.tip_delete_localware)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                viewModel.deleteLocalWare()
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
            }
            .show()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = DataBindingUtil.inflate<CoursewareItemBinding>(inflater, R.layout.courseware_item, parent, false)
        return ViewHolder(binding)
    }
}
