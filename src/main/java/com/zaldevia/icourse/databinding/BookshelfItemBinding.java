package com.zaldevia.icourse.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zaldevia.icourse.BR;
import com.zaldevia.icourse.R;
import com.zaldevia.icourse.misc.BindAdaptersKt;
import com.zaldevia.icourse.model.CourseData;
import com.zaldevia.icourse.ui.CourseViewModel;

/**
 * Binding of layout bookshelf_item, as the data-binding compiler makes it: the cover comes from
 * viewModel.course.imageUrl (app:imageUrl, with the placeholder on error) and the name from
 * viewModel.course.name.
 */
public class BookshelfItemBinding extends ViewDataBinding {
  public final ImageView bookCover;

  public final TextView bookName;

  private CourseViewModel mViewModel;

  /**
   * Bit 0x1: viewModel changed; bit 0x2: everything (set by invalidateAll).
   */
  private long mDirtyFlags = -1L;

  public BookshelfItemBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    this.bookCover = root.findViewById(R.id.bookCover);
    this.bookName = root.findViewById(R.id.bookName);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (BR.viewModel == variableId) {
      setViewModel((CourseViewModel) variable);
      return true;
    }
    return false;
  }

  public void setViewModel(CourseViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  public CourseViewModel getViewModel() {
    return mViewModel;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    CourseViewModel viewModel = mViewModel;
    if ((dirtyFlags & 0x3L) != 0 && viewModel != null) {
      CourseData course = viewModel.getCourse();
      BindAdaptersKt.setImageUrl(bookCover, course.getImageUrl(),
          getDrawableFromResource(bookCover, R.drawable.icourse_book_placeholder));
      bookName.setText(course.getName());
    }
  }
}
