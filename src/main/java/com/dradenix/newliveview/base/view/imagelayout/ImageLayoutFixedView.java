/*
 * Shows up to nine square images in a grid of fixed-size cells. Each cell is a PraiseImageView
 * that can also show a praise area, a hot icon and a deleted state. The constructor reads the
 * margin, cell width and praise setting from XML attributes, onFinishInflate applies them to the
 * nine cells, and setPictures copies the list and loads one image per cell with Picasso. A tap on
 * a cell's image or praise area goes through notifyItemClick. That method works out the cell's
 * position and the screen bounds of every shown cell before calling the OnItemClickListener.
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
 * 固定大小的宫格view
 */
public class ImageLayoutFixedView extends RelativeLayout {
    /**
     * Used by Picasso in loadItem.
     */
    private Context context;
    private PraiseImageView imageView0;
    private PraiseImageView imageView1;
    private PraiseImageView imageView2;
    private PraiseImageView imageView3;
    private PraiseImageView imageView4;
    private PraiseImageView imageView5;
    private PraiseImageView imageView6;
    private PraiseImageView imageView7;
    private PraiseImageView imageView8;
    /**
     * Side of each square cell in pixels, taken from attributes or setItemWidth and applied at
     * load time.
     */
    private int itemWidth;
    private int itemMargin;
    /**
     * Own copy of the shown pictures, handed to the listener on each click. It is replaced only by
     * a setPictures call that passes its size check.
     */
    private ArrayList<IPicture> pictures = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    /**
     * Read from attributes before onFinishInflate applies it to every cell.
     */
    private boolean showPraiseArea;

    /**
     * Receives the tapped view, all shown pictures, their screen rectangles in the same order, the
     * tapped position, and whether the praise area rather than the image was hit.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, ArrayList<IPicture> pictures,
                         ArrayList<Rect> itemBounds, int position, boolean isPraise);
    }

    public ImageLayoutFixedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageLayoutFixedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * Appends the item's rectangle in screen coordinates, using its current size. Example: a cell
     * at (30, 500) that is 350 px square gives Rect(30, 500, 380, 850).
     */
    private void addItemBounds(View item, ArrayList<Rect> bounds) {
        int[] location = new int[2];
        item.getLocationOnScreen(location);
        Rect itemRect = new Rect();
        itemRect.left = location[0];
        itemRect.top = location[1];
        itemRect.right = location[0] + item.getWidth();
        itemRect.bottom = location[1] + item.getHeight();
        bounds.add(itemRect);
    }

    /**
     * Builds one rectangle per stored picture, in cell order, so index i matches the position i
     * passed to the listener; an empty list gives no rectangles. Locations are read at the moment
     * of the call, so they reflect where the cells are when tapped.
     */
    private ArrayList<Rect> collectItemBounds() {
        ArrayList<Rect> rectArray = new ArrayList<Rect>();
        int count = pictures.size();
        if (count == 1) {
            addItemBounds(imageView0, rectArray);
        } else if (count == 2) {
            addItemBounds(imageView0, rectArray);
            addItemBounds(imageView1, rectArray);
        } else if (count == 3) {
            addItemBounds(imageView0, rectArray);
            addItemBounds(imageView1, rectArray);
            addItemBounds(imageView2, rectArray);
        } else if (count == 4) {
            addItemBounds(imageView0, rectArray);
            addItemBounds(imageView1, rectArray);
            addItemBounds(imageView2, rectArray);
            addItemBounds(imageView3, rectArray);
        } else if (count == 5) {
            addItemBounds(imageView0, rectArray);
            addItemBounds(imageView1, rectArray);
            addItemBounds(imageView2, rectArray);
            addItemBounds(imageView3, rectArray);
            addItemBounds(imageView4, rectArray);
        } else if (count == 6) {
            addItemBounds(imageView0, rectArray);
            addItemBounds(imageView1, rectArray);
            addItemBounds(imageView2, rectArray);
            addItemBounds(imageView3, rectArray);
            addItemBounds(imageView4, rectArray);
            addItemBounds(imageView5, rectArray);
        } else if (count == 7) {
            addItemBounds(imageView0, rectArray);
            addItemBounds(imageView1, rectArray);
            addItemBounds(imageView2, rectArray);
            addItemBounds(imageView3, rectArray);
            addItemBounds(imageView4, rectArray);
            addItemBounds(imageView5, rectArray);
            addItemBounds(imageView6, rectArray);
        } else if (count == 8) {
            addItemBounds(imageView0, rectArray);
            addItemBounds(imageView1, rectArray);
            addItemBounds(imageView2, rectArray);
            addItemBounds(imageView3, rectArray);
            addItemBounds(imageView4, rectArray);
            addItemBounds(imageView5, rectArray);
            addItemBounds(imageView6, rectArray);
            addItemBounds(imageView7, rectArray);
        } else if (count == 9) {
            addItemBounds(imageView0, rectArray);
            addItemBounds(imageView1, rectArray);
            addItemBounds(imageView2, rectArray);
            addItemBounds(imageView3, rectArray);
            addItemBounds(imageView4, rectArray);
            addItemBounds(imageView5, rectArray);
            addItemBounds(imageView6, rectArray);
            addItemBounds(imageView7, rectArray);
            addItemBounds(imageView8, rectArray);
        }

        return rectArray;
    }

    /**
     * Loads pictures into cells 0 to count-1. setPictures already limits count to 1 through 9, and
     * the remaining cells stay hidden.
     */
    private void showPictures(List<IPicture> pictures) {
        int count = pictures.size();
        if (count == 1) {
            loadItem(imageView0, pictures.get(0));
        } else if (count == 2) {
            loadItem(imageView0, pictures.get(0));
            loadItem(imageView1, pictures.get(1));
        } else if (count == 3) {
            loadItem(imageView0, pictures.get(0));
            loadItem(imageView1, pictures.get(1));
            loadItem(imageView2, pictures.get(2));
        } else if (count == 4) {
            loadItem(imageView0, pictures.get(0));
            loadItem(imageView1, pictures.get(1));
            loadItem(imageView2, pictures.get(2));
            loadItem(imageView3, pictures.get(3));
        } else if (count == 5) {
            loadItem(imageView0, pictures.get(0));
            loadItem(imageView1, pictures.get(1));
            loadItem(imageView2, pictures.get(2));
            loadItem(imageView3, pictures.get(3));
            loadItem(imageView4, pictures.get(4));
        } else if (count == 6) {
            loadItem(imageView0, pictures.get(0));
            loadItem(imageView1, pictures.get(1));
            loadItem(imageView2, pictures.get(2));
            loadItem(imageView3, pictures.get(3));
            loadItem(imageView4, pictures.get(4));
            loadItem(imageView5, pictures.get(5));
        } else if (count == 7) {
            loadItem(imageView0, pictures.get(0));
            loadItem(imageView1, pictures.get(1));
            loadItem(imageView2, pictures.get(2));
            loadItem(imageView3, pictures.get(3));
            loadItem(imageView4, pictures.get(4));
            loadItem(imageView5, pictures.get(5));
            loadItem(imageView6, pictures.get(6));
        } else if (count == 8) {
            loadItem(imageView0, pictures.get(0));
            loadItem(imageView1, pictures.get(1));
            loadItem(imageView2, pictures.get(2));
            loadItem(imageView3, pictures.get(3));
            loadItem(imageView4, pictures.get(4));
            loadItem(imageView5, pictures.get(5));
            loadItem(imageView6, pictures.get(6));
            loadItem(imageView7, pictures.get(7));
        } else if (count == 9) {
            loadItem(imageView0, pictures.get(0));
            loadItem(imageView1, pictures.get(1));
            loadItem(imageView2, pictures.get(2));
            loadItem(imageView3, pictures.get(3));
            loadItem(imageView4, pictures.get(4));
            loadItem(imageView5, pictures.get(5));
            loadItem(imageView6, pictures.get(6));
            loadItem(imageView7, pictures.get(7));
            loadItem(imageView8, pictures.get(8));
        }
    }

    /**
     * Without a listener it returns before measuring any bounds. The position comes from which
     * cell field the view equals; a view that matches none produces no call.
     */
    private void notifyItemClick(View view, boolean isPraise) {
        if (itemClickListener == null) return;

        // Bounds are collected fresh for each click, and the listener gets the internal pictures
        // list itself rather than a copy.
        ArrayList<Rect> itemBounds = collectItemBounds();
        if (view.equals(imageView0)) {
            itemClickListener.onItemClick(view, pictures, itemBounds, 0, isPraise);
        } else if (view.equals(imageView1)) {
            itemClickListener.onItemClick(view, pictures, itemBounds, 1, isPraise);
        } else if (view.equals(imageView2)) {
            itemClickListener.onItemClick(view, pictures, itemBounds, 2, isPraise);
        } else if (view.equals(imageView3)) {
            itemClickListener.onItemClick(view, pictures, itemBounds, 3, isPraise);
        } else if (view.equals(imageView4)) {
            itemClickListener.onItemClick(view, pictures, itemBounds, 4, isPraise);
        } else if (view.equals(imageView5)) {
            itemClickListener.onItemClick(view, pictures, itemBounds, 5, isPraise);
        } else if (view.equals(imageView6)) {
            itemClickListener.onItemClick(view, pictures, itemBounds, 6, isPraise);
        } else if (view.equals(imageView7)) {
            itemClickListener.onItemClick(view, pictures, itemBounds, 7, isPraise);
        } else if (view.equals(imageView8)) {
            itemClickListener.onItemClick(view, pictures, itemBounds, 8, isPraise);
        }
    }

    /**
     * All nine cells go GONE before each setPictures, so a shorter list leaves no stale images.
     */
    private void hideItems() {
        imageView0.setVisibility(GONE);
        imageView1.setVisibility(GONE);
        imageView2.setVisibility(GONE);
        imageView3.setVisibility(GONE);
        imageView4.setVisibility(GONE);
        imageView5.setVisibility(GONE);
        imageView6.setVisibility(GONE);
        imageView7.setVisibility(GONE);
        imageView8.setVisibility(GONE);
    }

    /**
     * Inflates the nine cells and reads the attributes from the constructor, so itemMargin and
     * showPraiseArea are set before onFinishInflate uses them.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        View.inflate(context, R.layout.view_imagelayout, this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageLayoutView);
        int itemMarginId = a.getResourceId(R.styleable.ImageLayoutView_item_margin, 0);
        // A resource id of 0 means the attribute was absent, and the margin then defaults to 5 dp.
        if (itemMarginId > 0) {
            itemMargin = getResources().getDimensionPixelOffset(itemMarginId);
        } else {
            itemMargin = DeviceTool.dpToPx(5.0f);
        }

        boolean fitItemWidth = a.getBoolean(R.styleable.ImageLayoutView_item_fit, false);
        // Fitting splits the portrait width, minus this view's padding, into three cells with two
        // gaps. Example, assuming a 1080 px width, no padding and a 15 px margin: (1080 - 30) / 3
        // = 350 px.
        if (fitItemWidth) {
            itemWidth = (DeviceTool.getPortraitWidth() - getPaddingLeft() - getPaddingRight() - itemMargin * 2) / 3;
        } else {
            int itemWidthId = a.getResourceId(R.styleable.ImageLayoutView_item_width, 0);
            if (itemWidthId > 0) {
                itemWidth = getResources().getDimensionPixelOffset(itemWidthId);
            } else {
                // Without fit or a width resource, each cell is 78 dp.
                itemWidth = DeviceTool.dpToPx(78.0f);
            }
        }
        showPraiseArea = a.getBoolean(R.styleable.ImageLayoutView_item_show_praise_area, false);
        // Returns the TypedArray for reuse, so this must come after the last attribute read.
        a.recycle();
    }

    /**
     * Shows the cell, sets its deleted and hot markers, and sizes it as an itemWidth square on
     * every load. A later setItemWidth therefore affects the next setPictures.
     */
    private void loadItem(PraiseImageView view, IPicture picture) {
        view.setVisibility(VISIBLE);
        view.setShowDeleted(picture.isDelete());
        view.setShowHot(picture.showHotIcon());

        RelativeLayout.LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemWidth;

        RequestCreator requestCreator = Picasso.with(context).load(picture.url());
        // Decodes to the cell size; Picasso needs this resize for centerCrop, which fills the
        // square and crops the excess.
        requestCreator.resize(layoutParams.width, layoutParams.height);
        // RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
        requestCreator.config(Bitmap.Config.RGB_565);
        requestCreator.centerCrop();
        requestCreator.error(ImageUtils.getDefaultDrawableRes());
        // The same default drawable shows while loading and when the load fails.
        requestCreator.placeholder(ImageUtils.getDefaultDrawableRes());

        requestCreator.into(view);
    }

    /**
     * Accepts 1 to 9 pictures. Null, empty or longer lists leave every cell hidden and keep the
     * previously stored list unchanged.
     */
    public void setPictures(List<IPicture> pictures) {
        this.hideItems();
        if (pictures == null || pictures.size() == 0 || pictures.size() > 9) {
            return;
        }
        // Copying means later changes to the caller's list do not alter what clicks report.
        this.pictures.clear();
        this.pictures.addAll(pictures);
        this.showPictures(this.pictures);
    }

    /**
     * Looks up the nine cells and applies the praise setting, tap routing and gaps read in the
     * constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView0 = (PraiseImageView) findViewById(R.id.iv0);
        imageView1 = (PraiseImageView) findViewById(R.id.iv1);
        imageView2 = (PraiseImageView) findViewById(R.id.iv2);
        imageView3 = (PraiseImageView) findViewById(R.id.iv3);
        imageView4 = (PraiseImageView) findViewById(R.id.iv4);
        imageView5 = (PraiseImageView) findViewById(R.id.iv5);
        imageView6 = (PraiseImageView) findViewById(R.id.iv6);
        imageView7 = (PraiseImageView) findViewById(R.id.iv7);
        imageView8 = (PraiseImageView) findViewById(R.id.iv8);

        // init params.
        imageView0.setPraiseEnabled(showPraiseArea);
        imageView1.setPraiseEnabled(showPraiseArea);
        imageView2.setPraiseEnabled(showPraiseArea);
        imageView3.setPraiseEnabled(showPraiseArea);
        imageView4.setPraiseEnabled(showPraiseArea);
        imageView5.setPraiseEnabled(showPraiseArea);
        imageView6.setPraiseEnabled(showPraiseArea);
        imageView7.setPraiseEnabled(showPraiseArea);
        imageView8.setPraiseEnabled(showPraiseArea);

        // Each cell reports image taps and praise taps separately to imageClickListener.
        imageView0.setOnImageClickListener(imageClickListener);
        imageView1.setOnImageClickListener(imageClickListener);
        imageView2.setOnImageClickListener(imageClickListener);
        imageView3.setOnImageClickListener(imageClickListener);
        imageView4.setOnImageClickListener(imageClickListener);
        imageView5.setOnImageClickListener(imageClickListener);
        imageView6.setOnImageClickListener(imageClickListener);
        imageView7.setOnImageClickListener(imageClickListener);
        imageView8.setOnImageClickListener(imageClickListener);

        // Middle-column cells 1, 4 and 7 get margins on both sides, which are the two gaps the fit
        // width allows for. Cells 3 and 6 get a top margin between rows.
        LayoutParams layoutParams = (LayoutParams) imageView1.getLayoutParams();
        layoutParams.rightMargin = itemMargin;
        layoutParams.leftMargin = itemMargin;
        layoutParams = (LayoutParams) imageView4.getLayoutParams();
        layoutParams.rightMargin = itemMargin;
        layoutParams.leftMargin = itemMargin;
        layoutParams = (LayoutParams) imageView7.getLayoutParams();
        layoutParams.rightMargin = itemMargin;
        layoutParams.leftMargin = itemMargin;
        layoutParams = (LayoutParams) imageView3.getLayoutParams();
        layoutParams.topMargin = itemMargin;
        layoutParams = (LayoutParams) imageView6.getLayoutParams();
        layoutParams.topMargin = itemMargin;
    }

    /**
     * Maps the two kinds of tap to isPraise false and isPraise true.
     */
    private PraiseImageView.OnImageClickListener imageClickListener = new PraiseImageView.OnImageClickListener() {
        @Override
        public void onImageClick(View view) {
            notifyItemClick(view, false);
        }

        @Override
        public void onPraiseClick(View view) {
            notifyItemClick(view, true);
        }
    };

    /**
     * Takes dp and stores pixels, overriding any width from attributes. It takes effect only for
     * cells loaded afterwards.
     */
    public void setItemWidth(int dp) {
        this.itemWidth = DeviceTool.dpToPx(dp);
    }

    /**
     * May be null, in which case taps are ignored.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
