/*
 * Runs the widget skin shop's screens under Robolectric against the StubServer's shop routes.
 * Screens are read through ScreenText and through find, which locates a TextView by its exact
 * text. Tests open the selector, search, rank, hottest, author, category and detail screens, and
 * they follow multi-step flows: a free skin is downloaded until its button reads apply and then
 * applied until SettingRepeater reports its id, comments are sent from a detail screen, and a paid
 * skin is met first by a guest and then by a signed-in buyer. Tests that replace a route
 * re-register ShopsRoutes in finally, and signed-in tests log out in finally.
 */
package com.dradenix.skinshop;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dradenix.ScreenText;
import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.account.data.UserInfoSQLiteManager;
import com.dradenix.appwidget.SettingRepeater;
import com.dradenix.appwidget.core.EWidgetSize;
import com.dradenix.appwidget.skin.SkinFolder;
import com.dradenix.appwidget.skin.SkinManager;
import com.dradenix.mjweather.CMojiWidget4x2;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.skinshop.entiy.CipherUtil;
import com.dradenix.skinshop.entiy.SkinPayedStateMgr;
import com.dradenix.skinshop.preference.SkinShopPref;
import com.dradenix.skinshop.util.SkinUtil;
import com.dradenix.tool.FilePathUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The widget skin shop against the server stand-in (stubs/data/shops/skins.json): the selector's
 * online skins, a search by name, a free skin downloaded, installed and applied to the placed
 * widgets, a paid skin, which a guest is asked to sign in for before anything is bought, and the
 * installer's list of the skin files on the card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SkinShopTest {

    @Before
    public void setUp() throws Exception {
        ScreenText.network();
    }

    /** The view in the tree whose text is the text. */
    private static View find(View view, String text) {
        // Only a whole-text match counts, through contentEquals. The search is depth first, so the
        // first match in tree order wins, and null is returned when no view matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the online tab and waits for one online skin name, so callers get a selector whose
     * online list has loaded.
     */
    private static Activity openOnline() throws Exception {
        Activity selector = Robolectric.buildActivity(SkinSelectorActivity.class).setup().get();
        selector.findViewById(R.id.skin_selector_online).performClick();
        ScreenText.await(selector, "夜光时钟");
        return selector;
    }

    @Test
    public void theSelectorListsTheLocalAndTheOnlineSkins() throws Exception {
        Activity local = Robolectric.buildActivity(SkinSelectorActivity.class).setup().get();
        // The local list must show the built-in default skin and none of the online names before
        // any online tab is opened.
        String builtIn = ScreenText.await(local, local.getString(R.string.skin_default));
        assertTrue(builtIn, builtIn.contains(local.getString(R.string.skin_default)) && !builtIn.contains("夜光时钟"));
        // openOnline builds a separate selector. Its text is read once after the wait, since all
        // four names are expected on the same screen.
        String shown = ScreenText.of(openOnline().getWindow().getDecorView());
        for (String name : new String[]{"蓝色玻璃", "纸上云朵", "夜光时钟", "雨天小猫"}) {
            assertTrue(name, shown.contains(name));
        }
    }

    @Test
    public void aSearchListsTheSkinsOfThatNameAndNoneForAnUnknownOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinSearchActivity.class).putExtra("name", "小猫");
        String shown = ScreenText.await(Robolectric.buildActivity(SkinSearchActivity.class, intent).setup().get(), "雨天小猫");
        assertTrue(shown.contains("雨天小猫"));
        assertFalse(shown.contains("蓝色玻璃"));

        // The same Intent is reused with the name replaced, and a new activity is built, so the
        // second search does not see the first screen's results.
        intent.putExtra("name", "no such skin");
        shown = ScreenText.await(Robolectric.buildActivity(SkinSearchActivity.class, intent).setup().get(), "雨天小猫");
        assertFalse(shown.contains("雨天小猫"));
    }

    /** The hot rank's free page lists the free skins, its paid page the paid ones. */
    @Test
    public void theHotRankListsTheFreeAndThePaidSkinsApart() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinHotRankActivity.class).putExtra("name", "Hot");
        Activity rank = Robolectric.buildActivity(SkinHotRankActivity.class, intent).setup().get();
        ScreenText.await(rank, "夜光时钟");
        String free = "";
        String paid = "";
        for (androidx.fragment.app.Fragment page : ((androidx.fragment.app.FragmentActivity) rank).getSupportFragmentManager().getFragments()) {
            // getClass() == admits only SkinFreeRankFragment itself, while instanceof also admits
            // subclasses of SkinPayRankFragment. A page that is absent from the manager leaves its
            // string empty, and the contains checks then fail.
            if (page.getClass() == SkinFreeRankFragment.class) {
                free = ScreenText.of(page.getView());
            } else if (page instanceof SkinPayRankFragment) {
                paid = ScreenText.of(page.getView());
            }
        }
        assertTrue(free, free.contains("蓝色玻璃") && free.contains("纸上云朵") && !free.contains("夜光时钟"));
        assertTrue(paid, paid.contains("夜光时钟") && paid.contains("雨天小猫") && !paid.contains("蓝色玻璃"));
    }

    /**
     * The hottest screen lists the skins by downloads, the authors' screen the authors, a category
     * the skins of that class, and an unknown class none.
     */
    @Test
    public void theHottestAuthorsAndCategoryScreensList() throws Exception {
        String hottest = ScreenText.await(Robolectric.buildActivity(SkinHottestActivity.class).setup().get(), "夜光时钟");
        // Comparing the indexes requires 蓝色玻璃 to be listed before 纸上云朵, which is the order by
        // downloads the doc comment gives.
        assertTrue(hottest, hottest.indexOf("蓝色玻璃") < hottest.indexOf("纸上云朵") && hottest.contains("雨天小猫"));
        String authors = ScreenText.await(Robolectric.buildActivity(AuthorListActivity.class).setup().get(), "小森");
        assertTrue(authors, authors.contains("阿兰") && authors.contains("小森"));
        // classID 1 must list 蓝色玻璃 but not 雨天小猫. The same Intent is then reused with classID 99,
        // for which no skin may appear.
        Intent category = new Intent(RuntimeEnvironment.getApplication(), SkinCategoryActivity.class).putExtra("name", "Clocks").putExtra("classID", "1");
        String clocks = ScreenText.await(Robolectric.buildActivity(SkinCategoryActivity.class, category).setup().get(), "夜光时钟");
        assertTrue(clocks, clocks.contains("蓝色玻璃") && !clocks.contains("雨天小猫"));
        category.putExtra("classID", "99");
        String none = ScreenText.await(Robolectric.buildActivity(SkinCategoryActivity.class, category).setup().get(), "夜光时钟");
        assertFalse(none, none.contains("夜光时钟") || none.contains("蓝色玻璃"));
    }

    /**
     * An author's page lists that author's skins and the count the server gives, and counts a like;
     * an unknown author's page lists none and keeps the header it was opened with.
     */
    @Test
    public void anAuthorsPageListsThatAuthorsSkins() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinAuthorDetailActivity.class)
                .putExtra("authorId", 102).putExtra("authorName", "小森");
        Activity page = Robolectric.buildActivity(SkinAuthorDetailActivity.class, intent).setup().get();
        String mori = ScreenText.await(page, "纸上云朵");
        // The count check requires the personal-count label followed directly by 2 in the screen
        // text.
        assertTrue(mori, mori.contains("雨天小猫") && !mori.contains("蓝色玻璃") && !mori.contains("夜光时钟")
                && mori.contains(page.getString(R.string.skin_author_personal_count) + "2"));
        // a like for the author is counted by the server, and the page shows the new count
        String likes = page.getString(R.string.sns_picture_praise_plus);
        String shown = ((TextView) page.findViewById(R.id.author_skin_love_count)).getText().toString();
        // The count view's text is the praise label followed by a number, so cutting off the
        // label's length leaves the digits. For example, if the text reads label+7, before is 7
        // and the screen must then show label+8.
        int before = Integer.parseInt(shown.substring(likes.length()));
        ((SkinAuthorDetailActivity) page).ivLoveMaskFl.performClick();
        // Appending | means the number must be followed by | in the screen text, so a count such
        // as 80 cannot satisfy a wait for 8.
        assertTrue(ScreenText.await(page, likes + (before + 1) + "|").contains(likes + (before + 1) + "|"));
        assertEquals(page.getString(R.string.like_request_success), ShadowToast.getTextOfLatestToast());
        // The Intent is reused with author 999. No skins may appear, and the authorName extra
        // Nobody must still show.
        intent.putExtra("authorId", 999).putExtra("authorName", "Nobody");
        String none = ScreenText.await(Robolectric.buildActivity(SkinAuthorDetailActivity.class, intent).setup().get(), "雨天小猫");
        assertTrue(none, none.contains("Nobody") && !none.contains("雨天小猫") && !none.contains("蓝色玻璃"));
    }

    /**
     * On the detail of a skin on the card, a signed-in user's comment is kept by the stand-in and
     * then listed under the skin.
     */
    @Test
    public void aCommentOnASkinIsListedUnderIt() throws Exception {
        // Login and session are saved before the detail screen is built. finally logs out so that
        // later tests start as a guest.
        AccountProvider.getInstance().saveLoginInfo("skin-critic", "13800000000", "token", true);
        new ProcessPrefer().setSessionId("session-skin-critic");
        try {
            // nanoTime makes the text unique, so the wait cannot be satisfied by a comment an
            // earlier test left on the shared stub.
            String said = "Soft clouds " + System.nanoTime();
            Activity detail = sendComment(said);
            assertTrue(ScreenText.await(detail, said).contains(said));
        } finally {
            AccountProvider.getInstance().logout(RuntimeEnvironment.getApplication());
        }
    }

    /** Opens the detail of skin 3002 and sends the given comment from it. */
    private static Activity sendComment(String said) throws InterruptedException {
        // Only the id is set on the SkinSDInfo. dirPathName names the folder for skin 3002.
        com.dradenix.skinshop.entiy.SkinSDInfo skin = new com.dradenix.skinshop.entiy.SkinSDInfo();
        skin.setId("3002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinDownloadDetailActivity.class)
                .putExtra("skinInfo", skin).putExtra("dirPathName", "skin3002");
        Activity detail = Robolectric.buildActivity(SkinDownloadDetailActivity.class, intent).setup().get();
        ((TextView) detail.findViewById(R.id.skin_detail_edit_comment)).setText(said);
        // The same 600 ms pause comes before later clicks in this class, such as the
        // subscribe-cell click and the buy click.
        Thread.sleep(600);
        detail.findViewById(R.id.skin_detail_send_comment_btn).performClick();
        return detail;
    }

    /** A signed-in user's comment carries the user's face and nickname, and not the account's token. */
    @Test
    public void aCommentCarriesTheUsersFaceAndNicknameAndNotTheToken() throws Exception {
        UserInfo critic = new UserInfo();
        critic.sns_id = "skin-face";
        critic.face = "https://faces.example/skin-face.png";
        critic.nick = "Cloud Fan";
        // The user record is saved under the same sns_id as the login below, so the comment can
        // draw its face and nickname from that record.
        UserInfoSQLiteManager.getInstance(RuntimeEnvironment.getApplication()).saveUserInfo(critic);
        AccountProvider.getInstance().saveLoginInfo("skin-face", "13800000000", "token-of-skin-face", true);
        new ProcessPrefer().setSessionId("session-skin-face");
        // the stand-in's comment endpoint, for this send, only keeps what the comment carries
        java.util.concurrent.BlockingQueue<java.util.Map<String, String>> sent = new java.util.concurrent.LinkedBlockingQueue<>();
        com.dradenix.stub.StubServer.start().route("skin/SkinVoteComment", r -> {
            sent.add(r.query);
            // The handler answers with a plain body of 0. The test inspects only what was sent.
            return new com.dradenix.stub.StubServer.Response(200, "text/plain", new byte[]{'0'});
        });
        try {
            sendComment("Soft clouds");
            java.util.Map<String, String> query = null;
            for (int i = 0; i < 1000 && query == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                query = sent.poll(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            assertNotNull(query);
            // containsValue looks through every query parameter, so the token may not appear under
            // any key. On failure the message prints the whole query.
            assertFalse(query.toString(), query.containsValue("token-of-skin-face"));
            assertEquals(critic.face, query.get("FaceURL"));
            assertEquals(critic.nick, query.get("NickName"));
        } finally {
            // This test replaced the SkinVoteComment route. Registering ShopsRoutes again brings
            // back the default routes for later tests.
            com.dradenix.stub.routes.ShopsRoutes.register(com.dradenix.stub.StubServer.start());
            AccountProvider.getInstance().logout(RuntimeEnvironment.getApplication());
        }
    }

    /** A comment under a skin on the card says how long ago it was written. */
    @Test
    public void aSkinsCommentSaysHowLongAgoItWasWritten() throws Exception {
        String said = "Clear glass " + System.nanoTime();
        // The comment is posted directly before the screen opens, so it is only seconds old when
        // the detail screen loads. Content is URL-encoded as UTF-8 because the text contains a
        // space.
        new com.dradenix.http.skinstore.SkinCommentSendGetRequest("skin/SkinVoteComment?&SkinID=3001&Score=5&Content="
                + java.net.URLEncoder.encode(said, "UTF-8")).executeSync();
        com.dradenix.skinshop.entiy.SkinSDInfo skin = new com.dradenix.skinshop.entiy.SkinSDInfo();
        skin.setId("3001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinDownloadDetailActivity.class)
                .putExtra("skinInfo", skin).putExtra("dirPathName", "skin3001");
        Activity detail = Robolectric.buildActivity(SkinDownloadDetailActivity.class, intent).setup().get();
        String shown = ScreenText.await(detail, said);
        // seconds, or a minute where the minute turned meanwhile
        assertTrue(shown, shown.contains(said) && (shown.contains(detail.getString(R.string.short_second_ago_msg) + "|")
                || shown.contains(detail.getString(R.string.short_minute_ago_msg) + "|")));
    }

    /** The detail of the skin in use offers to apply it again once another skin is applied meanwhile. */
    @Test
    public void theApplyButtonComesBackWhenAnotherSkinIsAppliedMeanwhile() {
        // Making 3002 the current skin opens its detail with the button disabled. Switching to ORG
        // and then calling pause().resume() must bring back an enabled apply button, so the screen
        // is expected to re-read the current skin on resume.
        SkinShopPref.getInstance().setCurrentSkin("3002");
        com.dradenix.skinshop.entiy.SkinSDInfo skin = new com.dradenix.skinshop.entiy.SkinSDInfo();
        skin.setId("3002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinDownloadDetailActivity.class)
                .putExtra("skinInfo", skin).putExtra("dirPathName", "skin3002");
        ActivityController<SkinDownloadDetailActivity> screen = Robolectric.buildActivity(SkinDownloadDetailActivity.class, intent).setup();
        TextView button = screen.get().findViewById(R.id.skin_detail_download);
        assertFalse(button.isEnabled());

        SkinShopPref.getInstance().setCurrentSkin("ORG");
        screen.pause().resume();
        assertEquals(screen.get().getString(R.string.apply_btn), button.getText().toString());
        assertTrue(button.isEnabled());
    }

    /** The detail screen of the online skin that the selector shows under the name. */
    private static Activity openDetail(String name) throws Exception {
        Activity selector = openOnline();
        View cell = find(selector.getWindow().getDecorView(), name);
        // Climbs from the name's TextView up to the AdapterView's direct child, which is the cell
        // performItemClick expects. The started Intent is then built into SkinDetailActivity by
        // hand, because Robolectric does not launch it.
        while (!(cell.getParent() instanceof AdapterView)) {
            cell = (View) cell.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) cell.getParent();
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        Intent opened = shadowOf(selector).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(SkinDetailActivity.class, opened).setup().get();
        assertTrue(ScreenText.await(detail, name).contains(name));
        return detail;
    }

    @Test
    public void aFreeSkinDownloadsInstallsAndIsAppliedToThePlacedWidgets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // createWidget gives a widget id for CMojiWidget4x2. The update broadcast then delivers
        // that id to the provider, and the looper idle lets the provider handle it before the skin
        // is applied.
        int id = shadowOf(widgets).createWidget(CMojiWidget4x2.class, android.R.layout.simple_list_item_1);
        // as the launcher does when a widget is placed
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, CMojiWidget4x2.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        shadowOf(Looper.getMainLooper()).idle();

        Activity detail = openDetail("蓝色玻璃");
        TextView button = detail.findViewById(R.id.skin_detail_download);
        button.performClick();
        String apply = detail.getString(R.string.apply_btn);
        // The first click downloads and installs the skin. The button turning to the apply text is
        // the signal, polled for up to 1000 rounds of 10 ms, and setting.xml in the skin's folder
        // confirms the install.
        for (int i = 0; i < 1000 && !apply.contentEquals(button.getText()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(apply, button.getText().toString());
        assertTrue(new java.io.File(SkinFolder.getSkinDir(app, "3001"), "setting.xml").exists());

        // The second click on the same button applies the skin. A new SettingRepeater is created
        // on each check, up to 500 checks of 10 ms.
        button.performClick();
        for (int i = 0; i < 500 && !"3001".equals(new SettingRepeater().getSkinId()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("3001", new SettingRepeater().getSkinId());
        // the placed widget's size is drawn from the skin's screen for it
        assertNotNull(new SkinManager().getSkinInfo(app, EWidgetSize.ST_4x2));
    }

    /**
     * The newest skins, a page of ten: 蓝色玻璃 (3001, the stand-in's free skin) first, then nine
     * free skins 晴空1..晴空9; the pages after it are empty.
     */
    private static com.dradenix.stub.StubServer.Response tenNewest(java.util.Map<String, String> query) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Skins>");
        // For From=1 the loop writes ten skins: id 3001 first, then 3101 to 3109 for i from 1 to
        // 9. Any other From value writes no skins, and the status element below is added instead.
        for (int i = 0; "1".equals(query.get("From")) && i < 10; i++) {
            String id = i == 0 ? "3001" : String.valueOf(3100 + i);
            xml.append("<Skin commentNum=\"0\"><SkinId>").append(id).append("</SkinId><Name>").append(i == 0 ? "蓝色玻璃" : "晴空" + i)
                    .append("</Name><Author>阿兰</Author><AuthorId>101</AuthorId><DownNumber>10</DownNumber><Rating>4.5</Rating>")
                    .append("<PublishTime>2026-03-02</PublishTime><SkinSize>320K</SkinSize><SkinIconAddress url=\"")
                    .append(System.getProperty("mj.server", "")).append("/shops/skin3001.png\" width=\"240\" height=\"120\"/>")
                    .append("<SkinZipAddress>/shops/skin").append(id).append(".zip</SkinZipAddress><PayType>0</PayType><Price>0</Price>")
                    .append("<SkinShowType>1,2</SkinShowType><SkinEnginVersion>5.0</SkinEnginVersion></Skin>");
        }
        if (!"1".equals(query.get("From"))) {
            xml.append("<status code=\"1\" msg=\"暂无皮肤\"/>");
        }
        return new com.dradenix.stub.StubServer.Response(200, "text/xml; charset=utf-8",
                xml.append("</Skins>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * A skin's download goes on while the list scrolls on and its cell is turned to another skin:
     * that cell shows the other skin's own button and no download over it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aCellTurnedToAnotherSkinDuringADownloadShowsThatSkinsOwnState() throws Exception {
        // Replaces the newest-list route so the grid holds ten cells. With the small w360dp-h640dp
        // screen, a scroll of one grid height can rebind the first cell.
        com.dradenix.stub.StubServer.start().route("skin/NewestSkinList", r -> tenNewest(r.query));
        try {
            Activity selector = Robolectric.buildActivity(SkinSelectorActivity.class).setup().get();
            selector.findViewById(R.id.skin_selector_online).performClick();
            ScreenText.await(selector, "蓝色玻璃");
            View cell = find(selector.getWindow().getDecorView(), "蓝色玻璃");
            while (!(cell.getParent() instanceof AdapterView)) {
                cell = (View) cell.getParent();
            }
            android.widget.AbsListView grid = (android.widget.AbsListView) cell.getParent();
            TextView button = cell.findViewById(R.id.skin_discovery_skin_button);
            View overlay = cell.findViewById(R.id.skin_download_layout);
            // The button's tag holds the SkinSDInfo bound to the cell. Keeping that object lets
            // the test watch its download flag after the cell is rebound to another skin.
            com.dradenix.skinshop.entiy.SkinSDInfo blue = (com.dradenix.skinshop.entiy.SkinSDInfo) button.getTag();
            Thread.sleep(600);
            button.performClick();
            // The loop below waits while the flag is 1, and the assertion after it expects 0 once
            // the download ends.
            assertEquals(1, blue.getIsDownLoading());

            // Scrolling by the grid's height rebinds the cell. The assertion checks that the same
            // cell is still attached to the grid and that its tag now holds a different object.
            grid.scrollListBy(grid.getHeight());
            assertTrue(cell.getParent() == grid && button.getTag() != blue);
            String free = selector.getString(R.string.pay_free);
            // Main-looper tasks are run one at a time instead of idling all at once. This checks
            // the cell after every task the download posts: it must keep the free label and must
            // not show the download overlay.
            for (int i = 0; i < 1000 && blue.getIsDownLoading() == 1; i++) {
                Thread.sleep(10);
                while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                    shadowOf(Looper.getMainLooper()).runOneTask();
                    assertEquals(free, button.getText().toString());
                    assertTrue(overlay.getVisibility() != View.VISIBLE);
                }
            }
            assertEquals(0, blue.getIsDownLoading());
            // After the download, 3001's setting.xml must exist even though its cell was rebound
            // during the download.
            assertTrue(new java.io.File(SkinFolder.getSkinDir(RuntimeEnvironment.getApplication(), "3001"), "setting.xml").exists());
        } finally {
            com.dradenix.stub.routes.ShopsRoutes.register(com.dradenix.stub.StubServer.start());
        }
    }

    /** An encrypted skin kept in the cache folder is decrypted into the skin's folder, its pictures named without ".png". */
    @Test
    public void parsingACachedSkinDecryptsItIntoTheSkinsFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The cache folder gets a verify.xml and a five-byte bg.png. Decrypting bg.png with
        // CipherUtil into bg under the app cache gives the expected bytes to compare against.
        java.io.File cached = SkinFolder.getCacheSkinFolder(app, "3100");
        java.nio.file.Files.write(new java.io.File(cached, "verify.xml").toPath(),
                "<SkinInformation SkinEngineVersion=\"6.1\"/>".getBytes("UTF-8"));
        java.nio.file.Files.write(new java.io.File(cached, "bg.png").toPath(), new byte[]{1, 2, 3, 4, 5});
        java.io.File decrypted = new java.io.File(app.getCacheDir(), "bg");
        CipherUtil.create().decryptFile(new java.io.File(cached, "bg.png").getPath(), decrypted.getPath());

        // Besides the 900 parseSkin must return, the skin folder must hold a non-empty verify.xml
        // and a file named bg, without .png, whose bytes equal the decryption above.
        assertEquals(900, SkinUtil.parseSkin(app, "3100"));
        java.io.File dir = SkinFolder.getSkinDir(app, "3100");
        assertTrue(new java.io.File(dir, "verify.xml").length() > 0);
        assertArrayEquals(java.nio.file.Files.readAllBytes(decrypted.toPath()),
                java.nio.file.Files.readAllBytes(new java.io.File(dir, "bg").toPath()));
    }

    @Test
    public void aGuestIsAskedToSignInBeforeBuyingAPaidSkin() throws Exception {
        // No login is saved in this test, so the click comes from a guest and must start the login
        // screen.
        Activity detail = openDetail("夜光时钟");
        detail.findViewById(R.id.skin_detail_download).performClick();
        assertEquals("com.dradenix.mjweather.me.activity.LoginBySnsCodeActivity",
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A signed-in user with a bound phone buys a paid skin: the order is made, the coin payment asks
     * the billing stand-in, which answers unpaid, and the skin stays unbought.
     */
    @Test
    public void buyingAPaidSkinAsksTheBillingAndStaysUnbought() throws Exception {
        UserInfo buyer = new UserInfo();
        buyer.sns_id = "skin-buyer";
        buyer.mobile = "13800000000";
        // The saved user record carries a bound mobile number, under the same sns_id as the login
        // below.
        UserInfoSQLiteManager.getInstance(RuntimeEnvironment.getApplication()).saveUserInfo(buyer);
        AccountProvider.getInstance().saveLoginInfo("skin-buyer", "13800000000", "token", true);
        new ProcessPrefer().setSessionId("session-skin-buyer");
        try {
            Activity detail = openDetail("夜光时钟");
            detail.findViewById(R.id.skin_detail_download).performClick();
            // The Intent for the order screen is read here and built into SkinOrderBuyDialog by
            // hand.
            Intent asked = shadowOf(detail).getNextStartedActivity();
            assertEquals(SkinOrderBuyDialog.class.getName(), asked.getComponent().getClassName());
            Activity order = Robolectric.buildActivity(SkinOrderBuyDialog.class, asked).setup().get();
            TextView buy = order.findViewById(R.id.skin_order_buy);
            String coins = order.getString(R.string.skin_order_buy);
            // Waits for the buy button to show the coin text, up to 500 rounds of 10 ms, before
            // the paused click.
            for (int i = 0; i < 500 && !coins.contentEquals(buy.getText()); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(600);
            buy.performClick();
            // The toast text 未支付 is the signal. After it, skin 3003 must not be recorded as paid
            // and the order screen must still be open.
            for (int i = 0; i < 500 && !"未支付".equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("未支付", ShadowToast.getTextOfLatestToast());
            assertFalse(SkinPayedStateMgr.getInstance().isPayedSkin("3003"));
            assertFalse(order.isFinishing());
        } finally {
            AccountProvider.getInstance().logout(RuntimeEnvironment.getApplication());
        }
    }

    /**
     * The bought screen asks the stand-in for the signed-in user's paid skins: while billing answers
     * unpaid the list is empty, with no retry; a guest, who is asked nothing, gets the retry view.
     */
    @Test
    public void theBoughtScreenListsNoneWhileUnpaidAndAGuestGetsTheRetry() throws Exception {
        // Built before any login is saved, so this is the guest case, and the retry text must
        // appear.
        Activity guest = Robolectric.buildActivity(SkinYetBuyActivity.class).setup().get();
        String retry = guest.getString(R.string.sns_notify_refresh);
        assertTrue(ScreenText.await(guest, retry).contains(retry));
        AccountProvider.getInstance().saveLoginInfo("skin-owner", "13800000000", "token", true);
        new ProcessPrefer().setSessionId("session-skin-owner");
        try {
            Activity bought = Robolectric.buildActivity(SkinYetBuyActivity.class).setup().get();
            // The false form of await is used on the loading text, where loading is expected to
            // end. The reminder must then show, with no retry text and no paid skin names.
            String shown = ScreenText.await(bought, bought.getString(R.string.loading), false);
            assertTrue(shown, shown.contains(bought.getString(R.string.skin_yet_buy_reminder))
                    && !shown.contains(retry) && !shown.contains("夜光时钟") && !shown.contains("雨天小猫"));
        } finally {
            AccountProvider.getInstance().logout(RuntimeEnvironment.getApplication());
        }
    }

    /**
     * The installer lists the skin files on the card; one that holds no skin setting is marked as
     * one that can't be installed.
     */
    @Test
    public void theInstallerMarksASkinFileWithoutItsSetting() throws Exception {
        // External storage is marked mounted before the skin path is resolved. rain.mja is then
        // written as a zip holding only an empty preview.jpg and no setting file.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File dir = new java.io.File(FilePathUtil.getSkinPath());
        dir.mkdirs();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(
                new java.io.FileOutputStream(new java.io.File(dir, "rain.mja")))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("preview.jpg"));
            zip.closeEntry();
        }
        Activity installer = Robolectric.buildActivity(SkinInstallerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = (TextView) find(installer.getWindow().getDecorView(), "rain.mja");
        // Context.getColor returns a packed color int, so it compares directly with the TextView's
        // current text color.
        assertEquals(installer.getColor(R.color.warning_red), name.getCurrentTextColor());
    }

    @Test
    public void theWidgetsTapAreasShowTheTabThatIsPicked() {
        WidgetHotAreaSettingActivity activity = Robolectric.buildActivity(WidgetHotAreaSettingActivity.class).setup().get();
        ((android.widget.RadioButton) activity.findViewById(R.id.radio_4x1)).setChecked(true);

        // Checking the 4x1 radio button is expected to move the pager to page index 1.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.vp_pager)).getCurrentItem());
    }
}
