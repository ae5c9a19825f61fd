package com.zaldevia.icourse.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zaldevia.icourse.BR;

/**
 * What the bindings of the layouts with the one variable viewModel share, as the data-binding
 * compiler makes it for each: the variable, its dirty flags and the start of executeBindings. A
 * binding applies the view model's expressions in bindViewModel, which runs only while a view
 * model is set.
 */
public abstract class ViewModelBinding<VM> extends ViewDataBinding {
  private final Class<VM> mViewModelClass;

  private VM mViewModel;

  /**
   * Bit 0x1: viewModel changed; bit 0x2: everything (set by invalidateAll).
   */
  private long mDirtyFlags = -1L;

  protected ViewModelBinding(DataBindingComponent bindingComponent, View root,
      Class<VM> viewModelClass) {
    super(bindingComponent, root, 0);
    this.mViewModelClass = viewModelClass;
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
      setViewModel(mViewModelClass.cast(variable));
      return true;
    }
    return false;
  }

  public void setViewModel(VM viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  public VM getViewModel() {
    return mViewModel;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected final void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    VM viewModel = mViewModel;
    if ((dirtyFlags & 0x3L) != 0 && viewModel != null) {
      bindViewModel(viewModel);
    }
  }

  /**
   * Applies the layout's expressions of viewModel to its views.
   */
  protected abstract void bindViewModel(VM viewModel);
}
