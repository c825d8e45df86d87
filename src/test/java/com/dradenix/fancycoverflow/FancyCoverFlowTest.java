/*
 * Checks FancyCoverFlow's per-child transformation and its scroll switch. The setup places three
 * 100 px covers in a 300 px wide frame with rotation off, selects the middle one and lets layout
 * run. `transformationOf` asks the widget directly for a child's static transformation, so the
 * alpha and scale it would draw with can be read. The scroll test compares a cover's left edge
 * before and after onScroll, with scrolling turned off and then on.
 */
package com.dradenix.fancycoverflow;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FancyCoverFlowTest {

    private FancyCoverFlow coverFlow;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        coverFlow = new FancyCoverFlow(activity, null);
        // as the widget configuration screen sets it up
        coverFlow.setMaxRotation(0);
        coverFlow.setUnselectedAlpha(0.5f);
        coverFlow.setUnselectedScale(0.4f);
        coverFlow.setAdapter(new FancyCoverFlowAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getCoverFlowItem(int index, View reused, ViewGroup parent) {
                // A recycled view is reused but always gets 100×100 layout parameters.
                View skin = reused != null ? reused : new View(parent.getContext());
                skin.setLayoutParams(new FancyCoverFlow.LayoutParams(100, 100));
                return skin;
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(coverFlow, new FrameLayout.LayoutParams(300, 100));
        activity.setContentView(root);
        coverFlow.setSelection(1);
        // Idling the looper lets layout run, so the selected view and its neighbours exist with
        // real positions.
        ShadowLooper.idleMainLooper();
    }

    private Transformation transformationOf(View child) {
        Transformation t = new Transformation();
        coverFlow.getChildStaticTransformation(child, t);
        return t;
    }

    @Test
    public void theMiddleCoverStandsFullAndItsNeighboursFadeAndShrinkWithTheirDistance() {
        View middle = coverFlow.getSelectedView();
        assertTrue(middle instanceof FancyCoverFlowItemWrapper);
        assertEquals(1f, transformationOf(middle).getAlpha(), 0.001f);

        View left = coverFlow.getChildAt(coverFlow.indexOfChild(middle) - 1);
        // half way out of the 200 px over which the effect acts: half the fade and the shrink
        float[] m = new float[9];
        Transformation t = transformationOf(left);
        t.getMatrix().getValues(m);
        // Half way gives alpha 1 − (1 − 0.5) × 0.5 = 0.75 and scale 1 − (1 − 0.4) × 0.5 = 0.7.
        assertEquals(0.75f, t.getAlpha(), 0.001f);
        assertEquals(0.7f, m[android.graphics.Matrix.MSCALE_X], 0.001f);
    }

    @Test
    public void withScrollingOffTheCoversStayWhereTheyAre() {
        coverFlow.setCanScroll(false);
        View middle = coverFlow.getSelectedView();
        int left = middle.getLeft();
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 50, 0);
        MotionEvent move = MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 50, 0);
        // With scrolling off, onScroll still reports the gesture as handled but moves nothing.
        assertTrue(coverFlow.onScroll(down, move, 100, 0));
        assertEquals(left, middle.getLeft());

        coverFlow.setCanScroll(true);
        // The same gesture, 100 px to the left, now shifts the covers left.
        coverFlow.onScroll(down, move, 100, 0);
        assertTrue(middle.getLeft() < left);
    }
}
