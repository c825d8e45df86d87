/*
 * Tests MJThirdShareManager's share flow under Robolectric: a message share, WeChat missing and
 * installed, and content that is prepared later or fails. setUp builds what the manager reaches
 * through: AppDelegate, APIManager with both services bound by hand, a host activity, and a
 * listener that writes each outcome into results. Each test calls share, idles the main looper so
 * posted work runs, and then checks the next started activity, the latest toast and results. When
 * share's last argument is true, nothing goes out until onDataPrepared is called, and only a true
 * result releases the share.
 */
package com.dradenix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dradenix.api.APIManager;
import com.dradenix.api.service.APIBGService;
import com.dradenix.api.service.MainProcessAPIService;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.share.listener.ShareListener;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The share job: the content goes to the chosen channel once it is ready, or the user is told why not. */
@RunWith(RobolectricTestRunner.class)
public class MJThirdShareManagerTest {

    private Activity activity;
    private MJThirdShareManager manager;
    /**
     * Each outcome is stored as "success", "error" or "cancel" plus the channel, in order, so a
     * test can compare the whole history as one string.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDelegate.init(app, true);
        // Each test starts the process anew, but APIManager's statics outlive it: a bind of the main
        // service that an earlier test left pending went with that test's main looper.
        Field binding = APIManager.class.getDeclaredField("mainServiceBinding");
        binding.setAccessible(true);
        binding.setBoolean(null, false);
        // the channel's result comes back through APIManager, as MJApplication sets it up; Robolectric
        // binds no service by itself, so the binders are handed to bindService here
        bind(app, APIBGService.class, Robolectric.buildService(APIBGService.class).create().get());
        bind(app, MainProcessAPIService.class, Robolectric.buildService(MainProcessAPIService.class).create().get());
        // init runs after both binders are registered, so its binds find them.
        APIManager.init(app, MainProcessAPIService.class, false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new MJThirdShareManager(activity, new ShareListener() {
            @Override
            public void onSuccess(ShareChannelType type) {
                results.add("success " + type);
            }

            @Override
            public void onError(ShareChannelType type) {
                results.add("error " + type);
            }

            @Override
            public void onCancel(ShareChannelType type) {
                results.add("cancel " + type);
            }
        });
    }

    private static void bind(Application app, Class<? extends Service> cls, Service service) {
        // The registration is keyed by an intent naming only the service's component, and onBind
        // supplies the binder that a bind for that component will receive.
        ComponentName name = new ComponentName(app.getPackageName(), cls.getName());
        Intent intent = new Intent().setComponent(name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
    }

    /**
     * The same content serves every test: a title, a summary and a link, so channels that need a
     * link have one.
     */
    private static ShareContentConfig rain() {
        ShareContentConfig.Builder builder = new ShareContentConfig.Builder("Rain today", "Take an umbrella");
        builder.shareUrl("https://weather.example/r");
        return builder.build();
    }

    @Test
    public void messageShareOpensTheMessagingAppWithTextAndLink() {
        // false means the content is ready now, so the share goes out at once.
        manager.share(ShareFromType.WebviewAct, ShareChannelType.MESSAGE, rain(), false);
        shadowOf(Looper.getMainLooper()).idle();

        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The message body is the summary, a space, then the link; the title is left out.
        assertEquals("Take an umbrella https://weather.example/r", sms.getStringExtra("sms_body"));
        assertEquals("[success MESSAGE]", results.toString());
    }

    @Test
    public void wechatThatIsNotInstalledIsReported() {
        manager.share(ShareFromType.WebviewAct, ShareChannelType.WX_FRIEND, rain(), false);
        shadowOf(Looper.getMainLooper()).idle();

        // No WeChat package is installed, so nothing starts. The user gets a toast and the
        // listener gets an error.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.share_app_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("[error WX_FRIEND]", results.toString());
    }

    /** With WeChat installed (signed with its own certificate, which the SDK checks), the share is handed to it. */
    @Test
    public void wechatThatIsInstalledGetsTheShare() {
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355040613023836"
            + "31123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c"
            + "54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a30380603"
            + "55040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e74204365"
            + "6e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d343130313131313433"
            + "3933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713"
            + "085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e292043"
            + "6f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f752052657365617263"
            + "6820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a"
            + "864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d6"
            + "0cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba"
            + "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e9302"
            + "03010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce5458"
            + "42d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9"
            + "d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b8914"
            + "99")};
        // The package manager now finds com.tencent.mm with this signature when the share looks
        // WeChat up.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        manager.share(ShareFromType.WebviewAct, ShareChannelType.WX_FRIEND, rain(), false);
        shadowOf(Looper.getMainLooper()).idle();

        // The manager does not reach WeChat directly: it starts WXLoginAndShareActivity with the
        // share. Once that activity is set up, it starts WeChat's entry activity.
        Intent share = shadowOf(activity).getNextStartedActivity();
        Activity sender = Robolectric.buildActivity(com.dradenix.share.activity.WXLoginAndShareActivity.class, share).setup().get();
        // WeChat is started from the application context, so its intent sits in the application's
        // queue.
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", toWeChat.getComponent().getClassName());
        // The title and link arrive as extras under the SDK's own keys.
        assertEquals("Rain today", toWeChat.getStringExtra("_wxobject_title"));
        assertEquals("https://weather.example/r", toWeChat.getStringExtra("_wxwebpageobject_webpageUrl"));
        // The sender finishes once it has handed the share over.
        assertTrue(sender.isFinishing());
    }

    @Test
    public void contentThatIsStillBeingMadeWaitsUntilItIsReady() {
        // true means the content is still being made, so nothing may start yet.
        manager.share(ShareFromType.WebviewAct, ShareChannelType.MESSAGE, rain(), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The ready signal releases the share that was waiting.
        manager.onDataPrepared(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Content made again after its share went out (a page redraws its picture) is not shared a second time. */
    @Test
    public void contentReadyAgainAfterItsShareIsNotSharedTwice() {
        manager.share(ShareFromType.WebviewAct, ShareChannelType.MESSAGE, rain(), true);
        manager.onDataPrepared(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());

        // A second ready signal finds no share waiting, so nothing starts again.
        manager.onDataPrepared(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void contentThatFailsIsNotShared() {
        manager.share(ShareFromType.WebviewAct, ShareChannelType.MESSAGE, rain(), true);
        // A failed preparation drops the share: no activity starts, a data-failed toast is shown,
        // and the listener hears nothing, so results stays empty.
        manager.onDataPrepared(false);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.share_data_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("[]", results.toString());
    }
}
