/*
 * Drives BrowserActivity and its BridgeWebView in Robolectric by feeding page-side bridge calls
 * directly, with no script running. send builds the queue JSON the page would hand back to
 * _fetchQueue and passes it to handleResponse, which dispatches each entry to the registered
 * handlers. Answers then collect in startupMessages because the page never reports it has loaded,
 * and answer polls that list. Each test first calls JsMoji:config with an app id, which decides
 * which handlers the page may reach. The tests cover link loading, permissions, city picking,
 * sharing, download, pay, picture upload and the first-run privacy link.
 */
package com.dradenix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.dradenix.mjweather.MainActivity;
import com.dradenix.mjweather.helper.AgreementHelper;
import com.dradenix.webview.pickcity.PickCityActivity;

import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;
import com.dradenix.webview.bridge.BridgeWebView;
import com.dradenix.webview.bridge.Message;

import com.garvenia.area.AreaManagePrefer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The web page job: BrowserActivity loads the page of its link, and the page's bridge calls are
 * answered by MojiJsSdk as far as the stand-in's permission list for the page's app id allows.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * Base page for every test; some tests append a query string to it.
     */
    private static final String PAGE = "https://h5.api.weather.example/pages/rain.html";

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    private BridgeWebView open(Intent intent) {
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs work it posted, such as loading the link.
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.wv);
    }

    private static Intent link(String url) {
        // BrowserActivity takes its link from the "target_url" extra.
        return new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("target_url", url);
    }

    /** The page calls a bridge function; its answer waits in the queue until the page has loaded. */
    private static String call(BridgeWebView view, String handler, String data) throws InterruptedException {
        // Returns null when no answer arrives within about 5 s, which the unknown-app-id test
        // relies on.
        return answer(view, send(view, handler, data));
    }

    /** The page's call; answers the count of answers before it. */
    private static int send(BridgeWebView view, String handler, String data) {
        // Answers are appended in order, so the new answer lands at index before and carries
        // callback id cb_before; for example, after one answered config call the size is 1, so the
        // next call uses cb_1 and is read at index 1.
        int before = view.startupMessages.size();
        // The data is quoted as a JSON string, so handlers always receive text; an empty argument
        // arrives as an empty string, not as a missing field.
        String json = "[{\"handlerName\":\"" + handler + "\",\"data\":" + org.json.JSONObject.quote(data)
                + ",\"callbackId\":\"cb_" + before + "\"}]";
        view.flushMessageQueue();
        view.handleResponse("yy://return/_fetchQueue/" + json);
        return before;
    }

    /** The answer to the call sent after the given count of answers, or null. */
    private static String answer(BridgeWebView view, int before) throws InterruptedException {
        // Handlers may answer on another thread and post back, so each poll sleeps 10 ms and idles
        // the main looper, for at most 500 rounds.
        for (int i = 0; i < 500 && view.startupMessages.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (view.startupMessages.size() == before) {
            return null;
        }
        Message answer = view.startupMessages.get(before);
        // Checks that the answer at this index belongs to this call, so an answer to another call
        // cannot be mistaken for it.
        assertEquals("cb_" + before, answer.getResponseId());
        return answer.getResponseData();
    }

    @Test
    public void pageOfTheLinkIsLoaded() {
        BridgeWebView view = open(link(PAGE + "?city=2&voice=0"));
        // "&voice=0" only turns off autoplay; the page is loaded without it
        assertEquals(PAGE + "?city=2", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void withoutLinkNothingLoadsAndTheAddressErrorShows() {
        BridgeWebView view = open(new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class));
        // Without the target_url extra the view never loads anything.
        assertNull(shadowOf(view).getLastLoadedUrl());
        // ToastTool shows its text in its own view
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(com.dradenix.tool.R.id.content);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.address_error), toast.getText().toString());
    }

    @Test
    public void bridgeAnswersWhatTheAppIdMayCall() throws Exception {
        BridgeWebView view = open(link(PAGE));
        // For a known app id, config answers with code "1" as a string.
        assertEquals("{\"code\":\"1\"}", call(view, "JsMoji:config", "{\"appId\":\"partner_h5\"}"));

        String device = call(view, "JsMojiBase:appInformation", "");
        assertTrue(device, device.contains("\"platform\":\"android\""));
        // Here the code is the number 1, unlike config's string "1".
        assertTrue(device, device.contains("\"code\":1"));
        // partner_h5 may not read the user's id
        assertTrue(call(view, "JsMojiBase:appUserId", "").contains("你没有权限哦"));
    }

    @Test
    public void aPageAsksForACityAndGetsTheOnePicked() throws Exception {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, link(PAGE)).setup().get();
        BridgeWebView view = activity.findViewById(R.id.wv);
        call(view, "JsMoji:config", "{\"appId\":\"weather_h5\"}");
        // Sent without waiting, because the answer only comes once the picker has returned a city.
        int before = send(view, "JsMojiLocation:getCityChoose", "");
        shadowOf(Looper.getMainLooper()).idle();
        // The city call starts PickCityActivity for a result; the test runs that picker itself
        // with the same intent.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PickCityActivity.class.getName(), asked.intent.getComponent().getClassName());

        // the wheels stand on the first province and its first city
        PickCityActivity pick = Robolectric.buildActivity(PickCityActivity.class, asked.intent).setup().get();
        // Confirming finishes the picker with a result intent carrying CITY_NAME and CITY_ID.
        pick.findViewById(R.id.btn_confirm).performClick();
        assertTrue(pick.isFinishing());
        Intent result = shadowOf(pick).getResultIntent();
        String name = result.getStringExtra(PickCityActivity.CITY_NAME);
        assertTrue(name, name.length() > 0);
        // Hands the picker's result to the browser activity, which then answers the pending bridge
        // call.
        shadowOf(activity).receiveResult(asked.intent, shadowOf(pick).getResultCode(), result);

        String answer = answer(view, before);
        assertTrue(answer, answer.contains("\"city_name\":\"" + name + "\""));
        // city_id is expected as a bare number, not a quoted string.
        assertTrue(answer, answer.contains("\"city_id\":" + result.getIntExtra(PickCityActivity.CITY_ID, 0)));
    }

    @Test
    public void theCityTurnedToOnTheWheelIsTheOnePicked() {
        PickCityActivity pick = Robolectric.buildActivity(PickCityActivity.class).setup().get();
        com.dradenix.pickerview.lib.WheelView cities = pick.findViewById(R.id.pick_city);
        com.dradenix.areamanagement.db.LocalCityDBHelper.CityInfo second =
                (com.dradenix.areamanagement.db.LocalCityDBHelper.CityInfo) cities.getAdapter().getItem(1);
        // a finger drags the city wheel up by one row: the second city comes to the middle
        float row = 2 * android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, 18,
                pick.getResources().getDisplayMetrics());
        // Down at y = 3 * row, then up 10 ms later at y = 2 * row: a one-row upward drag with no
        // fling.
        cities.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 3 * row, 0));
        cities.onTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 10, 2 * row, 0));
        pick.findViewById(R.id.btn_confirm).performClick();

        String name = shadowOf(pick).getResultIntent().getStringExtra(PickCityActivity.CITY_NAME);
        // The test only requires the returned name to contain the second item's city name.
        assertTrue(name, name.contains(second.cityName));
    }

    @Test
    public void theFirstRunAgreementsPrivacyLinkOpensThePolicyPage() {
        // a first run: the preference object outlives other test classes that agreed
        AreaManagePrefer.getInstance().setHideFirstRunPermissionDialogForever(0);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String text = home.getString(R.string.first_permission_content);
        TextView agreement = withText(home.getWindow().getDecorView(), text);
        Spanned spanned = (Spanned) agreement.getText();
        // Offset of the policy title in the agreement text; the clickable span that covers its
        // first character is the policy link.
        int at = text.indexOf("《隐私政策》");
        spanned.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(agreement);

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PrivacyWebActivity.class.getName(), next.getComponent().getClassName());
        PrivacyWebActivity page = Robolectric.buildActivity(PrivacyWebActivity.class, next).setup().get();
        assertEquals(home.getString(R.string.moji_user_agree_title_privacy),
                ((TextView) page.findViewById(R.id.title)).getText().toString());
        // The policy page loads the URL from AgreementHelper.getPrivacyUrl(true).
        assertEquals(AgreementHelper.getPrivacyUrl(true), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the given
     * string; contentEquals also matches styled text. Returns null when no view matches.
     */
    private static TextView withText(android.view.View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPageGetsTheWeatherAndTheLoggedInUserAndHandsOnItsShareData() throws Exception {
        // Logs in user 7001 through the user page test helper, and sets city 101 as the current
        // city.
        com.dradenix.user.homepage.UserPageListsTest.login("7001");
        com.dradenix.ScreenText.city(101, "北京");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, link(PAGE)).setup().get();
        BridgeWebView view = activity.findViewById(R.id.wv);
        call(view, "JsMoji:config", "{\"appId\":\"weather_h5\"}");
        try {
            // A synchronous update stores weather for the current city, so weatherNow has a
            // temperature to report; the finally block removes the city even if the check fails.
            new com.dradenix.weatherprovider.update.WeatherUpdater().updateWeatherSync(
                    com.dradenix.areamanagement.MJAreaManager.getCurrentArea(), com.dradenix.weatherprovider.update.WeatherUpdater.UPDATE_TYPE.WEATHER_TAB);
            String weather = call(view, "JsGarveNia:weatherNow", "");
            assertTrue(weather, weather.contains("\"code\":\"1\"") && weather.contains("\"temp_now\":"));
        } finally {
            com.dradenix.ScreenText.noCity(101);
        }

        String user = call(view, "JsMojiBase:appUserId", "");
        assertTrue(user, user.contains("\"sns_id\":\"7001\""));
        // The share call answers at once, but its data is applied on the main thread, hence the
        // idle before jsInterface's title is read by reflection.
        assertEquals("{\"code\":1,\"msg\":\"success\"}", call(view, "JsMojiShare:share", "{\"app_title\":\"雨来了\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        JsInterface share = org.robolectric.util.ReflectionHelpers.getField(activity, "jsInterface");
        assertEquals("雨来了", share.mTitle);
    }

    /** A page's share description that runs on into a link is shared up to the link, with the limit's tag. */
    @Test
    public void aSharedDescriptionStopsBeforeItsLink() throws Exception {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, link(PAGE)).setup().get();
        BridgeWebView view = activity.findViewById(R.id.wv);
        call(view, "JsMoji:config", "{\"appId\":\"weather_h5\"}");
        call(view, "JsMojiShare:share", "{\"app_title\":\"今日限行\",\"app_desc\":\"北京今日限行4和9<a href='" + PAGE + "'>详情</a>\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ((com.dradenix.titlebar.MJTitleBar) activity.findViewById(R.id.mj_title_bar)).getActionView(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.dradenix.share.entity.ShareContentConfig shared = org.robolectric.util.ReflectionHelpers.getField(activity, "shareConfig");
        // The expected summary is the description cut before its link, with the limit tag added
        // after it.
        assertEquals("北京今日限行4和9#尾号限行#", shared.getRealContent(com.dradenix.share.entity.ShareChannelType.QQ).mShareSummary);
    }

    @Test
    public void aPagesDownloadCallFetchesTheAppAndOffersToInstallIt() throws Exception {
        // on Wi-Fi the download starts without asking
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes the download start without a prompt.
        shadowOf(network).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, link(PAGE)).setup().get();
        BridgeWebView view = activity.findViewById(R.id.wv);
        call(view, "JsMoji:config", "{\"appId\":\"weather_h5\"}");

        // The download is not awaited through the bridge; the test waits for the install screen
        // instead.
        send(view, "JsMojiDownloadBase:download", "{\"url\":\"https://catalog.example/apk/101.apk\",\"app_name\":\"calendar.apk\",\"type\":1}");
        Intent install = null;
        // Polls up to 300 times (about 3 s) for an activity started from the application.
        for (int i = 0; i < 300 && install == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The file is saved under FilePathUtil's download path with the page's app_name.
        assertTrue(new java.io.File(com.dradenix.tool.FilePathUtil.getMojiDownloadPath(), "calendar.apk").length() > 0);
    }

    /** The pay SDK's result comes back through APIManager, whose services Robolectric binds only when told. */
    private static void bindApiServices() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        java.lang.reflect.Field binding = com.dradenix.api.APIManager.class.getDeclaredField("mainServiceBinding");
        binding.setAccessible(true);
        // The static binding flag is set to false by reflection before init, as the test requires.
        binding.setBoolean(null, false);
        // Each service is created, and its onBind binder is registered for an intent naming its
        // component, so binding to that component connects in the test.
        for (android.app.Service service : new android.app.Service[]{
                Robolectric.buildService(com.dradenix.api.service.APIBGService.class).create().get(),
                Robolectric.buildService(com.dradenix.api.service.MainProcessAPIService.class).create().get()}) {
            android.content.ComponentName name = new android.content.ComponentName(app, service.getClass());
            Intent intent = new Intent().setComponent(name);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
        }
        // init comes after the bindings are registered, so the services it binds to are already
        // available.
        com.dradenix.api.APIManager.init(app, com.dradenix.api.service.MainProcessAPIService.class, false);
    }

    /** The page's Alipay order goes to the pay SDK, which has no Alipay to pay with: the page hears it unpaid. */
    @Test
    public void aPagesPayCallIsAnsweredUnpaid() throws Exception {
        bindApiServices();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, link(PAGE)).setup().get();
        BridgeWebView view = activity.findViewById(R.id.wv);
        call(view, "JsMoji:config", "{\"appId\":\"weather_h5\"}");
        // the page's order, sealed as the pay protocol wants it
        String order = "{\"order_id\":\"H5-1\",\"paytype\":\"1\",\"zfb_sign\":{\"orderinfo\":\"out_trade_no=H5-1&total_fee=6\",\"sign\":\"c2lnbg\"}}";
        // The order JSON is Base64-encoded without line breaks, then DES-encrypted with DESUtil,
        // and sent as pay_data.
        String sealed = com.dradenix.encode.DESUtil.encrypt(android.util.Base64.encodeToString(order.getBytes("UTF-8"), android.util.Base64.NO_WRAP));
        org.json.JSONObject data = new org.json.JSONObject().put("type", 1).put("pay_name", "h5").put("order", "H5-1").put("pay_data", sealed);

        org.json.JSONObject answer = new org.json.JSONObject(call(view, "JsMojiPay:pay", new org.json.JSONObject().put("data", data).toString()));
        // Code 0 is the unpaid answer, and the page's order id comes back unchanged.
        assertEquals(0, answer.getInt("code"));
        assertEquals("H5-1", answer.getString("order_id"));
    }

    @Test
    public void aPagesUploadCallUploadsThePickedPicture() throws Exception {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, link(PAGE)).setup().get();
        BridgeWebView view = activity.findViewById(R.id.wv);
        call(view, "JsMoji:config", "{\"appId\":\"weather_h5\"}");
        // Asks for one picture at compression 0.8 with upload_type 1; the answer arrives only
        // after a picture is returned.
        int before = send(view, "JsMojiPic:chooseImage", "{\"pic_num\":\"1\",\"compress\":\"0.8\",\"upload_type\":\"1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BrowserActivity.H5_REQUEST_CODE, pick.requestCode);

        // A real 40 by 30 PNG on disk, so the upload has a picture with a known width to report.
        java.io.File photo = java.io.File.createTempFile("rain", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        java.util.ArrayList<com.dradenix.camera.model.Image> picked = new java.util.ArrayList<>();
        picked.add(new com.dradenix.camera.model.Image(photo.getName(), android.net.Uri.fromFile(photo), android.net.Uri.fromFile(photo)));
        // The picked images travel back in the "result_extra_data" list extra, as the picker would
        // return them.
        shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("result_extra_data", picked));

        org.json.JSONObject answer = new org.json.JSONObject(answer(view, before));
        assertEquals("1", answer.getString("code"));
        org.json.JSONObject data = answer.getJSONObject("data");
        // Uploaded pictures are reported by server paths starting with snsupload/.
        assertTrue(data.getJSONArray("pic_arr").getString(0).startsWith("snsupload/"));
        // Each exits entry is itself a JSON string, parsed again here to read the width of 40.
        assertEquals(40, new org.json.JSONObject(data.getJSONArray("exits").getString(0)).getInt("width"));
    }

    @Test
    public void aPagesPictureCallWithoutACountOpensThePicker() throws Exception {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, link(PAGE)).setup().get();
        BridgeWebView view = activity.findViewById(R.id.wv);
        call(view, "JsMoji:config", "{\"appId\":\"weather_h5\"}");
        send(view, "JsMojiPic:chooseImage", "{\"compress\":\"0.8\",\"upload_type\":\"1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // A missing pic_num still opens the picker with the same request code.
        assertEquals(BrowserActivity.H5_REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void bridgeOfAnUnknownAppIdOffersNothing() throws Exception {
        BridgeWebView view = open(link(PAGE));
        // Config without an appId answers code "false" as a string.
        assertEquals("{\"code\":\"false\"}", call(view, "JsMoji:config", "{}"));
        call(view, "JsMoji:config", "{\"appId\":\"nobody\"}");
        // no function was registered for the page
        assertNull(call(view, "JsMojiBase:appInformation", ""));
    }
}
