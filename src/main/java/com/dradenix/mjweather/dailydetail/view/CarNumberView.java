/*
 * Shows a comma-separated car-number string as a row of inflated item views, one per non-empty
 * part. When the string has no comma, it shows a single white 18dp TextView with the raw text
 * instead. Each setText call appends views after those already present and then invalidates.
 */
package com.dradenix.mjweather.dailydetail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.mjweather.R;

/**
 * Des:洗车指数中车牌单独显示
 */
public class CarNumberView extends LinearLayout {

    private Context context;
    private LayoutInflater inflater;

    public CarNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarNumberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 新建车牌号View并加入到其中
     * @param carNumber
     */
    private void addNumberView(String carNumber) {

        // Inflating with a null root means the item's root layout attributes are not applied;
        // addView gives it the LinearLayout's default parameters instead.
        View view = inflater.inflate(R.layout.item_car_number, null);
        TextView tvNumber = (TextView) view.findViewById(R.id.tv_car_number);
        tvNumber.setText(carNumber);
        addView(view);
    }

    /**
     * 将洗车指数文字按","拆分
     * @param carNumberStr
     * @return
     */
    private String[] splitCarNumbers(String carNumberStr){
        // Returns null rather than a one-element array when there is no comma. So "A" takes the
        // plain-text path, while "A,B" yields ["A", "B"].
        if(TextUtils.isEmpty(carNumberStr) || !carNumberStr.contains(",")){
            return null;
        }

        return carNumberStr.split(",");
    }

    public void setText(String text){

        String[] strArray = splitCarNumbers(text);

        // Covers null, empty and comma-free text; a null text is passed to the TextView as it is.
        if(strArray == null || strArray.length<=0){
            TextView textView = new TextView(context);
            textView.setTextColor(context.getResources().getColor(R.color.moji_theme_white));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
            textView.setText(text);
            addView(textView);
            invalidate();
            return;
        }
        if(strArray!=null&&strArray.length>0){
            for(int i=0;i<strArray.length;i++){
                String number = strArray[i];
                // Skips the empty parts that split leaves between adjacent commas; for example,
                // "A,,B" gives ["A", "", "B"].
                if(!TextUtils.isEmpty(number)){
                    addNumberView(number);
                }
            }
            invalidate();
        }

    }
}
