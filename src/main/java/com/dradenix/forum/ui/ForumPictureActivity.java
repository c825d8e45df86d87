/*
 * Shows pictures in a swipeable full-screen pager, one TouchImageView per page, with a title
 * counter and a save button for the current page. When opened from TopicActivity on Wi-Fi, it
 * requests the topic's image list and jumps to the picture the server marks. Otherwise it shows
 * the single URL from the "picUrl" extra. Views are cached by position in imageViews, and each
 * view's tag holds the path it last loaded. loadImage uses that tag to skip repeat loads, and
 * destroyItem clears it.
 */
package com.dradenix.forum.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.collection.ArrayMap;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.forum.R;
import com.dradenix.forum.base.ForumBaseActivity;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.http.mqn.GetImageListRequest;
import com.dradenix.http.mqn.entity.ImageList;
import com.dradenix.imageview.TouchImageView;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.BitmapTool;
import com.dradenix.tool.DeviceTool;

import java.util.HashMap;

public class ForumPictureActivity extends ForumBaseActivity {
    /**
     * These extra names double as the request parameter names in initData.
     */
    public static final String COME_FROM = "come_from";
    public static final String COMMENT_ID = "comment_id";
    public static final String COMMENT_IMAGE_ID = "comment_image_id";
    public static final String IMAGE_ID = "image_id";
    private ImageAdapter imageAdapter;
    private ViewPager imagePager;
    private String picUrl;
    private ImageList imageList = new ImageList();
    private ArrayMap<Integer, TouchImageView> imageViews = new ArrayMap<>();
    private Bitmap bitmap;
    private FrameLayout loadingLayout;
    private String topicId;
    private String commentId;
    private String imageId;
    private String commentImageId;

    /**
     * 加载指定位置的图片,已加载过同一路径时跳过
     *
     * @param ind
     */
    private void loadImage(int ind) {

        // The tag is cleared in destroyItem, so a page that was destroyed and is later
        // re-instantiated is loaded again.
        if (imageViews.get(ind).getTag() != null && imageViews.get(ind).getTag().equals(imageList.image_list.get(ind).path)) {
            return;
        }
        loadImage(imageViews.get(ind), imageList.image_list.get(ind).path);
        imageViews.get(ind).setTag(imageList.image_list.get(ind).path);
    }

    @Override
    protected void initListeners() {
        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                EventManager.getInstance().onEvent(EVENT_TAG.POST_PIC_SLIDE);
                // The "n/total" counter is shown only when there is more than one image, so a
                // single picture keeps the default title.
                if (imageList.image_list.size() > 1) {
                    titleView.setText((position + 1) + "/" + imageList.image_list.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.layout_picture_show);
    }

    @Override
    protected void initData() {
        titleView.setText(R.string.see_big_picture);
        imageAdapter = new ImageAdapter();
        imagePager.setAdapter(imageAdapter);
        if (getIntent() != null) {
            Intent intent = getIntent();
            if (intent.getStringExtra(COME_FROM) != null && intent.getStringExtra(COME_FROM).equals(TopicActivity.class.getSimpleName()) && DeviceTool.isWifiNetwork()) {
                topicId = intent.getStringExtra("topic_id");
                commentId = intent.getStringExtra(COMMENT_ID);
                imageId = intent.getStringExtra(IMAGE_ID);
                commentImageId = intent.getStringExtra(COMMENT_IMAGE_ID);
                HashMap<String, String> params = new HashMap<>();
                params.put("topic_id", topicId);
                // Only one locator is sent, in priority order: comment id, then image id, then
                // comment image id.
                if (!TextUtils.isEmpty(commentId)) {
                    params.put(COMMENT_ID, commentId);
                } else if (!TextUtils.isEmpty(imageId)) {
                    params.put(IMAGE_ID, imageId);
                } else if (!TextUtils.isEmpty(commentImageId)) {
                    params.put(COMMENT_IMAGE_ID, commentImageId);
                }
                GetImageListRequest request = new GetImageListRequest(params);
                request.execute(new MJHttpCallback<ImageList>() {
                    @Override
                    public void onSuccess(ImageList imageListResp) {
                        loadingLayout.setVisibility(View.GONE);
                        imageList = imageListResp;
                        if (imageList != null) {
                            // The data change is posted before setCurrentItem so the pager knows
                            // the new page count when it jumps.
                            imageAdapter.notifyDataSetChanged();
                            // The server's seat is 1-based and is converted to a pager index, so
                            // seat 3 opens page index 2 and the title reads "3/total".
                            imageList.seat = imageList.seat - 1;
                            imagePager.setCurrentItem(imageList.seat, false);
                            if (imageList.image_list.size() > 1) {
                                titleView.setText((imageList.seat + 1) + "/" + imageList.image_list.size());
                            }
                        }
                    }

                    @Override
                    protected void onFailed(MJException e) {
                        loadingLayout.setVisibility(View.GONE);
                        // If the request fails, the activity closes instead of showing an empty
                        // pager.
                        finish();
                    }
                });
            } else {
                loadingLayout.setVisibility(View.GONE);
                picUrl = getIntent().getStringExtra("picUrl");
                imageList = new ImageList();
                // Image is an inner class, so it is created through the ImageList instance.
                ImageList.Image imagetemp = imageList.new Image();
                imagetemp.path = picUrl;
                imageList.image_list.add(imagetemp);
                imageAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    protected void initView() {
        findTitleViews();
        View popView = LayoutInflater.from(this).inflate(R.layout.picture_show_menu, null);
        Button saveBtn = (Button) popView.findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounds check skips saving when the list is still empty, for example before
                // the request returns.
                if (imageList.image_list.size() > imagePager.getCurrentItem()) {
                    ForumUtil.saveImageToGallery(imageList.image_list.get(imagePager.getCurrentItem()).path);
                }
            }
        });
        addTitleBarView(popView);
        imagePager = (ViewPager) findViewById(R.id.vp_image);

        loadingLayout = (FrameLayout) findViewById(R.id.fl_loading);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BitmapTool.recycleBitmap(bitmap);
        bitmap = null;
    }

    class ImageAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cached view stays in imageViews and is not removed from the container. Only its
            // bitmap and path tag are cleared, so instantiateItem can reuse it later.
            if (imageViews.get(position) != null) {
                imageViews.get(position).setImageBitmap(null);
                imageViews.get(position).setTag(null);
            }
        }

        @Override
        public int getCount() {
            return imageList.image_list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TouchImageView imageView;
            // A cached view is reused without being added again, because it was added to the
            // container when first created.
            if (imageViews.get(position) != null) {
                imageView = imageViews.get(position);
            } else {
                imageView = new TouchImageView(ForumPictureActivity.this);
                imageViews.put(position, imageView);
                container.addView(imageView);
            }
            loadImage(position);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is enough to match a view
            // to its page.
            return view == object;
        }
    }
}
