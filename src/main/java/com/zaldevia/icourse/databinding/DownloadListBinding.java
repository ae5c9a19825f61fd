package com.zaldevia.icourse.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldevia.icourse.BR;
import com.zaldevia.icourse.R;
import com.zaldevia.icourse.ui.DownloadViewModel;

/**
 * Binding of layout download_list, as the data-binding compiler makes it. The layout binds no
 * expression of viewModel: its rows come from DownloadAdapter over viewModel.items.
 */
public class DownloadListBinding extends ViewDataBinding {
  public final ImageView upArrow;

  public final TextView downloadTitle;

  public final RecyclerView downloadList;

  private DownloadViewModel mViewModel;

  /**
   * Bit 0x1: viewModel changed; bit 0x2: everything (set by invalidateAll).
   */
  private long mDirtyFlags = -1L;

  public DownloadListBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    this.upArrow = root.findViewById(R.id.upArrow);
    this.downloadTitle = root.findViewById(R.id.downloadTitle);
    this.downloadList = root.findViewById(R.id.downloadList);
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
      setViewModel((DownloadViewModel) variable);
      return true;
    }
    return false;
  }

  public void setViewModel(DownloadViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  public DownloadViewModel getViewModel() {
    return mViewModel;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
