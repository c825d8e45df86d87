/*
 * Supplies preview tiles for a FancyCoverFlow in the widget configuration screen. Each tile shows
 * the bitmap of its WidgetConfigImageInfo inside a colored frame, or a centered text placeholder
 * when the entry is null or invalid. The constructor captures screen size, item size, widget size
 * and a scale ratio. getCoverFlowItem uses them to size each tile, and the inner CustomViewGroup
 * uses them to set image margins and to center the placeholder. Landscape screens get wider tiles
 * and smaller image side margins.
 */
package com.dradenix.appwidget.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.appwidget.R;
import com.dradenix.appwidget.core.EWidgetSize;
import com.dradenix.fancycoverflow.FancyCoverFlow;
import com.dradenix.fancycoverflow.FancyCoverFlowAdapter;
import com.dradenix.tool.DeviceTool;

import java.util.List;

public class WidgetConfigFlowAdapter extends FancyCoverFlowAdapter
{

    private List<WidgetConfigImageInfo> imageInfos;
    private Context                     context;
    private int screenWidth;
    private int screenHeight;
    private int itemWidth;
    private int itemHeight;
    private EWidgetSize widgetSize;
    private double scaleRatio;

    /**
     * 背景小边距
     **/
    private final static int BACKGROUND_MARGIN = 10;
    /**
     * 背景大边距
     **/
    private final static int BACKGROUND_MARGIN_BIG = 20;

    /**
     * itemHeight comes before itemWidth in the parameter order; screen size is read once here and
     * not refreshed later.
     */
    public WidgetConfigFlowAdapter(Context context, List<WidgetConfigImageInfo> imageInfos, int itemHeight,int itemWidth,EWidgetSize widgetSize,double scaledRatio)
    {
        super();
        this.screenHeight = DeviceTool.getScreenHeight();
        this.screenWidth = DeviceTool.getScreenWidth();
        this.context = context.getApplicationContext();
        this.imageInfos = imageInfos;
        this.itemHeight = itemHeight;
        this.itemWidth = itemWidth;
        this.widgetSize = widgetSize;
        this.scaleRatio = scaledRatio;
    }

    @Override
    public View getCoverFlowItem(int position, View convertView, ViewGroup parent)
    {
        // A null list or out-of-range position yields null instead of a view.
        if (null != imageInfos && imageInfos.size() > position)
        {
            final CustomViewGroup view;

            // 回收机制
            if (convertView != null && convertView instanceof CustomViewGroup)
                view = (CustomViewGroup) convertView;
            else
                view = new CustomViewGroup(context,widgetSize);
            // 宽高无效时使用默认大小320x128
            if (itemWidth > itemHeight && itemHeight>0) {
                // Only a positive, wider-than-tall item size is used; on a landscape screen 20 dp
                // is added to the width, e.g. 600x240 becomes (600 + dp2px(20)) x 240.
                view.setLayoutParams(new FancyCoverFlow.LayoutParams(itemWidth+(screenWidth>screenHeight?DeviceTool.dp2px(20):0), itemHeight));
            }else {
                view.setLayoutParams(new FancyCoverFlow.LayoutParams(320, 128));
            }

            // Null or invalid entries fall back to the text placeholder below.
            WidgetConfigImageInfo imageItem = imageInfos.get(position);
            if (imageItem != null && imageItem.valid)
            {
                view.getImageView().setImageBitmap(imageItem.bitmap);
                view.getImageView().setVisibility(View.VISIBLE);
            } else
            {
                view.showPlaceholder();
            }
            return view;
        }

        return null;
    }

    private class CustomViewGroup extends LinearLayout
    {
        private ImageView imageView;
        private ImageView getImageView()
        {
            return this.imageView;
        }
        private void showPlaceholder()
        {
            final TextView view = new TextView(getContext());
            final LinearLayout.LayoutParams LP_FPFP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            view.setText(R.string.widget_preview_generate_one);
            view.setTextColor(getResources().getColor(android.R.color.white));
            view.setTextSize(15f);
            // measure(0, 0) passes UNSPECIFIED specs, giving the text's natural size, which the
            // margins below use for centering.
            view.measure(0, 0);
            // 给ImageView 预留10%的高度
            double placeHolderHeight = scaleRatio + 0.1;
            //给ImageView预留3dp-上下边框宽度
            int maxHeight = itemHeight - DeviceTool.dp2px(6);
            // Centers the text vertically in the item height minus 6 dp; e.g. maxHeight 300 and
            // text 40 tall give 130 above and below.
            int marginTop = (maxHeight - view.getMeasuredHeight())/2;
            // Treats maxHeight / (scaleRatio + 0.1) as the usable width; e.g. maxHeight 300 and
            // scaleRatio 0.4 give 600, and text 200 wide gets 200 on each side.
            int marginSide = ((int) (maxHeight / placeHolderHeight) - view.getMeasuredWidth()) /2;
            LP_FPFP.setMargins(marginSide,marginTop,marginSide,marginTop);
            view.setLayoutParams(LP_FPFP);
            // 隐藏ImageView
            getImageView().setVisibility(View.GONE);
            // 将view，添加到父控件中
            addView(view);
        }
        private CustomViewGroup(Context context,EWidgetSize widgetSize)
        {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            setWeightSum(5);
            setBackgroundColor(getResources().getColor(R.color.black_50p));
            imageView = new ImageView(context);
            final LinearLayout.LayoutParams LP_MP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            //计算左右边距
            int marginSide;
            // On a landscape screen the side margin starts at 10 dp and is subtracted from the
            // size-specific margin below, narrowing the image's side inset.
            if (screenWidth > screenHeight) {
                marginSide= DeviceTool.dp2px(BACKGROUND_MARGIN);
            }else {
                marginSide = 0;
            }
            if (widgetSize == EWidgetSize.ST_4x2 || widgetSize ==EWidgetSize.ST_5x2)
            {
                // 4x2 and 5x2: 20 dp top and bottom; sides are 20 dp in portrait and 10 dp in
                // landscape.
                marginSide = DeviceTool.dp2px(BACKGROUND_MARGIN_BIG) - marginSide;
                LP_MP.setMargins(marginSide, DeviceTool.dp2px(BACKGROUND_MARGIN_BIG), marginSide, DeviceTool.dp2px(BACKGROUND_MARGIN_BIG));
            } else
            {
                // Other sizes: 10 dp top and bottom; sides are 5 dp in portrait and 5 − 10 = −5 dp
                // in landscape, a negative margin.
                marginSide = DeviceTool.dp2px(BACKGROUND_MARGIN)/2 - marginSide;
                LP_MP.setMargins(marginSide, DeviceTool.dp2px(BACKGROUND_MARGIN), marginSide, DeviceTool.dp2px(BACKGROUND_MARGIN));
            }
            imageView.setLayoutParams(LP_MP);
            // FIT_CENTER with adjusted bounds keeps the bitmap's aspect ratio inside the margins.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
            addView(imageView);
        }
    }


    @Override
    public int getCount()
    {
        return imageInfos != null ? imageInfos.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        // Only null-checks the list; the position is not range-checked here.
        return imageInfos != null ? imageInfos.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids follow list order rather than identifying an
        // entry.
        return position;
    }
}
