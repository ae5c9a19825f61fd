package com.zaldevia.icourse.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zaldevia.icourse.BR;
import com.zaldevia.icourse.R;
import com.zaldevia.icourse.misc.BindAdaptersKt;
import com.zaldevia.icourse.ui.DownloadItemViewModel;

/**
 * Binding of layout download_item, as the data-binding compiler makes it: the progress bar
 * follows viewModel.progress (app:mutableProgress); DownloadAdapter sets the name and the state
 * icon itself.
 */
public class DownloadItemBinding extends ViewDataBinding {
  public final TextView coursewareName;

  public final ProgressBar downloadProgress;

  public final ImageView downloadState;

  private DownloadItemViewModel mViewModel;

  /**
   * Bit 0x1: viewModel changed; bit 0x2: everything (set by invalidateAll).
   */
  private long mDirtyFlags = -1L;

  public DownloadItemBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    this.coursewareName = root.findViewById(R.id.coursewareName);
    this.downloadProgress = root.findViewById(R.id.downloadProgress);
    this.downloadState = root.findViewById(R.id.downloadState);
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
      setViewModel((DownloadItemViewModel) variable);
      return true;
    }
    return false;
  }

  public void setViewModel(DownloadItemViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  public DownloadItemViewModel getViewModel() {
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
    DownloadItemViewModel viewModel = mViewModel;
    if ((dirtyFlags & 0x3L) != 0 && viewModel != null) {
      BindAdaptersKt.setMutableProgress(downloadProgress, viewModel.getProgress());
    }
  }
}
