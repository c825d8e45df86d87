/*
 * Feeds a two-column staggered RecyclerView with friends' picture posts, followed by one footer
 * row that shows a loading state. Picture rows are view type 10 and the footer is type 11, placed
 * at index items.size(). Each picture row gets a column-wide size, with its image height taken
 * from the picture's aspect ratio and cached by position in heightCache; clearItems empties the
 * items and this cache together. Clicks on a row, its praise view or its face are routed through
 * onClick to an OnItemHandleListener, using tags set in bindItem.
 */
package com.dradenix.user.frienddynamic;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradenix.FooterView;
import com.dradenix.http.snsforum.entity.DynamicFriendPictureResp;
import com.dradenix.imageview.CertificateRoundImageView;
import com.dradenix.mjweather.ipc.utils.DateUtils;
import com.dradenix.mjweather.ipc.view.WaterFallPraiseView;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.user.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveViewDynamicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
	/**
	 * Computed once, when the class loads, from the display density.
	 */
	private static final int itemSpacing = DeviceTool.dpToPx(10f);
	private StaggeredGridLayoutManager.LayoutParams itemLayoutParams;
	private int columnWidth;
	private int imageWidth;
	private float infoHeight;
	private float paddingBottom;

	private List<DynamicFriendPictureResp.DynamicFriendPictureItem> items;

	private LayoutInflater inflater;

	private Context context;

	private OnItemHandleListener itemListener;

	/**
	 * 3 is the loading state: onBindViewHolder shows the pull-up loading text for it, and
	 * setLoadingMore maps true to 3 and false to 4.
	 */
	private int footerState = 3;

	/**
	 * Maps an adapter position to its computed image height. It stays valid only while positions
	 * refer to the same items, which is why clearItems empties it.
	 */
	private Map<Integer, Integer> heightCache = new HashMap<>();

	public LiveViewDynamicAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		infoHeight = DeviceTool.dpToPx(68f);
		paddingBottom = DeviceTool.getDimension(R.dimen.waterfall_item_padding_bottom);
	}

	@Override
	public int getItemCount() {
		// The extra one is the footer. With an item list that exists but is empty, the count is 1,
		// so hasItems is true after any addItems call.
		return items == null ? 0 : items.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// The footer sits directly after the last picture, at index items.size().
		return (position == items.size()) ? 11 : 10;
	}

	public void addItems(List<DynamicFriendPictureResp.DynamicFriendPictureItem> poolItems) {
		if (this.items == null) {
			this.items = new ArrayList<>();
		}

		items.addAll(poolItems);
	}

	public void clearItems() {
		if (items != null) {
			items.clear();
		}

		heightCache.clear();
	}

	public List<DynamicFriendPictureResp.DynamicFriendPictureItem> getItems() {
		return items;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch (getItemViewType(position)) {
		case 10: {
			((PicViewHolder) holder).bindItem(position);
			break;
		}

		case 11: {
			FooterViewHolder fHolder = (FooterViewHolder) holder;
			if (footerState == 3) {
				fHolder.footerView.updateStatusWithText(3, R.string.pull_up_loading_more);
			} else {
				fHolder.footerView.updateStatus(footerState);
			}
			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		if (!Utils.isFastClick()) {
			return;
		}

		int id = v.getId();
		if (id == R.id.root) {
			if (itemListener != null) {
				// The root's tag is the Integer position set in bindItem. The praise and face
				// views carry the item itself.
				itemListener.onItemClick(v.findViewById(R.id.iv_item), (Integer) (v.getTag()));
			}
		} else if (id == R.id.view_praise) {
			if (itemListener != null) {
				// With no network, a toast is shown and the listener is not called.
				if (!DeviceTool.isNetworkAvailable()) {
					ToastTool.showStringRes(R.string.no_net_work);
					return;
				}
				WaterFallPraiseView praiseView = (WaterFallPraiseView) v;
				DynamicFriendPictureResp.DynamicFriendPictureItem item = (DynamicFriendPictureResp.DynamicFriendPictureItem) v.getTag();
				itemListener.onPraiseClick(praiseView, item);
			}
		} else if (id == R.id.iv_face) {
			if (itemListener != null) {
				DynamicFriendPictureResp.DynamicFriendPictureItem item = (DynamicFriendPictureResp.DynamicFriendPictureItem) v.getTag();
				itemListener.onFaceClick(v, item);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 11) {
			return new FooterViewHolder(inflater.inflate(R.layout.item_piclist_footer, null));
		} else {
			return new PicViewHolder(inflater
					.inflate(R.layout.item_friend_dynamic_liveview, null));
		}
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
		if (params == null) {
			return;
		}

		// The footer spans both columns, so it sits alone across the full width under the grid.
		if (getItemViewType(holder.getLayoutPosition()) == 11) {
			params.setFullSpan(true);
		}
	}

	public StaggeredGridLayoutManager.LayoutParams measureItemLayout(View itemView, int width,
			int height, int position) {
		itemLayoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
		if (itemLayoutParams == null) {
			itemLayoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		// two columns; the image leaves room for the item spacing
		if ((imageWidth == 0) || (columnWidth == 0)) {
			int screenWidth = DeviceTool.getScreenWidth();

			columnWidth = screenWidth / 2;
			imageWidth = columnWidth - itemSpacing;
		}

		int imageHeight = 0;
		// A cached height is used even if different width and height arguments are passed for the
		// same position.
		if (heightCache.containsKey(position)) {
			imageHeight = heightCache.get(position);
		} else {
			// A missing width or height falls back to a square image. Example: 1080 px screen and
			// 30 px spacing give a column of 540 and an image width of 510; an 800x600 picture has
			// ratio 1.333, so its image height is 382.
			float ratio = ((width != 0) && (height != 0)) ? (width * 1.0f / height) : 1.0f;
			imageHeight = (int) ((float) (imageWidth) / ratio);

			heightCache.put(position, imageHeight);
		}

		itemLayoutParams.width = columnWidth;
		// The row height is the image height plus 68dp for the info area plus the bottom padding.
		itemLayoutParams.height = (int) (imageHeight + infoHeight + paddingBottom);

		return itemLayoutParams;
	}

	public boolean hasItems() {
		return getItemCount() > 0;
	}

	public void setFooterState(int state) {
		this.footerState = state;

		// The footer is notified only when there is at least one picture before it.
		if (getItemCount() > 1) {
			notifyItemChanged(getItemCount() - 1);
		}
	}

	public void setLoadingMore(boolean isLoadingMore) {
		setFooterState(isLoadingMore ? 3 : 4);
	}

	public void setOnItemHandleListener(OnItemHandleListener l) {
		itemListener = l;
	}

	class PicViewHolder extends RecyclerView.ViewHolder {
		public ImageView picImage;

		public TextView addressView;
		public CertificateRoundImageView faceView;
		public TextView timeView;
		public TextView nickView;
		public WaterFallPraiseView praiseView;
		public View rootView;

		public PicViewHolder(View itemView) {
			super(itemView);

			rootView = itemView.findViewById(R.id.root);
			picImage = (ImageView) itemView.findViewById(R.id.iv_item);
			addressView = (TextView) itemView.findViewById(R.id.tv_address);
			faceView = (CertificateRoundImageView) itemView.findViewById(R.id.iv_face);
			timeView = (TextView) itemView.findViewById(R.id.tv_time);
			nickView = (TextView) itemView.findViewById(R.id.tv_nick);
			praiseView = (WaterFallPraiseView) itemView.findViewById(R.id.view_praise);
		}

		private void setImageSize(int width, int height) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) picImage.getLayoutParams();
			if (params == null) {
				params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			params.width = width;
			params.height = height;
		}

		public void bindItem(int position) {
			DynamicFriendPictureResp.DynamicFriendPictureItem item = items.get(position);
			itemView.setLayoutParams(measureItemLayout(itemView, item.width, item.height, position));
			// This unboxing relies on measureItemLayout, one line earlier, having stored a height
			// for this position.
			int height = heightCache.get(position);
			setImageSize(imageWidth, height);

			timeView.setVisibility(View.VISIBLE);
			long createTime = item.create_time;
			// A create time of 0 or less shows an empty time text.
			if (createTime > 0) {
				timeView.setText(DateUtils.formatTimeAgoWithYear(createTime));
			} else {
				timeView.setText("");
			}

			nickView.setText(item.nick);

			if (TextUtils.isEmpty(item.location)) {
				addressView.setVisibility(View.GONE);
			} else {
				addressView.setVisibility(View.VISIBLE);
				addressView.setText(item.location);
			}

			ImageUtils.loadImageWithPlaceholder(context, item.face, faceView,
					R.drawable.default_user_face_male);

			faceView.setTag(item);
			faceView.setCertificateType(item.offical_type);

			praiseView.setPraised(item.is_praise);
			praiseView.setPraiseNum(item.praise_num);
			praiseView.setTag(item);

			int defRes = ImageUtils.randomWaterfallDefault();
			RequestCreator creator = Picasso.with(context).load(item.path);
			// RGB_565 decodes with no alpha channel and half the memory per pixel of ARGB_8888.
			creator.config(Bitmap.Config.RGB_565);
			creator.error(defRes);
			creator.placeholder(defRes);
			creator.into(picImage);

			rootView.setTag(position);

			// Every clickable view shares the adapter as its listener; onClick tells them apart by
			// view id.
			faceView.setOnClickListener(LiveViewDynamicAdapter.this);
			praiseView.setOnClickListener(LiveViewDynamicAdapter.this);
			rootView.setOnClickListener(LiveViewDynamicAdapter.this);
		}
	}

	class FooterViewHolder extends RecyclerView.ViewHolder {
		private final FooterView footerView;

		public FooterViewHolder(View itemView) {
			super(itemView);
			footerView = (FooterView) itemView.findViewById(R.id.v_footer);
			footerView.setLoadMoreIconEnabled(false);
			footerView.setTextColor(R.color.c_999999);
			footerView.setTextSize(14);
			// A new footer starts in the loading state until onBindViewHolder applies footerState.
			footerView.updateStatusWithText(3, R.string.pull_up_loading_more);
		}
	}

	public interface OnItemHandleListener {
		void onItemClick(View v, int position);

		void onPraiseClick(WaterFallPraiseView v, DynamicFriendPictureResp.DynamicFriendPictureItem item);

		void onFaceClick(View v, DynamicFriendPictureResp.DynamicFriendPictureItem item);
	}
}
