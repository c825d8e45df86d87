/*
 * Fetches the app categories for the current city in one request and lists them with icon, name
 * and item count. Tapping a category opens AppStorePictureAdActivity, passing the category as its
 * requestId and the category name as its title. An empty, null or failed result shows a retry
 * prompt that repeats the request, and isLoading stops a retry from starting a second request
 * while one is still running.
 */
package com.dradenix.mjappstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.http.appmoji001.GetClassifyAppInfoRequest;
import com.dradenix.http.appmoji001.data.AppClassifyInfoResult;
import com.dradenix.http.appmoji001.data.AppClassifyInfoResult.AppClassifyInfo;
import com.dradenix.imageview.RemoteImageView;
import com.dradenix.mjappstore.BaseFragmentActivity;
import com.dradenix.mjappstore.R;
import com.dradenix.mjappstore.engine.AppUtil;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;

import java.util.List;

/**
 * 应用分类
 *
 */
public class AppStoreClassifyActivity extends BaseFragmentActivity implements OnClickListener, OnItemClickListener {
    private static final String TAG = AppStoreClassifyActivity.class.getSimpleName();
    /**
     * 应用分类 ListView 控件
     */
    private ListView listView;
    /**
     * 加载错误时需要显示的提示界面
     */
    private LinearLayout refreshLayout;
    /**
     * 加载中状态显示界面
     */
    private LinearLayout loadLayout;
    /**
     * 当前页面 传递的 RequestId
     */
    private int requestId;
    /**
     * 应用分类 ListView Adapter
     */
    private ListViewAdapter adapter;
    /**
     * 应用信息分类列表
     */
    private List<AppClassifyInfo> classifyList;
    /**
     * 是否正在加载中
     */
    private boolean isLoading;

    /**
     * Holds the row's child views so that recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {
        public RemoteImageView icon;
        public TextView name;
        public TextView num;
    }

    @Override
    protected void initCustomViews() {
        requestId = getIntent().getIntExtra("requestId", -1);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        loadLayout.setVisibility(View.VISIBLE);
        refreshLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initTitleBar() {
        setContentView(R.layout.activity_appstore_classify);
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.ll_classify_listview);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setSelector(R.color.transparent);
        loadLayout = (LinearLayout) findViewById(R.id.layout_load);
        refreshLayout = (LinearLayout) findViewById(R.id.layout_appstore_refresh);
    }

    public void onClick(View v) {
        if (!AppUtil.canClick()) {
            return;
        }
        // The prompt is swapped for the loading view before the isLoading check, so a tap during a
        // running request changes only the views.
        refreshLayout.setVisibility(View.GONE);
        loadLayout.setVisibility(View.VISIBLE);
        if (isLoading) {
            return;
        }
        requestClassifyList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestClassifyList();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on classifyList having been set by a successful load; rows exist only after the
        // adapter is set with that same list.
        AppClassifyInfo info = classifyList.get(position);
        Intent intent = new Intent(AppStoreClassifyActivity.this, AppStorePictureAdActivity.class);
        intent.putExtra("requestId", info.getCategory());
        intent.putExtra("requestName", info.getName());
        startActivity(intent);
    }

    private void requestClassifyList() {
        isLoading = true;
        // The current city id from MJAreaManager is sent along with the category.
        GetClassifyAppInfoRequest request = new GetClassifyAppInfoRequest(requestId, MJAreaManager.getCurrentCityId());
        request.enqueue(new MJHttpCallback<AppClassifyInfoResult>() {
            protected void onSuccess(AppClassifyInfoResult result) {
                isLoading = false;
                loadLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                final List<AppClassifyInfo> info = result.data;
                // A null or empty list is shown the same way as a failure, through the retry
                // prompt.
                if (info == null || info.isEmpty()) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    return;
                }
                // The adapter is set only by the first non-empty result; a later successful retry
                // keeps the list already shown.
                if (adapter == null) {
                    adapter = new ListViewAdapter(info);
                    classifyList = info;
                    listView.setAdapter(adapter);
                }
            }

            // On failure the loading layout is hidden and the retry prompt is shown.
            protected void onFailed(MJException e) {
                isLoading = false;
                loadLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    class ListViewAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private final List<AppClassifyInfo> classifyList;

        public ListViewAdapter(List<AppClassifyInfo> list) {
            inflater = LayoutInflater.from(AppStoreClassifyActivity.this);
            classifyList = list;
        }

        public int getCount() {
            return classifyList.size();
        }

        public Object getItem(int position) {
            // Returns the position, not the category; onItemClick reads the category from
            // classifyList instead.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.appstore_classify_item, parent, false);
                holder.icon = (RemoteImageView) convertView.findViewById(R.id.riv_classify_remote_image);
                holder.name = (TextView) convertView.findViewById(R.id.tv_classify_name);
                holder.num = (TextView) convertView.findViewById(R.id.tv_classify_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final String url = classifyList.get(position).getIcon();
            loadImage(AppStoreClassifyActivity.this, holder.icon, url);
            holder.name.setText(classifyList.get(position).getName());
            setGameNum(holder.num, classifyList.get(position).getGameNum());
            return convertView;
        }

    }

    /**
     * Fills the count with the left and right strings around it, in units of 万 at 10000 and above.
     * An empty value or one that cannot be parsed leaves the text unchanged, but the view is still
     * made visible.
     */
    protected void setGameNum(TextView tvGameNum, String gameNum) {
        if (!Utils.isEmptyOrNull(gameNum)) {
            try {
                int down = Integer.parseInt(gameNum);
                if (down >= 10000) {
                    // Float division keeps the fraction. For example, 25000 is shown as 2.5万.
                    float downF = down / 10000f;
                    if (tvGameNum != null) {
                        tvGameNum.setText(getResources().getString(R.string.appstore_classify_num_left) + downF + "万" + getResources().getString(R.string.appstore_classify_num_right));
                    }

                } else {
                    if (tvGameNum != null) {
                        tvGameNum.setText(getResources().getString(R.string.appstore_classify_num_left) + gameNum + getResources().getString(R.string.appstore_classify_num_right));
                    }
                }
            } catch (Exception e) {
                MJLogger.warn(TAG, "e" + e.getMessage());
            }
        }
        if (tvGameNum != null) {
            tvGameNum.setVisibility(View.VISIBLE);
        }
    }


}
