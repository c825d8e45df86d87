package com.dradenix.stub.routes;

import com.dradenix.stub.StubServer;
import com.dradenix.weather.bean.protobuf.GarveNia;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in endpoints of the weather data and cities part: the weather answer (data/detail, the
 * GarveNia protobuf built from stubs/data/weather/cities.json for the city the request names, by
 * id or, for the located city, the one nearest its position, with the clips of its spoken
 * forecast, the avatar's words and each day's car-number restriction), the city search, the hot cities,
 * the server location (a cell from the data file's cells, or the city nearest a position) and the
 * device registration that the weather update does first, and the IP location (the city of the
 * data file's "ips" network that holds the asked or the calling address), and the service cards of
 * the home page and its drawer (weather/get_wcards) and of the weather page's list
 * (weather/get_weather_cards), judged from the asked city's weather.
 */
public class WeatherRoutes {
    private static final Map<String, String> sDevices = new ConcurrentHashMap<>();
    private static final AtomicLong sNextUdid = new AtomicLong(100001);
    /** Domain 0 of the answer: where the spoken forecast's clips are fetched, the name appended (SettingsRoutes). */
    static final String VOICE_DOMAIN = "https://cdn.api.dradenix.com/voice/clip?name=";

    public static void register(StubServer s) {
        s.route("data/detail", WeatherRoutes::detail);
        s.route("city/search", WeatherRoutes::search);
        s.route("city/hot_list", request -> hotCities());
        s.route("user/register/android", WeatherRoutes::registerDevice);
        s.route("location/json/query", WeatherRoutes::locate);
        s.route("v3/ip", WeatherRoutes::ipLocate);
        s.route("weather/get_wcards", WeatherRoutes::cards);
        s.route("weather/get_weather_cards", WeatherRoutes::serviceCards);
    }

    static JsonObject data() throws IOException {
        byte[] bytes = Files.readAllBytes(Paths.get("stubs", "data", "weather", "cities.json"));
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The request's parameters: a JSON body, a form body, or the query. */
    static JsonObject params(StubServer.Request request) {
        JsonObject params = new JsonObject();
        request.query.forEach(params::addProperty);
        String body = request.bodyText().trim();
        if (body.startsWith("{")) {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            json.entrySet().forEach(e -> params.add(e.getKey(), e.getValue()));
            if (json.has("params") && json.get("params").isJsonObject()) {
                json.getAsJsonObject("params").entrySet().forEach(e -> params.add(e.getKey(), e.getValue()));
            }
        } else if (!body.isEmpty()) {
            StubServer.parseQuery(body).forEach(params::addProperty);
        }
        return params;
    }

    private static StubServer.Response detail(StubServer.Request request) throws IOException {
        JsonObject params = params(request);
        JsonElement cityParam = params.get("city");
        if (cityParam != null && cityParam.isJsonPrimitive()) {
            cityParam = JsonParser.parseString(cityParam.getAsString());
        }
        GarveNia.Weather.Builder answer = GarveNia.Weather.newBuilder()
                .setUpdatetime(System.currentTimeMillis()).setLanguage("CN");
        if (cityParam == null || !cityParam.isJsonArray() || ((JsonArray) cityParam).size() == 0) {
            return proto(answer.setCode(2).setMessage("请求中没有城市").build());
        }
        JsonObject wanted = ((JsonArray) cityParam).get(0).getAsJsonObject();
        JsonObject city = findCity(data(), wanted);
        if (city == null || !city.has("weather")) {
            return proto(answer.setCode(1).setMessage("这个城市暂无天气").build());
        }
        answer.setCode(0).addDetail(buildDetail(city)).addDomain(VOICE_DOMAIN);
        JsonArray festivals = data().getAsJsonArray("festivals");
        GarveNia.Weather.FestivalList.Builder fl = GarveNia.Weather.FestivalList.newBuilder()
                .setUpdatetime(System.currentTimeMillis());
        LocalDate today = LocalDate.now(ZoneOffset.ofHours(city.get("tz").getAsInt()));
        for (JsonElement e : festivals) {
            JsonObject f = e.getAsJsonObject();
            LocalDate date = LocalDate.parse(today.getYear() + "-" + f.get("date").getAsString());
            if (date.isBefore(today)) {
                date = date.plusYears(1);
            }
            fl.addFestival(GarveNia.Weather.FestivalList.Festival.newBuilder()
                    .setDate(date.atStartOfDay(ZoneOffset.ofHours(city.get("tz").getAsInt())).toInstant().toEpochMilli())
                    .setName(f.get("name").getAsString()).setShow(1));
        }
        return proto(answer.setFestivalList(fl).build());
    }

    /** By id for a fixed city (type 0); for the located city (type 1) the nearest to its position. */
    static JsonObject findCity(JsonObject data, JsonObject wanted) {
        JsonArray cities = data.getAsJsonArray("cities");
        int type = wanted.has("type") ? wanted.get("type").getAsInt() : 0;
        if (type == 0) {
            long id = wanted.has("id") ? wanted.get("id").getAsLong() : -1;
            for (JsonElement e : cities) {
                if (e.getAsJsonObject().get("id").getAsLong() == id) {
                    return e.getAsJsonObject();
                }
            }
            return null;
        }
        double lat = number(wanted, "lat", number(wanted, "cdmaLat", 0));
        double lon = number(wanted, "lon", number(wanted, "cdmaLon", 0));
        if (lat == 0 && lon == 0) {
            return null;
        }
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement e : cities) {
            JsonObject c = e.getAsJsonObject();
            double d = Math.pow(c.get("lat").getAsDouble() - lat, 2) + Math.pow(c.get("lon").getAsDouble() - lon, 2);
            if (d < bestDistance) {
                bestDistance = d;
                best = c;
            }
        }
        return best;
    }

    private static double number(JsonObject o, String key, double fallback) {
        return o.has(key) ? o.get(key).getAsDouble() : fallback;
    }

    private static GarveNia.Weather.Detail buildDetail(JsonObject city) {
        int tz = city.get("tz").getAsInt();
        ZoneOffset zone = ZoneOffset.ofHours(tz);
        long now = System.currentTimeMillis();
        LocalDate today = LocalDate.now(zone);
        JsonObject w = city.getAsJsonObject("weather");
        JsonObject c = w.getAsJsonObject("condition");
        long sunrise = today.atTime(LocalTime.parse(c.get("sunrise").getAsString())).toInstant(zone).toEpochMilli();
        long sunset = today.atTime(LocalTime.parse(c.get("sunset").getAsString())).toInstant(zone).toEpochMilli();

        GarveNia.Weather.Detail.Builder detail = GarveNia.Weather.Detail.newBuilder()
                .setCityId(city.get("id").getAsLong())
                .setCityName(city.get("name").getAsString())
                // the short name that the index, the share card and the located city show
                .setCityBriefName(city.get("name").getAsString())
                .setPCityName(city.get("pname").getAsString())
                .setTimezone(tz)
                .setIanaTimeZone("Asia/Shanghai")
                .setTimestamp(now)
                // each city of the data has the nowcast's two hours of rain (DetailsRoutes)
                .setHasShort(1)
                .setCondition(GarveNia.Weather.Detail.Condition.newBuilder()
                        .setIcon(c.get("icon").getAsInt())
                        .setCondition(c.get("text").getAsString())
                        .setTemperature(c.get("temp").getAsInt())
                        .setRealFeel(c.get("feel").getAsInt())
                        .setHumidity(c.get("humidity").getAsInt())
                        .setPressure(c.get("pressure").getAsInt())
                        .setWindLevel(c.get("windLevel").getAsInt())
                        .setWindDir(c.get("windDir").getAsString())
                        .setUvi(c.get("uvi").getAsString())
                        .setSunRise(sunrise)
                        .setSunSet(sunset)
                        .setTips(c.get("tips").getAsString())
                        .setUpdatetime(now));

        JsonObject aqi = w.getAsJsonObject("aqi");
        detail.setAqi(GarveNia.Weather.Detail.AQI.newBuilder().setValue(aqi.get("value").getAsInt())
                .setLevel(aqi.get("level").getAsInt()).setDescription(aqi.get("desc").getAsString()).setUpdatetime(now));

        GarveNia.Weather.Detail.ForecastDayList.Builder days = GarveNia.Weather.Detail.ForecastDayList.newBuilder().setUpdatetime(now);
        // the list starts with yesterday, as the app reads it (today at 1), then the data file's days from today on
        JsonArray dayRows = new JsonArray();
        dayRows.add(w.get("yesterday"));
        dayRows.addAll(w.getAsJsonArray("days"));
        for (int i = 0; i < dayRows.size(); i++) {
            JsonArray d = dayRows.get(i).getAsJsonArray();
            LocalDate date = today.plusDays(i - 1);
            // the city's car-number restriction by the day's weekday (Monday first); none where it is empty
            String limit = w.has("limit") ? w.getAsJsonArray("limit").get(date.getDayOfWeek().ordinal()).getAsString() : "";
            days.addForecastDay(GarveNia.Weather.Detail.ForecastDayList.ForecastDay.newBuilder()
                    .setPredictDate(date.atStartOfDay(zone).toInstant().toEpochMilli())
                    .setIconDay(d.get(0).getAsInt()).setIconNight(d.get(1).getAsInt())
                    .setConditionDay(d.get(2).getAsString()).setConditionNight(d.get(3).getAsString())
                    .setTemperatureHigh(d.get(4).getAsInt()).setTemperatureLow(d.get(5).getAsInt())
                    .setWindDirDay(d.get(6).getAsString()).setWindDirNight(d.get(6).getAsString())
                    .setWindLevelDay(d.get(7).getAsString()).setWindLevelNight(d.get(7).getAsString())
                    .setSunRise(sunrise + (i - 1) * 86400000L).setSunSet(sunset + (i - 1) * 86400000L).setLimitNumber(limit));
        }
        detail.setForecast(days);
        // the spoken forecast: the time, the city, today's weather, its high and low, over a background of that weather
        JsonArray first = dayRows.get(1).getAsJsonArray();
        detail.setVoice(GarveNia.Weather.Detail.Voice.newBuilder().setDomain("d0")
                .setSequence("#{time}#,city_" + city.get("id").getAsLong() + ".mp3,weather_" + first.get(0).getAsInt()
                        + ".mp3,temp_" + first.get(4).getAsInt() + ".mp3,temp_" + first.get(5).getAsInt() + ".mp3")
                .setBackground("bg_" + first.get(0).getAsInt() + ".mp3"));

        GarveNia.Weather.Detail.ForecastHourList.Builder hours = GarveNia.Weather.Detail.ForecastHourList.newBuilder().setUpdatetime(now);
        ZonedDateTime hour = ZonedDateTime.now(zone).withMinute(0).withSecond(0).withNano(0).plusHours(1);
        for (JsonElement e : w.getAsJsonArray("hours")) {
            JsonArray h = e.getAsJsonArray();
            // the hour's wind is its day's (the day rows start with yesterday)
            JsonArray day = dayRows.get(1 + (int) (hour.toLocalDate().toEpochDay() - today.toEpochDay())).getAsJsonArray();
            hours.addForecastHour(GarveNia.Weather.Detail.ForecastHourList.ForecastHour.newBuilder()
                    .setPredictTime(hour.toInstant().toEpochMilli())
                    .setIcon(h.get(0).getAsInt()).setCondition(h.get(1).getAsString()).setTemperature(h.get(2).getAsInt())
                    .setWindDir(day.get(6).getAsString()).setWindLevel(day.get(7).getAsString())
                    // the speed (km/h) in the middle of that Beaufort level: v = 0.836 m/s x level^1.5
                    .setWindSpeed((int) Math.round(0.836 * Math.pow(day.get(7).getAsInt(), 1.5) * 3.6)));
            hour = hour.plusHours(1);
        }
        detail.setForecastHourList(hours);

        GarveNia.Weather.Detail.AlertList.Builder alerts = GarveNia.Weather.Detail.AlertList.newBuilder().setUpdatetime(now);
        long alertId = city.get("id").getAsLong() * 100;
        for (JsonElement e : w.getAsJsonArray("alerts")) {
            JsonObject a = e.getAsJsonObject();
            alerts.addAlert(GarveNia.Weather.Detail.AlertList.Alert.newBuilder().setId(++alertId)
                    .setName(a.get("name").getAsString()).setIcon(a.get("icon").getAsString()).setLevel(a.get("level").getAsInt())
                    .setContent(a.get("content").getAsString()).setPublishTime(now).setReliveTime(now + 86400000L)
                    // the short label of the alert's icon: its name without the word for alert
                    .setIconDesc(a.get("name").getAsString().replace("预警", "")));
        }
        detail.setAlertList(alerts);

        GarveNia.Weather.Detail.IndexList.Builder indices = GarveNia.Weather.Detail.IndexList.newBuilder().setUpdatetime(now);
        for (JsonElement e : w.getAsJsonArray("indices")) {
            JsonObject x = e.getAsJsonObject();
            indices.addIndex(GarveNia.Weather.Detail.IndexList.Index.newBuilder().setTitle(x.get("title").getAsString())
                    .setCode(x.get("code").getAsInt()).setDescription(x.get("desc").getAsString()));
        }
        detail.setIndexList(indices);

        // the avatar's words: today's weather with the day's tip, the first alert, the air
        GarveNia.Weather.Detail.Avatar.Builder avatar = GarveNia.Weather.Detail.Avatar.newBuilder();
        avatar.addWord(GarveNia.Weather.Detail.Avatar.Word.newBuilder().setOrder(1).setDescription(city.get("name").getAsString()
                + "今天" + first.get(2).getAsString() + "，" + first.get(5).getAsInt() + "~" + first.get(4).getAsInt() + "°，" + c.get("tips").getAsString()));
        if (w.getAsJsonArray("alerts").size() > 0) {
            JsonObject a = w.getAsJsonArray("alerts").get(0).getAsJsonObject();
            avatar.addWord(GarveNia.Weather.Detail.Avatar.Word.newBuilder().setOrder(2)
                    .setDescription(a.get("name").getAsString() + "：" + a.get("content").getAsString()));
        }
        avatar.addWord(GarveNia.Weather.Detail.Avatar.Word.newBuilder().setOrder(3)
                .setDescription("空气" + aqi.get("desc").getAsString() + "，AQI " + aqi.get("value").getAsInt()));
        detail.setAvatar(avatar);
        return detail.build();
    }

    private static StubServer.Response proto(GarveNia.Weather weather) {
        return new StubServer.Response(200, "application/octet-stream", weather.toByteArray());
    }

    /** Cities whose name, pinyin or English name starts with the key (or whose name holds it). */
    private static StubServer.Response search(StubServer.Request request) throws IOException {
        JsonObject params = params(request);
        String key = params.has("key") ? params.get("key").getAsString().trim().toLowerCase(Locale.ROOT) : "";
        if (key.isEmpty()) {
            return StubServer.Response.json("{\"rc\":{\"c\":1,\"p\":\"搜索词为空\"},\"city_list\":[]}");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("name").getAsString().contains(key) || c.get("pinyin").getAsString().startsWith(key)
                    || c.get("en").getAsString().toLowerCase(Locale.ROOT).startsWith(key)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", c.get("id").getAsInt());
                item.addProperty("name", c.get("name").getAsString());
                item.addProperty("pname", c.get("pname").getAsString());
                item.addProperty("counname", "中国");
                list.add(item);
            }
        }
        return StubServer.Response.json("{\"rc\":{\"c\":0,\"p\":\"\"},\"city_list\":" + list + "}");
    }

    /** The cities that have weather, as the hot list. */
    private static StubServer.Response hotCities() throws IOException {
        JsonArray items = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("weather")) {
                JsonObject item = new JsonObject();
                item.addProperty("city_id", c.get("id").getAsInt());
                item.addProperty("city_name", c.get("name").getAsString());
                items.add(item);
            }
        }
        return StubServer.Response.json("{\"rc\":{\"c\":0,\"p\":\"\"},\"hot_city_list\":[{\"hot_city_source\":1,\"hot_city_data_list\":"
                + items + "}],\"hot_scenic_spot_list\":[]}");
    }

    /** The city of a position (latitude/longitude or the CDMA ones) or of a GSM cell. */
    private static StubServer.Response locate(StubServer.Request request) throws IOException {
        JsonObject params = params(request);
        JsonObject data = data();
        JsonObject city = null;
        if (params.has("cid") && params.has("lac")) {
            for (JsonElement e : data.getAsJsonArray("cells")) {
                JsonObject cell = e.getAsJsonObject();
                if (cell.get("cid").getAsLong() == params.get("cid").getAsLong()
                        && cell.get("lac").getAsLong() == params.get("lac").getAsLong()) {
                    JsonObject wanted = new JsonObject();
                    wanted.addProperty("id", cell.get("city").getAsInt());
                    city = findCity(data, wanted);
                }
            }
        } else {
            JsonObject wanted = new JsonObject();
            wanted.addProperty("type", 1);
            wanted.addProperty("lat", number(params, "latitude", number(params, "cdma_latitude", 0)));
            wanted.addProperty("lon", number(params, "longitude", number(params, "cdma_longitude", 0)));
            city = findCity(data, wanted);
        }
        if (city == null) {
            return StubServer.Response.json("{\"rc\":{\"c\":1,\"p\":\"未知的位置\"}}");
        }
        return StubServer.Response.json("{\"rc\":{\"c\":0,\"p\":\"\"},\"result\":{\"city_name\":\""
                + city.get("name").getAsString() + "\",\"city_id\":" + city.get("id").getAsInt() + "}}");
    }

    /** A new udid per device (told apart by the request's identifier, else its body); status 1 the first time. */
    /**
     * The service cards of a city, each judged from its weather today: running (a rainy day is
     * bad for it), sunstroke (only on a day of 30° or more) and allergy (from the air quality).
     */
    private static StubServer.Response cards(StubServer.Request request) throws IOException {
        JsonObject params = params(request);
        // the request's own parameters travel in its "common" part
        JsonObject common = params.has("common") ? params.getAsJsonObject("common") : params;
        int cityId = common.has("city_id") ? common.get("city_id").getAsInt() : 0;
        JsonArray cards = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsInt() != cityId || !c.has("weather")) {
                continue;
            }
            JsonObject w = c.getAsJsonObject("weather");
            JsonArray today = w.getAsJsonArray("days").get(0).getAsJsonArray();
            boolean rain = today.get(2).getAsString().contains("雨");
            cards.add(card("SPORT", "index/run", 3, rain ? 3 : 1, rain ? "不宜跑步" : "适宜跑步"));
            int high = today.get(4).getAsInt();
            if (high >= 30) {
                cards.add(card("SIRIASIS", "sunstroke/main", 2, high >= 35 ? 3 : 2, high >= 35 ? "极易中暑" : "较易中暑"));
            }
            JsonObject aqi = w.getAsJsonObject("aqi");
            cards.add(card("ALLERGY", "allergy/main", 1, aqi.get("level").getAsInt(), aqi.get("desc").getAsString()));
            if (rain) {
                cards.add(card("RAINBOW", "rainbow/rainbow", 4, 2, "雨后可能出现彩虹"));
            }
            // the seasonal pages of the city's own spots (stubs/data/seasonal)
            JsonObject seasonal = JsonParser.parseString(new String(Files.readAllBytes(
                    Paths.get("stubs", "data", "seasonal", "seasonal.json")), StandardCharsets.UTF_8)).getAsJsonObject();
            if (hasSpot(seasonal.getAsJsonArray("sakura_spots"), cityId)) {
                cards.add(card("SAKURA", "moji/sakura", 5, 1, "赏樱地"));
            }
            if (hasSpot(seasonal.getAsJsonArray("leaf_spots"), cityId)) {
                cards.add(card("REDLEAF", "redleaves/redLeaves", 6, 1, "赏叶地"));
            }
        }
        JsonObject o = new JsonObject();
        JsonObject rc = new JsonObject();
        rc.addProperty("c", 0);
        rc.addProperty("p", "");
        o.add("rc", rc);
        o.add("cards", cards);
        return StubServer.Response.json(o.toString());
    }

    /**
     * The weather page's list cards: running (today's and tomorrow's weather), heatstroke (on a
     * day of 30° or more) and allergy (the air), each opening its page.
     */
    private static StubServer.Response serviceCards(StubServer.Request request) throws IOException {
        JsonObject params = params(request);
        JsonObject common = params.has("common") ? params.getAsJsonObject("common") : params;
        int cityId = common.has("city_id") ? common.get("city_id").getAsInt() : 0;
        JsonObject o = new JsonObject();
        for (JsonElement e : data().getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsInt() != cityId || !c.has("weather")) {
                continue;
            }
            JsonObject w = c.getAsJsonObject("weather");
            JsonArray today = w.getAsJsonArray("days").get(0).getAsJsonArray();
            JsonArray tomorrow = w.getAsJsonArray("days").get(1).getAsJsonArray();
            boolean rain = today.get(2).getAsString().contains("雨");
            boolean rainTomorrow = tomorrow.get(2).getAsString().contains("雨");
            o.add("sport_card", serviceCard("SPORT", "index/run", 3, rain ? 3 : 1, rain ? "不宜跑步" : "适宜跑步",
                    rainTomorrow ? "明天不宜跑步" : "明天适宜跑步"));
            int high = today.get(4).getAsInt();
            if (high >= 30) {
                o.add("siriasis_card", serviceCard("SIRIASIS", "sunstroke/main", 2, high >= 35 ? 3 : 2,
                        high >= 35 ? "极易中暑" : "较易中暑", "明天最高" + tomorrow.get(4).getAsInt() + "°"));
            }
            JsonObject aqi = w.getAsJsonObject("aqi");
            o.add("allergy_card", serviceCard("ALLERGY", "allergy/main", 1, aqi.get("level").getAsInt(),
                    aqi.get("desc").getAsString(), null));
        }
        JsonObject rc = new JsonObject();
        rc.addProperty("c", 0);
        rc.addProperty("p", "");
        o.add("rc", rc);
        return StubServer.Response.json(o.toString());
    }

    /** A list card of the classify, with today's level out of 3, opening its page when tapped. */
    private static JsonObject serviceCard(String classify, String page, int sort, int level, String desc, String tomorrow) {
        JsonObject data = new JsonObject();
        data.addProperty("type", 0);
        data.addProperty("grade", level);
        data.addProperty("desc", desc);
        JsonArray datas = new JsonArray();
        datas.add(data);
        JsonArray time = new JsonArray();
        time.add("00:00-23:59");
        JsonObject card = new JsonObject();
        card.addProperty("classify_no", classify);
        card.addProperty("sort", sort);
        card.addProperty("card_rate", 0);
        card.add("card_time", time);
        card.addProperty("tod_level", level);
        card.addProperty("max_level", 3);
        card.addProperty("tod_desc", desc);
        card.addProperty("tom_desc", tomorrow);
        card.addProperty("link_type", 2);
        card.addProperty("link_sub_type", 1);
        card.addProperty("link_param", "{\"ids\":\"" + page + "\"}");
        card.add("datas", datas);
        return card;
    }

    private static boolean hasSpot(JsonArray spots, int cityId) {
        for (JsonElement spot : spots) {
            if (spot.getAsJsonObject().get("cityId").getAsInt() == cityId) {
                return true;
            }
        }
        return false;
    }

    /** A card of the classify, opening its page (a page id of assets/package.json) when tapped. */
    private static JsonObject card(String classify, String page, int sort, int level, String levelDesc) {
        JsonObject data = new JsonObject();
        data.addProperty("type", 0);
        data.addProperty("level", level);
        data.addProperty("levelDesc", levelDesc);
        JsonArray datas = new JsonArray();
        datas.add(data);
        JsonArray time = new JsonArray();
        time.add("00:00-23:59");
        JsonObject card = new JsonObject();
        card.addProperty("classify", classify);
        card.addProperty("isSeason", 1);
        card.addProperty("isHome", 1);
        card.addProperty("isRecommend", 0);
        card.addProperty("sort", sort);
        card.addProperty("linkType", "2");
        card.addProperty("linkSubType", "1");
        card.addProperty("linkParam", "{\"ids\":\"" + page + "\"}");
        card.add("cardTime", time);
        card.add("cardData", datas);
        return card;
    }

    private static StubServer.Response registerDevice(StubServer.Request request) {
        JsonObject params = params(request);
        String device = params.has("identifier") ? params.get("identifier").getAsString() : request.bodyText();
        boolean isNew = !sDevices.containsKey(device);
        String udid = sDevices.computeIfAbsent(device, d -> String.valueOf(sNextUdid.getAndIncrement()));
        long now = System.currentTimeMillis();
        return StubServer.Response.json("{\"rc\":{\"c\":0,\"p\":\"\"},\"udid\":\"" + udid + "\",\"udidRegTime\":" + now
                + ",\"status\":" + (isNew ? 1 : 0) + "}");
    }

    /** The city of the first "ips" network holding the address (parameter ip, else the caller's), with its box. */
    private static StubServer.Response ipLocate(StubServer.Request request) throws IOException {
        JsonObject params = params(request);
        String ip = params.has("ip") ? params.get("ip").getAsString() : request.headers.get("Remote-Address");
        JsonObject data = data();
        for (JsonElement e : data.getAsJsonArray("ips")) {
            JsonObject net = e.getAsJsonObject();
            String[] cidr = net.get("net").getAsString().split("/");
            int bits = Integer.parseInt(cidr[1]);
            long mask = bits == 0 ? 0 : (0xffffffffL << (32 - bits)) & 0xffffffffL;
            if (ip != null && ip.matches("[0-9.]+") && (ipv4(ip) & mask) == (ipv4(cidr[0]) & mask)) {
                JsonObject wanted = new JsonObject();
                wanted.addProperty("id", net.get("city").getAsInt());
                JsonObject city = findCity(data, wanted);
                double lat = city.get("lat").getAsDouble();
                double lon = city.get("lon").getAsDouble();
                return StubServer.Response.json(String.format(Locale.US, "{\"status\":1,\"info\":\"OK\",\"infocode\":10000,"
                        + "\"province\":\"%s\",\"city\":\"%s\",\"adcode\":\"%s\",\"rectangle\":\"%.3f,%.3f;%.3f,%.3f\"}",
                        city.get("pname").getAsString(), city.get("name").getAsString(), net.get("adcode").getAsString(),
                        lon - 0.2, lat - 0.2, lon + 0.2, lat + 0.2));
            }
        }
        return StubServer.Response.json("{\"status\":0,\"info\":\"INVALID_IP\",\"infocode\":10017}");
    }

    private static long ipv4(String ip) {
        long value = 0;
        for (String part : ip.split("\\.")) {
            value = (value << 8) | Integer.parseInt(part);
        }
        return value;
    }
}
