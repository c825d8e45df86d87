/*
 * Supplies three IndexFragment pages, built once in the constructor, and tracks which one is
 * primary. The first page is the level listener, and the levels it reports are handed on as area
 * codes to the second and third pages. Each change of primary page hides the previous page's ads
 * and shows the new page's. setCurrentVisible applies the same switch to the current page alone.
 */
package com.dradenix.index;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class IndexPagerAdapter extends FragmentPagerAdapter implements OnGetLevelListener {

    private final ArrayList<IndexFragment> fragments = new ArrayList<>();
    public IndexFragment currentFragment;

    public IndexPagerAdapter(FragmentManager fm, String indexType, String level, String title, String sense) {
        super(fm);
        for (int i = 0; i < 3; i++) {
            IndexFragment fragment = IndexFragment.newInstance(i, indexType, level, title, sense);
            if (i == 0) {
                fragment.setLevelListener(this);
            }
            fragments.add(fragment);
        }
    }

    private void setFragmentVisible(boolean visible, IndexFragment fragment) {
        if (fragment != null) {
            fragment.updateAllAdVisibility(visible);
        }
    }

    @Override
    public IndexFragment getItem(int pos) {
        return fragments.get(pos);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public void onLevelResult(String todayLevel, String tomorrowLevel) {
        // todayLevel goes to page 1 and tomorrowLevel to page 2; the size check skips the update
        // unless the list holds exactly three pages.
        if (null != fragments && fragments.size() == 3) {
            fragments.get(1).setAreaCode(todayLevel);
            fragments.get(2).setAreaCode(tomorrowLevel);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        IndexFragment fragment = (IndexFragment) object;
        // Runs only when the primary page changes, so repeated calls for the same page do not
        // toggle ads. currentFragment is null before the first call, and setFragmentVisible
        // ignores a null fragment.
        if (fragment != currentFragment) {
            setFragmentVisible(false, currentFragment);
            currentFragment = fragment;
            setFragmentVisible(true, currentFragment);
        }
    }

    public void setCurrentVisible(boolean visible) {
        if (currentFragment != null) {
            currentFragment.updateAllAdVisibility(visible);
        }
    }

}
