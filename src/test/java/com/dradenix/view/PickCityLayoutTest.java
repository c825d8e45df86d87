/*
 * Builds a PickCityLayout by hand inside a plain activity, gives it a 30-pixel top padding and one
 * city label, lays it out at 300 by 700 and draws it onto a bitmap canvas. The Robolectric canvas
 * shadow records each draw call. The test reads the last rectangle drawn, to check where the fade
 * lands and that it uses a gradient, and the last text drawn, to check the label.
 */
package com.dradenix.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickCityLayoutTest {

    @Test
    public void laysItsFadeOverTheCitiesBelowItsTopPadding() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PickCityLayout layout = new PickCityLayout(activity, null);
        layout.setPadding(0, 30, 0, 0);
        TextView city = new TextView(activity);
        city.setText("上海");
        layout.addView(city);
        // A spec of 0 is UNSPECIFIED with size 0 for both sides; the layout call that follows sets
        // the bounds to 300 by 700 regardless.
        layout.measure(0, 0);
        layout.layout(0, 0, 300, 700);

        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 700, Bitmap.Config.ARGB_8888));
        layout.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // the fade comes last, over the children
        ShadowCanvas.RectPaintHistoryEvent fade = drawn.getLastDrawnRect();
        // The fade runs from the top padding, 30, down to the full height of 700 and across the
        // full width of 300.
        assertEquals(30f, fade.top, 0f);
        assertEquals(700f, fade.bottom, 0f);
        assertEquals(300f, fade.right, 0f);
        assertTrue(fade.paint.getShader() instanceof LinearGradient);
        // getTextHistoryCount() - 1 indexes the last text drawn, the child label painted before
        // the fade.
        assertEquals("上海", drawn.getDrawnTextEvent(drawn.getTextHistoryCount() - 1).text);
    }
}
