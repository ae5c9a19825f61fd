/*
 * Turns a data-binding layout into its generated binding. getDataBinder picks the binding class by
 * layout resource id and builds it over the inflated root view. getLayoutId resolves a root view's
 * tag to that id through LAYOUT_TAGS, and convertBrIdToString names a BR variable id. Only the six
 * icourse layouts are known; any other id or tag gives null or 0.
 */
package androidx.databinding;

import android.view.View;

import com.zaldevia.icourse.BR;
import com.zaldevia.icourse.R;
import com.zaldevia.icourse.databinding.BookshelfItemBinding;
import com.zaldevia.icourse.databinding.CourseDetailBinding;
import com.zaldevia.icourse.databinding.CoursewareItemBinding;
import com.zaldevia.icourse.databinding.DownloadItemBinding;
import com.zaldevia.icourse.databinding.DownloadListBinding;
import com.zaldevia.icourse.databinding.ShelfActivityBinding;

import java.util.HashMap;

/**
 * The mapper DataBindingUtil loads by this name: it makes the binding of each data-binding layout
 * for the view inflated from it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keys are root-view tags of the form layout/<name>_0, one per layout, filled once in the static
   * block.
   */
  private static final HashMap<String, Integer> LAYOUT_TAGS = new HashMap<>();

  static {
    LAYOUT_TAGS.put("layout/shelf_activity_0", R.layout.shelf_activity);
    LAYOUT_TAGS.put("layout/bookshelf_item_0", R.layout.bookshelf_item);
    LAYOUT_TAGS.put("layout/course_detail_0", R.layout.course_detail);
    LAYOUT_TAGS.put("layout/courseware_item_0", R.layout.courseware_item);
    LAYOUT_TAGS.put("layout/download_list_0", R.layout.download_list);
    LAYOUT_TAGS.put("layout/download_item_0", R.layout.download_item);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id outside the six layouts falls through to null.
    if (layoutId == R.layout.shelf_activity) {
      return new ShelfActivityBinding(component, view);
    } else if (layoutId == R.layout.bookshelf_item) {
      return new BookshelfItemBinding(component, view);
    } else if (layoutId == R.layout.course_detail) {
      return new CourseDetailBinding(component, view);
    } else if (layoutId == R.layout.courseware_item) {
      return new CoursewareItemBinding(component, view);
    } else if (layoutId == R.layout.download_list) {
      return new DownloadListBinding(component, view);
    } else if (layoutId == R.layout.download_item) {
      return new DownloadItemBinding(component, view);
    }
    return null;
  }

  /**
   * For layouts whose root is a merge tag; none of the data-binding layouts has one.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null or unknown tag gives 0, meaning no layout.
    if (tag == null) {
      return 0;
    }
    Integer layoutId = LAYOUT_TAGS.get(tag);
    return layoutId == null ? 0 : layoutId;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only _all and viewModel have names; any other id gives null.
    if (localId == BR._all) {
      return "_all";
    } else if (localId == BR.viewModel) {
      return "viewModel";
    }
    return null;
  }
}
