package com.zaldevia.icourse.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.zaldevia.icourse.R;
import com.zaldevia.icourse.misc.BindAdaptersKt;
import com.zaldevia.icourse.model.Courseware;
import com.zaldevia.icourse.ui.WareViewModel;

/**
 * Binding of layout courseware_item, as the data-binding compiler makes it: the category header
 * shows when viewModel.categoryVisible (app:visible), the icon follows viewModel.wareIconRes
 * (app:imageRes), the name is viewModel.courseware.name and the new mark shows for a new ware.
 */
public class CoursewareItemBinding extends ViewModelBinding<WareViewModel> {
  public final TextView category;

  public final LinearLayout coursewareItem;

  public final ImageView wareIcon;

  public final TextView wareName;

  public final TextView wareNew;

  public CoursewareItemBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, WareViewModel.class);
    this.category = root.findViewById(R.id.category);
    this.coursewareItem = root.findViewById(R.id.coursewareItem);
    this.wareIcon = root.findViewById(R.id.wareIcon);
    this.wareName = root.findViewById(R.id.wareName);
    this.wareNew = root.findViewById(R.id.wareNew);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void bindViewModel(WareViewModel viewModel) {
    Courseware courseware = viewModel.getCourseware();
    BindAdaptersKt.setVisibility(category, viewModel.getCategoryVisible());
    category.setText(courseware.getTypeName());
    BindAdaptersKt.setImageRes(wareIcon, viewModel.getWareIconRes());
    wareName.setText(courseware.getName());
    BindAdaptersKt.setVisibility(wareNew, courseware.getNewFlag());
  }
}
