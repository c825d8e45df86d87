/*
 * Draws a CircleBoundTextView on a bitmap and reads the arcs Robolectric recorded. The test checks
 * the half circles that round off its pill and confirms that a touch switches their colour to the
 * pressed one until release.
 */
package com.dradenix.circlebound;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CircleBoundTextViewTest {

    /**
     * Each call draws on a fresh canvas, so arc indices count from 0 within that single draw.
     */
    private static ShadowCanvas draw(CircleBoundTextView view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void aPillBehindTheCityNameTakesThePressedColourWhileTouched() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CircleBoundTextView city = new CircleBoundTextView(activity);
        city.setText("北京");
        city.setColors(0xFF3399FF, 0xFF1166CC);
        // At 200 by 40 the left cap's oval spans x 0 to 40 and the right cap's starts at 200 − 40
        // = 160, which are the values checked below.
        city.layout(0, 0, 200, 40);

        ShadowCanvas pill = draw(city);
        // two half circles as wide as the height close the pill at either end
        assertEquals(90f, pill.getDrawnArc(0).startAngle, 0f);
        assertEquals(40f, pill.getDrawnArc(0).oval.right, 0f);
        assertEquals(270f, pill.getDrawnArc(1).startAngle, 0f);
        assertEquals(160f, pill.getDrawnArc(1).oval.left, 0f);
        assertEquals(0xFF3399FF, pill.getDrawnArc(0).paint.getColor());

        long t = SystemClock.uptimeMillis();
        // A press inside the view, at (50, 20), turns the fill to the second colour given to
        // setColors.
        city.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
        assertEquals(0xFF1166CC, draw(city).getDrawnArc(0).paint.getColor());
        // The release, 50 ms after the press, brings back the first colour.
        city.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 20, 0));
        assertEquals(0xFF3399FF, draw(city).getDrawnArc(0).paint.getColor());
    }
}
