/*
 * Answers the shop, skin billing, weather background and avatar requests from files under
 * stubs/data read again on every request, and keeps orders, comments and likes only in static
 * maps, so they last only while this process runs.
 */
package com.dradenix.stub.routes;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in endpoints of the shops. The widget skin shop: skin lists (hot, newest, rank, category,
 * search, author), likes for an author, one skin's details, its comments, the banner, authors, the skin orders of the
 * billing service and a free skin's package; skins come from stubs/data/shops/skins.json, orders
 * and comments are what earlier requests stored. Billing answers unpaid: an order is never paid
 * and a paid skin is never valid to apply. The weather background store: the list and one background from
 * stubs/data/shops/scenes.json, and each background's package (a config and zips that hold a plain
 * description and a one-colour still picture in place of the engine's scene art). The assistant avatars' packages (the durl of each
 * avatar of stubs/data/ads/ads.textproto): a zip of the sheet stubs/data/shops/avatar.png and the
 * csv that cuts the avatar's default picture from it, or that picture alone where the durl is no
 * zip; each avatar's voice trial, a silent clip, and its voice package.
 */
public final class ShopsRoutes {
    private static final Map<String, JsonObject> ORDERS = new LinkedHashMap<>();
    /**
     * The author page's path authorNewPaySkinList-ID-FROM-TO.xml: the author's skins between the
     * bounds, after the author's name, skin count, downloads and description; an unknown author
     * has none.
     */
    private static String authorSkins(String path) throws IOException {
        String[] parts = path.substring(path.lastIndexOf('/') + 1).replace(".xml", "").split("-");
        Map<String, String> bounds = new LinkedHashMap<>();
        bounds.put("From", parts.length > 2 ? parts[2] : null);
        bounds.put("To", parts.length > 3 ? parts[3] : null);
        String id = parts.length > 1 ? parts[1] : "";
        List<JsonObject> own = filter(skins("publishTime"), "authorId", id);
        String skinsXml = list(own, bounds).replaceFirst("^<\\?xml[^>]*\\?>", "");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><author_skins>");
        for (JsonElement e : data().getAsJsonArray("authors")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("id").getAsString().equals(id)) {
                int downloads = 0;
                for (JsonObject skin : own) {
                    downloads += skin.get("downNumber").getAsInt();
                }
                sb.append("<author><name>").append(esc(a.get("name").getAsString())).append("</name><skinNum>").append(own.size())
                        .append("</skinNum><totalDownload>").append(downloads).append("</totalDownload><desc>")
                        .append(esc(a.get("desc").getAsString())).append("</desc><love>").append(LOVES.getOrDefault(id, 0))
                        .append("</love></author>");
            }
        }
        return sb.append(skinsXml).append("</author_skins>").toString();
    }

    /** The likes each author got, by author id. */
    private static final Map<String, Integer> LOVES = new LinkedHashMap<>();

    /** A like for a known author: the author's new like count; "a" for an unknown one. */
    private static synchronized String love(String authorId) throws IOException {
        for (JsonElement e : data().getAsJsonArray("authors")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(authorId)) {
                return String.valueOf(LOVES.merge(authorId, 1, Integer::sum));
            }
        }
        return "a";
    }

    /** The comments users sent, in the order sent. */
    private static final List<Map<String, String>> COMMENTS = new ArrayList<>();
    private static int sNextOrder = 1;

    private ShopsRoutes() {
    }

    public static void register(StubServer s) throws IOException {
        for (AdCommonInterface.AvatarDescription a : AdsRoutes.store().getAvatarMergeStarDetail().getAvatarDescriptionList()) {
            s.route(URI.create(a.getDurl()).getPath(), r -> avatarPackage(a));
            if (!a.getTrialUrl().isEmpty()) {
                s.route(URI.create(a.getTrialUrl()).getPath(), r -> new StubServer.Response(200, "audio/wav", silence()));
            }
            if (!a.getVoiceUrl().isEmpty()) {
                s.route(URI.create(a.getVoiceUrl()).getPath(), r -> voicePackage());
            }
        }
        s.route("skin/HotestSkinList", r -> xml(list(skins("downNumber"), r.query)));
        s.route("skin/hotListSkin", r -> xml(list(filterPay(skins("downNumber"), r.query.get("Type")), r.query)));
        s.route("skin/NewestSkinList", r -> xml(list(skins("publishTime"), r.query)));
        s.route("skin/SkinListByClassID", r -> xml(list(filter(skins("publishTime"), "classId", r.query.get("ClassID")), r.query)));
        s.route("skin/AuthorCrafts", r -> xml(list(filter(skins("publishTime"), "authorId", r.query.get("AuthorID")), r.query)));
        s.route("skinstore/authorNewPaySkinList-*", r -> xml(authorSkins(r.path)));
        s.route("skin/SkinSearch", r -> xml(searchPage(search(r.query.get("SkinName")), r.query)));
        s.route("skin/SkinInfo", r -> xml(list(filter(skins("publishTime"), "id", r.query.get("SkinID")), null)));
        s.route("skin/SkinBanner", r -> xml(banner()));
        s.route("skin/SkinVoteList", r -> xml(comments(r.query)));
        s.route("skin/SkinVoteComment", r -> text(comment(r.query)));
        s.route("skin/SkinVoteReply", r -> text(comment(r.query)));
        s.route("skin/SkinAuthorList", r -> xml(authors()));
        s.route("skin/LoveToAuthor", r -> text(love(r.query.get("AuthorID"))));
        s.route("skin/SkinDownload", r -> skinPackage(r.query.get("SkinID")));
        s.route("skinpay/skinorder/createOrder.action", r -> createOrder(r));
        s.route("json/wbground/list", r -> answered(sceneList()));
        s.route("json/wbground/detail", r -> answered(sceneDetail(SeasonalRoutes.p(r).get("themeId"))));
        s.route("json/wbground/config", r -> StubServer.Response.json(sceneConfig(r.query.get("themeId")).toString()));
        s.route("json/wbground/file", r -> sceneFile(r.query.get("themeId"), r.query.get("key")));
        s.route("skinpay/skinorder/orderState.action", r -> StubServer.Response.json("{\"rc\":{\"c\":0},\"is_pay\":0}"));
        s.route("skinpay/skinuserapply/applyValid.action", r -> text("1"));
        s.route("skinpay/pay/alipay.action", r -> StubServer.Response.json("{\"rc\":{\"c\":1,\"p\":\"未支付\"}}"));
        s.route("skinpay/pay/wxpay.action", r -> StubServer.Response.json("{\"rc\":{\"c\":1,\"p\":\"未支付\"}}"));
        // paying an order from the coin balance: the order stays unpaid
        s.route("pay_order", r -> StubServer.Response.json(ORDERS.containsKey(r.query.get("orderNo"))
                ? "{\"rc\":{\"c\":1,\"p\":\"未支付\"},\"order_status\":0}" : "{\"rc\":{\"c\":1,\"p\":\"没有这个订单\"}}"));
        s.route("skinpay/skinuserorder/getAllHasPaySkinList.action", r -> xml(paidSkins(r.query.get("SnsID"))));
        s.route("skinpay/skin/getPaySkinList.action", r -> StubServer.Response.json(boughtSkins(r.query.get("snsId"))));
    }

    // ---------- weather backgrounds (stubs/data/shops/scenes.json) ----------

    private static final String SCENE_HOST = "http://wbs.api.dradenix.com/json/wbground/";

    /** The scenes of each class, each with the window of its resource package: from yesterday for 30 days. */
    private static JsonObject sceneList() throws IOException {
        JsonArray classes = new JsonArray();
        for (JsonElement e : file("scenes.json").getAsJsonArray("classes")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray children = new JsonArray();
            for (JsonElement scene : c.getAsJsonArray("scenes")) {
                children.add(sceneFields(scene.getAsJsonObject(), c));
            }
            JsonObject item = new JsonObject();
            item.addProperty("className", c.get("className").getAsString());
            item.add("childList", children);
            classes.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("list", classes);
        return o;
    }

    private static JsonObject sceneFields(JsonObject scene, JsonObject c) {
        String themeId = scene.get("themeId").getAsString();
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("themeId", themeId);
        o.addProperty("backGroundId", scene.get("backGroundId").getAsInt());
        o.addProperty("backGroundName", scene.get("backGroundName").getAsString());
        o.addProperty("className", c.get("className").getAsString());
        o.addProperty("classType", c.get("classType").getAsInt());
        o.addProperty("lable", scene.get("lable").getAsString());
        o.addProperty("lableColor", scene.get("lableColor").getAsString());
        o.addProperty("lableType", scene.get("lableType").getAsInt());
        o.addProperty("cover", pic("/shops/scene_preview.png"));
        o.addProperty("beginTime", now - 86400000L);
        o.addProperty("endTime", now + 30 * 86400000L);
        o.addProperty("nowTime", now);
        JsonObject resource = new JsonObject();
        resource.addProperty("resourceUrl", SCENE_HOST + "config?themeId=" + themeId);
        resource.addProperty("resourceJsonMd5", md5(sceneConfig(themeId).toString()));
        resource.addProperty("resourceSize", String.valueOf(scene.getAsJsonArray("files").size()));
        resource.addProperty("startTime", now - 86400000L);
        resource.addProperty("endTime", now + 30 * 86400000L);
        JsonArray resources = new JsonArray();
        resources.add(resource);
        JsonObject topic = new JsonObject();
        topic.addProperty("themeId", themeId);
        topic.add("resource", resources);
        o.add("topic_resource", topic);
        o.addProperty("packageUrl", resource.get("resourceUrl").getAsString());
        o.addProperty("packageMd5", resource.get("resourceJsonMd5").getAsString());
        return o;
    }

    private static JsonObject findScene(String themeId) throws IOException {
        for (JsonElement e : file("scenes.json").getAsJsonArray("classes")) {
            for (JsonElement scene : e.getAsJsonObject().getAsJsonArray("scenes")) {
                if (scene.getAsJsonObject().get("themeId").getAsString().equals(themeId)) {
                    JsonObject o = scene.getAsJsonObject().deepCopy();
                    o.add("class", e);
                    return o;
                }
            }
        }
        return null;
    }

    /** One scene with its description and preview picture; an unknown one answers without a themeId. */
    private static JsonObject sceneDetail(String themeId) throws IOException {
        JsonObject scene = findScene(themeId);
        if (scene == null) {
            return new JsonObject();
        }
        JsonObject o = sceneFields(scene, scene.getAsJsonObject("class"));
        o.addProperty("backGroundContent", scene.get("content").getAsString());
        JsonObject preview = new JsonObject();
        preview.addProperty("contentUrl", pic("/shops/scene_preview.png"));
        preview.addProperty("contentName", scene.get("backGroundName").getAsString());
        preview.addProperty("contentType", 5);
        JsonArray urls = new JsonArray();
        urls.add(preview);
        o.add("backGroundUrls", urls);
        return o;
    }

    /** The package's config: where its files are, and their names. */
    private static JsonObject sceneConfig(String themeId) {
        JsonObject o = new JsonObject();
        o.addProperty("themeid", themeId);
        o.addProperty("base_url", SCENE_HOST + "file?themeId=" + themeId + "&key=");
        JsonArray files = new JsonArray();
        try {
            JsonObject scene = findScene(themeId);
            if (scene != null) {
                files = scene.getAsJsonArray("files");
            }
        } catch (IOException ignored) {
            // no such scene: an empty package
        }
        o.add("file_arr", files);
        // every weather the app tells apart shows the package's first file, as a still picture
        JsonObject match = new JsonObject();
        for (String weather : com.dradenix.dorsaren.SceneTheme.iconSceneMap.keySet()) {
            if (files.size() > 0) {
                match.addProperty(weather, files.get(0).getAsString());
            }
        }
        o.add("match_arr", match);
        o.add("static_match_arr", match);
        return o;
    }

    /**
     * One file of a scene package, a zip: the engine's scenes are not rebuilt, so it holds a plain
     * description of the scene and a still picture of one colour in place of its art.
     */
    private static StubServer.Response sceneFile(String themeId, String key) throws IOException {
        JsonObject scene = findScene(themeId);
        String name = key == null ? "" : key.replaceFirst("\\.zip$", "");
        if (scene == null || !scene.getAsJsonArray("files").contains(new com.google.gson.JsonPrimitive(name))) {
            return new StubServer.Response(404, "text/plain", new byte[0]);
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry(name + ".json"));
            zip.write(("{\"themeId\":\"" + themeId + "\",\"file\":\"" + name + "\",\"name\":\""
                    + scene.get("backGroundName").getAsString() + "\"}").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            // the scene's still picture and its blurred one: a plain placeholder of the scene's colour
            java.awt.image.BufferedImage still = new java.awt.image.BufferedImage(36, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = still.createGraphics();
            g.setColor(java.awt.Color.decode(scene.get("color").getAsString()));
            g.fillRect(0, 0, 36, 64);
            g.dispose();
            for (String picture : new String[]{"scene_preview.jpg", "scene_blur.jpg"}) {
                zip.putNextEntry(new java.util.zip.ZipEntry(picture));
                javax.imageio.ImageIO.write(still, "jpg", zip);
                zip.closeEntry();
            }
        }
        return new StubServer.Response(200, "application/zip", bytes.toByteArray());
    }

    /** The screen sizes the widgets' skins are made for (the buckets the app sorts a screen into). */
    private static final String[] SKIN_RESOLUTIONS = {"800*1280", "720*1184", "720*1280", "640*960", "540*960", "480*854", "480*800"};

    /**
     * A skin's package: its setting.xml (the skin's information and, for each screen size and
     * widget size, a screen that keeps the widget's own pictures under the skin's colour mask,
     * coloured from its id) and its preview picture. A paid skin's package is refused, as billing
     * never answers paid.
     */
    private static StubServer.Response skinPackage(String id) throws IOException {
        List<JsonObject> found = filter(skins("publishTime"), "id", id);
        if (found.isEmpty() || !"0".equals(found.get(0).get("payType").getAsString())) {
            return new StubServer.Response(found.isEmpty() ? 404 : 403, "text/plain", new byte[0]);
        }
        JsonObject skin = found.get(0);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Skin><SkinInformation Name=\"")
                .append(skin.get("name").getAsString()).append("\" Author=\"").append(skin.get("author").getAsString())
                .append("\" Description=\"\" DirectoryName=\"skin").append(id).append("\" SkinId=\"").append(id)
                .append("\" SkinVersion=\"1.0\" SkinEngineVersion=\"6.0\" SkinShowType=\"4X1,4X2,5X1,5X2\"/>");
        for (String resolution : SKIN_RESOLUTIONS) {
            for (String size : new String[]{"4x1", "4x2", "5x1", "5x2"}) {
                xml.append("<SingleScreenSetting Resolution=\"").append(resolution).append("\" WidgetType=\"").append(size)
                        .append("\" DefaultMaskAlpha=\"80\" DefaultMaskColor=\"").append(String.format("%06X", id.hashCode() & 0xFFFFFF))
                        .append("\" useOrgNumberIcon=\"true\" useOrgBackground=\"true\" useOrgWeahterIcon=\"true\" UseColorMask=\"true\"/>");
            }
        }
        xml.append("</Skin>");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("setting.xml"));
            zip.write(xml.toString().getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("preview.jpg"));
            zip.write(Files.readAllBytes(Paths.get("stubs", "data", "files", "shops", "scene_preview.png")));
            zip.closeEntry();
        }
        return new StubServer.Response(200, "application/zip", bytes.toByteArray());
    }

    // ---------- assistant avatars (stubs/data/ads/ads.textproto) ----------

    /**
     * The package the avatar's unpacking reads: its csv (lines of file name, x, y, sheet index,
     * region x, width, height) cuts "avatarDefault_ID.png" from the sheet "PREFIX_0.png".
     */
    private static StubServer.Response avatarPackage(AdCommonInterface.AvatarDescription a) throws IOException {
        byte[] sheet = Files.readAllBytes(Paths.get("stubs", "data", "shops", "avatar.png"));
        if (!a.getDurl().endsWith("zip")) {
            return new StubServer.Response(200, "image/png", sheet);
        }
        ByteBuffer header = ByteBuffer.wrap(sheet, 16, 8);
        String csv = "avatarDefault_" + a.getId() + ".png,0,0,0,0," + header.getInt() + "," + header.getInt() + "\n";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("avatar_" + a.getPrefix() + ".csv"));
            zip.write(csv.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(a.getPrefix() + "_0.png"));
            zip.write(sheet);
            zip.closeEntry();
        }
        return new StubServer.Response(200, "application/zip", bytes.toByteArray());
    }

    /**
     * An avatar's voice package: the spoken forecast's clips (stubs/data/settings/voice, silent
     * placeholders) under their plain names, as the voice folder of the avatar holds them.
     */
    private static StubServer.Response voicePackage() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes);
             java.util.stream.Stream<java.nio.file.Path> clips = Files.walk(Paths.get("stubs", "data", "settings", "voice"))) {
            for (java.nio.file.Path clip : (Iterable<java.nio.file.Path>) clips.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(clip.getFileName().toString()));
                zip.write(Files.readAllBytes(clip));
                zip.closeEntry();
            }
        }
        return new StubServer.Response(200, "application/zip", bytes.toByteArray());
    }

    /** Half a second of silence, 8 kHz mono 8-bit PCM in a WAV file. */
    private static byte[] silence() {
        int samples = 4000;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        while (wav.hasRemaining()) {
            wav.put((byte) 0x80);
        }
        return wav.array();
    }

    private static StubServer.Response answered(JsonObject o) {
        JsonObject rc = new JsonObject();
        rc.addProperty("c", 0);
        o.add("rc", rc);
        return StubServer.Response.json(o.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject file(String name) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("stubs/data/shops/" + name)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static JsonObject data() throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("stubs/data/shops/skins.json")), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** All skins, most first by the given field. */
    private static List<JsonObject> skins(String sortField) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data().getAsJsonArray("skins")) {
            list.add(e.getAsJsonObject());
        }
        list.sort((a, b) -> b.get(sortField).getAsString().compareTo(a.get(sortField).getAsString()));
        if ("downNumber".equals(sortField)) {
            list.sort((a, b) -> Integer.compare(b.get("downNumber").getAsInt(), a.get("downNumber").getAsInt()));
        }
        return list;
    }

    private static List<JsonObject> filter(List<JsonObject> skins, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject skin : skins) {
            if (value != null && value.equals(skin.get(field).getAsString())) {
                out.add(skin);
            }
        }
        return out;
    }

    /** Type 0 is the free rank, 1 the paid rank (the rank pages' rankType); no type keeps both. */
    private static List<JsonObject> filterPay(List<JsonObject> skins, String type) {
        if ("0".equals(type)) {
            return filter(skins, "payType", "0");
        }
        if ("1".equals(type)) {
            return filter(skins, "payType", "1");
        }
        return skins;
    }

    private static List<JsonObject> search(String keyword) throws IOException {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject skin : skins("publishTime")) {
            if (keyword != null && !keyword.isEmpty() && (skin.get("name").getAsString().toLowerCase().contains(keyword.toLowerCase())
                    || skin.get("author").getAsString().toLowerCase().contains(keyword.toLowerCase()))) {
                out.add(skin);
            }
        }
        return out;
    }

    /** A search names its page bounds PageNo and PageSize; nothing found is the empty result set. */
    private static String searchPage(List<JsonObject> found, Map<String, String> query) {
        if (found.isEmpty()) {
            return "<status rc=\"2\" msg=\"\u7a7a\u7ed3\u679c\u96c6\"/>";
        }
        Map<String, String> bounds = new LinkedHashMap<>();
        bounds.put("From", query.get("PageNo"));
        bounds.put("To", query.get("PageSize"));
        return list(found, bounds);
    }

    /** One page of skins (From and To are 1-based and inclusive), or the empty status. */
    private static String list(List<JsonObject> skins, Map<String, String> query) {
        int from = 1;
        int to = skins.size();
        if (query != null) {
            from = Math.max(1, parseInt(query.get("From"), 1));
            to = Math.min(skins.size(), parseInt(query.get("To"), skins.size()));
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Skins>");
        if (from > to) {
            return sb.append("<status code=\"1\" msg=\"暂无皮肤\"/></Skins>").toString();
        }
        for (JsonObject skin : skins.subList(from - 1, to)) {
            sb.append(skinXml(skin));
        }
        return sb.append("</Skins>").toString();
    }

    /** A picture's address on this server, as the shop's pictures stand on its file host. */
    private static String pic(String path) {
        return System.getProperty("mj.server", "") + path;
    }

    private static String skinXml(JsonObject skin) {
        String id = skin.get("id").getAsString();
        return "<Skin commentNum=\"0\"><SkinId>" + id + "</SkinId><Name>" + esc(skin.get("name").getAsString())
                + "</Name><Author>" + esc(skin.get("author").getAsString()) + "</Author><AuthorId>"
                + skin.get("authorId").getAsInt() + "</AuthorId><DownNumber>" + skin.get("downNumber").getAsInt()
                + "</DownNumber><Rating>" + skin.get("rating").getAsString() + "</Rating><PublishTime>"
                + skin.get("publishTime").getAsString() + "</PublishTime><SkinSize>" + skin.get("size").getAsString()
                + "</SkinSize><SkinIconAddress url=\"" + pic("/shops/skin" + id + ".png") + "\" width=\"240\" height=\"120\"/>"
                + "<SkinZipAddress>/shops/skin" + id + ".zip</SkinZipAddress><PayType>" + skin.get("payType").getAsString()
                + "</PayType><Price>" + skin.get("price").getAsInt() + "</Price><SkinShowType>"
                + skin.get("showType").getAsString() + "</SkinShowType><SkinEnginVersion>5.0</SkinEnginVersion></Skin>";
    }

    /** The newest skin is the recommended banner, the most downloaded the hot rank. */
    private static String banner() throws IOException {
        JsonObject newest = skins("publishTime").get(0);
        JsonObject author = data().getAsJsonArray("authors").get(0).getAsJsonObject();
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><banner><left type=\"1\" backurl=\"" + pic("/shops/banner_left.png") + "\" desc=\"新品皮肤\""
                + " recommendid=\"1\" width=\"720\" height=\"300\" wapUrl=\"\" title=\"新品皮肤\" content=\"最新上架的皮肤\"/>"
                + "<right backurl=\"" + pic("/shops/banner_right.png") + "\" desc=\"热门排行\" width=\"360\" height=\"300\"/>"
                + "<author authorId=\"" + author.get("id").getAsInt() + "\" suitSkinNum=\""
                + filter(skins("publishTime"), "authorId", author.get("id").getAsString()).size() + "\" authorIcon=\""
                + pic(author.get("icon").getAsString()) + "\" authorName=\"" + esc(author.get("name").getAsString())
                + "\" authorDesc=\"" + esc(author.get("desc").getAsString()) + "\" authorDownCount=\"0\"/>"
                + skinXml(newest) + "</banner>";
    }

    private static String authors() throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><authors>");
        List<JsonObject> skins = skins("publishTime");
        for (JsonElement e : data().getAsJsonArray("authors")) {
            JsonObject a = e.getAsJsonObject();
            int downloads = 0;
            List<JsonObject> own = filter(skins, "authorId", a.get("id").getAsString());
            for (JsonObject skin : own) {
                downloads += skin.get("downNumber").getAsInt();
            }
            sb.append("<author id=\"").append(a.get("id").getAsInt()).append("\" name=\"").append(esc(a.get("name").getAsString()))
                    .append("\" desc=\"").append(esc(a.get("desc").getAsString())).append("\" icon=\"").append(pic(a.get("icon").getAsString()))
                    .append("\" totalCount=\"").append(own.size()).append("\" totalDownload=\"").append(downloads).append("\"/>");
        }
        return sb.append("</authors>").toString();
    }

    /** The skin's comments, newest first, between the bounds PageNo and PageSize; "2" when it has none there. */
    private static synchronized String comments(Map<String, String> query) {
        List<Map<String, String>> own = new ArrayList<>();
        for (Map<String, String> c : COMMENTS) {
            if (c.get("SkinID").equals(query.get("SkinID"))) {
                own.add(0, c);
            }
        }
        int from = Math.max(1, parseInt(query.get("PageNo"), 1));
        int to = Math.min(own.size(), parseInt(query.get("PageSize"), own.size()));
        if (from > to) {
            return "2";
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><comments totalCount=\"" + own.size() + "\">");
        for (int i = from - 1; i < to; i++) {
            Map<String, String> c = own.get(i);
            sb.append("<comment><commentId>").append(c.get("id")).append("</commentId><UserId>").append(esc(c.getOrDefault("UserID", "")))
                    .append("</UserId><NickName>").append(esc(c.getOrDefault("NickName", ""))).append("</NickName><Content>")
                    .append(esc(c.getOrDefault("Content", ""))).append("</Content><VoteScore>").append(c.getOrDefault("Score", "0"))
                    .append("</VoteScore><Timestamp>").append(c.get("time")).append("</Timestamp></comment>");
        }
        return sb.append("</comments>").toString();
    }

    /** Keeps a comment or reply on a skin that exists: "0" is success, anything else a failure. */
    private static synchronized String comment(Map<String, String> query) throws IOException {
        if (filter(skins("publishTime"), "id", query.get("SkinID")).isEmpty() || query.getOrDefault("Content", "").isEmpty()) {
            return "1";
        }
        Map<String, String> c = new LinkedHashMap<>(query);
        c.put("id", String.valueOf(COMMENTS.size() + 1));
        c.put("time", String.valueOf(System.currentTimeMillis()));
        COMMENTS.add(c);
        return "0";
    }

    /** An order for a paid skin; it stays unpaid. */
    private static StubServer.Response createOrder(StubServer.Request r) throws IOException {
        Map<String, String> p = new LinkedHashMap<>(r.query);
        p.putAll(StubServer.parseQuery(r.bodyText()));
        List<JsonObject> skin = filter(skins("publishTime"), "id", p.get("skinId") != null ? p.get("skinId") : p.get("SkinID"));
        if (skin.isEmpty()) {
            return StubServer.Response.json("{\"rc\":{\"c\":1,\"p\":\"没有这款皮肤\"}}");
        }
        JsonObject order = new JsonObject();
        JsonObject rc = new JsonObject();
        rc.addProperty("c", 0);
        order.add("rc", rc);
        order.addProperty("order_no", "SO" + (sNextOrder++));
        order.addProperty("is_pay", 0);
        order.addProperty("is_bindmobile", 1);
        order.addProperty("pay_money", skin.get(0).get("price").getAsInt());
        order.addProperty("banlance", 0);
        order.addProperty("sns_id", String.valueOf(p.get("SnsID")));
        order.addProperty("skin_id", skin.get(0).get("id").getAsString());
        ORDERS.put(order.get("order_no").getAsString(), order);
        return StubServer.Response.json(order.toString());
    }

    /** The ids of the skins the user's paid orders bought. */
    private static synchronized String paidSkins(String snsId) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><skins>");
        for (JsonObject order : ORDERS.values()) {
            if (order.get("is_pay").getAsInt() == 1 && String.valueOf(snsId).equals(order.get("sns_id").getAsString())) {
                sb.append("<skin id=\"").append(esc(order.get("skin_id").getAsString())).append("\"/>");
            }
        }
        return sb.append("</skins>").toString();
    }

    /** The bought skins' list of the user, as the bought screen reads it. */
    private static synchronized String boughtSkins(String snsId) throws IOException {
        JsonArray beans = new JsonArray();
        for (JsonObject order : ORDERS.values()) {
            if (order.get("is_pay").getAsInt() == 1 && String.valueOf(snsId).equals(order.get("sns_id").getAsString())) {
                for (JsonObject skin : filter(skins("publishTime"), "id", order.get("skin_id").getAsString())) {
                    JsonObject bean = new JsonObject();
                    for (String image : new String[]{"icon", "image1", "image2", "image3"}) {
                        bean.add(image, new JsonObject());
                    }
                    bean.add("skin", skin);
                    beans.add(bean);
                }
            }
        }
        JsonObject o = new JsonObject();
        JsonObject rc = new JsonObject();
        rc.addProperty("c", 0);
        o.add("rc", rc);
        o.add("skinBeans", beans);
        return o.toString();
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static StubServer.Response xml(String body) {
        return new StubServer.Response(200, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static StubServer.Response text(String body) {
        return new StubServer.Response(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
