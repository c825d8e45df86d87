/*
 * Shows one home-page category as a grid of picture tiles plus a last tile that opens the whole
 * category. onCreate reads the low-end flag, and onCreateView picks the layout from it.
 * onActivityCreated then sizes the tiles, binds the views and draws whatever list setData or
 * setPictures has already stored; a setData call after that redraws at once. Tapping a picture
 * tile opens PictureDetailActivity with at most 50 pictures and the tapped index, tapping the last
 * tile opens the category screen, and each kind of tap sends a statistics event. Low-end devices
 * get a two-column layout with eight slots instead of nine.
 */
package com.dradenix.newliveview.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.dradenix.base.MJFragment;
import com.dradenix.http.snsforum.entity.IPicture;
import com.dradenix.http.snsforum.entity.ThumbPictureItem;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.category.CategoryWaterFallActivity;
import com.dradenix.newliveview.category.HotRecommendActivity;
import com.dradenix.newliveview.detail.PictureDetailActivity;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.Utils;

import java.util.ArrayList;
import java.util.List;

public class HomeCategoryItemFragment extends MJFragment implements View.OnClickListener {
    private View rootView;
    private ImageView imageView0;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private ImageView imageView5;
    private ImageView imageView6;
    private ImageView imageView7;
    private ImageView imageView8;
    private FrameLayout lastItemLayout;
    private long categoryId;
    private String categoryTitle;
    private List<IPicture> pictures;
    private int itemWidth;
    private int itemHeight;
    /**
     * Set once in onCreate. It decides the layout, the slot count (8 or 9) and the column math, so
     * it must not change after onCreateView.
     */
    private boolean lowerDevice = false;

    /**
     * Copies the id, url and size of the first 50 pictures at most into parcelable items for the
     * detail screen; a list of 80 yields 50 items. pictures must be non-null here, which onClick
     * checks before calling.
     */
    private ArrayList<ThumbPictureItem> toThumbPictureList() {
        ArrayList<ThumbPictureItem> thumbPictureItems = new ArrayList<>();
        boolean isLowerDevice = lowerDevice;
        int count = Math.min(pictures.size(), 50);
        for (int i = 0; i < count; i++) {
            IPicture item = pictures.get(i);
            ThumbPictureItem thumbPictureItem = new ThumbPictureItem();
            thumbPictureItem.id = item.id();
            thumbPictureItem.url = item.url();
            thumbPictureItem.width = item.width();
            thumbPictureItem.height = item.height();
            thumbPictureItems.add(thumbPictureItem);
        }
        return thumbPictureItems;
    }

    /**
     * Applies the computed tile size and stores the slot index as the plain tag, which onClick
     * reads as the detail position. The layout params are changed in place, so this must run
     * before the first layout pass, and the view must sit in a RelativeLayout.
     */
    private void setupItemView(View view, int index) {
        RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) view.getLayoutParams());
        lp.width = itemWidth;
        lp.height = itemHeight;
        view.setTag(index);
        view.setOnClickListener(this);
    }

    private void initViews() {
        imageView0 = (ImageView) rootView.findViewById(R.id.iv0);
        imageView1 = (ImageView) rootView.findViewById(R.id.iv1);
        imageView2 = (ImageView) rootView.findViewById(R.id.iv2);
        imageView3 = (ImageView) rootView.findViewById(R.id.iv3);
        imageView4 = (ImageView) rootView.findViewById(R.id.iv4);
        imageView5 = (ImageView) rootView.findViewById(R.id.iv5);
        imageView6 = (ImageView) rootView.findViewById(R.id.iv6);
        imageView7 = (ImageView) rootView.findViewById(R.id.iv7);
        // Low-end layouts have eight slots, so iv8 is looked up only on the full layout.
        // imageView8 stays null otherwise, and every later use of it is guarded by the same flag.
        if (!lowerDevice) {
            imageView8 = (ImageView) rootView.findViewById(R.id.iv8);
        }
        lastItemLayout = (FrameLayout) rootView.findViewById(R.id.fl_last_item);
        FrameLayout checkMoreLayout = (FrameLayout) rootView.findViewById(R.id.fl_check_more);
        setupItemView(imageView0, 0);
        setupItemView(imageView1, 1);
        setupItemView(imageView2, 2);
        setupItemView(imageView3, 3);
        setupItemView(imageView4, 4);
        setupItemView(imageView5, 5);
        setupItemView(imageView6, 6);
        // The last slot's click goes to the FrameLayout around it, not to the image, so onClick
        // sees a view that is not an ImageView and opens the category. The image inside still gets
        // its index tag but no listener.
        if (!lowerDevice) {
            setupItemView(imageView7, 7);
            setupItemView(lastItemLayout, 8);
            imageView8.setTag(8);
        } else {
            setupItemView(lastItemLayout, 7);
            imageView7.setTag(7);
        }
    }

    /**
     * Hands the capped list and the tapped position to the detail screen in a Bundle and slides
     * the new screen in from the right.
     */
    private void openPictureDetail(View view, int position, ArrayList<ThumbPictureItem> dataList, int imageReqType) {
        Intent intent = new Intent(getActivity(), PictureDetailActivity.class);
        Bundle bundle = new Bundle(5);
        bundle.putParcelableArrayList("extra_data_thumb_picture_list", dataList);
        bundle.putInt("extra_data_target_position", position);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.activity_open_right_in, R.anim.activity_open_right_out);
    }

    private void showPictures(List<IPicture> pictures) {
        if (pictures != null) {
            loadImage(pictures, imageView0, 0);
            loadImage(pictures, imageView1, 1);
            loadImage(pictures, imageView2, 2);
            loadImage(pictures, imageView3, 3);
            loadImage(pictures, imageView4, 4);
            loadImage(pictures, imageView5, 5);
            loadImage(pictures, imageView6, 6);
            loadImage(pictures, imageView7, 7);
            if (!lowerDevice) {
                loadImage(pictures, imageView8, 8);
            }
        }
    }

    /**
     * Slots past the end of the list get an empty url. The request type is stored under id_tag,
     * and onClick ignores a tap when id_tag is null, so a tile opens the detail screen only after
     * it has been through here.
     */
    private void loadImage(List<IPicture> pictures, ImageView imageView, int index) {
        String url = pictures.size() > index ? pictures.get(index).url() : "";
        int imageReqType = ImageUtils.getImageReqType();
        ImageUtils.loadImage(AppDelegate.getAppContext(), url, imageView, itemWidth, itemHeight, imageReqType);
        imageView.setTag(R.id.id_tag, imageReqType);
    }

    public static HomeCategoryItemFragment newInstance() {
        return new HomeCategoryItemFragment();
    }

    /**
     * An id of -1 goes to HotRecommendActivity, and any other id opens CategoryWaterFallActivity.
     * Both receive the id and title under the same keys.
     */
    private void openCategory(long id, String title) {
        Intent intent;
        Class<?> activityClass;
        if (id == -1) {
            activityClass = HotRecommendActivity.class;
        } else {
            activityClass = CategoryWaterFallActivity.class;
        }
        intent = new Intent(getActivity(), activityClass);
        Bundle bundle = new Bundle(3);
        bundle.putLong("id_key", id);
        bundle.putString("id_title", title);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * 设置当前的分类数据
     *
     * @param categoryId     分类Id
     * @param categoryTitle  分类名称
     * @param objectPictures 图片列表
     */
    public void setData(long categoryId, String categoryTitle, Object objectPictures) {
        this.categoryId = categoryId;
        this.categoryTitle = categoryTitle;
        // The list arrives as Object and is cast unchecked. While the views are not yet bound
        // (imageView0 still null) the list is only stored, and onActivityCreated draws it later.
        pictures = (List<IPicture>) objectPictures;
        if (imageView0 != null) {
            showPictures(pictures);
        }
    }

    /**
     * Stores a new list without redrawing. The tiles change on the next setData or view creation,
     * but taps use this list at once.
     */
    public void setPictures(Object objectsPictures) {
        this.pictures = (List<IPicture>) objectsPictures;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tiles are 1.34 times as tall as they are wide and fill the screen width minus two 15dp
        // margins and the gaps between columns. For example, on a 1080px screen where _15dp is
        // 45px and 4.5dp is 14px, three columns give (1080-90-28)/3 = 320 wide and 428 tall, and
        // two columns give (1080-90-14)/2 = 488 wide and 653 tall.
        int width = DeviceTool.getScreenWidth();
        if (lowerDevice) {
            int space = DeviceTool.getResources().getDimensionPixelSize(R.dimen._15dp) * 2;
            int spaceH = DeviceTool.dp2px(4.5f);
            itemWidth = (width - space - spaceH) / 2;
            itemHeight = (int) (itemWidth * 1.34f);
        } else {
            int space = DeviceTool.getResources().getDimensionPixelSize(R.dimen._15dp) * 2;
            int spaceH = DeviceTool.dp2px(4.5f) * 2;
            itemWidth = (width - space - spaceH) / 3;
            itemHeight = (int) (itemWidth * 1.34f);
        }
        // The sizes must be set first because setupItemView and loadImage read itemWidth and
        // itemHeight.
        initViews();
        showPictures(pictures);

    }

    @Override
    public void onClick(View v) {
        // Every tap is gated by Utils.canClick; when it returns false the tap does nothing.
        if (Utils.canClick()) {
            if (v instanceof ImageView) {
                if (pictures == null || v.getTag(R.id.id_tag) == null) {
                    return;
                }
                int pos = (int) v.getTag();
                int imageReqType = (int) v.getTag(R.id.id_tag);
                ArrayList<ThumbPictureItem> pictureItems = toThumbPictureList();
                openPictureDetail(v, pos, pictureItems, imageReqType);
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_PICTURE_CATEGORYL_PIC_CLICK, "" + categoryId);
            } else {
                openCategory(categoryId, categoryTitle);
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_PICTURE_CATEGORYL_MORE_CLICK, "" + categoryId);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which picks the layout from this flag.
        lowerDevice = DeviceTool.isLowEndDevice();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (lowerDevice) {
            rootView = inflater.inflate(R.layout.frament_home_category_item_lower_device, container, false);
        } else {
            rootView = inflater.inflate(R.layout.frament_home_category_item, container, false);
        }

        return rootView;
    }
}
