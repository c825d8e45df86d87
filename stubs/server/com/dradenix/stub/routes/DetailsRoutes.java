package com.dradenix.stub.routes;

import com.dradenix.base.LunarCalendar;
import com.dradenix.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in endpoints of the weather details part: AQI, tides, daily calendar and constellation,
 * short-time rain and its radar vector tiles, typhoons, thunderstorms and weather corrections. Answers are computed from the request and the
 * data files in stubs/data/details, or from what earlier requests stored.
 */
public final class DetailsRoutes {
    private static final List<JsonObject> PHOTOS = new ArrayList<>();
    private static final List<JsonObject> CORRECTIONS = new ArrayList<>();

    private DetailsRoutes() {
    }

    public static void register(StubServer s) {
        s.route("aqi/json/getAqiPage", r -> ok(aqiPage(params(r))));
        s.route("aqi/json/rank", r -> ok(aqiRank(params(r))));
        s.route("aqi/json/getAqiPointMap", r -> ok(aqiPoints(params(r))));
        s.route("json/tide/brief", r -> json(tide(params(r), true)));
        s.route("json/tide/detail", r -> json(tide(params(r), false)));
        s.route("json/third/daily_detail", r -> ok(daily(params(r))));
        s.route("json/typhoon/detail", r -> ok(typhoonDetail(params(r))));
        s.route("json/typhoon/map", r -> ok(typhoonMap(params(r))));
        s.route("typhoon/history", r -> new StubServer.Response(200, "text/html; charset=utf-8", typhoonHistory().getBytes(StandardCharsets.UTF_8)));
        s.route("json/thunder/map", r -> ok(thunderMap(params(r))));
        s.route("json/thunder/upload", r -> ok(thunderUpload(r)));
        s.route("json/thunder/nearby", r -> ok(thunderNearby(params(r))));
        s.route("json/thunder/photo", r -> thunderPhoto(params(r)));
        s.route("json/correct/add", r -> ok(correctAdd(r, params(r))));
        s.route("json/correct/percent", r -> ok(correctPercent(params(r))));
        s.route("json/correct/rank", r -> ok(correctRank(r, params(r))));
        s.route("json/index/index_detail", r -> ok(indexDetail(params(r))));
        s.route("json/index/get_more_feed", r -> ok(indexMore(params(r))));
        s.route("json/running/get_running_page", r -> ok(running(params(r))));
        s.route("json/photo/alert", r -> ok(photoAlert()));
        s.route("feedstream/live/typhoon_live", r -> ok(typhoonLive(params(r))));
        s.route("sfc/json/nowcast", r -> nowcast(params(r)));
        s.route("radar/json/getMapboxVector", r -> ok(radarVector(params(r))));
        s.route("radar/json/tile", r -> radarTile(r.query.getOrDefault("t", "")));
        s.route("radar/json/radar", r -> ok(radar(params(r))));
        s.route("json/correct/correct_info_list", r -> ok(correctList(r, params(r))));
        s.route("radar/json/weatherCorrect", r -> ok(correctMap(params(r))));
    }

    // ---------- helpers ----------

    /** Query, form and JSON body parameters together; a nested JSON object's members count too. */
    static Map<String, String> params(StubServer.Request r) {
        Map<String, String> p = new LinkedHashMap<>(r.query);
        String body = r.bodyText().trim();
        if (body.startsWith("{")) {
            flatten(JsonParser.parseString(body).getAsJsonObject(), p);
        } else if (body.contains("=") && !body.startsWith("--")) {
            p.putAll(StubServer.parseQuery(body));
        }
        return p;
    }

    private static void flatten(JsonObject o, Map<String, String> out) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonObject()) {
                flatten(e.getValue().getAsJsonObject(), out);
            } else if (e.getValue().isJsonPrimitive()) {
                out.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }

    private static double num(Map<String, String> p, String key, double def) {
        try {
            return Double.parseDouble(p.get(key));
        } catch (Exception e) {
            return def;
        }
    }

    private static JsonObject data(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/details", name)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static StubServer.Response ok(JsonObject o) {
        JsonObject rc = new JsonObject();
        rc.addProperty("c", 0);
        rc.addProperty("p", "");
        o.add("rc", rc);
        return StubServer.Response.json(o.toString());
    }

    private static StubServer.Response json(JsonObject o) {
        return StubServer.Response.json(o.toString());
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------- AQI ----------

    /** AQI colour levels 1 to 6 (good to severe). */
    static int aqiLevel(int aqi) {
        return aqi <= 50 ? 1 : aqi <= 100 ? 2 : aqi <= 150 ? 3 : aqi <= 200 ? 4 : aqi <= 300 ? 5 : 6;
    }

    private static final String[] LEVEL_TEXT = {"", "优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};

    private static JsonObject city(JsonObject aqi, int id) {
        for (JsonElement e : aqi.getAsJsonArray("cities")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject aqiPage(Map<String, String> p) throws IOException {
        JsonObject data = data("aqi.json");
        JsonObject out = new JsonObject();
        JsonArray result = new JsonArray();
        out.add("result", result);
        long now = System.currentTimeMillis();
        out.addProperty("update_timestamp", now);
        JsonObject c = city(data, (int) num(p, "city_id", -1));
        if (c == null) {
            return out;
        }
        int value = c.get("aqi").getAsInt();
        out.addProperty("aqi_alert", value > 150 ? c.get("name").getAsString() + "空气污染，请减少户外活动" : "");
        JsonObject cityAqi = cityAqi(data, c, now);
        JsonObject first = new JsonObject();
        first.add("city_aqi", cityAqi);
        JsonArray hours = new JsonArray();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        for (int h = -24; h < 24; h++) {
            long t = cal.getTimeInMillis() + h * 3600_000L;
            int hour = (int) ((t / 3600_000L + 8) % 24);
            hours.add(trend(t, (int) Math.round(value * (1 + 0.25 * Math.sin(2 * Math.PI * (hour - 8) / 24)))));
        }
        first.add("trend_hour", hours);
        JsonArray days = new JsonArray();
        for (int d = -1; d < 4; d++) {
            days.add(trend(cal.getTimeInMillis() + d * 86_400_000L, (int) Math.round(value * (1 + 0.12 * Math.sin(d + 1)))));
        }
        first.add("trend_forecast", days);
        JsonArray points = new JsonArray();
        double lat = num(p, "lat", c.get("lat").getAsDouble()), lon = num(p, "lon", c.get("lon").getAsDouble());
        for (JsonElement e : data.getAsJsonArray("stations")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("city").getAsInt() != c.get("id").getAsInt()) {
                continue;
            }
            JsonObject point = new JsonObject();
            point.addProperty("name", s.get("name").getAsString());
            point.addProperty("value", s.get("aqi").getAsInt());
            point.addProperty("colour_level", aqiLevel(s.get("aqi").getAsInt()));
            point.addProperty("level", LEVEL_TEXT[aqiLevel(s.get("aqi").getAsInt())]);
            point.addProperty("lat", s.get("lat").getAsDouble());
            point.addProperty("lng", s.get("lon").getAsDouble());
            point.addProperty("distance", String.format(Locale.US, "%.1fkm", km(lat, lon, s.get("lat").getAsDouble(), s.get("lon").getAsDouble())));
            points.add(point);
        }
        first.add("point_list", points);
        result.add(first);
        return out;
    }

    private static JsonObject trend(long time, int value) {
        JsonObject o = new JsonObject();
        o.addProperty("time", time);
        o.addProperty("value", value);
        o.addProperty("colour_level", aqiLevel(value));
        o.addProperty("level", LEVEL_TEXT[aqiLevel(value)]);
        return o;
    }

    private static List<JsonObject> ranked(JsonObject data) {
        List<JsonObject> cities = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("cities")) {
            cities.add(e.getAsJsonObject());
        }
        cities.sort(Comparator.comparingInt(o -> o.get("aqi").getAsInt()));
        return cities;
    }

    private static JsonObject cityAqi(JsonObject data, JsonObject c, long now) {
        int value = c.get("aqi").getAsInt();
        List<JsonObject> ranked = ranked(data);
        JsonObject o = new JsonObject();
        o.addProperty("city_id", c.get("id").getAsInt());
        o.addProperty("name", c.get("name").getAsString());
        o.addProperty("public_time", now - now % 3600_000L);
        o.addProperty("value", value);
        o.addProperty("colour_level", aqiLevel(value));
        o.addProperty("level", LEVEL_TEXT[aqiLevel(value)]);
        o.addProperty("rank", ranked.indexOf(c) + 1);
        o.addProperty("total", ranked.size());
        o.addProperty("rank_desc", "优于" + (100 * (ranked.size() - ranked.indexOf(c) - 1) / ranked.size()) + "%的城市");
        o.addProperty("latitude", c.get("lat").getAsDouble());
        o.addProperty("longitude", c.get("lon").getAsDouble());
        JsonObject pollutants = new JsonObject();
        for (String k : new String[]{"pm25", "pm10", "so2", "no2", "o3", "co"}) {
            double v = c.get(k).getAsDouble();
            int level = aqiLevel((int) (k.equals("co") ? v * 50 : v));
            pollutants.addProperty(k, (int) v);
            pollutants.addProperty(k + "_value", k.equals("co") ? String.valueOf(v) : String.valueOf((int) v));
            pollutants.addProperty(k + "_level", LEVEL_TEXT[level]);
            pollutants.addProperty(k + "_colour", level);
            pollutants.addProperty(k + "_desc", LEVEL_TEXT[level]);
        }
        o.add("aqi", pollutants);
        return o;
    }

    private static JsonObject aqiRank(Map<String, String> p) throws IOException {
        JsonObject data = data("aqi.json");
        int current = (int) num(p, "city_id", -1);
        JsonArray result = new JsonArray();
        int rank = 1;
        for (JsonObject c : ranked(data)) {
            JsonObject o = new JsonObject();
            o.addProperty("city_id", c.get("id").getAsInt());
            o.addProperty("city_name", c.get("name").getAsString());
            o.addProperty("province_name", c.get("province").getAsString());
            o.addProperty("aqi", c.get("aqi").getAsInt());
            o.addProperty("colour_level", aqiLevel(c.get("aqi").getAsInt()));
            o.addProperty("rank", rank++);
            o.addProperty("is_currentCity", c.get("id").getAsInt() == current ? 1 : 0);
            result.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("result", result);
        return out;
    }

    /** Stations (zoomed in, zoom 8 and more) or cities within a radius that shrinks as the zoom grows. */
    private static JsonObject aqiPoints(Map<String, String> p) throws IOException {
        JsonObject data = data("aqi.json");
        double lat = num(p, "lat", 0), lon = num(p, "lon", 0), zoom = num(p, "zoom", 8);
        double radius = 20000 / Math.pow(2, Math.max(0, zoom - 3));
        boolean stations = zoom >= 8;
        JsonArray result = new JsonArray();
        int id = 0;
        for (JsonElement e : data.getAsJsonArray(stations ? "stations" : "cities")) {
            JsonObject s = e.getAsJsonObject();
            if (km(lat, lon, s.get("lat").getAsDouble(), s.get("lon").getAsDouble()) > radius) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", ++id);
            o.addProperty("name", s.get("name").getAsString());
            if (s.has("city")) {
                for (JsonElement ce : data.getAsJsonArray("cities")) {
                    if (ce.getAsJsonObject().get("id").getAsInt() == s.get("city").getAsInt()) {
                        o.addProperty("city_name", ce.getAsJsonObject().get("name").getAsString());
                    }
                }
            }
            o.addProperty("value", s.get("aqi").getAsInt());
            o.addProperty("colour_level", aqiLevel(s.get("aqi").getAsInt()));
            o.addProperty("lat", s.get("lat").getAsDouble());
            o.addProperty("lng", s.get("lon").getAsDouble());
            result.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("update_timestamp", System.currentTimeMillis());
        out.add("result", result);
        return out;
    }

    // ---------- tides ----------

    private static final double TIDE_PERIOD_H = 12.42;

    /** Height in centimetres at a time (ms) for a port: baseline plus a semidiurnal wave. */
    static int tideLevel(JsonObject port, long t) {
        double hours = t / 3600_000.0 - port.get("phaseHours").getAsDouble();
        return (int) Math.round(100 * (port.get("baseline").getAsDouble() + port.get("amplitude").getAsDouble() * Math.cos(2 * Math.PI * hours / TIDE_PERIOD_H)));
    }

    /** The ports within reach of the city (or of the point when the city is unknown), nearest first. */
    private static List<JsonObject> ports(JsonObject data, Map<String, String> p) throws IOException {
        JsonObject city = weatherCity((int) num(p, "city_id", -1));
        double lat = city != null ? city.get("lat").getAsDouble() : num(p, "lat", 0);
        double lon = city != null ? city.get("lon").getAsDouble() : num(p, "lon", 0);
        List<JsonObject> ports = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("ports")) {
            JsonObject port = e.getAsJsonObject();
            if (km(lat, lon, port.get("lat").getAsDouble(), port.get("lon").getAsDouble()) <= data.get("maxKm").getAsDouble()) {
                ports.add(port);
            }
        }
        ports.sort(Comparator.comparingDouble(o -> km(lat, lon, o.get("lat").getAsDouble(), o.get("lon").getAsDouble())));
        return ports;
    }

    /** The highs and lows of a day: the times where the wave turns, in seconds. */
    private static JsonArray tideRanges(JsonObject port, long dayStart, SimpleDateFormat dayFormat) {
        JsonArray ranges = new JsonArray();
        double phase = port.get("phaseHours").getAsDouble();
        double half = TIDE_PERIOD_H / 2;
        double first = Math.ceil((dayStart / 3600_000.0 - phase) / half) * half + phase;
        for (double h = first; h < dayStart / 3600_000.0 + 24; h += half) {
            long t = (long) (h * 3600_000L);
            JsonObject r = new JsonObject();
            r.addProperty("timestamp", t / 1000);
            r.addProperty("level", tideLevel(port, t));
            r.addProperty("date", dayFormat.format(t));
            ranges.add(r);
        }
        return ranges;
    }

    private static JsonObject tide(Map<String, String> p, boolean brief) throws IOException {
        JsonObject data = data("tide.json");
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dayFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        long dayStart;
        try {
            dayStart = dayFormat.parse(p.get("date")).getTime();
        } catch (Exception e) {
            dayStart = System.currentTimeMillis() / 86_400_000L * 86_400_000L;
        }
        List<JsonObject> ports = ports(data, p);
        JsonObject out = new JsonObject();
        if (brief) {
            JsonObject days = new JsonObject();
            if (!ports.isEmpty()) {
                JsonObject port = ports.get(0);
                for (int d = -1; d < 15; d++) {
                    long start = dayStart + d * 86_400_000L;
                    JsonObject day = new JsonObject();
                    JsonObject portInfo = new JsonObject();
                    portInfo.addProperty("name", port.get("name").getAsString());
                    portInfo.addProperty("baseline", port.get("baseline").getAsDouble());
                    day.add("port", portInfo);
                    JsonArray ranges = tideRanges(port, start, dayFormat);
                    day.add("range", ranges);
                    day.addProperty("counts", ranges.size());
                    days.add(dayFormat.format(start), day);
                }
            }
            out.add("ranges", days);
            return out;
        }
        JsonArray details = new JsonArray();
        for (JsonObject port : ports) {
            JsonObject detail = new JsonObject();
            JsonObject portInfo = new JsonObject();
            portInfo.addProperty("name", port.get("name").getAsString());
            portInfo.addProperty("baseline", port.get("baseline").getAsDouble());
            portInfo.addProperty("seaLevel", String.format(Locale.US, "潮高基准面%.2f米", port.get("baseline").getAsDouble()));
            detail.add("port", portInfo);
            JsonArray hours = new JsonArray();
            for (int half = 0; half < 48; half++) {
                long t = dayStart + half * 1800_000L;
                JsonObject h = new JsonObject();
                h.addProperty("hour", half / 2);
                h.addProperty("level", tideLevel(port, t));
                h.addProperty("timestamp", t / 1000);
                hours.add(h);
            }
            detail.add("tidehours", hours);
            detail.add("tideranges", tideRanges(port, dayStart, dayFormat));
            details.add(detail);
        }
        out.add("details", details);
        // the moon's phase from the age of the moon: 29.53 days from a new moon (2000-01-06)
        double age = ((dayStart - 947_116_800_000L) / 86_400_000.0) % 29.53;
        JsonObject moon = new JsonObject();
        moon.addProperty("moonPhase", String.valueOf((int) (age / 29.53 * 8) % 8 + 1));
        // the times as the app reads them: the day, a space, then hours, minutes and seconds
        String day = dayFormat.format(dayStart);
        int rise = (int) (6 * 60 + age * 50.5) % (24 * 60);
        moon.addProperty("moonRise", String.format(Locale.US, "%s %02d:%02d:00", day, rise / 60, rise % 60));
        int set = (rise + 12 * 60 + 25) % (24 * 60);
        moon.addProperty("moonSet", String.format(Locale.US, "%s %02d:%02d:00", day, set / 60, set % 60));
        out.add("moonInfo", moon);
        return out;
    }

    // ---------- daily detail: calendar and constellation ----------

    private static JsonObject daily(Map<String, String> p) throws IOException {
        JsonObject data = data("daily.json");
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        cal.setTimeInMillis((long) num(p, "calendar_day", System.currentTimeMillis()));
        int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
        JsonObject out = new JsonObject();
        out.addProperty("source", "万年历");
        if (num(p, "is_calendar", 0) == 1) {
            JsonObject calendar = new JsonObject();
            calendar.addProperty("day", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime()));
            calendar.addProperty("week_day", cal.get(Calendar.DAY_OF_WEEK) - 1);
            JsonArray suitable = data.getAsJsonArray("suitable"), bogey = data.getAsJsonArray("bogey");
            calendar.addProperty("suitable", suitable.get(dayOfYear % suitable.size()).getAsString());
            calendar.addProperty("bogey", bogey.get((dayOfYear + 3) % bogey.size()).getAsString());
            // the day's lunar date as the app's own calendar gives it, as the widgets show today's
            calendar.addProperty("lunar_day", new LunarCalendar(cal).getLunarDateText());
            calendar.addProperty("special_day", "");
            out.add("calendar", calendar);
        }
        if (num(p, "is_constell", 0) == 1) {
            // without a chosen one, the sign of the day (0 Capricorn, 1 Aquarius ... 11 Sagittarius)
            int md = (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
            int sign = 0;
            for (int start : new int[]{120, 219, 321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222}) {
                sign += md >= start ? 1 : 0;
            }
            int id = (int) num(p, "constell_id", sign % 12);
            JsonArray fortune = data.getAsJsonArray("fortune");
            JsonObject constell = new JsonObject();
            constell.addProperty("constell_id", id);
            constell.addProperty("content", fortune.get((dayOfYear + id) % fortune.size()).getAsString());
            constell.addProperty("tomorrow", fortune.get((dayOfYear + id + 1) % fortune.size()).getAsString());
            out.add("constell", constell);
        }
        return out;
    }

    // ---------- typhoons ----------

    private static List<JsonObject> typhoons(boolean active) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data("typhoon.json").getAsJsonArray("typhoons")) {
            if (e.getAsJsonObject().get("active").getAsBoolean() == active) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonArray last(JsonObject typhoon) {
        JsonArray track = typhoon.getAsJsonArray("track");
        return track.get(track.size() - 1).getAsJsonArray();
    }

    private static JsonObject typhoonDetail(Map<String, String> p) throws IOException {
        double lat = num(p, "lat", 0), lon = num(p, "lon", 0);
        String wanted = p.getOrDefault("typhoon_num", "");
        JsonArray list = new JsonArray();
        for (JsonObject t : typhoons(true)) {
            if (!wanted.isEmpty() && !("," + wanted + ",").contains("," + t.get("num").getAsString() + ",")) {
                continue;
            }
            JsonArray now = last(t);
            JsonObject info = new JsonObject();
            info.addProperty("typhoon_num", t.get("num").getAsString());
            info.addProperty("typhoon_name", t.get("name").getAsString());
            info.addProperty("update_time", System.currentTimeMillis());
            info.addProperty("typhoon_latitude", now.get(0).getAsDouble());
            info.addProperty("typhoon_longitude", now.get(1).getAsDouble());
            info.addProperty("user_latitude", lat);
            info.addProperty("user_longitude", lon);
            info.addProperty("typhoon_desc", String.format(Locale.US, "中心气压%s百帕，风速%s米/秒，移动速度%s公里/小时",
                    now.get(3).getAsString(), now.get(4).getAsString(), now.get(5).getAsString()));
            info.addProperty("typhoo_oper_desc", lat == 0 && lon == 0 ? "" : String.format(Locale.US, "距你%.0f公里",
                    km(lat, lon, now.get(0).getAsDouble(), now.get(1).getAsDouble())));
            info.add("wind_circle_list", windCircles(now.get(2).getAsInt()));
            list.add(info);
        }
        JsonObject out = new JsonObject();
        out.add("typhoon_resbean_list", list);
        return out;
    }

    /** A 7 and a 10 grade wind circle whose quadrant radii grow with the typhoon's level. */
    /**
     * The live reports of a typhoon, newest first: one per track point, paged by page_cursor (the
     * index of the next report).
     */
    private static JsonObject typhoonLive(Map<String, String> p) throws IOException {
        JsonArray reports = new JsonArray();
        for (JsonElement e : data("typhoon.json").getAsJsonArray("typhoons")) {
            JsonObject t = e.getAsJsonObject();
            if (!t.get("num").getAsString().equals(p.get("typhoon_num"))) {
                continue;
            }
            JsonArray track = t.getAsJsonArray("track");
            for (int i = track.size() - 1; i >= 0; i--) {
                JsonArray point = track.get(i).getAsJsonArray();
                JsonObject card = new JsonObject();
                card.addProperty("nick", "台风播报");
                card.addProperty("tag_name", t.get("name").getAsString());
                card.addProperty("content", String.format(Locale.US, "%s位于北纬%.1f度、东经%.1f度，强度等级%s，中心气压%s百帕，风速%s米/秒",
                        t.get("name").getAsString(), point.get(0).getAsDouble(), point.get(1).getAsDouble(),
                        point.get(2).getAsString(), point.get(3).getAsString(), point.get(4).getAsString()));
                card.addProperty("create_time", System.currentTimeMillis() - point.get(6).getAsLong() * 3600_000L);
                reports.add(card);
            }
        }
        // page_past 1 asks for the reports after the cursor; otherwise the first page
        int from = "1".equals(p.get("page_past")) ? (int) num(p, "page_cursor", 0) : 0;
        int length = (int) num(p, "page_length", 20);
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(reports.size(), from + length); i++) {
            page.add(reports.get(i));
        }
        JsonObject out = new JsonObject();
        out.add("live_list", page);
        out.addProperty("page_cursor", String.valueOf(from + page.size()));
        return out;
    }

    private static JsonArray windCircles(int level) {
        JsonArray circles = new JsonArray();
        int size = 40 + level * 30;
        for (int grade = 0; grade < 2; grade++) {
            int r = size / 2 - grade * size / 5;
            JsonObject c = new JsonObject();
            c.addProperty("width", size);
            c.addProperty("height", size);
            c.addProperty("center_x", size / 2);
            c.addProperty("center_y", size / 2);
            c.addProperty("NE", r);
            c.addProperty("ES", r * 9 / 10);
            c.addProperty("WS", r * 8 / 10);
            c.addProperty("NW", r * 9 / 10);
            c.addProperty("color", grade == 0 ? "#40FFD600" : "#60FF6D00");
            circles.add(c);
        }
        return circles;
    }

    private static JsonObject typhoonMap(Map<String, String> p) throws IOException {
        JsonObject out = new JsonObject();
        String num = p.getOrDefault("typhoon_num", "");
        List<JsonObject> all = typhoons(true);
        all.addAll(typhoons(false));
        long now = System.currentTimeMillis();
        for (JsonObject t : all) {
            if (!t.get("num").getAsString().equals(num)) {
                continue;
            }
            JsonArray last = last(t);
            out.addProperty("typhoon_name", t.get("name").getAsString());
            out.addProperty("typhoon_latitude", last.get(0).getAsDouble());
            out.addProperty("typhoon_longitude", last.get(1).getAsDouble());
            JsonArray points = new JsonArray();
            for (JsonElement e : t.getAsJsonArray("track")) {
                JsonArray a = e.getAsJsonArray();
                JsonObject o = new JsonObject();
                o.addProperty("latitude", a.get(0).getAsDouble());
                o.addProperty("longitude", a.get(1).getAsDouble());
                o.addProperty("level", a.get(2).getAsString());
                o.addProperty("center_pressure", a.get(3).getAsString());
                o.addProperty("center_wind_power", a.get(4).getAsString());
                o.addProperty("speed", a.get(5).getAsString());
                o.addProperty("time", now - a.get(6).getAsLong() * 3600_000L);
                points.add(o);
            }
            out.add("typhoon_point_info_list", points);
            JsonArray forecasts = new JsonArray();
            for (JsonElement e : t.getAsJsonArray("forecast")) {
                JsonArray a = e.getAsJsonArray();
                JsonObject o = new JsonObject();
                o.addProperty("latitude", a.get(0).getAsDouble());
                o.addProperty("longitude", a.get(1).getAsDouble());
                o.addProperty("level", a.get(2).getAsString());
                o.addProperty("center_pressure", a.get(3).getAsString());
                o.addProperty("speed", a.get(4).getAsString());
                o.addProperty("time_stamp", now + a.get(5).getAsLong() * 3600_000L);
                forecasts.add(o);
            }
            out.add("typhoon_forecase_list", forecasts);
            out.add("wind_circle_list", windCircles(last.get(2).getAsInt()));
        }
        return out;
    }

    private static String typhoonHistory() throws IOException {
        StringBuilder html = new StringBuilder("<html><body><h3>历史台风</h3><ul>");
        for (JsonObject t : typhoons(false)) {
            int strongest = 0;
            for (JsonElement e : t.getAsJsonArray("track")) {
                strongest = Math.max(strongest, e.getAsJsonArray().get(2).getAsInt());
            }
            html.append("<li>").append(t.get("num").getAsString()).append(' ').append(t.get("name").getAsString())
                    .append("：最高强度等级").append(strongest).append("，共").append(t.getAsJsonArray("track").size()).append("条报告</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    // ---------- thunderstorms ----------

    private static JsonObject thunderMap(Map<String, String> p) throws IOException {
        JsonObject data = data("thunder.json");
        double lat = num(p, "lat", 0), lon = num(p, "lon", 0);
        JsonArray blocks = new JsonArray();
        int strongest = 0;
        for (JsonElement e : data.getAsJsonArray("cells")) {
            JsonObject c = e.getAsJsonObject();
            double clat = c.get("lat").getAsDouble(), clon = c.get("lon").getAsDouble();
            if (km(lat, lon, clat, clon) > data.get("maxKm").getAsDouble()) {
                continue;
            }
            double dLat = c.get("km").getAsDouble() / 111, dLon = dLat / Math.cos(Math.toRadians(clat));
            JsonArray coords = new JsonArray();
            double[][] corners = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}};
            for (double[] k : corners) {
                JsonObject co = new JsonObject();
                // the app builds LatLng(lon, lat) from these, so lon carries the latitude
                co.addProperty("lon", clat + k[0] * dLat);
                co.addProperty("lat", clon + k[1] * dLon);
                coords.add(co);
            }
            JsonObject block = new JsonObject();
            block.addProperty("level", c.get("level").getAsInt());
            block.add("coordinate_list", coords);
            blocks.add(block);
            strongest = Math.max(strongest, c.get("level").getAsInt());
        }
        JsonObject out = new JsonObject();
        out.add("grid_point_list", blocks);
        out.addProperty("shower_desc", blocks.size() == 0 ? "附近没有雷暴" : "附近有" + blocks.size() + "个雷暴单体，最强等级" + strongest);
        return out;
    }

    /** Keeps the uploaded photo (the multipart file part) with its tags and place. */
    private static JsonObject thunderUpload(StubServer.Request r) {
        Map<String, String> p = new LinkedHashMap<>(r.query);
        byte[] photo = multipart(r, p);
        JsonObject stored = new JsonObject();
        synchronized (PHOTOS) {
            stored.addProperty("id", PHOTOS.size() + 1);
            stored.addProperty("color", p.getOrDefault("color", ""));
            stored.addProperty("distance_tag", p.getOrDefault("distance", ""));
            stored.addProperty("lat", num(p, "lat", 0));
            stored.addProperty("lon", num(p, "lon", 0));
            stored.addProperty("create_time", System.currentTimeMillis());
            stored.addProperty("bytes", java.util.Base64.getEncoder().encodeToString(photo));
            PHOTOS.add(stored);
        }
        JsonObject out = new JsonObject();
        out.addProperty("photo_id", stored.get("id").getAsLong());
        return out;
    }

    /** Puts the form fields of a multipart body into p and returns the file part's bytes. */
    private static byte[] multipart(StubServer.Request r, Map<String, String> p) {
        String type = r.headers.getOrDefault("Content-type", r.headers.getOrDefault("Content-Type", ""));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            p.putAll(params(r));
            return new byte[0];
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "");
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        byte[] file = new byte[0];
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (head.contains("filename=")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name.find()) {
                p.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static JsonObject thunderNearby(Map<String, String> p) {
        double lat = num(p, "lat", 0), lon = num(p, "lon", 0);
        List<JsonObject> photos;
        synchronized (PHOTOS) {
            photos = new ArrayList<>(PHOTOS);
        }
        photos.sort(Comparator.comparingDouble(o -> km(lat, lon, o.get("lat").getAsDouble(), o.get("lon").getAsDouble())));
        JsonArray list = new JsonArray();
        for (JsonObject s : photos) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s.get("id").getAsInt());
            o.addProperty("path", "https://ts.api.dradenix.com/json/thunder/photo?id=" + s.get("id").getAsInt());
            o.addProperty("create_time", s.get("create_time").getAsLong());
            o.addProperty("location", s.get("color").getAsString() + " " + s.get("distance_tag").getAsString());
            o.addProperty("distance", (int) (km(lat, lon, s.get("lat").getAsDouble(), s.get("lon").getAsDouble()) * 1000));
            list.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return out;
    }

    private static StubServer.Response thunderPhoto(Map<String, String> p) {
        int id = (int) num(p, "id", 0);
        synchronized (PHOTOS) {
            if (id < 1 || id > PHOTOS.size()) {
                return new StubServer.Response(404, "text/plain", "没有这张照片".getBytes(StandardCharsets.UTF_8));
            }
            return new StubServer.Response(200, "image/jpeg", java.util.Base64.getDecoder().decode(PHOTOS.get(id - 1).get("bytes").getAsString()));
        }
    }

    // ---------- weather corrections ----------

    private static String user(StubServer.Request r, Map<String, String> p) {
        for (String key : new String[]{"sns_id", "uid", "udid", "user_id"}) {
            if (p.containsKey(key) && !p.get(key).isEmpty()) {
                return p.get(key);
            }
        }
        return r.headers.getOrDefault("User-agent", "guest");
    }

    private static JsonObject correctAdd(StubServer.Request r, Map<String, String> p) {
        JsonObject c = new JsonObject();
        synchronized (CORRECTIONS) {
            c.addProperty("id", CORRECTIONS.size() + 1);
            c.addProperty("user", user(r, p));
            c.addProperty("city_id", (long) num(p, "city_id", 0));
            c.addProperty("source_icon", (int) num(p, "source_icon", 0));
            c.addProperty("correct_icon", (int) num(p, "correct_icon", 0));
            c.addProperty("place", p.getOrDefault("place", ""));
            c.addProperty("source_desc", p.getOrDefault("source_desc", ""));
            c.addProperty("correct_desc", p.getOrDefault("correct_desc", ""));
            c.addProperty("lat", num(p, "lat", 0));
            c.addProperty("lon", num(p, "lon", 0));
            c.addProperty("time", System.currentTimeMillis());
            CORRECTIONS.add(c);
        }
        JsonObject out = new JsonObject();
        out.addProperty("id", c.get("id").getAsLong());
        return out;
    }

    /**
     * The three weathers most reported in the city for its forecast weather, as shares of those reports (the
     * forecast weather itself and sunny fill in when fewer were reported), and the last report.
     */
    private static JsonObject correctPercent(Map<String, String> p) {
        int weather = (int) num(p, "weather_id", 0);
        long city = (long) num(p, "city_id", 0);
        Map<Integer, Integer> votes = new LinkedHashMap<>();
        JsonObject lastReport = null;
        int total = 0;
        synchronized (CORRECTIONS) {
            for (JsonObject c : CORRECTIONS) {
                lastReport = c;
                if (c.get("source_icon").getAsInt() == weather && c.get("city_id").getAsLong() == city) {
                    votes.merge(c.get("correct_icon").getAsInt(), 1, Integer::sum);
                    total++;
                }
            }
        }
        List<Map.Entry<Integer, Integer>> top = new ArrayList<>(votes.entrySet());
        top.sort((a, b) -> b.getValue() - a.getValue());
        for (int fill : new int[]{weather, 0, 1, 2}) {
            if (top.size() >= 3) {
                break;
            }
            if (!votes.containsKey(fill)) {
                votes.put(fill, 0);
                top.add(new java.util.AbstractMap.SimpleEntry<>(fill, 0));
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Integer> e : top.subList(0, 3)) {
            JsonObject o = new JsonObject();
            o.addProperty("weather_id", e.getKey());
            o.addProperty("correct_percent", (total == 0 ? 0 : Math.round(100f * e.getValue() / total)) + "%");
            list.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("correct_info_list", list);
        if (lastReport != null) {
            out.addProperty("location", lastReport.get("place").getAsString());
            out.addProperty("feedback_num", total);
            out.addProperty("feedback_time", lastReport.get("time").getAsLong());
            out.addProperty("from_weather_id", lastReport.get("source_icon").getAsInt());
            out.addProperty("to_weather_id", lastReport.get("correct_icon").getAsInt());
            int same = 0, adopted = 0;
            synchronized (CORRECTIONS) {
                for (JsonObject c : CORRECTIONS) {
                    if (c.get("source_icon").getAsInt() == lastReport.get("source_icon").getAsInt()
                            && c.get("correct_icon").getAsInt() == lastReport.get("correct_icon").getAsInt()) {
                        same++;
                    }
                    if (c.get("source_icon").getAsInt() == weather && !top.isEmpty()
                            && c.get("correct_icon").getAsInt() == top.get(0).getKey()) {
                        adopted++;
                    }
                }
                out.addProperty("total", CORRECTIONS.size());
            }
            out.addProperty("current", same);
            out.addProperty("adoptNum", adopted);
        }
        return out;
    }

    /** Ten points a report; users ranked by score, one page of them, and the asker's own counts. */
    private static JsonObject correctRank(StubServer.Request r, Map<String, String> p) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        int adopted = 0;
        synchronized (CORRECTIONS) {
            for (JsonObject c : CORRECTIONS) {
                counts.merge(c.get("user").getAsString(), 1, Integer::sum);
                adopted += c.get("user").getAsString().equals(user(r, p)) && adoptState(c) == 0 ? 1 : 0;
            }
        }
        List<Map.Entry<String, Integer>> ranked = new ArrayList<>(counts.entrySet());
        ranked.sort((a, b) -> b.getValue() - a.getValue());
        int page = (int) num(p, "page", 1), size = (int) num(p, "size", 20);
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(ranked.size(), page * size); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("sns_id", ranked.get(i).getKey());
            o.addProperty("nick_name", "墨友" + (i + 1));
            o.addProperty("rank", i + 1);
            o.addProperty("score", ranked.get(i).getValue() * 10);
            list.add(o);
        }
        int mine = counts.getOrDefault(user(r, p), 0);
        JsonObject me = new JsonObject();
        me.addProperty("score", mine * 10);
        me.addProperty("correct_num", mine);
        me.addProperty("photo_correct_num", 0);
        me.addProperty("adopt_num", adopted);
        JsonObject out = new JsonObject();
        out.addProperty("parent_city_name", "城市" + p.getOrDefault("pcity_id", ""));
        out.add("user_info", me);
        out.add("list", list);
        return out;
    }
    /** A report is adopted (0) when its weather is the most reported for its city and forecast, else not (1); computing (2) while it is the only one. */
    private static int adoptState(JsonObject c) {
        Map<Integer, Integer> votes = new LinkedHashMap<>();
        int all = 0;
        for (JsonObject o : CORRECTIONS) {
            if (o.get("city_id").getAsLong() == c.get("city_id").getAsLong() && o.get("source_icon").getAsInt() == c.get("source_icon").getAsInt()) {
                votes.merge(o.get("correct_icon").getAsInt(), 1, Integer::sum);
                all++;
            }
        }
        return all == 1 ? 2 : votes.get(c.get("correct_icon").getAsInt()).equals(java.util.Collections.max(votes.values())) ? 0 : 1;
    }

    /** The asker's reports, newest first, each with its adoption. */
    /** The reports within 50 km of a place, as the short-time map's feedback mode shows them. */
    private static JsonObject correctMap(Map<String, String> p) {
        double lat = num(p, "lat", 0), lon = num(p, "lon", 0);
        JsonArray list = new JsonArray();
        synchronized (CORRECTIONS) {
            for (JsonObject c : CORRECTIONS) {
                if (!c.has("lat") || km(lat, lon, c.get("lat").getAsDouble(), c.get("lon").getAsDouble()) > 50) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("correctId", c.get("id").getAsInt());
                o.addProperty("correctUserId", c.get("user").getAsString());
                o.addProperty("sourceIcon", c.get("source_icon").getAsInt());
                o.addProperty("sourceDesc", c.get("source_desc").getAsString());
                o.addProperty("correctIcon", c.get("correct_icon").getAsInt());
                o.addProperty("correctDesc", c.get("correct_desc").getAsString());
                o.addProperty("correctTime", c.get("time").getAsLong());
                o.addProperty("latitude", c.get("lat").getAsDouble());
                o.addProperty("longitude", c.get("lon").getAsDouble());
                list.add(o);
            }
        }
        JsonObject out = new JsonObject();
        out.add("data", list);
        return out;
    }

    private static JsonObject correctList(StubServer.Request r, Map<String, String> p) {
        String me = user(r, p);
        JsonArray list = new JsonArray();
        synchronized (CORRECTIONS) {
            for (JsonObject c : CORRECTIONS) {
                if (c.get("user").getAsString().equals(me)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("correct_id", c.get("id").getAsLong());
                    o.addProperty("location", c.get("place").getAsString());
                    o.addProperty("from", c.get("source_icon").getAsInt());
                    o.addProperty("to", c.get("correct_icon").getAsInt());
                    o.addProperty("create_time", c.get("time").getAsLong());
                    o.addProperty("is_adopt", adoptState(c));
                    list.add(o);
                }
            }
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            newestFirst.add(list.get(i));
        }
        JsonObject out = new JsonObject();
        out.add("list", newestFirst);
        out.addProperty("counts", list.size());
        return out;
    }

    // ---------- radar vector tiles ----------

    private static JsonObject radarData() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/details/radar.json")), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * The tile url (zoom/x/y follow it) and the tile json: the area, zooms and the frames' idx and time (yyyyMMddHHmm): the
     * newest frame is the radar's last 6-minute step before the request's timestamp, each frame its minutes before that.
     */
    private static JsonObject radarVector(Map<String, String> p) throws IOException {
        JsonObject data = radarData();
        long newest = (long) num(p, "timestamp", System.currentTimeMillis()) / 360_000L * 360_000L;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        JsonArray idx = new JsonArray(), time = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("frames")) {
            idx.add(e.getAsJsonArray().get(0));
            time.add(format.format(newest - e.getAsJsonArray().get(1).getAsLong() * 60_000L));
        }
        JsonArray attributes = new JsonArray();
        for (Object[] a : new Object[][]{{"idx", idx}, {"time", time}}) {
            JsonObject o = new JsonObject();
            o.addProperty("attribute", (String) a[0]);
            o.add("values", (JsonArray) a[1]);
            attributes.add(o);
        }
        JsonObject layer = new JsonObject();
        layer.addProperty("layer", "radar");
        layer.addProperty("geometry", "Polygon");
        layer.add("attributes", attributes);
        JsonObject stats = new JsonObject();
        stats.add("layers", new JsonArray());
        stats.getAsJsonArray("layers").add(layer);
        JsonObject tileJson = new JsonObject();
        tileJson.add("tilestats", stats);
        JsonArray b = data.getAsJsonArray("bounds");
        JsonObject meta = new JsonObject();
        meta.addProperty("bounds", b.get(0) + "," + b.get(1) + "," + b.get(2) + "," + b.get(3));
        meta.addProperty("minzoom", "3");
        meta.addProperty("maxzoom", "10");
        meta.addProperty("format", "pbf");
        meta.addProperty("json", tileJson.toString());
        JsonObject out = new JsonObject();
        out.addProperty("vector_url", System.getProperty("mj.server") + "/radar/json/tile?t=");
        out.addProperty("metadata_json", meta.toString());
        return out;
    }

    /** The radar frames around lat/lon: each frame's box over its rain cells within zoom degrees; none there gives the global radar. */
    private static JsonObject radar(Map<String, String> p) throws IOException {
        JsonObject data = radarData();
        double lat = num(p, "lat", 0), lon = num(p, "lon", 0), range = num(p, "zoom", 10);
        JsonArray real = new JsonArray();
        for (JsonElement f : data.getAsJsonArray("frames")) {
            double[] box = {90, -180, -90, 180};
            for (JsonElement e : data.getAsJsonArray("cells")) {
                JsonArray c = e.getAsJsonArray();
                if (c.get(0).getAsInt() == f.getAsJsonArray().get(0).getAsInt() && Math.abs(c.get(3).getAsDouble() - lat) <= range
                        && Math.abs(c.get(2).getAsDouble() - lon) <= range) {
                    box = new double[]{Math.min(box[0], c.get(3).getAsDouble()), Math.max(box[1], c.get(4).getAsDouble()),
                            Math.max(box[2], c.get(5).getAsDouble()), Math.min(box[3], c.get(2).getAsDouble())};
                }
            }
            if (box[2] >= box[0]) {
                JsonObject o = new JsonObject();
                o.addProperty("leftTopLat", box[2]);
                o.addProperty("leftTopLon", box[3]);
                o.addProperty("rightButtomLat", box[0]);
                o.addProperty("rightButtomLon", box[1]);
                o.addProperty("time", f.getAsJsonArray().get(0).getAsInt());
                real.add(o);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("global", real.size() == 0 ? 1 : 0);
        out.add("real", real);
        return out;
    }

    /** A Mapbox vector tile (t = zoom/x/y.pbf) of one layer: each rain cell over the tile, cut to it, as a polygon tagged value and idx. */
    private static StubServer.Response radarTile(String t) throws IOException {
        String[] zxy = t.replace(".pbf", "").split("/");
        int z = Integer.parseInt(zxy[0]), x = Integer.parseInt(zxy[1]), y = Integer.parseInt(zxy[2]);
        java.io.ByteArrayOutputStream layerBytes = new java.io.ByteArrayOutputStream();
        com.google.protobuf.CodedOutputStream layer = com.google.protobuf.CodedOutputStream.newInstance(layerBytes);
        layer.writeString(1, "radar");
        layer.writeUInt32(5, 4096);
        List<Long> values = new ArrayList<>();
        for (JsonElement e : radarData().getAsJsonArray("cells")) {
            JsonArray c = e.getAsJsonArray();
            int x1 = tilePx(c.get(2).getAsDouble(), true, z, x), x2 = tilePx(c.get(4).getAsDouble(), true, z, x);
            int y1 = tilePx(c.get(5).getAsDouble(), false, z, y), y2 = tilePx(c.get(3).getAsDouble(), false, z, y);
            if (x1 >= x2 || y1 >= y2) {
                continue;
            }
            int[] tags = new int[4];
            for (int k = 0; k < 2; k++) {
                long v = c.get(1 - k).getAsLong();
                if (!values.contains(v)) {
                    values.add(v);
                }
                tags[2 * k] = k;
                tags[2 * k + 1] = values.indexOf(v);
            }
            // move to the north-west corner, lines east, south and west, close
            int[] geometry = {9, zz(x1), zz(y1), 26, zz(x2 - x1), 0, 0, zz(y2 - y1), zz(x1 - x2), 0, 15};
            java.io.ByteArrayOutputStream featureBytes = new java.io.ByteArrayOutputStream();
            com.google.protobuf.CodedOutputStream feature = com.google.protobuf.CodedOutputStream.newInstance(featureBytes);
            packed(feature, 2, tags);
            feature.writeInt32(3, 3);
            packed(feature, 4, geometry);
            feature.flush();
            layer.writeByteArray(2, featureBytes.toByteArray());
        }
        layer.writeString(3, "value");
        layer.writeString(3, "idx");
        for (long v : values) {
            java.io.ByteArrayOutputStream valueBytes = new java.io.ByteArrayOutputStream();
            com.google.protobuf.CodedOutputStream value = com.google.protobuf.CodedOutputStream.newInstance(valueBytes);
            value.writeInt64(4, v);
            value.flush();
            layer.writeByteArray(4, valueBytes.toByteArray());
        }
        layer.writeUInt32(15, 2);
        layer.flush();
        java.io.ByteArrayOutputStream tile = new java.io.ByteArrayOutputStream();
        com.google.protobuf.CodedOutputStream out = com.google.protobuf.CodedOutputStream.newInstance(tile);
        out.writeByteArray(3, layerBytes.toByteArray());
        out.flush();
        return new StubServer.Response(200, "application/x-protobuf", tile.toByteArray());
    }

    /** A longitude or latitude in the tile's 4096 units (web mercator), held to the tile. */
    private static int tilePx(double deg, boolean lon, int z, int tile) {
        double r = Math.toRadians(deg);
        double world = lon ? (deg + 180) / 360 : (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2;
        return (int) Math.round(Math.max(0, Math.min(1, world * (1 << z) - tile)) * 4096);
    }

    private static int zz(int n) {
        return (n << 1) ^ (n >> 31);
    }

    private static void packed(com.google.protobuf.CodedOutputStream out, int field, int[] ints) throws IOException {
        int size = 0;
        for (int i : ints) {
            size += com.google.protobuf.CodedOutputStream.computeUInt32SizeNoTag(i);
        }
        out.writeTag(field, com.google.protobuf.WireFormat.WIRETYPE_LENGTH_DELIMITED);
        out.writeUInt32NoTag(size);
        for (int i : ints) {
            out.writeUInt32NoTag(i);
        }
    }

    // ---------- life indices and running ----------

    /** The city of the weather part's data file, or null. */
    private static JsonObject weatherCity(int id) throws IOException {
        JsonObject cities = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/weather/cities.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : cities.getAsJsonArray("cities")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The index's level row for a day's high temperature: [up to, level, advice]. */
    private static JsonArray indexLevel(JsonObject index, JsonArray day) {
        int high = day.get(4).getAsInt();
        JsonArray levels = index.getAsJsonArray("levels");
        for (JsonElement e : levels) {
            if (high <= e.getAsJsonArray().get(0).getAsInt()) {
                return e.getAsJsonArray();
            }
        }
        return levels.get(levels.size() - 1).getAsJsonArray();
    }

    private static JsonObject content(int id, String name, String sub, List<String> pictures) {
        JsonObject o = new JsonObject();
        o.addProperty("content_id", id);
        o.addProperty("content_name", name);
        o.addProperty("content_sub_name", sub);
        JsonArray list = new JsonArray();
        pictures.forEach(list::add);
        o.add("picture_path_list", list);
        return o;
    }

    private static JsonObject region(int id, int type, String name, JsonArray contents) {
        JsonObject o = new JsonObject();
        o.addProperty("region_id", id);
        o.addProperty("region_type", type);
        o.addProperty("region_name", name);
        o.add("index_content_list", contents);
        return o;
    }

    /** The articles of an index type, each with its source, tag, comments and pictures. */
    private static JsonArray articles(JsonObject data, String type) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("type").getAsString().equals(type)) {
                List<String> pictures = new ArrayList<>();
                a.getAsJsonArray("pictures").forEach(x -> pictures.add(x.getAsString()));
                JsonObject c = content(a.get("id").getAsInt(), a.get("name").getAsString(), "", pictures);
                c.addProperty("source", a.get("source").getAsString());
                c.addProperty("tag", a.get("tag").getAsString());
                c.addProperty("comment_num", a.get("comments").getAsInt());
                out.add(c);
            }
        }
        return out;
    }

    private static JsonObject indexDetail(Map<String, String> p) throws IOException {
        JsonObject data = data("index.json");
        String type = p.getOrDefault("index_type_no", "");
        JsonObject index = data.getAsJsonObject("indices").getAsJsonObject(type);
        JsonObject city = weatherCity((int) num(p, "city_id", -1));
        JsonObject out = new JsonObject();
        JsonArray regions = new JsonArray();
        out.add("index_region_list", regions);
        if (index == null || city == null) {
            return out;
        }
        JsonArray days = city.getAsJsonObject("weather").getAsJsonArray("days");
        String flag = p.getOrDefault("date_flag", "today");
        int day = "tomorrow".equals(flag) ? 1 : "dayaftertomorrow".equals(flag) ? 2 : 0;
        JsonArray level = indexLevel(index, days.get(day).getAsJsonArray());
        JsonObject levels = new JsonObject();
        levels.addProperty("tomorrow", indexLevel(index, days.get(1).getAsJsonArray()).get(1).getAsString());
        levels.addProperty("dayaftertomorrow", indexLevel(index, days.get(2).getAsJsonArray()).get(1).getAsString());
        out.add("level_data", levels);
        JsonArray tip = new JsonArray();
        tip.add(content(Integer.parseInt(type) * 100, level.get(2).getAsString(), index.get("title").getAsString() + ": " + level.get(1).getAsString(), new ArrayList<>()));
        regions.add(region(Integer.parseInt(type) * 10 + 2, 2, index.get("title").getAsString(), tip));
        JsonArray pictures = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("pictures")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("type").getAsString().equals(type)) {
                pictures.add(content(o.get("id").getAsInt(), o.get("name").getAsString(), "", List.of(o.get("picture").getAsString())));
            }
        }
        regions.add(region(Integer.parseInt(type) * 10 + 3, 3, "图片", pictures));
        JsonArray articles = articles(data, type);
        // the page shows the first two; the rest are behind "more"
        while (articles.size() > 2) {
            articles.remove(articles.size() - 1);
        }
        regions.add(region(Integer.parseInt(type) * 10 + 1, 1, "文章", articles));
        JsonArray videos = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("videos")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("type").getAsString().equals(type)) {
                JsonObject c = content(o.get("id").getAsInt(), o.get("name").getAsString(), "", List.of(o.get("picture").getAsString()));
                c.addProperty("source", o.get("source").getAsString());
                c.addProperty("link_param", o.get("url").getAsString());
                videos.add(c);
            }
        }
        regions.add(region(Integer.parseInt(type) * 10 + 5, 5, "视频", videos));
        return out;
    }

    /** All articles of the article region asked for (its id is the index type and 1). */
    private static JsonObject indexMore(Map<String, String> p) throws IOException {
        int region = (int) num(p, "region_id", -1);
        JsonObject out = new JsonObject();
        JsonArray regions = new JsonArray();
        out.add("index_region_list", regions);
        if (region % 10 == 1) {
            JsonArray list = articles(data("index.json"), String.valueOf(region / 10));
            if (list.size() > 0) {
                regions.add(region(region, 1, "文章", list));
            }
        }
        return out;
    }

    /** Running grade 1 (best) to 4 from temperature, humidity, wind level and AQI. */
    static int runGrade(int temp, int hum, int wind, int aqi) {
        int penalty = Math.abs(temp - 15) / 6 + (hum > 80 || hum < 20 ? 1 : 0) + (wind > 4 ? 1 : 0) + (aqi > 150 ? 2 : aqi > 100 ? 1 : 0);
        return Math.min(4, 1 + penalty);
    }

    private static JsonObject running(Map<String, String> p) throws IOException {
        JsonObject out = new JsonObject();
        JsonObject city = weatherCity((int) num(p, "cityId", -1));
        if (city == null) {
            return out;
        }
        JsonObject w = city.getAsJsonObject("weather");
        JsonObject cond = w.getAsJsonObject("condition");
        int aqi = w.getAsJsonObject("aqi").get("value").getAsInt();
        String aqiDesc = w.getAsJsonObject("aqi").get("desc").getAsString();
        int hum = cond.get("humidity").getAsInt(), wind = cond.get("windLevel").getAsInt();
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        JsonArray hours = new JsonArray();
        JsonArray hourData = w.getAsJsonArray("hours");
        int best = 4;
        for (int i = 0; i < hourData.size(); i++) {
            int temp = hourData.get(i).getAsJsonArray().get(2).getAsInt();
            JsonObject h = new JsonObject();
            h.addProperty("type", 0);
            h.addProperty("pubTime", cal.getTimeInMillis() + i * 3600_000L);
            h.addProperty("formatTime", String.format(Locale.US, "%02d:00", (cal.get(Calendar.HOUR_OF_DAY) + i) % 24));
            h.addProperty("temp", temp);
            h.addProperty("hum", hum);
            h.addProperty("wspd", wind);
            h.addProperty("aqi", aqi);
            h.addProperty("aqiDesc", aqiDesc);
            h.addProperty("cityId", city.get("id").getAsInt());
            h.addProperty("grade", runGrade(temp, hum, wind, aqi));
            best = Math.min(best, runGrade(temp, hum, wind, aqi));
            hours.add(h);
        }
        out.add("hourForecasts", hours);
        JsonArray daily = new JsonArray();
        JsonArray days = w.getAsJsonArray("days");
        for (int i = 0; i < days.size(); i++) {
            JsonArray d = days.get(i).getAsJsonArray();
            JsonObject o = new JsonObject();
            o.addProperty("pubTime", cal.getTimeInMillis() + i * 86_400_000L);
            o.addProperty("grade", runGrade((d.get(4).getAsInt() + d.get(5).getAsInt()) / 2, hum, wind, aqi));
            daily.add(o);
        }
        out.add("dailyForecasts", daily);
        out.addProperty("todayDesc", best <= 2 ? "今天有适合跑步的时段" : "今天最好在室内跑步");
        out.addProperty("recentDesc", city.get("name").getAsString() + "未来" + days.size() + "天");
        return out;
    }

    /** The alert page's photo entry: shown while the community holds pictures, with the first one. */
    private static JsonObject photoAlert() throws IOException {
        JsonObject out = new JsonObject();
        JsonArray pictures = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/community/pictures.json")), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("pictures");
        out.addProperty("show_flag", pictures.size() > 0 ? 1 : 0);
        if (pictures.size() > 0) {
            JsonObject first = pictures.get(0).getAsJsonObject();
            out.addProperty("show_msg", "共" + pictures.size() + "张天气照片，最新：" + first.get("message").getAsString());
            out.addProperty("show_img", "https://snsforum.api.dradenix.com/pictures/" + first.get("id").getAsLong() + ".jpg");
            out.addProperty("jump_type", 0);
        }
        return out;
    }
    // ---------- short-time rain ----------

    /** Rain intensity 0 to 1 of a condition text: none, light, moderate, heavy or a storm. */
    static float rainOf(String condition) {
        return !condition.contains("雨") ? 0f : condition.contains("小") ? 0.25f : condition.contains("中") ? 0.5f : 0.8f;
    }

    /**
     * The next two hours' rain of the city asked for, or of the data's city within 50 km of the
     * point: one value every 6 minutes, moving from this hour's condition to the next's. A point
     * farther from every city has no data.
     */
    private static StubServer.Response nowcast(Map<String, String> p) throws IOException {
        JsonObject city = weatherCity((int) num(p, "city", -1));
        if (city == null) {
            JsonObject cities = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/weather/cities.json")), StandardCharsets.UTF_8)).getAsJsonObject();
            double lat = num(p, "lat", 0), lon = num(p, "lon", 0);
            for (JsonElement e : cities.getAsJsonArray("cities")) {
                JsonObject c = e.getAsJsonObject();
                if (km(lat, lon, c.get("lat").getAsDouble(), c.get("lon").getAsDouble()) <= 50) {
                    city = c;
                }
            }
        }
        if (city == null) {
            JsonObject rc = new JsonObject();
            rc.addProperty("c", 1);
            rc.addProperty("p", "这里暂无降水数据");
            JsonObject out = new JsonObject();
            out.add("rc", rc);
            return StubServer.Response.json(out.toString());
        }
        JsonArray hours = city.getAsJsonObject("weather").getAsJsonArray("hours");
        float now = rainOf(hours.get(0).getAsJsonArray().get(1).getAsString());
        float next = rainOf(hours.get(Math.min(2, hours.size() - 1)).getAsJsonArray().get(1).getAsString());
        long start = System.currentTimeMillis();
        JsonArray percent = new JsonArray();
        for (int i = 0; i <= 20; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("percent", now + (next - now) * i / 20f);
            o.addProperty("timestamp", start + i * 360_000L);
            percent.add(o);
        }
        String name = city.get("name").getAsString();
        JsonObject radar = new JsonObject();
        radar.addProperty("rcCode", 0);
        radar.addProperty("rain", now > 0 || next > 0 ? 1 : 0);
        radar.addProperty("timestamp", start);
        radar.addProperty("content", now > 0 && next == 0 ? name + "：两小时内雨会停"
                : now == 0 && next > 0 ? name + "：两小时内会下雨"
                : now > 0 ? name + "：未来两小时雨一直下" : name + "：未来两小时不会下雨");
        radar.add("percent", percent);
        // the weather page's line above the forecast: the same words
        radar.addProperty("banner", radar.get("content").getAsString());
        // the icon and condition the rain text goes with: this hour's
        JsonObject icon = new JsonObject();
        icon.addProperty("iconDay", hours.get(0).getAsJsonArray().get(0).getAsInt());
        icon.addProperty("iconNight", hours.get(0).getAsJsonArray().get(0).getAsInt());
        icon.addProperty("conditionDay", hours.get(0).getAsJsonArray().get(1).getAsString());
        radar.add("iconConvention", icon);
        JsonObject out = new JsonObject();
        out.add("radarData", radar);
        return ok(out);
    }
}
