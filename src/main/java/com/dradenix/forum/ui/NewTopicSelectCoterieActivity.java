/*
 * Lets the user pick a coterie or square before writing a new topic. initView hides the grid
 * behind a progress bar, and initData then fetches the list for the current city. The callback
 * reveals the grid and fills the adapter. Tapping an item closes this picker and opens
 * NewTopicActivity with the chosen id, name and colour.
 */
package com.dradenix.forum.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dradenix.forum.R;
import com.dradenix.forum.base.ForumBaseActivity;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.http.api.MoQuanCoterieListRequest;
import com.dradenix.http.mqn.entity.Coterie;
import com.dradenix.http.mqn.entity.CoterieList;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

import java.util.ArrayList;

public class NewTopicSelectCoterieActivity extends ForumBaseActivity implements View.OnClickListener {
	private ImageView closeButton;
	private GridView coterieGrid;
	private ProgressBar loadingBar;
	private CoterieSelectAdapter coterieAdapter;
	public ArrayList<Coterie> mCoterieList = new ArrayList<>();
	public static final String COTERIE_LIST = "coterie_list";
	/**
	 * Set in onDestroy so that late network callbacks stop touching the views of a finished
	 * activity.
	 */
	private boolean isDestroyed;

	public static void startMe(Context context) {
		Intent intent = new Intent(context, NewTopicSelectCoterieActivity.class);
		context.startActivity(intent);
	}

	private void requestCoteries() {
		MoQuanCoterieListRequest request = new MoQuanCoterieListRequest(ForumUtil.getCurrentCityId(), 2);
		request.execute(new MJHttpCallback<CoterieList>() {
			@Override
			protected void onFailed(MJException e) {
				if (isDestroyed) {
					return;
				}
				// The grid is revealed even on failure, so a failed load leaves an empty grid
				// rather than a spinner that never stops.
				coterieGrid.setVisibility(View.VISIBLE);
				loadingBar.setVisibility(View.GONE);
			}

			@Override
			protected void onSuccess(CoterieList value) {
				if (isDestroyed) {
					return;
				}
				coterieGrid.setVisibility(View.VISIBLE);
				loadingBar.setVisibility(View.GONE);
				// A null response leaves the grid's current items untouched.
				if (value != null) {
					coterieAdapter.refreshItems(value.list, true);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroyed = true;
	}

	@Override
	protected void initListeners() {
		closeButton.setOnClickListener(this);
		coterieGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NewTopicSelectCoterieActivity.this, NewTopicActivity.class);
				// position indexes mCoterieList directly, so the adapter's items must be the ones
				// held in that list. A coterie id wins over a square id; if both are empty neither
				// id extra is added, but the name and colour still are.
				if (!TextUtils.isEmpty(mCoterieList.get(position).id)) {
					String coterie_id = mCoterieList.get(position).id;
					EventManager.getInstance().logEventWithParams(EVENT_TAG.POSTING_PLATE_CLICK, coterie_id);
					intent.putExtra("coterie_id", coterie_id);
				} else if (!TextUtils.isEmpty(mCoterieList.get(position).square_id)) {
					String square_id = mCoterieList.get(position).square_id;
					EventManager.getInstance().logEventWithParams(EVENT_TAG.POSTING_CICLE_CLICK, square_id);
					intent.putExtra("square_id", square_id);
				}
				intent.putExtra("coterie_name", mCoterieList.get(position).name);
				intent.putExtra("coterie_color", mCoterieList.get(position).colour);
				// finish only schedules this activity's removal, so startActivity still opens the
				// editor, and pressing back there does not return to the picker.
				finish();
				startActivity(intent);
			}
		});
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_new_topic_select_coterie);
	}

	@Override
	protected void initData() {
		requestCoteries();
	}

	@Override
	protected void initView() {
		closeButton = (ImageView) findViewById(R.id.iv_close);
		coterieGrid = (GridView) findViewById(R.id.gv_coterie);
		loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
		// Stays hidden until requestCoteries answers; both callbacks make it visible.
		coterieGrid.setVisibility(View.GONE);
		// The adapter is given mCoterieList, the same list the item-click handler reads by
		// position.
		coterieAdapter = new CoterieSelectAdapter(this, mCoterieList);
		coterieGrid.setAdapter(coterieAdapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_close) {
			// Only the close icon is handled; the close event is logged before the activity
			// finishes.
			EventManager.getInstance().logEvent(EVENT_TAG.POSTING_PLATE_BACK);
			finish();
		}
	}
}
