package com.zaldevia.icourse.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zaldevia.icourse.BR;
import com.zaldevia.icourse.R;
import com.zaldevia.icourse.misc.BindAdaptersKt;
import com.zaldevia.icourse.ui.BookshelfView;
import com.zaldevia.icourse.ui.ShelfViewModel;

/**
 * Binding of layout shelf_activity, as the data-binding compiler makes it: the loading indicator
 * follows viewModel.loading (app:mutableVisible).
 */
public class ShelfActivityBinding extends ViewDataBinding {
  public final LinearLayout rootLayout;

  public final Toolbar toolbar;

  public final TextView headTitle;

  public final BookshelfView bookshelf;

  public final ProgressBar loading;

  private ShelfViewModel mViewModel;

  /**
   * Bit 0x1: viewModel changed; bit 0x2: everything (set by invalidateAll).
   */
  private long mDirtyFlags = -1L;

  public ShelfActivityBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    this.rootLayout = (LinearLayout) root;
    this.toolbar = root.findViewById(R.id.toolbar);
    this.headTitle = root.findViewById(R.id.headTitle);
    this.bookshelf = root.findViewById(R.id.bookshelf);
    this.loading = root.findViewById(R.id.loading);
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
      setViewModel((ShelfViewModel) variable);
      return true;
    }
    return false;
  }

  public void setViewModel(ShelfViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  public ShelfViewModel getViewModel() {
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
    ShelfViewModel viewModel = mViewModel;
    if ((dirtyFlags & 0x3L) != 0 && viewModel != null) {
      BindAdaptersKt.setMutableVisibility(loading, viewModel.getLoading());
    }
  }
}
