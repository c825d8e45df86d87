package com.dradenix.stub.routes;

import com.dradenix.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in endpoints of the seasonal part: heatstroke risk, snow, pollen allergy, cherry blossom
 * spots, red-leaf spots and rainbows. Levels are computed from the cities' weather in stubs/data/weather/cities.json,
 * (the cities that have weather), spots and texts come from stubs/data/seasonal/seasonal.json, and subscriptions and feedback are
 * what earlier requests stored.
 */
public final class SeasonalRoutes {
    private static final Map<String, JsonObject> SUNSTROKE_SUBS = new LinkedHashMap<>();
    private static final Map<String, JsonObject> SAKURA_SUBS = new LinkedHashMap<>();
    private static final Map<String, JsonObject> SNOW_SUBS = new LinkedHashMap<>();
    private static final Map<Long, int[]> ALLERGY_FEEDBACK = new LinkedHashMap<>();
    private static final Map<Long, int[]> SAKURA_FEEDBACK = new LinkedHashMap<>();
    private static int sNextId = 1;

    private SeasonalRoutes() {
    }

    public static void register(StubServer s) {
        s.route("json/sunstroke/main", r -> ok(sunstrokeMain(p(r))));
        s.route("json/sunstroke/articles", r -> ok(sunstrokeArticles(p(r))));
        s.route("json/sunstroke/citys", r -> ok(sunstrokeCitys()));
        s.route("json/sunstroke/feedback", r -> ok(new JsonObject()));
        s.route("json/sunstroke/subscribe/list", r -> ok(sunstrokeSubList()));
        s.route("json/sunstroke/subscribe/add", r -> sunstrokeSubSave(p(r), true));
        s.route("json/sunstroke/subscribe/edit", r -> sunstrokeSubSave(p(r), false));
        s.route("json/sunstroke/subscribe/cancel", r -> removed(SUNSTROKE_SUBS.remove(p(r).get("id"))));
        s.route("json/snow/detail", r -> ok(snowDetail(p(r))));
        s.route("json/snow/push/is_sub", r -> ok(snowIsSub()));
        s.route("json/snow/push/sub", r -> snowSub(p(r), 0));
        s.route("json/snow/push/cancel", r -> snowSub(p(r), 1));
        s.route("json/snow/push/detail", r -> ok(snowSubDetail()));
        s.route("json/allergy/get_allergy_page", r -> ok(allergyPage(p(r))));
        s.route("json/allergy/get_allergy_citys", r -> ok(allergyCitys(p(r))));
        s.route("json/allergy/allergy_feedback", r -> ok(allergyFeedback(p(r))));
        s.route("json/sakura/home", r -> ok(sakuraHome(p(r))));
        s.route("json/sakura/spot_list", r -> ok(sakuraList(p(r), "")));
        s.route("json/sakura/search", r -> ok(sakuraList(p(r), p(r).getOrDefault("keyword", ""))));
        s.route("json/sakura/citys", r -> ok(sakuraCitys(p(r))));
        s.route("json/sakura/detail", r -> ok(sakuraDetail(p(r))));
        s.route("json/sakura/feedback", r -> ok(sakuraFeedback(p(r))));
        s.route("json/sakura/subscribe/add", r -> ok(sakuraSub(p(r), true)));
        s.route("json/sakura/subscribe/cancel", r -> ok(sakuraSub(p(r), false)));
        s.route("json/sakura/subscribe/list", r -> ok(sakuraSubList(p(r))));
        s.route("json/sakura/live_view", r -> ok(sakuraLive(p(r))));
        s.route("json/redleaves/home", r -> ok(leafHome(p(r))));
        s.route("json/redleaves/search", r -> ok(leafSearch(p(r))));
        s.route("json/redleaves/scenes", r -> ok(leafScenes(p(r))));
        s.route("json/redleaves/detail", r -> ok(leafDetail(p(r))));
        s.route("json/redleaves/map", r -> ok(leafMap(p(r))));
        s.route("json/redleaves/feedback", r -> ok(new JsonObject()));
        s.route("json/redleaves/subscribe/add", r -> ok(leafSub(p(r), true)));
        s.route("json/redleaves/subscribe/cancel", r -> ok(leafSub(p(r), false)));
        s.route("json/redleaves/subscribe/list", r -> ok(leafSubList()));
        s.route("forum/rainbow/json/picture_list", r -> ok(rainbowPictures(p(r))));
        s.route("json/rainbow/get_rainbow_page", r -> ok(rainbow(p(r))));
        s.route("json/rainbow/get_rainbow_list", r -> ok(rainbow(p(r))));
    }

    // ---------- helpers ----------

    /** The picture of every spot (spot.png) and of the cherry-blossom page (home.png): placeholders in stubs/data/files/seasonal. */
    private static final String PICTURE = "https://cdn.api.dradenix.com/seasonal/";

    static Map<String, String> p(StubServer.Request r) {
        return DetailsRoutes.params(r);
    }

    private static StubServer.Response ok(JsonObject o) {
        return code(o, 0);
    }

    private static StubServer.Response code(JsonObject o, int c) {
        JsonObject rc = new JsonObject();
        rc.addProperty("c", c);
        rc.addProperty("p", c == 0 ? "" : "refused");
        o.add("rc", rc);
        return StubServer.Response.json(o.toString());
    }

    private static StubServer.Response removed(Object was) {
        return code(new JsonObject(), was != null ? 0 : 404);
    }

    private static JsonObject data(String file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "data", file)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static List<JsonObject> cities() throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data("weather/cities.json").getAsJsonArray("cities")) {
            if (e.getAsJsonObject().has("weather")) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static double num(Map<String, String> p, String key, double def) {
        try {
            return Double.parseDouble(p.get(key));
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The city of the id, else the one nearest to lat/lon, else the first. */
    private static JsonObject city(Map<String, String> p) throws IOException {
        List<JsonObject> all = cities();
        long id = (long) num(p, "city_id", 0);
        for (JsonObject c : all) {
            if (c.get("id").getAsLong() == id) {
                return c;
            }
        }
        double lat = num(p, "lat", 0), lon = num(p, "lon", 0);
        JsonObject best = all.get(0);
        if (lat != 0 || lon != 0) {
            double d = Double.MAX_VALUE;
            for (JsonObject c : all) {
                double k = DetailsRoutes.km(lat, lon, c.get("lat").getAsDouble(), c.get("lon").getAsDouble());
                if (k < d) {
                    d = k;
                    best = c;
                }
            }
        }
        return best;
    }

    private static JsonArray days(JsonObject city) {
        return city.getAsJsonObject("weather").getAsJsonArray("days");
    }

    private static long todaySeconds() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    // ---------- heatstroke ----------

    /** Simplified WBGT from air temperature and relative humidity. */
    static double wbgt(double temp, double humidity) {
        double e = humidity / 100.0 * 6.105 * Math.exp(17.27 * temp / (237.7 + temp));
        return 0.567 * temp + 0.393 * e + 3.94;
    }

    /** Grade 1 to 5 of a WBGT; the more sensitive groups get one grade more. */
    static int grade(double wbgt, int type) {
        int g = wbgt < 21 ? 1 : wbgt < 25 ? 2 : wbgt < 28 ? 3 : wbgt < 31 ? 4 : 5;
        return Math.min(5, g + (type == 0 ? 0 : 1));
    }

    private static JsonObject sunstrokeMain(Map<String, String> p) throws IOException {
        JsonObject city = city(p);
        int type = (int) num(p, "type", 0);
        double humidity = city.getAsJsonObject("weather").getAsJsonObject("condition").get("humidity").getAsDouble();
        JsonArray days = days(city);
        double high = days.get(0).getAsJsonArray().get(4).getAsDouble();
        double low = days.get(0).getAsJsonArray().get(5).getAsDouble();
        double w = wbgt(high, humidity);
        JsonObject o = new JsonObject();
        o.addProperty("adult", grade(w, 0));
        o.addProperty("seniorchild", grade(w, 1));
        o.addProperty("outdoor", grade(w, 2));
        o.addProperty("pet", grade(w, 3));
        long today = todaySeconds();
        o.addProperty("pubTime", today + 7 * 3600);
        o.addProperty("draft", city.get("name").getAsString() + "今日最高气温" + (int) high + "℃");
        o.addProperty("imageUrl", PICTURE + "spot.png");
        JsonArray relation = new JsonArray();
        JsonArray texts = data("seasonal/seasonal.json").getAsJsonArray("sunstroke_grades");
        for (int g = 1; g <= 5; g++) {
            JsonObject r = texts.get(g - 1).getAsJsonObject().deepCopy();
            r.addProperty("grade", g);
            relation.add(r);
        }
        o.add("gradeRelation", relation);
        JsonArray hours = new JsonArray();
        for (int h = 0; h < 24; h++) {
            // the day's temperature curve: lowest at 3 o'clock, highest at 15
            double t = (high + low) / 2 - (high - low) / 2 * Math.cos(2 * Math.PI * (h - 3) / 24.0);
            JsonObject hour = new JsonObject();
            hour.addProperty("pubTime", today + h * 3600L);
            int wb = (int) Math.round(wbgt(t, humidity));
            hour.addProperty("wbgt", wb);
            hour.addProperty("grade", grade(wb, type));
            hours.add(hour);
        }
        o.add("hourForecast", hours);
        JsonArray daily = new JsonArray();
        for (int d = 0; d < Math.min(5, days.size()); d++) {
            JsonObject day = new JsonObject();
            day.addProperty("pubTime", today + d * 86400L);
            day.addProperty("grade", grade(wbgt(days.get(d).getAsJsonArray().get(4).getAsDouble(), humidity), type));
            daily.add(day);
        }
        o.add("dailyForecast", daily);
        return o;
    }

    private static JsonObject sunstrokeArticles(Map<String, String> p) throws IOException {
        JsonArray all = data("seasonal/seasonal.json").getAsJsonArray("sunstroke_articles");
        int page = Math.max(1, (int) num(p, "page", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * 2; i < Math.min(all.size(), page * 2); i++) {
            JsonObject a = all.get(i).getAsJsonObject().deepCopy();
            a.addProperty("showType", 0);
            a.addProperty("commentNum", 0);
            JsonArray icons = new JsonArray();
            JsonObject icon = new JsonObject();
            icon.addProperty("url", "");
            icons.add(icon);
            a.add("iconList", icons);
            list.add(a);
        }
        JsonObject o = new JsonObject();
        o.add("article_list", list);
        return o;
    }

    private static JsonObject sunstrokeCitys() throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject c : cities()) {
            JsonObject o = new JsonObject();
            o.addProperty("cityId", c.get("id").getAsLong());
            o.addProperty("cityName", c.get("name").getAsString());
            o.addProperty("province", c.get("pname").getAsString());
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("citys", list);
        o.addProperty("entrance_name", "其他地区");
        return o;
    }

    private static JsonObject sunstrokeSubList() {
        JsonArray list = new JsonArray();
        for (JsonObject s : SUNSTROKE_SUBS.values()) {
            list.add(s);
        }
        JsonObject o = new JsonObject();
        o.add("sub_list", list);
        return o;
    }

    /** A subscription without a city name, or an edit of an unknown id, is refused. */
    private static StubServer.Response sunstrokeSubSave(Map<String, String> p, boolean add) {
        String name = p.getOrDefault("city_name", "");
        if (name.isEmpty() || (!add && !SUNSTROKE_SUBS.containsKey(p.getOrDefault("id", "")))) {
            return code(new JsonObject(), 400);
        }
        String id = add ? String.valueOf(sNextId++) : p.get("id");
        JsonObject s = new JsonObject();
        s.addProperty("id", id);
        s.addProperty("cityId", (int) num(p, "city_id", 0));
        s.addProperty("cityName", name);
        s.addProperty("type", (int) num(p, "type", 0));
        int rank = (int) num(p, "rank", 3);
        s.addProperty("rank", rank);
        JsonArray levels = new JsonArray();
        for (int r = rank; r <= 5; r++) {
            JsonObject l = new JsonObject();
            l.addProperty("rank", r);
            l.addProperty("desc", r + "级");
            levels.add(l);
        }
        s.add("levels", levels);
        SUNSTROKE_SUBS.put(id, s);
        return ok(new JsonObject());
    }

    // ---------- snow ----------

    /** Snow level 0 to 4 from the day's low: none above 2 ℃, then one level per 3 degrees. */
    static int snowLevel(double low) {
        return low > 2 ? 0 : Math.min(4, 1 + (int) ((2 - low) / 3));
    }

    private static JsonObject snowDetail(Map<String, String> p) throws IOException {
        JsonObject o = new JsonObject();
        JsonArray cityList = new JsonArray();
        int here = 0;
        JsonObject mine = city(p);
        for (JsonObject c : cities()) {
            int level = snowLevel(days(c).get(0).getAsJsonArray().get(5).getAsDouble());
            if (c == mine || c.get("id").equals(mine.get("id"))) {
                here = level;
            }
            if (level > 0) {
                JsonObject item = new JsonObject();
                item.addProperty("level", level);
                JsonObject coordinate = new JsonObject();
                coordinate.addProperty("lat", c.get("lat").getAsDouble());
                coordinate.addProperty("lon", c.get("lon").getAsDouble());
                item.add("coordinate", coordinate);
                cityList.add(item);
            }
        }
        o.addProperty("type", 1);
        o.add("city_list", cityList);
        o.addProperty("snow_level", here == 0 ? "无降雪" : here + "级");
        o.addProperty("snow_desc", mine.get("name").getAsString() + (here == 0 ? "未来24小时无降雪" : "未来24小时有降雪"));
        return o;
    }

    private static JsonObject snowIsSub() {
        JsonObject o = new JsonObject();
        JsonObject s = SNOW_SUBS.get("device");
        o.addProperty("is_sub_push", s != null && s.get("status").getAsInt() == 0 ? 1 : 0);
        // the service's introduction picture, which the entry screen waits for
        o.addProperty("detail_url", PICTURE + "spot.png");
        return o;
    }

    /** status 0 switches pushes on for the place, 1 off; an empty address is refused. */
    private static StubServer.Response snowSub(Map<String, String> p, int status) {
        String address = p.getOrDefault("title", "");
        if (address.isEmpty()) {
            return code(new JsonObject(), 400);
        }
        JsonObject s = new JsonObject();
        s.addProperty("address", address);
        s.addProperty("lat", num(p, "lat", 0));
        s.addProperty("lon", num(p, "lon", 0));
        s.addProperty("status", status);
        SNOW_SUBS.put("device", s);
        return ok(new JsonObject());
    }

    private static JsonObject snowSubDetail() {
        JsonObject o = new JsonObject();
        if (SNOW_SUBS.containsKey("device")) {
            o.add("sub_push", SNOW_SUBS.get("device"));
        }
        return o;
    }

    // ---------- allergy ----------

    /** Pollen level 1 to 4 from temperature and humidity: warm, dry days carry the most pollen. */
    static int allergyLevel(double high, double humidity) {
        int level = high < 10 ? 1 : high < 20 ? 2 : high < 28 ? 3 : 4;
        return Math.max(1, humidity > 70 ? level - 1 : level);
    }

    private static JsonObject allergyPage(Map<String, String> p) throws IOException {
        JsonObject city = city(p);
        double humidity = city.getAsJsonObject("weather").getAsJsonObject("condition").get("humidity").getAsDouble();
        JsonArray days = days(city);
        long today = todaySeconds();
        boolean polluted = city.getAsJsonObject("weather").getAsJsonObject("aqi").get("level").getAsInt() >= 3;
        JsonObject o = new JsonObject();
        JsonArray week = new JsonArray();
        for (int d = 0; d < days.size(); d++) {
            JsonObject w = new JsonObject();
            w.addProperty("pub_time", today + d * 86400L);
            int level = allergyLevel(days.get(d).getAsJsonArray().get(4).getAsDouble(), humidity);
            // the allergen: polluted air (as the app reads it, 2), else pollen (1) where allergy is likely, else none (0)
            w.addProperty("allergy", polluted ? 2 : level >= 2 ? 1 : 0);
            w.addProperty("incident", level);
            week.add(w);
        }
        o.add("week_forecast", week);
        JsonArray hours = new JsonArray();
        for (int h = 0; h < 24; h += 3) {
            JsonObject w = new JsonObject();
            w.addProperty("pub_time", today + h * 3600L);
            w.addProperty("incident", week.get(0).getAsJsonObject().get("incident").getAsInt());
            hours.add(w);
        }
        o.add("hour_forecast", hours);
        int[] fb = ALLERGY_FEEDBACK.getOrDefault(city.get("id").getAsLong(), new int[5]);
        int total = fb[1] + fb[2] + fb[3] + fb[4];
        JsonArray percent = new JsonArray();
        for (int l = 1; l <= 4; l++) {
            JsonObject e = new JsonObject();
            e.addProperty("incident", l);
            e.addProperty("percent", total == 0 ? 0.25f : fb[l] / (float) total);
            percent.add(e);
        }
        o.add("incident_percent", percent);
        o.addProperty("description", city.get("name").getAsString() + "今日过敏指数" + week.get(0).getAsJsonObject().get("incident").getAsInt() + "级，" + total + "人反馈");
        return o;
    }

    private static JsonObject allergyCitys(Map<String, String> p) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject c : cities()) {
            double humidity = c.getAsJsonObject("weather").getAsJsonObject("condition").get("humidity").getAsDouble();
            JsonObject o = new JsonObject();
            o.addProperty("city_id", c.get("id").getAsLong());
            o.addProperty("city_name", c.get("name").getAsString());
            o.addProperty("province", c.get("pname").getAsString());
            o.addProperty("lat", c.get("lat").getAsDouble());
            o.addProperty("lon", c.get("lon").getAsDouble());
            o.addProperty("incident", allergyLevel(days(c).get(0).getAsJsonArray().get(4).getAsDouble(), humidity));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("citys", list);
        return o;
    }

    /** Counts the feedback per city and level (symptom 1 to 4). */
    private static JsonObject allergyFeedback(Map<String, String> p) {
        long cityId = (long) num(p, "city_id", 0);
        int level = (int) num(p, "symptom", 0);
        int[] counts = ALLERGY_FEEDBACK.computeIfAbsent(cityId, k -> new int[5]);
        if (level >= 1 && level <= 4) {
            counts[level]++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", counts[1] + counts[2] + counts[3] + counts[4]);
        return o;
    }

    // ---------- sakura ----------

    /** State 1 bud, 2 first bloom, 3 full bloom, 4 falling, 5 over, from today's MMdd. */
    static int sakuraState(String today, JsonObject spot) {
        String blossom = spot.get("blossom").getAsString();
        String best = spot.get("best").getAsString();
        String fail = spot.get("fail").getAsString();
        if (today.compareTo(blossom) < 0) {
            return 1;
        } else if (today.compareTo(best) < 0) {
            return 2;
        } else if (today.compareTo(fail) < 0) {
            return 3;
        } else if (Integer.parseInt(today) - Integer.parseInt(fail) <= 5) {
            return 4;
        }
        return 5;
    }

    private static String mmdd() {
        Calendar c = Calendar.getInstance();
        return String.format("%02d%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private static List<JsonObject> spots() throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data("seasonal/seasonal.json").getAsJsonArray("sakura_spots")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject spotItem(JsonObject s, Map<String, String> p) {
        JsonObject o = new JsonObject();
        int state = sakuraState(mmdd(), s);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        o.addProperty("spot_id", s.get("id").getAsString());
        o.addProperty("spot_name", s.get("name").getAsString());
        o.addProperty("spot_pic_url", PICTURE + "spot.png");
        o.add("spot_sakura_variety", s.get("variety"));
        o.addProperty("spot_type", s.get("type").getAsString());
        o.addProperty("spot_address", s.get("address").getAsString());
        o.addProperty("spot_state", String.valueOf(state));
        o.addProperty("next_spot_state", String.valueOf(Math.min(5, state + 1)));
        o.addProperty("next_state_time", year + (state == 1 ? s.get("blossom").getAsString() : state == 2 ? s.get("best").getAsString() : s.get("fail").getAsString()));
        double lat = num(p, "lat", 0), lon = num(p, "lon", 0);
        o.addProperty("distance", lat == 0 && lon == 0 ? 0 : Math.round(DetailsRoutes.km(lat, lon, s.get("lat").getAsDouble(), s.get("lon").getAsDouble()) * 10) / 10.0);
        return o;
    }

    private static JsonObject sakuraHome(Map<String, String> p) throws IOException {
        int tab = (int) num(p, "tab_code", 0);
        JsonArray hot = new JsonArray();
        JsonArray near = new JsonArray();
        long cityId = (long) num(p, "city_id", 0);
        for (JsonObject s : spots()) {
            if (s.get("type").getAsInt() != tab) {
                continue;
            }
            hot.add(spotItem(s, p));
            if (s.get("cityId").getAsLong() == cityId) {
                near.add(spotItem(s, p));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("sakura_static_pic_url", PICTURE + "home.png");
        o.add("hot_spot_list", hot);
        o.add("nearby_spot_list", near);
        o.addProperty("is_sub", !SAKURA_SUBS.isEmpty());
        return o;
    }

    /** Pages of 10; a keyword matches part of the name; city_id 0 means every city. */
    private static JsonObject sakuraList(Map<String, String> p, String keyword) throws IOException {
        int spotType = (int) num(p, "spot_type", 0);
        long cityId = (long) num(p, "city_id", 0);
        int page = Math.max(0, (int) num(p, "page", 0));
        List<JsonObject> match = new ArrayList<>();
        for (JsonObject s : spots()) {
            if (s.get("type").getAsInt() == spotType && s.get("name").getAsString().contains(keyword)
                    && (cityId == 0 || s.get("cityId").getAsLong() == cityId)) {
                match.add(s);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = page * 10; i < Math.min(match.size(), page * 10 + 10); i++) {
            list.add(spotItem(match.get(i), p));
        }
        JsonObject o = new JsonObject();
        o.add("spot_list", list);
        o.addProperty("page_end", (page + 1) * 10 >= match.size() ? 1 : 0);
        return o;
    }

    private static JsonObject sakuraCitys(Map<String, String> p) throws IOException {
        JsonArray names = new JsonArray();
        int spotType = (int) num(p, "spot_type", 0);
        for (JsonObject s : spots()) {
            JsonElement name = s.get("city");
            if (s.get("type").getAsInt() == spotType && !names.contains(name)) {
                names.add(name);
            }
        }
        JsonObject o = new JsonObject();
        o.add("citys", names);
        return o;
    }

    private static JsonObject findSpot(String id) throws IOException {
        for (JsonObject s : spots()) {
            if (s.get("id").getAsString().equals(id)) {
                return s;
            }
        }
        return null;
    }

    private static JsonObject sakuraDetail(Map<String, String> p) throws IOException {
        JsonObject s = findSpot(p.getOrDefault("spot_id", ""));
        JsonObject o = new JsonObject();
        if (s == null) {
            return o;
        }
        int year = Calendar.getInstance().get(Calendar.YEAR);
        o.addProperty("spot_id", s.get("id").getAsLong());
        o.addProperty("spot_type", s.get("type").getAsInt());
        o.addProperty("spot_name", s.get("name").getAsString());
        o.addProperty("spot_pic_url", PICTURE + "spot.png");
        o.addProperty("spot_lat", s.get("lat").getAsDouble());
        o.addProperty("spot_lon", s.get("lon").getAsDouble());
        o.addProperty("spot_state", String.valueOf(sakuraState(mmdd(), s)));
        o.addProperty("blossom_date", year + s.get("blossom").getAsString());
        o.addProperty("best_date", year + s.get("best").getAsString());
        o.addProperty("blossom_fail_date", year + s.get("fail").getAsString());
        o.addProperty("sakura_num", s.get("num").getAsString());
        o.add("spot_sakura_variety", s.get("variety"));
        o.addProperty("spot_desc", s.get("city").getAsString() + "的赏樱胜地");
        o.addProperty("spot_door_state", "开放");
        o.addProperty("spot_open_time", "06:00-21:00");
        o.addProperty("spot_address", s.get("address").getAsString());
        o.addProperty("bus_line", "公交到" + s.get("name").getAsString() + "站");
        o.addProperty("drive_line", "导航到" + s.get("name").getAsString() + "停车场");
        o.addProperty("is_sub", SAKURA_SUBS.containsKey(s.get("id").getAsString()) ? 1 : 0);
        o.addProperty("sub_number", Math.max(0, 5 - SAKURA_SUBS.size()));
        return o;
    }

    private static JsonObject sakuraFeedback(Map<String, String> p) {
        long spot = (long) num(p, "spot_id", 0);
        int state = (int) num(p, "state", 0);
        int[] counts = SAKURA_FEEDBACK.computeIfAbsent(spot, k -> new int[6]);
        if (state >= 1 && state <= 5) {
            counts[state]++;
        }
        return new JsonObject();
    }

    private static JsonObject sakuraSub(Map<String, String> p, boolean add) throws IOException {
        String id = p.getOrDefault("spot_id", "");
        JsonObject s = findSpot(id);
        if (add && s != null && SAKURA_SUBS.size() < 5) {
            SAKURA_SUBS.put(id, s);
        } else if (!add) {
            SAKURA_SUBS.remove(id);
        }
        return new JsonObject();
    }

    private static JsonObject sakuraSubList(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonObject s : SAKURA_SUBS.values()) {
            list.add(spotItem(s, p));
        }
        JsonObject o = new JsonObject();
        o.add("spot_list", list);
        return o;
    }

    /** Pictures near the spot are the ones other parts stored, none here. */
    private static JsonObject sakuraLive(Map<String, String> p) {
        JsonObject o = new JsonObject();
        o.add("list", new JsonArray());
        return o;
    }

    // ---------- red leaves ----------

    private static final Map<Long, JsonObject> LEAF_SUBS = new LinkedHashMap<>();

    private static List<JsonObject> leafSpots() throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data("seasonal/seasonal.json").getAsJsonArray("leaf_spots")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** Leaf state 0 green, 1 turning, 2 red, 3 falling, from the month: October turns, November is red. */
    static int leafState(int month, int spotType) {
        int m = spotType == 1 ? month - 1 : month;
        return m < 10 ? 0 : m == 10 ? 1 : m == 11 ? 2 : 3;
    }

    private static int month() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    private static JsonObject leafSpot(JsonObject s, Map<String, String> p) {
        JsonObject o = new JsonObject();
        long id = s.get("id").getAsLong();
        o.addProperty("attraction_id", id);
        o.addProperty("attraction_name", s.get("name").getAsString());
        o.addProperty("attraction_pic_num", s.get("pics").getAsString());
        o.addProperty("attraction_state", leafState(month(), s.get("type").getAsInt()));
        o.addProperty("best_date", s.get("best").getAsString());
        double lat = num(p, "lat", 0), lon = num(p, "lon", 0);
        o.addProperty("distance", lat == 0 && lon == 0 || lat == -11111 ? "" : Math.round(DetailsRoutes.km(lat, lon, s.get("lat").getAsDouble(), s.get("lon").getAsDouble()) * 10) / 10.0 + "km");
        o.addProperty("pic_url", PICTURE + "spot.png");
        o.addProperty("sub_state", LEAF_SUBS.containsKey(id) ? 0 : 1);
        return o;
    }

    private static JsonObject leafHome(Map<String, String> p) throws IOException {
        JsonObject city = city(p);
        JsonObject info = new JsonObject();
        info.addProperty("city_name", city.get("name").getAsString());
        String best = "";
        for (JsonObject s : leafSpots()) {
            if (s.get("cityId").getAsLong() == city.get("id").getAsLong()) {
                best = s.get("best").getAsString();
                break;
            }
        }
        info.addProperty("best_date", best);
        info.addProperty("city_attraction_state", leafState(month(), 0));
        JsonObject o = new JsonObject();
        o.add("cityinfo", info);
        // the city's own spots nearby, and every Chinese spot for the country's list
        JsonArray nearby = new JsonArray();
        JsonArray ranks = new JsonArray();
        for (JsonObject s : leafSpots()) {
            if (s.get("type").getAsInt() != 0) {
                continue;
            }
            if (s.get("cityId").getAsLong() == city.get("id").getAsLong()) {
                nearby.add(leafSpot(s, p));
            }
            ranks.add(leafSpot(s, p));
        }
        o.add("attractions", nearby);
        o.add("ranks", ranks);
        return o;
    }

    /**
     * Chinese spots by name (an empty keyword lists all); scope 1 keeps the city's own spots, 2
     * the others; pages of page_size.
     */
    private static JsonObject leafSearch(Map<String, String> p) throws IOException {
        String keyword = p.getOrDefault("keyword", "");
        long cityId = (long) num(p, "city_id", 0);
        int scope = (int) num(p, "scope", -1);
        int page = Math.max(1, (int) num(p, "page", 1));
        int size = Math.max(1, (int) num(p, "page_size", 20));
        List<JsonObject> match = new ArrayList<>();
        for (JsonObject s : leafSpots()) {
            boolean own = s.get("cityId").getAsLong() == cityId;
            if (s.get("type").getAsInt() == 0 && s.get("name").getAsString().contains(keyword)
                    && (scope != 1 || own) && (scope != 2 || !own)) {
                match.add(s);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(match.size(), page * size); i++) {
            list.add(leafSpot(match.get(i), p));
        }
        JsonObject o = new JsonObject();
        o.add("attractions", list);
        return o;
    }

    private static JsonObject leafScenes(Map<String, String> p) throws IOException {
        List<JsonObject> all = leafSpots();
        int start = 0;
        try {
            start = Integer.parseInt(p.getOrDefault("page_cursor", "0"));
        } catch (NumberFormatException ignored) {
            // an empty cursor is the first page
        }
        int size = Math.max(1, (int) num(p, "page_size", 20));
        JsonArray list = new JsonArray();
        for (int i = start; i < Math.min(all.size(), start + size); i++) {
            list.add(leafSpot(all.get(i), p));
        }
        JsonObject o = new JsonObject();
        o.add("attractions", list);
        o.addProperty("page_cursor", start + size < all.size() ? String.valueOf(start + size) : "");
        return o;
    }

    private static JsonObject leafDetail(Map<String, String> p) throws IOException {
        long id = (long) num(p, "attraction_id", 0);
        JsonObject o = new JsonObject();
        for (JsonObject s : leafSpots()) {
            if (s.get("id").getAsLong() == id) {
                JsonObject spot = leafSpot(s, p);
                o.addProperty("attraction_name", s.get("name").getAsString());
                o.addProperty("attraction_desc", s.get("desc").getAsString());
                o.addProperty("attraction_tree_info", s.get("tree").getAsString());
                o.addProperty("attraction_traffic_info", s.get("traffic").getAsString());
                o.addProperty("best_date", s.get("best").getAsString());
                o.add("distance", spot.get("distance"));
                o.addProperty("pic_url", PICTURE + "spot.png");
                o.addProperty("state", String.valueOf(spot.get("attraction_state").getAsInt()));
                o.add("sub_state", spot.get("sub_state"));
                o.addProperty("lat", s.get("lat").getAsDouble());
                o.addProperty("lon", s.get("lon").getAsDouble());
                JsonArray pics = new JsonArray();
                for (int i = 0; i < s.get("pics").getAsInt(); i++) {
                    JsonObject pic = new JsonObject();
                    pic.addProperty("attraction_pic_id", String.valueOf(id * 100 + i));
                    pic.addProperty("attraction_pic_url", PICTURE + "spot.png");
                    pic.addProperty("width", 400);
                    pic.addProperty("height", 300);
                    pics.add(pic);
                }
                o.add("attraction_pic_list", pics);
                return o;
            }
        }
        return o;
    }

    private static JsonObject leafMap(Map<String, String> p) throws IOException {
        JsonObject o = new JsonObject();
        JsonObject city = city(p);
        o.addProperty("city_lat", city.get("lat").getAsDouble());
        o.addProperty("city_lon", city.get("lon").getAsDouble());
        JsonArray points = new JsonArray();
        for (JsonObject s : leafSpots()) {
            JsonObject point = new JsonObject();
            point.addProperty("attractionId", s.get("id").getAsLong());
            point.addProperty("attractionName", s.get("name").getAsString());
            point.addProperty("attractionPicNum", s.get("pics").getAsString());
            point.addProperty("lat", s.get("lat").getAsDouble());
            point.addProperty("lon", s.get("lon").getAsDouble());
            points.add(point);
        }
        o.add("attraction_list", points);
        if (num(p, "type", 0) == 2) {
            // the forecast map: a picture (the placeholder of the spots' pictures)
            o.addProperty("maple_leaf_dye_pic", PICTURE + "spot.png");
        }
        return o;
    }

    private static JsonObject leafSub(Map<String, String> p, boolean add) throws IOException {
        long id = (long) num(p, "attraction_id", 0);
        for (JsonObject s : leafSpots()) {
            if (s.get("id").getAsLong() == id) {
                if (add) {
                    LEAF_SUBS.put(id, s);
                } else {
                    LEAF_SUBS.remove(id);
                }
            }
        }
        return new JsonObject();
    }

    private static JsonObject leafSubList() {
        JsonArray list = new JsonArray();
        for (JsonObject s : LEAF_SUBS.values()) {
            list.add(leafSpot(s, new LinkedHashMap<String, String>()));
        }
        JsonObject o = new JsonObject();
        o.add("attractions", list);
        return o;
    }

    // ---------- rainbow ----------

    /** Rainbow pictures are the ones users upload; the stand-in keeps none, so pages are empty. */
    private static JsonObject rainbowPictures(Map<String, String> p) {
        JsonObject o = new JsonObject();
        o.add("picture_list", new JsonArray());
        o.addProperty("page_cursor", p.getOrDefault("page_cursor", ""));
        o.addProperty("is_more", 0);
        return o;
    }

    /**
     * A rainbow is likely where a shower day ("阵雨") is followed by clearing, in the cities' coming
     * three days (the forecast is of the near days); direction is opposite the sun: east in the afternoon.
     */
    private static JsonObject rainbow(Map<String, String> p) throws IOException {
        JsonArray rainbows = new JsonArray();
        long today = todaySeconds();
        for (JsonObject c : cities()) {
            JsonArray days = days(c);
            for (int d = 0; d < Math.min(3, days.size()); d++) {
                JsonArray day = days.get(d).getAsJsonArray();
                if (day.get(2).getAsString().contains("阵雨") || day.get(3).getAsString().contains("阵雨")) {
                    JsonObject r = new JsonObject();
                    r.addProperty("cityId", c.get("id").getAsInt());
                    r.addProperty("areaId", c.get("id").getAsInt());
                    r.addProperty("cityName", c.get("name").getAsString());
                    r.addProperty("province", c.get("pname").getAsString());
                    r.addProperty("fcTime", (today + d * 86400L + 16 * 3600) * 1000);
                    // an afternoon rainbow stands opposite the sun: in the east (as the app reads it, 0)
                    r.addProperty("direction", 0);
                    r.addProperty("directionName", "东方");
                    r.addProperty("isYesterday", 0);
                    rainbows.add(r);
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("rainbows", rainbows);
        JsonObject drafts = new JsonObject();
        drafts.addProperty("headTitle", rainbows.size() == 0 ? "近期没有彩虹" : "近期可能出现彩虹");
        drafts.addProperty("subTitle", rainbows.size() + "次机会");
        o.add("drafts", drafts);
        o.add("images", new JsonArray());
        o.add("shares", new JsonArray());
        return o;
    }
}
