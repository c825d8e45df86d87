/*
 * Feeds a staggered-grid RecyclerView with up to four kinds of rows: an optional banner at the
 * top, an optional weather-alert row, a run of picture cards, and a load-more footer that is
 * always the last row. The item count and each row's view type are both derived from pictures,
 * banners and showWeather, so toPictureIndex must subtract the same header rows that
 * getItemViewType counts. updateData replaces everything and keeps only the first banner, while
 * addPictures appends a page; both set footerState from isMore, which canLoadMore reads. Each
 * picture card's height is computed once per index in getItemLayoutParams and cached in picHeights
 * until the list is replaced or reset.
 */
package com.dradenix.newliveview.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradenix.FooterView;
import com.dradenix.base.WeatherDrawable;
import com.dradenix.base.orientation.OrientationViewHolder;
import com.dradenix.http.sfc.forecast.ShortDataResp;
import com.dradenix.http.snsforum.entity.IBanner;
import com.dradenix.http.snsforum.entity.WaterFallPicture;
import com.dradenix.mjweather.ipc.utils.DateUtils;
import com.dradenix.mjweather.ipc.view.WaterFallPraiseView;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.AbsRecyclerAdapter;
import com.dradenix.newliveview.base.utils.GlobalUtils;
import com.dradenix.newliveview.base.view.bannerView.BannerView;
import com.dradenix.newliveview.base.view.bannerView.BannerView2;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.weatherprovider.data.Weather;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearLiveAdapter extends AbsRecyclerAdapter
{
	/**
	 * Created lazily by formatDistance and reused for the one-decimal kilometre form.
	 */
	private DecimalFormat decimalFormat;
	private Weather weather;

	private BannerView2 bannerView;
	/**
	 * True until the banner row has been bound with non-empty data; updateData and reset set it
	 * back so the next bind rebuilds the banner pager.
	 */
	private boolean bannerPending = true;
	/**
	 * Holds at most the first banner passed to updateData, or the list itself when that is null or
	 * empty; a non-empty list adds one row at position 0.
	 */
	private List<IBanner> banners;

	/**
	 * Status code handed to FooterView.updateStatus: 1 when more pages may follow, 4 when none do;
	 * canLoadMore is false only at 4.
	 */
	private int footerState = 1;
	private boolean showWeather = true;
	private boolean showDistance = true;

	/**
	 * 可滚动的Item layout布局
	 */
	private StaggeredGridLayoutManager.LayoutParams layoutParams;
	/**
	 * Filled on first layout: a card is half the portrait width, and its image is that minus the
	 * global left and right padding.
	 */
	private int imageWidth, itemWidth;
	/**
	 * Image height per picture index, so a card keeps the same height across rebinds; cleared by
	 * reset and updateData.
	 */
	private Map<Integer, Integer> picHeights = new HashMap<>();
	private List<WaterFallPicture> pictures = new ArrayList<>();
	/**
	 * 可滚动的Item 下图片底部的空间高度
	 */
	private float textContentHeight = DeviceTool.getDimension(R.dimen.waterfall_item_text_content_height);
	/**
	 * Added to the image height, together with textContentHeight, to give a card's full height.
	 */
	private float paddingBottom = DeviceTool.getDimension(R.dimen.waterfall_item_padding_bottom);
	private static final String distanceLabel = DeviceTool.getString(R.string.distance);
	private static final String meterUnit = DeviceTool.getString(R.string.meter);
	private static final String kilometreUnit = DeviceTool.getString(R.string.kilometre);

	/**
	 * Prefixes the distance label, then shows whole meters below 1000 and kilometres to one
	 * decimal from 1000 up; 850 gives the label, "850" and the meter unit, while 2500 gives the
	 * label, "2.5" and the kilometre unit.
	 */
	private String formatDistance(long meter)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(distanceLabel);

		if(meter < 1000)
		{
			builder.append(meter).append(meterUnit);
		}
		else
		{
			double kilometre = meter * 1d / 1000;

			try
			{
				if(decimalFormat == null)
				{
					decimalFormat = new DecimalFormat("0.0");
				}
				builder.append(decimalFormat.format(kilometre)).append(kilometreUnit);
			}
			catch(Exception e)
			{
				// If formatting throws, the raw double is appended instead, such as 2.5.
				builder.append(kilometre).append(kilometreUnit);
			}
		}

		return builder.toString();
	}

	public NearLiveAdapter(Context context)
	{
		super(context);
	}

	public void setOnUserHandleListener(OnUserHandleListener onUserHandleListener)
	{
		listener = onUserHandleListener;
	}

	public void setShowDistance(boolean showDistance)
	{
		this.showDistance = showDistance;
	}

	public void setShowWeather(boolean show)
	{
		showWeather = show;
	}

	@Override
	public int getItemCount()
	{
		//图片列表item数量 + 底部加载view + 天气警报条目 + banner条目
		int weatherCount = showWeather ? 1 : 0;
		int bannerCount = (banners != null && banners.size() > 0) ? 1 : 0;
		// One row is always added for the footer, so an empty list still shows it; 10 pictures
		// with weather and a banner give 13 rows.
		return pictures.size() + 1 + weatherCount + bannerCount;
	}

	@Override
	public int getItemViewType(int position)
	{
		/*
		 * 满屏宽度的View类型
		 * 1：BannerView
		 * 2：天气警报View
		 * 3：WaterFall图文item
		 * 4：底部加载View
		 * */
		if(showWeather)
		{
			// With weather and a banner, the rows are banner, weather, pictures, footer; with 2
			// pictures, positions 0 to 4 map to types 1, 2, 3, 3, 4.
			if(banners != null && banners.size() > 0)
			{
				if(position == 0)
				{
					return 1;
				}
				else if(position == 1)
				{
					return 2;
				}
				else if(position == getItemCount() - 1)
				{
					return 4;
				}

				return 3;
			}

			// Weather without a banner: position 0 is the alert row.
			if(position == 0)
			{
				return 2;
			}
			else if(position == getItemCount() - 1)
			{
				return 4;
			}

			return 3;
		}
		else
		{
			if(banners != null && banners.size() > 0)
			{
				if(position == 0)
				{
					return 1;
				}
				else if(position == getItemCount() - 1)
				{
					return 4;
				}

				return 3;
			}

			// Neither header: every row but the last is a picture card.
			if(position == getItemCount() - 1)
			{
				return 4;
			}

			return 3;
		}
	}

	public void addPictures(List<WaterFallPicture> list, boolean isMore)
	{
		pictures.addAll(list);
		footerState = isMore ? 1 : 4;
		// The new pictures go in just above the footer, which is rebound for its new state.
		int positionStart = getItemCount() - 1 - list.size();
		// With weather only, 10 old and 5 new pictures give 17 rows, so the insert starts at 11
		// and the footer sits at 16.
		notifyItemRangeInserted(positionStart, list.size());
		notifyItemChanged(getItemCount() - 1);
	}

	/**
	 * Empties pictures and cached heights and re-arms the banner bind, but keeps banners and
	 * footerState as they are.
	 */
	public void reset()
	{
		pictures.clear();
		picHeights.clear();
		bannerPending = true;

		notifyDataSetChanged();
	}

	public List<WaterFallPicture> getPictures()
	{
		return pictures;
	}

	public List<WaterFallPicture> getPictureItems()
	{
		return pictures;
	}


	/**
	 * Removes the header rows from an adapter position; with weather and a banner, position 2 is
	 * picture 0. It only gives a valid index for type-3 rows.
	 */
	private int toPictureIndex(int position)
	{
		return (position - (showWeather ? 1 : 0) - ((banners != null && banners.size() > 0) ? 1 : 0));
	}

	/**
	 * Receives footer taps, praise taps with the tapped picture, and picture taps with the picture
	 * index and the R.id.id_tag value stored on the card's root view.
	 */
	public interface OnUserHandleListener
	{
		void onFooterClick();

		void onPraiseClick(WaterFallPraiseView v, WaterFallPicture picture);

		void onPictureClick(View imageView, int position, int height);
	}

	/**
	 * Read by the holders at click time, so it can be set after holders already exist.
	 */
	public OnUserHandleListener listener;

	/**
	 * Sizes a card to one column width and a height of image height plus text area plus bottom
	 * padding. The image keeps the source ratio: with imageWidth 500 and a 1000x2000 source,
	 * proportion 0.5 gives height 1000. A zero width or height falls back to a square. Heights are
	 * cached by index, and the params object is kept in the shared layoutParams field.
	 */
	public StaggeredGridLayoutManager.LayoutParams getItemLayoutParams(View view, int width, int height, int pictureIndex)
	{
		layoutParams = (StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams();

		if(layoutParams == null)
		{
			layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		if(imageWidth == 0 || itemWidth == 0)
		{
			itemWidth = DeviceTool.getPortraitWidth() / 2;
			imageWidth = itemWidth - GlobalUtils.paddingLeft - GlobalUtils.paddingRight;
		}

		int imageHeight;
		if(picHeights.containsKey(pictureIndex))
		{
			imageHeight = picHeights.get(pictureIndex);
		}
		else
		{
			float proportion;
			if(width == 0 || height == 0)
			{
				//占位图默认正方形
				proportion = 1.0f;
			}
			else
			{
				proportion = width * 1f / height;
			}

			// The int cast truncates, so 500 / 0.3f yields 1666.
			imageHeight = (int)(imageWidth / proportion);
			picHeights.put(pictureIndex, imageHeight);
		}

		layoutParams.width = itemWidth;
		layoutParams.height = (int)(imageHeight + textContentHeight + paddingBottom);

		return layoutParams;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position)
	{
		int type = getItemViewType(position);
		switch(type)
		{
			// Banner row: setup is skipped once bannerPending is false, and a missing banner list
			// hides the view.
			case 1:
			{
				//BannerView 数据
				if(bannerPending)
				{
					BannerViewHolder holder = (BannerViewHolder)baseHolder;
					if(banners != null && banners.size() > 0)
					{
						holder.bannerView.setVisibility(View.VISIBLE);
						CategoryListBannerAdapter adapter = new CategoryListBannerAdapter(context, banners, true);
						adapter.setLoop(false);
						holder.bannerView.setAdapter(adapter);

						IBanner iBanner = banners.get(0);
						// Resizes the banner to full portrait width at the first banner's ratio,
						// so a 750x300 banner on a 1080-pixel width gets 432 pixels; otherwise the
						// holder's default height stays.
						if(iBanner.width() != 0 && iBanner.height() != 0)
						{
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.bannerView.getLayoutParams();
							layoutParams.height = (int)(DeviceTool.getPortraitWidth() * (iBanner.height() * 1f / iBanner.width()));
							layoutParams.bottomMargin = DeviceTool.dpToPx(10);
							holder.bannerView.setLayoutParams(layoutParams);
						}
						holder.bannerView.setBannersHideIndex(banners);
						// Auto scroll is stopped right after binding, and the banner event is
						// logged once per data load because bannerPending then turns false.
						holder.bannerView.stopAutoScroll();
						bannerPending = false;
						EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_MOMENT_BANNER);
					}
					else
					{
						holder.bannerView.setVisibility(View.GONE);
					}
				}
			}
			break;
			case 2:
			{
				// Weather-alert row: the content text wins over the banner text, and when the
				// short data is missing the views keep whatever they last showed.
				WeatherHolder holder = (WeatherHolder)baseHolder;
				//天气警报数据
				if(weather != null && weather.mDetail != null && weather.mDetail.mShortData != null)
				{
					ShortDataResp.RadarData radarData = weather.mDetail.mShortData;

					if(!TextUtils.isEmpty(radarData.content))
					{
						holder.weatherText.setText(radarData.content);
					}
					else if(!TextUtils.isEmpty(radarData.banner))
					{
						holder.weatherText.setText(radarData.banner);
					}

					Date publishTime = new Date();
					publishTime.setTime(radarData.timestamp);

					String timeStr = DateFormatTool.formatShortPublishTime(publishTime);
					holder.updateTimeText.setText(timeStr + DeviceTool.getString(R.string.update));

					// The icon resource comes from getWeatherIcon, which picks day or night art.
					Picasso.with(context).load(getWeatherIcon(radarData.iconConvention)).into(holder.weatherIcon);
				}
			}
			break;
			case 3:
			{
				//内容数据
				int index = toPictureIndex(position);
				WaterFallPicture ho = pictures.get(index);
				PicViewHolder holder = (PicViewHolder)baseHolder;

				holder.itemView.setLayoutParams(getItemLayoutParams(holder.itemView, ho.width, ho.height, index));
				int height = picHeights.get(index);

				holder.setImageSize(imageWidth, height);

				// The default drawable serves as placeholder and error image, and is also stored
				// under R.id.id_tag for the click callback.
				int imageSize = ImageUtils.getDefaultDrawableRes();
				RequestCreator requestCreator = Picasso.with(context).load(ho.path);
				// RGB_565 decodes without alpha at two bytes per pixel, which lowers bitmap
				// memory.
				requestCreator.config(Bitmap.Config.RGB_565);
				requestCreator.error(imageSize);
				requestCreator.placeholder(imageSize);
				requestCreator.into(holder.hotIcon);

				// The root view tag holds the picture index that the click listener reads back.
				holder.rootView.setTag(toPictureIndex(position));
				holder.rootView.setTag(R.id.id_tag, imageSize);

				if(showDistance)
				{
					holder.distanceText.setVisibility(View.VISIBLE);
					holder.distanceText.setText(formatDistance((long) ho.distance));
				}
				else
				{
					holder.distanceText.setVisibility(View.GONE);
				}

				holder.addressText.setText(ho.location);

				// A zero or negative create_time clears the text so a recycled card shows no stale
				// time; time_type 1 or 2 appends an upload or photo-taken suffix, and any other
				// value appends nothing.
				if(ho.create_time > 0)
				{
					String tip = "";
					if(ho.time_type == 1)
					{
						tip = DeviceTool.getString(R.string.time_upload);
					}
					else if(ho.time_type == 2)
					{
						tip = DeviceTool.getString(R.string.time_take_photo);
					}
					String time = DateUtils.formatTimeAgo(ho.create_time);
					holder.timeText.setText(time + tip);
				}
				else
				{
					holder.timeText.setText("");
				}

				// The praise view carries its picture so the click listener can pass it to
				// onPraiseClick.
				holder.praiseView.setTag(ho);
				holder.praiseView.setPraised(ho.is_praise);
				holder.praiseView.setPraiseNum(ho.praise_num);
			}
			break;
			case 4:
			{
				//底部加载更多数据view
				FooterViewHolder bye = (FooterViewHolder)baseHolder;
				// The footer shows whatever footerState holds at bind time.
				bye.footerView.updateStatus(footerState);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		switch(viewType)
		{
			case 1:
			{
				//BannerView
				return new BannerViewHolder(inflater.inflate(R.layout.item_near_live_banner, parent, false));
			}
			case 2:
			{
				//天气警报
				return new WeatherHolder(inflater.inflate(R.layout.item_near_live_weather, parent, false));
			}

			case 3:
			{
				//图文内容
				return new PicViewHolder(inflater.inflate(R.layout.item_waterfall_near_live, parent, false));
			}

			case 4:
			{
				//底部加载view
				return new FooterViewHolder(inflater.inflate(R.layout.item_piclist_footer, parent, false));
			}

			// An unknown type falls back to a picture card.
			default:
			{
				return new PicViewHolder(inflater.inflate(R.layout.item_waterfall_near_live, parent, false));
			}
		}
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
	{
		super.onViewAttachedToWindow(holder);

		// Reads the type from the holder's current layout position, so banner, weather and footer
		// rows take the full row while picture cards stay in one column.
		StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams)holder.itemView.getLayoutParams();
		if(layoutParams != null)
		{
			int type = getItemViewType(holder.getLayoutPosition());

			//Banner，底部加载，天气警报独占整行
			if(type == 2 || type == 4 || type == 1)
			{
				layoutParams.setFullSpan(true);
			}
		}
	}

	public boolean canLoadMore()
	{
		return footerState != 4;
	}

	public boolean isEmpty()
	{
		return pictures == null || pictures.size() == 0;
	}

	/**
	 * Calls Picasso.invalidate for each non-empty path, which drops that image from Picasso's
	 * memory cache so a later load fetches it again.
	 */
	public void cancelPictureLoads()
	{
		if(pictures != null)
		{
			for(WaterFallPicture picture : pictures)
			{
				if(!TextUtils.isEmpty(picture.path))
				{
					Picasso.with(context).invalidate(picture.path);
				}
			}
		}
	}

	/**
	 * pauseBanner and resumeBanner act only when the bannerView field is set; otherwise they do
	 * nothing.
	 */
	public void pauseBanner()
	{
		if(null != bannerView)
		{
			bannerView.stopAutoScroll();
		}
	}

	public void resumeBanner()
	{
		if(null != bannerView)
		{
			bannerView.startAutoScroll();
		}
	}

	/**
	 * Replaces pictures and clears cached heights, keeps only the first banner in a fresh list,
	 * re-arms the banner bind and rebinds all rows.
	 */
	public void updateData(Object banner, List<WaterFallPicture> listItems, boolean isMore)
	{
		pictures.clear();
		picHeights.clear();

		pictures.addAll(listItems);
		bannerPending = true;

		// The cast is unchecked; a non-null argument that is not a List throws ClassCastException
		// here.
		List<IBanner> list = (List<IBanner>)banner;
		if(list != null && list.size() > 0)
		{
			banners = new ArrayList<>();
			banners.add(list.get(0));
		}
		else
		{
			banners = list;
		}

		footerState = isMore ? 1 : 4;

		notifyDataSetChanged();
	}

	/**
	 * Rebinds only the last row, which is the footer.
	 */
	public void setFooterState(int footerState)
	{
		this.footerState = footerState;
		notifyItemChanged(getItemCount() - 1);
	}

	/**
	 * Rebinds the row just above the footer, and only when more than two rows exist.
	 */
	public void setPictureFooterState(int state)
	{
		footerState = state;

		if(getItemCount() > 2)
		{
			notifyItemChanged(getItemCount() - 2);
		}
	}

	/**
	 * 展示底部加载更多view
	 */
	class FooterViewHolder extends OrientationViewHolder
	{
		private final FooterView footerView;

		/**
		 * The footer starts in status 3 until onBindViewHolder applies footerState; taps go to
		 * onFooterClick when a listener is set.
		 */
		public FooterViewHolder(View v)
		{
			super(v);

			footerView = (FooterView)v.findViewById(R.id.v_footer);
			footerView.setTextColor(R.color.c_999999);
			footerView.setTextSize(14);
			footerView.updateStatus(3);

			footerView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(listener != null)
					{
						listener.onFooterClick();
					}
				}
			});
		}
	}

	/**
	 * 图文区域
	 */
	class PicViewHolder extends RecyclerView.ViewHolder
	{
		public View rootView;
		public TextView distanceText;
		public TextView addressText;
		public ImageView hotIcon;
		public TextView timeText;
		public WaterFallPraiseView praiseView;

		public PicViewHolder(View v)
		{
			super(v);

			rootView = v.findViewById(R.id.root);
			distanceText = (TextView)v.findViewById(R.id.tv_distance);
			addressText = (TextView)v.findViewById(R.id.tv_address);
			hotIcon = (ImageView)v.findViewById(R.id.iv_waterfall_item_hot);
			timeText = (TextView)v.findViewById(R.id.tv_time);

			rootView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A tap is forwarded only when a listener is set and Utils.isFastClick returns
					// true; both tag values come from onBindViewHolder.
					if(listener != null && Utils.isFastClick())
					{
						listener.onPictureClick(hotIcon, (int)v.getTag(), (int)v.getTag(R.id.id_tag));
					}
				}
			});

			praiseView = (WaterFallPraiseView)v.findViewById(R.id.view_praise);
			praiseView.setOnClickListener(praiseClickListener);
		}

		/**
		 * Applies the image size computed for this card to the image's layout params.
		 */
		public void setImageSize(int width, int height)
		{
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)hotIcon.getLayoutParams();

			if(params == null)
			{
				params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			}

			params.width = width;
			params.height = height;
		}

		/**
		 * 点赞点击事件
		 */
		private View.OnClickListener praiseClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A praise tap is ignored when no listener is set or
				// Utils.isClickIntervalElapsed(300L) is false, and when offline it shows a
				// no-network toast instead of calling back.
				if(listener != null && Utils.isClickIntervalElapsed(300L))
				{
					if(!DeviceTool.isNetworkAvailable())
					{
						ToastTool.showStringRes(R.string.no_net_work);
						return;
					}

					WaterFallPraiseView praiseView = (WaterFallPraiseView)v;
					WaterFallPicture item = (WaterFallPicture)v.getTag();
					listener.onPraiseClick(praiseView, item);
				}
			}
		};
	}

	/**
	 * 天气警报区域
	 */
	class WeatherHolder extends OrientationViewHolder
	{
		private TextView weatherText;
		private TextView updateTimeText;
		private ImageView weatherIcon;

		public WeatherHolder(View v)
		{
			super(v);

			weatherText = (TextView)v.findViewById(R.id.tv_weather);
			updateTimeText = (TextView)v.findViewById(R.id.tv_update_time);
			weatherIcon = (ImageView)v.findViewById(R.id.iv_weather);
		}

	}

	class BannerViewHolder extends OrientationViewHolder
	{
		private final BannerView bannerView;

		/**
		 * Gives the banner a default height of 0.52 times the portrait width, 561 pixels at 1080,
		 * which onBindViewHolder replaces when the first banner has a size.
		 */
		public BannerViewHolder(View v)
		{
			super(v);

			bannerView = (BannerView)v.findViewById(R.id.view_banner);

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)bannerView.getLayoutParams();

			layoutParams.height = (int)(DeviceTool.getPortraitWidth() * 0.52f);
			layoutParams.bottomMargin = DeviceTool.dpToPx(10);
		}
	}

	/**
	 * Chooses the day or night icon code by weather.mDetail.isDay(); with no weather or no icon
	 * data it returns R.drawable.w0.
	 */
	private int getWeatherIcon(ShortDataResp.IconConvention iconConvention)
	{
		if(weather != null && iconConvention != null)
		{
			WeatherDrawable weatherDrawable = new WeatherDrawable(weather.mDetail.isDay() ? iconConvention.iconDay : iconConvention.iconNight);
			return weatherDrawable.getDrawableId(weather.mDetail.isDay());
		}
		else
		{
			return R.drawable.w0;
		}
	}

	/**
	 * Only stored here; the alert row shows it at its next bind.
	 */
	public void setWeather(Weather weather)
	{
		this.weather = weather;
	}

}
