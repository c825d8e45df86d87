/*
 * Feeds ViewPager pages that each show one widget preview bitmap at the given width, or a progress
 * bar when the preview is missing or invalid. instantiateItem inflates a fresh page for each
 * position and adds it to the container. destroyItem removes that page, and isViewFromObject
 * matches pages by identity because the page view itself is the key object. The page width comes
 * from the constructor, and the height follows each bitmap's aspect ratio.
 */
package com.dradenix.appwidget.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.dradenix.appwidget.R;
import com.dradenix.appwidget.core.EWidgetSize;
import com.dradenix.appwidget.view.MDProgressBar;
import com.dradenix.tool.log.MJLogger;

import java.util.List;

/**
 * widget预览界面，ViewPage适配器
 *
 */
public class WidgetConfigPagerAdapter extends PagerAdapter
{
    private static final String TAG = WidgetConfigPagerAdapter.class.getName();
    Context context;
    List<WidgetConfigImageInfo> imageInfos = null;
    int screenWidth;
    int scaledHeight = 0;
    int scaledWidth = 0;
    EWidgetSize widgetSize = EWidgetSize.ST_4x2;
    private LinearLayout.LayoutParams layoutParams;

    public WidgetConfigPagerAdapter(Context context, int width, EWidgetSize widgetSize, List<WidgetConfigImageInfo> imageInfos)
    {
        this.context = context.getApplicationContext();
        this.screenWidth = width;
        this.widgetSize = widgetSize;
        this.imageInfos = imageInfos;
    }

    /**
     * Used only when no valid preview can be shown for the page.
     */
    private void showLoading(ImageView pagerPreviewImage, MDProgressBar progressBar)
    {
        pagerPreviewImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 对图片与比例进行调整
     */
    private void applyImageScale(int wid, int hei, ImageView imageView)
    {
        // Height follows the bitmap's aspect ratio at screenWidth; e.g. a 400x200 bitmap on width
        // 1080 gives scale 0.5 and height 540.
        float scale = hei * 1.0f / wid;
        scaledWidth = screenWidth;
        scaledHeight = (int) (scaledWidth * scale);
        // These fields are shared and overwritten for every page; only the ImageView passed in
        // keeps the resulting size.
        layoutParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
        MJLogger.d("drawable", "scale: " + scale + ", image width: " + scaledWidth + ", height: " + scaledHeight + ", screen width: " + screenWidth +
                        ", widget size: " + widgetSize);

        imageView.setLayoutParams(layoutParams);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public int getCount()
    {
        // Requires a non-null list, or this throws.
        return imageInfos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        MJLogger.d(TAG, "position:" + position + ",bitmap container size:" + imageInfos.size());
        View view = View.inflate(context, R.layout.item_preview_widget_pager, null);
        ImageView pagerPreviewImage = (ImageView) view.findViewById(R.id.iv_preview_widget_on_screen);
        MDProgressBar progressBar = (MDProgressBar) view.findViewById(R.id.pb_widget_preview_pager);

        boolean imageLoaded = false;
        // Bounds and validity are checked so an out-of-range or invalid entry shows loading
        // instead of throwing.
        if (position >= 0 && position < imageInfos.size() && imageInfos.get(position) != null && imageInfos.get(position).valid)
        {
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), imageInfos.get(position).bitmap);
            // A zero width would make the float scale in applyImageScale infinite or NaN, so such
            // bitmaps fall back to loading.
            if (drawable.getIntrinsicWidth() != 0)
            {
                applyImageScale(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), pagerPreviewImage);

                pagerPreviewImage.setImageDrawable(drawable);
                imageLoaded = true;
            }
        }
        if (!imageLoaded)
        {
            showLoading(pagerPreviewImage, progressBar);
        }
        // The page must be added here and returned as the key object later passed to destroyItem
        // and isViewFromObject.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }
}
