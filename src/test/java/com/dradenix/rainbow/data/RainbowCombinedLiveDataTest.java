/*
 * Feeds RainbowCombinedLiveData its three sources by hand through onForecast, onPictures and
 * onShare, then idles the main looper so posted values land before getValue is read. page builds a
 * picture page with the given cursor, is_more set to 1 and one picture per id. The first test
 * checks that nothing is published until all three sources have answered, and what the merged data
 * holds. The second checks that a further page replaces the pictures.
 */
package com.dradenix.rainbow.data;

import android.os.Looper;

import com.dradenix.http.rainbow.RainbowForecast;
import com.dradenix.http.snsforum.entity.RainbowPicList;
import com.dradenix.http.weather.entity.MainShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rainbow page's combined data: nothing is shown until the forecast, the first picture page
 * and the share texts have all answered; invalid rainbows are dropped; a further picture page
 * replaces the pictures shown.
 */
@RunWith(RobolectricTestRunner.class)
public class RainbowCombinedLiveDataTest {

    private static RainbowPicList page(String cursor, long... ids) {
        RainbowPicList list = new RainbowPicList();
        list.page_cursor = cursor;
        list.is_more = 1;
        list.picture_list = new ArrayList<>();
        for (long id : ids) {
            RainbowPicList.RainbowPic pic = new RainbowPicList.RainbowPic();
            pic.picture_id = id;
            list.picture_list.add(pic);
        }
        return list;
    }

    @Test
    public void theFirstPublishWaitsForAllThreeAnswersAndKeepsOnlyValidRainbows() {
        RainbowCombinedLiveData live = new RainbowCombinedLiveData();
        RainbowForecast forecast = new RainbowForecast();
        RainbowForecast.Rainbow valid = new RainbowForecast.Rainbow();
        valid.cityName = "北京";
        // One rainbow with a city name and one left at its defaults; the published data keeps one
        // of the two.
        forecast.rainbows = Arrays.asList(valid, new RainbowForecast.Rainbow());
        live.onForecast(forecast, true);
        live.onPictures(page("c1", 1, 2), false);
        shadowOf(Looper.getMainLooper()).idle();
        // The forecast and the pictures alone publish nothing.
        assertNull(live.getValue());

        MainShare share = new MainShare();
        // The null title is dropped, leaving only the first one.
        share.titles = Arrays.asList("看彩虹", null);
        share.order = "2";
        live.onShare(share);
        shadowOf(Looper.getMainLooper()).idle();
        RainbowCombinedData data = live.getValue();
        assertTrue(data.getRefresh());
        assertEquals(1, data.getRainbows().size());
        assertEquals(2, data.getPictures().size());
        assertEquals(Arrays.asList("看彩虹"), data.getShareTitles());
        assertEquals("c1", data.getPageCursor());
        // getPicCount is 1 after one onPictures call here, and 2 after two calls in the next test.
        assertEquals(1, data.getPicCount());
    }

    @Test
    public void aFurtherPageIsPublishedAtOnceInPlaceOfThePicturesShown() {
        RainbowCombinedLiveData live = new RainbowCombinedLiveData();
        // A null forecast and a null share still count as answers, since the pictures that follow
        // do get published.
        live.onForecast(null, false);
        live.onShare(null);
        live.onPictures(page("c1", 1, 2), false);
        // The page flagged true replaces the first page's two pictures with its single one, and
        // its cursor takes over.
        live.onPictures(page("c2", 3), true);
        shadowOf(Looper.getMainLooper()).idle();
        RainbowCombinedData data = live.getValue();
        assertEquals(1, data.getPictures().size());
        assertEquals(3L, data.getPictures().get(0).picture_id);
        assertEquals("c2", data.getPageCursor());
        assertEquals(2, data.getPicCount());
    }
}
