/*
 * Shows up to nine text-and-picture cells for the home screen in a three-column grid, or eight
 * cells in two columns on devices that DeviceTool reports as low-end. The constructor picks the
 * layout resource and computes the cell size from the portrait screen width. onFinishInflate then
 * looks up the cells and sets the gaps between them, and setPictures hides every cell before
 * binding one cell per picture. A cell whose position has an ad control with ad info shows that ad
 * and reports its own shows and clicks. Other cells forward taps to the ITextPictureCallback, with
 * the picture stored as the view's tag.
 */
package com.dradenix.newliveview.base.view.imagelayout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dradenix.http.snsforum.entity.ITextPicture;
import com.dradenix.mjad.common.control.CommonAdControl;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.home.presenter.ITextPictureCallback;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.squareup.picasso.Callback;

import java.util.List;
import java.util.Map;

/**
 * 首页图文宫格布局，低端机型只显示八格
 */
public class HomeImageLayout extends RelativeLayout implements View.OnClickListener {
    /**
     * Kept for the image loader calls in bindItem.
     */
    private Context context;
    private ImageTextView imageTextView0;
    private ImageTextView imageTextView1;
    private ImageTextView imageTextView2;
    private ImageTextView imageTextView3;
    private ImageTextView imageTextView4;
    private ImageTextView imageTextView5;
    private ImageTextView imageTextView6;
    private ImageTextView imageTextView7;
    private ImageTextView imageTextView8;
    /**
     * Receives taps on non-ad cells; while it is null, taps are ignored.
     */
    private ITextPictureCallback callback;
    private List<ITextPicture> pictures;
    /**
     * Ad controls keyed by cell position 0 to 8, as passed to setPictures. A position with no
     * entry, a null control or no ad info falls back to the plain picture.
     */
    private Map<Integer, CommonAdControl> adControls;
    /**
     * Cell size in pixels, computed once in init and applied to each cell's layout params in
     * bindItem.
     */
    private int itemWidth;
    private int itemHeight;
    private int itemMargin;
    /**
     * Set in init before inflation; it decides the layout resource, the column count, and whether
     * the ninth cell is looked up at all.
     */
    private boolean lowerDevice = false;

    public HomeImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Binds the first count pictures to cells 0 to count-1 in order, so count must not exceed the
     * list size. Values outside 1 to 9 bind nothing, and cells beyond count stay hidden from
     * hideItems.
     */
    private void bindPictures(List<ITextPicture> pictures, int count) {
        if (count == 1) {// 显示一(imageTextView0)
            bindItem(imageTextView0, pictures.get(0), 0);
        } else if (count == 2) {// 显示二(imageTextView0 imageTextView1)
            bindItem(imageTextView0, pictures.get(0), 0);
            bindItem(imageTextView1, pictures.get(1), 1);
        } else if (count == 3) {// 显示三(imageTextView0 imageTextView1 imageTextView2)
            bindItem(imageTextView0, pictures.get(0), 0);
            bindItem(imageTextView1, pictures.get(1), 1);
            bindItem(imageTextView2, pictures.get(2), 2);
        } else if (count == 4) {// 显示四(imageTextView0 imageTextView1 imageTextView2 imageTextView3)
            bindItem(imageTextView0, pictures.get(0), 0);
            bindItem(imageTextView1, pictures.get(1), 1);
            bindItem(imageTextView2, pictures.get(2), 2);
            bindItem(imageTextView3, pictures.get(3), 3);
        } else if (count == 5) {// 显示五(imageTextView0 imageTextView1 imageTextView2 imageTextView3 imageTextView4)
            bindItem(imageTextView0, pictures.get(0), 0);
            bindItem(imageTextView1, pictures.get(1), 1);
            bindItem(imageTextView2, pictures.get(2), 2);
            bindItem(imageTextView3, pictures.get(3), 3);
            bindItem(imageTextView4, pictures.get(4), 4);
        } else if (count == 6) {// 显示六(imageTextView0 imageTextView1 imageTextView2 imageTextView3 imageTextView4 imageTextView5)
            bindItem(imageTextView0, pictures.get(0), 0);
            bindItem(imageTextView1, pictures.get(1), 1);
            bindItem(imageTextView2, pictures.get(2), 2);
            bindItem(imageTextView3, pictures.get(3), 3);
            bindItem(imageTextView4, pictures.get(4), 4);
            bindItem(imageTextView5, pictures.get(5), 5);
        } else if (count == 7) {// 显示七(imageTextView0 imageTextView1 imageTextView2 imageTextView3 imageTextView4 imageTextView5 imageTextView6)
            bindItem(imageTextView0, pictures.get(0), 0);
            bindItem(imageTextView1, pictures.get(1), 1);
            bindItem(imageTextView2, pictures.get(2), 2);
            bindItem(imageTextView3, pictures.get(3), 3);
            bindItem(imageTextView4, pictures.get(4), 4);
            bindItem(imageTextView5, pictures.get(5), 5);
            bindItem(imageTextView6, pictures.get(6), 6);
        } else if (count == 8) {// 显示八(imageTextView0 imageTextView1 imageTextView2 imageTextView3 imageTextView4 imageTextView5 imageTextView6 imageTextView7)
            bindItem(imageTextView0, pictures.get(0), 0);
            bindItem(imageTextView1, pictures.get(1), 1);
            bindItem(imageTextView2, pictures.get(2), 2);
            bindItem(imageTextView3, pictures.get(3), 3);
            bindItem(imageTextView4, pictures.get(4), 4);
            bindItem(imageTextView5, pictures.get(5), 5);
            bindItem(imageTextView6, pictures.get(6), 6);
            bindItem(imageTextView7, pictures.get(7), 7);
        } else if (count == 9) {// 显示九(imageTextView0 imageTextView1 imageTextView2 imageTextView3 imageTextView4 imageTextView5 imageTextView6 imageTextView7 imageTextView8)
            bindItem(imageTextView0, pictures.get(0), 0);
            bindItem(imageTextView1, pictures.get(1), 1);
            bindItem(imageTextView2, pictures.get(2), 2);
            bindItem(imageTextView3, pictures.get(3), 3);
            bindItem(imageTextView4, pictures.get(4), 4);
            bindItem(imageTextView5, pictures.get(5), 5);
            bindItem(imageTextView6, pictures.get(6), 6);
            bindItem(imageTextView7, pictures.get(7), 7);
            //九宫格关闭后 不占位 只保证其他imageview的位置呈9宫格样式即可.
            if (!lowerDevice) {
                // On low-end devices the ninth cell is never looked up, so a ninth picture is
                // dropped and only eight are shown.
                bindItem(imageTextView8, pictures.get(8), 8);
            }
        }

    }

    /**
     * Resets every cell to GONE so that a shorter list after a longer one leaves no stale cells.
     * The ninth cell is skipped on low-end devices because its field stays null there.
     */
    private void hideItems() {
        imageTextView0.setVisibility(GONE);
        imageTextView1.setVisibility(GONE);
        imageTextView2.setVisibility(GONE);
        imageTextView3.setVisibility(GONE);
        imageTextView4.setVisibility(GONE);
        imageTextView5.setVisibility(GONE);
        imageTextView6.setVisibility(GONE);
        imageTextView7.setVisibility(GONE);
        if (!lowerDevice) {
            imageTextView8.setVisibility(GONE);
        }

    }

    /**
     * Runs from the constructor, so lowerDevice and itemMargin are ready before onFinishInflate
     * reads them.
     */
    private void init(Context context) {
        this.context = context;
        lowerDevice = DeviceTool.isLowEndDevice();
        if (lowerDevice) {
            View.inflate(context, R.layout.view_home_imagelayout_lower_devices, this);
        } else {
            View.inflate(context, R.layout.view_home_imagelayout, this);
        }
        // Sets 15 dp left and right and 10 dp at the bottom; these paddings are read back just
        // below to size the cells.
        setPadding(DeviceTool.dpToPx(15.0f), 0, DeviceTool.dpToPx(15.0f), DeviceTool.dpToPx(10.0f));
        itemMargin = DeviceTool.dpToPx(4.5f);
        if (lowerDevice) {
            // Two columns share the padded width with one gap. Example, assuming a 1080 px
            // portrait width, 45 px paddings and a 13 px margin: (1080 - 90 - 13) / 2 = 488 px
            // wide, and 488 * 1.34 = 653.9, truncated to 653 px high.
            itemWidth = (DeviceTool.getPortraitWidth() - getPaddingLeft() - getPaddingRight() - itemMargin) / 2;
            itemHeight = (int) (itemWidth * 1.34f);

        } else {
            // Three columns share the width with two gaps, matching the two middle-column margins
            // set in onFinishInflate. With the same numbers: (1080 - 90 - 26) / 3 = 321 px wide,
            // and 321 * 1.34 = 430.1, so 430 px high.
            itemWidth = (DeviceTool.getPortraitWidth() - getPaddingLeft() - getPaddingRight() - itemMargin * 2) / 3;
            itemHeight = (int) (itemWidth * 1.34f);
        }
    }

    /**
     * Makes one cell visible, sizes it, and fills it either from an ad or from the picture itself.
     * The null check covers a cell that was never found in the layout.
     */
    private void bindItem(View view, ITextPicture picture, int position) {
        if (null == view) {
            return;
        }
        ImageTextView textView = (ImageTextView) view;
        textView.setVisibility(VISIBLE);

        RelativeLayout.LayoutParams layoutParams = (LayoutParams) textView.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;

        // The ad branch is taken only when the picture says it is an ad and a control with ad info
        // exists for this exact position. Otherwise even an ad picture is shown with its own
        // fields.
        if (picture.isAd() && adControls != null && adControls.containsKey(position)
                && (null != adControls.get(position) && null != adControls.get(position).getAdInfo())) {
            final CommonAdControl adControl = adControls.get(position);
            AdCommon adCommon = adControl.getAdInfo();
            String spot = adCommon.title;
            String title = adCommon.description;
            // The ad title becomes the first text line, cut to 4 characters, and the description
            // becomes the third line, cut to 8 characters.
            if (!TextUtils.isEmpty(spot) && spot.length() > 4) {
                spot = spot.substring(0, 4);
            }
            if (!TextUtils.isEmpty(title) && title.length() > 8) {
                title = title.substring(0, 8);
            }
            textView.setData(spot, null, title, adCommon.showAdSign, itemWidth, 0);
            ImageUtils.loadImageWithCallback(context, adCommon.imageInfo.imageUrl, textView, itemWidth, itemHeight, ImageUtils.getDefaultDrawableRes(), new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });
            textView.setTag(picture);
            String str = "  热门城市打点 " + adControl.getAdInfo().id + "    " + adControl.getAdInfo().position;
            // Records a show each time the cell is bound, so rebinding the same ad records it
            // again.
            adControl.recordShow(view);
            // Replaces the listener set in onFinishInflate, so ad taps go to the ad control and
            // never reach the callback.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adControl.setClick(v);
                }
            });
        } else {
            textView.setData(picture.title(), picture.titleSecond() //
                    , picture.remark(), false, itemWidth, picture.type());
            ImageUtils.loadImage(context, picture.url(), textView, itemWidth, itemHeight, ImageUtils.getDefaultDrawableRes());
            textView.setTag(picture);
            // Restores this view as the listener, since an earlier bind may have left an ad
            // listener on the same cell.
            textView.setOnClickListener(this);
        }
    }

    /**
     * 设置并显示图片，超过9张的部分会被移除
     *
     * @param pictures 需要显示的图片实体
     */
    public void setPictures(List<ITextPicture> pictures, Map<Integer, CommonAdControl> adControls) {
        // Hiding first means null or empty input leaves an empty grid, while the previous pictures
        // and ad controls stay stored.
        this.hideItems();
        if (pictures != null && pictures.size() != 0) {
            // Removes the extra items from the caller's own list, so the caller sees it shortened
            // to nine.
            while (pictures.size() > 9)
                pictures.remove(pictures.size() - 1);
            this.pictures = pictures;
            this.adControls = adControls;
            bindPictures(pictures, pictures.size());
        }
    }

    @Override
    public void onClick(View view) {
        // The tag is set in bindItem; a cell that was never bound has no tag, and the tap is
        // ignored.
        ITextPicture picture = (ITextPicture) view.getTag();
        if (callback != null && picture != null) {
            callback.onTextPictureClick(picture);
        }
    }

    /**
     * Looks up the cells and sets the gaps once the children exist. It relies on init having
     * already set lowerDevice and itemMargin.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageTextView0 = (ImageTextView) findViewById(R.id.iv0);
        imageTextView1 = (ImageTextView) findViewById(R.id.iv1);
        imageTextView2 = (ImageTextView) findViewById(R.id.iv2);
        imageTextView3 = (ImageTextView) findViewById(R.id.iv3);
        imageTextView4 = (ImageTextView) findViewById(R.id.iv4);
        imageTextView5 = (ImageTextView) findViewById(R.id.iv5);
        imageTextView6 = (ImageTextView) findViewById(R.id.iv6);
        imageTextView7 = (ImageTextView) findViewById(R.id.iv7);

        //九宫格关闭后 不占位 只保证其他imageview的位置呈9宫格样式即可.
        if (!lowerDevice) {
            imageTextView8 = (ImageTextView) findViewById(R.id.iv8);
        }

        // Every cell starts with this view as its listener; bindItem may later swap in an ad
        // listener.
        imageTextView0.setOnClickListener(this);
        imageTextView1.setOnClickListener(this);
        imageTextView2.setOnClickListener(this);
        imageTextView3.setOnClickListener(this);
        imageTextView4.setOnClickListener(this);
        imageTextView5.setOnClickListener(this);
        imageTextView6.setOnClickListener(this);
        imageTextView7.setOnClickListener(this);
        if (!lowerDevice) {
            imageTextView8.setOnClickListener(this);
        }
        // In the low-end layout, cells 0, 2, 4 and 6 form the left column and get a right margin,
        // which is the single gap counted in init. Cells 2, 4 and 6 also get a top margin to
        // separate the rows.
        if (lowerDevice) {
            LayoutParams layoutParams = (LayoutParams) imageTextView0.getLayoutParams();
            layoutParams.rightMargin = itemMargin;
            layoutParams = (LayoutParams) imageTextView2.getLayoutParams();
            layoutParams.rightMargin = itemMargin;
            layoutParams.topMargin = itemMargin;

            layoutParams = (LayoutParams) imageTextView4.getLayoutParams();
            layoutParams.rightMargin = itemMargin;
            layoutParams.topMargin = itemMargin;
            layoutParams = (LayoutParams) imageTextView6.getLayoutParams();
            layoutParams.rightMargin = itemMargin;
            layoutParams.topMargin = itemMargin;
        } else {
            // Middle-column cells 1, 4 and 7 get a margin on both sides, which are the two gaps
            // counted in init. Cells 3 and 6 get a top margin to separate the rows.
            LayoutParams layoutParams = (LayoutParams) imageTextView1.getLayoutParams();
            layoutParams.rightMargin = itemMargin;
            layoutParams.leftMargin = itemMargin;
            layoutParams = (LayoutParams) imageTextView4.getLayoutParams();
            layoutParams.rightMargin = itemMargin;
            layoutParams.leftMargin = itemMargin;
            layoutParams = (LayoutParams) imageTextView7.getLayoutParams();
            layoutParams.rightMargin = itemMargin;
            layoutParams.leftMargin = itemMargin;
            layoutParams = (LayoutParams) imageTextView3.getLayoutParams();
            layoutParams.topMargin = itemMargin;
            layoutParams = (LayoutParams) imageTextView6.getLayoutParams();
            layoutParams.topMargin = itemMargin;
        }
    }

    /**
     * May be set before or after setPictures, since onClick reads it at tap time.
     */
    public void setCallback(ITextPictureCallback callback) {
        this.callback = callback;
    }

}
