package kotlinx.android.synthetic.main.course_detail.view

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zaldevia.icourse.R

/**
 * The views of layout course_detail looked up under its inflated root, as Kotlin Android
 * Extensions would make them.
 */
val View.coursewareList: RecyclerView
    get() = findViewById(R.id.coursewareList)

val View.upArrow: ImageView
    get() = findViewById(R.id.upArrow)

val View.downArrow: ImageView
    get() = findViewById(R.id.downArrow)
