/*
 * Shows device images in a grid, lets the user pick up to a limit and returns the picks as a
 * parcelable list. A background thread builds ImageDataSource, then initData runs on the main
 * thread to request page 0 and read the limit and any preselected images from the intent. Each
 * delivery reaches onImagesLoaded, which marks selected items and refreshes both adapters;
 * scrolling idle at the end requests the next page. The grid adapter reports picks through
 * onSelected and onCancel, onActivityResult merges the preview screen's result, and a folder popup
 * switches the folder shown.
 */
package com.dradenix.multiselector.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.dradenix.camera.R;
import com.dradenix.multiselector.ImageDataSource;
import com.dradenix.multiselector.adapter.ImageFolderAdapter;
import com.dradenix.multiselector.adapter.ImageGridAdapter;
import com.dradenix.multiselector.bean.ImageFolder;
import com.dradenix.multiselector.bean.ImageItem;
import com.dradenix.multiselector.view.FolderPopUpWindow;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStateColor;
import com.dradenix.tool.drawable.MJStateDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片网格展示界面
 */
public class ImageGridActivity extends FragmentActivity implements ImageDataSource.OnImagesLoadedListener,
        ImageGridAdapter.OnSelectedImageListener, View.OnClickListener {
    public static final String INTENT_EXTRA_LIMIT = "intent_extra_limit";
    public static final String INTENT_EXTRA_SELECTEDS = "intent_extra_selecteds";
    public static final String INTENT_EXTRA_IMAGES = "intent_extra_images";
    public static final String REQUEST_RESULT_EXTRA_DATA_IMAGES = "request_result_extra_data_images";
    public static final int REQUEST_CODE = 100;


    private ImageDataSource dataSource;
    private ImageGridAdapter imageGridAdapter;
    private ImageFolderAdapter folderAdapter;

    /**
     * Default used when the launching intent gives no limit; initData overwrites it.
     */
    private int selectLimit = 3;
    private FolderPopUpWindow folderPopUpWindow;  //文件夹选择弹窗

    private TextView numberView;//已选数量
    private View titleLayout;  //标题布局
    private TextView titleView; //当前文件夹名
    private TextView nextButton;
    private GridView gridView;//图片展示控件
    private ImageView backButton;

    /**
     * Index of the next page to request; incremented right after each loadPage call.
     */
    private int pageIndex = 0;
    /**
     * True from a page request until onImagesLoaded, so the scroll listener does not ask for
     * another page while one is pending.
     */
    private boolean loading = false;

    /**
     * Index into folders of the folder the grid shows; 0 is the all-images folder once page 0 has
     * images.
     */
    private int currentFolderIndex = 0;//当前选择的目录下标,默认为0
    /**
     * Replaced by the data source's own list on each delivery, so both then refer to the same
     * object.
     */
    private List<ImageFolder> folders = new ArrayList<>();
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    /**
     * Single thread used only to build the data source off the main thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Zero until the first onResume, and onPause skips logging while it is zero.
     */
    private long resumeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        // 放到新的线程里面去执行
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // 在后台线程创建ImageDataSource
                dataSource = new ImageDataSource(ImageGridActivity.this, ImageGridActivity.this);
                // 页面相关的初始化必须放在主线程
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                });
            }
        });


        // initView runs before initData can. runOnUiThread from the background thread queues
        // initData on the main thread, which is still busy inside onCreate. So imageGridAdapter
        // already exists when initData calls setLimit.
        initView();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        long pauseTime = System.currentTimeMillis();
        // The time since the last onResume is logged under both event tags only when a resume time
        // exists and the duration is non-zero.
        long duration = pauseTime - resumeTime;
        if (resumeTime != 0 && duration != 0) {
            EventManager.getInstance().logEventWithDuration(EVENT_TAG.NEWLIVEVIEW_ALL_DURATION, "", duration);
            EventManager.getInstance().logEventWithDuration(EVENT_TAG.NEWLIVEVIEW_CAMERA_DURATION, "1", duration);
        }
    }


    // 加载手机图片数据
    private void initData() {
        // Requests page 0 and sets loading so that the scroll listener waits for that delivery.
        dataSource.loadPage(pageIndex);
        pageIndex++;
        loading = true;
        Intent data = getIntent();
        if (data != null) {
            selectLimit = data.getIntExtra(INTENT_EXTRA_LIMIT, 3);
            imageGridAdapter.setLimit(selectLimit);
            // A missing extra gives null, which is replaced with an empty list so that later
            // contains and size calls work.
            selectedImages = data.getParcelableArrayListExtra(INTENT_EXTRA_SELECTEDS);
            if (selectedImages == null) {
                selectedImages = new ArrayList<>();
            }
        }
    }

    // 初始化控件
    private void initView() {
        backButton = findViewById(R.id.iv_back);
        nextButton = findViewById(R.id.tv_next);
        numberView = findViewById(R.id.tv_num);
        titleLayout = findViewById(R.id.ll_title);
        titleView = findViewById(R.id.tv_title);
        gridView = findViewById(R.id.gridview);

        imageGridAdapter = new ImageGridAdapter(this, this);
        folderAdapter = new ImageFolderAdapter(this, null);

        gridView.setAdapter(imageGridAdapter);
    }

    private void setListeners() {
        backButton.setImageDrawable(new MJStateDrawable(R.drawable.activity_imagegrid_back));
        titleView.setTextColor(MJStateColor.getColorStateList(0xFF1A1A1A));
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Item count at the previous page request; a page that adds nothing leaves the count
            // unchanged, so no further pages are requested after it.
            private int lastCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // A page is requested only when all of these hold: the adapter holds at least
                    // as many items as the all-images folder, no load is pending, the count has
                    // changed since the last request and the last item is visible. For example,
                    // with 1000 items shown and position 999 visible, one request is made and
                    // lastCount becomes 1000.
                    final int adapterLoadedCount = view.getAdapter().getCount();
                    // 已加载的图片都展示出来后再加载下一页
                    if (folders.get(0).images.size() <= adapterLoadedCount) {
                        int lastVisiblePosition = view.getLastVisiblePosition();
                        int totalItemCount = view.getCount();
                        if (!loading && (lastCount != totalItemCount && lastVisiblePosition >= totalItemCount - 1)) {
                            lastCount = totalItemCount;
                            dataSource.loadPage(pageIndex);
                            pageIndex++;
                            loading = true;
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early until at least one page has produced folders.
        if (folders == null || folders.isEmpty() || imageGridAdapter == null || selectedImages == null) {
            return;
        }
        if (requestCode == REQUEST_CODE) {
            ArrayList<ImageItem> adapterImages = data.getParcelableArrayListExtra(REQUEST_RESULT_EXTRA_DATA_IMAGES);
            if (adapterImages == null || adapterImages.isEmpty()) {
                return;
            }
            // Each returned item with selected set is added once, and each with it cleared is
            // removed, so the preview's choices override the earlier ones.
            for (ImageItem item : adapterImages) {
                if (item == null) {
                    continue;
                }
                if (item.selected) {
                    if (!selectedImages.contains(item)) {
                        selectedImages.add(item);
                    }
                } else {
                    if (selectedImages.contains(item)) {
                        selectedImages.remove(item);
                    }
                }
            }
            if (folders.get(0) != null) {
                // The selected flags on the all-images list are rebuilt from selectedImages so
                // that the grid matches the merged selection.
                for (ImageItem item : folders.get(0).images) {
                    if (item == null) {
                        continue;
                    }
                    item.selected = selectedImages.contains(item);
                }
            }
            updateSelectedCount();
            ArrayList<ImageItem> allImages = null;
            if (folders.get(0) != null) {
                allImages = folders.get(0).images;
            }
            ArrayList<ImageItem> currentImages = null;
            // The bounds check keeps an out-of-range currentFolderIndex from reaching folders.get.
            if (currentFolderIndex >= 0 && currentFolderIndex < folders.size() && folders.get(currentFolderIndex) != null) {
                currentImages = folders.get(currentFolderIndex).images;
            }
            if (allImages != null && currentImages != null) {
                imageGridAdapter.updateData(allImages, currentImages, selectedImages);
            }
            // 直接返回所选图片
            if (resultCode == 0x08) {
                // Result code 0x08 from the preview ends this screen with the merged selection as
                // RESULT_OK, just as the next button does.
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(INTENT_EXTRA_IMAGES, selectedImages);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    // 刷新已选数量和完成按钮
    private void updateSelectedCount() {
        int imgNum = selectedImages.size();
        if (imgNum > 0) {
            nextButton.setEnabled(true);
            numberView.setVisibility(View.VISIBLE);
            numberView.setText(String.valueOf(imgNum));
            // This can exceed the limit only when items arrive through the intent or the preview
            // result, because onSelected refuses to add at the limit; a toast then shows the
            // limit, but nothing is removed.
            if (imgNum > selectLimit) {
                Toast.makeText(this, getString(R.string.select_limit, String.valueOf(selectLimit)), Toast.LENGTH_SHORT).show();
            }
        } else {
            nextButton.setEnabled(false);
            numberView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onImagesLoaded(List<ImageFolder> imageFolders) {
        this.folders = imageFolders;
        // An empty folder list clears the grid and leaves the selected count as it is.
        if (imageFolders.size() == 0) {
            imageGridAdapter.updateData(null, null, null);
        } else {
            // 给数据源打标
            for (ImageItem imageItem : folders.get(0).images) {
                // Items built from the new page are flagged through contains, which uses ImageItem
                // equality, so preselected images show as selected.
                imageItem.selected = selectedImages.contains(imageItem);
            }
            ArrayList<ImageItem> allImages = folders.get(0).images;
            // currentFolderIndex keeps the user's chosen folder across page deliveries.
            ArrayList<ImageItem> currentImages = folders.get(currentFolderIndex).images;
            imageGridAdapter.updateData(allImages, currentImages, selectedImages);
            updateSelectedCount();
        }
        folderAdapter.setFolders(imageFolders);
        loading = false;
    }

    @Override
    public int onSelected(ImageItem item) {
        // At the limit nothing is added and the current size is returned; for example, limit 3
        // with 3 selected returns 3.
        if (selectedImages.size() >= selectLimit) {
            return selectedImages.size();
        }
        selectedImages.add(item);
        updateSelectedCount();
        return selectedImages.size();
    }

    @Override
    public int onCancel(ImageItem item) {
        // remove uses ImageItem equality, so an item not in the list leaves the count unchanged.
        selectedImages.remove(item);
        updateSelectedCount();
        return selectedImages.size();
    }

    @Override
    public void onClick(View v) {
        // The click goes on only when Utils.isFastClick returns true.
        if (!Utils.isFastClick()) {
            return;
        }
        int id = v.getId();
        // Next returns the selection as RESULT_OK under INTENT_EXTRA_IMAGES and logs the
        // album-next event.
        if (id == R.id.tv_next) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra(INTENT_EXTRA_IMAGES, selectedImages);
            setResult(Activity.RESULT_OK, intent);
            EventManager.getInstance().logEventWithParams(EVENT_TAG.NEWLIVEVIEW_ALBUM_NEXT, "1");
            finish();
        } else if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.ll_title) {
            if (folders == null) {
                return;
            }
            // A new popup and its item listener are built on every title click, before the
            // show-or-dismiss check.
            showFolderPopup();
            folderAdapter.setFolders(folders);
            if (folderPopUpWindow.isShowing()) {
                folderPopUpWindow.dismiss();
            } else {
                folderPopUpWindow.showAsDropDown(findViewById(R.id.title_layout), 0, 0);
                // 使其在之前的专辑里和当前所选图片一致
                int index = folderAdapter.getSelectedPosition();
                // Selected position 0 stays 0 and any other moves up one, so 5 becomes 4 and the
                // list scrolls to the row above the chosen folder.
                index = (index == 0) ? index : index - 1;
                folderPopUpWindow.setSelection(index);
            }
        }
    }

    private void showFolderPopup() {
        folderPopUpWindow = new FolderPopUpWindow(this, folderAdapter);
        folderPopUpWindow.setOnItemClickListener(new FolderPopUpWindow.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                folderAdapter.setSelectedPosition(position);  // 记录选中的文件夹
                folderPopUpWindow.dismiss();
                // Later page deliveries and preview results use this index to pick the grid's
                // folder list.
                currentFolderIndex = position;   // 切换后记录切换后的选中位置
                ImageFolder imageFolder = (ImageFolder) parent.getAdapter().getItem(position); // 获取选中文件夹的ImageFolder对象
                if (null != imageFolder) {    // 刷新网格和标题
                    ArrayList<ImageItem> allImages = folders.get(0).images;
                    // The grid gets the all-images list together with the chosen folder's list and
                    // the current selection.
                    imageGridAdapter.updateData(allImages, imageFolder.images, selectedImages);
                    titleView.setText(imageFolder.name);
                }
                // Brings the grid back to the top after a folder switch.
                gridView.smoothScrollToPosition(0);
            }
        });
    }
}
