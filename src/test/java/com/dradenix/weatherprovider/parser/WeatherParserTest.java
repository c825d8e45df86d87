/*
 * Robolectric tests for WeatherParser.parseWeather, which copies a protobuf GarveNia.Weather
 * answer into a Weather and returns whether that succeeded, and for Weather.merge, which folds a
 * newer parsed Weather into an older one. The detail helper builds a full city detail, so each
 * test can compare parsed fields against known numbers. Merge is only checked on objects that
 * parseWeather has filled first.
 */
package com.dradenix.weatherprovider.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradenix.weather.bean.protobuf.GarveNia;
import com.dradenix.weatherprovider.data.Weather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherParserTest {

    /**
     * Builds a detail with temperature 26, a high of 31 and a low of 19, AQI 62 at level 2, and
     * one alert with a single notice of 3. Callers set the city id and name, which the failure
     * test varies.
     */
    private static GarveNia.Weather.Detail.Builder detail(long cityId, String name) {
        return GarveNia.Weather.Detail.newBuilder().setCityId(cityId).setCityName(name)
                .setCondition(GarveNia.Weather.Detail.Condition.newBuilder().setTemperature(26).setCondition("晴"))
                .setForecast(GarveNia.Weather.Detail.ForecastDayList.newBuilder()
                        .addForecastDay(GarveNia.Weather.Detail.ForecastDayList.ForecastDay.newBuilder()
                                .setTemperatureHigh(31).setTemperatureLow(19)))
                .setAqi(GarveNia.Weather.Detail.AQI.newBuilder().setValue(62).setLevel(2))
                .setAlertList(GarveNia.Weather.Detail.AlertList.newBuilder()
                        .addAlert(GarveNia.Weather.Detail.AlertList.Alert.newBuilder().setName("高温黄色预警").addNotices(3)));
    }

    @Test
    public void fillsTheWeatherOfTheFirstDetail() {
        GarveNia.Weather answer = GarveNia.Weather.newBuilder().setCode(0)
                .addDetail(detail(101, "北京")).addDetail(detail(102, "上海")).build();
        Weather weather = new Weather();

        // Only the first of the two details is used: Beijing with id 101, not Shanghai.
        assertTrue(WeatherParser.parseWeather(answer, weather));
        assertEquals("北京", weather.mDetail.mCityName);
        assertEquals(26, weather.mDetail.mCondition.mTemperature);
        assertEquals(31, weather.mDetail.mForecastDayList.mForecastDay.get(0).mTemperatureHigh);
        assertEquals(62, weather.mDetail.mAqi.mValue);
        // An AQI with a value of 62 must not count as empty.
        assertFalse(weather.mDetail.mAqi.isEmpty());
        assertEquals("高温黄色预警", weather.mDetail.mAlertList.mAlert.get(0).mName);
        assertEquals(Integer.valueOf(3), weather.mDetail.mAlertList.mAlert.get(0).mNotices.get(0));
    }

    @Test
    public void anAnswerWithoutCityIsAFailure() {
        // Three rejected answers: no detail at all, a city id of 0, and an empty city name. Each
        // returns false.
        assertFalse(WeatherParser.parseWeather(GarveNia.Weather.newBuilder().setCode(0).build(), new Weather()));
        assertFalse(WeatherParser.parseWeather(GarveNia.Weather.newBuilder().addDetail(detail(0, "北京")).build(), new Weather()));
        assertFalse(WeatherParser.parseWeather(GarveNia.Weather.newBuilder().addDetail(detail(101, "")).build(), new Weather()));
    }

    @Test
    public void mergeKeepsSectionsTheNewAnswerLacks() {
        Weather old = new Weather();
        WeatherParser.parseWeather(GarveNia.Weather.newBuilder().addDetail(detail(101, "北京")).build(), old);
        Weather fresh = new Weather();
        // The fresh answer has only a condition of 20 degrees, with no forecast, AQI or alert.
        WeatherParser.parseWeather(GarveNia.Weather.newBuilder().addDetail(GarveNia.Weather.Detail.newBuilder()
                .setCityId(101).setCityName("北京")
                .setCondition(GarveNia.Weather.Detail.Condition.newBuilder().setTemperature(20))).build(), fresh);

        old.merge(fresh);

        // After the merge the condition takes the fresh 20, while the alert list and AQI 62 remain
        // from the old detail.
        assertEquals(20, old.mDetail.mCondition.mTemperature);
        assertEquals(1, old.mDetail.mAlertList.mAlert.size());
        assertEquals(62, old.mDetail.mAqi.mValue);
    }

    @Test
    public void aForcedSplashListBringsItsSplashes() {
        Weather old = new Weather();
        WeatherParser.parseWeather(GarveNia.Weather.newBuilder().addDetail(detail(101, "北京")).build(), old);
        Weather fresh = new Weather();
        // The fresh answer adds a splash list with force update 1 and one splash; the old answer
        // had none.
        WeatherParser.parseWeather(GarveNia.Weather.newBuilder().addDetail(detail(101, "北京"))
                .setSplashList(GarveNia.Weather.SplashList.newBuilder().setForceUpdate(1)
                        .addSplash(GarveNia.Weather.SplashList.Splash.newBuilder().setName("元宵"))).build(), fresh);

        old.merge(fresh);

        // The merge brings in the fresh list, which holds one splash.
        assertEquals(1, old.mSplashList.mSplash.size());
        assertEquals("元宵", old.mSplashList.mSplash.get(0).mName);
    }
}
