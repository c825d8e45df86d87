/*
 * Shows one to nine pictures in nine PraiseImageView slots inflated from view_imagelayout, and
 * reports taps together with the screen position of each shown slot. setPictures hides every slot,
 * copies the list into pictures and hands it to bindPictures, which shows, sizes and starts a
 * Picasso load for one slot per picture. Four pictures fill slots 0, 1, 3 and 4, and other counts
 * fill slots from 0 upward. A tap on any slot goes through the shared imageClickListener to
 * dispatchItemClick, which maps the slot back to a picture index by the same rule. The constructor
 * reads the attributes that onFinishInflate then applies to the slots.
 */
package com.dradenix.newliveview.base.view.imagelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dradenix.http.snsforum.entity.IPicture;
import com.dradenix.newliveview.R;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片排列
 */

public class ImageLayoutView extends RelativeLayout {
    /**
     * Slots of the inflated layout, looked up in onFinishInflate; until then they are null, so
     * setPictures and tap handling need the view to have finished inflating.
     */
    private PraiseImageView image0;
    private PraiseImageView image1;
    private PraiseImageView image2;
    private PraiseImageView image3;
    private PraiseImageView image4;
    private PraiseImageView image5;
    private PraiseImageView image6;
    private PraiseImageView image7;
    private PraiseImageView image8;

    /**
     * The view's own copy of the last accepted list; setPictures replaces its contents, and
     * bindImage, getViewRects, getAspectRatios and dispatchItemClick all read its size.
     */
    private ArrayList<IPicture> pictures = new ArrayList<>();
    /**
     * Gap in pixels; onFinishInflate sets it as the left and right margin of slots 1, 4 and 7 and
     * the top margin of slots 3 and 6. It defaults to 5dp.
     */
    private int itemMargin;
    /**
     * Side in pixels of the square given to each slot, except for a lone picture with a known
     * size. It comes from item_fit, item_width or 78dp, and setItemWidth can replace it, which
     * affects only pictures bound afterwards.
     */
    private int itemWidth;
    /**
     * Read from item_show_praise_area and passed to every slot in onFinishInflate; later changes
     * are not pushed to the slots.
     */
    private boolean showPraiseArea;
    private Context context;
    private OnItemClickListener itemClickListener;

    /**
     * Receives the tapped slot, the full picture list, one screen rectangle and one width/height
     * ratio per picture in list order, the picture index, and whether the tap landed in the slot's
     * praise box.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, ArrayList<IPicture> pictures,
                         ArrayList<Rect> rects, float[] aspectRatios, int index, boolean isPraise);
    }

    /**
     * 图片点击事件监听
     */
    private PraiseImageView.OnImageClickListener imageClickListener = new PraiseImageView.OnImageClickListener() {
        // A plain tap and a tap in the praise box share one dispatch path and differ only in the
        // isPraise flag.
        @Override
        public void onImageClick(View view) {
            dispatchItemClick(view, false);
        }

        @Override
        public void onPraiseClick(View view) {
            dispatchItemClick(view, true);
        }
    };

    public ImageLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This runs in the constructor, before onFinishInflate reads itemMargin and
        // showPraiseArea, and it also inflates the slot layout into this view.
        initAttributes(context, attrs);
    }

    /**
     * 计算图片在屏幕中的位置
     *
     * @param view  需要计算位置的图片
     * @param rects 所有图片的位置集合
     */
    private void addViewRect(View view, ArrayList<Rect> rects) {
        // The rectangle takes the view's top-left from getLocationOnScreen and its current width
        // and height, so a slot that has not been laid out yet gives a zero-size rectangle at its
        // screen origin.
        int pos[] = new int[2];
        view.getLocationOnScreen(pos);
        Rect rect = new Rect();
        rect.left = pos[0];
        rect.top = pos[1];
        rect.right = pos[0] + view.getWidth();
        rect.bottom = pos[1] + view.getHeight();
        rects.add(rect);
    }

    /**
     * 获取所有图片在屏幕中的位置及大小
     *
     * @return 所有图片的位置及大小集合
     */
    private ArrayList<Rect> getViewRects() {
        // Builds one rectangle per picture, in picture order, from the same slots bindPictures
        // filled; with four pictures the slots are 0, 1, 3 and 4, so picture 2's rectangle comes
        // from slot 3. A count outside 1 to 9 gives an empty list.
        ArrayList<Rect> rects = new ArrayList<>();
        final int count = pictures.size();
        if (count == 1) {
            addViewRect(image0, rects);
        } else if (count == 2) {
            addViewRect(image0, rects);
            addViewRect(image1, rects);
        } else if (count == 3) {
            addViewRect(image0, rects);
            addViewRect(image1, rects);
            addViewRect(image2, rects);
        } else if (count == 4) {
            addViewRect(image0, rects);
            addViewRect(image1, rects);
            addViewRect(image3, rects);
            addViewRect(image4, rects);
        } else if (count == 5) {
            addViewRect(image0, rects);
            addViewRect(image1, rects);
            addViewRect(image2, rects);
            addViewRect(image3, rects);
            addViewRect(image4, rects);
        } else if (count == 6) {
            addViewRect(image0, rects);
            addViewRect(image1, rects);
            addViewRect(image2, rects);
            addViewRect(image3, rects);
            addViewRect(image4, rects);
            addViewRect(image5, rects);
        } else if (count == 7) {
            addViewRect(image0, rects);
            addViewRect(image1, rects);
            addViewRect(image2, rects);
            addViewRect(image3, rects);
            addViewRect(image4, rects);
            addViewRect(image5, rects);
            addViewRect(image6, rects);
        } else if (count == 8) {
            addViewRect(image0, rects);
            addViewRect(image1, rects);
            addViewRect(image2, rects);
            addViewRect(image3, rects);
            addViewRect(image4, rects);
            addViewRect(image5, rects);
            addViewRect(image6, rects);
            addViewRect(image7, rects);
        } else if (count == 9) {
            addViewRect(image0, rects);
            addViewRect(image1, rects);
            addViewRect(image2, rects);
            addViewRect(image3, rects);
            addViewRect(image4, rects);
            addViewRect(image5, rects);
            addViewRect(image6, rects);
            addViewRect(image7, rects);
            addViewRect(image8, rects);
        }
        return rects;
    }

    /**
     * 获取每张图片的宽高比
     *
     * @return 宽高比集合
     */
    private float[] getAspectRatios() {
        // Each ratio is width divided by height in float; for example 1200 × 800 gives 1.5. A
        // height of 0 gives Infinity, or NaN when the width is also 0.
        int count = pictures.size();
        float[] aspect_ratios = new float[count];
        for (int i = 0; i < count; i++) {
            aspect_ratios[i] = pictures.get(i).width() * 1.0f / pictures.get(i).height();
        }
        return aspect_ratios;
    }

    /**
     * 绑定图片数据
     */
    private void bindPictures(List<IPicture> pictures) {
        // bindImage sizes slots by the field pictures rather than by this parameter, so the two
        // must hold the same list, as they do when setPictures calls this.
        int count = pictures.size();
        if (count == 1) {
            bindImage(image0, pictures.get(0));
        } else if (count == 2) {
            bindImage(image0, pictures.get(0));
            bindImage(image1, pictures.get(1));
        } else if (count == 3) {
            bindImage(image0, pictures.get(0));
            bindImage(image1, pictures.get(1));
            bindImage(image2, pictures.get(2));
        } else if (count == 4) {
            bindImage(image0, pictures.get(0));
            bindImage(image1, pictures.get(1));
            // With four pictures slot 2 stays hidden, and the third and fourth pictures go into
            // slots 3 and 4.
            bindImage(image3, pictures.get(2));
            bindImage(image4, pictures.get(3));
        } else if (count == 5) {
            bindImage(image0, pictures.get(0));
            bindImage(image1, pictures.get(1));
            bindImage(image2, pictures.get(2));
            bindImage(image3, pictures.get(3));
            bindImage(image4, pictures.get(4));
        } else if (count == 6) {
            bindImage(image0, pictures.get(0));
            bindImage(image1, pictures.get(1));
            bindImage(image2, pictures.get(2));
            bindImage(image3, pictures.get(3));
            bindImage(image4, pictures.get(4));
            bindImage(image5, pictures.get(5));
        } else if (count == 7) {
            bindImage(image0, pictures.get(0));
            bindImage(image1, pictures.get(1));
            bindImage(image2, pictures.get(2));
            bindImage(image3, pictures.get(3));
            bindImage(image4, pictures.get(4));
            bindImage(image5, pictures.get(5));
            bindImage(image6, pictures.get(6));
        } else if (count == 8) {
            bindImage(image0, pictures.get(0));
            bindImage(image1, pictures.get(1));
            bindImage(image2, pictures.get(2));
            bindImage(image3, pictures.get(3));
            bindImage(image4, pictures.get(4));
            bindImage(image5, pictures.get(5));
            bindImage(image6, pictures.get(6));
            bindImage(image7, pictures.get(7));
        } else if (count == 9) {
            bindImage(image0, pictures.get(0));
            bindImage(image1, pictures.get(1));
            bindImage(image2, pictures.get(2));
            bindImage(image3, pictures.get(3));
            bindImage(image4, pictures.get(4));
            bindImage(image5, pictures.get(5));
            bindImage(image6, pictures.get(6));
            bindImage(image7, pictures.get(7));
            bindImage(image8, pictures.get(8));
        }
    }

    /**
     * 分发事件
     *
     * @param view     哪张图片被点击
     * @param isPraise 赞
     */
    private void dispatchItemClick(View view, boolean isPraise) {
        // Without a listener nothing is computed or reported.
        if (itemClickListener == null) {
            return;
        }
        // Rectangles are measured at tap time, so they give where the slots are on screen at that
        // moment.
        ArrayList<Rect> rects = getViewRects();
        float[] aspectRatios = getAspectRatios();
        // Each slot maps to its own number as the picture index, except in the four-picture case
        // below.
        if (view.equals(image0)) {
            itemClickListener.onItemClick(view, pictures, rects, aspectRatios, 0, isPraise);
        } else if (view.equals(image1)) {
            itemClickListener.onItemClick(view, pictures, rects, aspectRatios, 1, isPraise);
        } else if (view.equals(image2)) {
            itemClickListener.onItemClick(view, pictures, rects, aspectRatios, 2, isPraise);
        } else if (view.equals(image3)) {
            // With four pictures slot 3 holds picture 2 and slot 4 holds picture 3, matching
            // bindPictures and getViewRects.
            if (pictures.size() == 4) {
                itemClickListener.onItemClick(view, pictures, rects, aspectRatios, 2, isPraise);
            } else {
                itemClickListener.onItemClick(view, pictures, rects, aspectRatios, 3, isPraise);
            }
        } else if (view.equals(image4)) {
            if (pictures.size() == 4) {
                itemClickListener.onItemClick(view, pictures, rects, aspectRatios, 3, isPraise);
            } else {
                itemClickListener.onItemClick(view, pictures, rects, aspectRatios, 4, isPraise);
            }
        } else if (view.equals(image5)) {
            itemClickListener.onItemClick(view, pictures, rects, aspectRatios, 5, isPraise);
        } else if (view.equals(image6)) {
            itemClickListener.onItemClick(view, pictures, rects, aspectRatios, 6, isPraise);
        } else if (view.equals(image7)) {
            itemClickListener.onItemClick(view, pictures, rects, aspectRatios, 7, isPraise);
        } else if (view.equals(image8)) {
            itemClickListener.onItemClick(view, pictures, rects, aspectRatios, 8, isPraise);
        }
    }

    /**
     * 隐藏所有图片
     */
    private void hideAllImages() {
        // GONE takes the slots out of the RelativeLayout's layout, so slots left over from a
        // longer earlier list take no space.
        image0.setVisibility(View.GONE);
        image1.setVisibility(View.GONE);
        image2.setVisibility(View.GONE);
        image3.setVisibility(View.GONE);
        image4.setVisibility(View.GONE);
        image5.setVisibility(View.GONE);
        image6.setVisibility(View.GONE);
        image7.setVisibility(View.GONE);
        image8.setVisibility(View.GONE);
    }

    /**
     * 初始化一些自定义属性
     *
     * @param attrs   属性集合
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // Kept for the Picasso calls in bindImage.
        this.context = context;
        View.inflate(context, R.layout.view_imagelayout, this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageLayoutView);
        // item_margin is read as a resource id and resolved with getDimensionPixelOffset; a
        // literal dimension in XML gives id 0 here and falls back to 5dp.
        int imageMargin = ta.getResourceId(R.styleable.ImageLayoutView_item_margin, 0);
        itemMargin = imageMargin > 0 ? getResources().getDimensionPixelOffset(imageMargin) : DeviceTool.dpToPx(5f);
        // item_fit splits the width into three items and two gaps. For example, getScreenWidth() = 1080, no
        // padding and margin 15 gives (1080 - 30) / 3 = 350.
        if (ta.getBoolean(R.styleable.ImageLayoutView_item_fit, false)) {
            // Padding is read once, during construction, so padding set later does not change
            // itemWidth.
            int padding = getPaddingLeft() + getPaddingRight();
            itemWidth = (DeviceTool.getScreenWidth() - padding - 2 * itemMargin) / 3;
        } else {
            int imageWidth = ta.getResourceId(R.styleable.ImageLayoutView_item_width, 0);
            // item_width follows the same resource-id rule as item_margin, with 78dp as the
            // fallback.
            itemWidth = imageWidth > 0 ? getResources().getDimensionPixelOffset(imageWidth) : DeviceTool.dpToPx(78f);
        }
        showPraiseArea = ta.getBoolean(R.styleable.ImageLayoutView_item_show_praise_area, false);
        // Recycled only after the last attribute has been read from it.
        ta.recycle();
    }

    /**
     * 绑定图片数据
     *
     * @param view    哪张图片
     * @param picture 需要绑定的图片数据
     */
    private void bindImage(PraiseImageView view, IPicture picture) {
        // The slot is made visible and resized by editing its existing layout params, and then an
        // asynchronous Picasso load into it is started.
        view.setVisibility(VISIBLE);
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();

        //如果当前只有一个图片,并且图片宽高都存在,则计算图片宽高,否则给定初始宽高
        if (pictures.size() == 1 && pictures.get(0).height() != 0 && pictures.get(0).width() != 0) {
            // A landscape picture gets a width of 161dp and a height that keeps its ratio by
            // integer division; for example, a 1600 × 900 picture with 161dp at 483px gives 483 ×
            // 271, since 483·900/1600 = 271.69 is truncated.
            if (pictures.get(0).width() > pictures.get(0).height()) {
                layoutParams.width = DeviceTool.dpToPx(161f);
                layoutParams.height = layoutParams.width * pictures.get(0).height() / pictures.get(0).width();
            } else {
                // Portrait and square pictures fix the height instead, so a square picture ends up
                // 161dp on both sides.
                layoutParams.height = DeviceTool.dpToPx(161f);
                layoutParams.width = layoutParams.height * pictures.get(0).width() / pictures.get(0).height();
            }
        } else {
            // Several pictures, or a single one whose width or height is 0, get an itemWidth
            // square.
            layoutParams.width = layoutParams.height = itemWidth;
        }
        // http and https URLs load at their decoded size and rely on the view's CENTER_CROP scale
        // type; other sources are resized to the slot's measured bounds by fit() and centerCrop().
        if (picture.url().startsWith("http")) {
            RequestCreator requestCreator = Picasso.with(context).load(picture.url());
            // RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
            requestCreator.config(Bitmap.Config.RGB_565);
            // The same default drawable is shown while loading and when loading fails.
            requestCreator.placeholder(ImageUtils.getDefaultDrawableRes());
            requestCreator.error(ImageUtils.getDefaultDrawableRes());
            requestCreator.into(view);
        } else {
            RequestCreator requestCreator = Picasso.with(context).load(picture.url());
            requestCreator.fit();
            requestCreator.centerCrop();
            requestCreator.config(Bitmap.Config.RGB_565);
            requestCreator.placeholder(ImageUtils.getDefaultDrawableRes());
            requestCreator.error(ImageUtils.getDefaultDrawableRes());
            requestCreator.into(view);
        }
    }

    /**
     * 设置图片
     *
     * @param pictures 图片数据集合
     */
    public void setPictures(List<IPicture> pictures) {
        // Slots are hidden first, so null, empty or more than nine pictures leave the view blank,
        // while pictures keeps its earlier contents.
        hideAllImages();
        if (pictures == null || pictures.size() == 0 || pictures.size() > 9)
            return;
        // The list is copied, so later changes to the caller's list do not change what taps
        // report.
        this.pictures.clear();
        this.pictures.addAll(pictures);
        bindPictures(this.pictures);
    }

    @Override
    protected void onFinishInflate() {
        // When this runs, the constructor has already inflated the slot layout and read the
        // attributes, so the slots can be found and set up from those values here.
        super.onFinishInflate();
        image0 = (PraiseImageView) findViewById(R.id.iv0);
        image1 = (PraiseImageView) findViewById(R.id.iv1);
        image2 = (PraiseImageView) findViewById(R.id.iv2);
        image3 = (PraiseImageView) findViewById(R.id.iv3);
        image4 = (PraiseImageView) findViewById(R.id.iv4);
        image5 = (PraiseImageView) findViewById(R.id.iv5);
        image6 = (PraiseImageView) findViewById(R.id.iv6);
        image7 = (PraiseImageView) findViewById(R.id.iv7);
        image8 = (PraiseImageView) findViewById(R.id.iv8);

        // Every slot gets the same praise setting; see PraiseImageView.setPraiseEnabled for what
        // true prepares.
        image0.setPraiseEnabled(showPraiseArea);
        image1.setPraiseEnabled(showPraiseArea);
        image2.setPraiseEnabled(showPraiseArea);
        image3.setPraiseEnabled(showPraiseArea);
        image4.setPraiseEnabled(showPraiseArea);
        image5.setPraiseEnabled(showPraiseArea);
        image6.setPraiseEnabled(showPraiseArea);
        image7.setPraiseEnabled(showPraiseArea);
        image8.setPraiseEnabled(showPraiseArea);

        image0.setOnImageClickListener(imageClickListener);
        image1.setOnImageClickListener(imageClickListener);
        image2.setOnImageClickListener(imageClickListener);
        image3.setOnImageClickListener(imageClickListener);
        image4.setOnImageClickListener(imageClickListener);
        image5.setOnImageClickListener(imageClickListener);
        image6.setOnImageClickListener(imageClickListener);
        image7.setOnImageClickListener(imageClickListener);
        image8.setOnImageClickListener(imageClickListener);

        // These are the only margins set in code. item_fit's width formula counts two horizontal
        // gaps of itemMargin across three items, which matches the left and right margins on slots
        // 1, 4 and 7.
        LayoutParams layoutParams = (LayoutParams) image1.getLayoutParams();
        layoutParams.leftMargin = layoutParams.rightMargin = itemMargin;

        layoutParams = (LayoutParams) image4.getLayoutParams();
        layoutParams.leftMargin = layoutParams.rightMargin = itemMargin;

        layoutParams = (LayoutParams) image7.getLayoutParams();
        layoutParams.leftMargin = layoutParams.rightMargin = itemMargin;

        layoutParams = (LayoutParams) image3.getLayoutParams();
        layoutParams.topMargin = itemMargin;

        layoutParams = (LayoutParams) image6.getLayoutParams();
        layoutParams.topMargin = itemMargin;
    }

    /**
     * 设置每张图片的宽高
     *
     * @param itemWidth 图片宽高
     */
    public void setItemWidth(int itemWidth) {
        // The argument is in dp while the field holds pixels, so 78 becomes 234px at three pixels
        // per dp; only pictures bound by later setPictures calls use it.
        this.itemWidth = DeviceTool.dpToPx(itemWidth);
    }

    /**
     * 设置图片点击事件 见OnItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Passing null turns off all tap reporting, since dispatchItemClick then returns at once.
        this.itemClickListener = listener;
    }

}
