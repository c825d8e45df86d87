/*
 * Builds the weather main page guide. It shows the given city bitmap in the title image, then,
 * when the anchor and date rectangles pass the checks, sizes and places a card over the anchor and
 * centers the card text on it. The card's bottom margin adds up the date height, the gap between
 * anchor and date, two dimension resources and fixed dp offsets. The root view is tagged true
 * whether or not placement happens.
 */
package com.dradenix.novice.component;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dradenix.novice.R;
import com.dradenix.novice.guide.Component;
import com.dradenix.tool.DeviceTool;

public class WeatherMainPageComponent implements Component {
    private Rect anchorRect;
    private Rect dateRect;
    private Bitmap cityBitmap;

    public WeatherMainPageComponent(Rect locationRect, Rect anchorRect, Rect dateRect, Bitmap cityBitmap) {
        this.anchorRect = anchorRect;
        this.dateRect = dateRect;
        this.cityBitmap = cityBitmap;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.layout_weather_main_page_novice, null);
        ImageView mCityTitleImageView = (ImageView) rootView.findViewById(R.id.main_page_novice_city_title_pic);
        mCityTitleImageView.setImageBitmap(cityBitmap);
        // Placement needs both rects non-null with nonzero height, plus a nonzero anchor bottom
        // and date top. In portrait the date must also be at or below the anchor; when the system
        // reports landscape the gap may be negative.
        if (anchorRect != null && dateRect != null &&
                (anchorRect.bottom != 0 && dateRect.top != 0 && anchorRect.top != anchorRect.bottom)
                && (dateRect.top != dateRect.bottom)
                && (dateRect.top >= anchorRect.bottom || (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE))) {
            ImageView imageView = (ImageView) rootView.findViewById(R.id.main_page_novice_card);
            ImageView textView = (ImageView) rootView.findViewById(R.id.main_page_novice_card_text);

            ViewGroup.MarginLayoutParams constantsLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
            constantsLayoutParams.bottomMargin = dateRect.height() + ((dateRect.top - anchorRect.bottom) - DeviceTool.dpToPx(3))
                    + (int) (DeviceTool.getDimension(R.dimen.homepage_bottom_two_day_height) + DeviceTool.getDimension(R.dimen.main_fragment_tab_height) + DeviceTool.dpToPx(10));
            constantsLayoutParams.leftMargin = anchorRect.left - DeviceTool.dpToPx(2);
            // Dividing by 0.97 and 0.96 makes the card slightly larger than the anchor: a 1020 by
            // 600 anchor gives 1051 by 625.
            constantsLayoutParams.width = (int) (anchorRect.width() / 0.97f);
            constantsLayoutParams.height = (int) (anchorRect.height() / 0.96f);
            imageView.setLayoutParams(constantsLayoutParams);

            ViewGroup.MarginLayoutParams textLayoutParams = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
            // Adding half of the card height minus 34dp centers a 34dp-tall text vertically on the
            // card. With height 625 and 34dp at 102px, that adds 261 to the card's bottom margin.
            textLayoutParams.bottomMargin = constantsLayoutParams.bottomMargin + (constantsLayoutParams.height - DeviceTool.dpToPx(34)) / 2;
            textView.setLayoutParams(textLayoutParams);
        }
        // The Boolean tag is set on every returned view, including when the rectangles fail the
        // checks.
        rootView.setTag(true);
        return rootView;
    }

}
