/*
 * Feeds a ListView of weather cards. It keeps the card list and builds a view holder for each card
 * type in getView, mostly around controls from CacheViewControlManager. The last holder built for
 * each type is cached in a map keyed by the type's CardType ordinal. Most public methods use that
 * map to find a control, then pass it the visible range, video control state, ad visibility or a
 * share bitmap request. setCards fills the list and appends a feeds or footer card, and the ad
 * methods insert ad cards after the forecast and index cards. The adapter registers with EventBus
 * in its constructor and unregisters only in destroyControls; comment count events update matching
 * feed cards.
 */
package com.dradenix.mjweather.weather.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.fdsapi.entity.cards.BaseCard;
import com.dradenix.http.fdsapi.entity.cards.FeedBean;
import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.common.listener.AbsCommonViewVisibleListenerImpl;
import com.dradenix.mjad.common.view.CommonAdView;
import com.dradenix.mjad.enumdata.GDTVideoControlType;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.feed.event.UpdateCommentCountEvent;
import com.dradenix.mjweather.weather.WeatherPagePresenter;
import com.dradenix.mjweather.weather.control.CacheViewControlManager;
import com.dradenix.mjweather.weather.control.FeedsListViewControl;
import com.dradenix.mjweather.weather.control.MJWhetherViewControl;
import com.dradenix.mjweather.weather.control.WeatherAdViewControl;
import com.dradenix.mjweather.weather.control.WeatherBottomAdViewControl;
import com.dradenix.mjweather.weather.control.WeatherForecastViewControl;
import com.dradenix.mjweather.weather.control.WeatherIndexViewControl;
import com.dradenix.mjweather.weather.control.WeatherMiddleAdViewControl;
import com.dradenix.mjweather.weather.control.WeatherServiceCardViewControl;
import com.dradenix.mjweather.weather.control.WeatherShorterAndInfoViewControl;
import com.dradenix.mjweather.weather.entity.WeatherAdCard;
import com.dradenix.mjweather.weather.viewholder.BaseWeatherAdViewHolder;
import com.dradenix.mjweather.weather.viewholder.BaseWeatherViewHolder;
import com.dradenix.mjweather.weather.viewholder.FeedsListViewHolder;
import com.dradenix.mjweather.weather.viewholder.WeatherBottomAdViewHolder;
import com.dradenix.mjweather.weather.viewholder.WeatherForecastViewHolder;
import com.dradenix.mjweather.weather.viewholder.WeatherIndexViewHolder;
import com.dradenix.mjweather.weather.viewholder.WeatherMiddleAdViewHolder;
import com.dradenix.mjweather.weather.viewholder.WeatherServiceCardViewHolder;
import com.dradenix.mjweather.weather.viewholder.WeatherShorterAndInfoViewHolder;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.share.ShareImageManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.viewcontrol.CardType;
import com.dradenix.viewcontrol.IViewControl;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Backs a ListView through BaseAdapter, so positions here are list positions and view types come
 * from card types.
 */
public class WeatherListAdapter extends BaseAdapter {

  /**
   * Positions in this list are the adapter positions that the stored visible range and each
   * control's getPosition are compared against.
   */
  private List<BaseCard> cards = new ArrayList<>();

  /**
   * Holds one holder per view type; building another holder of the same type replaces the entry.
   * The capacity is the number of card types plus one, matching getViewTypeCount.
   */
  private ArrayMap<Integer, RecyclerView.ViewHolder> holders = new ArrayMap<>(CardType.values().length + 1);

  private Context context;
  private FragmentManager fragmentManager;

  /**
   * Holds one ad view per ad position; each call to replaceMiddleAd or replaceBottomAd replaces
   * its entry. The whole map is handed to ad holders when they bind.
   */
  private Map<AdCommonInterface.AdPosition, CommonAdView> adViews = new HashMap<>();

  /**
   * Keeps the last range given to updateAdsVisibility or applyVisibleRange. Both start at 0 and
   * feed holders created later and onVideoControlChanged.
   */
  private int firstVisiblePosition;
  private int lastVisiblePosition;
  /**
   * Keeps the forceWriteAdShow value from the last applyVisibleRange so that
   * resetBottomAdVisibility can pass it on again.
   */
  private boolean scrollFlag;
  private AreaInfo areaInfo;

  public WeatherListAdapter(Context context, FragmentManager fragmentManager, WeatherPagePresenter weatherHomepage, AreaInfo areaInfo) {
    this.context = context;
    this.fragmentManager = fragmentManager;
    this.areaInfo = areaInfo;
    new SoftReference<>(weatherHomepage);
    // Registering here is what lets updateCommentCount receive events; destroyControls is the only
    // place that unregisters.
    EventBus.getDefault().register(this);
  }

  /**
   * 移除指定类型的卡片，若不存在相应卡片，则不做处理
   */
  private void removeCardOfType(CardType cardType) {
    // Only the first card of the type is removed, and its holder entry goes too, so
    // getControlByType returns null for that type afterwards. With no matching card, nothing
    // changes and no refresh is sent.
    int removePosition = -1;
    for (int i = 0; i < cards.size(); i++) {
      BaseCard card = cards.get(i);
      if (card.card_type == cardType.ordinal()) {
        removePosition = i;
        holders.remove(Integer.valueOf(cardType.ordinal()));
        break;
      }
    }
    if (removePosition != -1) {
      cards.remove(removePosition);
      notifyDataSetChanged();
    }
  }

  /**
   * 清空所有卡片
   */
  public void clearCards() {
    // The holder map is left as it is, so getControlByType still finds controls built for the
    // cleared cards.
    cards.clear();
    notifyDataSetChanged();
  }

  /**
   * 更新广告与视频的可见性
   */
  public void updateAdsVisibility(boolean currentFragmentVisiable, int firstPos,
                                  int lastPos) {
    // Storing the range lets onVideoControlChanged and holders created later use it.
    this.firstVisiblePosition = firstPos;
    this.lastVisiblePosition = lastPos;
    // Each ad control gets setMuted(true) only when the page is visible and the control's position
    // lies in the inclusive range. For example, position 3 with range 2 to 5 on a visible page
    // gives true; the same range on a hidden page gives false.
    MJWhetherViewControl middleControl = getControlByType(CardType.MIDDLE_AD);
    if (middleControl != null) {
      if (middleControl instanceof WeatherMiddleAdViewControl) {
        //如果当前页面可见，并且当前控件在可见的范围内
        if (currentFragmentVisiable && ((middleControl.getPosition() >= firstPos) && (middleControl.getPosition() <= lastPos))) {
          ((WeatherMiddleAdViewControl) middleControl).setMuted(true);
        } else {
          ((WeatherMiddleAdViewControl) middleControl).setMuted(false);
        }
      }
    }

    MJWhetherViewControl bottomControl = getControlByType(CardType.BOTTOM_AD);
    if (bottomControl != null) {
      if (bottomControl instanceof WeatherBottomAdViewControl) {
        if (currentFragmentVisiable && ((bottomControl.getPosition() >= firstPos) && (bottomControl.getPosition() <= lastPos))) {
          ((WeatherBottomAdViewControl) bottomControl).setMuted(true);
        } else {
          ((WeatherBottomAdViewControl) bottomControl).setMuted(false);
        }
      }
    }
    // The feeds control is only told it is not visible, and only when the page is hidden while the
    // feeds card is inside the range. Making it visible is left to applyVisibleRange.
    MJWhetherViewControl feedListControl = getControlByType(CardType.FEEDS_LIST);
    if (feedListControl instanceof FeedsListViewControl) {
      if (currentFragmentVisiable == false) {
        if (feedListControl.getPosition() >= firstPos && feedListControl.getPosition() <= lastPos) {
          ((FeedsListViewControl) feedListControl).setFeedsUserVisible(false);
        }
      }
    }
  }


  public void destroyShareBitmaps() {
    // Each card that can be shared, condition and 15-day forecast, frees its share bitmap only if
    // a holder for it has been built.
    if (getControlByType(CardType.CONDITION) != null) {
      getControlByType(CardType.CONDITION).destroyShareBitmap();
    }
    if (getControlByType(CardType.FORECAST_15_DAYS_24_HOURS) != null) {
      getControlByType(CardType.FORECAST_15_DAYS_24_HOURS).destroyShareBitmap();
    }
  }

  /**
   * 视频控制状态改变时，通知到视频广告
   */
  public void onVideoControlChanged(GDTVideoControlType bGdtVideoControlType) {
    MJWhetherViewControl middleControl = getControlByType(CardType.MIDDLE_AD);
    if (middleControl != null) {
      if (middleControl instanceof WeatherMiddleAdViewControl) {
        // The stored range goes to the control before the new video state.
        middleControl.setAdapterRange(firstVisiblePosition, lastVisiblePosition);
        ((WeatherMiddleAdViewControl) middleControl).setVideoControlType(bGdtVideoControlType);
      }
    }

    MJWhetherViewControl bottomControl = getControlByType(CardType.BOTTOM_AD);
    if (bottomControl != null) {
      if (bottomControl instanceof WeatherBottomAdViewControl) {
        MJLogger.verbose("zdxgdtvideo", "------- weather listadapter onResume ---- firstPos--" + firstVisiblePosition + "      lastPos-- " + lastVisiblePosition);

        bottomControl.setAdapterRange(firstVisiblePosition, lastVisiblePosition);
        ((WeatherBottomAdViewControl) bottomControl).setVideoControlType(bGdtVideoControlType);
      }
    }

    // Feedlist在可见范围内时，通知其视频控制状态
    MJWhetherViewControl feedListControl = getControlByType(CardType.FEEDS_LIST);
    if (feedListControl instanceof FeedsListViewControl) {
      // The feeds card receives the video state only while its position lies inside the stored
      // range.
      if (feedListControl.getPosition() >= firstVisiblePosition && feedListControl.getPosition() <= lastVisiblePosition) {
        ((FeedsListViewControl) feedListControl).setVideoControlType(bGdtVideoControlType);
      }
    }
  }

  public void collectShareBitmaps(final WeatherShareImgListener listener) {
    // A null listener ends the call with no work and no callback.
    if (null == listener) {
      return;
    }
    // One delivery is expected from each of the condition card and the 15-day forecast card that
    // has a holder. With neither present the listener gets an empty list at once.
    int expectedCount = (getControlByType(CardType.CONDITION) != null ? 1 : 0)
            + (getControlByType(CardType.FORECAST_15_DAYS_24_HOURS) != null ? 1 : 0);
    if (expectedCount == 0) {
      listener.onShareImagesReady(new ArrayList<ShareImageManager.BitmapCompose>());
      return;
    }
    // A single coordinator is shared by both callbacks, so their deliveries merge into one list
    // and one listener call.
    final ListenerCoordinator coordinator = new ListenerCoordinator(listener, expectedCount);
    if (getControlByType(CardType.CONDITION) != null) {
      getControlByType(CardType.CONDITION).collectShareBitmaps(new MJWhetherViewControl.ShareBitmapsListener() {
        @Override
        public void onBitmapsReady(List<ShareImageManager.BitmapCompose> bitmaps) {
          // Condition images are always put at the front, whatever order the deliveries arrive in.
          coordinator.addBitmaps(bitmaps, true);
        }
      });
    }

    if (getControlByType(CardType.FORECAST_15_DAYS_24_HOURS) != null) {
      getControlByType(CardType.FORECAST_15_DAYS_24_HOURS).collectShareBitmaps(new MJWhetherViewControl.ShareBitmapsListener() {
        @Override
        public void onBitmapsReady(List<ShareImageManager.BitmapCompose> bitmaps) {
          // Forecast images are appended. For example, forecast [F1] arriving before condition
          // [C1, C2] still gives [C1, C2, F1].
          coordinator.addBitmaps(bitmaps, false);
        }
      });
    }
  }

  public WeatherShorterAndInfoViewControl getConditionControl() {
    // Returns null when no condition holder has been built yet.
    return (WeatherShorterAndInfoViewControl) getControlByType(CardType.CONDITION);
  }

  /**
   * Merges share images from several cards and fires the outer listener once, after the expected
   * number of deliveries.
   */
  private class ListenerCoordinator {
    /**
     * Set to null after the single notification so that no later delivery calls it again.
     */
    WeatherShareImgListener listener;
    /**
     * Counts deliveries received so far, starting from 0, and is compared against expectedCount.
     */
    AtomicInteger pendingCount;
    final List<ShareImageManager.BitmapCompose> collectedBitmaps;
    int expectedCount;

    ListenerCoordinator(WeatherShareImgListener listener, int expectedCount) {
      this.listener = listener;
      this.pendingCount = new AtomicInteger(0);
      this.expectedCount = expectedCount;
      this.collectedBitmaps = new ArrayList<>();
    }

    void addBitmaps(List<ShareImageManager.BitmapCompose> bitmaps, boolean isTop) {
      if (bitmaps != null && !bitmaps.isEmpty()) {
        if (isTop) {
          // Putting the list in at index 0 places it ahead of anything already collected.
          collectedBitmaps.addAll(0, bitmaps);
        } else {
          collectedBitmaps.addAll(bitmaps);
        }
      }
      // Each delivery counts once, even a null or empty one; once the expected number have
      // arrived the listener gets the merged list and is cleared, so later deliveries never call
      // it again.
      if (pendingCount.addAndGet(1) >= expectedCount && listener != null) {
        listener.onShareImagesReady(collectedBitmaps);
        listener = null;
      }
    }
  }

  // 多个卡片截图拼接完成后的回调
  public interface WeatherShareImgListener {
    void onShareImagesReady(List<ShareImageManager.BitmapCompose> shareBitmaps);
  }


  /**
   * The count includes the feeds or footer card that setCards appends.
   */
  public int getCount() {
    return cards.size();
  }


  /**
   * There is no range check, so a position outside the list throws from List.get.
   */
  public Object getItem(int position) {
    return cards.get(position);
  }


  /**
   * A card's id is simply its current position, so ids move when cards are inserted or removed.
   */
  public long getItemId(int position) {
    return position;
  }

  /**
   * A position one past the end reports FOOTER, and any other out-of-range position reports -1.
   * In-range positions return the card's stored card_type, which this class sets to CardType
   * ordinals.
   */
  public int getItemViewType(int position) {
    if (position < 0 || position >= cards.size()) {
      if (position == cards.size()) {
        return CardType.FOOTER.ordinal();
      } else {
        return -1;
      }
    }
    final BaseCard card = cards.get(position);
    return card.card_type;
  }

  /**
   * Only a new convertView creates a holder and updates the holder map; a reused one keeps the
   * holder stored in its tag.
   */
  public View getView(int position, View convertView, ViewGroup parent) {
    // convertView为空时按类型创建holder并缓存，否则复用convertView上的holder
    int viewType = this.getItemViewType(position);
    RecyclerView.ViewHolder holder;
    if (convertView == null) {
      if (viewType == CardType.CONDITION.ordinal()) {
        // The condition control is created with onCreate and given the stored range. If neither
        // bound is above 0, as before any range has arrived, it gets the default range 0 to 1.
        WeatherShorterAndInfoViewControl control = (WeatherShorterAndInfoViewControl) CacheViewControlManager
                .getInstance().getViewControl(this.context, areaInfo, CacheViewControlManager.ControlType.ShortInfoView);
        control.onCreate();
        if (firstVisiblePosition > 0 || lastVisiblePosition > 0) {
          control.setAdapterRange(firstVisiblePosition, lastVisiblePosition);
        } else {
          control.setAdapterRange(0, 1);
        }
        holder = new WeatherShorterAndInfoViewHolder(control);
      } else if (viewType == CardType.FORECAST_15_DAYS_24_HOURS.ordinal()) {
        // The forecast control gets no range at creation.
        WeatherForecastViewControl control = (WeatherForecastViewControl) CacheViewControlManager
                .getInstance().getViewControl(this.context, areaInfo, CacheViewControlManager.ControlType.ForecastView);
        holder = new WeatherForecastViewHolder(control);
      } else if (viewType == CardType.INDEX.ordinal()) {
        WeatherIndexViewControl control = (WeatherIndexViewControl) CacheViewControlManager
                .getInstance().getViewControl(this.context, areaInfo, CacheViewControlManager.ControlType.IndexView);
        control.setAdapterRange(firstVisiblePosition, lastVisiblePosition);
        holder = new WeatherIndexViewHolder(control);
      } else if (viewType == CardType.WEATHER_CARD.ordinal()) {
        WeatherServiceCardViewControl control = (WeatherServiceCardViewControl)
                CacheViewControlManager.getInstance().getViewControl(context, areaInfo,
                        CacheViewControlManager.ControlType.WeatherServiceCard);
        holder = new WeatherServiceCardViewHolder(control);

      } else if (viewType == CardType.MIDDLE_AD.ordinal()) {
        // Both ad controls get the stored range, and their close listener removes the matching
        // card, which also drops the cached holder and refreshes the list.
        WeatherMiddleAdViewControl control = (WeatherMiddleAdViewControl) CacheViewControlManager.getInstance().getViewControl(this.context, areaInfo, CacheViewControlManager.ControlType.MiddleADView);
        control.setAdapterRange(firstVisiblePosition, lastVisiblePosition);
        control.setOnCloseAdListener(new WeatherAdViewControl.OnCloseAdListener() {
          @Override
          public void onCloseAd(int position) {
            removeCardOfType(CardType.MIDDLE_AD);
          }
        });
        holder = new WeatherMiddleAdViewHolder(control);
      } else if (viewType == CardType.BOTTOM_AD.ordinal()) {
        WeatherBottomAdViewControl control = (WeatherBottomAdViewControl) CacheViewControlManager.getInstance().getViewControl(this.context, areaInfo, CacheViewControlManager.ControlType.BottomADView);
        control.setAdapterRange(firstVisiblePosition, lastVisiblePosition);
        control.setOnCloseAdListener(new WeatherAdViewControl.OnCloseAdListener() {
          @Override
          public void onCloseAd(int position) {
            removeCardOfType(CardType.BOTTOM_AD);
          }
        });
        holder = new WeatherBottomAdViewHolder(control);
      } else if (viewType == CardType.FEEDS_LIST.ordinal()) {
        // The feeds control is built fresh for each new holder instead of coming from
        // CacheViewControlManager.
        holder = new FeedsListViewHolder(new FeedsListViewControl(context, fragmentManager));
      } else if (viewType == CardType.FOOTER.ordinal()) {
        // The footer is an empty view whose height is the main_fragment_tab_height dimension.
        View footerView = new View(context);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DeviceTool.getDimension(R.dimen.main_fragment_tab_height)));
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is what wraps a
        // plain view.
        holder = new RecyclerView.ViewHolder(footerView) {
        };
      } else {
        // Types without a branch, including -1, get an empty placeholder view that never binds
        // data.
        holder = new RecyclerView.ViewHolder(new View(context)) {
        };
      }
      // 缓存创建的viewholder，供按类型获取控件时使用
      holders.put(viewType, holder);
      convertView = holder.itemView;
      // Saving the holder as the tag is what lets the reuse branch recover it.
      convertView.setTag(holder);
    } else {
      // ListView hands back a convertView only for the same view type, so the tag holds a holder
      // of the matching kind.
      holder = (RecyclerView.ViewHolder) convertView.getTag();
    }
    // feedslist全量刷新
    if (holder instanceof FeedsListViewHolder) {
      ((FeedsListViewHolder) holder).refreshLayout();
    }
    // The cast to WeatherAdCard works for the ad cards this class inserts, since it creates each
    // of them as a WeatherAdCard.
    if (holder instanceof BaseWeatherAdViewHolder) {
      ((BaseWeatherAdViewHolder) holder).bindAd(adViews, (WeatherAdCard) cards.get(position), position);
    } else if (holder instanceof BaseWeatherViewHolder) {
      BaseWeatherViewHolder baseWeatherViewHolder = (BaseWeatherViewHolder) holder;
      // Errors while binding are logged and swallowed so that getView still returns a view. onShow
      // runs only if bindData did not throw.
      try {
        baseWeatherViewHolder.bindData(cards.get(position), position);
        if (baseWeatherViewHolder instanceof WeatherShorterAndInfoViewHolder) {
          ((WeatherShorterAndInfoViewHolder) holder).getControl().onShow();
        }
      } catch (Exception e) {
        MJLogger.e("WeatherListAdapter", e);
      }
    }

    return convertView;
  }

  public int getViewTypeCount() {
    // This leaves one type slot beyond the CardType ordinals, matching the capacity of the holder
    // map.
    return CardType.values().length + 1;
  }

  /**
   * 返回该位置之前所有卡片的高度
   */
  public int getHeightBeforePosition(int position) {
    // Adds up the measured height of the cached holder for the type of each card before position,
    // skipping types that have no holder yet. For example, a condition holder of 300 px and a
    // forecast holder of 500 px give 800 for position 2. Two cards of the same type both add that
    // one holder's height.
    int length = 0;
    for (int i = 0; i < position; i++) {
      RecyclerView.ViewHolder holder = holders.get(getItemViewType(i));
      if (holder == null) {
        continue;
      }
      length += holder.itemView.getMeasuredHeight();
    }
    return length;
  }

  public MJWhetherViewControl getControlByType(CardType type) {
    // Returns null for a type with no holder, and for footer or placeholder holders, which are not
    // BaseWeatherViewHolder.
    RecyclerView.ViewHolder holder = holders.get(type.ordinal());
    if (holder == null || !(holder instanceof BaseWeatherViewHolder)) {
      return null;
    }
    BaseWeatherViewHolder baseWeatherViewHolder = (BaseWeatherViewHolder) holder;
    return baseWeatherViewHolder.getControl();
  }

  public void loadAdPositions() {
    AdUtil.isPositionNotShownToday(AdCommonInterface.AdPosition.POS_WEATHER_FRONT_PAGE_TOP);
    // The middle and bottom ads are inserted and loaded only if AdUtil reports that position as
    // not yet shown today.
    if (AdUtil.isPositionNotShownToday(AdCommonInterface.AdPosition.POS_WEATHER_FRONT_PAGE_MIDDLE)) {
      replaceMiddleAd();
    }
    if (AdUtil.isPositionNotShownToday(AdCommonInterface.AdPosition.POS_WEATHER_FRONT_PAGE_BOTTOM)) {
      replaceBottomAd();
    }
  }

  /**
   * 销毁所有控件并注销事件
   */
  public void destroyControls() {
    // Every cached holder with a control has its control destroyed. The map itself is not cleared,
    // so lookups can still return destroyed controls.
    for (RecyclerView.ViewHolder holder : holders.values()) {
      if (holder == null || !(holder instanceof BaseWeatherViewHolder)) {
        continue;
      }
      IViewControl control = ((BaseWeatherViewHolder) holder).getControl();
      if (control != null) {
        control.onDestroy();
      }
    }
    EventBus.getDefault().unregister(this);
  }

  public void updateVisibleRange(int firstVisiblePosition, int lastVisiblePosition) {
    // Both flags are false here: ad shows are not forced and the bottom ad keeps the real range.
    applyVisibleRange(firstVisiblePosition, lastVisiblePosition, false, false);
  }

  public void updateVisibleRangeWithFlag(int firstVisiblePosition, int lastVisiblePosition, boolean forceWriteAdShow) {
    applyVisibleRange(firstVisiblePosition, lastVisiblePosition, forceWriteAdShow, false);
  }

  public void applyVisibleRange(int firstVisiblePosition, int lastVisiblePosition, boolean forceWriteAdShow,
                                boolean forceDisableBottomAds) {
    // Controls are updated in a fixed order: condition, feeds, middle ad, bottom ad, index. Each
    // one gets the range before its own follow-up call.
    this.firstVisiblePosition = firstVisiblePosition;
    this.lastVisiblePosition = lastVisiblePosition;
    // Saved so that resetBottomAdVisibility can repeat the same forceWriteAdShow.
    this.scrollFlag = forceWriteAdShow;
    final MJWhetherViewControl conditionControl = getControlByType(CardType.CONDITION);
    if (conditionControl != null) {
      if (conditionControl instanceof WeatherShorterAndInfoViewControl) {
        conditionControl.setAdapterRange(firstVisiblePosition, lastVisiblePosition);
        ((WeatherShorterAndInfoViewControl) conditionControl).refreshTop();
      }
    }
    MJWhetherViewControl feedListControl = getControlByType(CardType.FEEDS_LIST);
    if (feedListControl != null) {
      if (feedListControl instanceof FeedsListViewControl) {
        feedListControl.setAdapterRange(firstVisiblePosition, lastVisiblePosition);

        // The feeds card is marked visible exactly when its position falls in the inclusive range,
        // and invisible otherwise.
        if (feedListControl.getPosition() >= firstVisiblePosition && feedListControl.getPosition() <= lastVisiblePosition) {
          ((FeedsListViewControl) feedListControl).setFeedsUserVisible(true);
        } else {
          ((FeedsListViewControl) feedListControl).setFeedsUserVisible(false);
        }
      }
    }

    final MJWhetherViewControl middleAdControl = getControlByType(CardType.MIDDLE_AD);
    if (middleAdControl != null) {
      if (middleAdControl instanceof WeatherMiddleAdViewControl) {
        middleAdControl.setAdapterRange(firstVisiblePosition, lastVisiblePosition);
        ((WeatherMiddleAdViewControl) middleAdControl).recordAdShow(forceWriteAdShow);
      }
    }
    final MJWhetherViewControl bottomAdControl = getControlByType(CardType.BOTTOM_AD);
    if (bottomAdControl != null) {
      if (bottomAdControl instanceof WeatherBottomAdViewControl) {
        // When forced off, the bottom ad gets the range -1 to -1 instead of the real one, but its
        // ad show is still recorded.
        if (forceDisableBottomAds) {
          bottomAdControl.setAdapterRange(-1, -1);
        } else {
          bottomAdControl.setAdapterRange(firstVisiblePosition, lastVisiblePosition);
        }
        ((WeatherBottomAdViewControl) bottomAdControl).recordAdShow(forceWriteAdShow);
      }
    }

    final MJWhetherViewControl indexControl = getControlByType(CardType.INDEX);
    if (indexControl != null) {
      if (indexControl instanceof WeatherIndexViewControl) {
        indexControl.setAdapterRange(firstVisiblePosition, lastVisiblePosition);
        ((WeatherIndexViewControl) indexControl).recordIndexAdShow();
      }
    }
  }

  public void applyVisibleRangeForced(int firstVisiblePosition, int lastVisiblePosition, boolean forceDisableBottomAds) {
    // Same as applyVisibleRange with forceWriteAdShow false.
    applyVisibleRange(firstVisiblePosition, lastVisiblePosition, false, forceDisableBottomAds);
  }


  /**
   * 在指数卡片后插入底部广告卡片，并加载底部广告
   */
  public void replaceBottomAd() {
    // The scan stops at the first bottom ad card. Until then, position tracks one past the latest
    // index card.
    boolean contains = false;
    int position = -1;
    for (int i = 0; i < cards.size(); i++) {
      BaseCard card = cards.get(i);
      if (card.card_type == CardType.INDEX.ordinal()) {
        position = i + 1;
      }
      if (card.card_type == CardType.BOTTOM_AD.ordinal()) {
        contains = true;
        break;
      }
    }
    // A card is inserted only when there is no bottom ad, an index card was found and it is not
    // the last card. For example, [condition, forecast, index, feeds] gives position 3, so the
    // list becomes [condition, forecast, index, bottom ad, feeds].
    if (!contains && position != -1 && position < cards.size()) {
      BaseCard card = new WeatherAdCard();
      card.card_type = CardType.BOTTOM_AD.ordinal();
      cards.add(position, card);
      notifyDataSetChanged();
    }
    // The ad view is created and loaded even when no card was inserted, and it replaces any
    // earlier view for this position. areaInfo must be set, because its cityId is read here.
    final CommonAdView adView = new CommonAdView(context);
    adView.setVisibility(View.GONE);
    MJLogger.debug("sea", "sea replaceBottomAd areaInfo:" + areaInfo);
    adView.showAdAt(areaInfo.cityId, AdCommonInterface.AdPosition.POS_WEATHER_FRONT_PAGE_BOTTOM, new AbsCommonViewVisibleListenerImpl(adView) {
      @Override
      public void onAdViewGone(MojiAdGoneType errorType) {
        // The control is looked up when the callback fires, so nothing is forwarded if no bottom
        // ad holder exists by then. The visible callback also calls onAdGone, passing null and
        // true.
        MJWhetherViewControl bottomAdControl = getControlByType(CardType.BOTTOM_AD);
        if (bottomAdControl != null) {
          if (bottomAdControl instanceof WeatherBottomAdViewControl) {
            ((WeatherBottomAdViewControl) bottomAdControl).onAdGone(errorType, false);
          }
        }
      }

      @Override
      public void onAdViewVisible() {
        MJWhetherViewControl bottomAdControl = getControlByType(CardType.BOTTOM_AD);
        if (bottomAdControl != null) {
          if (bottomAdControl instanceof WeatherBottomAdViewControl) {
            ((WeatherBottomAdViewControl) bottomAdControl).onAdGone(null, true);
          }
        }
      }
    });
    adViews.put(AdCommonInterface.AdPosition.POS_WEATHER_FRONT_PAGE_BOTTOM, adView);
  }

  /**
   * 在预报卡片后插入中部广告卡片，并加载中部广告
   */
  public void replaceMiddleAd() {
    // This works like replaceBottomAd but anchors on the 15-day forecast card. For example,
    // [condition, forecast, index, feeds] gets a middle ad at position 2.
    boolean contains = false;
    int position = -1;
    for (int i = 0; i < cards.size(); i++) {
      BaseCard card = cards.get(i);
      if (card.card_type == CardType.FORECAST_15_DAYS_24_HOURS.ordinal()) {
        position = i + 1;
      }
      if (card.card_type == CardType.MIDDLE_AD.ordinal()) {
        contains = true;
        break;
      }
    }
    if (!contains && position != -1 && position < cards.size()) {
      BaseCard card = new WeatherAdCard();
      card.card_type = CardType.MIDDLE_AD.ordinal();
      cards.add(position, card);
      notifyDataSetChanged();
    }
    // This view is loaded and stored in the same way whether or not a card went in.
    final CommonAdView adView = new CommonAdView(context);
    adView.setVisibility(View.GONE);
    MJLogger.debug("sea", "sea replaceMiddleAd areaInfo:" + areaInfo);
    adView.showAdAt(areaInfo.cityId, AdCommonInterface.AdPosition.POS_WEATHER_FRONT_PAGE_MIDDLE,
            new AbsCommonViewVisibleListenerImpl(adView) {
              @Override
              public void onAdViewGone(MojiAdGoneType errorType) {
                // As with the bottom ad, the control is looked up only when the ad's visibility
                // callback fires.
                MJWhetherViewControl middleAdControl = getControlByType(CardType.MIDDLE_AD);
                if (middleAdControl != null) {
                  if (middleAdControl instanceof WeatherMiddleAdViewControl) {
                    ((WeatherMiddleAdViewControl) middleAdControl).onAdGone(errorType, false);
                  }
                }
              }

              @Override
              public void onAdViewVisible() {
                MJWhetherViewControl middleAdControl = getControlByType(CardType.MIDDLE_AD);
                if (middleAdControl != null) {
                  if (middleAdControl instanceof WeatherMiddleAdViewControl) {
                    ((WeatherMiddleAdViewControl) middleAdControl).onAdGone(null, true);
                  }
                }
              }
            }
    );
    adViews.put(AdCommonInterface.AdPosition.POS_WEATHER_FRONT_PAGE_MIDDLE, adView);
  }

  public void resetBottomAdVisibility() {
    // The bottom ad gets the range -1 to -1, then records its show using the flag saved by the
    // last applyVisibleRange.
    MJWhetherViewControl bottomAdControl = getControlByType(CardType.BOTTOM_AD);
    if (bottomAdControl != null) {
      if (bottomAdControl instanceof WeatherBottomAdViewControl) {
        bottomAdControl.setAdapterRange(-1, -1);
        ((WeatherBottomAdViewControl) bottomAdControl).recordAdShow(scrollFlag);
      }
    }
  }


  /**
   * 卡片数据填充，中文环境末尾追加feeds卡片，否则追加占位footer卡片
   */
  public void setCards(List<BaseCard> cards) {
    // The caller's cards are copied into the internal list. Exactly one extra card is then
    // appended: FEEDS_LIST when the language setting's name is "CN", FOOTER otherwise.
    this.cards.clear();
    this.cards.addAll(cards);
    if ("CN".equals(SettingCenter.getInstance().getLanguage().name())) {
      BaseCard card = new BaseCard();
      card.card_type = CardType.FEEDS_LIST.ordinal();
      this.cards.add(card);
    } else {
      BaseCard card = new BaseCard();
      card.card_type = CardType.FOOTER.ordinal();
      this.cards.add(card);
    }
    notifyDataSetChanged();
  }

  /**
   * 校验广告卡片数据，缺失时补充插入中部与底部广告卡片
   */
  public void ensureAdCards() {
    // The loop does not break, so each anchor is one past the last matching card in the whole
    // list.
    boolean hasMiddle = false, hasBottom = false;
    int middleAdPosition = -1, bottomAdPosition = -1;
    for (int i = 0; i < cards.size(); i++) {
      BaseCard card = cards.get(i);
      if (card.card_type == CardType.FORECAST_15_DAYS_24_HOURS.ordinal()) {
        middleAdPosition = i + 1;
      }
      if (card.card_type == CardType.INDEX.ordinal()) {
        bottomAdPosition = i + 1;
      }
      if (card.card_type == CardType.MIDDLE_AD.ordinal()) {
        hasMiddle = true;
        notifyDataSetChanged();
      }
      if (card.card_type == CardType.BOTTOM_AD.ordinal()) {
        hasBottom = true;
        notifyDataSetChanged();
      }
    }
    // For example, [condition, forecast, index, feeds] gives a middle position of 2 and a bottom
    // position of 3. The middle insert then shifts the bottom position to 4, so the result is
    // [condition, forecast, middle ad, index, bottom ad, feeds].
    if (!hasMiddle && middleAdPosition != -1 && middleAdPosition < cards.size()) {
      BaseCard card = new WeatherAdCard();
      card.card_type = CardType.MIDDLE_AD.ordinal();
      cards.add(middleAdPosition, card);
      if (middleAdPosition < bottomAdPosition) {
        bottomAdPosition++;
      }
      notifyDataSetChanged();
    }

    // This check runs after a possible middle insert; bottomAdPosition was shifted above when the
    // middle ad went in before the index card.
    if (!hasBottom && bottomAdPosition != -1 && bottomAdPosition < cards.size()) {
      BaseCard card = new WeatherAdCard();
      card.card_type = CardType.BOTTOM_AD.ordinal();
      cards.add(bottomAdPosition, card);
      notifyDataSetChanged();
    }
    //检查并刷新index和shorterInfo
    MJWhetherViewControl indexControl = getControlByType(CardType.INDEX);
    // Once the ad cards are checked, the index control reloads its data and the condition control
    // is cleared, if their holders exist.
    if (indexControl != null && indexControl instanceof WeatherIndexViewControl) {
      ((WeatherIndexViewControl) indexControl).refreshIndexData();
    }
    MJWhetherViewControl shorterTitleControl = getControlByType(CardType.CONDITION);
    if (shorterTitleControl != null && shorterTitleControl instanceof WeatherShorterAndInfoViewControl) {
      ((WeatherShorterAndInfoViewControl) shorterTitleControl).clearData();
    }
  }

  /**
   * EventBus delivers this on the main thread, which keeps the card edits and notifyDataSetChanged
   * on the UI thread.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void updateCommentCount(UpdateCommentCountEvent event) {
    if (event == null) {
      return;
    }
    MJLogger.info("StreamViewHolder", "updateCommentCount");
    for (BaseCard card : cards) {
      if (card instanceof FeedBean) {
        FeedBean streamBean = (FeedBean) card;
        // A card matches when feed_id equals the event's feedId, or when native_param contains the
        // decimal text of feedId. For example, feed_id 42 and an event for 42 match.
        if ((streamBean.feed_id - event.feedId == 0) || (!TextUtils.isEmpty(streamBean.native_param) && streamBean.native_param.contains(event.feedId + ""))) {
          // Cards whose native_param contains "subject_id" store the count in subject_cmcount; all
          // others store it in comment_count. Only the first matching card is updated.
          if (!TextUtils.isEmpty(streamBean.native_param) && streamBean.native_param.contains("subject_id")) {
            streamBean.subject_cmcount = event.commentCount;
          } else {
            streamBean.comment_count = event.commentCount;
          }
          notifyDataSetChanged();
          break;
        }
      }
    }
  }

  public void setAreaInfo(AreaInfo areaInfo) {
    // Holders that already exist keep the controls created with the earlier areaInfo. Only later
    // control lookups in getView and later ad loads use the new one.
    this.areaInfo = areaInfo;
  }
}
