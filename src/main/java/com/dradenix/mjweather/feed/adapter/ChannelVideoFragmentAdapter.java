/*
 * Shows video feed items in a RecyclerView, followed by one footer row whenever the list is not
 * empty. getItemViewType maps each feed's show_type to a row code: 9 gives a small-picture video,
 * -2 an ad, and anything else a full-width video. The last position gets the footer code.
 * onCreateViewHolder and onBindViewHolder dispatch on those codes. Binding fills views from the
 * feed and stores the feed and its neighbours as view tags, which the shared click listener reads
 * back to report an item click or to send a praise request. The footer's views are cached on bind
 * so setFooterText can update them later.
 */
package com.dradenix.mjweather.feed.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.orientation.OrientationViewHolder;
import com.dradenix.http.fdsapi.FeedPraiseRequest;
import com.dradenix.http.fdsapi.entity.FeedPraise;
import com.dradenix.http.fdsapi.entity.ZakerBaseFeed;
import com.dradenix.imageview.RoundCornerImageView;
import com.dradenix.mjad.common.listener.AbsCommonViewVisibleListenerImpl;
import com.dradenix.mjad.common.view.FeedAdView;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjweather.feed.R;
import com.dradenix.mjweather.feed.data.ZakerFeed;
import com.dradenix.mjweather.feed.utils.ResourceUtils;
import com.dradenix.mjweather.ipc.utils.GlobalUtils;
import com.dradenix.praise.PraiseView;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.ToastTool;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChannelVideoFragmentAdapter extends BaseZakerListAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The footer views are taken from the most recently bound footer and stay null until a footer
	 * is bound; setFooterText checks for that.
	 */
	private TextView footerText;
	private ProgressBar loadingProgress;
	/**
	 * Held as passed in, not copied; positions 0 to size-1 index it directly and position size is
	 * the footer.
	 */
	private List<ZakerFeed> feeds;



	private OnItemClickListener itemClickListener;

	public ChannelVideoFragmentAdapter(Context context, List<ZakerFeed> datas) {
		WeakReference<Context> wr = new WeakReference<>(context);
		this.context = wr.get();
		inflater = LayoutInflater.from(this.context);
		this.feeds = datas;
		this.loading = new ProcessPrefer().isVip();
	}

	@Override
	public int getItemViewType(int position) {
		// The footer check comes first: with 3 feeds getItemCount is 4, so position 3 returns 4
		// without reading the list.
		if (position == getItemCount() - 1) {
			return 4;
		}
		ZakerFeed feed = null;
		if (position >= 0 && position < feeds.size()) {
			feed = this.feeds.get(position);
		}
		// An out-of-range or null entry also falls back to footer code 4.
		if (feed == null) {
			return 4;
		}
		// These codes must match the ones tested in onCreateViewHolder and onBindViewHolder.
		switch (feed.show_type) {
			case 9:
				return 13;
			case -2:
				return 11;
			default:
				return 12;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Any code other than 12, 13 or 11, including the footer's 4, inflates the footer layout.
		if (viewType == 12) {
			View contentView = inflater.inflate(R.layout.item_zakerfragment_video, parent, false);
			return new VideoHolder(contentView);
		} else if (viewType == 13) {
			View contentView = inflater.inflate(R.layout.item_recommendfragment_video_small, parent, false);
			return new VideoSmallPicViewHolder(contentView);
		} else if (viewType == 11) {
			View contentView = inflater.inflate(R.layout.item_zakerfragment_ad, parent, false);
			return new AdViewHolder(contentView);
		} else {
			View contentView = inflater.inflate(R.layout.item_zakerfragment_footer, parent, false);
			return new FooterViewHolder(contentView);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// This switches on the holder's own type rather than recomputing it from position, so each
		// cast matches the holder that was created.
		switch (viewHolder.getItemViewType()) {
			case 12: {
				VideoHolder holder = (VideoHolder) viewHolder;
				bindVideoHolder(holder, position);
				break;
			}
			case 13: {
				VideoSmallPicViewHolder holder = (VideoSmallPicViewHolder) viewHolder;
				bindSmallPicHolder(holder, position);
				break;
			}
			case 11: {
				AdViewHolder holder = (AdViewHolder) viewHolder;
				ZakerFeed feed = feeds.get(position);
				// The ad is shown with the feed's adCommon and sessionId; only the visible
				// callback acts, and the gone callback does nothing.
				holder.adView.showAd(feed.adCommon, new AbsCommonViewVisibleListenerImpl(holder.adView) {
					@Override
					public void onAdViewVisible() {
						holder.adView.setVisibility(View.VISIBLE); // 回调时显示广告视图
					}

					@Override
					public void onAdViewGone(MojiAdGoneType goneType) {
					}
				}, feed.sessionId);
				break;
			}
			default: {
				// Each footer bind overwrites the cached references, so setFooterText updates the
				// footer bound last.
				FooterViewHolder holder = (FooterViewHolder) viewHolder;
				footerText = holder.footerText;
				loadingProgress = holder.loadingBar;
				break;
			}
		}
	}

	@Override
	public int getItemCount() {
		// An empty list gives no rows at all, so no footer appears until data arrives.
		if (feeds.size() == 0) {
			return 0;
		}
		return feeds.size() + 1;
	}

	@Override
	public void onPositionChanged(int position) {

	}


	private void bindVideoHolder(VideoHolder holder, int position) {
		ZakerBaseFeed baseFeed = this.feeds.get(position);
		holder.title.setText(baseFeed.feed_title);
		String source_temp = baseFeed.source;
		if (!TextUtils.isEmpty(source_temp)) {
			// Sources over 9 characters keep their first 9 plus an ellipsis; a 12-character source
			// shows 9 characters and "…".
			if (source_temp.length() > 9) {
				source_temp = source_temp.substring(0, 9) + "…";
			}
			holder.original.setText(source_temp);
		}
		// The logo and duration are only set when feedExpand is present.
		if (baseFeed.feedExpand != null) {
			loadImage(holder.logo, baseFeed.feedExpand.logo);
			holder.time.setText(GlobalUtils.formatDuration(baseFeed.feedExpand.time));
		}

		// The 1.78 (about 16:9) ratio applies unless both banner sizes are positive. A 640x360
		// banner gives 1.7778, so a 1080 px width yields a 607 px poster height.
		float radio = 1.78f;
		int banner_height = baseFeed.banner_height;
		if (banner_height > 0 && baseFeed.banner_width > 0) {
			radio = baseFeed.banner_width / (float) (banner_height);
		}

		int width = DeviceTool.getPortraitWidth();
		// From here, width holds the poster height and not a width.
		width = (int) (width / radio);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.poster.getLayoutParams();
		layoutParams.height = width;
		holder.poster.setLayoutParams(layoutParams);
		// loadImage skips the request when the poster already shows this URL.
		loadImage(holder.poster, baseFeed.full_banner_url);

		holder.praise.setPraised(baseFeed.is_praise);
		String praiseStr = "赞";
		// With no praises the label is "赞"; otherwise it is the formatted count followed by "人".
		if (baseFeed.praise_number > 0) {
			praiseStr = GlobalUtils.formatNumber(baseFeed.praise_number) + "人";
		}
		holder.praise.setPraiseNum(praiseStr);
		if (baseFeed.browse_number > 0) {
			holder.browse.setVisibility(View.VISIBLE);
			holder.browse.setText(GlobalUtils.formatNumber(baseFeed.browse_number) + context.getString(R.string.paly_num));
		} else {
			holder.browse.setVisibility(View.GONE);
		}
		// The feed goes in the plain tag of both the root and the praise view, where clickListener
		// reads it.
		holder.root.setTag(baseFeed);
		holder.praise.setTag(baseFeed);
		holder.lastPositionLayout.setVisibility(baseFeed.is_last_position ? View.VISIBLE : View.GONE);

		// The first item has no previous neighbour and the last feed has no next one. Because the
		// bound is feeds.size(), the footer is never used as a neighbour.
		ZakerFeed lastData = null;
		ZakerFeed nextData = null;
		if (position - 1 >= 0) {
			lastData = this.feeds.get(position - 1);
		}

		if (position + 1 < this.feeds.size()) {
			nextData = this.feeds.get(position + 1);
		}
		holder.root.setTag(R.id.id_tag, lastData);
		holder.root.setTag(R.id.id_tag_2, nextData);
	}

	private void bindSmallPicHolder(VideoSmallPicViewHolder holder, int position) {
		ZakerFeed baseFeed = this.feeds.get(position);
		holder.title.setText(baseFeed.feed_title);
		String source_temp = baseFeed.source;
		if (!TextUtils.isEmpty(source_temp)) {
			if (source_temp.length() > 9) {
				source_temp = source_temp.substring(0, 9) + "…";
			}
		}

		// The source is set even when empty, unlike the full video row.
		holder.source.setText(source_temp);
		if (baseFeed.feedExpand != null) {
			holder.time.setText(GlobalUtils.formatDuration(baseFeed.feedExpand.time));
		}
		// Only the first image is used, and it is reloaded on every bind, without the tag check
		// that loadImage does.
		if (baseFeed.image_list != null && baseFeed.image_list.size() > 0) {
			ImageUtils.loadImage(context, baseFeed.image_list.get(0).full_image_url, holder.poster, R.drawable.zaker_default_image);
		}
		if (baseFeed.browse_number > 0) {
			holder.commentNum.setVisibility(View.VISIBLE);
			holder.commentNum.setText(GlobalUtils.formatNumber(baseFeed.browse_number) + context.getString(R.string.paly_num));
		} else {
			holder.commentNum.setVisibility(View.GONE);
		}
		holder.root.setTag(baseFeed);
		holder.lastPositionLayout.setVisibility(baseFeed.is_last_position ? View.VISIBLE : View.GONE);

		ZakerFeed lastData = null;
		ZakerFeed nextData = null;
		if (position - 1 >= 0) {
			lastData = this.feeds.get(position - 1);
		}

		if (position + 1 < this.feeds.size()) {
			nextData = this.feeds.get(position + 1);
		}
		holder.root.setTag(R.id.id_tag, lastData);
		holder.root.setTag(R.id.id_tag_2, nextData);
	}

	private void loadImage(ImageView imageView, String url) {
		// A null URL becomes "", so the equals check below is safe. The URL is kept as the view's
		// tag so rebinding the same URL does not load it again.
		if (url == null) {
			url = "";
		}
		if (!url.equals((String) imageView.getTag())) {
			ImageUtils.loadImage(context, url, imageView, R.drawable.zaker_default_image);
			imageView.setTag(url);
		}
	}


	/**
	 * Sends a praise request for feedId with value 1. On an OK reply it marks the feed praised,
	 * plays the animation and shows the server's count. Otherwise it shows the reply's description
	 * in a toast and calls onFailed, which does nothing.
	 */
	private void praise(final ZakerFeed feed, long feedId, final PraiseView view) {
		new FeedPraiseRequest(feedId, 1).execute(new MJBaseHttpCallback<FeedPraise>() {
			@Override
			protected void onSuccess(FeedPraise feedPraise) {
				if (feedPraise.OK()) {
					feed.is_praise = true;
					view.animatePraise();
					String praiseStr = "赞";
					if (feedPraise.praise_count != 0) {
						praiseStr = GlobalUtils.formatNumber(feedPraise.praise_count) + "人";
					}
					view.setPraiseNum(praiseStr);
				} else {
					ToastTool.showToast(feedPraise.getDesc());
					onFailed(null);
				}
			}

			@Override
			protected void onFailed(MJException e) {
			}
		});
	}

	/**
	 * The progress bar shows only when text equals the feed_loading string. Once a footer has been
	 * bound, text must not be null, because equals is called on it.
	 */
	public void setFooterText(String text) {
		if (null != loadingProgress) {
			//正在加载中
			if (text.equals(ResourceUtils.getStringRes(R.string.feed_loading))) {
				loadingProgress.setVisibility(View.VISIBLE);
			} else {
				loadingProgress.setVisibility(View.GONE);
			}
		}

		if (null != footerText) {
			footerText.setText(text);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}


	/**
	 * One listener serves all holders and branches on the clicked view's id. Any id not listed
	 * below does nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.zaker_last_position_layout) {
				if (lastPositionClickListener != null) {
					lastPositionClickListener.onClick();
				}
			} else if (id == R.id.root || id == R.id.v_root) {
				// Item clicks are dropped when no item listener is set.
				if (null == itemClickListener) {
					return;
				}
				// These casts rely on the bind methods having stored ZakerFeed objects, or null
				// for missing neighbours, in the tags.
				ZakerFeed feedCurr = (ZakerFeed) v.getTag();
				ZakerFeed feedLast = null;
				ZakerFeed feedNext = null;

				if (null != v.getTag(R.id.id_tag)) {
					feedLast = (ZakerFeed) v.getTag(R.id.id_tag);
				}

				if (null != v.getTag(R.id.id_tag_2)) {
					feedNext = (ZakerFeed) v.getTag(R.id.id_tag_2);
				}
				itemClickListener.onItemClick(feedCurr, feedLast, feedNext);
			} else if (id == R.id.view_praise) {
				final ZakerFeed feed = (ZakerFeed) v.getTag();
				// The clicked view is the PraiseView itself, so the reply updates the same view.
				final PraiseView view = (PraiseView) v;
				praise(feed, feed.feed_id, view);
			}
		}
	};

	class VideoHolder extends OrientationViewHolder {
		private TextView title;
		private ImageView poster;
		private RoundCornerImageView logo;
		private TextView original;
		private TextView browse;
		private PraiseView praise;
		private TextView time;
		private View root;
		protected View lastPositionLayout;
		private View logoName;

		public VideoHolder(View itemView) {
			super(itemView);
			this.poster = (ImageView) itemView.findViewById(R.id.iv_poster);
			this.title = (TextView) itemView.findViewById(R.id.tv_title);
			ImageView play = (ImageView) itemView.findViewById(R.id.iv_play);
			this.logo = (RoundCornerImageView) itemView.findViewById(R.id.iv_logo);
			this.original = (TextView) itemView.findViewById(R.id.tv_orginal);
			this.browse = (TextView) itemView.findViewById(R.id.tv_browse);
			this.praise = (PraiseView) itemView.findViewById(R.id.view_praise);
			this.time = (TextView) itemView.findViewById(R.id.tv_time);
			this.root = itemView.findViewById(R.id.root);
			this.lastPositionLayout = itemView.findViewById(R.id.zaker_last_position_layout);
			this.logoName = itemView.findViewById(R.id.ll_logo_name);

			// All these views share the adapter-wide clickListener, which tells them apart by id.
			lastPositionLayout.setOnClickListener(clickListener);
			logo.setOnClickListener(clickListener);
			original.setOnClickListener(clickListener);
			root.setOnClickListener(clickListener);
			praise.setOnClickListener(clickListener);
			logoName.setOnClickListener(clickListener);
		}
	}

	class VideoSmallPicViewHolder extends OrientationViewHolder {
		private TextView title;
		private TextView source;
		private TextView time;
		private TextView commentNum;
		private ImageView poster;

		private View posterLayout;
		private View root;
		private View lastPositionLayout;

		public VideoSmallPicViewHolder(View itemView) {
			super(itemView);
			this.title = (TextView) itemView.findViewById(R.id.tv_title);
			this.source = (TextView) itemView.findViewById(R.id.tv_source);
			this.time = (TextView) itemView.findViewById(R.id.tv_time);
			TextView tagLiveVideo = (TextView) itemView.findViewById(R.id.tv_tag);
			this.commentNum = (TextView) itemView.findViewById(R.id.tv_comment_num);
			this.posterLayout = itemView.findViewById(R.id.fl_poster_layout);
			this.poster = (ImageView) itemView.findViewById(R.id.iv_poster);
			this.root = itemView.findViewById(R.id.v_root);
			this.lastPositionLayout = itemView.findViewById(R.id.zaker_last_position_layout);

			//适配poster
			ViewGroup.LayoutParams params = posterLayout.getLayoutParams();
			if (null != params) {
				// The poster takes a third of the portrait width minus 26 dp, with a 111:71 ratio.
				// At 1080 px and 3x density: (1080 - 78) / 3 = 334 wide, and 334 * 71 / 111 gives
				// 213 high.
				int width = DeviceTool.getPortraitWidth() - DeviceTool.dpToPx(26.0f);
				width = width / 3;
				int height = (int) (width * 71.0f / 111.0f);
				params.height = height; //宽高比为 111:71
				params.width = width;
				posterLayout.setLayoutParams(params);
			}

			//设置监听
			lastPositionLayout.setOnClickListener(clickListener);
			root.setOnClickListener(clickListener);
		}
	}

	/**
	 * onBindViewHolder copies these views into the adapter fields that setFooterText uses.
	 */
	class FooterViewHolder extends OrientationViewHolder {
		private TextView footerText;
		private ProgressBar loadingBar;

		public FooterViewHolder(View v) {
			super(v);
			footerText = (TextView) v.findViewById(R.id.zaker_footer_text);
			loadingBar = (ProgressBar) v.findViewById(R.id.pb_loading);
		}
	}

	public interface OnItemClickListener {
		/**
		 * feedLast is null for the first item and feedNext is null for the last feed.
		 */
		void onItemClick(ZakerFeed feedCurr, ZakerFeed feedLast, ZakerFeed feedNext);
	}

	public class AdViewHolder extends OrientationViewHolder {
		/**
		 * This is shown by showAd in onBindViewHolder and made visible once the ad reports it is
		 * visible.
		 */
		public FeedAdView adView;

		public AdViewHolder(View itemView) {
			super(itemView);
			adView = (FeedAdView) itemView.findViewById(R.id.feedAdView);
		}
	}


}
