/*
 * Shows the run index page for the current area. The page has a header with the current grade, an
 * hourly list, and a footer with daily forecasts and label descriptions. onCreate builds the views
 * and asks RunPresenter to load data for the current city. The presenter reports back through
 * Callback, which switches the status layout between loading, content, empty and error views; on
 * success it binds the header, footer and hourly rows. Scrolling fades in an overlay title bar,
 * and once scrolling stops, exposure events are reported for two footer sections.
 */
package com.dradenix.index.run;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJActivity;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.index.RunResp;
import com.dradenix.index.R;
import com.dradenix.index.common.IndexUtils;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.requestcore.MJException;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Router
public class RunActivity extends MJActivity implements View.OnClickListener {

    private long startTime;

    /**
     * Scroll distance in pixels over which the overlay title bar goes from transparent to opaque.
     * It is computed once, when the class loads.
     */
    private static final int alphaScrollRange = DeviceTool.dpToPx(50);
    private MJTitleBar titleBar;
    private TextView gradeView;
    private TextView levelView;
    private TextView todayDescView;
    private RunPresenter presenter;
    private ListView listView;
    private LayoutInflater inflater;
    private DefaultPrefer preferences;
    private RunAdapter adapter;
    private TextView recentDescView;
    private String moreText;
    private String lessText;
    private TextView moreButton;
    private View.OnClickListener retryClickListener;
    private MJMultipleStatusLayout statusLayout;
    private View weekContainer;
    private View labContainer;
    /**
     * Window y coordinate of the bottom of the status bar and title bar. A section counts as
     * exposed only when its top lies below this line.
     */
    private int titleBarBottom;
    private int screenHeight;
    /**
     * Package-private so PopupDismissTask can reach it.
     */
    PopupWindow popupWindow;
    private MJTitleBar titleBar2;
    /**
     * Set when the first data arrives. hideLoading and onResume check it.
     */
    private boolean dataLoaded;
    private RelativeLayout hintLayout;
    private View headView;

    /**
     * Formats the first 24 hourly entries, inserts a separator row at midnight, and cuts the list
     * to those entries. The caller passes a non-empty list, so the loop runs at least once and
     * lastIndex ends at the last formatted position. The list is changed in place, and the result
     * is a subList view over it.
     */
    private List<RunResp.HourForecastsBean> operateHourData(List<RunResp.HourForecastsBean> hourList) {
        int index = -1;
        int lastIndex = 1;

        int size = hourList.size();
        for (int i = 0; i < 24 && i < size; i++) {
            RunResp.HourForecastsBean bean = hourList.get(i);
            // The formatted time is kept on each bean. When several entries read "00:00", index
            // keeps the last of them.
            String formatTime = (String) DateFormat.format("HH:mm", bean.pubTime);
            bean.formatTime = formatTime;
            if (formatTime.equals("00:00")) {
                index = i;
            }
            lastIndex = i;
        }
        //在零点位置插入分隔条目
        if (index >= 0) {
            RunResp.HourForecastsBean bean = new RunResp.HourForecastsBean();
            bean.type = 1;
            // Inserting shifts the midnight entry and all later ones down one place, so lastIndex
            // is raised to keep the same hours in range. Example: 30 entries with midnight at 5
            // give lastIndex 23. After insertion the list has 31 entries and lastIndex is 24, so
            // subList(0, 25) holds 24 hours plus the separator.
            hourList.add(index, bean);
            lastIndex++;
        }
        MJLogger.log("wangwu", "operateHourData: " + index + "  " + lastIndex);
        return hourList.subList(0, lastIndex + 1);
    }


    /**
     * Posted by hideLoading one second after loading ends without data. It replaces the loading
     * view with the network-unavailable view and its retry listener.
     */
    private Runnable delayedStatusRunnable = new Runnable() {
        @Override
        public void run() {
            statusLayout.showNetworkUnavailableListener(retryClickListener);
        }
    };

    /**
     * scrollY is how far the header has moved above the top of the list. Example: with a 50dp
     * range, scrolling 25dp gives alpha 0.5. At zero or less the bar is hidden, and past the range
     * it is fully opaque. The 1f factor forces float division.
     */
    private void updateTitleAlpha(int scrollY) {
        if (scrollY <= 0) {
            titleBar2.setVisibility(View.GONE);
        } else {
            if (scrollY > alphaScrollRange) {
                titleBar2.setVisibility(View.VISIBLE);
                titleBar2.setAlpha(1);

            } else {
                titleBar2.setVisibility(View.VISIBLE);
                titleBar2.setAlpha(1f * scrollY / alphaScrollRange);
            }
        }
    }

    /**
     * Fires an exposure event for the week section and for the lab section when each lies fully
     * between the title bar bottom and the screen bottom. A height of 5 pixels or less is skipped,
     * which covers views that are not yet laid out. The location array is reused for both checks.
     */
    private void reportSectionExposure() {
        int[] location = new int[2];

        if (weekContainer != null && weekContainer.getHeight() > 5) {

            int height = weekContainer.getHeight();

            weekContainer.getLocationInWindow(location);
            if (location[1] > titleBarBottom && location[1] + height < screenHeight) {
                EventManager.getInstance().onEvent(EVENT_TAG.RUN_WEEK_OPEN_SHOW);
            }
        }

        if (labContainer != null && labContainer.getHeight() > 5) {
            int height = labContainer.getHeight();

            labContainer.getLocationInWindow(location);
            if (location[1] > titleBarBottom && location[1] + height < screenHeight) {
                EventManager.getInstance().onEvent(EVENT_TAG.RUN_MICROPEDIA_SHOW);
            }
        }
    }

    /**
     * Inflates the header and footer, attaches them to the list, and fills them from the response.
     * It must run before bindHourlyList, which shows or hides the moreButton found here.
     */
    private void bindHeaderAndFooter(RunResp data) {
        headView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_run_head, null);
        View footView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_run_foot, null);
        recentDescView = (TextView) footView.findViewById(R.id.recentDesc);
        weekContainer = footView.findViewById(R.id.week_container);
        labContainer = footView.findViewById(R.id.lab_container);
        todayDescView = (TextView) headView.findViewById(R.id.todayDesc);
        gradeView = (TextView) headView.findViewById(R.id.grade);
        levelView = (TextView) headView.findViewById(R.id.level);
        moreButton = (TextView) footView.findViewById(R.id.more);
        moreButton.setOnClickListener(this);
        listView.addHeaderView(headView);
        listView.addFooterView(footView);

        Resources resources = AppDelegate.getAppContext().getResources();
        // The label array is indexed by the checked radio button: 0 by default, then 1 to 3 for
        // the hum, wind and air buttons. It therefore needs at least four entries.
        final String[] descs = resources.getStringArray(R.array.run_label_desc);

        final TextView descView = (TextView) footView.findViewById(R.id.desc);
        descView.setText(descs[0]);

        RadioGroup group = (RadioGroup) footView.findViewById(R.id.radio_group);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int position = 0;
                if (checkedId == R.id.hum) {
                    position = 1;
                } else if (checkedId == R.id.wind) {
                    position = 2;
                } else if (checkedId == R.id.air) {
                    position = 3;
                }
                descView.setText(descs[position]);
            }
        });

        recentDescView.setText(data.recentDesc);
        todayDescView.setText(data.todayDesc);
        View headBg = findViewById(R.id.head_bg);
        // The header background spans the status bar, the title bar and the header item height, so
        // its gradient sits behind the title.
        int v = (int) (DeviceTool.getStatusBarHeight() + titleBar.getTitleBarHeight() + DeviceTool.getDimension(R.dimen.run_item_head));

        ViewGroup.LayoutParams layoutParams = headBg.getLayoutParams();
        layoutParams.height = v;
        headBg.setLayoutParams(layoutParams);

        int grade;
        // The header grade comes from the first hourly forecast. A missing list or a grade outside
        // 1 to 4 shows the empty state over a flat color instead.
        if (data.hourForecasts != null && !data.hourForecasts.isEmpty()
                && IndexUtils.isValidGrade(data.hourForecasts.get(0).grade)) {
            grade = data.hourForecasts.get(0).grade;
            ImageView man = (ImageView) headView.findViewById(R.id.man);
            man.setImageResource(IndexUtils.getManDrawable(grade));
            headBg.setBackgroundDrawable(IndexUtils.createGradientBackground(0, grade));
            String str = String.valueOf(grade);
            gradeView.setText(IndexUtils.isValidGrade(grade) ? str : DeviceTool.getString(R.string.run_empty_str));
            levelView.setText(IndexUtils.getLevelDesc(grade));
        } else {
            headView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
            headView.findViewById(R.id.head_info).setVisibility(View.GONE);
            headBg.setBackgroundColor(DeviceTool.getColor(R.color.run_empty));
        }

        LinearLayout dailyView = (LinearLayout) footView.findViewById(R.id.daily);

        // With no daily forecasts the daily strip is hidden and the method ends here, after the
        // header is fully bound.
        if (data.dailyForecasts == null || data.dailyForecasts.isEmpty()) {
            dailyView.setVisibility(View.GONE);
            return;
        }
        dailyView.setVisibility(View.VISIBLE);
        //剩余宽度平分为6个条目之间的间距
        int w = (int) ((DeviceTool.getScreenWidth() - DeviceTool.getDimension(R.dimen.run_daily_item_w) * 6 - DeviceTool.getDimension(R.dimen.run_daily_margin) * 2) / 5);
        MJLogger.log("wangwu", "updateEdge: " + w);
        int size = data.dailyForecasts.size();
        for (int i = 0; i < 6 && i < size; i++) {
            View item = inflater.inflate(R.layout.item_run_daily, null);
            TextView week = (TextView) item.findViewById(R.id.week);
            RunResp.DailyForecastsBean dailyForecastsBean = data.dailyForecasts.get(i);

            String weekStr;
            // Each item is labelled today, tomorrow, or with the weekday name taken from the
            // day_week array at the index DateFormatTool returns.
            boolean isToday = DateFormatTool.isToday(new Date(dailyForecastsBean.pubTime));
            if (isToday) {
                weekStr = DeviceTool.getString(R.string.today);
            } else if (DateFormatTool.isTomorrow(new Date(dailyForecastsBean.pubTime))) {
                weekStr = DeviceTool.getString(R.string.tomorrow);
            } else {
                String[] weekStrArray = DeviceTool.getStringArray(R.array.day_week);
                weekStr = weekStrArray[DateFormatTool.getWeekdayOf(dailyForecastsBean.pubTime)];
            }
            week.setText(weekStr);

            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only the sixth item, index 5, gets no right margin. With fewer than six items, the
            // last one keeps its gap.
            layoutParams1.setMargins(0, 0, i == 5 ? 0 : w, 0);
            item.setLayoutParams(layoutParams1);
            TextView pubTime = (TextView) item.findViewById(R.id.pubTime);
            pubTime.setText(DateFormat.format("MM/dd", dailyForecastsBean.pubTime));
            TextView grade1 = (TextView) item.findViewById(R.id.grade);
            grade1.setText(IndexUtils.isValidGrade(dailyForecastsBean.grade) ? String.valueOf(dailyForecastsBean.grade) : DeviceTool.getString(R.string.run_empty_str));
            dailyView.addView(item);
            // Today's item gets a rounded-rectangle gradient behind the whole item. Other days get
            // explicit text colors and a circle gradient behind the grade only.
            if (!isToday) {
                week.setTextColor(0xFF323232);
                pubTime.setTextColor(0xFF999999);
                grade1.setBackgroundDrawable(IndexUtils.createGradientBackground(IndexUtils.MODE_CIRCLE, dailyForecastsBean.grade));
            } else {

                item.setBackgroundDrawable(IndexUtils.createGradientBackground(IndexUtils.MODE_RECTANGLE, dailyForecastsBean.grade));
            }
        }


    }

    /**
     * Creates a fresh adapter on each load. The more button appears only when there are more than
     * 13 rows, counting the separator row.
     */
    private void bindHourlyList(List<RunResp.HourForecastsBean> hourList) {
        adapter = new RunAdapter();
        listView.setAdapter(adapter);
        adapter.setItems(hourList);
        moreButton.setVisibility(hourList.size() > 13 ? View.VISIBLE : View.GONE);
    }


    private void initView() {
        listView = (ListView) findViewById(R.id.recycler);
        screenHeight = DeviceTool.getScreenHeight();
        // onScroll drives the title fade from the header's offset. Exposure is checked only when
        // scrolling settles to idle, so no events fire in the middle of a fling.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    reportSectionExposure();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // headView is null until data is bound, so the fade starts only after the first
                // load.
                if (headView != null) {
                    int scrollY = -headView.getTop();
                    updateTitleAlpha(scrollY);
                }
            }
        });
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);
        titleBar = (MJTitleBar) findViewById(R.id.run_title);
        // reportSectionExposure compares section positions against this value.
        titleBarBottom = DeviceTool.getStatusBarHeight() + titleBar.getTitleBarHeight();
        titleBar2 = (MJTitleBar) findViewById(R.id.title_bar2);
        MJLogger.log("RunActivity", "initView: " + titleBar.getTitleBarHeight() + "  " + DeviceTool.getStatusBarHeight());
    }

    /**
     * Receives the presenter's results and maps each state onto the status layout and the overlay
     * title bar.
     */
    class Callback implements RunPresenter.RunCallBack {
        @Override
        public void onDataLoaded(RunResp data) {
            dataLoaded = true;
            // Content is shown with the overlay bar hidden, since the list starts unscrolled;
            // onScroll brings the bar back as the user scrolls.
            titleBar2.setVisibility(View.GONE);
            statusLayout.showContentView();
            bindHeaderAndFooter(data);
            List<RunResp.HourForecastsBean> hourList = data.hourForecasts;
            // An empty or missing hourly list still gets an adapter, so the more button is bound
            // and stays hidden.
            if (hourList != null && !hourList.isEmpty()) {
                List<RunResp.HourForecastsBean> beanList = operateHourData(data.hourForecasts);
                bindHourlyList(beanList);
            } else {
                bindHourlyList(new ArrayList<RunResp.HourForecastsBean>());
            }
        }

        @Override
        public void showLoading() {
            statusLayout.showLoadingView();
            // While loading, the overlay bar is shown fully opaque, because there is no header to
            // fade against.
            titleBar2.setVisibility(View.VISIBLE);
            titleBar2.setAlpha(1f);
        }

        @Override
        public void hideLoading() {
            // Any pending delayed status is removed first, so repeated calls never queue more than
            // one.
            listView.removeCallbacks(delayedStatusRunnable);
            if (!dataLoaded) {
                titleBar2.setVisibility(View.VISIBLE);
                titleBar2.setAlpha(1f);
                statusLayout.showLoadingView();
                listView.postDelayed(delayedStatusRunnable, 1000);
            }
        }

        @Override
        public void onEmpty() {
            statusLayout.showEmpty();
        }

        @Override
        public void onError(MJException e) {
            showErrorView(e);
        }
    }

    /**
     * Codes 1001 and 1002 show the network-unavailable view, and 600 to 602 show the error view.
     * Any other code shows the no-network view. All three use the same retry listener.
     */
    private void showErrorView(MJException e) {
        if (statusLayout == null) {
            return;
        }
        switch (e.getCode()) {
            case 1001:
            case 1002:
                statusLayout.showNetworkUnavailableListener(retryClickListener);
                break;
            case 600:
            case 601:
            case 602:
                statusLayout.showErrorListener(retryClickListener);
                break;
            default:
                statusLayout.showNoNetworkListener(retryClickListener);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.more) {
            // The button's current text holds the toggle state: showing moreText means the list is
            // collapsed.
            if (moreButton.getText().toString().equals(moreText)) {
                adapter.setShowAll(true);
                moreButton.setText(lessText);
                // The event property is "0" when expanding and "1" when collapsing.
                EventManager.getInstance().onEventWithProperty(EVENT_TAG.RUN_LIST_OPEN_CLICK, "0");
            } else {
                moreButton.setText(moreText);
                adapter.setShowAll(false);
                // After collapsing, a list scrolled past position 13 is moved to position 30.
                if (listView.getFirstVisiblePosition() > 13) {
                    listView.setSelection(30);
                }
                EventManager.getInstance().onEventWithProperty(EVENT_TAG.RUN_LIST_OPEN_CLICK, "1");
            }
        } else if (v.getId() == R.id.yes) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run);
        EventManager.getInstance().onEvent(EVENT_TAG.RUN_DETAIL_SHOW);
        initView();

        // The retry listener is created before the first request, so any error view that request
        // produces can retry.
        retryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        };
        presenter = new RunPresenter(new Callback());
        requestData();

        inflater = LayoutInflater.from(AppDelegate.getAppContext());
        preferences = new DefaultPrefer();
        moreText = DeviceTool.getString(R.string.run_more);
        lessText = DeviceTool.getString(R.string.run_less);
    }

    /**
     * Nothing is requested when there is no current area, and the status layout is left as it was.
     */
    private void requestData() {
        AreaInfo info = MJAreaManager.getCurrentArea();
        if (info != null) {
            presenter.loadRunIndex(info.cityId);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stay time is measured from startTime, set when the page comes to the front.
        long duration = System.currentTimeMillis() - startTime;
        EventManager.getInstance().onEventWithValue(EVENT_TAG.RUN_TIME_OF_STAY, "", duration);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startTime is reset on each resume, so onPause reports only the latest visible stretch.
        startTime = System.currentTimeMillis();
        if (dataLoaded) {
            if (hintLayout != null) {
                // The hint shows until the preference records that the user was asked. It is only
                // updated after data has loaded and only when the layout exists.
                hintLayout.setVisibility(preferences.isIndexRunAsked() ? View.GONE : View.VISIBLE);
            }
        }
    }
}
