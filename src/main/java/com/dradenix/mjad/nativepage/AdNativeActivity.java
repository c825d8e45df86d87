/*
 * Native ad page that lists the ad cards, sorted by index, in a RecyclerView built inside the
 * inflated stub. Once after the first layout, and again each time scrolling stops, it reads the
 * visible range. In that range it reports a show event for each position not visible last time,
 * stops and drops tracked video players outside it, and registers video players inside it. A slide
 * event is sent once, a page show event is sent when cards exist, and the page closes when there
 * are none.
 */
package com.dradenix.mjad.nativepage;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.mjad.R;
import com.dradenix.mjad.base.data.AdCardNativeInfo;
import com.dradenix.mjad.base.view.videoview.AdVideoPlayer;
import com.dradenix.mjad.nativepage.adapter.AdNativeAdapter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdNativeActivity extends AbsNativeActivity {

  /**
   * Created during onCreate, before recyclerView exists; it is attached in setupRecyclerView.
   */
  private AdNativeAdapter adapter;
  private RecyclerView recyclerView;


  /**
   * 记录上次可见的视图位置的列表
   * 用于防止同一条位置重复上报展示
   */
  private List<Integer> visiblePositions = new ArrayList<>();

  /**
   * Limits the slide event to one per activity instance.
   */
  private boolean slideReported = false;

  /**
   * 键为列表位置，值为 AdVideoPlayer 的 Map
   * 存放目前正在播放的视频
   */
  private HashMap<Integer, AdVideoPlayer> videoPlayers = new HashMap<>();

  /**
   * 注册一个视频播放器到视频管理器中
   */
  private void registerPlayer(AdVideoPlayer player, int position) {
    // Putting a player at an already used position replaces the old entry.
    player.updatePlayState(true);
    videoPlayers.put(position, player);
  }

  /**
   * 将当前展示的视频加入到视频管理器中
   */
  private void collectVisiblePlayers(int start, int end, LinearLayoutManager layoutManager) {
    // Converts an adapter position to a child index. For example, with first visible position 4,
    // position 6 is child 2; offsets outside the attached children are skipped.
    int firstPosition = layoutManager.findFirstVisibleItemPosition();
    // end is inclusive here, as in the other range methods, so the last visible item is
    // registered too.
    for (int i = start; i <= end; i++) {
      int firstPositionOffset = i - firstPosition;
      if (firstPositionOffset < 0 || firstPositionOffset >= recyclerView.getChildCount()) {
        continue;
      }
      View itemView = recyclerView.getChildAt(firstPositionOffset);
      RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(itemView);
      // instanceof already excludes null, so only video holders are registered.
      if (viewHolder != null && viewHolder instanceof AdNativeAdapter.AdVideoHolder) {
        AdVideoPlayer jcVideoPlayer = ((AdNativeAdapter.AdVideoHolder) viewHolder).videoPlayer;
        if (jcVideoPlayer != null) {
          registerPlayer(jcVideoPlayer, i);
        }
      }
    }
  }

  /**
   * 上报某个条目的展示
   *
   * @param viewPosition
   */
  private void reportItemShow(int viewPosition) {
    // Negative positions, such as RecyclerView.NO_POSITION on an empty list, positions past the
    // list, and null cards are skipped. The adapter position is used directly as an index into
    // adCards.
    boolean valid = viewPosition >= 0;
    if (valid && adCards != null && viewPosition < adCards.size() && adCards.get(viewPosition) != null) {
      EventManager.getInstance().onEventWithParams(EVENT_TAG.NEW_AD_NATIVE_LANDPAGE_ITEM_SHOW, String.valueOf(adId), new EventParams().setNewAdParams(adCards.get(viewPosition).showParams));
    }
  }

  /**
   * 对可见范围内此前未上报过的条目进行展示上报
   *
   * @param start 此时可见的第一个条目位置
   * @param end   此时可见的最后一个条目位置
   */
  private synchronized void reportVisibleRange(int start, int end) {
    // Example: last visible 2,3,4 and now 3..6 reports only 5 and 6, then stores 3,4,5,6. An item
    // that scrolls out and back in is reported again.
    List<Integer> newVisiblePositions = new ArrayList<>();
    for (int position = start; position <= end; position++) {
      if (visiblePositions != null && visiblePositions.size() > 0) {
        //进行本地缓存，防止重复上报
        boolean needReport = true;
        for (int i = 0; i < visiblePositions.size(); i++) {
          // The Integer is unboxed, so positions are compared by value.
          if (visiblePositions.get(i) == position) {
            needReport = false;
            break;
          }
        }
        if (needReport) {
          reportItemShow(position);
        }
      } else {
        reportItemShow(position);
      }
      newVisiblePositions.add(position);
    }
    // The cache always ends up holding exactly the current range.
    visiblePositions.clear();
    visiblePositions.addAll(newVisiblePositions);
  }

  /**
   * 释放此时范围之外的视频
   */
  private void releaseOutOfRangePlayers(int start, int end) {
    // Removal goes through the iterator to avoid ConcurrentModificationException. Example: keys
    // 1,2,5 with range 2..4 stops and removes 1 and 5.
    Iterator<Map.Entry<Integer, AdVideoPlayer>> iterator = videoPlayers.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<Integer, AdVideoPlayer> entry = iterator.next();
      int key = entry.getKey();
      if (key < start || key > end) {
        entry.getValue().updatePlayState(false);
        iterator.remove();
      }
    }
  }

  @Override
  void onPageResumed(boolean recovery) {
  }

  @Override
  void createAdapter() {
    adapter = new AdNativeAdapter(this);
  }

  @Override
  void setupRecyclerView(View viewGroup) {
    // The stub container's children are cleared, and a new RecyclerView filling it takes their
    // place.
    RelativeLayout viewStub = (RelativeLayout) viewGroup.findViewById(R.id.rl_viewstub);
    recyclerView = new RecyclerView(this);
    viewStub.removeAllViews();
    viewStub.addView(recyclerView, new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
    final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }

      @Override
      public void onScrollStateChanged(RecyclerView _recyclerView, int newState) {
        super.onScrollStateChanged(_recyclerView, newState);
        // Acting only on IDLE makes the work run once per scroll gesture, not on every frame.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          //原生页面滑动结束之后，需要把所有新展示的条目都进行展示上报
          //同时需要更新视频管理器中的视图参数，跟进销毁，控制播放或停止
          LinearLayoutManager manager = (LinearLayoutManager) _recyclerView.getLayoutManager();
          int start = manager.findFirstVisibleItemPosition();
          int end = manager.findLastVisibleItemPosition();
          // Stale players are dropped before visible ones are registered, so the map only keys
          // positions in the current range.
          reportVisibleRange(start, end);
          releaseOutOfRangePlayers(start, end);
          collectVisiblePlayers(start, end, manager);

          if (!slideReported) {
            EventManager.getInstance().onEvent(EVENT_TAG.NEW_AD_NATIVE_LANDPAGE_SLIDE);
            slideReported = true;
          }
        }
      }
    });

    recyclerView.setAdapter(adapter);
    if (adCards != null && adCards.size() > 0) {
      // Sorting before handing the list to the adapter keeps adapter positions aligned with the
      // adCards indexes used for reporting.
      adCards = sortByIndex(adCards);
      adapter.updateItems(adCards, adId);
      adapter.notifyDataSetChanged();
      // Visible positions are known only after the layout pass, so the first check is posted to
      // run after it.
      recyclerView.post(new Runnable() {
        @Override
        public void run() {
          //第一次加载布局的时候，需要主动检测一次视图展示的位置，用于上报和视频的加入管理
          LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
          int start = manager.findFirstVisibleItemPosition();
          int end = manager.findLastVisibleItemPosition();
          reportVisibleRange(start, end);
          releaseOutOfRangePlayers(start, end);
          collectVisiblePlayers(start, end, manager);
        }
      });
      EventManager.getInstance().onEventWithValue(EVENT_TAG.NEW_AD_NATIVE_LANDPAGE_SHOW, String.valueOf(adId));
    } else {
      //原生页面，没有数据则直接关闭
      MJLogger.log("AdNativePage", " ---native 页面获取数组参数失败");
      closePage();
    }
  }

}
