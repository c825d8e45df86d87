/*
 * RelativeLayout that shows a center-cropped background image with pinned text labels placed by
 * fractional coordinates, plus an optional corner badge. setLabels stores each named label in
 * labelMap with no view yet. addLabelViews creates the missing views once the size is known; it
 * runs both from setLabels and from onSizeChanged, so either call order works. onLayout then turns
 * each label's fractions into pixel positions clamped inside the view, for views still marked as
 * unplaced.
 */
package com.dradenix.newliveview.detail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.dradenix.http.snsforum.entity.Label;
import com.dradenix.http.snsforum.entity.PictureDetail;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.camera.view.Lable;
import com.dradenix.tool.DeviceTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LableView extends RelativeLayout {

    private Context context;
    /**
     * Maps each label's data to its view; a null value means the view has not been created yet.
     */
    private HashMap<Label, Lable> labelMap = new HashMap<>();

    private int viewWidth;
    private int viewHeight;

    @NonNull
    public ImageView bgImage;
    private ImageView tagImage;

    public LableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public LableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(Context context) {
        this.context = context;
        bgImage = new ImageView(context);
        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bgImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(bgImage, layoutParams);
    }

    private void addLabelViews() {
        // Positions depend on the view size, so creating views waits until both dimensions are
        // known; onSizeChanged calls this again once they are.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        if (labelMap == null || labelMap.size() == 0) {
            return;
        }
        for (Map.Entry<Label, Lable> entry :
                labelMap.entrySet()) {
            // Entries that already have a view are skipped, so repeated calls add each label's
            // view only once.
            if (entry.getValue() != null) {
                continue;
            }
            Label label = entry.getKey();
            Lable lable = new Lable(context);
            lable.setPinned(true);
            lable.setText(label.tag_name);
            // -1 on both coordinates marks the view as not yet placed, which makes onLayout
            // compute its position.
            lable.lastX = (float) -1.0;
            lable.lastY = (float) -1.0;
            labelMap.put(label, lable);
            addView(lable);
        }
    }

    /**
     * Adds to the labels already stored and never clears them; a null or empty list changes
     * nothing.
     */
    public void setLabels(ArrayList<PictureDetail.PictureLable> labels) {
        if (labels == null || labels.size() == 0) {
            return;
        }
        for (PictureDetail.PictureLable labelItem :
                labels) {
            // Labels with an empty name are dropped.
            if (TextUtils.isEmpty(labelItem.tag_name)) {
                continue;
            }
            Label label = new Label();
            label.tag_name = labelItem.tag_name;
            label.tag_x = labelItem.tag_x;
            label.tag_y = labelItem.tag_y;
            labelMap.put(label, null);
        }
        addLabelViews();
    }

    public boolean hasCustomTag() {
        return tagImage != null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Map.Entry<Label, Lable> entry :
                labelMap.entrySet()) {
            Lable lable = entry.getValue();
            if (lable == null) {
                continue;
            }
            // Views whose lastX and lastY are both set to something other than -1 keep their
            // position; onLayout never updates them itself, so unplaced views are repositioned on
            // every layout pass.
            if (lable.lastX != (float) -1.0 && lable.lastY != (float) -1.0) {
                continue;
            }
            Label label = entry.getKey();
            // Example: width 1000 and label width 200 give tempRight 800; tag_x 0.5 gives 500 and
            // is kept, tag_x 0.9 gives 900 and is clamped to 800, and a negative fraction becomes
            // 0, so the label stays fully inside.
            float val_x = label.tag_x * viewWidth;
            float val_y = label.tag_y * viewHeight;
            int tempRight = viewWidth - lable.getWidth();
            int tempBottom = viewHeight - lable.getHeight();
            if (val_x < 0) {//处理超出边界问题
                val_x = (float) 0.0;
            } else if (val_x > tempRight) {
                val_x = (float) tempRight;
            }
            if (val_y < 0) {
                val_y = (float) 0.0;
            } else if (val_y > tempBottom) {
                val_y = tempBottom;
            }

            lable.setX(val_x);
            lable.setY(val_y);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Reads the new size and then creates any label views that were waiting for it.
        viewWidth = getWidth();
        viewHeight = getHeight();
        addLabelViews();
    }

    /**
     * Only the first call has an effect. Tag 1 and tag 2 pick a drawable; any other value still
     * adds an empty image view, which makes hasCustomTag return true.
     */
    public void setCustomTag(int tag) {
        if (tagImage != null) {
            return;
        }
        tagImage = new ImageView(getContext());
        tagImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        tagImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        layoutParams.bottomMargin = DeviceTool.dpToPx(10.0F);
        layoutParams.rightMargin = DeviceTool.dpToPx(10.0F);
        addView(tagImage, layoutParams);
        if (tag == 1) {
            tagImage.setImageResource(R.drawable.activity_picture_detail_tag_hot);
        } else if (tag == 2) {
            tagImage.setImageResource(R.drawable.activity_picture_detail_tag_first);
        }
    }
}
