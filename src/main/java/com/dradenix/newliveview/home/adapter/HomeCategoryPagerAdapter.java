/*
 * Feeds a pager with fragments given up front, binding each one to the category at the same index
 * when the pager asks for it. Setting the category list later is what makes pages appear, because
 * the count stays zero until both lists exist.
 */
package com.dradenix.newliveview.home.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dradenix.http.snsforum.entity.HomePageInfo;
import com.dradenix.newliveview.home.ui.HomeCategoryItemFragment;
import com.dradenix.recyclerviewpager.FragmentStatePagerAdapter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

import java.util.List;

public class HomeCategoryPagerAdapter extends FragmentStatePagerAdapter {

    private List<HomePageInfo.Category> categories;
    private List<HomeCategoryItemFragment> fragments;

    public HomeCategoryPagerAdapter(FragmentManager fm, List<HomeCategoryItemFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getItemCount() {
        // The count follows the fragment list, so the category list must be at least as long or
        // getItem will go out of bounds.
        return (this.fragments != null && categories != null) ? this.fragments.size() : 0;
    }

    @Override
    public Fragment getItem(int position, Fragment.SavedState state) {
        // The same fragment instance is handed back each time, and the saved state is ignored; its
        // data is reset and the category statistics event fires on every request.
        HomeCategoryItemFragment itemFragment = this.fragments.get(position);
        HomePageInfo.Category category = categories.get(position);
        itemFragment.setData(category.id(), category.title(), category.picture_list);
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_PICTURE_CATEGORYL, "" + category.id());


        return itemFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (categories != null && categories.size() > position)
            return categories.get(position).name;
        else
            return "";
    }

    /**
     * The refresh lets the pager re-read a count that was zero before any categories arrived.
     */
    public void setCategories(List<HomePageInfo.Category> categories) {
        this.categories = categories;
        this.notifyDataSetChanged();
    }
}
