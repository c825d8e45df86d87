/*
 * Checks that WeatherPageCircleIndicator fills the dot of the current city and grows wider when an
 * extra new-card dot is wanted. setUp gives it a horizontal RecyclerView with three items and an
 * IIndicatorCount whose isNeedShowNewCard reads the test's newCard field. A test can therefore
 * flip that field and call relayout. draw measures unspecified, lays out and draws into a
 * bitmap-backed canvas. The helpers read the recorded circles through ShadowCanvas and turn their
 * x positions into dot indices.
 */
package com.dradenix.viewpagerindicator;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherPageCircleIndicatorTest {

    private WeatherPageCircleIndicator indicator;
    /**
     * The callback reads this field live, so changing it between draws changes the dot count
     * without building a new indicator.
     */
    private boolean newCard;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AppDelegate.init(activity.getApplicationContext(), false);
        RecyclerView cities = new RecyclerView(activity);
        cities.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        cities.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        indicator = new WeatherPageCircleIndicator(activity, null);
        indicator.setRecyclerView(cities);
        // as the weather tab answers: the new card has a dot of its own beside a located city
        indicator.setShowMainCard(new WeatherPageCircleIndicator.IIndicatorCount() {
            @Override
            public boolean isNeedShowNewCard() {
                return newCard;
            }

            @Override
            public boolean hasLocationCity() {
                return true;
            }
        });
    }

    private ShadowCanvas draw() {
        // UNSPECIFIED in both directions lets the indicator report its natural width, which the
        // first test compares before and after the extra dot.
        indicator.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        indicator.layout(0, 0, indicator.getMeasuredWidth(), indicator.getMeasuredHeight());
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 50, Bitmap.Config.ARGB_8888));
        indicator.draw(canvas);
        return shadowOf(canvas);
    }

    /** The distance from one dot to the next. */
    private static float step(ShadowCanvas canvas) {
        // Both helpers measure from circle 0, so a result of 2 means the circle lies two steps to
        // the right of the first recorded one.
        float step = canvas.getDrawnCircle(1).centerX - canvas.getDrawnCircle(0).centerX;
        // a page dot and its ring stand at the same place
        return step != 0 ? step : canvas.getDrawnCircle(2).centerX - canvas.getDrawnCircle(0).centerX;
    }

    /** The filled dot's place, counted in dots from the first one. */
    private static float filledDot(ShadowCanvas canvas) {
        float first = canvas.getDrawnCircle(0).centerX;
        // The last circle in the paint history is taken as the filled dot. For example, the first
        // at x 10, a step of 20 and the last at x 50 give (50 − 10) / 20 = 2.
        return (canvas.getDrawnCircle(canvas.getCirclePaintHistoryCount() - 1).centerX - first) / step(canvas);
    }

    @Test
    public void fillsTheDotOfTheShownCityAndMakesRoomForTheNewCard() {
        indicator.setCurrentItem(2);
        // With three cities and item 2, the filled dot is two steps from the first.
        assertEquals(2f, filledDot(draw()), 0.01f);
        int threeDots = indicator.getMeasuredWidth();

        newCard = true;
        indicator.relayout();
        ShadowCanvas canvas = draw();
        // After relayout with the new card wanted, the same item 2 lies three steps from the first
        // circle, one more than before.
        assertEquals(3f, filledDot(canvas), 0.01f);
        // The width grows by about one dot step, within 1 pixel.
        assertEquals(threeDots + step(canvas), indicator.getMeasuredWidth(), 1f);
    }

    @Test
    public void aShrunkListMovesTheFilledDotToTheLastCity() {
        indicator.setCurrentItem(2);
        newCard = false;
        draw();
        // Item 5 is beyond the three cities in the list.
        indicator.setCurrentItem(5);
        // the draw that finds the item beyond the list only moves it back
        draw();
        // Only the third draw is measured; by then the filled dot has come back to index 2, the
        // last city.
        assertEquals(2f, filledDot(draw()), 0.01f);
    }
}
