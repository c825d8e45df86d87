/*
 * Shows the credit-earning task screen: a horizontal grid of newcomer tasks above a vertical list
 * of other tasks. onCreate runs setLayout, initView, initHandler and initData in that order, so
 * views and the handler exist before the first loadTaskList call. loadTaskList checks the network,
 * queues a 10-second no-data timeout on the handler, shows a loading dialog and requests the task
 * list. The response sorts each list with done tasks first, caches the combined list, and renders
 * through showTaskList, which cancels the timeout. Credit events of type 12 reload the list at
 * once, or set the static needUpdate flag so onResume reloads after a pause.
 */
package com.dradenix.credit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.base.MJActivity;
import com.dradenix.credit.util.CreditSqlite;
import com.dradenix.http.cs.CreditTaskListRequest;
import com.dradenix.http.cs.entity.CreditTaskListResp;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 赚积分
 */

public class EarnCreditActivity extends MJActivity {

    private static final String TAG = "EarnCreditActivity";
    /**
     * Message code shared by the delayed timeout in loadTaskList, its removal in showTaskList, and
     * the dispatch in MyHandler.
     */
    private static final int NO_DATA = 11;
    // 其它（非新手）任务列表
    private List<CreditTaskListResp.TaskStatus> otherTaskList;
    // 新手任务列表
    private List<CreditTaskListResp.TaskStatus> newerTaskList;
    private ListView taskListView;
    private GridView taskGridView;
    private RelativeLayout taskContentLayout;
    private RelativeLayout noDataLayout;
    private TextView gridNoDataText;
    private TextView listNoDataText;
    private MJTitleBar titleBar;
    //标记加载Dialog
    private AlertDialog loadDialog;
    private Handler handler;
    /**
     * Set in onPause and cleared in onResume; read by the event handler and loadTaskList to decide
     * between loading now and deferring.
     */
    private volatile boolean paused = false;
    /**
     * Static, so the flag is shared by every instance of this screen and can be set from outside;
     * initData clears it whenever a new instance loads.
     */
    public static volatile boolean needUpdate = false;

    protected void initHandler() {
        handler = new MyHandler(this);
    }

    protected void setLayout() {
        this.setContentView(R.layout.activity_earn_credit);
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    /**
     * The first load runs here, before the flags are reset, so paused is still false and the
     * loading dialog is shown.
     */
    protected void initData() {
        loadTaskList();
        paused = false;
        needUpdate = false;
    }

    protected void initView() {
        taskListView = (ListView) findViewById(R.id.lv_credit_task);
        taskGridView = (GridView) findViewById(R.id.grid);
        taskContentLayout = (RelativeLayout) findViewById(R.id.credit_task_content);
        noDataLayout = (RelativeLayout) findViewById(R.id.credit_task_no_data);
        listNoDataText = (TextView) findViewById(R.id.earn_credit_list_nodata);
        gridNoDataText = (TextView) findViewById(R.id.earn_credit_grid_nodata);
        RelativeLayout headLayout = (RelativeLayout) findViewById(R.id.earn_credit_head_tag);
        titleBar = (MJTitleBar) findViewById(R.id.credit_mj_title_bar);
        titleBar.setTitleText(R.string.earn_credit_task_title);
        // The task content stays hidden until showTaskList receives a successful response, so
        // nothing empty is drawn during loading.
        taskContentLayout.setVisibility(View.GONE);
    }

    // 加载超时后显示无数据页
    private static class MyHandler extends Handler {
        private WeakReference<EarnCreditActivity> activityRef;

        public MyHandler(EarnCreditActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null) {
                return;
            }
            EarnCreditActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case NO_DATA:
                    activity.showNoData();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout();
        initView();
        initHandler();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Clearing every queued message stops a pending timeout from firing after destruction.
        // Once handler is null, later loadTaskList or showTaskList calls skip posting and removing
        // messages.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CreditEvent event) {
        // Only events of type 12 are handled. The result is set to RESULT_OK either way, so the
        // caller can tell that task state may have changed.
        if (12 == event.getType()) {
            setResult(Activity.RESULT_OK);
            // While paused, the reload is deferred by setting needUpdate, and onResume performs
            // it.
            if (paused) {
                needUpdate = true;
            } else {
                loadTaskList();
            }
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Reloads only when this instance was actually paused and an update was requested
        // meanwhile. needUpdate is cleared first so one event causes one reload. paused is cleared
        // after the check because loadTaskList reads it.
        if (paused && needUpdate) {
            needUpdate = false;
            setResult(Activity.RESULT_OK);
            loadTaskList();
        }
        paused = false;
        super.onResume();
    }

    private void loadTaskList() {
        // With no network the empty page is shown at once, and no timeout or dialog is started.
        if (!CreditTaskHelper.isNetworkConnected(getApplicationContext())) {
            showNoData();
            return;
        }
        if (handler != null) {
            // If no response arrives within 10 seconds, MyHandler shows the empty page.
            // showTaskList removes this message when any result or failure arrives first.
            handler.sendEmptyMessageDelayed(NO_DATA, 10 * 1000);
        }
        // A load triggered while the screen is paused shows no dialog.
        if (!paused) {
            showLoadDialog();
        }
        try {
            new CreditTaskListRequest().execute(new MJHttpCallback<CreditTaskListResp>() {
                @Override
                protected void onSuccess(CreditTaskListResp result) {
                    // A null response and a response that is not OK both lead to the empty page
                    // through showTaskList(false). The lists keep whatever they held before.
                    if (result == null) {
                        showTaskList(false);
                        return;
                    }
                    if (!result.OK()) {
                        MJLogger.warn(TAG, "get credit task list failed:" + (result.getResult() == null ? "rc null" : result.getDesc()));
                        showTaskList(false);
                        return;
                    }
                    // The data path is taken when either list is present. A missing list stays
                    // null, so showTaskList skips its view.
                    if ((result.newer_list != null) || (result.other_list != null)) {
                        List<CreditTaskListResp.TaskStatus> taskList = new ArrayList<>();
                        Comparator<CreditTaskListResp.TaskStatus> comp = new Comparator<CreditTaskListResp.TaskStatus>() {
                            @Override
                            public int compare(CreditTaskListResp.TaskStatus lhs, CreditTaskListResp.TaskStatus rhs) {
                                if (lhs.is_done && rhs.is_done) {
                                    return 0;
                                } else if (lhs.is_done) {
                                    return -1;
                                } else if (rhs.is_done) {
                                    return 1;
                                }
                                return 0;
                            }
                        };
                        newerTaskList = result.newer_list;
                        if (newerTaskList != null) {
                            Collections.sort(newerTaskList, comp);
                            taskList.addAll(newerTaskList);
                        }
                        otherTaskList = result.other_list;
                        if (otherTaskList != null) {
                            Collections.sort(otherTaskList, comp);
                            taskList.addAll(otherTaskList);
                        }
                        // 缓存 新手任务 和 其它任务
                        CreditSqlite creditSqlite = new CreditSqlite(getApplicationContext());
                        creditSqlite.saveTaskList(taskList);
                        // 保存是否请求标志
                        CreditTaskHelper.shouldRefreshTaskList(getApplicationContext());
                        showTaskList(true);
                    } else {
                        // A successful response with neither list shows the content area with both
                        // empty placeholders, not the no-data page.
                        newerTaskList = new ArrayList<>();
                        otherTaskList = new ArrayList<>();
                        showTaskList(true);
                    }
                }

                @Override
                protected void onFailed(MJException ex) {
                    MJLogger.debug(TAG, "Failure throwable:" + ex);
                    // On failure both lists are replaced with empty ones, then the no-data page is
                    // shown.
                    newerTaskList = new ArrayList<>();
                    otherTaskList = new ArrayList<>();
                    showTaskList(false);
                }
            });
        } catch (Exception e) {
            // An exception thrown while starting the request also ends in the no-data page, so the
            // dialog and the timeout are cleaned up.
            MJLogger.e(TAG, e);
            showTaskList(false);
        }
    }

    private void showTaskList(boolean netOK) {
        // Every result path comes through here, so this is where the loading dialog is closed and
        // the pending timeout is cancelled.
        dismissLoadDialog();
        if (handler != null) {
            handler.removeMessages(NO_DATA);
        }
        if (netOK) {
            taskContentLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            // A null list leaves its view as it was. An empty list reaches the refresh method and
            // shows that section's "no data" text.
            if (otherTaskList != null) {
                refreshListView();
            }
            if (newerTaskList != null) {
                refreshGridView();
            }
        }
        else {
            showNoData();
        }
    }

    private void showNoData() {
        taskContentLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    private void refreshGridView() {
        bindGridView();
    }

    private void refreshListView() {
        if (otherTaskList != null && !otherTaskList.isEmpty()) {
            ListAdapter mAdapter = new ListAdapter(getApplicationContext(), otherTaskList);
            taskListView.setAdapter(mAdapter);
            taskListView.setSelector(new ColorDrawable(0));
            listNoDataText.setVisibility(View.GONE);
            taskListView.setVisibility(View.VISIBLE);
        } else {
            listNoDataText.setVisibility(View.VISIBLE);
            taskListView.setVisibility(View.GONE);
        }
    }

    private void bindGridView() {
        // Lays out all newcomer tasks in a single row, one column per task, sized so that exactly
        // three columns and four gaps fill the screen width.
        if (newerTaskList != null && !newerTaskList.isEmpty()) {
            int size = newerTaskList.size();
            int horizontalSpacing = dp2px(getApplicationContext(), 10);
            // Example: screen 1080 px at density 3 gives spacing 30 px, so columnWidth = (1080 −
            // 120) / 3 = 320 and 3·320 + 4·30 = 1080.
            int columnWidth = (DeviceTool.getScreenWidth() - horizontalSpacing * 4) / 3;
            // Continuing the example, 5 tasks give gridWidth = (320 + 30)·5 + 30 = 1780 px, wider
            // than the screen. Any row of more than three tasks overflows the screen width this
            // way.
            int gridWidth = (columnWidth + horizontalSpacing) * size + horizontalSpacing;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    gridWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            taskGridView.setLayoutParams(params);
            taskGridView.setColumnWidth(columnWidth);
            taskGridView.setHorizontalSpacing(horizontalSpacing);
            // NO_STRETCH keeps columns at the computed width, so the grid width matches the
            // arithmetic above.
            taskGridView.setStretchMode(GridView.NO_STRETCH);
            taskGridView.setNumColumns(size);
            GridViewAdapter adapter = new GridViewAdapter(getApplicationContext(), newerTaskList);
            taskGridView.setAdapter(adapter);
            taskGridView.setSelector(new ColorDrawable(0));
            taskGridView.setOnTouchListener(new MyOnTouchListener());
            taskGridView.setOnItemClickListener(new MyOnClickListener());
            // Returns the row to the first task after each rebind.
            taskGridView.smoothScrollToPosition(0);
            gridNoDataText.setVisibility(View.GONE);
            taskGridView.setVisibility(View.VISIBLE);
        } else {
            gridNoDataText.setVisibility(View.VISIBLE);
            taskGridView.setVisibility(View.GONE);
        }
    }

    private class MyOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Swaps the background of the touched item between pressed and normal when the view's
            // tag holds a GridViewHolder. Returning false leaves the event for the grid's own
            // handling.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v.getTag() != null && v.getTag() instanceof GridViewHolder) {
                        GridViewHolder holder = (GridViewHolder) v.getTag();
                        setGridItemPressed(holder, true);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // ACTION_UP also triggers performClick. ACTION_CANCEL only restores the normal
                    // background.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.performClick();
                    }
                    if (v.getTag() != null && v.getTag() instanceof GridViewHolder) {
                        GridViewHolder holder = (GridViewHolder) v.getTag();
                        setGridItemPressed(holder, false);
                    }
                    break;
            }
            return false;
        }
    }

    private void setGridItemPressed(GridViewHolder holder, boolean isPressed) {
        if (holder != null && holder.itemLayout != null) {
            if (holder.done) {
                holder.itemLayout.setBackgroundResource(isPressed ? R.drawable.earn_credit_task_done_bg_press : R.drawable.earn_credit_task_done_bg);
            } else {
                holder.itemLayout.setBackgroundResource(isPressed ? R.drawable.earn_credit_task_todo_bg_press : R.drawable.earn_credit_task_todo_bg);
            }
        }
    }

    private class MyOnClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions outside the list, null entries and completed tasks are ignored, so tapping
            // a done task does nothing.
            if (newerTaskList == null || position >= newerTaskList.size()) {
                return;
            }
            CreditTaskListResp.TaskStatus task_status = newerTaskList.get(position);
            if (task_status == null || task_status.is_done) {
                return;
            }
            // Only type values from 1 up to the ERROR ordinal are mapped to a task type. Other
            // values and unmapped types take no action.
            if (task_status.type > 0 && task_status.type <= CreditTaskType.ERROR.ordinal()) {//任务类别
                CreditTaskType type = CreditTaskType.getCreditTaskType(task_status.type);
                switch (type) {
                    case REGISTER_LOGIN:
                        loginIfNeeded();
                        break;
                    case UPLOAD_FACE_CHANGE_NICK:
                    case COMPLETE_PERSONAL_INFO:
                        openPersonInfoSetting();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void openPersonInfoSetting() {
            try {
                // Names the settings activity by the app's package name plus a fixed class path.
                // The data URI selects the personal-info page. A failure to start it is logged
                // instead of thrown.
                ComponentName component = new ComponentName(getPackageName(), new StringBuilder(getPackageName()).append(".setting.activity.SettingActivity").toString());
                Intent intent = new Intent();
                intent.setComponent(component);
                intent.setData(Uri.parse("setting_person_info_detail"));
                startActivity(intent);
            } catch (Exception e) {
                MJLogger.e(TAG, e);
            }
    }

    private void loginIfNeeded() {
        // Already logged-in users get no action, so the login task does nothing for them.
        if (!AccountProvider.getInstance().isLoggedIn()) {
            AccountProvider.getInstance().startLoginActivity(EarnCreditActivity.this);
        }
    }

    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating, which rounds to the nearest pixel. Example: 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 简单的ListVew
     */
    private static class ListAdapter extends BaseAdapter {
        //自定义适配器ListAdapter
        private Context context;
        private List<CreditTaskListResp.TaskStatus> tasks = null;

        public ListAdapter(Context context, List<CreditTaskListResp.TaskStatus> task) {
            this.tasks = task;
            // Keeps the application context, not the activity, for inflating rows.
            this.context = context.getApplicationContext();
        }

        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses a recycled row only if it carries a holder. Otherwise it inflates a new row
            // and tags it, so the later tag read always finds a holder.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_credit_list_item, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.credit_task_name);
                holder.doneText = (TextView) convertView.findViewById(R.id.credit_task_done);
                convertView.setTag(holder);
            }
            if (holder == null) {
                holder = (ViewHolder) convertView.getTag();
            }
            CreditTaskListResp.TaskStatus taskStatus = (CreditTaskListResp.TaskStatus)getItem(position);
            if (taskStatus != null) {
                // Both branches show the status text and differ only in the string and the colour,
                // so a recycled row never keeps the previous task's state.
                if (taskStatus.is_done) {
                    holder.doneText.setVisibility(View.VISIBLE);
                    holder.doneText.setText(R.string.earn_credit_task_done);
                    holder.doneText.setTextColor(ContextCompat.getColor(context, R.color.common_blue));
                } else {
                    holder.doneText.setVisibility(View.VISIBLE);
                    holder.doneText.setText(R.string.earn_credit_task_todo);
                    holder.doneText.setTextColor(ContextCompat.getColor(context, R.color.notify_gray));
                }
                // Fills the daily-task format string with the task name and its points.
                holder.nameText.setText(String.format(context.getResources().getString(R.string.credit_task_daily_task), taskStatus.name, taskStatus.points));
            }
            return convertView;
        }

        public static class ViewHolder {
            public TextView nameText;
            public TextView doneText;
        }
    }


    /**
     * 简单的GridVew
     */
    public static class GridViewAdapter extends BaseAdapter {
        List<CreditTaskListResp.TaskStatus> tasks;
        Context context;

        public GridViewAdapter(Context context, List<CreditTaskListResp.TaskStatus> tasks) {
            this.tasks = tasks;
            this.context = context.getApplicationContext();
        }

        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder holder = null;
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_earn_credit_gird, null);
                holder = new GridViewHolder();
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.earn_credit_grid_item);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.earn_credit_grid_task_status);
                holder.nameText = (TextView) convertView.findViewById(R.id.earn_credit_grid_task_name);
                convertView.setTag(holder);
            }
            if (holder == null) {
                holder = (GridViewHolder) convertView.getTag();
            }
            // A null entry leaves the recycled cell showing whatever task it displayed before.
            CreditTaskListResp.TaskStatus taskStatus = tasks.get(position);
            if (taskStatus != null) {
                if (taskStatus.is_done) {
                    holder.itemLayout.setBackgroundResource(R.drawable.earn_credit_task_done_bg_selector);
                    holder.statusIcon.setImageResource(R.drawable.earn_credit_task_done);
                } else {
                    holder.itemLayout.setBackgroundResource(R.drawable.earn_credit_task_todo_bg_selector);
                    holder.statusIcon.setImageResource(R.drawable.earn_credit_task_todo);
                }
                holder.nameText.setText(taskStatus.name);
                // Stores completion on the holder so that setGridItemPressed can pick matching
                // backgrounds later without the task object.
                holder.done = taskStatus.is_done;
            }
            return convertView;
        }
    }

    public static class GridViewHolder {
        public LinearLayout itemLayout;
        public ImageView statusIcon;
        public TextView nameText;
        /**
         * Set in GridViewAdapter.getView and read by setGridItemPressed.
         */
        public boolean done;
    }

    /**
     * A new dialog is created on every load, and only the latest one is kept. If a load starts
     * while an earlier dialog is still showing, the older one is dismissed first.
     */
    private void showLoadDialog() {
        dismissLoadDialog();
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View v = inflater.inflate(R.layout.layout_loading_dialog, null);
        loadDialog = new AlertDialog.Builder(this).setView(v).create();
        // Width and height are written into the window attributes before show(), giving a fixed 80
        // dp square.
        loadDialog.getWindow().getAttributes().height = dp2px(getApplicationContext(), 80);
        loadDialog.getWindow().getAttributes().width = dp2px(getApplicationContext(), 80);
        loadDialog.show();
    }

    private void dismissLoadDialog() {
        // The field is not cleared after dismissing, so a later call dismisses the same dialog
        // again.
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }
}
