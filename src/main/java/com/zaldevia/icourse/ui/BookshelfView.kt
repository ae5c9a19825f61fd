/*
 * A RecyclerView that tiles a shelf background bitmap from top to bottom behind its children.
 */
package com.zaldevia.icourse.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.zaldevia.common.extension.dp
import com.zaldevia.icourse.R

class BookshelfView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {

    private val backBmp = BitmapFactory.decodeResource(resources, R.drawable.bookshelf)

    override fun dispatchDraw(canvas: Canvas) {
        // For example, a 500dp-tall view draws tiles at 0, 160, 320 and 480dp.
        val delta = 160.dp //bg bitmap height
        val bmp = Bitmap.createScaledBitmap(backBmp, width, delta, true)
        var i = 0
        while (i < height) {
            canvas.drawBitmap(bmp, 0f, i.toFloat(), null)
            i += delta
        }
        // Called last so the items draw on top of the shelves.
        super.dispatchDraw(canvas)
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(
            widthSpec, MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE shr 2,
                MeasureSpec.AT_MOST
            )
        );
    }
}
