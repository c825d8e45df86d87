/*
 * Searches the bundled city database through LocalCityDBHelper by Chinese name, by pinyin and by
 * province. It also checks that unknown keys, keys with a leading space and keys with quote
 * characters find nothing, and that the hot city list starts with Beijing. AppDelegate is
 * initialised before each test, ahead of any helper being built.
 */
package com.dradenix.areamanagement.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.dradenix.http.ugc.bean.CitySearchResultData;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalCityDBHelperTest {

    @Before
    public void setUp() {
        AppDelegate.init(RuntimeEnvironment.getApplication(), false);
    }

    private static List<String> names(List<CitySearchResultData> results) {
        List<String> names = new ArrayList<>();
        for (CitySearchResultData r : results) {
            names.add(r.name);
        }
        return names;
    }

    @Test
    public void findsCitiesByNamePinyinAndProvince() {
        LocalCityDBHelper db = new LocalCityDBHelper(RuntimeEnvironment.getApplication());

        List<CitySearchResultData> byName = db.searchCities("成都");
        assertEquals(1, byName.size());
        // A result carries the city id and province name as well as the city name.
        assertEquals(301, byName.get(0).id);
        assertEquals("四川", byName.get(0).pname);

        assertEquals(names(db.searchCities("hangzhou")), List.of("杭州"));
        // A province key matches several cities, so only inclusion is checked, not order or count.
        assertTrue(names(db.searchCities("广东")).containsAll(List.of("广州", "深圳", "珠海")));
    }

    @Test
    public void unknownOrBlankKeyFindsNothing() {
        LocalCityDBHelper db = new LocalCityDBHelper(RuntimeEnvironment.getApplication());

        assertTrue(db.searchCities("东京").isEmpty());
        // A leading space is not trimmed: the key must match as given.
        assertTrue(db.searchCities(" 北京").isEmpty());
        // Quote characters in the key must not widen the match: the result stays empty.
        assertTrue(db.searchCities("x' OR '1'='1").isEmpty());
    }

    @Test
    public void hotCitiesComeFromTheBundledDatabase() {
        LocalCityDBHelper db = new LocalCityDBHelper(RuntimeEnvironment.getApplication());

        assertEquals("北京", db.getHotCities().get(0).cityName);
    }
}
