/*
 * Answers the AMap web service's v3 place search, input tip, geocode and reverse geocode requests
 * from the places in a local data file, merging query and form parameters, and wraps each result
 * in the service's status, info and infocode envelope, or returns INVALID_PARAMS with 20000 when a
 * required parameter is missing.
 */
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
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AMap search web service (v3) that the AMap search SDK asks for places: keyword
 * search (place/text), search around a point (place/around), input tips (assistant/inputtips),
 * geocoding (geocode/geo) and reverse geocoding (geocode/regeo). The SDK posts its parameters as a
 * form and reads the service's JSON (status, info, infocode and the result); every answer is
 * computed from the parameters and the places of stubs/data/location/places.json. Registered by
 * NetworkRoutes (the SDK's requests reach here through ShadowAmapSearchHost in the tests).
 */
public class LocationRoutes {
    /** A point farther than this from every place lies outside the data: it has no address. */
    private static final double ADDRESS_RANGE = 50_000;

    public static void register(StubServer s) {
        s.route("v3/place/text", request -> placeText(params(request)));
        s.route("v3/place/around", request -> placeAround(params(request)));
        s.route("v3/assistant/inputtips", request -> inputTips(params(request)));
        s.route("v3/geocode/geo", request -> geo(params(request)));
        s.route("v3/geocode/regeo", request -> regeo(params(request)));
    }

    /** The places that contain the keywords, in the city when one is named, paged as asked. */
    private static StubServer.Response placeText(Map<String, String> p) throws IOException {
        String keywords = p.getOrDefault("keywords", "");
        if (keywords.isEmpty() && p.getOrDefault("types", "").isEmpty()) {
            return error("INVALID_PARAMS", "20000");
        }
        String city = p.getOrDefault("city", "");
        List<JsonObject> found = new ArrayList<>();
        Map<String, JsonObject> elsewhere = new LinkedHashMap<>();
        for (JsonObject place : places()) {
            if (!matches(place, keywords) || !typed(place, p.getOrDefault("types", ""))) {
                continue;
            }
            // Only places in the named city are ever listed here, and the request's citylimit is
            // never read; the AMap service limits place/text results to that city only when
            // citylimit=true is sent.
            if (inCity(place, city)) {
                found.add(place);
            } else {
                JsonObject c = elsewhere.computeIfAbsent(str(place, "city"), k -> suggestion(place));
                c.addProperty("num", String.valueOf(Integer.parseInt(c.get("num").getAsString()) + 1));
            }
        }
        JsonObject result = page(found, p, null);
        JsonObject suggestion = new JsonObject();
        suggestion.add("keywords", new JsonArray());
        JsonArray cities = new JsonArray();
        if (found.isEmpty()) {
            elsewhere.values().forEach(cities::add);
        }
        suggestion.add("cities", cities);
        result.add("suggestion", suggestion);
        return ok(result);
    }

    /** The places within the radius of the location that contain the keywords, nearest first. */
    private static StubServer.Response placeAround(Map<String, String> p) throws IOException {
        double[] at = point(p.get("location"));
        if (at == null) {
            return error("INVALID_PARAMS", "20000");
        }
        double radius = Double.parseDouble(p.getOrDefault("radius", "3000"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject place : places()) {
            if (distance(at, place) <= radius && matches(place, p.getOrDefault("keywords", ""))
                    && typed(place, p.getOrDefault("types", ""))) {
                found.add(place);
            }
        }
        found.sort(Comparator.comparingDouble(place -> distance(at, place)));
        JsonObject result = page(found, p, at);
        JsonObject suggestion = new JsonObject();
        suggestion.add("keywords", new JsonArray());
        suggestion.add("cities", new JsonArray());
        result.add("suggestion", suggestion);
        return ok(result);
    }

    /** Up to ten places whose name or address holds the keywords: those of the city first. */
    private static StubServer.Response inputTips(Map<String, String> p) throws IOException {
        String keywords = p.getOrDefault("keywords", "");
        if (keywords.isEmpty()) {
            return error("INVALID_PARAMS", "20000");
        }
        String city = p.getOrDefault("city", "");
        boolean limit = "true".equals(p.get("citylimit"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject place : places()) {
            if (matches(place, keywords) && (!limit || inCity(place, city))) {
                found.add(place);
            }
        }
        found.sort(Comparator.comparingInt(place -> inCity(place, city) ? 0 : 1));
        JsonArray tips = new JsonArray();
        for (JsonObject place : found.subList(0, Math.min(10, found.size()))) {
            JsonObject tip = new JsonObject();
            tip.addProperty("id", str(place, "id"));
            tip.addProperty("name", str(place, "name"));
            tip.addProperty("district", str(place, "province") + (str(place, "province").equals(str(place, "city")) ? "" : str(place, "city")) + str(place, "district"));
            tip.addProperty("adcode", str(place, "adcode"));
            tip.addProperty("location", location(place));
            tip.addProperty("address", address(place));
            tip.addProperty("typecode", str(place, "typecode"));
            tips.add(tip);
        }
        JsonObject result = new JsonObject();
        result.addProperty("count", String.valueOf(tips.size()));
        result.add("tips", tips);
        return ok(result);
    }

    /**
     * The address's place: a place whose name the address holds, else the district or the city
     * it names, at the middle of that area's places.
     */
    private static StubServer.Response geo(Map<String, String> p) throws IOException {
        String address = p.getOrDefault("address", "");
        if (address.isEmpty()) {
            return error("INVALID_PARAMS", "20000");
        }
        String city = p.getOrDefault("city", "");
        JsonArray geocodes = new JsonArray();
        String[][] levels = {{"name", "兴趣点"}, {"district", "区县"}, {"city", "市"}};
        for (String[] level : levels) {
            List<JsonObject> area = new ArrayList<>();
            for (JsonObject place : places()) {
                String name = str(place, level[0]);
                if (inCity(place, city) && (address.contains(name) || address.contains(name.replaceAll("[市区县]$", "")))
                        && (area.isEmpty() || str(area.get(0), level[0]).equals(name))) {
                    area.add(place);
                }
            }
            if (area.isEmpty()) {
                continue;
            }
            JsonObject first = area.get(0);
            double lat = area.stream().mapToDouble(x -> x.get("lat").getAsDouble()).average().orElse(0);
            double lon = area.stream().mapToDouble(x -> x.get("lon").getAsDouble()).average().orElse(0);
            JsonObject code = new JsonObject();
            boolean poi = level[0].equals("name");
            code.addProperty("formatted_address", region(first, !level[0].equals("city")) + (poi ? str(first, "township") + str(first, "name") : ""));
            code.addProperty("country", "中国");
            code.addProperty("province", str(first, "province"));
            code.addProperty("citycode", str(first, "citycode"));
            code.addProperty("city", str(first, "city"));
            code.addProperty("district", level[0].equals("city") ? "" : str(first, "district"));
            code.addProperty("township", poi ? str(first, "township") : "");
            code.addProperty("adcode", level[0].equals("city") ? str(first, "adcode").substring(0, 4) + "00" : str(first, "adcode"));
            code.addProperty("street", poi ? str(first, "street") : "");
            code.addProperty("number", poi ? str(first, "number") : "");
            code.addProperty("location", String.format(java.util.Locale.US, "%.6f,%.6f", lon, lat));
            code.addProperty("level", level[1]);
            geocodes.add(code);
            break;
        }
        JsonObject result = new JsonObject();
        result.addProperty("count", String.valueOf(geocodes.size()));
        result.add("geocodes", geocodes);
        return ok(result);
    }

    /**
     * The address of the location: the area of its nearest place (province, city, district,
     * township), with that place when it lies within the radius; roads and places around only for
     * extensions=all. A point far from every place gets an empty address.
     */
    private static StubServer.Response regeo(Map<String, String> p) throws IOException {
        double[] at = point(p.get("location"));
        if (at == null) {
            return error("INVALID_PARAMS", "20000");
        }
        // A radius below 1000 is raised to 1000 in this stub; the AMap service honours a smaller
        // radius, up to its maximum of 3000.
        double radius = Math.max(1000, Double.parseDouble(p.getOrDefault("radius", "1000")));
        List<JsonObject> all = places();
        all.sort(Comparator.comparingDouble(place -> distance(at, place)));
        JsonObject near = all.isEmpty() || distance(at, all.get(0)) > ADDRESS_RANGE ? null : all.get(0);
        JsonObject component = new JsonObject();
        component.addProperty("country", near == null ? "" : "中国");
        for (String key : new String[]{"province", "city", "citycode", "district", "adcode", "township", "towncode"}) {
            component.addProperty(key, near == null ? "" : str(near, key));
        }
        boolean within = near != null && distance(at, near) <= radius;
        JsonObject street = new JsonObject();
        street.addProperty("street", within ? str(near, "street") : "");
        street.addProperty("number", within ? str(near, "number") : "");
        street.addProperty("location", within ? location(near) : "");
        street.addProperty("distance", within ? String.valueOf(Math.round(distance(at, near))) : "");
        component.add("streetNumber", street);
        // The building, the neighbourhood and the business areas are always empty here, and so are
        // roadinters and aois below, while the AMap service fills them wherever its data has them.
        JsonObject building = new JsonObject();
        building.addProperty("name", "");
        building.addProperty("type", "");
        component.add("building", building);
        component.add("neighborhood", building.deepCopy());
        component.add("businessAreas", new JsonArray());
        JsonObject regeocode = new JsonObject();
        regeocode.addProperty("formatted_address", near == null ? "" : region(near, true) + str(near, "township")
                + (within ? str(near, "street") + str(near, "number") + str(near, "name") : ""));
        regeocode.add("addressComponent", component);
        if ("all".equals(p.get("extensions"))) {
            JsonArray roads = new JsonArray();
            JsonArray pois = new JsonArray();
            for (JsonObject place : all) {
                if (distance(at, place) > radius) {
                    break;
                }
                pois.add(poi(place, at));
                JsonObject road = new JsonObject();
                road.addProperty("id", str(place, "id") + "R");
                road.addProperty("name", str(place, "street"));
                road.addProperty("direction", "");
                road.addProperty("distance", String.valueOf(Math.round(distance(at, place))));
                road.addProperty("location", location(place));
                roads.add(road);
            }
            regeocode.add("roads", roads);
            regeocode.add("pois", pois);
            regeocode.add("roadinters", new JsonArray());
            regeocode.add("aois", new JsonArray());
        }
        JsonObject result = new JsonObject();
        result.add("regeocode", regeocode);
        return ok(result);
    }

    private static JsonObject page(List<JsonObject> found, Map<String, String> p, double[] from) {
        int size = Math.max(1, Integer.parseInt(p.getOrDefault("offset", "20")));
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        JsonArray pois = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            pois.add(poi(found.get(i), from));
        }
        JsonObject result = new JsonObject();
        result.addProperty("count", String.valueOf(found.size()));
        result.add("pois", pois);
        return result;
    }

    private static JsonObject poi(JsonObject place, double[] from) {
        JsonObject poi = new JsonObject();
        poi.addProperty("id", str(place, "id"));
        poi.addProperty("name", str(place, "name"));
        poi.addProperty("type", str(place, "type"));
        poi.addProperty("typecode", str(place, "typecode"));
        poi.addProperty("address", address(place));
        poi.addProperty("location", location(place));
        poi.addProperty("distance", from == null ? "" : String.valueOf(Math.round(distance(from, place))));
        poi.addProperty("pname", str(place, "province"));
        poi.addProperty("pcode", str(place, "adcode").substring(0, 2) + "0000");
        poi.addProperty("cityname", str(place, "city"));
        poi.addProperty("citycode", str(place, "citycode"));
        poi.addProperty("adname", str(place, "district"));
        poi.addProperty("adcode", str(place, "adcode"));
        return poi;
    }

    private static JsonObject suggestion(JsonObject place) {
        JsonObject city = new JsonObject();
        city.addProperty("name", str(place, "city"));
        city.addProperty("num", "0");
        city.addProperty("citycode", str(place, "citycode"));
        city.addProperty("adcode", str(place, "adcode").substring(0, 4) + "00");
        return city;
    }

    /**
     * Every keyword (split at spaces or "|") stands in the place's name, its finest type, address
     * or area.
     */
    private static boolean matches(JsonObject place, String keywords) {
        String type = str(place, "type");
        String text = str(place, "name") + type.substring(type.lastIndexOf(';') + 1) + address(place) + str(place, "district") + str(place, "township");
        for (String word : keywords.trim().split("[\\s|]+")) {
            if (!word.isEmpty() && !text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static boolean typed(JsonObject place, String types) {
        if (types.isEmpty()) {
            return true;
        }
        for (String type : types.split("\\|")) {
            // a type code is six digits; a leading 0 may be left out (60000 is 060000), and
            // each 00 pair at its end stands for any sub-type
            String code = type.matches("\\d{5}") ? "0" + type : type;
            if (str(place, "typecode").startsWith(code.replaceAll("(00)+$", "")) || str(place, "type").contains(type)) {
                return true;
            }
        }
        return false;
    }

    /** A city named by its name (with or without 市), its city code or an adcode in it; none: any. */
    private static boolean inCity(JsonObject place, String city) {
        if (city == null || city.isEmpty()) {
            return true;
        }
        String adcode = str(place, "adcode");
        if (city.matches("\\d{6}") && !city.equals(adcode)) {
            return city.endsWith("00") && adcode.startsWith(city.substring(0, city.endsWith("0000") ? 2 : 4));
        }
        return str(place, "city").startsWith(city) || city.equals(str(place, "citycode")) || city.equals(adcode);
    }

    private static String region(JsonObject place, boolean district) {
        String province = str(place, "province");
        String city = str(place, "city");
        return province + (province.equals(city) ? "" : city) + (district ? str(place, "district") : "");
    }

    private static String address(JsonObject place) {
        return str(place, "street") + str(place, "number");
    }

    private static String location(JsonObject place) {
        return place.get("lon").getAsString() + "," + place.get("lat").getAsString();
    }

    private static double[] point(String location) {
        if (location == null || !location.matches("-?[\\d.]+,-?[\\d.]+.*")) {
            return null;
        }
        String[] parts = location.split("[,|]");
        return new double[]{Double.parseDouble(parts[1]), Double.parseDouble(parts[0])};
    }

    /** Metres between a point (lat, lon) and a place, on a sphere. */
    private static double distance(double[] at, JsonObject place) {
        double lat1 = Math.toRadians(at[0]);
        double lat2 = Math.toRadians(place.get("lat").getAsDouble());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(place.get("lon").getAsDouble() - at[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static List<JsonObject> places() throws IOException {
        List<JsonObject> list = new ArrayList<>();
        String json = new String(Files.readAllBytes(Paths.get("stubs", "data", "location", "places.json")), StandardCharsets.UTF_8);
        for (JsonElement e : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("places")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /**
     * No key parameter is read or checked, so every request is answered; the AMap service refuses
     * a request that lacks a valid key.
     */
    private static Map<String, String> params(StubServer.Request request) {
        Map<String, String> p = new LinkedHashMap<>(request.query);
        p.putAll(StubServer.parseQuery(request.bodyText()));
        return p;
    }

    private static StubServer.Response ok(JsonObject result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "1");
        answer.addProperty("info", "OK");
        answer.addProperty("infocode", "10000");
        result.entrySet().forEach(e -> answer.add(e.getKey(), e.getValue()));
        return StubServer.Response.json(answer.toString());
    }

    private static StubServer.Response error(String info, String code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "0");
        answer.addProperty("info", info);
        answer.addProperty("infocode", code);
        return StubServer.Response.json(answer.toString());
    }
}
