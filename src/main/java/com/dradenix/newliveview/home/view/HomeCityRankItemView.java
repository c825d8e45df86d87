/*
 * Shows one city in a home ranking: a square poster image, the city name and, for the top three
 * places, a rank badge. The views are found once in the constructor, and setData sizes the picture
 * frame, loads the image and sets the texts.
 */
package com.dradenix.newliveview.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.http.snsforum.entity.HomeCityRank;
import com.dradenix.newliveview.R;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;

public class HomeCityRankItemView extends FrameLayout {
    private FrameLayout pictureLayout;
    private ImageView posterImage;
    private TextView rankText;
    private TextView cityText;
    private int itemSize;

    public HomeCityRankItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeCityRankItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_home_city_rank_item, this);
        posterImage = findViewById(R.id.iv_poster);
        rankText = findViewById(R.id.tv_rank);
        cityText = findViewById(R.id.tv_city);
        pictureLayout = findViewById(R.id.fl_picture);
    }

    public void setData(HomeCityRank rank) {
        if (rank == null) {
            return;
        }
        // The tile size is computed once per view and then reused. It is a third of the screen
        // width left after two 15dp margins and two 4.5dp gaps, so on a 1080px screen where 15dp
        // is 45px and 4.5dp is 14px it is (1080-90-28)/3 = 320px.
        if (itemSize==0) {
            int screenWidth = DeviceTool.getScreenWidth();
            itemSize = (screenWidth - DeviceTool.dp2px(15) * 2 - DeviceTool.dp2px(4.5f) * 2) / 3;   //item size
        }
        // The frame must sit in a LinearLayout. Only its height is set, and the image is then
        // loaded at itemSize by itemSize.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pictureLayout.getLayoutParams();
        layoutParams.height = itemSize;
        pictureLayout.setLayoutParams(layoutParams);
        Context context = getContext();
        String url = rank.url;
        int imageRedType = ImageUtils.getImageReqType();
        ImageUtils.loadImage(context, url, posterImage, itemSize, itemSize, imageRedType);
        cityText.setText(rank.name);
        // Only ranks 1 to 3 set the text and badge. Any other rank leaves whatever the view showed
        // before, which matters when the view is reused.
        if (rank.rank == 1) {
            rankText.setText("1");
            rankText.setBackgroundResource(R.drawable.icon_bg_rank_1);
        } else if (rank.rank == 2) {
            rankText.setText("2");
            rankText.setBackgroundResource(R.drawable.icon_bg_rank_2);
        } else if (rank.rank == 3) {
            rankText.setText("3");
            rankText.setBackgroundResource(R.drawable.icon_bg_rank_3);
        }
    }
}
