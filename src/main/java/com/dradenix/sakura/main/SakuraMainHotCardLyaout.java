/*
 * Card row for one hot spot. It inflates its own layout, fills the name, address and state text
 * plus a SakuraMainHotImage from the bound SakuraListContentInfo, and opens the spot's detail page
 * when tapped. The adapter binds it through IItemView with the spot in DataHolder.data; the tab
 * type passed along is not used. Both the card and its image log the same click event.
 */
package com.dradenix.sakura.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dradenix.http.sakura.entity.SakuraListContentInfo;
import com.dradenix.sakura.R;
import com.dradenix.sakura.detail.SakuraDetailActivity;
import com.dradenix.sakura.main.data.MainDataSource;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

public class SakuraMainHotCardLyaout extends LinearLayout implements SakuraMainAdapter.IItemView<SakuraListContentInfo>, View.OnClickListener {

	private SakuraListContentInfo spotInfo;
	private TextView nameView;
	private TextView locationView;
	private TextView stateView;
	private SakuraMainHotImage imageView;

	public SakuraMainHotCardLyaout(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SakuraMainHotCardLyaout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The children are inflated into this layout here, so initViews can find them once
		// onFinishInflate runs.
		LayoutInflater.from(context).inflate(R.layout.sakura_hot_main_card, this);
		setOnClickListener(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		nameView = findViewById(R.id.sakura_index_hot_spot_name);
		nameView.getPaint().setFakeBoldText(true);
		locationView = findViewById(R.id.sakura_main_hot_location);
		stateView = findViewById(R.id.sakura_main_hot_state);
		imageView = findViewById(R.id.sakura_main_hot_image);
	}


	@Override
	public void bindData(SakuraMainAdapter.DataHolder<SakuraListContentInfo> data, MainDataSource.SAKURA_TAB_TYPE tabType) {
		// Kept for onClick, which reads its id and type; a click before any bind would find it
		// null.
		spotInfo = data.data;
        nameView.setText(data.data.spot_name);
        locationView.setText(data.data.spot_address);
        // The state text is the spot's current state formatted into a string resource.
        stateView.setText(getContext().getString(R.string.sakura_home_stat, data.data.getNowSpotState()));
        imageView.setData(data.data);

    }



	@Override
	public void onClick(View v) {
		SakuraDetailActivity.startSakuraDetailActivity(spotInfo.spot_id, spotInfo.spot_type, getContext());
		EventManager.getInstance().onEvent(EVENT_TAG.SAKURA_HOT_LIST_CLICK);
	}
}
