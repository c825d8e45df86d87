/*
 * Shows the live-picture section as a titled header and three cover images. bindData passes the
 * picture list to showPictures and wires the header's "more" click to a promotion activity, which
 * it opens by class name. Each cover that gets a URL stores a LiveViewData as its view tag. A tap
 * hands that tag to SakuraLiveViewPresenter, which opens the picture detail screen. The
 * presenter's callback interface, which this view implements, can also request the three default
 * images.
 */
package com.dradenix.sakura.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;

import com.dradenix.http.snsforum.entity.WaterFallPicture;
import com.dradenix.sakura.R;
import com.dradenix.sakura.main.data.LiveViewData;
import com.dradenix.sakura.main.data.MainDataSource;
import com.dradenix.sakura.main.data.SakuraLiveViewData;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class SakuraLiveViewLayout extends RelativeLayout implements SakuraMainAdapter.IItemView<SakuraLiveViewData>, SakuraLiveViewPresenter.SakuraLiveViewCallBack, View.OnClickListener {
    private SakuraViewDivider titleDivider;
    private ImageView cover1, cover2, cover3;
    /**
     * Computed in onFinishInflate as the screen width minus 42dp, split three ways.
     */
    private int itemWidth;
    /**
     * Created in onFinishInflate with this view as its callback.
     */
    SakuraLiveViewPresenter presenter;

    public SakuraLiveViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SakuraLiveViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Copies the picture's id, path and size into a LiveViewData. That object becomes the view
     * tag, so onClick can send it to the presenter.
     */
    private void loadCover(WaterFallPicture picture, ImageView imageView, @DrawableRes int defaultCover) {
        LiveViewData data = new LiveViewData();
        data.pictureId = picture.id;
        data.url = picture.path;
        data.width = picture.width;
        data.height = picture.height;
        // With no URL, the cover shows the default drawable and its tag and click listener are
        // left unchanged.
        if (TextUtils.isEmpty(data.url)) {
            imageView.setImageResource(defaultCover);
            return;
        }
        RequestCreator creator = Picasso.with(getContext()).load(data.url);
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves memory at the
        // cost of transparency.
        creator.config(Bitmap.Config.RGB_565);
        // The same default drawable shows while loading and after a failed load.
        creator.placeholder(defaultCover);
        creator.error(defaultCover);
        creator.into(imageView);
        imageView.setTag(data);
        imageView.setOnClickListener(this);

    }

    @Override
    public void bindData(SakuraMainAdapter.DataHolder<SakuraLiveViewData> data, MainDataSource.SAKURA_TAB_TYPE type) {
        // Assumes data.data and its picture field are non-null; showPictures itself tolerates a
        // null or empty list.
        showPictures(data.data.picture.picture_list);
        titleDivider.setTitle(data.data.caption);
        // A new listener is made on each bind and captures this holder, so the "more" click always
        // uses the latest caption's timestamp.
        titleDivider.setRightOnLickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(getContext(), "com.dradenix.newliveview.promotion.ui.PromotionActivity"));
                // The holder's timestamp is sent as the activity id extra.
                intent.putExtra("extra_data_activity_id", data.data.timestamp);
                getContext().startActivity(intent);
                EventManager.getInstance().onEvent(EVENT_TAG.SAKURA_PIC_MORE_CLICK);
            }
        });
    }




    @Override
    public void onClick(View v) {
        // The presenter ignores a tag that is null or not a LiveViewData.
        presenter.openPictureDetail(v.getTag(), getContext());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleDivider = findViewById(R.id.sakura_live_view_divider);
        cover1 = findViewById(R.id.iv_item_cover1);
        cover2 = findViewById(R.id.iv_item_cover2);
        cover3 = findViewById(R.id.iv_item_cover3);
        int hPadding = DeviceTool.dpToPx(42.0F);
        // For example, a 1080px-wide screen at 3x density gives (1080 − 126) / 3 = 318px.
        itemWidth = (DeviceTool.getScreenWidth() - hPadding) / 3;
        presenter = new SakuraLiveViewPresenter(this);

    }

    @Override
    public void showPictures(List<WaterFallPicture> datas) {
        if (datas != null && !datas.isEmpty()) {
            // Only indices 0 to 2 are used, so extra pictures are ignored. With fewer than three,
            // the remaining covers keep whatever they showed before.
            for (int i = 0; i < datas.size(); i++) {
                if (i == 0) {
                    loadCover(datas.get(0), cover1, R.drawable.random_default_f2d6d2);
                } else if (i == 1) {
                    loadCover(datas.get(1), cover2, R.drawable.random_default_f2d6d2);
                } else if (i == 2) {
                    loadCover(datas.get(2), cover3, R.drawable.random_default_f2d6d2);
                }
            }
        }
    }

    @Override
    public void showDefaultPictures() {
        // Each cover gets a different default drawable, while loadCover always falls back to the
        // first one.
        cover1.setImageResource(R.drawable.random_default_f2d6d2);
        cover2.setImageResource(R.drawable.random_default_cedeed);
        cover3.setImageResource(R.drawable.random_default_d1ecd5);
    }
}
