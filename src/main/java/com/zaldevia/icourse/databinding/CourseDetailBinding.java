/*
 * Looks up course_detail's views once at construction. On each rebind with a view model set, it
 * writes the course's name and description. The arrows and the list are only exposed as fields.
 */
package com.zaldevia.icourse.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldevia.icourse.R;
import com.zaldevia.icourse.model.CourseData;
import com.zaldevia.icourse.ui.CourseViewModel;

/**
 * Binding of layout course_detail, as the data-binding compiler makes it: the course's name and
 * description come from viewModel.course; the wares list is filled by CourseDetailView.
 */
public class CourseDetailBinding extends ViewModelBinding<CourseViewModel> {
  public final ImageView upArrow;

  public final TextView courseName;

  public final TextView courseDesc;

  public final RecyclerView coursewareList;

  public final ImageView downArrow;

  public CourseDetailBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, CourseViewModel.class);
    this.upArrow = root.findViewById(R.id.upArrow);
    this.courseName = root.findViewById(R.id.courseName);
    this.courseDesc = root.findViewById(R.id.courseDesc);
    this.coursewareList = root.findViewById(R.id.coursewareList);
    this.downArrow = root.findViewById(R.id.downArrow);
    // invalidateAll marks everything dirty and asks for a rebind, but nothing is written until a
    // view model is set.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void bindViewModel(CourseViewModel viewModel) {
    // getCourse is read again on each rebind, so the texts show the course as of the latest
    // rebind.
    CourseData course = viewModel.getCourse();
    courseName.setText(course.getName());
    courseDesc.setText(course.getDesc());
  }
}
