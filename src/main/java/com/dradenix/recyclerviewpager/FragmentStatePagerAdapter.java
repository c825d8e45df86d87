/*
 * Adds a page's fragment when its container is attached and saves and removes it when the
 * container is detached, not when it is bound. fragments maps each position to its added fragment,
 * and states keeps the saved state of each position that has left. getItem receives that state, or
 * null the first time a position shows. Commits run at once, so a page's view exists as soon as
 * its container is on screen.
 */
package com.dradenix.recyclerviewpager;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter of a RecyclerViewPager whose pages are fragments. A page's fragment is added when its
 * container is attached and removed when it is detached; its saved state comes back to getItem
 * when the page shows again.
 */
public abstract class FragmentStatePagerAdapter extends RecyclerView.Adapter<FragmentStatePagerAdapter.FragmentViewHolder> {

    private FragmentManager fragmentManager;
    /**
     * Nothing here removes an entry, so a page shown again later still gets its last state.
     */
    private final SparseArray<Fragment.SavedState> states = new SparseArray<Fragment.SavedState>();
    private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position, Fragment.SavedState savedState);

    /** The host's fragment manager changes when a child pager's parent fragment is attached again. */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void onDestroyItem(int position, Fragment fragment) {
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * The data that the page at position shows, for indicators; null unless a subclass keeps it.
     */
    public Object getItemData(int position) {
        return null;
    }

    @NonNull
    @Override
    public FragmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Each container needs its own id because the transaction finds its parent view by id;
        // with a shared id, every fragment would land in the first matching container.
        container.setId(View.generateViewId());
        return new FragmentViewHolder(container);
    }

    @Override
    public void onBindViewHolder(@NonNull FragmentViewHolder holder, int position) {
    }

    @Override
    public void onViewAttachedToWindow(@NonNull FragmentViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getAdapterPosition();
        // With no position (the holder is leaving) or a destroyed manager, which cannot commit, no
        // fragment is added.
        if (position == RecyclerView.NO_POSITION || fragmentManager.isDestroyed()) {
            return;
        }
        Fragment fragment = getItem(position, states.get(position));
        // A fragment that is already added stays where it is, so getItem may return the same
        // instance twice without it being added twice.
        if (fragment == null || fragment.isAdded()) {
            return;
        }
        fragments.put(position, fragment);
        // For position 2 the tag is "pager:2". This commit still runs after the host has saved its
        // state.
        fragmentManager.beginTransaction().add(holder.itemView.getId(), fragment, "pager:" + position).commitNowAllowingStateLoss();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull FragmentViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        int position = holder.getAdapterPosition();
        // The fragment is found by its view's parent rather than by position, because the holder
        // may no longer have one.
        int index = fragments.indexOfValue(fragmentAt(holder));
        if (index < 0) {
            return;
        }
        // key is the position the fragment was added under; its saved state is filed there for the
        // next getItem.
        int key = fragments.keyAt(index);
        Fragment fragment = fragments.valueAt(index);
        fragments.removeAt(index);
        if (!fragmentManager.isDestroyed() && fragment.isAdded()) {
            states.put(key, fragmentManager.saveFragmentInstanceState(fragment));
            fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
        // When the holder has lost its position, the stored key stands in for it.
        onDestroyItem(position == RecyclerView.NO_POSITION ? key : position, fragment);
    }

    private Fragment fragmentAt(FragmentViewHolder holder) {
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.valueAt(i);
            if (fragment.getView() != null && fragment.getView().getParent() == holder.itemView) {
                return fragment;
            }
        }
        return null;
    }

    public static class FragmentViewHolder extends RecyclerView.ViewHolder {
        public FragmentViewHolder(View itemView) {
            super(itemView);
        }
    }
}
