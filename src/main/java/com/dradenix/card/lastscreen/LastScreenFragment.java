/*
 * Shows a vertical list of weather cards inside a drawer and reports how long the list stays
 * visible. Creating the view binds the widgets, obtains the MainPageCardViewModule and sets the
 * title from the current area. The cards themselves load only when the drawer reports state 2,
 * which asks the view model for a LiveData and attaches cardObserver to it. Opening the drawer
 * registers the fragment on Bus and starts the visibility timer; closing unregisters it, detaches
 * the observers and logs the stay time. While registered, background and foreground events stop
 * and restart that timer.
 */
package com.dradenix.card.lastscreen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJFragment;
import com.dradenix.base.event.AppIntoBackground;
import com.dradenix.bus.Bus;
import com.dradenix.card.R;
import com.dradenix.card.mainpage.data.MainPageCardViewModule;
import com.dradenix.card.util.LastScreenHelper;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.card.NewCardResp;
import com.dradenix.http.card.NewCardRespCards;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 矩阵卡片入口页面
 */
public class LastScreenFragment extends MJFragment implements XDrawerLayout.DrawerListener{

    private static String logTag = "LastScreenFragment";
    private MJMultipleStatusLayout statusLayout;
    private RecyclerView recyclerView;
    private MJTitleBar titleBar;
    private LastScreenAdatper adapter;
    private MainPageCardViewModule viewModule;
    /**
     * Last LiveData returned by loadCards, kept so that closing the drawer can detach this
     * fragment's observers from it.
     */
    private LiveData<NewCardResp> cardLiveData;
    /**
     * Time in milliseconds when the page last became visible. 0 means no visible period has
     * started, and duration logging is skipped then.
     */
    private long visibleStartTime;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MJLogger.info(logTag, "LastScreenFragment onCreateView");
        View view = inflater.inflate(R.layout.fragment_last_screen,container,false);
        initView(view);
        initData();
        return view;
    }

    /**
     * Chooses between the list and the empty state each time the card data changes. The empty
     * message appears when no location area is known, when its weather or weather detail is
     * missing, when the response has no cards, or when the detail's country is not 0. The adapter
     * is built on the first non-empty result and reused afterwards, so later results only swap its
     * card list.
     */
    Observer<NewCardResp> cardObserver = new Observer<NewCardResp>() {
        @Override
        public void onChanged(@Nullable NewCardResp cardResp) {
            AreaInfo areaInfo = MJAreaManager.getLocationArea();
            if (null == areaInfo) {
                statusLayout.showEmptyMessage("当前城市没有卡片数据", 1);
                return;
            }
            Weather weather = WeatherProvider.getInstance().getWeather(areaInfo);
            if (weather == null || weather.mDetail == null) {
                statusLayout.showEmptyMessage("当前城市没有卡片数据", 1);
                return;
            }
            if (cardResp != null && cardResp.cards != null && cardResp.cards.size() > 0 && weather.mDetail.country == 0) {
                statusLayout.showContentView();
                List<NewCardRespCards> cards = sortCards(cardResp);
                if (adapter == null) {
                    adapter = new LastScreenAdatper(cards);
                    recyclerView.setAdapter(adapter);
                }else {
                    adapter.setCards(cards);
                }
            } else {
                statusLayout.showEmptyMessage("当前城市没有卡片数据", 1);
            }
        }
    };

    /**
     * 对卡片重新排序
     */
    private List<NewCardRespCards> sortCards(NewCardResp newCard){
        // Sorts the response's own list in place and returns that same list. Null entries go
        // first. Cards with isRecommend 1 come before cards with 0. Recommended cards are ordered
        // by sort descending, and the rest by isSeason descending, then sort descending. Example:
        // B(recommend 1, sort 1), A(recommend 0, season 1, sort 3) and C(recommend 0, season 0,
        // sort 9) end up ordered B, A, C.
        Collections.sort(newCard.cards, new Comparator<NewCardRespCards>() {
            @Override
            public int compare(NewCardRespCards o1, NewCardRespCards o2) {
                if(o1 == null && o2 == null) {
                    return 0;
                }
                if (o1 == null) {
                    return -1;
                }
                if (o2 == null) {
                    return 1;
                }
                if (o2.isRecommend == o1.isRecommend) {
                    if (o2.isRecommend == 1) {
                        return o2.sort - o1.sort;
                    }else {
                        if (o2.isSeason != o1.isSeason) {
                            return o2.isSeason - o1.isSeason;
                        }else {
                            return o2.sort - o1.sort;
                        }
                    }
                }else {
                    return o2.isRecommend - o1.isRecommend;
                }
            }
        });
        return newCard.cards;
    }

    /**
     * Shows the localized located-city label with a location icon and middle ellipsis only when
     * the area is the located one, the language is CN and a street name is present. In every other
     * case it shows the plain city name and clears the title icons.
     */
    private void updateTitle(AreaInfo cityInfo) {
        //是否是国外
        boolean isForeignLanguage = SettingCenter.getInstance().getLanguage() != ELanguage.CN;
        //如果是定位城市则显示定位城市，否则显示缓存的真实的定位当前城市
        if (cityInfo.isLocation && !isForeignLanguage && !TextUtils.isEmpty(cityInfo.streetName)) {
            titleBar.setTitleText(LastScreenHelper.getLocalCityLabel());
            titleBar.setTitleRightIcon(R.drawable.location_tag_black);
            titleBar.setTitleEllipsize(TextUtils.TruncateAt.MIDDLE);
        } else {
            titleBar.setTitleText(cityInfo.cityName);
            titleBar.clearTitleDrawables();
        }
    }

    private void initData() {
        // Scoped to this fragment, so repeated calls while the fragment lives return the same view
        // model instance.
        viewModule = ViewModelProviders.of(this).get(MainPageCardViewModule.class);
        //配置标题栏信息
        AreaInfo currentArea = MJAreaManager.getCurrentArea();
        if (currentArea != null) {
            updateTitle(currentArea);
        }
    }

    private void initView(View rootView) {
        statusLayout = rootView.findViewById(R.id.last_screen_status_layout);
        recyclerView = rootView.findViewById(R.id.card_recycler);
        titleBar = rootView.findViewById(R.id.lastscreen_title_bar);
        // The default back icon is replaced by an added action that forwards to the host
        // activity's back handling. The null check covers a fragment that is no longer attached.
        titleBar.hideBackIcon();
        titleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.icon_back_home) {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(AppDelegate.getAppContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Bus registration happens in onDrawerOpened and is dropped in onDrawerClosed, so this handler
     * is paired with the open period. Going to the background logs the elapsed stay. Returning
     * restarts the timer and logs another show event, so one open drawer can yield several stay
     * durations.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppBackground(AppIntoBackground event) {
        if (event != null) {
            if (event.inBackground) {
                long visibileEndTime = System.currentTimeMillis();
                // Skips logging when the timer never started or when the clock did not move
                // forward.
                if (visibileEndTime > visibleStartTime && visibleStartTime != 0) {
                    EventManager.getInstance().onEventWithDuration(EVENT_TAG.WEATHER_CARDPAGE_TIME_OF_STAY,
                            "", visibileEndTime - visibleStartTime);
                }
            } else {
                visibleStartTime = System.currentTimeMillis();
                EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_CARDPAGE_SHOW);
            }
        }
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        MJLogger.debug(logTag, "drawer open");
        Bus.getInstance().register(this);
        visibleStartTime = System.currentTimeMillis();
        EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_CARDPAGE_SHOW);
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        MJLogger.debug(logTag, "drawer close");
        Bus.getInstance().unregister(this);
        // Detaches every observer this fragment attached, so data arriving while the drawer is
        // closed no longer updates the list until the next load.
        if (cardLiveData != null && cardLiveData.hasObservers()) {
            MJLogger.debug(logTag, "LastScreenFragment onDrawerClosed has observers");
            cardLiveData.removeObservers(this);
        }
        // Uses the same stay-duration rule as onAppBackground. visibleStartTime keeps its value
        // after logging.
        long visibileEndTime = System.currentTimeMillis();
        if (visibileEndTime > visibleStartTime && visibleStartTime != 0) {
            EventManager.getInstance().onEventWithDuration(EVENT_TAG.WEATHER_CARDPAGE_TIME_OF_STAY,
                    "", visibileEndTime - visibleStartTime);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        MJLogger.debug(logTag, "drawer state change " + newState);
        // Only state value 2 triggers a load. Each time it does, the title is refreshed and a
        // LiveData is requested for the current area.
        if (2 == newState) {
            //加载矩阵卡片数据
            AreaInfo currentArea = MJAreaManager.getCurrentArea();
            if (currentArea != null) {
                updateTitle(currentArea);
                cardLiveData = viewModule.loadCards(currentArea);
                // Drops this fragment's earlier observers on the returned LiveData before
                // attaching cardObserver, so only the one observer added next remains from this
                // fragment.
                if (cardLiveData != null && cardLiveData.hasObservers()) {
                    MJLogger.debug(logTag, "LastScreenFragment onDrawerStateChanged has observers");
                    cardLiveData.removeObservers(this);
                }
                if (null != cardLiveData) {
                    cardLiveData.observe(this, cardObserver);
                }
            }
        }
    }

}
