/*
 * Splits a list of coteries into pages of eight, with one GridView per page, each backed by its
 * own CoterieGridAdapter. setCoteries stores the list, recomputes the page count and clears the
 * tracked pages before notifying the pager. It must be given a list before any page is
 * instantiated, because instantiateItem reads that list. A tap in any grid opens a screen chosen
 * by which identifier the coterie carries.
 */
package com.dradenix.forum.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.dradenix.forum.R;
import com.dradenix.http.mqn.entity.Coterie;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

import java.util.ArrayList;

public class CoteriePagerAdapter extends PagerAdapter {

	private final Activity activity;
	/**
	 * Stays 0 until setCoteries receives a non-null list.
	 */
	private int pageCount;

	public CoteriePagerAdapter(final Activity activity) {
		this.activity = activity;
	}

	private ArrayList<View> pageViews = new ArrayList<View>();
	private ArrayList<Coterie> coteries;

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page view passed in and drops it from pageViews;
		// the list is emptied whenever the data is replaced.
		container.removeView((View) object);
		pageViews.remove(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView pageView = (GridView) View.inflate(activity, R.layout.coterie_grid, null);
		ArrayList<Coterie> showList = new ArrayList<Coterie>();
		// Page p holds indices 8p to 8p+7, cut off at the end of the list. With 19 coteries, page
		// 2 shows indices 16, 17 and 18.
		for (int i = 0; i < 8; i++) {
			final int coterieIndex = 8 * position + i;
			if (coterieIndex >= coteries.size()) {
				break;
			}
			showList.add(coteries.get(coterieIndex));
		}

		CoterieGridAdapter coterieGridAdapter = new CoterieGridAdapter(activity, showList);
		coterieGridAdapter.setOnItemClickListener(new CoterieGridAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(Coterie coterie) {
				// Checked in order: id opens a topic list, then square_id, then forum_id. A
				// coterie with none of these opens the more-coteries view when hosted by
				// ForumMainActivity and does nothing otherwise.
				if (!TextUtils.isEmpty(coterie.id)) {
					EventManager.getInstance().onEvent(EVENT_TAG.PLATE_CLICK, coterie.id);
					//板块
					Intent intent = new Intent(activity, TopicListActivity.class);
					intent.putExtra("coterie_id", coterie.id);
					intent.putExtra("coterie_name", coterie.name);
					intent.putExtra("coterie_color", coterie.colour);
					intent.putExtra("coterie_desc", coterie.desc);
					intent.putExtra("coterie_icon", coterie.icon);
					activity.startActivity(intent);
				} else if (!TextUtils.isEmpty(coterie.square_id)) {
					//圈子
					EventManager.getInstance().onEvent(EVENT_TAG.CIRCLE_CLICK, coterie.square_id);
					Intent intent = new Intent(activity, TopicSquareActivity.class);
					// square_id must parse as a long, or Long.parseLong throws
					// NumberFormatException.
					intent.putExtra("square_id", Long.parseLong(coterie.square_id));
					activity.startActivity(intent);
				} else if (!TextUtils.isEmpty(coterie.forum_id)) {
					//同城
					Intent intent = new Intent(activity, CityTopicActivity.class);
					intent.putExtra("forum_id", coterie.forum_id);
					// The city screen receives the whole coterie list, not just this page.
					intent.putExtra("coterie_list", coteries);
					activity.startActivity(intent);
				} else if (activity instanceof ForumMainActivity) {
					((ForumMainActivity) activity).goCoterieMore();
				}
			}
		});
		pageView.setAdapter(coterieGridAdapter);
		pageViews.add(pageView);
		container.addView(pageView);
		return pageView;
	}


	public void setCoteries(ArrayList<Coterie> coteries) {
		this.coteries = coteries;
		if (coteries != null) {
			// With 19 coteries, 19 / 8.0 = 2.375, which rounds up to 3 pages. An empty list gives
			// 0 pages, and a null list keeps the previous count.
			pageCount = (int) Math.ceil(coteries.size() / 8.0);
		}
		pageViews.clear();
		notifyDataSetChanged();
	}
}
