/*
 * Shows a popup window listing a course's coursewares next to an anchor view, with an arrow
 * pointing back at the anchor. The popup and its list are built once in the constructor and
 * reused. Each call to show swaps in a new view model, feeds its courseware LiveData into the
 * adapter, and positions the window. After layout, adjustArrowPos picks the up or down arrow and
 * centers it on the anchor.
 */
package com.zaldevia.icourse.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.View
import android.widget.PopupWindow
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import com.zaldevia.common.extension.dp
import com.zaldevia.common.extension.lifecycleOwner
import com.zaldevia.icourse.databinding.CourseDetailBinding
import com.zaldevia.icourse.misc.ICourseSingle
import com.zaldevia.icourse.model.LocalWare
import kotlinx.android.synthetic.main.course_detail.view.*
import kotlin.math.min

class CourseDetailView(layoutId: Int, parent: ViewGroup) {
    private val waresAdapter = CoursewaresAdapter(parent.context)
    private val binding: CourseDetailBinding
    private val popView: View
    private val popup: PopupWindow

    init {
        val sysInfo = ICourseSingle.sysInfo
        // The popup is square, three quarters of the shorter screen side: for 1080x1920 that is
        // 810x810.
        val pw = min(sysInfo.width, sysInfo.height) * 3 / 4
        binding = DataBindingUtil.inflate(LayoutInflater.from(parent.context), layoutId, parent, false)
        popView = binding.root
        popup = PopupWindow(popView, pw, pw)
        popup.isOutsideTouchable = true
        // Being focusable and touchable outside lets a tap outside the window dismiss the popup.
        popup.isFocusable = true
        popView.coursewareList.addItemDecoration(DividerItemDecoration(parent.context, DividerItemDecoration.VERTICAL))
        popView.coursewareList.adapter = waresAdapter
    }

    fun show(anchorView: View, viewModel: CourseViewModel) {
        // The course shown before stops feeding the list, so a late load of it can't replace
        // this course's wares.
        binding.viewModel?.coursewares?.removeObservers(popView.lifecycleOwner!!)
        binding.viewModel = viewModel
        viewModel.coursewares.observe(popView.lifecycleOwner!!, Observer { cwList ->
            cwList?.let {
                waresAdapter.setCoursewares(it, viewModel.localWares)
            }
        })

        // The arrow margin needs the popup's on-screen position, which is known only after layout.
        // The listener removes itself so it runs once per show.
        popView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                adjustArrowPos(anchorView)
                popView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        popup.showAsDropDown(anchorView)
        // isAboveAnchor is settled only once showAsDropDown has placed the window, so the vertical
        // offset is picked after showing and then applied through update.
        val offY = if (popup.isAboveAnchor) 18.dp else -16.dp
        popup.update(anchorView, 0, offY, popup.width, popup.height)
    }

    fun adjustArrowPos(anchorView: View) {
        popView.upArrow.visibility = if (popup.isAboveAnchor) View.INVISIBLE else View.VISIBLE
        popView.downArrow.visibility = if (popup.isAboveAnchor) View.VISIBLE else View.INVISIBLE
        val arrowView = if (popup.isAboveAnchor) popView.downArrow else popView.upArrow
        val pos = IntArray(2)
        popView.getLocationOnScreen(pos)
        val popLeft = pos[0]
        anchorView.getLocationOnScreen(pos)
        val anchorLeft = pos[0]
        val mlp = arrowView.layoutParams as ViewGroup.MarginLayoutParams
        // This puts the arrow under the anchor's center. For example, an anchor at x=300, the
        // popup at x=100, an anchor 80 wide and an arrow 20 wide give 200 + 30 = 230.
        mlp.leftMargin = anchorLeft - popLeft + (anchorView.width - arrowView.width) / 2
        arrowView.requestLayout()
    }

    fun updateCourseware(localWare: LocalWare) {
        waresAdapter.addLocalWare(localWare)
        // Only the adapter's current row is redrawn, so the new local ware must belong to that
        // row.
        waresAdapter.notifyItemChanged(waresAdapter.currentPosition)
    }

    fun dismiss() = popup.dismiss()
}
