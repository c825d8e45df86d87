/*
 * A FrameLayout that acts as its own touch listener and hit-tests touches against scene eggs
 * through MJSceneManager.findEggAt, using raw screen coordinates. A press only reports whether the
 * egg under it can be clicked. A release over an egg also acts on it. For an ordinary egg it logs
 * a statistics event and calls the EasterEggHandler; for an ad egg it calls the egg's own
 * skeleton-ad click listener.
 */
package com.dradenix.dorsaren;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.dorsaren.sceneegg.EggData;

/**
 * 场景点击控制类
 *
 * 负责处理场景中的点击事件，特别是彩蛋的点击响应
 *
 */
public class SceneClickFrameLayout extends FrameLayout implements View.OnTouchListener {

    /**
     * Optional. When it is null, an ordinary egg click is still logged but goes nowhere else.
     */
    private EasterEggHandler eggHandler;

    public SceneClickFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Both constructors register the listener, so touches are handled whichever constructor
        // inflation uses.
        setupTouchListener();
    }

    /**
     * 设置触摸监听器
     */
    private void setupTouchListener() {
        setOnTouchListener(this);
    }

    /**
     * 处理彩蛋点击
     *
     * @param eggData 彩蛋数据
     */
    private void handleEggClick(EggData eggData) {
        // 记录埋点
        EventManager.getInstance().logEventWithParams(
            EVENT_TAG.WEATHER_BACKGROUND_EGG_CLICK,
            String.valueOf(eggData.getEgg_id())
        );
        // 触发彩蛋跳转回调
        if (eggHandler != null) {
            eggHandler.onEasterEggClick(
                eggData.getLink_type(),
                eggData.getLink_sub_type(),
                eggData.getLink_param()
            );
        }
    }

 /**
  * 协调彩蛋点击事件的处理：查找坐标处的 EggData，触发相应的处理操作
  *
  * @param x     触摸/点击的X坐标
  * @param y     触摸/点击的Y坐标
  * @param isClick 是否为点击事件（否则为触摸事件）
  * @return 如果事件已被处理返回true，否则返回false
  */
    private boolean processEggTouch(float x, float y, boolean isClick) {
        EggData eggData = MJSceneManager.getInstance().findEggAt(x, y);
        if (eggData != null) {
            if (isClick) {
                if (!eggData.isAD()) {
                    handleEggClick(eggData);
                } else {
                    if (eggData.getMOnSkeletonAdBgClickListener() != null) {
                        eggData.getMOnSkeletonAdBgClickListener().onClick(eggData.getEgg_id());
                    }
                }
            }
            // On release the egg is acted on regardless of canClick. That flag only decides
            // whether the event counts as consumed.
            return eggData.getCanClick();
        }
        return false;
    }

    /**
     * 处理触摸事件
     *
     * @param v     触摸的View
     * @param event 触摸事件
     * @return 如果事件已处理返回true
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw coordinates are relative to the screen, not to this view.
        final float x = event.getRawX();
        final float y = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on press is what lets this listener receive the matching release.
                // A press off any clickable egg returns false, which normally keeps the rest of
                // the gesture from reaching it.
                return processEggTouch(x, y, false);
            case MotionEvent.ACTION_UP:
                // The release acts on whichever egg is under the finger at that moment, which may
                // differ from the egg found on press.
                return processEggTouch(x, y, true);
        }
        return false;
    }

    /**
     * 设置彩蛋处理器
     *
     * @param handler 彩蛋点击回调处理器
     */
    public void setEasterEggHandler(EasterEggHandler handler) {
        this.eggHandler = handler;
    }

    public SceneClickFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTouchListener();
    }

    /**
     * 彩蛋点击回调接口
     *
     * 当用户点击彩蛋元素时，会调用此接口
     */
    public interface EasterEggHandler {
        /**
         * 处理彩蛋点击
         *
         * @param linkType    链接类型
         * @param linkSubType 链接子类型
         * @param linkParam   链接参数
         */
        void onEasterEggClick(int linkType, int linkSubType, String linkParam);
    }
}
