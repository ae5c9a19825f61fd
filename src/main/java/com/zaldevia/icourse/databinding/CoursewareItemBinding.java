package com.zaldevia.icourse.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zaldevia.icourse.BR;
import com.zaldevia.icourse.R;
import com.zaldevia.icourse.misc.BindAdaptersKt;
import com.zaldevia.icourse.model.Courseware;
import com.zaldevia.icourse.ui.WareViewModel;

/**
 * Binding of layout courseware_item, as the data-binding compiler makes it: the category header
 * shows when viewModel.categoryVisible (app:visible), the icon follows viewModel.wareIconRes
 * (app:imageRes), the name is viewModel.courseware.name and the new mark shows for a new ware.
 */
public class CoursewareItemBinding extends ViewDataBinding {
  public final TextView category;

  public final LinearLayout coursewareItem;

  public final ImageView wareIcon;

  public final TextView wareName;

  public final TextView wareNew;

  private WareViewModel mViewModel;

  /**
   * Bit 0x1: viewModel changed; bit 0x2: everything (set by invalidateAll).
   */
  private long mDirtyFlags = -1L;

  public CoursewareItemBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    this.category = root.findViewById(R.id.category);
    this.coursewareItem = root.findViewById(R.id.coursewareItem);
    this.wareIcon = root.findViewById(R.id.wareIcon);
    this.wareName = root.findViewById(R.id.wareName);
    this.wareNew = root.findViewById(R.id.wareNew);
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
      setViewModel((WareViewModel) variable);
      return true;
    }
    return false;
  }

  public void setViewModel(WareViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  public WareViewModel getViewModel() {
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
    WareViewModel viewModel = mViewModel;
    if ((dirtyFlags & 0x3L) != 0 && viewModel != null) {
      Courseware courseware = viewModel.getCourseware();
      BindAdaptersKt.setVisibility(category, viewModel.getCategoryVisible());
      category.setText(courseware.getTypeName());
      BindAdaptersKt.setImageRes(wareIcon, viewModel.getWareIconRes());
      wareName.setText(courseware.getName());
      BindAdaptersKt.setVisibility(wareNew, courseware.getNewFlag());
    }
  }
}
