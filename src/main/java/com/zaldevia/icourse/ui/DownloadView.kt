/*
 * Shows the download list in a popup that drops below an anchor view, with an arrow pointing at
 * the anchor. The adapter shares the view model's list, so download() adds the courseware to that
 * list and then reports the insert at position 0. A layout listener recomputes the arrow's margin
 * after each layout pass.
 */
package com.zaldevia.icourse.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.zaldevia.common.extension.dp
import com.zaldevia.icourse.R
import com.zaldevia.icourse.databinding.DownloadListBinding
import com.zaldevia.icourse.misc.ICourseSingle
import com.zaldevia.icourse.model.Courseware

class DownloadView(layoutId: Int, parent: ViewGroup, private val anchor: View) {
    private val binding = DataBindingUtil.inflate<DownloadListBinding>(LayoutInflater.from(parent.context), layoutId, parent, false)
    private val viewModel = DownloadViewModel()
    private val popView = binding.root
    /**
     * Width is two thirds of the shorter screen side and height is the whole shorter side, so a
     * 1080 by 1920 screen gives 720 by 1080.
     */
    private val popup = PopupWindow(popView,
        (Math.min(ICourseSingle.sysInfo.width, ICourseSingle.sysInfo.height) * 2 / 3),
        (Math.min(ICourseSingle.sysInfo.width, ICourseSingle.sysInfo.height)))
    private val arrow = popView.findViewById<ImageView>(R.id.upArrow)
    private val adapter = DownloadAdapter(viewModel.items)

    init {
        binding.viewModel = viewModel
        popup.isOutsideTouchable = true
        popup.isFocusable = true
        popView.viewTreeObserver.addOnGlobalLayoutListener {
            adjustArrowPos()
        }
        popView.findViewById<RecyclerView>(R.id.downloadList).addItemDecoration(DividerItemDecoration(parent.context, DividerItemDecoration.VERTICAL))
        popView.findViewById<RecyclerView>(R.id.downloadList).adapter = adapter
    }
    fun show(){
        popup.showAsDropDown(anchor)
        // Moves the shown popup by a y offset of (-8).dp and keeps its current size.
        popup.update(anchor, 0, (-8).dp, popup.width, popup.height)
    }

    /**
     * 弹出PopView的时候调整POP view的箭头位置，确保它达到预期效果
     */
    private fun adjustArrowPos() {
        val location = IntArray(2)
        popView.getLocationOnScreen(location)
        val popLeft = location[0]
        anchor.getLocationOnScreen(location)
        val viewLeft = location[0]
        val layoutParams = arrow.layoutParams as ViewGroup.MarginLayoutParams
        // Centres the arrow under the anchor: with the anchor at 300 and 48 wide, the popup at 100
        // and a 24-wide arrow, the margin is 200 + 12 = 212.
        layoutParams.leftMargin = viewLeft - popLeft + (anchor.width - arrow.width) / 2
        arrow.requestLayout()
    }

    fun dismiss() {
        popup.dismiss()
    }

    fun download(courseware: Courseware){
        show()
        viewModel.addCourseware(courseware)
        // Position 0 matches addCourseware, which puts the new item first.
        adapter.notifyItemInserted(0)
    }
}
