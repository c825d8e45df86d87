package com.dradenix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
        ComponentName name = new ComponentName(app.getPackageName(), cls.getName());
        Intent intent = new Intent().setComponent(name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
    }

    private static ShareContentConfig rain() {
        ShareContentConfig.Builder builder = new ShareContentConfig.Builder("Rain today", "Take an umbrella");
        builder.shareUrl("https://weather.example/r");
        return builder.build();
    }

    @Test
    public void messageShareOpensTheMessagingAppWithTextAndLink() {
        manager.share(ShareFromType.WebviewAct, ShareChannelType.MESSAGE, rain(), false);
        shadowOf(Looper.getMainLooper()).idle();

        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("Take an umbrella https://weather.example/r", sms.getStringExtra("sms_body"));
        assertEquals("[success MESSAGE]", results.toString());
    }

    @Test
    public void wechatThatIsNotInstalledIsReported() {
        manager.share(ShareFromType.WebviewAct, ShareChannelType.WX_FRIEND, rain(), false);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.share_app_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("[error WX_FRIEND]", results.toString());
    }

    @Test
    public void contentThatIsStillBeingMadeWaitsUntilItIsReady() {
        manager.share(ShareFromType.WebviewAct, ShareChannelType.MESSAGE, rain(), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        manager.onDataPrepared(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void contentThatFailsIsNotShared() {
        manager.share(ShareFromType.WebviewAct, ShareChannelType.MESSAGE, rain(), true);
        manager.onDataPrepared(false);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.share_data_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("[]", results.toString());
    }
}
