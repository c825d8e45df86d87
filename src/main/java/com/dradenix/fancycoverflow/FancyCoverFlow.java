/*
 * Gallery subclass that gives every child a cover-flow look by computing a static transformation
 * from the child's distance to the centre. That distance is scaled into the range -1 to 1 over the
 * action distance and drives three effects in order: an alpha fade, a Y-axis rotation with a
 * Camera, and scaling about a pivot set by the scale-down gravity. Attributes are read from XML
 * once in the constructors and can be changed later through setters. Children must be
 * FancyCoverFlowItemWrapper views, which FancyCoverFlowAdapter guarantees.
 */
package com.dradenix.fancycoverflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import com.dradenix.widget.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The FancyCoverFlow is a modified {@link Gallery} that creates the illusion of
 * a cover flow. This is done by applying rotation, alpha and scale to the
 * children of this {@link Gallery}. Moreover touch based scrolling can be
 * disabled by calling {@link #setCanScroll(boolean)}.
 */
public class FancyCoverFlow extends Gallery {

	/**
	 * One Camera is reused for every child; save and restore around each rotation keep one child's
	 * rotation from carrying into the next.
	 */
	private Camera mCamera;

	/**
	 * Atomic, so setCanScroll can flip it from any thread while the touch handlers read it.
	 */
	private AtomicBoolean mCanScroll = new AtomicBoolean(true);

	// Attributes
	private int mAction_Distance;
	/**
	 * These initial values are replaced by the defaults in readAttributes, so mMaxRotation ends up
	 * 45, not 75, when the XML sets nothing.
	 */
	private float mUnselectedAlpha = 0.5f;
	private int mMaxRotation = 75;
	private float mScale_Down_Gravity = 0.5f;
	private float mUnselectedSaturation;
	private float mUnselectedScale;

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCamera();
		readAttributes(attrs);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCamera();
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FancyCoverFlow);
		try {
			// Integer.MAX_VALUE is a marker meaning the action distance is derived from widths
			// rather than given in pixels.
			mAction_Distance = a.getInteger(R.styleable.FancyCoverFlow_actionDistance, Integer.MAX_VALUE);
			// 1.0 puts the scaling pivot on the child's bottom edge, and 0.5 puts it at the
			// vertical centre.
			mScale_Down_Gravity = a.getFloat(R.styleable.FancyCoverFlow_scaleDownGravity, 1.0f);
			mMaxRotation = a.getInteger(R.styleable.FancyCoverFlow_maxRotation, 45);
			mUnselectedAlpha = a.getFloat(R.styleable.FancyCoverFlow_unselectedAlpha, 0.3f);
			mUnselectedSaturation = a.getFloat(R.styleable.FancyCoverFlow_unselectedSaturation, 0.0f);
			mUnselectedScale = a.getFloat(R.styleable.FancyCoverFlow_unselectedScale, 0.75f);
		} finally {
			a.recycle();
		}
	}

	private void initCamera() {
		mCamera = new Camera();
		// Zero spacing lets the scaled and rotated items sit edge to edge.
		setSpacing(0);
	}

	public int getActionDistance() {
		return mAction_Distance;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {

		// The cast throws ClassCastException if the adapter supplies views that are not wrappers.
		final FancyCoverFlowItemWrapper coverFlowItem = (FancyCoverFlowItemWrapper) child;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Marking the wrapper dirty makes its dispatchDraw run again, so its buffer is redrawn
			// with the child's current content.
			coverFlowItem.invalidate();
		}

		final int coverFlowWidth = getWidth();
		final int coverFlowCenter = coverFlowWidth / 2;
		final int childWidth = coverFlowItem.getWidth();
		final int childHeight = coverFlowItem.getHeight();
		final int childCenter = coverFlowItem.getLeft() + childWidth / 2;
		int halfWidth = 0;
		// In the marker case, a 1000 px wide view with a 200 px child gives halfWidth = (1000 +
		// 200) / 2 = 600.
		if (mAction_Distance == Integer.MAX_VALUE) {
			halfWidth = (int) ((coverFlowWidth + childWidth) / 2f);
		} else {
			halfWidth = mAction_Distance;
		}

		// offset of the child from the center, clamped to [-1, 1]
		float rotationAngle = 1.0f / halfWidth * (childCenter - coverFlowCenter);

		// Continuing the example, a child whose left edge is at 700 has its centre at 800, 300 px
		// right of centre, so rotationAngle is 300 / 600 = 0.5. Children farther away than
		// halfWidth clamp to ±1.
		rotationAngle = Math.max(rotationAngle, -1);
		rotationAngle = Math.min(rotationAngle, 1);

		// Clearing resets alpha to 1 and the matrix to identity, so any effect switched off below
		// leaves the child untouched.
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);

		// AlphaRate
		if (mUnselectedAlpha != 1) {
			// Alpha is linear from 1 at the centre to mUnselectedAlpha at the edge: with 0.3 and
			// an angle of 0.5 it is (0.3 - 1) × 0.5 + 1 = 0.65.
			final float alphaAmount = (mUnselectedAlpha - 1) * Math.abs(rotationAngle) + 1;
			t.setAlpha(alphaAmount);
		}

		final Matrix imageMatrix = t.getMatrix();

		// RotationRate
		if (mMaxRotation != 0) {
			mCamera.save();
			// The sign flip makes children on the right turn the opposite way from those on the
			// left; with 45 and 0.5 the value is -22, after truncating -22.5.
			final int rotation = (int) (-rotationAngle * mMaxRotation);
			mCamera.rotateY(rotation);
			// getMatrix overwrites the transformation's matrix, so the rotation has to come before
			// the scale steps that follow.
			mCamera.getMatrix(imageMatrix);
			mCamera.restore();
		}
		// unSelectedScaleRate
		if (mUnselectedScale != 1) {
			// Scale uses the same interpolation as alpha, so 0.75 and 0.5 give 0.875. The
			// translations before and after make the scale happen about the point (half width,
			// height × gravity) instead of the top-left corner.
			final float scale = (mUnselectedScale - 1) * Math.abs(rotationAngle) + 1;
			final float xpadding = childWidth / 2.0f;
			final float ypadding = childHeight * mScale_Down_Gravity;
			imageMatrix.preTranslate(-xpadding, -ypadding);
			imageMatrix.postScale(scale, scale);
			imageMatrix.postTranslate(xpadding, ypadding);
		}

		// Returning true tells Gallery to apply the transformation to this child.
		return true;
	}

	public int getMaxRotation() {
		return mMaxRotation;
	}

	public float getScaleDownGravity() {
		return mScale_Down_Gravity;
	}

	public float getUnselectedAlpha() {
		return mUnselectedAlpha;
	}

	public float getUnselectedSaturation() {
		return mUnselectedSaturation;
	}

	public float getUnselectedScale() {
		return mUnselectedScale;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// When scrolling is disabled the gesture is reported as handled, so the Gallery never
		// moves.
		if (mCanScroll.get())
			return super.onFling(e1, e2, velocityX, velocityY);
		else
			return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (mCanScroll.get())
			return super.onScroll(e1, e2, distanceX, distanceY);
		else
			return true;
	}


	/**
	 * The actionDistance is the distance (in px) from the center over which
	 * the alpha, rotation and scale effects are applied. With
	 * {@link Integer#MAX_VALUE} half of the combined widths of this view and
	 * the child is used.
	 */
	public void setActionDistance(int actionDistance) {
		this.mAction_Distance = actionDistance;
	}

	/**
	 * This controls whether or not the {@link FancyCoverFlow} should handle
	 * touch scrolling.
	 * 
	 * @param canScroll
	 *            If set to true flings and scrolls are passed on to the
	 *            {@link Gallery}, else they are consumed straight away.
	 */
	public void setCanScroll(boolean canScroll) {
		mCanScroll.set(canScroll);
	}


	/**
	 * This defines the maximum degree to which the views in the
	 * {@link FancyCoverFlow} can be rotated. Using a {@link Camera} the views
	 * outside of the focused one is rotated.
	 */
	public void setMaxRotation(int maxRotation) {
		this.mMaxRotation = maxRotation;
	}

	public void setScaleDownGravity(float scaleDownGravity) {
		this.mScale_Down_Gravity = scaleDownGravity;
	}

	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		super.setUnselectedAlpha(unselectedAlpha);
		// Stored as well as passed to Gallery, because the static transformation reads this copy.
		this.mUnselectedAlpha = unselectedAlpha;
	}

	public void setUnselectedSaturation(float unselectedSaturation) {
		this.mUnselectedSaturation = unselectedSaturation;
	}

	public void setUnselectedScale(float unselectedScale) {
		this.mUnselectedScale = unselectedScale;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);
	}

	/**
	 * Layout parameters for the children of a {@link FancyCoverFlow}.
	 */
	public static class LayoutParams extends android.widget.Gallery.LayoutParams {

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
