/*
 * Lists promotional activities in a ListView and opens the one tapped. onCreate wires the list and
 * adapter, then onRetry asks the presenter to load the list, and the presenter hands results back
 * through fillListData. A tap opens an H5 item in a credit page or the in-app browser, and a
 * native item through OpenNewPage. Time between resume and pause is reported as a duration event.
 */
package com.dradenix.mjweather.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dradenix.credit.util.GoToCreditPage;
import com.dradenix.http.sci.ActivityResultEntity;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.MJMVPPageLoadActivity;
import com.dradenix.mjweather.me.adapter.ActivityListAdapter;
import com.dradenix.mjweather.me.presenter.ActivityCenterPresenter;
import com.dradenix.mjweather.me.view.IActivityCenterView;
import com.dradenix.open.OpenNewPage;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.webview.BrowserActivity;

import java.util.List;

@Router
public class ActivityCenterActivity extends MJMVPPageLoadActivity<ActivityCenterPresenter> implements IActivityCenterView{

    private ListView listView;
    private ActivityListAdapter adapter;
    private long resumeTime;

    private void addListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checked on every tap, before any event is logged, so nothing opens and nothing
                // is counted while offline.
                if (!DeviceTool.isNetworkAvailable()) {
                    ToastTool.showStringRes(R.string.no_network);
                    return;
                }
                ActivityResultEntity.ActivityEntity item = adapter.getItem(position);

                EventManager.getInstance().onEvent(EVENT_TAG.ME_ACTIVITY_DETAIL_CLICK, item.id);
                if (item.isH5()) {
                    // Among H5 items, a periodicalsTypeId of "105" goes to the credit page's
                    // openDuibaUrl; every other H5 item loads h5Url in BrowserActivity under the
                    // target_url extra.
                    if ("105".equals(item.periodicalsTypeId)) {
                        new GoToCreditPage().openDuibaUrl(item.h5Url, ActivityCenterActivity.this);
                    } else {
                        Intent intent = new Intent(ActivityCenterActivity.this, BrowserActivity.class);
                        intent.putExtra("target_url", item.h5Url);
                        startActivity(intent);
                    }
                } else {
                    new OpenNewPage(ActivityCenterActivity.this).jumpToNewPage(item.nativeParam);
                }
            }
        });
    }

    @Override
    public void fillListData(List<ActivityResultEntity.ActivityEntity> result) {
        adapter.setData(result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = (ListView) findViewById(R.id.lv_activity_center);
        getWindow().setBackgroundDrawable(DeviceTool.getDrawable(R.color.white));
        addListener();
        adapter = new ActivityListAdapter(this);
        listView.setAdapter(adapter);
        // Runs last, after the adapter is attached, so the adapter already exists when
        // fillListData is called.
        onRetry();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The local shadows the field and holds elapsed milliseconds; for example, resumed at
        // 10000 and paused at 15000 reports 5000.
        long resumeTime = System.currentTimeMillis() - this.resumeTime;
        EventManager.getInstance().onEventWithDuration(EVENT_TAG.ME_ACTIVITY_TIME, "0", resumeTime);
    }

    @Override
    protected void onResume() {
        // Start of the span that onPause measures.
        resumeTime = System.currentTimeMillis();
        super.onResume();
    }

    @Override
    protected void onRetry() {
        // Also the page-load base's retry hook, so a retry re-requests the whole list.
        getPresenter().loadActivityList();
    }

    @Override
    protected ActivityCenterPresenter createPresenter() {
        return new ActivityCenterPresenter(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_activity_center;
    }
}
