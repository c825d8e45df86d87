/*
 * Adapts three caller-owned lists into one RecyclerView feed: a single banner slot, then the
 * pinned items, then the regular feed items, and a footer. getItemCount and getItemViewType turn a
 * position into a slot and a layout code, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it from the list entry found by the same offsets. Item taps go to an
 * OnItemClickListener; banner taps are handled here by logging events and opening a page by banner
 * type. Impressions of items with reco_type 1 are reported once per adapter through reportedIds.
 * The footer views are kept after binding so that setFooterText can change them later.
 */
package com.dradenix.mjweather.feed.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.orientation.OrientationViewHolder;
import com.dradenix.http.fdsapi.entity.ZakerBaseFeed;
import com.dradenix.mjad.common.listener.AbsCommonViewVisibleListenerImpl;
import com.dradenix.mjad.common.view.FeedAdView;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjweather.feed.R;
import com.dradenix.mjweather.feed.data.ZakerFeed;
import com.dradenix.mjweather.ipc.utils.GlobalUtils;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.log.MJLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row layout is fixed: position 0 is always the banner slot, positions 1 to topFeeds.size() are
 * pinned items, the next feeds.size() positions are regular items, and the last position is the
 * footer.
 */
public class ChannelCommendFragmentListAdapter extends BaseZakerListAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The three lists are held by reference, not copied, so callers change them in place and then
	 * notify the adapter; every offset below reads their current sizes.
	 */
	private List<com.dradenix.mjweather.feed.data.ZakerFeed> bannerFeeds;
	private List<com.dradenix.mjweather.feed.data.ZakerFeed> topFeeds;
	private List<ZakerFeed> feeds;
	private int tabPosition;// tab的position用来统计之用
	private ProgressBar footerProgress;
	private TextView footerText;
	/**
	 * Receives taps on pinned, regular and video rows; banner taps never reach it.
	 */
	private OnItemClickListener itemClickListener;
	/**
	 * Set from the constructor's mType; a value of 1 makes banner taps log the NEW_CLICK event
	 * instead of the plain CLICK event.
	 */
	private int listType = 0;
	// 上报过的ID（曝光上报）
	private List<String> reportedIds = new ArrayList<>();

	/**
	 * viewType is the layout code of the tapped row (1, 2, 3, 12 or 13), and position is its
	 * adapter position as captured when the row was bound.
	 */
	public interface OnItemClickListener {
		void onItemClick(ZakerFeed feed, int viewType, int position);
	}

	public ChannelCommendFragmentListAdapter(Context context, List<ZakerFeed> bannerFeeds, List<ZakerFeed> topFeeds, List<ZakerFeed> feeds, int mType) {
		this.context = new WeakReference<>(context).get();
		inflater = LayoutInflater.from(this.context);
		this.bannerFeeds = bannerFeeds;
		this.topFeeds = topFeeds;
		this.feeds = feeds;
		listType = mType;
		// The VIP flag from process preferences goes into loading; while it is true, ad rows (type
		// 11) are hidden at bind and showAd is not called.
		loading = new ProcessPrefer().isVip();
	}

	/**
	 * A null listener makes taps a no-op, so callers can set the listener at any time.
	 */
	private void dispatchItemClick(ZakerFeed feed, int viewType, int position) {
		if (itemClickListener != null)
			itemClickListener.onItemClick(feed, viewType, position);
	}

	/**
	 * The URL last loaded into a view is kept in its tag, so rebinding a recycled view with the
	 * same URL skips a reload and shows no placeholder flash.
	 */
	private void loadImageIfChanged(ImageView imageView, String fullImageUrl) {
		if (fullImageUrl == null) {
			fullImageUrl = "";
		}
		// A null URL is mapped to "" first, so equals never runs on null and a missing image is
		// remembered like any other URL.
		if (!fullImageUrl.equals((String) imageView.getTag())) {
			ImageUtils.loadImage(context, fullImageUrl, imageView, R.drawable.zaker_default_image);
			imageView.setTag(fullImageUrl);
		}
	}

	/**
	 * Shared by layout types 2 and 3; it fills only the text views and the last-position strip,
	 * and each caller handles its own images and click wiring.
	 */
	private void bindNormalItem(final NormalViewHolder nvh, final ZakerFeed feed) {
		nvh.titleText.setText(feed.feed_title);
		// Items the user has opened show grey titles (0xff999999) and the rest show dark ones
		// (0xff323232); clicked is set when a row is tapped.
		nvh.titleText.setTextColor(feed.clicked ? 0xff999999 : 0xff323232);
		if (TextUtils.isEmpty(feed.source)) {
			nvh.sourceText.setVisibility(View.GONE);
		} else {
			nvh.sourceText.setVisibility(View.VISIBLE);
			nvh.sourceText.setText(feed.source);
		}
		// A zero count hides the view; any other count is formatted by GlobalUtils.formatNumber
		// and then followed by the comment label.
		if (feed.comment_number == 0) {
			nvh.commentNumText.setVisibility(View.GONE);
		} else {
			nvh.commentNumText.setVisibility(View.VISIBLE);
			StringBuilder builder = new StringBuilder(GlobalUtils.formatNumber(feed.comment_number)).append(DeviceTool.getStringById(R.string.feed_comment_num));
			nvh.commentNumText.setText(builder);
		}
		if (TextUtils.isEmpty(feed.tag_new)) {
			nvh.tagText.setVisibility(View.GONE);
		} else {
			nvh.tagText.setVisibility(View.VISIBLE);
			nvh.tagText.setTextColor(DeviceTool.getColorById(R.color.tag_text_red));
			nvh.tagText.setText(feed.tag_new);
		}
		// This strip is shown only on the item flagged is_last_position; its tap goes to
		// lastPositionClickListener.
		nvh.lastPositionLayout.setVisibility(feed.is_last_position ? View.VISIBLE : View.GONE);
	}

	/**
	 * 记录文章曝光
	 */
	private void recordFeedImpression(ZakerFeed feed) {
		// 记录文章曝光（是运营文章才上报）
		if (feed.reco_type == 1) {
			// The key is the URL, cut to its first 255 characters when longer, and a nonzero
			// feed_id replaces it with its decimal string, so feed_id 42 reports "42" whatever the
			// URL.
			String reportId;
			if (feed.full_feed_url != null && feed.full_feed_url.length() > 255) {
				reportId = feed.full_feed_url.substring(0, 255);
			} else {
				reportId = feed.full_feed_url;
			}
			if (feed.feed_id != 0) {
				reportId = "" + feed.feed_id;
			}
			// The check is a linear scan of every key reported so far, so each key is sent once
			// per adapter, even when its row scrolls back into view.
			if (!reportedIds.contains(reportId)) {
				EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_CATEGORYL_OPERATION, reportId);
				reportedIds.add(reportId);
			}
		}
	}

	@Override
	public int getItemCount() {
		// With all three lists empty there are no rows, not even the banner slot or the footer.
		if (bannerFeeds.size() == 0 && topFeeds.size() == 0 && feeds.size() == 0) {
			return 0;
		} else {
			// The banner slot takes one row even when bannerFeeds is empty (it is then bound to
			// zero height), and the footer takes the other. Example: 0 banners, 2 pinned, 5
			// regular gives 9 rows.
			return 2 + topFeeds.size() + feeds.size();
		}
	}

	// 视图类型：0 顶部大图，1 置顶，2 一至两图，3 无图或三图，4 底部，11 广告，12 视频大图，13 视频小图
	@Override
	public int getItemViewType(int position) {
		int topCount = topFeeds.size();
		// The footer check runs first, so the last position is the footer even if other rules
		// would match it.
		if (position == getItemCount() - 1) {
			return 4;
		}
		if (position == 0) {
			return 0;
		} else if (position < topCount + 1) {
			return 1;
		} else {
			ZakerFeed zakerFeed = feeds.get(position - topCount - 1);
			switch (zakerFeed.show_type) {
				case 0:
				case 3:
					// For show types 0 and 3, a list of one or two images picks the single-picture
					// layout (2); zero or three or more picks layout 3. image_list must not be
					// null for these show types.
					if (zakerFeed.image_list.size() == 1 || zakerFeed.image_list.size() == 2) {
						return 2;
					} else {
						return 3;
					}
				case 7:
					return 12;
				case 9:
					return 13;
				// Codes 9 and 10 are inflated with the footer layout, and onBindViewHolder has no
				// case for them, so such rows show an unfilled footer.
				case 101:
					return 9;
				case 102:
					return 10;
				case -2:
					return 11;
				// Unknown show types get an empty plain View from onCreateViewHolder and are not
				// bound.
				default:
					return -1;
			}
		}
	}

	@Override
	public void onPositionChanged(int position) {
		// The tab index is sent as the event value of every banner event.
		tabPosition = position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// The holder's own view type is used rather than a new lookup, so the cast below always
		// matches the holder built in onCreateViewHolder.
		int viewType = viewHolder.getItemViewType();
		switch (viewType) {
			case 0: {
				TopBigPicViewHolder topBigPicViewHolder = (TopBigPicViewHolder) viewHolder;
				// The slot always exists, so with no banner it is collapsed to zero height instead
				// of being removed from the count.
				if (bannerFeeds.size() == 0) {
					topBigPicViewHolder.itemRoot.setVisibility(View.GONE);
					topBigPicViewHolder.itemRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
				} else {
					topBigPicViewHolder.itemRoot.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams rootParams = topBigPicViewHolder.itemRoot.getLayoutParams();
					// This undoes the zero-height collapse above when a recycled slot gets a
					// banner again.
					if (rootParams != null && rootParams.height == 0) {
						rootParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						topBigPicViewHolder.itemRoot.setLayoutParams(rootParams);
					}
					final com.dradenix.mjweather.feed.data.ZakerFeed feed = bannerFeeds.get(0);
					// The image spans the screen width minus 20dp and keeps the source aspect
					// ratio. Example: width 1020px for a 600x300 source gives a height of 1020 *
					// 300 / 600 = 510px; with width 0 the height becomes 0 and no division
					// happens.
					int picWidth = DeviceTool.getScreenWidth() - DeviceTool.dp2px(20f);
					int picHeight;
					if (feed.width != 0) {
						float imageHeight = feed.height;
						float imageWidth = feed.width;
						picHeight = (int) (picWidth * (imageHeight / imageWidth));
					} else {
						picHeight = 0;
					}
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(picWidth, picHeight);
					layoutParams.topMargin = DeviceTool.dp2px(9f);
					topBigPicViewHolder.bigPicImage.setLayoutParams(layoutParams);
					loadImageIfChanged(topBigPicViewHolder.bigPicImage, feed.banner_url);
					topBigPicViewHolder.commentNumText.setVisibility(View.GONE);
					topBigPicViewHolder.titleText.setText(feed.title);
					topBigPicViewHolder.titleText.setTextColor(feed.clicked ? 0xff999999 : 0xff323232);
					if (!TextUtils.isEmpty(feed.content_source)) {
						topBigPicViewHolder.sourceText.setVisibility(View.VISIBLE);
						topBigPicViewHolder.sourceText.setText(feed.content_source);
					} else {
						topBigPicViewHolder.sourceText.setVisibility(View.GONE);
					}
					// Type 106 banners show subject_cmcount, formatted, with a vote label when
					// subject_type is 1 and a comment label otherwise; all other types show the
					// raw comment_count.
					if (!(feed.comment_count == 0 && feed.subject_cmcount == 0)) {
						topBigPicViewHolder.commentNumText.setVisibility(View.VISIBLE);
						if (feed.type == 106) {
							if (feed.subject_type == 1) {
								topBigPicViewHolder.commentNumText.setText(GlobalUtils.formatNumber(feed.subject_cmcount) + DeviceTool.getStringById(R.string.join_vote));
							} else {
								topBigPicViewHolder.commentNumText.setText(GlobalUtils.formatNumber(feed.subject_cmcount) + DeviceTool.getStringById(R.string.feed_comment_num));
							}
						} else {
							topBigPicViewHolder.commentNumText.setText(feed.comment_count + DeviceTool.getStringById(R.string.feed_comment_num));
						}
					} else {
						topBigPicViewHolder.commentNumText.setVisibility(View.GONE);
					}
					if (TextUtils.isEmpty(feed.tag_new)) {
						topBigPicViewHolder.tagText.setVisibility(View.GONE);
					} else {
						topBigPicViewHolder.tagText.setVisibility(View.VISIBLE);
						topBigPicViewHolder.tagText.setTextColor(DeviceTool.getColorById(R.color.tag_text_red));
						topBigPicViewHolder.tagText.setText(feed.tag_new);
					}
					// The listener reads the feed captured at this bind, so it uses only the
					// banner that was first in the list at that moment.
					topBigPicViewHolder.itemRoot.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							JSONObject object = new JSONObject();
							try {
								object.put("property1", feed.banner_id);
								object.put("property4", feed.general_type);
							} catch (JSONException e) {
								MJLogger.e("ChannelCommendFragmentL", e);
							}
							// Each tap logs two events: the general category click, chosen by
							// listType, and the banner click, both carrying banner_id and
							// general_type.
							if (listType == 1) {
								EventManager.getInstance().onEventWithProperty(EVENT_TAG.FEEDS_CATEGORYL_NEW_CLICK, "" + tabPosition, object);
							} else {
								EventManager.getInstance().onEventWithProperty(EVENT_TAG.FEEDS_CATEGORYL_CLICK, "" + tabPosition, object);
							}

							EventManager.getInstance().onEventWithProperty(EVENT_TAG.FEEDS_CATEGORYL_BANNER_CLICK, "" + tabPosition, object);

							// Types 101, 103, 104 and 106 open native_param, 102 opens h5_url in a
							// browser, 105 opens h5_url as a credit page, and any other type is
							// only logged.
							if (feed.type == 101) {
								openNewPage(context, feed.native_param);
							} else if (feed.type == 102) {
								openBrowser(context, feed.h5_url);
							} else if (feed.type == 103) {
								openNewPage(context, feed.native_param);
							} else if (feed.type == 104) {
								openNewPage(context, feed.native_param);
							} else if (feed.type == 105) {
								openCreditPage(context, feed.h5_url);
							} else if (feed.type == 106) {
								openNewPage(context, feed.native_param);
							}
							// Marking the banner clicked and then refreshing rebinds it with the
							// grey title.
							feed.clicked = true;
							notifyDataSetChangedDelayed();
						}
					});
				}

			}
			break;
			case 1: {
				final TopViewHolder topViewHolder = (TopViewHolder) viewHolder;
				// Pinned items start at position 1, right after the banner slot.
				final com.dradenix.mjweather.feed.data.ZakerFeed feed = topFeeds.get(position - 1);
				topViewHolder.titleText.setText(feed.feed_title);
				topViewHolder.titleText.setTextColor(feed.clicked ? 0xff999999 : 0xff323232);
				topViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dispatchItemClick(feed, 1, position);
					}
				});
			}
			break;
			case 2: {
				final Normal12ViewHolder nvh = (Normal12ViewHolder) viewHolder;
				final com.dradenix.mjweather.feed.data.ZakerFeed feed = feeds.get(position - topFeeds.size() - 1);
				bindNormalItem(nvh, feed);
				recordFeedImpression(feed);

				// Only the first image is used here, even when the list holds two.
				if (feed.image_list.size() > 0) {
					nvh.pic1.setVisibility(View.VISIBLE);
					loadImageIfChanged(nvh.pic1, feed.image_list.get(0).full_image_url);
				} else {
					nvh.pic1.setVisibility(View.GONE);
				}
				nvh.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dispatchItemClick(feed, 2, position);
					}
				});
				// This tap handler is set again on every bind, while video holders set theirs once
				// in the constructor.
				nvh.lastPositionLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (lastPositionClickListener != null) {
							lastPositionClickListener.onClick();
						}
					}
				});
			}
			break;
			case 3: {
				final Normal03ViewHolder nvh = (Normal03ViewHolder) viewHolder;
				final com.dradenix.mjweather.feed.data.ZakerFeed feed = feeds.get(position - topFeeds.size() - 1);
				bindNormalItem(nvh, feed);
				recordFeedImpression(feed);

				// Layout 3 gets sizes 0 or 3 and more from getItemViewType; zero hides the image
				// row, and three or more fill all three pictures.
				int size = feed.image_list.size();
				if (size > 0) {
					nvh.imageContainer.setVisibility(View.VISIBLE);
					loadImageIfChanged(nvh.pic1, feed.image_list.get(0).full_image_url);
				} else {
					nvh.imageContainer.setVisibility(View.GONE);
				}
				if (size > 2) {
					loadImageIfChanged(nvh.pic2, feed.image_list.get(1).full_image_url);
					loadImageIfChanged(nvh.pic3, feed.image_list.get(2).full_image_url);
				}
				nvh.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dispatchItemClick(feed, 3, position);
					}
				});
				nvh.lastPositionLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (lastPositionClickListener != null) {
							lastPositionClickListener.onClick();
						}
					}
				});
			}
			break;
			case 4: {
				FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
				// Keeping these views lets setFooterText update the footer after binding; before
				// the footer is first bound they are null and setFooterText changes nothing.
				footerText = footerViewHolder.footerText;
				footerProgress = footerViewHolder.loadingBar;
			}
			break;
			case 11: {
				final AdViewHolder adHolder = (AdViewHolder) viewHolder;
				// When loading is true the ad row is hidden right away, and the feed entry and
				// showAd are skipped.
				if (loading) {
					adHolder.adView.setVisibility(View.GONE);
					return;
				}
				final com.dradenix.mjweather.feed.data.ZakerFeed feed = feeds.get(position - topFeeds.size() - 1);
				// The visibility of the ad follows the ad view's callbacks, and
				// adViewShownListener is told each time it becomes visible.
				adHolder.adView.showAd(feed.adCommon, new AbsCommonViewVisibleListenerImpl(adHolder.adView) {
					@Override
					public void onAdViewGone(MojiAdGoneType state) {
						adHolder.adView.setVisibility(View.GONE);
					}

					@Override
					public void onAdViewVisible() {
						adHolder.adView.setVisibility(View.VISIBLE);
						if (adViewShownListener != null) {
							adViewShownListener.onShow();
						}
					}
				}, feed.sessionId);
			}
			break;
			case 12:
			case 13: {
				final VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;
				final ZakerFeed feed = feeds.get(position - topFeeds.size() - 1);
				recordFeedImpression(feed);
				// The feed and view type are stored on the root view, so the click handler reads
				// what this view was last bound with rather than the values captured in a closure.
				videoViewHolder.itemRoot.setTag(feed);
				videoViewHolder.itemRoot.setTag(R.id.v_root, viewType);
				videoViewHolder.titleText.setText(feed.feed_title);
				// With no tag, the view is INVISIBLE and still keeps its space. With a tag, the
				// text is set and shown.
				if (TextUtils.isEmpty(feed.tag_new)) {
					videoViewHolder.tagText.setVisibility(View.INVISIBLE);
				} else {
					videoViewHolder.tagText.setVisibility(View.VISIBLE);
					videoViewHolder.tagText.setText(feed.tag_new);
				}
				// Small video rows use the first entry of image_list as the poster; big ones use
				// full_banner_url. Only this branch checks image_list for null.
				if (viewType == 13) {
					if (feed.image_list != null && feed.image_list.size() > 0) {
						ZakerBaseFeed.Image image = feed.image_list.get(0);
						if (image != null) {
							ImageUtils.loadImage(context, image.full_image_url, videoViewHolder.posterImage, R.drawable.zaker_default_image);
						}
					}
				} else {
					// The default poster height uses a 1.78 width-to-height ratio: a 1080px screen
					// gives 1080 / 1.78 = 606px.
					int posterHeight = (int) (DeviceTool.getScreenWidth() / 1.78f);
					if (feed.banner_height > 0 && feed.banner_width > 0) {
						// With both banner sizes set, the poster keeps their ratio instead:
						// 640x360 on a 1080px screen gives 607px.
						posterHeight = (int) (DeviceTool.getScreenWidth() / ((float) feed.banner_width / feed.banner_height));
					}
					ViewGroup.LayoutParams layoutParams = videoViewHolder.posterLayout.getLayoutParams();
					layoutParams.height = posterHeight;
					videoViewHolder.posterLayout.setLayoutParams(layoutParams);
					ImageUtils.loadImage(context, feed.full_banner_url, videoViewHolder.posterImage, R.drawable.zaker_default_image);
				}
				String source = feed.source;
				// Sources longer than 9 characters are cut to 9 and followed by an ellipsis, so a
				// 12-character source shows its first 9.
				if (!TextUtils.isEmpty(source) && source.length() > 9) {
					source = source.substring(0, 9) + "…";
				}
				videoViewHolder.sourceText.setText(source);
				// Without feedExpand the duration text is not reset, so a recycled view keeps its
				// previous value.
				if (feed.feedExpand != null) {
					videoViewHolder.timeText.setText(GlobalUtils.formatDuration(feed.feedExpand.time));
				}
				// The counter shows browse_number with a play label and is hidden when the count
				// is zero or below.
				if (feed.browse_number > 0) {
					videoViewHolder.commentNumText.setVisibility(View.VISIBLE);
					StringBuilder builder = new StringBuilder(GlobalUtils.formatNumber(feed.browse_number)).append(context.getString(R.string.paly_num));
					videoViewHolder.commentNumText.setText(builder);
				} else {
					videoViewHolder.commentNumText.setVisibility(View.GONE);
				}
				videoViewHolder.lastPositionLayout.setVisibility(feed.is_last_position ? View.VISIBLE : View.GONE);
				videoViewHolder.itemRoot.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ZakerFeed feed = (ZakerFeed) v.getTag();
						int viewType = (int) v.getTag(R.id.v_root);
						dispatchItemClick(feed, viewType, position);
					}
				});
				break;
			}
		}
	}

	/**
	 * The progress bar is shown only when text equals the feed_loading string; text must not be
	 * null once the footer has been bound.
	 */
	public void setFooterText(String text) {
		if (footerProgress != null) {
			if (text.equals(DeviceTool.getStringById(R.string.feed_loading))) {
				footerProgress.setVisibility(View.VISIBLE);
			} else
				footerProgress.setVisibility(View.GONE);
		}
		if (footerText != null)
			footerText.setText(text);
	}

	public void setItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Used for layout type 2: a single picture beside the text.
	 */
	class Normal12ViewHolder extends NormalViewHolder {
		private ImageView pic1;

		public Normal12ViewHolder(View itemView) {
			super(itemView);
			// This layout has no image-list container, so a detached LinearLayout stands in, and
			// the bind toggles the visibility of pic1 directly.
			imageContainer = new LinearLayout(context);
			pic1 = (ImageView) itemView.findViewById(R.id.zaker_list_pic1);
			ViewGroup.LayoutParams params = pic1.getLayoutParams();
			if (params != null) {
				int screenWidth = DeviceTool.getScreenWidth();
				// The picture is a third of the screen width less 26dp, at a 111:71
				// width-to-height ratio. Example: a 1080px screen with 26dp = 78px gives a width
				// of 334px and a height of 213px.
				int width = (screenWidth - DeviceTool.dp2px(26f)) / 3;
				int height = (int) ((float) width * 71 / 111);
				params.width = width;
				params.height = height;
				pic1.setLayoutParams(params);
			}
		}
	}

	/**
	 * Used for layout type 3: an image row of three pictures, or no images.
	 */
	class Normal03ViewHolder extends NormalViewHolder {
		private ImageView pic1;
		private ImageView pic2;
		private ImageView pic3;

		public Normal03ViewHolder(View itemView) {
			super(itemView);
			imageContainer = (LinearLayout) itemView.findViewById(R.id.zaker_list_imagelist);
			pic1 = (ImageView) itemView.findViewById(R.id.zaker_list_pic1);
			pic2 = (ImageView) itemView.findViewById(R.id.zaker_list_pic2);
			pic3 = (ImageView) itemView.findViewById(R.id.zaker_list_pic3);

			int screenWidth = DeviceTool.getScreenWidth();
			int width = (screenWidth - DeviceTool.dp2px(26f)) / 3;
			// The three pictures share one params object: a third of the screen width less 26dp
			// each, full row height, and a 3dp right margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
			params.setMargins(0, 0, DeviceTool.dp2px(3), 0);
			pic1.setLayoutParams(params);
			pic2.setLayoutParams(params);
			pic3.setLayoutParams(params);
		}
	}

	/**
	 * Finds the text views and the last-position strip shared by layouts 2 and 3 and the banner
	 * layout; subclasses must set imageContainer.
	 */
	class NormalViewHolder extends OrientationViewHolder {
		protected LinearLayout imageContainer;
		protected TextView titleText;
		protected TextView sourceText;
		protected TextView tagText;
		protected TextView commentNumText;
		protected View itemView;
		protected View lastPositionLayout;

		public NormalViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			titleText = (TextView) itemView.findViewById(R.id.zaker_list_title);
			sourceText = (TextView) itemView.findViewById(R.id.zaker_list_source);
			tagText = (TextView) itemView.findViewById(R.id.zaker_list_time);
			commentNumText = (TextView) itemView.findViewById(R.id.tv_comment_num);
			lastPositionLayout = itemView.findViewById(R.id.zaker_last_position_layout);
		}

	}

	/**
	 * Built for the footer code 4 and also for codes 8, 9 and 10.
	 */
	class FooterViewHolder extends OrientationViewHolder {
		private final ProgressBar loadingBar;
		private TextView footerText;

		public FooterViewHolder(View itemView) {
			super(itemView);
			footerText = (TextView) itemView.findViewById(R.id.zaker_footer_text);
			loadingBar = (ProgressBar) itemView.findViewById(R.id.pb_loading);
		}
	}

	class TopViewHolder extends OrientationViewHolder {
		private TextView titleText;
		private View itemView;

		public TopViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			titleText = (TextView) itemView.findViewById(R.id.zaker_list_title);
		}
	}

	/**
	 * Reuses the normal lookups for title, source, tag and comment count; imageContainer stays
	 * null because the banner is bound without it.
	 */
	class TopBigPicViewHolder extends NormalViewHolder {
		private final ImageView bigPicImage;
		private View itemRoot;

		public TopBigPicViewHolder(View itemView) {
			super(itemView);
			itemRoot = itemView;
			bigPicImage = (ImageView) itemView.findViewById(R.id.iv_big_pic);
		}
	}

	/**
	 * Wraps the empty plain View made for unknown view types, which has nothing to bind.
	 */
	class EmptyViewHolder extends OrientationViewHolder {
		public EmptyViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Public so that code outside the adapter can reach adView through the holder.
	 */
	public class AdViewHolder extends OrientationViewHolder {
		public FeedAdView adView;

		public AdViewHolder(View itemView) {
			super(itemView);
			adView = (FeedAdView) itemView.findViewById(R.id.feedAdView);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case 0:
				View topBigPicView = inflater.inflate(R.layout.item_zakerfragment_top_big_pic, parent, false);
				// The banner impression event is logged when the holder is created, not on bind,
				// so a recycled banner holder does not log it again.
				if (bannerFeeds.size() > 0) {
					JSONObject object = new JSONObject();
					ZakerFeed feed = bannerFeeds.get(0);
					try {
						object.put("property1", feed.banner_id);
					} catch (JSONException e) {
						MJLogger.e("ChannelCommendFragmentL", e);
					}
					EventManager.getInstance().onEventWithProperty(EVENT_TAG.FEEDS_CATEGORYL_BANNER, "" + tabPosition, object);
				}
				return new TopBigPicViewHolder(topBigPicView);

			case 1:
				View topView = inflater.inflate(R.layout.item_zakerfragment_top, parent, false);
				return new TopViewHolder(topView);

			case 2: {
				View normal12View = inflater.inflate(R.layout.item_zakerfragment_zaker_1_2, parent, false);
				return new Normal12ViewHolder(normal12View);
			}
			case 3: {
				View normal03View = inflater.inflate(R.layout.item_zakerfragment_zaker_0_3, parent, false);
				return new Normal03ViewHolder(normal03View);
			}
			case 4:
			case 8:
			case 9:
			case 10:
				View footerView = inflater.inflate(R.layout.item_zakerfragment_footer, parent, false);
				return new FooterViewHolder(footerView);
			case 11:
				View adView = inflater.inflate(R.layout.item_zakerfragment_ad, parent, false);
				return new AdViewHolder(adView);
			case 13: {
				View smallViceoView = inflater.inflate(R.layout.item_recommendfragment_video_small, parent, false);
				return new VideoSmallPicViewHolder(smallViceoView);
			}
			case 12: {
				View videoView = inflater.inflate(R.layout.item_recommendfragment_video, parent, false);
				return new VideoBigPicViewHolder(videoView);
			}
			// Covers -1 and any other code not listed, so an unknown show type still gets a
			// holder.
			default:
				return new EmptyViewHolder(new View(parent.getContext()));
		}
	}

	/**
	 * Shared by both video layouts; onBindViewHolder casts to this base for types 12 and 13.
	 */
	abstract class VideoViewHolder extends OrientationViewHolder {
		protected TextView titleText;
		protected TextView sourceText;
		protected TextView timeText;
		protected TextView tagText;
		protected TextView commentNumText;
		protected View posterLayout;
		protected ImageView posterImage;
		protected View itemRoot;
		protected View lastPositionLayout;

		public VideoViewHolder(View itemView) {
			super(itemView);
			titleText = (TextView) itemView.findViewById(R.id.tv_title);
			sourceText = (TextView) itemView.findViewById(R.id.tv_source);
			timeText = (TextView) itemView.findViewById(R.id.tv_time);
			tagText = (TextView) itemView.findViewById(R.id.tv_tag);
			commentNumText = (TextView) itemView.findViewById(R.id.tv_comment_num);
			posterLayout = itemView.findViewById(R.id.fl_poster_layout);
			posterImage = (ImageView) itemView.findViewById(R.id.iv_poster);
			itemRoot = itemView.findViewById(R.id.v_root);
			lastPositionLayout = itemView.findViewById(R.id.zaker_last_position_layout);
			// The last-position tap is wired once here; it checks lastPositionClickListener for
			// null at tap time, so setting that listener later still works.
			lastPositionLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (lastPositionClickListener != null) {
						lastPositionClickListener.onClick();
					}
				}
			});
		}
	}

	// VideoView视频小图

	class VideoSmallPicViewHolder extends VideoViewHolder {
		/**
		 * Sizes the poster the same way as the single picture in Normal12ViewHolder, so small
		 * video rows line up with image rows.
		 */
		public VideoSmallPicViewHolder(View itemView) {
			super(itemView);
			ViewGroup.LayoutParams params = posterLayout.getLayoutParams();
			if (params != null) {
				int screenWidth = DeviceTool.getScreenWidth();
				int width = (screenWidth - DeviceTool.dp2px(26f)) / 3;
				int height = (int) ((float) width * 71 / 111);
				params.width = width;
				params.height = height;
				posterLayout.setLayoutParams(params);
			}
		}
	}

	// VideoView视频大图
	class VideoBigPicViewHolder extends VideoViewHolder {
		/**
		 * Keeps the layout's own poster size here; onBindViewHolder sets the height on each bind.
		 */
		public VideoBigPicViewHolder(View itemView) {
			super(itemView);
		}
	}

}
