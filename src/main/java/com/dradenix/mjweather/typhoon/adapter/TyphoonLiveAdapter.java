/*
 * Shows a typhoon live feed in a RecyclerView: one row per TyphoonLiveCard, with author, tag,
 * time, text, an optional link and up to three pictures, followed by a single footer row. The
 * footer's look comes from footerStatus, which setFooterStatus changes before rebinding that row,
 * and a footer click asks the LoadMoreClickListener for more. Picture clicks go through
 * notifyImageClick. It looks up the card's image list, saved in imageListMap under the row
 * position, and sends that list, the tapped slot and the on-screen rectangles of the shown slots
 * to the LiveImageClickListener. Link clicks open BrowserActivity with the card's URL.
 */
package com.dradenix.mjweather.typhoon.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.FooterView;
import com.dradenix.http.api.entity.LiveImage;
import com.dradenix.http.api.entity.TyphoonLiveCard;
import com.dradenix.imageview.RoundCornerImageView;
import com.dradenix.mjweather.typhoon.R;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.webview.BrowserActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TyphoonLiveAdapter extends RecyclerView.Adapter<TyphoonLiveAdapter.MyViewHolder> {
	/**
	 * footer的status
	 */
	private int                  footerStatus;
	/**
	 * 直播卡片列表
	 */
	private List<TyphoonLiveCard> cards;
	private LayoutInflater       inflater;
	/**
	 * Row view types: 0 for cards and 1 for the single footer after them; static, so shared by all
	 * instances.
	 */
	private static int  viewTypeItem   = 0, viewTypeFooter = 1;
	/**
	 * Maps a row position to that card's image list. Binding fills it and a picture click reads
	 * it; binding overwrites entries position by position, and nothing in this class removes them.
	 */
	private Map<Integer, ArrayList<LiveImage>> imageListMap = new HashMap<>();
	// 图片点击事件
	private LiveImageClickListener        liveImageClickListener;
	private LoadMoreClickListener         loadMoreClickListener;

	public TyphoonLiveAdapter(List<TyphoonLiveCard> list, Context context) {
		this.cards = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		// Adds one row for the footer. For example, 5 cards give 6 rows and position 5 is the
		// footer. A null list gives no rows at all, not even the footer.
		return null == cards ? 0 : cards.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// The footer sits at index cards.size(), the row right after the last card.
		if (position == cards.size()) {
			return viewTypeFooter;
		}
		return viewTypeItem;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {
		if (getItemViewType(position) == viewTypeItem && null != cards && position < cards.size()) {
			TyphoonLiveCard card = this.cards.get(position);
			if (null == card) {
				return;
			}
			String content = card.content;
			String urlTitle = card.url_title;
			String nick = card.nick;
			String tagName = card.tag_name;
			String face = card.face;
			long time = card.create_time;
			final ArrayList<LiveImage> list = card.image_list;
			if (null == list || list.isEmpty()) {
				holder.picContainer.setVisibility(View.GONE);
			} else {
				holder.picContainer.setVisibility(View.VISIBLE);
				// All three slots start hidden, and only slots with a usable path are shown again.
				// A card with two images therefore leaves the third slot hidden, even if a
				// recycled holder showed it before.
				holder.pic1View.setVisibility(View.INVISIBLE);
				holder.pic2View.setVisibility(View.INVISIBLE);
				holder.pic3View.setVisibility(View.INVISIBLE);
				// Stores the row position on the container so that notifyImageClick can find this
				// card's images in imageListMap later.
				holder.picContainer.setTag(position);
				imageListMap.put(position, list);
				// Image i goes to slot i. Entries after the third are skipped, and a null entry or
				// an empty path leaves its slot hidden.
				for (int i = 0; i < list.size(); i++) {
					LiveImage li = list.get(i);
					if (null != li && !TextUtils.isEmpty(li.path)) {
						String imagePath = li.path;
						if (i == 0) {
							Picasso.with(AppDelegate.getAppContext()).load(imagePath).into(holder.pic1View);
							holder.pic1View.setVisibility(View.VISIBLE);
							// The path tag is what onClick later passes on as the tapped URI.
							holder.pic1View.setTag(imagePath);
						} else if (i == 1) {
							Picasso.with(AppDelegate.getAppContext()).load(imagePath).into(holder.pic2View);
							holder.pic2View.setVisibility(View.VISIBLE);
							holder.pic2View.setTag(imagePath);
						} else if (i == 2) {
							Picasso.with(AppDelegate.getAppContext()).load(imagePath).into(holder.pic3View);
							holder.pic3View.setVisibility(View.VISIBLE);
							holder.pic3View.setTag(imagePath);
						}
					}
				}
			}

			if (TextUtils.isEmpty(urlTitle)) {
				holder.urlView.setVisibility(View.GONE);
			} else {
				holder.urlView.setVisibility(View.VISIBLE);
				holder.urlView.setText(urlTitle);
				// The link target, not its title, goes in the tag; onClick reads it to open the
				// browser.
				holder.urlView.setTag(card.url);
			}

			if (!TextUtils.isEmpty(content)) {
				holder.contentView.setText(content);
			}
			if (!TextUtils.isEmpty(nick)) {
				holder.nickView.setText(nick);
			}
			if (!TextUtils.isEmpty(tagName)) {
				holder.tagView.setVisibility(View.VISIBLE);
				holder.tagView.setText(tagName);
			} else {
				holder.tagView.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(face)) {
				Picasso.with(AppDelegate.getAppContext()).load(face).into(holder.iconView);
			}
			// A create_time of 0 skips the time text. Any other value is taken as epoch
			// milliseconds through Date.setTime.
			if (0 != time) {
				Date date = new Date();
				date.setTime(time);
				holder.timeView.setText(DateFormatTool.formatPublishTimeLocalized(date));
			}
		} else if (getItemViewType(position) == viewTypeFooter) {
			// Every footer bind applies the adapter-wide footerStatus.
			holder.footerView.updateStatus(footerStatus);
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		if (viewType == viewTypeItem) {
			view = inflater.inflate(R.layout.item_live_text, parent, false);
		} else if (viewType == viewTypeFooter) {
			view = inflater.inflate(R.layout.item_live_footer, parent, false);
		} else {
			view = null;
		}
		return new MyViewHolder(view, viewType);
	}

	class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private TextView tagView, nickView, timeView, contentView, urlView;
		private RoundCornerImageView iconView;
		private ImageView            pic1View, pic2View, pic3View;
		private LinearLayout         picContainer;
		// footerView
		private FooterView           footerView;

		public MyViewHolder(View view, int viewType) {
			super(view);
			// Only card rows look up child views and register listeners. Footer holders leave
			// those fields null, and card holders leave footerView null.
			if(viewType == viewTypeItem) {
				this.nickView = (TextView) view.findViewById(R.id.tv_user_name);
				this.timeView = (TextView) view.findViewById(R.id.tv_content_time);
				this.tagView = (TextView) view.findViewById(R.id.tv_content_top);
				this.contentView = (TextView) view.findViewById(R.id.tv_live_content);
				this.urlView = (TextView) view.findViewById(R.id.tv_live_url);
				this.iconView = (RoundCornerImageView) view.findViewById(R.id.ri_user_icon);
				this.picContainer = (LinearLayout) view.findViewById(R.id.ll_live_pic);
				this.pic1View = (ImageView) view.findViewById(R.id.iv_live_pic1);
				this.pic2View = (ImageView) view.findViewById(R.id.iv_live_pic2);
				this.pic3View = (ImageView) view.findViewById(R.id.iv_live_pic3);
				registerClickListeners();
			} else {
				this.footerView = (FooterView) view.findViewById(R.id.live_footer);
				// The footer shows status 1 until its first bind applies footerStatus.
				footerView.updateStatus(1);
				footerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// only statuses 2 and 5 allow loading more
						if (null != loadMoreClickListener && (footerView.getStatus() == 2
								|| footerView.getStatus() == 5)) {
							loadMoreClickListener.onLoadMore();
						}
					}
				});
			}
		}

		/**
		 * Finds the card through picContainer's tag, which holds the position this holder was last
		 * bound with pictures. Each early return drops the click without notice.
		 */
		private void notifyImageClick(View clickView, int position, String uri) {
			if(null == TyphoonLiveAdapter.this.liveImageClickListener) {
				return;
			}
			Object positionTag = this.picContainer.getTag();
			if(null == positionTag) {
				return;
			}
			int pos = (int) positionTag;
			if(!TyphoonLiveAdapter.this.imageListMap.containsKey(pos)) {
				return;
			}
			ArrayList<LiveImage> list = TyphoonLiveAdapter.this.imageListMap.get(pos);
			if(null == list || list.isEmpty()) {
				return;
			}
			ArrayList<Rect> locs = new ArrayList<>();
			int imgSize = list.size();
			// One screen rectangle is collected for each shown slot, in slot order, so rectList
			// lines up with images 0..2. More than three images give the three shown slots.
			switch (imgSize) {
				case 3:
				default:
					TyphoonLiveAdapter.this.addScreenRect(this.pic1View, locs);
					TyphoonLiveAdapter.this.addScreenRect(this.pic2View, locs);
					TyphoonLiveAdapter.this.addScreenRect(this.pic3View, locs);
					break;
				case 2:
					TyphoonLiveAdapter.this.addScreenRect(this.pic1View, locs);
					TyphoonLiveAdapter.this.addScreenRect(this.pic2View, locs);
					break;
				case 1:
					TyphoonLiveAdapter.this.addScreenRect(this.pic1View, locs);
					break;
			}
			// position here is the tapped slot, 0 to 2, not the row position.
			TyphoonLiveAdapter.this.liveImageClickListener.onLiveImageClick(clickView,uri,list,position, locs);
		}

		private void registerClickListeners() {
			this.urlView.setOnClickListener(this);
			this.pic1View.setOnClickListener(this);
			this.pic2View.setOnClickListener(this);
			this.pic3View.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// Dispatches by view id, because one listener serves the link and all three picture
			// slots.
			int id = view.getId();
			Object urlObj = null;
			Object picObj = null;

			if (id == R.id.iv_live_pic1) {
				picObj = this.pic1View.getTag();
				if (null != picObj && picObj instanceof String) {
					this.notifyImageClick(this.pic1View, 0, (String) picObj);
				}
			} else if (id == R.id.iv_live_pic2) {
				picObj = this.pic2View.getTag();
				if (null != picObj && picObj instanceof String) {
					this.notifyImageClick(this.pic2View, 1, (String) picObj);
				}
			} else if (id == R.id.iv_live_pic3) {
				picObj = this.pic3View.getTag();
				if (null != picObj && picObj instanceof String) {
					this.notifyImageClick(this.pic3View, 2, (String) picObj);
				}
			} else if (id == R.id.tv_live_url) {
				urlObj = this.urlView.getTag();
				if(null == urlObj || !(urlObj instanceof String)) {
					return;
				}
				String liveUrl = (String) urlObj;
				Intent intent_url = new Intent(AppDelegate.getAppContext(), BrowserActivity.class);
				// NEW_TASK is set because the activity is started from the application context
				// rather than from an Activity.
				intent_url.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent_url.putExtra("target_url", liveUrl);
				AppDelegate.getAppContext().startActivity(intent_url);
			}
		}
	}


	/**
	 * 添加一个控件的屏幕坐标到集合
	 */
	private void addScreenRect(View view, ArrayList<Rect> rectList) {
		// Builds the view's on-screen bounds. For example, a 200×150 view at screen point (40,
		// 600) gives Rect(40, 600, 240, 750).
		int[] screenLoc = new int[2];
		view.getLocationOnScreen(screenLoc);
		Rect screenRect = new Rect();
		screenRect.left = screenLoc[0];
		screenRect.top = screenLoc[1];
		screenRect.right = screenLoc[0] + view.getWidth();
		screenRect.bottom = screenLoc[1] + view.getHeight();
		rectList.add(screenRect);
	}


	/**
	 * 更新footerView的显示状态
	 */
	public void setFooterStatus(int newStatus) {
		this.footerStatus = newStatus;
		// The footer is always the last row, so notifying getItemCount() - 1 rebinds only the
		// footer with the new status.
		this.notifyItemChanged(getItemCount() - 1);
	}

	/**
	 * 加载更多按钮点击事件回调
	 */
	public interface LoadMoreClickListener {
		void onLoadMore();
	}

	/**
	 * 图片点击事件回调
	 */
	public interface LiveImageClickListener {
		/**
		 * images is the card's full list, clickPosition is the tapped slot from 0 to 2, and
		 * rectList holds one screen rectangle per shown slot, in slot order.
		 */
		void onLiveImageClick(View clickImageView, String clickUri, ArrayList<LiveImage> images, int clickPosition, ArrayList<Rect> rectList);
	}


	/**
	 * 设置加载更多监听器
	 */
	public void setLoadMoreClickListener(LoadMoreClickListener loadListener) {
		// With no listener set, footer clicks do nothing.
		this.loadMoreClickListener = loadListener;
	}

	public void setLiveImageClickListener(LiveImageClickListener clickListener) {
		// With no listener set, notifyImageClick returns before building any rectangles.
		this.liveImageClickListener = clickListener;
	}
}
