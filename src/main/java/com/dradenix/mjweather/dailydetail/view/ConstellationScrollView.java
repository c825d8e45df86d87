/*
 * A ScrollView that forwards every scroll change to one optional listener and records whether the
 * vertical offset is zero, which isAtTop reports. That flag starts as true before any scroll.
 */
package com.dradenix.mjweather.dailydetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ConstellationScrollView extends ScrollView {

    private ScrollChangeListener scrollLisener;

    //判断scrollview是否已经置顶
    private boolean atTop = true;

    public ConstellationScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstellationScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isAtTop(){
        return atTop;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollLisener != null){
            scrollLisener.onScrolled(l,t,oldl,oldt);
        }
        // The flag is updated after the listener runs, so inside onScrolled isAtTop still reflects
        // the previous position.
        if(t == 0){
            atTop = true;
        }else{
            atTop = false;
        }
    }

    public void setScrollChangeListener(ScrollChangeListener listener){
        this.scrollLisener = listener;
    }

    public static interface ScrollChangeListener{
        void onScrolled(int l, int t, int oldl, int oldt);
    }
}
