/*
 * Spine skeleton actor that shifts away from its first recorded position as the device tilts.
 * updateTilt clamps both tilt values and ignores changes of 0.1 or less on both axes. It then
 * offsets the position by tilt/7.7 times a speed for that direction, times speedScale, times a
 * progress value that ramps from 0 to 1 over the first 41 accepted updates.
 */
package com.dradenix.dorsaren.actor;

import android.graphics.PointF;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.utils.SkeletonActor;
import com.dradenix.tool.log.MJLogger;

public class GravityActor extends SkeletonActor implements IGravityActor {

    /**
     * Length of the ramp in accepted updates; frameCount is compared to it as a float.
     */
    private float durationFrames = 40;
    private float posSpeedX;
    private float posSpeedY;
    private float negSpeedX;
    private float negSpeedY;
    private float speedScale;

    private int frameCount = 0;
    private PointF position;  // 记录初始坐标
    private double lastTiltX;
    private double lastTiltY;
    private long startTime;

    public GravityActor(SkeletonRenderer renderer, Skeleton skeleton, AnimationState state, float xSpeed, float xNegSpeed, float ySpeed, float yNegSpeed, float acSpeedScale) {
        super(renderer, skeleton, state);
        posSpeedX = xSpeed;
        posSpeedY = ySpeed;
        negSpeedX = xNegSpeed;
        negSpeedY = yNegSpeed;
        speedScale = acSpeedScale;
    }

    // 每次刷新`tilt`时计数，设定当前帧的占比，由于instance并不会一直被销毁创建，所以frameCount是不断积累的
    private float computeProgress() {
        // Marks the time of the first accepted update and logs the elapsed milliseconds when the
        // ramp reaches its end.
        if (frameCount == 0){
            startTime = System.currentTimeMillis();
        }else if (frameCount == durationFrames){
            long time = System.currentTimeMillis() - startTime;
            MJLogger.logDebug("GravityActor","time: " + time);
        }

        if (frameCount > durationFrames){
            return 1;
        }
        // Example: the 11th accepted update has frameCount 10, giving 10/40 = 0.25; from the 41st
        // on, progress is 1.
        float progress = frameCount / durationFrames;
        frameCount++;

        return progress;
    }

    @Override
    public void updateTilt(double tiltX, double tiltY) {
        tiltX = clampTilt(tiltX);
        tiltY = clampTilt(tiltY - 5);// 减去约5度的倾角偏移

        // Deadband: the new tilt is kept and applied only if either axis moved by more than 0.1
        // after clamping.
        if (Math.abs(tiltX - lastTiltX) > 0.1f || Math.abs(tiltY - lastTiltY) > 0.1f) {
            lastTiltX = tiltX;
            lastTiltY = tiltY;
        } else {
            return;
        }

        if (position == null) {
            position = new PointF(getX(), getY());
        }

        float progress = computeProgress();

        // Example: tiltX 3.85 with posSpeedX 20, progress 1 and speedScale 1 gives x + 0.5 * 20 =
        // x + 10. A tilt of zero or less uses the negative-direction speed.
        setPosition((float) (position.x + (tiltX / 7.7f) * (tiltX > 0 ? posSpeedX : negSpeedX) * progress * speedScale),
                (float) (position.y + (tiltY / 7.7f) * (tiltY > 0 ? posSpeedY : negSpeedY) * progress * speedScale));


    }

    /**
     * Values above 10 become 0 instead of being clamped; all others are limited to [-7.7, 7.7].
     * Example: 9 gives 7.7, 11 gives 0 and -20 gives -7.7.
     */
    private double clampTilt(double tiltX) {
        if (tiltX > 10) {
            return 0;
        }
        if (tiltX < -7.7f) {
            tiltX = -7.7f;
        } else if (tiltX > 7.7f) {
            tiltX = 7.7f;
        }
        return tiltX;
    }
}
