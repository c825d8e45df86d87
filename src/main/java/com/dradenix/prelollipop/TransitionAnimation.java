/*
 * Animates a target view in the opened activity between the source rectangle from the launching
 * activity and its own layout position. prepareMove builds the shared MoveData. On first creation
 * it waits for the first pre-draw to measure the target, place it over the source rectangle and
 * animate it into place; animateMove later runs the reverse. Equal-ratio images move by scale and
 * translation, while others are resized through their layout params frame by frame. An offset lets
 * the exit land on a neighbouring rectangle from moveInfos.
 */
package com.dradenix.prelollipop;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.dradenix.tool.DeviceTool;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class TransitionAnimation {

    /**
     * 第一次载入的时候
     */
    private static void applyTranslation(MoveData data) {
        // Places the view at the source center without scaling. It is used with the resize path,
        // where the layout params already hold the source size.
        View targetView = data.view;
        targetView.setTranslationX(data.deltaX);
        targetView.setTranslationY(data.deltaY);
    }

    private static void applyScaleAndTranslation(MoveData data) {
        View targetView = data.view;
        // First frame of the equal-ratio enter: the view is shrunk to the source size and shifted
        // so its center matches the source center.
        targetView.setScaleX(data.scaleX);
        targetView.setScaleY(data.scaleY);
        targetView.setTranslationX(data.deltaX);
        targetView.setTranslationY(data.deltaY);
    }

    private static void animateTranslationAndSize(final MoveData data,
                                                  final TimeInterpolator interpolator,
                                                  Animator.AnimatorListener listener) {
        final View view = data.view;

        ValueAnimator animator = ValueAnimator
                .ofFloat(0, 1).setDuration(data.duration);

        animator.setInterpolator(interpolator);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value runs from 0 to 1 and drives every property by linear
                // interpolation; for example, deltaX 200 at fraction 0.25 gives translation 150.
                float fraction = (Float) animation.getAnimatedValue();
                view.setTranslationX(
                        data.deltaX + (0 - data.deltaX) * fraction);
                view.setTranslationY(
                        data.deltaY + (0 - data.deltaY) * fraction);

                ViewGroup.LayoutParams layoutParams =
                        view.getLayoutParams();
                if (layoutParams != null) {
                    // Width and height grow from the source size to fullWidth by fullHeight, and
                    // requestLayout applies the change each frame. A view without layout params is
                    // only moved.
                    layoutParams.width = (int) (data.originWidth +
                            (data.fullWidth - data.originWidth) * fraction);
                    layoutParams.height = (int) (data.originHeight +
                            (data.fullHeight - data.originHeight) * fraction);
                    view.requestLayout();
                }

            }
        });
        animator.start();
    }


    private static void animateScaleAndTranslation(MoveData data, TimeInterpolator
            interpolator, Animator.AnimatorListener listener) {

        View targetView = data.view;
        // Animates back to identity scale and translation through the view property animator,
        // which starts on the next frame without an explicit start call.
        targetView.animate().setDuration(data.duration)
                .scaleX(1)
                .scaleY(1)
                .translationX(0)
                .translationY(0)
                .setListener(listener)
                .setInterpolator(interpolator);

    }


    public static void animateMove(MoveData data, TimeInterpolator interpolator,int offset,
                                   final Runnable task,Animator.AnimatorListener listener) {
        // equalRatio comes from the launch extras, so the exit uses the same strategy as the
        // entry. offset is relative to data.moveIndex, and 0 means return to the source rectangle.
        if (data.equalRatio) {
            animateByViewPropertyAnimator(data, interpolator,offset, task,listener);
        } else {
            animateByValueAnimator(data, interpolator,offset, task,listener);
        }
    }

    private static void loadImage(View targetView,Bundle savedInstance) {
        // Only ImageViews get content, and the captured bytes win over the URL when both exist.
        if (!(targetView instanceof ImageView)) {
            return;
        }
        // This bundle holds the launch extras passed in by prepareMove, not saved instance state.
        byte[] bytes = savedInstance.getByteArray("extra_image_bitmap");
        if (bytes != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                ((ImageView) targetView).setImageBitmap(bitmap);
            }
        }else{
            String imgUrl = savedInstance.getString("mj_img_height_url");
            if (!TextUtils.isEmpty(imgUrl)) {
                RequestCreator requestCreator = Picasso.with(targetView.getContext())
                        .load(imgUrl);
                // RGB_565 uses half the memory per pixel of ARGB_8888 and has no alpha.
                requestCreator.config(Bitmap.Config.RGB_565);
                requestCreator.into(((ImageView) targetView));
            }
        }
    }

    /**
     * 根据传入的数据准备进入动画，首次创建时在预绘制阶段开始播放
     */
    public static MoveData prepareMove(final View targetView,
                                       final boolean fixRatio, final Bundle activity,
                                       final Bundle savedInstance, final int duration,
                                       final TimeInterpolator interpolator,
                                       final Animator.AnimatorListener listener) {

        final TransitionData transitionData = new TransitionData(activity);

        // Equal-ratio targets keep their layout width and are scaled. fixRatio only sets the
        // height to the source aspect ratio at screen width; for example, a 200x100 source on a
        // 1080-wide screen gives 540.
        if (transitionData.isEqualRatio) {
            if (fixRatio) {
                // 计算当前高度
                int height = DeviceTool.getScreenWidth() *
                        transitionData.height /
                        transitionData.width;
                ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = height;
                }
            }
        } else {
            // Other targets start at the source size in pixels and are resized by the value
            // animator.
            ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = transitionData.width;
                layoutParams.height = transitionData.height;
            }
        }

        final MoveData moveData = new MoveData();
        moveData.view = targetView;
        moveData.duration = duration;
        moveData.moveIndex = transitionData.moveIndex;
        moveData.moveInfos = transitionData.moveInfos;
        moveData.equalRatio = transitionData.isEqualRatio;
        moveData.originWidth = transitionData.width;
        moveData.originHeight = transitionData.height;
        // The full size defaults to a square of screen width. With ratioInfos, the height becomes
        // the width divided by the ratio at moveIndex, for example 1080 / 1.5 = 720. moveIndex
        // must then be a valid index into ratioInfos.
        moveData.fullWidth = DeviceTool.getScreenWidth();
        moveData.fullHeight = DeviceTool.getScreenWidth();
        if (transitionData.ratioInfos != null) {
            float ratio = transitionData.ratioInfos[transitionData.moveIndex];
            moveData.fullHeight = (int) (DeviceTool.getScreenWidth() / ratio);
        }

        // Only a fresh start schedules the enter animation. After recreation the deltas and scales
        // are not computed here, so the view stays at its layout position.
        if (savedInstance == null) {

            targetView.getViewTreeObserver()
                    .addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    // The listener is removed first, so measuring and animating
                                    // run once, on the first frame after layout.
                                    targetView.getViewTreeObserver()
                                            .removeOnPreDrawListener(this);
                                    int[] location = new int[2];
                                    targetView.getLocationOnScreen(location);

                                    moveData.fullscreen = transitionData.fullscreen;

                                    // Centers are compared rather than corners. For example,
                                    // source left 100 and width 200 give center 200; with a target
                                    // center at 540, deltaX is -340.
                                    int transitionX = transitionData.left +
                                            transitionData.width / 2;
                                    int transitionY = transitionData.top +
                                            transitionData.height / 2;

                                    int locationX = location[0] + targetView.getWidth() / 2;
                                    int locationY = location[1] + targetView.getHeight() / 2;

                                    moveData.deltaX = transitionX - locationX;
                                    moveData.deltaY = transitionY - locationY;

                                    // Ratio of source size to target size. It is the starting
                                    // scale of the equal-ratio enter and the end scale of its
                                    // exit; a zero-width target makes it Infinity.
                                    moveData.scaleX = (float) transitionData.width / targetView.getWidth();
                                    moveData.scaleY = (float) transitionData.height /
                                            targetView.getHeight();


                                    loadImage(moveData.view,activity);

                                    if (transitionData.isEqualRatio) {
                                        applyScaleAndTranslation(moveData);
                                        animateScaleAndTranslation(moveData, interpolator, listener);
                                    } else {
                                        applyTranslation(moveData);
                                        animateTranslationAndSize(moveData, interpolator, listener);
                                    }
                                    // Returning true lets this frame draw with the start values
                                    // already applied.
                                    return true;
                                }
                            });
        }
        return moveData;
    }


    private static void animateByViewPropertyAnimator(final MoveData data,
                                                      TimeInterpolator interpolator,int moveIndex, final Runnable task,
                                                      Animator.AnimatorListener listener) {
        final View targetView = data.view;
        final int duration = data.duration;

        // By default the exit target is the source position; in fullscreen mode the status bar
        // height is subtracted from the vertical offset.
        int targetViewX = data.deltaX;
        int targetViewY = data.deltaY - (data.fullscreen ?
                DeviceTool.getStatusBarHeightLegacy() : 0);

        float scaleX = data.scaleX;
        float scaleY = data.scaleY;

        // With a nonzero offset, the view moves to the center of moveInfos[moveIndex + offset]
        // instead, and that index must be valid or get throws.
        if(data.moveInfos != null && data.moveInfos.size() > 1 && moveIndex != 0){
            Rect next = data.moveInfos.get(data.moveIndex + moveIndex);
            int nextRectX  = (next.left + next.right) / 2;
            int nextRectY = (next.top + next.bottom) / 2;
            Rect last = data.moveInfos.get(data.moveIndex);
            int lastRectX  = (last.left + last.right) / 2;
            int lastRectY = (last.top + last.bottom) / 2;

            // Subtracting the delta from the last center recovers the target view's own center,
            // and subtracting that from the next center gives the translation needed. For example,
            // last 100, delta 40 and next 300 give 240.
            int lastOffX = lastRectX - data.deltaX;
            int lastOffY = lastRectY - data.deltaY;

            int nextOffX = nextRectX - lastOffX;
            int nextOffY = nextRectY - lastOffY;
            targetViewX = nextOffX;
            targetViewY = nextOffY;
        }

        ViewPropertyAnimator animator = targetView.animate();

        // The scale returns to the source ratio even when an offset picks a different rectangle.
        animator.setDuration(duration)
                .scaleX(scaleX)
                .scaleY(scaleY)
                .setInterpolator(interpolator)
                .translationX(targetViewX)
                .setListener(listener)
                .translationY(targetViewY);

        // The finish task is posted after the duration rather than tied to the animator, so it
        // runs whether or not the animation completes.
        targetView.postDelayed(task, duration);
    }


    private static void animateByValueAnimator(final MoveData data, TimeInterpolator interpolator,int moveIndex,
                                               final Runnable task, Animator.AnimatorListener listener) {
        final View view = data.view;
        final int duration = data.duration;


        int targetViewX = data.deltaX;
        int targetViewY = data.deltaY - (data.fullscreen ?
                DeviceTool.getStatusBarHeightLegacy() : 0);

        if(data.moveInfos != null && data.moveInfos.size() > 1 && moveIndex != 0){
            Rect next = data.moveInfos.get(data.moveIndex + moveIndex);
            int nextRectX  = (next.left + next.right) / 2;
            int nextRectY = (next.top + next.bottom) / 2;
            Rect last = data.moveInfos.get(data.moveIndex);
            int lastRectX  = (last.left + last.right) / 2;
            int lastRectY = (last.top + last.bottom) / 2;

            int lastOffX = lastRectX - data.deltaX;
            int lastOffY = lastRectY - data.deltaY;

            int nextOffX = nextRectX - lastOffX;
            int nextOffY = nextRectY - lastOffY;
            targetViewX = nextOffX;
            targetViewY = nextOffY;
        }

        // 初始化大小
        final int fromWidth = data.fullWidth;
        final int fromHeigh = data.fullHeight;
        final int toWidth = data.originWidth;
        final int toHeigh = data.originHeight;

        ValueAnimator animator = ValueAnimator
                .ofFloat(0, 1).setDuration(duration);
        animator.setInterpolator(interpolator);
        if (listener != null) {
            animator.addListener(listener);
        }

        final int finalTargetViewY = targetViewY;
        final int finalTargetViewX = targetViewX;
        animator.addUpdateListener(
                        new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float fraction = (Float) animation.getAnimatedValue();
                                // At fraction 1 only the task runs, so the last frame's size and
                                // translation are not applied before the activity finishes.
                                if (fraction == 1) {
                                    task.run();
                                } else {

                                    // With a ViewState from exitToState, scale eases back to 1 and
                                    // translation moves from the stored values toward the target.
                                    // Without one, translation grows from 0.
                                    if(data.viewState != null) {
                                        view.setScaleX(data.viewState.scaleX + (1 - data.viewState.scaleX) * fraction);
                                        view.setScaleY(data.viewState.scaleY + (1 - data.viewState.scaleY) * fraction);
                                        view.setTranslationX(data.viewState.translationX + (finalTargetViewX - data.viewState.translationX) * fraction);
                                        view.setTranslationY(data.viewState.translationY + (finalTargetViewY - data.viewState.translationY) * fraction);
                                    }else {
                                        view.setTranslationX(finalTargetViewX * fraction);
                                        view.setTranslationY(finalTargetViewY * fraction);
                                    }
                                    ViewGroup.LayoutParams layoutParams =
                                            view.getLayoutParams();
                                    if (layoutParams != null) {
                                        layoutParams.width = (int) (fromWidth +
                                                (toWidth - fromWidth) * fraction);
                                        layoutParams.height = (int) (fromHeigh +
                                                (toHeigh - fromHeigh) * fraction);
                                        view.requestLayout();
                                    }
                                }
                            }
                        });
        animator.start();
    }
}
