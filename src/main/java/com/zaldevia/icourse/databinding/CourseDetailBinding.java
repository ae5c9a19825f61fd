package com.zaldevia.icourse.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldevia.icourse.BR;
import com.zaldevia.icourse.R;
import com.zaldevia.icourse.model.CourseData;
import com.zaldevia.icourse.ui.CourseViewModel;

/**
 * Binding of layout course_detail, as the data-binding compiler makes it: the course's name and
 * description come from viewModel.course; the wares list is filled by CourseDetailView.
 */
public class CourseDetailBinding extends ViewDataBinding {
  public final ImageView upArrow;

  public final TextView courseName;

  public final TextView courseDesc;

  public final RecyclerView coursewareList;

  public final ImageView downArrow;

  private CourseViewModel mViewModel;

  /**
   * Bit 0x1: viewModel changed; bit 0x2: everything (set by invalidateAll).
   */
  private long mDirtyFlags = -1L;

  public CourseDetailBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    this.upArrow = root.findViewById(R.id.upArrow);
    this.courseName = root.findViewById(R.id.courseName);
    this.courseDesc = root.findViewById(R.id.courseDesc);
    this.coursewareList = root.findViewById(R.id.coursewareList);
    this.downArrow = root.findViewById(R.id.downArrow);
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
      courseName.setText(course.getName());
      courseDesc.setText(course.getDesc());
    }
  }
}
