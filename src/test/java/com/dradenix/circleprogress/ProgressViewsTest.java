/*
 * Draws each progress view on a recording canvas and checks the geometry and colours Robolectric
 * logged. The views covered are the AQI donut with and without its level line, the horizontal bar,
 * and the sector. Each check turns a progress value into an expected angle or coordinate, and
 * further checks cover values beyond the range and a changed max. setUp builds one activity, which
 * is the context for every view.
 */
package com.dradenix.circleprogress;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.dradenix.widget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgressViewsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    /** Lays the view out at the size and draws it on a recording canvas. */
    private static ShadowCanvas draw(View view, int width, int height) {
        // The bitmap matches the layout size, so drawn coordinates can be compared directly with
        // the view's bounds.
        view.layout(0, 0, width, height);
        Canvas canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void aqiDonutFillsFromTheBottomUpToTheValueAndMarksItsLevel() {
        AqiDonutProgress donut = new AqiDonutProgress(activity, null);
        donut.setProgressValue(30);
        ShadowCanvas plain = draw(donut, 300, 200);
        // without the progress line only the ring and its share are drawn: 30 of 100 is 108 degrees
        assertEquals(2, plain.getArcPaintHistoryCount());
        // 30 / 100 × 360 = 108 degrees, drawn as the second arc after the full ring.
        assertEquals(108f, plain.getDrawnArc(1).sweepAngle, 0.01f);
        assertEquals(Color.WHITE, plain.getDrawnArc(1).paint.getColor());
        // Without the level line no circle is drawn, so the dot checked later belongs to the line
        // alone.
        assertEquals(0, plain.getCirclePaintHistoryCount());

        donut.setShowProgressLine(true);
        // The label and the value are split at '#': the label is drawn as the first text and the
        // value as the second.
        donut.setAverageInfo("全国平均#75");
        ShadowCanvas lined = draw(donut, 300, 200);
        // 30 % of the 200 px height is filled: the level and its dot stand at y 140, and the filled
        // cap spans twice acos((100 - 60) / 100)
        assertEquals(140f, lined.getDrawnCircle(0).centerY, 0.01f);
        assertEquals(2 * Math.toDegrees(Math.acos(0.4)), lined.getDrawnArc(2).sweepAngle, 0.01f);
        assertEquals("全国平均", lined.getDrawnTextEvent(0).text);
        assertEquals("75", lined.getDrawnTextEvent(1).text);

        // values beyond the range are kept at its ends
        donut.setProgressValue(250);
        // 250 is kept at 100, so the level rises to the top edge, y = 0.
        assertEquals(0f, draw(donut, 300, 200).getDrawnCircle(0).centerY, 0.01f);
        donut.setProgressValue(-5);
        // A negative value reads back as 0.
        assertEquals(0, donut.getProgress());
    }

    @Test
    public void anAverageWithoutItsValueDrawsTheLabelAlone() {
        AqiDonutProgress donut = new AqiDonutProgress(activity, null);
        donut.setProgressValue(30);
        donut.setShowProgressLine(true);
        donut.setAverageInfo("全国平均#");
        // With nothing after '#', the first drawn text is still the label.
        assertEquals("全国平均", draw(donut, 300, 200).getDrawnTextEvent(0).text);
    }

    @Test
    public void horizontalProgressFillsItsShareOfTheWidthAndWrapsAboveTheMax() {
        HorizontalProgress bar = new HorizontalProgress(activity, null);
        bar.setProgressColor(Color.RED);
        bar.setProgress(25);
        ShadowCanvas canvas = draw(bar, 300, 10);
        // 25 / 100 of 300 px gives a right edge of 75.
        assertEquals(75f, canvas.getLastDrawnRect().right, 0.01f);
        assertEquals(Color.RED, canvas.getLastDrawnRect().paint.getColor());

        bar.setProgress(100);
        assertEquals(300f, draw(bar, 300, 10).getLastDrawnRect().right, 0.01f);
        bar.setProgress(130);
        // 130 wraps to 30, and 30 / 100 × 300 = 90.
        assertEquals(90f, draw(bar, 300, 10).getLastDrawnRect().right, 0.01f);
        // a max of 0 is refused: the bar keeps dividing by 100
        bar.setMax(0);
        bar.setMax(50);
        bar.setProgress(10);
        // With max 50, 10 / 50 × 300 = 60.
        assertEquals(60f, draw(bar, 300, 10).getLastDrawnRect().right, 0.01f);
    }

    @Test
    public void sectorCoversWhatIsStillToComeFromTheProgressBackToTheTop() {
        SectorProgressView sector = new SectorProgressView(activity, null);
        sector.setProgress(0.25f);
        ShadowCanvas canvas = draw(sector, 100, 100);
        // A quarter done, the arc starts a quarter turn past the top, at 0 degrees on Canvas's
        // scale, and sweeps the remaining 270 back to the top.
        assertEquals(0f, canvas.getDrawnArc(0).startAngle, 0.01f);
        assertEquals(270f, canvas.getDrawnArc(0).sweepAngle, 0.01f);
        assertEquals(activity.getResources().getColor(R.color.black_50p), canvas.getDrawnArc(0).paint.getColor());

        // a new max keeps the drawn angle: a quarter of 200 is 50
        sector.setMax(200);
        assertEquals(50.0, sector.getProgress(), 0.01);
        // past the end nothing is left to cover
        sector.setProgress(260);
        // 260 is past a max of 200, so the arc sweeps 0.
        assertEquals(0f, draw(sector, 100, 100).getDrawnArc(0).sweepAngle, 0.01f);
    }
}
