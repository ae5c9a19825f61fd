package kotlinx.android.synthetic.main.shelf_activity

import android.app.Activity
import com.zaldevia.icourse.R
import com.zaldevia.icourse.ui.BookshelfView

/**
 * The views of layout shelf_activity that its activity names directly, as Kotlin Android
 * Extensions would make them.
 */
val Activity.bookshelf: BookshelfView
    get() = findViewById(R.id.bookshelf)
