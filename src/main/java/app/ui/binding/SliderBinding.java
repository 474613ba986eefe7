/*
 * Binds the slider layout: a HorizontalScrollView of tabs, a LinearLayout indicator container and
 * a WrappingViewPager, under a LinearLayout root. inflate creates the tree and calls bind, which
 * finds the three by ID in order and throws naming the first absent; the root itself is not
 * exposed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.HorizontalScrollView;
import com.calvalio.droid.shared.ui.WrappingViewPager;

import androidx.viewbinding.ViewBindings;

public final class SliderBinding {
  @NonNull
  public final HorizontalScrollView horizontalTabs;

  @NonNull
  public final LinearLayout indicatorContainer;

  @NonNull
  public final WrappingViewPager viewPager;

  private SliderBinding(@NonNull LinearLayout rootView,
      @NonNull HorizontalScrollView horizontalTabs,
      @NonNull LinearLayout indicatorContainer, @NonNull WrappingViewPager viewPager) {
    this.horizontalTabs = horizontalTabs;
    this.indicatorContainer = indicatorContainer;
    this.viewPager = viewPager;
  }

  @NonNull
  public static SliderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout parameters only; addView attaches the root afterward and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SliderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.horizontalTabs;
      // HorizontalScrollView is the project's own class from the shared ui package, not
      // android.widget's, so the tabs view in the layout must be that class or the assignment
      // throws ClassCastException.
      HorizontalScrollView horizontalTabs = ViewBindings.findChildViewById(rootView, id);
      if (horizontalTabs == null) {
        break missingId;
      }

      id = R.id.indicatorContainer;
      LinearLayout indicatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (indicatorContainer == null) {
        break missingId;
      }

      id = R.id.viewPager;
      WrappingViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The LinearLayout cast runs only once all three views are found.
      return new SliderBinding((LinearLayout) rootView, horizontalTabs, indicatorContainer,
          viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
