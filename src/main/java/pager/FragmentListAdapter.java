/*
 * Pager adapter over a list of fragments taken from a mixed page list. setViews filters and swaps
 * the list, then tells the pager to refresh. getItemPosition lets the pager drop pages whose
 * fragment is no longer listed.
 */
package pager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.routes.ViewListSource;

/**
 * Pages that are fragments, one per list entry, added to the given (child) fragment manager.
 * Entries that are not fragments are skipped.
 */
public class FragmentListAdapter extends FragmentStatePagerAdapter implements ViewListSource {
    private List<Fragment> fragments = new ArrayList<>();

    public FragmentListAdapter(List<?> pages, FragmentManager fragmentManager) {
        // Only the current page's fragment is resumed; the other pages stay at STARTED.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        setViews(pages);
    }

    @Override
    public void setViews(List<?> pages) {
        // Built aside and then swapped in, so getItem never reads a half-filled list.
        List<Fragment> list = new ArrayList<>();
        for (Object page : pages) {
            if (page instanceof Fragment) list.add((Fragment) page);
        }
        fragments = list;
        notifyDataSetChanged();
    }

    @Override
    public int getViewCount() {
        return getCount();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy that page; a fragment that is still listed reports
        // its new index.
        int index = fragments.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }
}
