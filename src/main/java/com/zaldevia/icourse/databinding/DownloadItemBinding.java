package com.zaldevia.icourse.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.zaldevia.icourse.R;
import com.zaldevia.icourse.misc.BindAdaptersKt;
import com.zaldevia.icourse.ui.DownloadItemViewModel;

/**
 * Binding of layout download_item, as the data-binding compiler makes it: the progress bar
 * follows viewModel.progress (app:mutableProgress); DownloadAdapter sets the name and the state
 * icon itself.
 */
public class DownloadItemBinding extends ViewModelBinding<DownloadItemViewModel> {
  public final TextView coursewareName;

  public final ProgressBar downloadProgress;

  public final ImageView downloadState;

  public DownloadItemBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, DownloadItemViewModel.class);
    this.coursewareName = root.findViewById(R.id.coursewareName);
    this.downloadProgress = root.findViewById(R.id.downloadProgress);
    this.downloadState = root.findViewById(R.id.downloadState);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void bindViewModel(DownloadItemViewModel viewModel) {
    BindAdaptersKt.setMutableProgress(downloadProgress, viewModel.getProgress());
  }
}
