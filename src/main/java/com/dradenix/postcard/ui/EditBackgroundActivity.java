/*
 * Lets the user edit the back of a postcard on horizontally paged cards, each card coming from a
 * fragment in EditBackgroundAdapter, with an indicator that follows the pager both ways. It starts
 * with one local template page, replaces it with the server background list when that arrives, and
 * separately fetches a phrase list for the fast-select panel. Tapping next lets the active
 * fragment validate and fill the shared postCardItem. Then, on an IO thread, it writes the card
 * bitmap as PNG to the item's backPictureUri and opens OrderConfirmActivity2 with the item.
 */
package com.dradenix.postcard.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJActivity;
import com.dradenix.crop.CropUtil;
import com.dradenix.http.postcard.GetBgUrlListRequest;
import com.dradenix.http.postcard.GetContentListRequest;
import com.dradenix.http.postcard.entity.BgUrlListResult;
import com.dradenix.http.postcard.entity.ContentListResult;
import com.dradenix.mjweather.ipc.utils.GlobalUtils;
import com.dradenix.newliveview.comment.InputLinearLayout;
import com.dradenix.novice.guide.GuideShowManager;
import com.dradenix.postcard.R;
import com.dradenix.postcard.adapter.EditBackgroundAdapter;
import com.dradenix.postcard.adapter.EditBackgroundFastSelectAdapter;
import com.dradenix.postcard.domian.PostCardItem;
import com.dradenix.postcard.view.EditBackgroundIndicator;
import com.dradenix.recyclerviewpager.RecyclerViewPager;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class EditBackgroundActivity extends MJActivity
        implements View.OnClickListener, EditBackgroundFastSelectAdapter.OnTextItemClickListener {

    /**
     * Intent key for the PostCardItem parcelable read in initData and handed on to the order
     * screen.
     */
    public static final String EXTRA_DATA = "extra_data";

    /**
     * Read from the launching intent as a Serializable and forwarded unchanged to
     * OrderConfirmActivity2.
     */
    public static final String EXTRA_DATA_INDEXACTIVITY_CLASS = "extra_data_indexactivity_class";
    private MJTitleBar titleBar;
    private TextView nextButton;
    private RecyclerViewPager pager;
    private EditBackgroundIndicator indicator;
    private View loadingView;
    private PostCardItem postCardItem;

    //快捷发表相关
    private InputLinearLayout inputLayout;
    private RecyclerView fastSelectList;
    private TextView switchButton;
    private View closeButton;
    /**
     * Cached once the fast-select height is computed; a non-null value with positive height makes
     * later showFastCommentLayout calls skip measuring.
     */
    private ViewGroup.LayoutParams fastSelectLayoutParams;
    /**
     * Null until loadContentList succeeds; the fast-select adapter gets whatever value this holds
     * when the adapter is first created.
     */
    private List<String> contentList;
    private EditBackgroundAdapter adapter;

    /**
     * Stays 0 until the first onResume; onPause uses it to work out how long the screen was shown.
     */
    private long resumeTime;

    private static final String TAG = "EditBackgroundActivity";

    private void initView() {
        titleBar = findViewById(R.id.title_layout);
        nextButton = findViewById(R.id.tv_next);
        loadingView = findViewById(R.id.pb_progress);
        indicator = findViewById(R.id.indicator);

        //快捷评论相关
        inputLayout = findViewById(R.id.view_input_layout);
        fastSelectList = findViewById(R.id.rv_fast_select);
        switchButton = findViewById(R.id.tv_switch);
        closeButton = findViewById(R.id.rl_close);

        //初始化卡片
        pager = findViewById(R.id.rv_drawing_cache_layout);
        pager.setTriggerOffset(0.003f);
        pager.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The adapter supplies page fragments; getActiveFragment on it is what next, save and
        // phrase clicks act on.
        adapter = new EditBackgroundAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
    }

    private void initListeners() {
        titleBar.setTitleText("编辑明信片反面");
        nextButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        indicator.setItemClickListener(new EditBackgroundIndicator.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Ignores taps whose position is outside the pages the adapter currently holds.
                if (position >= 0 && position < adapter.getItemCount()) {
                    pager.getLayoutManager().scrollToPosition(position);
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_POSTCARD_OPPOSITE_SWITCH, "0");
                }
            }
        });

        pager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {

            // Starts at -1 so the first page report always syncs the indicator; repeated reports
            // for the same page neither update it nor log again. Event value "1" marks a swipe,
            // "0" an indicator tap.
            private int lastPosition = -1;

            @Override
            public void onPageChanged(int oldPosition, int newPosition) {
                if (lastPosition != newPosition) {
                    lastPosition = newPosition;
                    indicator.setCurrentItem(newPosition);
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_POSTCARD_OPPOSITE_SWITCH, "1");
                }
            }

        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        postCardItem = intent.getParcelableExtra(EXTRA_DATA);
        //先添加一条时光模版
        BgUrlListResult.Model timeTemplate = new BgUrlListResult.Model();
        timeTemplate.model_type = 1;
        timeTemplate.name = "时光模版";
        ArrayList<BgUrlListResult.Model> defaultData = new ArrayList<>();
        defaultData.add(timeTemplate);
        adapter.setModels(defaultData);
        adapter.notifyDataSetChanged();
        loadBgUrlList();
        loadContentList();

        //延时执行
        pager.postDelayed(new Runnable() {
            @Override
            public void run() {
                showGuide();
            }
        }, 1000);

    }

    @Override
    public void onClick(View v) {
        // Every button click passes through Utils.canClick; when it returns false the click is
        // dropped.
        if (!Utils.canClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_next) {
            //验证通过
            EditBackgroundFragment fragment = adapter.getActiveFragment();
            // Saving only starts when the active fragment accepts its input and writes it into
            // postCardItem.
            if (fragment != null && fragment.fillPostCardItem(postCardItem)) {
                //保存背景图片
                saveBackground();
            }

        } else if (id == R.id.tv_switch) {
            //快捷评论切换
            //收起键盘
            DeviceTool.hideSoftInput(switchButton);
            // Restyles the switch button as a plain list heading, undoing the blue pill style set
            // in showFastCommentLayout.
            switchButton.setTextColor(0xFF323232);
            switchButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            switchButton.setText("常用寄语列表");
            switchButton.setBackgroundDrawable(null);
        } else if (id == R.id.rl_close) {
            inputLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_OPPOSITE_SHOW);
        setContentView(R.layout.mjpostcard_activity_edit_background);
        // Order matters: initView creates the adapter and views that initListeners and initData
        // use.
        initView();
        initListeners();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        long stayTime = System.currentTimeMillis() - resumeTime;
        // Skips logging when no resume time was recorded or no time elapsed; "2" tags this
        // screen's duration.
        if (resumeTime != 0 && stayTime != 0) {
            EventManager.getInstance().onEventWithDuration(EVENT_TAG.NEWLIVEVIEW_POSTCARD_DURATION, "2", stayTime);
        }
    }


    private void loadBgUrlList() {
        new GetBgUrlListRequest().execute(new MJHttpCallback<BgUrlListResult>() {
            @Override
            protected void onSuccess(BgUrlListResult value) {
                if (value != null && value.OK()) {
                    List<BgUrlListResult.Model> list = value.bg_list;
                    // Only a non-empty list replaces the pages and swaps the loading view for the
                    // indicator; otherwise the loading view stays visible.
                    if (list != null && !list.isEmpty()) {
                        indicator.setData(value.bg_list);
                        loadingView.setVisibility(View.GONE);
                        indicator.setVisibility(View.VISIBLE);
                        adapter.setModels(value.bg_list);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            protected void onFailed(MJException e) {

            }
        });
    }

    /**
     * 加载常用语列表
     */
    private void loadContentList() {
        new GetContentListRequest().execute(new MJHttpCallback<ContentListResult>() {
            @Override
            protected void onSuccess(ContentListResult value) {
                if (value != null && value.OK()) {
                    // Only stored; the fast-select panel picks it up the first time it builds its
                    // adapter.
                    contentList = value.content_list;
                }
            }

            @Override
            protected void onFailed(MJException e) {

            }
        });
    }

    /**
     * 显示引导信息
     */
    private void showGuide() {
        Rect rect = new Rect();
        // Card height is the screen width minus 24dp of margins, scaled by 1181/1772. E.g. width
        // 1080px at density 3: (1080 − 72) / 1772 × 1181 ≈ 671px.
        int height = (int) ((DeviceTool.getScreenWidth() - DeviceTool.dpToPx(24))
                / 1772f * 1181);
        int[] locations = new int[2];
        pager.getLocationInWindow(locations);
        rect.left = DeviceTool.dpToPx(12);
        // The guide rectangle sits 25dp below the pager's top and 12dp in from each screen edge,
        // matching the 24dp used for the height.
        rect.top = locations[1] + DeviceTool.dpToPx(25);
        rect.right = DeviceTool.getScreenWidth() - DeviceTool.dpToPx(12);
        rect.bottom = rect.top + height;
        GuideShowManager.showPostCardBackgroundGuide(rect, this);
    }
    public PostCardItem getPostCardItem() {
        return postCardItem;
    }

    /**
     * 隐藏快捷评论布局
     */
    public void hideFastCommentLayout() {
        inputLayout.setVisibility(View.GONE);
    }

    /**
     * Loading state is shown first; the bitmap is written off the main thread; the next screen is
     * opened in onPostExecute.
     */
    private void saveBackground() {
        new MJAsyncTask<Void, Void, Void>(ThreadPriority.HIGH) {
            @Override
            protected void onPreExecute() {
                showLoadingView();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // When no fragment is active, nothing is written, but onPostExecute still runs and
                // opens the next screen.
                EditBackgroundFragment fragment = adapter.getActiveFragment();
                if (fragment == null) {
                    return null;
                }
                final Bitmap bitmap = fragment.getCardBitmap();

                if (bitmap != null && !bitmap.isRecycled()) {

                    OutputStream os = null;
                    try {
                        // The stream comes from the content resolver for the item's URI. An
                        // IOException is only logged, and the stream is closed in finally either
                        // way.
                        os = getContentResolver().openOutputStream(postCardItem.backPictureUri);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    } catch (IOException e) {
                        MJLogger.error(TAG, e.getMessage());
                    } finally {
                        CropUtil.closeSilently(os);
                    }

                    // The bitmap is not used after it is written, so it is recycled here.
                    bitmap.recycle();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Reverses showLoadingView so the screen is usable again when the user comes back.
                loadingView.setVisibility(View.GONE);
                indicator.setVisibility(View.VISIBLE);
                nextButton.setEnabled(true);

                Intent intent = new Intent(EditBackgroundActivity.this, OrderConfirmActivity2.class);
                // 5 is only an initial capacity; two extras are put in.
                Bundle bundle = new Bundle(5);
                if (getIntent() != null) {
                    bundle.putSerializable(EXTRA_DATA_INDEXACTIVITY_CLASS,
                            getIntent().getSerializableExtra(EXTRA_DATA_INDEXACTIVITY_CLASS));
                }
                bundle.putParcelable("extra_data_postcard_item", postCardItem);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }.execute(ThreadType.IO_THREAD);
    }



    /**
     * 展示评语列表
     */
    public void showFastCommentLayout() {
        // Styles the switch button as a blue pill; the tv_switch click reverts this.
        switchButton.setTextColor(0xFFFFFFFF);
        switchButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        switchButton.setText("常用寄语");
        switchButton.setBackgroundResource(R.drawable.bg_corner_solid_blue);
        inputLayout.setVisibility(View.VISIBLE);
        //估算一个高度
        if (fastSelectLayoutParams != null && fastSelectLayoutParams.height > 0) {
            return;
        }
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Despite its name, this is the height of the visible window frame. Screen height minus it
        // and the status bar gives the covered space. E.g. 2000 − 1200 − 60 = 740px.
        int currentKeyboardHeight = rect.bottom - rect.top;
        int availableHeight = GlobalUtils.getScreenHeight(this) - currentKeyboardHeight - DeviceTool.getStatusBarHeight();
        // When nothing is covered, nothing is cached, so the next call measures again.
        if (availableHeight > 0) {
            fastSelectLayoutParams = fastSelectList.getLayoutParams();
            inputLayout.updateAvailableHeight(this, availableHeight, DeviceTool.dpToPx(30));
            fastSelectLayoutParams.height = availableHeight;
            fastSelectList.setLayoutParams(fastSelectLayoutParams);
            fastSelectList.requestLayout();
            // The adapter is built once with contentList as it is now; phrases loaded later are
            // not passed to it.
            if (fastSelectList.getAdapter() == null) {
                fastSelectList.setLayoutManager(new LinearLayoutManager(this));
                EditBackgroundFastSelectAdapter adapter = new EditBackgroundFastSelectAdapter(this);
                adapter.setItems(contentList);
                adapter.setOnTextItemClickListener(this);
                fastSelectList.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onTextItemClick(String text) {
        EditBackgroundFragment fragment = adapter.getActiveFragment();
        //将选中文字设置为内容
        if (fragment != null) {
            // Clears the hint so only the chosen phrase shows in the active card's content field.
            fragment.getContentEdit().setHint(null);
            fragment.getContentEdit().setText(text);
        }

    }

    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.GONE);
        // Keeps next disabled while saving; onPostExecute enables it again.
        nextButton.setEnabled(false);
    }
}
