package com.zaldevia.icourse.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.zaldevia.icourse.R;
import com.zaldevia.icourse.misc.BindAdaptersKt;
import com.zaldevia.icourse.model.CourseData;
import com.zaldevia.icourse.ui.CourseViewModel;

/**
 * Binding of layout bookshelf_item, as the data-binding compiler makes it: the cover comes from
 * viewModel.course.imageUrl (app:imageUrl, with the placeholder on error) and the name from
 * viewModel.course.name.
 */
public class BookshelfItemBinding extends ViewModelBinding<CourseViewModel> {
  public final ImageView bookCover;

  public final TextView bookName;

  public BookshelfItemBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, CourseViewModel.class);
    this.bookCover = root.findViewById(R.id.bookCover);
    this.bookName = root.findViewById(R.id.bookName);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void bindViewModel(CourseViewModel viewModel) {
    CourseData course = viewModel.getCourse();
    BindAdaptersKt.setImageUrl(bookCover, course.getImageUrl(),
        getDrawableFromResource(bookCover, R.drawable.icourse_book_placeholder));
    bookName.setText(course.getName());
  }
}
