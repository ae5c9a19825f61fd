/*
 * Looks up the shelf screen's views from the inflated root. Once a view model is set, it hands the
 * model's loading LiveData to setMutableVisibility, so the progress bar keeps tracking it.
 */
package com.zaldevia.icourse.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import com.zaldevia.icourse.R;
import com.zaldevia.icourse.misc.BindAdaptersKt;
import com.zaldevia.icourse.ui.BookshelfView;
import com.zaldevia.icourse.ui.ShelfViewModel;

/**
 * Binding of layout shelf_activity, as the data-binding compiler makes it: the loading indicator
 * follows viewModel.loading (app:mutableVisible).
 */
public class ShelfActivityBinding extends ViewModelBinding<ShelfViewModel> {
  public final LinearLayout rootLayout;

  public final Toolbar toolbar;

  public final TextView headTitle;

  public final BookshelfView bookshelf;

  public final ProgressBar loading;

  public ShelfActivityBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, ShelfViewModel.class);
    // The root itself is the LinearLayout; a layout with another root type fails this cast.
    this.rootLayout = (LinearLayout) root;
    this.toolbar = root.findViewById(R.id.toolbar);
    this.headTitle = root.findViewById(R.id.headTitle);
    this.bookshelf = root.findViewById(R.id.bookshelf);
    this.loading = root.findViewById(R.id.loading);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void bindViewModel(ShelfViewModel viewModel) {
    // Only loading is bound; the toolbar, title and bookshelf are just exposed as fields.
    BindAdaptersKt.setMutableVisibility(loading, viewModel.getLoading());
  }
}
