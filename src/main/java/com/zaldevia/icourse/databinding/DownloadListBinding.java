package com.zaldevia.icourse.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldevia.icourse.R;
import com.zaldevia.icourse.ui.DownloadViewModel;

/**
 * Binding of layout download_list, as the data-binding compiler makes it. The layout binds no
 * expression of viewModel: its rows come from DownloadAdapter over viewModel.items.
 */
public class DownloadListBinding extends ViewModelBinding<DownloadViewModel> {
  public final ImageView upArrow;

  public final TextView downloadTitle;

  public final RecyclerView downloadList;

  public DownloadListBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, DownloadViewModel.class);
    this.upArrow = root.findViewById(R.id.upArrow);
    this.downloadTitle = root.findViewById(R.id.downloadTitle);
    this.downloadList = root.findViewById(R.id.downloadList);
    setRootTag(root);
    invalidateAll();
  }

  /**
   * The layout binds no expression of viewModel, so there is nothing to apply.
   */
  @Override
  protected void bindViewModel(DownloadViewModel viewModel) {
  }
}
