/*
 * Pager adapter that creates one EditBackgroundFragment per background model and caches each under
 * its position through a weak reference. When a page is requested, the fragment at the previously
 * requested position builds a PostCardItem, which is handed to the new page as its pending item,
 * carrying the edit state across pages. A cached fragment is reused unless its stored model's
 * model_type differs from the new model's, or position 0 held a model with neither url nor color;
 * in those cases a fresh fragment replaces it.
 */
package com.dradenix.postcard.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dradenix.http.postcard.entity.BgUrlListResult;
import com.dradenix.postcard.domian.PostCardItem;
import com.dradenix.postcard.ui.EditBackgroundFragment;
import com.dradenix.recyclerviewpager.FragmentStatePagerAdapter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditBackgroundAdapter extends FragmentStatePagerAdapter {
	private List<BgUrlListResult.Model> models;
	/**
	 * Weak references keep the cache from holding fragments alive. A cleared entry reads as null,
	 * and a new fragment is then created.
	 */
	private Map<Integer, WeakReference<EditBackgroundFragment>> fragmentRefs = new HashMap<>();

	public EditBackgroundAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Does not notify; the pager must be refreshed separately.
	 */
	public void setModels(List<BgUrlListResult.Model> models) {
		this.models = models;
	}

	@Override
	public int getItemCount() {
		return models == null ? 0 : models.size();
	}

	@Override
	public Fragment getItem(int position, Fragment.SavedState savedState) {
		// Returns null for a null or empty list, a position out of range, or a null model.
		if (models == null
				|| models.isEmpty()) {
			return null;
		}

		if (position < 0
				|| position >= models.size()) {
			return null;
		}

		BgUrlListResult.Model model = models.get(position);
		if (model == null) {
			return null;
		}

		WeakReference<EditBackgroundFragment> fragmentRef = fragmentRefs.get(position);
		EditBackgroundFragment fragment = null;
		if (fragmentRef != null) {
			fragment = fragmentRef.get();
		}

		PostCardItem postCardItem = null;
		// Reads the previous page before currentPosition is overwritten below. Asking for the same
		// position again takes the item from that same fragment.
		if (currentPosition != -1) {
			fragmentRef = fragmentRefs.get(currentPosition);
			if (fragmentRef != null) {
				EditBackgroundFragment oldFragment = fragmentRef.get();
				if (oldFragment != null) {
					postCardItem = oldFragment.buildPostCardItem();
				}
			}
		}

		currentPosition = position;

		if (fragment == null) {
			fragment = createFragment(model);
			fragment.setPendingItem(postCardItem);
			fragmentRefs.put(position, new WeakReference<EditBackgroundFragment>(fragment));
			return fragment;
		}

		fragment.setPendingItem(postCardItem);

		// A fragment without arguments, or without a stored model, is reused as it is.
		Bundle arguments = fragment.getArguments();
		if (arguments == null) {
			return fragment;
		}

		BgUrlListResult.Model oldModel = arguments.getParcelable("extra_data_model");
		if (oldModel == null) {
			return fragment;
		}

		if ((position == 0 && oldModel.url == null && oldModel.color == null)
				|| oldModel.model_type != model.model_type) {
			fragment = createFragment(model);
			fragment.setPendingItem(postCardItem);
			fragmentRefs.put(position, new WeakReference<EditBackgroundFragment>(fragment));
			return fragment;
		}

		return fragment;
	}

	/**
	 * Walks the HashMap values, whose order is not position order, and returns the first fragment
	 * still attached to its activity, or null.
	 */
	public EditBackgroundFragment getActiveFragment() {
		for (WeakReference<EditBackgroundFragment> fragmentRef : fragmentRefs.values()) {
			if (fragmentRef != null) {
				EditBackgroundFragment fragment = fragmentRef.get();
				if (fragment != null
						&& fragment.isAdded()) {
					return fragment;
				}
			}
		}

		return null;
	}

	/**
	 * -1 means no page has been requested yet, so the first request has no pending item to carry
	 * over.
	 */
	private int currentPosition = -1;

	private EditBackgroundFragment createFragment(BgUrlListResult.Model model) {
		EditBackgroundFragment fragment = new EditBackgroundFragment();
		Bundle bundle = new Bundle(3);
		// Stored under the same key that getItem reads back to compare the old model with the new
		// one.
		bundle.putParcelable("extra_data_model", model);
		fragment.setArguments(bundle);
		return fragment;
	}
}
