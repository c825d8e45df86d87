/*
 * Binds the category row: on each bind it makes one HomeCategoryItemFragment per category, sets
 * them in a new pager adapter and ties the tab indicator to the pager. The list supplies the
 * categories, the row visibility and the fragment manager before binding.
 */
package com.dradenix.newliveview.home.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.snsforum.entity.HomePageInfo;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.view.RecyclerPagerIndicator;
import com.dradenix.newliveview.home.adapter.HomeCategoryPagerAdapter;
import com.dradenix.newliveview.home.ui.HomeCategoryItemFragment;
import com.dradenix.recyclerviewpager.RecyclerViewPager;
import com.dradenix.tool.DeviceTool;

import java.util.ArrayList;
import java.util.List;

/**
 * The category row: a tab per category over a pager of its pictures (HomeCategoryItemFragment).
 */
public class CategoryItemPresenter extends AbsHomePresenter<ITextPictureCallback> {

    private final FragmentManager fragmentManager;
    private List<HomePageInfo.Category> categories;
    /**
     * Defaults to visible until the list says otherwise.
     */
    private boolean categoryVisible = true;
    private RecyclerView parentList;

    public CategoryItemPresenter(Context context, ITextPictureCallback callback, FragmentManager fragmentManager) {
        super(context, callback);
        this.fragmentManager = fragmentManager;
    }

    public void setCategoryVisible(boolean categoryVisible) {
        this.categoryVisible = categoryVisible;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.parentList = recyclerView;
    }

    public void setCategoryList(List<HomePageInfo.Category> categories) {
        this.categories = categories;
    }

    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new CategoryHolder(inflater.inflate(R.layout.item_home_category, parent, false));
    }

    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        CategoryHolder categoryHolder = (CategoryHolder) holder;
        // Visibility is applied before the empty check, so a hidden row stays hidden even when
        // there are no categories.
        categoryHolder.itemView.setVisibility(categoryVisible ? View.VISIBLE : View.GONE);
        if (categories == null || categories.isEmpty()) {
            // With no categories the row is not marked loaded, so it still counts as needing a
            // load.
            return;
        }
        List<HomeCategoryItemFragment> fragments = new ArrayList<HomeCategoryItemFragment>();
        for (int i = 0; i < categories.size(); i++) {
            fragments.add(HomeCategoryItemFragment.newInstance());
        }
        // Every bind builds a fresh adapter and fragments; the page count always equals the
        // category count, for example 4 categories give 4 pages.
        HomeCategoryPagerAdapter adapter = new HomeCategoryPagerAdapter(fragmentManager, fragments);
        categoryHolder.pager.setAdapter(adapter);
        // The categories are passed after the adapter is set on the pager, and the indicator is
        // attached last so it reads the finished pager.
        adapter.setCategories(categories);
        categoryHolder.indicator.setViewPager(categoryHolder.pager);
        markLoaded();
    }

    private class CategoryHolder extends RecyclerView.ViewHolder {
        final RecyclerPagerIndicator indicator;
        final RecyclerViewPager pager;

        CategoryHolder(View itemView) {
            super(itemView);
            indicator = itemView.findViewById(R.id.view_indicator);
            pager = itemView.findViewById(R.id.view_pager);
            pager.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // The pager height is set to wrap content in code, so the pager takes the height of
            // its pages.
            ViewGroup.LayoutParams params = pager.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            pager.setLayoutParams(params);
        }
    }
}
