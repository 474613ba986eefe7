/*
 * Pager adapter whose pages are ready-made View objects held in a list. instantiateItem adds a
 * page's view to the container, destroyItem removes it, and the view itself serves as the page's
 * key object.
 */
package app.routes;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter implements ViewListSource {
	private List<View> views = new ArrayList<>();

	public ViewListPagerAdapter(List<?> list) {
		for (Object o : list) {
			// Non-View entries are dropped without notice, so the page count can be smaller than
			// the list's size.
			if (o instanceof View) views.add((View) o);
		}
	}

	@Override
	public void setViews(List<?> views) {
		// Unlike the constructor, this keeps the caller's list itself without filtering. Later
		// changes to that list show up once the pager is notified.
		this.views = (List<View>) views;
		notifyDataSetChanged();
	}

	@Override
	public int getViewCount() {
		return getCount();
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public int getItemPosition(@NonNull Object object) {
		// Linear search by equals. A view that moved gets its new index, so the pager keeps its
		// page instead of rebuilding it.
		for (int i = 0; i < views.size(); i++) {
			if (object.equals(views.get(i))) {
				return i;
			}
		}
		// Unknown objects report POSITION_NONE, so the pager removes them.
		return POSITION_NONE;
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		var view = views.get(position);
		// Each page is added with wrap_content for both width and height.
		container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
		// A page matches only the view instantiateItem returned for it.
		return view.equals(o);
	}
}
