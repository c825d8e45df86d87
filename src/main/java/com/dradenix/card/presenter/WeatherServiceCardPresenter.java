/*
 * Builds the weather service card list for one city and tracks how long each card stays on screen.
 * initView sets the inflater, the LinearLayout container and the default card area height.
 * onBindViewData then stores the city, view module and listener, and observes the module's
 * LiveData for that city. Each emission reaches onDataReady, which empties the container, chooses
 * and orders cards through buildCardBeans, shouldShowCard and checkDateRange (recording show days
 * in WeatherCardPreference), and adds one card view per choice. requestCards asks the module to
 * refresh, while reportWeatherCardEvent and onVisibilityChanged compare per-type visibility in
 * cardStatusMap to send show and stay-time events.
 */
package com.dradenix.card.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.dradenix.card.R;
import com.dradenix.card.card.AllergyCard;
import com.dradenix.card.card.BaseWeatherServiceCard;
import com.dradenix.card.card.RunningCard;
import com.dradenix.card.card.SunStrokeCard;
import com.dradenix.card.card.WeatherServiceCard;
import com.dradenix.card.data.WeatherCardPreference;
import com.dradenix.card.manager.WeatherCardViewModule;
import com.dradenix.card.util.TimeUtil;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.card.CardBaseEntity;
import com.dradenix.http.card.CardEntitiesResp;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherServiceCardPresenter   implements IWeatherServiceCardP {
    /**
     * 卡片列表
     */
    private ArrayList<BaseWeatherServiceCard> cards = new ArrayList<>();
    /**
     * 卡片列表容器
     */
     private LinearLayout container;

    /**
     * 卡片请求结果数据，并添加到容器中
     */
    private List<WeatherCardBean> cardBeans;

    /**
     * Application-context inflater set in initView and used by onDataReady to create every card
     * view; it is null until initView runs.
     */
    private LayoutInflater inflater;

    @Override
    public ErrorType getErrorType() {
        return errorType;
    }

    @Override
    public AreaInfo getCityInfo() {
        return cityInfo;
    }

    /**
     * 城市信息
     */
    private AreaInfo cityInfo;

    /**
     * 请求数据
     */
    private WeatherCardViewModule viewModule;
    /**
     * The LiveData currently observed, kept so onBindViewData can detach the observer before
     * switching to another city's LiveData.
     */
    private LiveData<CardEntitiesResp> entitiesLiveData;

    /**
     * 错误类型
     */
    private ErrorType errorType;
    /**
     * 最近一次展示过的城市信息
     */
    private AreaInfo lastCityInfo;
    /**
     * 天气服务卡片监听器：主要是用于埋点
     */
    private WeatherServiceCard.EventWeatherCardListener listener;
    /**
     * 天气服务卡片区域高度
     */
    private int cardAreaHeight;
    /**
     * Ignored until onBindViewData has supplied a view module, and ignored for a null area; the
     * flag becomes the repository's offline-check argument.
     */
    @Override
    public void requestCards(AreaInfo cityId, boolean isAddOrChange) {
        if (viewModule != null && cityId != null) {
            viewModule.refreshCards(cityId, isAddOrChange);
        }
    }

    /**
     * Only a response whose cityID matches the bound city is shown as SUCCESS. A null response, or
     * one for another city, is handled as NET with a null response, which still rebuilds the
     * container: the running card can appear when isKeepRunning is set.
     */
    Observer<CardEntitiesResp> entitiesObserver = new Observer<CardEntitiesResp>() {
        @Override
        public void onChanged(@Nullable CardEntitiesResp entitiesResp) {
            if (entitiesResp != null && entitiesResp.cityID == cityInfo.getCacheKey()) {
                onDataReady(entitiesResp, ErrorType.SUCCESS);
            } else {
                onDataReady(null, ErrorType.NET);
            }
        }
    };


    /**
     * A card passes only when every input is present, the per-city day spacing in checkDateRange
     * allows it, and TimeUtil accepts the entity's card_time for this moment; no rejection writes
     * to the preferences.
     */
    private boolean shouldShowCard(CardBaseEntity entity, WeatherServiceCardType type,
                                   WeatherCardPreference preference, Calendar nowDate) {
        if (entity == null || type == null || preference == null || nowDate == null) {
            MJLogger.i(TAG, "checkCardNeedShow type:" + type + ", invalid arguments return false , " + "city:" + (cityInfo == null ? "null" : cityInfo.getCacheKey()));
            return false;
        }

        if (!checkDateRange(entity, type, preference, nowDate)) {
            return false;
        }

        if (!TimeUtil.Companion.checkTimeRange(entity.card_time, nowDate)) {
            return false;
        }

        return true;

    }

    /**
     * card_rate is the minimum day gap between showings for the bound city, and 0 turns the gap
     * off. The last-shown day is read per type from WeatherCardPreference, and any type outside
     * the three handled cases is rejected.
     */
    private boolean checkDateRange(CardBaseEntity entity, WeatherServiceCardType type, WeatherCardPreference preference, Calendar nowDate) {
        if (entity.card_rate == 0) {
            MJLogger.i(TAG, "checkDateRange type:" + type + ", card_rate 0 return true , " + "city:" + (cityInfo != null ? cityInfo.getCacheKey() : "null"));
            return true;
        }

        // Day of year, 1 to 366, on the same scale as the stored days that buildCardBeans writes
        // from the same field.
        int now = nowDate.get(Calendar.DAY_OF_YEAR);
        int last = 0;
        switch (type) {
            case ALLERGY_CARD:
                last = preference.getAllergyLastShowDate(cityInfo);
                break;
            case RUNNING_CARD:
                last = preference.getRunningLastShowDate(cityInfo);
                break;
            case SUNSTROKE_CARD:
                last = preference.getSunstrokeLastShowDate(cityInfo);
                break;
            default:
                MJLogger.i(TAG, "checkDateRange type:" + type + ", type not valid return false , " + "city:" + (cityInfo != null ? cityInfo.getCacheKey() : "null"));
                return false;
        }

        MJLogger.i(TAG, "checkDateRange type:" + type + ", nowDate:" + now + ", lastShowDate:" + last + ", card_rate:" + entity.card_rate + ", city:" + (cityInfo != null ? cityInfo.getCacheKey() : "null"));
        // Hidden while at least one but fewer than card_rate days have passed since the last
        // showing; a card already shown today keeps showing today. Example: last=100, now=102,
        // card_rate=3 gives a gap of 2, so it stays hidden. When now < last (the day-of-year
        // wrapped at New Year), it always shows.
        return !(now > last && (now - last) < entity.card_rate);


    }

    /**
     * Used only for the sunstroke card. It picks the first datas element whose type is 0, or else
     * the first element, and requires that element's grade to be positive. Example: datas [{type
     * 1, grade 2}, {type 0, grade 0}] selects the second element and fails.
     */
    private boolean hasValidGrade(CardBaseEntity entity) {
        if (entity == null) {
            return false;
        }

        if (entity.datas == null || entity.datas.isEmpty()) {
            return false;
        }

        CardBaseEntity.Data data = entity.datas.get(0);
        for (CardBaseEntity.Data d : entity.datas) {
            if (d != null && d.type == 0) {
                data = d;
                break;
            }
        }

        return data != null && data.grade > 0;
    }

    /**
     * Each card is constructed with this presenter; a type not listed yields null.
     */
    private BaseWeatherServiceCard createCard(WeatherServiceCardType type) {
        BaseWeatherServiceCard card = null;
        switch (type) {
            case ALLERGY_CARD:
                card = new AllergyCard(this);
                break;
            case SUNSTROKE_CARD:
                card = new SunStrokeCard(this);
                break;
            case RUNNING_CARD:
                card = new RunningCard(this);
                break;
            default:
                break;
        }
        return card;
    }

    /**
     * Chooses which of the three card types to show and writes today as the last-shown day for
     * each chosen type and the bound city. It then turns the choices into beans sorted for
     * display. Because the write happens as soon as a type is chosen, a later rebuild on the same
     * day sees now equal to last and still passes the spacing check.
     */
    private List<WeatherCardBean> buildCardBeans(CardEntitiesResp cardEntitiesResp, Calendar nowDate) {
        // Keyed by type, so it holds at most one entity per type; a null value is allowed only for
        // the running card.
        SimpleArrayMap<WeatherServiceCardType, CardBaseEntity> cardMap = new ArrayMap<>();
        WeatherCardPreference preference = new WeatherCardPreference();
        int nowDay = nowDate.get(Calendar.DAY_OF_YEAR);

        WeatherServiceCardType type;
        // The allergy card needs a positive tod_level before the date and time checks run.
        if (cardEntitiesResp != null && cardEntitiesResp.allergy_card != null && cardEntitiesResp.allergy_card.tod_level > 0) {
            type = WeatherServiceCardType.ALLERGY_CARD;
            if (shouldShowCard(cardEntitiesResp.allergy_card, type, preference, nowDate)) {
                cardMap.put(type, cardEntitiesResp.allergy_card);
                preference.setAllergyLastShowDate(cityInfo, nowDay);
            }
        }

        // 跑步气象处理
        if (preference.isKeepRunning() && cardEntitiesResp == null) {
            // With isKeepRunning set, the running card skips tod_level, shouldShowCard and
            // card_rate spacing. When there is no response at all, it is added with a null entity
            // that onDataReady passes to bindData as is.
            type = WeatherServiceCardType.RUNNING_CARD;
            cardMap.put(type, null); // 老用户跑步气象刚开启，还没有数据
            preference.setRunningLastShowDate(cityInfo, nowDay);
        } else if (preference.isKeepRunning() && cardEntitiesResp != null
                && cardEntitiesResp.sport_card != null) {//老用户有数据就展示
            // With a response, isKeepRunning shows sport_card whenever it is present, whatever its
            // level.
            type = WeatherServiceCardType.RUNNING_CARD;
            cardMap.put(type, cardEntitiesResp.sport_card);
            preference.setRunningLastShowDate(cityInfo, nowDay);
        } else if (cardEntitiesResp != null && cardEntitiesResp.sport_card != null && cardEntitiesResp.sport_card.tod_level > 0) {//新用户
            // Otherwise the running card follows the same level, date and time rules as the
            // allergy card.
            type = WeatherServiceCardType.RUNNING_CARD;
            if (shouldShowCard(cardEntitiesResp.sport_card, type, preference, nowDate)) {
                cardMap.put(type, cardEntitiesResp.sport_card);
                preference.setRunningLastShowDate(cityInfo, nowDay);
            }
        }

        // The sunstroke card is gated on the grade in its datas rather than on tod_level.
        if (cardEntitiesResp != null &&
                hasValidGrade(cardEntitiesResp.siriasis_card) &&
                shouldShowCard(cardEntitiesResp.siriasis_card, WeatherServiceCardType.SUNSTROKE_CARD, preference, nowDate)) {
            cardMap.put(WeatherServiceCardType.SUNSTROKE_CARD, cardEntitiesResp.siriasis_card);
            preference.setSunstrokeLastShowDate(cityInfo, nowDay);
        }

        // Null, not an empty list, signals that nothing qualifies; onDataReady then leaves the
        // container empty and stores null in cardBeans.
        if (cardMap.isEmpty()) {
            return null;
        }

        List<WeatherCardBean> beans = new ArrayList<>(cardMap.size());
        for (int i = 0; i < cardMap.size(); i++) {
            type = cardMap.keyAt(i);
            CardBaseEntity entity = cardMap.valueAt(i);
            beans.add(new WeatherCardBean(entity, type));
        }

        // Null beans and beans without an entity sort first, so a running card with a null entity
        // is placed at the top. Otherwise a higher sort comes first, and on equal sort the larger
        // create_time comes first.
        Collections.sort(beans, new Comparator<WeatherCardBean>() {
            @Override
            public int compare(WeatherCardBean o1, WeatherCardBean o2) {
                if (o1 == null && o2 == null) {
                    return 0;
                }
                if (o1 == null) {
                    return -1;
                }
                if (o2 == null) {
                    return 1;
                }
                if (o1.entity == null && o2.entity == null) {
                    return 0;
                }
                if (o1.entity == null) {
                    return -1;
                }
                if (o2.entity == null) {
                    return 1;
                }
                if (o1.entity.sort == o2.entity.sort) {
                    // Positive when o2 has the larger create_time, which puts o2 ahead.
                    return Long.valueOf(o2.entity.create_time - o1.entity.create_time).intValue();
                }
                // Example: o1.sort 2 and o2.sort 5 give 3, so the sort-5 entity is placed before
                // the sort-2 one.
                return o2.entity.sort - o1.entity.sort;
            }
        });

        return beans;
    }

    /**
     * A view that is not a LinearLayout leaves container unchanged, so onBindViewData and
     * reportWeatherCardEvent keep returning early if no container was ever set.
     */
    private void initContainer(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof LinearLayout) {
            container = (LinearLayout) view;
        }

    }

    /**
     * Rebuilds the whole list on each emission. The container and the cards list are emptied first
     * so views from an earlier city or response never remain. Each bean then becomes a card whose
     * view is added before its data is bound, and the beans are kept in cardBeans for
     * reportWeatherCardEvent to match against container children.
     */
    private void onDataReady(CardEntitiesResp cardEntitiesResp, ErrorType type) {
        MJLogger.i(TAG, "onDataReady type:" + type + ", city:" + (cityInfo == null ? "null" : cityInfo.getCacheKey()));
        // One clock reading is shared by every check in this rebuild.
        Calendar nowDate = Calendar.getInstance();
        // Stored before any card is created, so cards that call getErrorType while binding see
        // this emission's result.
        this.errorType = type;
        container.removeAllViews();
        cards.clear();
        List<WeatherCardBean> beans = buildCardBeans(cardEntitiesResp, nowDate);
        if (beans != null && !beans.isEmpty()) {
            for (int i = 0; i < beans.size(); i++) {
                WeatherCardBean bean = beans.get(i);
                if (bean == null) {
                    continue;
                }
                BaseWeatherServiceCard card = createCard(bean.type);
                View root = card.createView(inflater, container);
                container.addView(root, card.getLayoutParams());
                card.bindData(bean.entity);
                cards.add(card);

            }

        }
        cardBeans = beans;
        // The listener fires only when the city differs from the last displayed one, not on every
        // refresh of the same city; lastCityInfo is updated after this check.
        if (lastCityInfo == null || !lastCityInfo.equals(cityInfo)) {
            if (listener != null) {
                listener.onEventWeatherCard();
            }
            // 用于天气界面刷新时埋点
        }
        lastCityInfo = cityInfo;

    }



    /**
     * 卡片类型
     */
    enum WeatherServiceCardType {
        // 过敏
        ALLERGY_CARD,
        // 跑步
        RUNNING_CARD,
        // 中暑
        SUNSTROKE_CARD;
    }

    private static final String TAG = "WeatherServiceCardPrese";

    /**
     * Presenter构造方法
     */
    public WeatherServiceCardPresenter() {
        cardStatusMap = new HashMap<>();
    }

    /**
     * Last recorded visibility per card type. It starts empty and gains an entry the first time
     * reportWeatherCardEvent sees a type with an entity.
     */
    private Map<WeatherServiceCardType, CardStatus> cardStatusMap;

    /**
     * 页面是否可见改变时调用
     */
    public void onVisibilityChanged(boolean visible) {
        // Hiding ends every running visit: each type marked shown reports its stay time from its
        // recorded start, then all are marked not shown so the next visible report counts as a new
        // showing. Becoming visible changes nothing here.
        if (!visible) {
            for (Map.Entry<WeatherServiceCardType, CardStatus> entry : cardStatusMap.entrySet()) {
                if (entry.getValue().shown) {
                    EventManager.getInstance().onEventWithDuration(EVENT_TAG.WEATHER_CARD_TIME_OF_STAY, entry.getValue().classifyNo, System.currentTimeMillis() - entry.getValue().startTime);
                }
                entry.getValue().shown = false;
            }
        }

    }

    /**
     * A stored instance is replaced only when the shown flag flips, so startTime marks the moment
     * of the last flip.
     */
    private static class CardStatus {
        public CardStatus(boolean shown, long startTime, String classifyNo) {
            this.shown = shown;
            this.startTime = startTime;
            this.classifyNo = classifyNo;
        }

        // 可见
        boolean shown;
        // 暂定开始时间
        long startTime;
        // 卡片分类标识
        String classifyNo;
    }


    /**
     * Works out which cards count as on screen from the scroll position, then compares the result
     * with cardStatusMap. A card that becomes visible sends a show event, and a card that leaves
     * sends its stay duration. Nothing happens before onDataReady has produced beans.
     */
    public void reportWeatherCardEvent(int scrollY, int cardMaxHeight, int fromTopY, boolean isVisible) {
        if (container == null || cardBeans == null) {
            return;
        }
        MJLogger.d(TAG, "eventWeatherCard parent " + container.getParent());
        long now = System.currentTimeMillis();
        Map<WeatherServiceCardType, CardStatus> tmpCardStatusMap = new HashMap<>();

        if (isVisible) {
            // Measuring needs a nonzero scroll, a laid-out container and an attached parent; with
            // scrollY 0 nothing is recorded and every status stays as it was.
            if (scrollY != 0 && container.getHeight() != 0 && container.getParent() != null) {
                // A cardMaxHeight of 0 falls back to the card area height computed in initView.
                if (cardMaxHeight == 0) {
                    cardMaxHeight = cardAreaHeight;
                }
                // evaluateTopY is the room left in the visible card area from the current card's
                // top down, and it drops by each child's height as the loop moves down. Example:
                // cardMaxHeight 1000, scrollY 700 and fromTopY 200 give 500; a first card 300 high
                // is fully shown (300 <= 500), leaving 200 for the next card.
                int evaluateTopY = cardMaxHeight - (scrollY - fromTopY);
                for (int i = 0; i < container.getChildCount(); i++) {
                    View cardView = container.getChildAt(i);
                    boolean cardInFrame = evaluateTopY >= 0 && evaluateTopY <= cardMaxHeight;
                    boolean cardIntegral = cardView.getHeight() <= evaluateTopY;
                    boolean isShow = cardInFrame && cardIntegral;
                    // Children are matched to cardBeans by index because onDataReady adds one
                    // child per bean, in bean order.
                    if (i < cardBeans.size()) {
                        WeatherCardBean bean = cardBeans.get(i);
                        // Beans without an entity, such as the running card before data, are not
                        // tracked but still use up their height.
                        if (bean == null || bean.entity == null) {
                            evaluateTopY -= cardView.getHeight();
                            continue;
                        }

                        // 上次内部状态
                        CardStatus status = cardStatusMap.get(bean.type);
                        // Once a card is counted as shown, it keeps counting across a wider range
                        // than is needed to first show it, so partial visibility does not end the
                        // visit. Example: height 300, cardMaxHeight 1000 and evaluateTopY 150 fail
                        // cardIntegral, yet the card stays shown.
                        if (status != null && status.shown) {
                            if (evaluateTopY > 0 && evaluateTopY < cardView.getHeight()) {
                                isShow = true;
                            } else if (evaluateTopY > cardView.getHeight() && evaluateTopY < cardView.getHeight() + cardMaxHeight) {
                                isShow = true;
                            }
                        }
                        MJLogger.d(TAG, "eventWeatherCard " + (isShow ? "in " : "out ") + bean.type);
                        // Every measured card gets a fresh snapshot stamped now; the loop below
                        // stores it only if its shown flag differs from the stored one.
                        CardStatus cardStatus = new CardStatus(isShow, now, bean.entity.classify_no);
                        tmpCardStatusMap.put(bean.type, cardStatus);
                    }
                    evaluateTopY -= cardView.getHeight();
                }
            } else if (scrollY != 0 && container.getHeight() != 0 && container.getParent() == null) {
                // 容器已被移除，按不可见处理
                onVisibilityChanged(false);
            }
        } else {
            // When the page is reported hidden, every tracked card is recorded as not shown, so
            // the loop below sends stay durations for the cards currently shown.
            for (int i = 0; i < container.getChildCount(); i++) {
                if (i < cardBeans.size()) {
                    WeatherCardBean bean = cardBeans.get(i);
                    if (bean == null || bean.entity == null) {
                        continue;
                    }
                    MJLogger.d(TAG, "eventWeatherCard out " + bean.type);
                    CardStatus cardStatus = new CardStatus(false, now, bean.entity.classify_no);
                    tmpCardStatusMap.put(bean.type, cardStatus);
                }
            }
        }

        // On first sight of a type, a not-shown status with start 0 is seeded. A flip from not
        // shown to shown sends a show event. A flip from shown to not shown sends the time between
        // the two snapshots: shown at 10000 ms and hidden at 25000 ms reports 15000.
        for (int i = 0; i < cardBeans.size(); i++) {
            WeatherCardBean bean = cardBeans.get(i);
            if (bean == null || bean.entity == null) {
                continue;
            }
            CardStatus status = cardStatusMap.get(cardBeans.get(i).type);
            if (status == null) {
                status = new CardStatus(false, 0, bean.entity.classify_no);
                cardStatusMap.put(cardBeans.get(i).type, status);
            }
            CardStatus curStatus = tmpCardStatusMap.get(cardBeans.get(i).type);
            // Types not measured in this round keep their old status, for example when the scroll
            // position was 0.
            if (curStatus == null) {
                continue;
            }

            if (status.shown != curStatus.shown) {
                if (status.shown) {
                    EventManager.getInstance().onEventWithDuration(EVENT_TAG.WEATHER_CARD_TIME_OF_STAY, bean.entity.classify_no, curStatus.startTime - status.startTime);
                } else {
                    EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_CARD_SHOW, bean.entity.classify_no);
                }
                cardStatusMap.put(cardBeans.get(i).type, curStatus);
            }
        }
    }


    /**
     * Pairs a response entity with its card type; the entity may be null for the running card.
     */
    private class WeatherCardBean {
        CardBaseEntity entity;
        WeatherServiceCardType type;

        WeatherCardBean(CardBaseEntity entity, WeatherServiceCardType type) {
            this.entity = entity;
            this.type = type;
        }
    }

    public int getLayoutId() {
        return R.layout.homepage_weather_item_service_card;
    }

    /**
     * Needs initView to have set a container and a fully populated WeatherServiceCard, or nothing
     * is bound. Rebinding switches the city and moves the observer to the new city's LiveData.
     * Because LiveData delivers its latest value to an active observer, onDataReady can run right
     * away for the new city.
     */
    public void onBindViewData(WeatherServiceCard viewInfo) {

        if (container == null || viewInfo == null || viewInfo.cityInfo == null || viewInfo.module == null || viewInfo.fragment == null) {
            return;
        }
        MJLogger.i(TAG, "onBindViewData city:" + viewInfo.cityInfo.getCacheKey());
        cityInfo = viewInfo.cityInfo;
        viewModule = viewInfo.module;
        Fragment lifecycleOwner = viewInfo.fragment;
        listener = viewInfo.listener;
        // The shared observer, and anything observing under this fragment, is removed from the
        // previous LiveData before the new one is observed.
        if (entitiesLiveData != null && entitiesLiveData.hasObservers()) {
            MJLogger.d(TAG, "onBindViewData has observers");
            entitiesLiveData.removeObserver(entitiesObserver);
            entitiesLiveData.removeObservers(lifecycleOwner);
            MJLogger.d(TAG, "onBindViewData " + entitiesLiveData.hasObservers());

        }
        // getCardEntities may return null; then no observer is attached and the container keeps
        // its current cards.
        entitiesLiveData = viewModule.getCardEntities(cityInfo);
        if (entitiesLiveData != null) {
            entitiesLiveData.observe(lifecycleOwner, entitiesObserver);
        }

    }

    /**
     * Must run before onBindViewData, which returns early without a container. cardAreaHeight is
     * the screen height minus the status bar, title bar and tab bar, and reportWeatherCardEvent
     * uses it as the default visible card area.
     */
    public void initView(View view) {
        inflater = LayoutInflater.from(AppDelegate.getAppContext());
        initContainer(view);
        cardAreaHeight = (int) (DeviceTool.getScreenHeight()
                - DeviceTool.getStatusBarHeight() -
                DeviceTool.getDimension(R.dimen.title_bar_height)
                - DeviceTool.getDimension(R.dimen.main_fragment_tab_height));
    }

    /**
     * cards holds only the cards built by the latest onDataReady, so only those receive onDestroy.
     */
    public void onDestroy(){
        MJLogger.d("WeatherServiceCardPresenter", "card onDestroy");
        for(int i=0;i<cards.size();i++){
            cards.get(i).onDestroy();
        }
    }
}
