/*
 * Builds the ordered list of rows for one tab's home page and feeds it to a RecyclerView, each row
 * being a DataHolder tagged with an ItemType. The type's ordinal doubles as the view type, and
 * onCreateViewHolder maps it back to build the row view through ViewHolderFactory. Binding then
 * hands each DataHolder to the row view itself, which must implement IItemView. A live-view row
 * can be added after construction, just before the final feedback row.
 */
package com.dradenix.sakura.main;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.sakura.entity.SakuraListContentInfo;
import com.dradenix.opevent.model.OperationEvent;
import com.dradenix.sakura.main.data.MainDataSource;
import com.dradenix.sakura.main.data.SakuraLiveViewData;
import com.dradenix.sakura.main.data.SakuraMainFragmentData;

import java.util.ArrayList;
import java.util.List;

public class SakuraMainAdapter extends RecyclerView.Adapter<SakuraMainAdapter.BaseMainViewHolder> {
	/**
	 * Every constructed list contains MAIN_INAGE_VIEW and ends with SAKURA_FEEDBACK, so it always
	 * has at least two entries.
	 */
	private List<DataHolder> items = new ArrayList<>();
	private MainDataSource.SAKURA_TAB_TYPE tabType;

	public static class DataHolder<T> {
		ItemType type;
		public T data;

		DataHolder(ItemType type, T data) {
			this.type = type;
			this.data = data;
		}
	}

	public interface IItemView<S> {
		void bindData(DataHolder<S> data, MainDataSource.SAKURA_TAB_TYPE tabType);
	}

	enum ItemType {
		MAIN_INAGE_VIEW,
		NEARBY_ATTRACTIONS,
		VIP_BANNER,
		BANNER_LINE,
		HOT_ATTRACTIONS,
		LIVE_VIEW_LIST,
		SAKURA_FEEDBACK
	}

	/**
	 * Row order by case: CHINA with nearby spots gives main image, nearby, guide banner if set,
	 * hot, feedback. CHINA without nearby spots gives main image, hot, guide, an empty nearby row,
	 * feedback. The other tab gives main image, guide, hot, feedback with nearby spots, and main
	 * image, hot, guide, feedback without them. A top banner plus its line are prepended when
	 * bannerEvent is set.
	 */
	SakuraMainAdapter(SakuraMainFragmentData data, MainDataSource.SAKURA_TAB_TYPE tabType) {
		this.tabType = tabType;
		items.clear();

		OperationEvent bannerEvent = data.bannerEvent;
		if (bannerEvent != null) {
			items.add(new DataHolder(ItemType.VIP_BANNER, bannerEvent));
			items.add(new DataHolder(ItemType.BANNER_LINE, null));
		}
		items.add(new DataHolder(ItemType.MAIN_INAGE_VIEW, data.homeInfo.sakura_static_pic_url));
		final boolean hasNearbySpot = data.homeInfo.nearby_spot_list != null && !data.homeInfo.nearby_spot_list.isEmpty();
		// 如果是国内tab而且有附近的列表
		if (tabType == MainDataSource.SAKURA_TAB_TYPE.CHINA && hasNearbySpot) {
			items.add(new DataHolder(ItemType.NEARBY_ATTRACTIONS, data.homeInfo.nearby_spot_list));
		}
		// 没有附近列表
		if (!hasNearbySpot) {
			// 插入热门列表
			items.add(new DataHolder(ItemType.HOT_ATTRACTIONS, data.homeInfo.hot_spot_list));
		}
		// 插入中间广告
		OperationEvent guideEvent = data.guideEvent;
		if (guideEvent != null) {
			items.add(new DataHolder(ItemType.VIP_BANNER, guideEvent));
		}
		// 如果有附近，那附近后面是热门，否则无论有没有附近都加一下
		if (!hasNearbySpot && tabType == MainDataSource.SAKURA_TAB_TYPE.CHINA) {
			// This nearby row holds null data, so its view has to cope with a missing list.
			items.add(new DataHolder(ItemType.NEARBY_ATTRACTIONS, null));
		}
		if (hasNearbySpot) {
			items.add(new DataHolder(ItemType.HOT_ATTRACTIONS, data.homeInfo.hot_spot_list));
		}
		items.add(new DataHolder(ItemType.SAKURA_FEEDBACK, null));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The ordinal round-trips through onCreateViewHolder, which indexes the same enum, so both
		// sides always agree.
		return items.get(position).type.ordinal();
	}

	public void addLiveViewItem(SakuraLiveViewData data) {
		int index = items.size();
		// Inserting at size minus one keeps the feedback row last; the list always has at least
		// two rows, so the index is never negative.
		items.add(index -1, new DataHolder(ItemType.LIVE_VIEW_LIST, data));
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(BaseMainViewHolder holder, int position) {
		holder.bindItem(items.get(position), tabType);
	}

	@Override
	public BaseMainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ItemType type = ItemType.values()[viewType];
		return ViewHolderFactory.createViewHolder(parent.getContext(), type, parent);
	}

	static class BaseMainViewHolder extends RecyclerView.ViewHolder {

		BaseMainViewHolder(View itemView) {
			super(itemView);
		}

		<T> void bindItem(DataHolder<T> dataHolder, MainDataSource.SAKURA_TAB_TYPE tabType) {
			// Row views come from ViewHolderFactory; one that does not implement IItemView fails
			// here at bind time.
			if (!(itemView instanceof IItemView)) {
				throw new RuntimeException("子控件必须实现ItemView接口");
			}
			((IItemView) itemView).bindData(dataHolder, tabType);
		}
	}
	
}
