/*
 * Checks how MJLaunchWxMiniProgramManager reports a mini-program launch to its listener, which
 * adds one line per callback to results. setUp clears APIManager's mainServiceBinding flag by
 * reflection and hands Robolectric the real binders of both API services. Only after that does it
 * call APIManager.init and idle the main looper, so the binds connect during init. The first test
 * launches without WeChat installed. The second registers the launch API implementation directly
 * and delivers one response twice through WXLoginAndShareActivity.
 */
package com.dradenix.miniprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.api.service.APIBGService;
import com.dradenix.api.APIManager;
import com.dradenix.api.service.MainProcessAPIService;
import com.dradenix.miniprogram.iapi.IAPILaunchMiniProgram;
import com.dradenix.miniprogram.iapi.IAPILaunchMiniProgramImpl;
import com.dradenix.share.activity.WXLoginAndShareActivity;
import com.dradenix.tool.AppDelegate;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MJLaunchWxMiniProgramManagerTest {
    /**
     * Every test gets a new instance, so results starts empty. The tests compare its toString as a
     * whole, which also checks how many lines there are.
     */
    private final List<String> results = new ArrayList<>();
    private final LaunchWxMiniProgramListener listener = new LaunchWxMiniProgramListener() {
        @Override
        public void onSuccess(String userName, long dataId) {
            results.add("success " + userName + " " + dataId);
        }

        @Override
        public void onFailed(String userName, long dataId) {
            results.add("failed " + userName + " " + dataId);
        }
    };

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDelegate.init(app, true);
        // APIManager's statics outlive each test's process; Robolectric binds no service by
        // itself, so the binders are handed to bindService as the system would
        Field binding = APIManager.class.getDeclaredField("mainServiceBinding");
        binding.setAccessible(true);
        binding.setBoolean(null, false);
        bind(app, APIBGService.class, Robolectric.buildService(APIBGService.class).create().get());
        bind(app, MainProcessAPIService.class, Robolectric.buildService(MainProcessAPIService.class).create().get());
        APIManager.init(app, MainProcessAPIService.class, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds an explicit intent for the service class and registers that service's own onBind
     * binder for it. A bindService with a matching component then receives that binder.
     */
    private static void bind(Application app, Class<? extends android.app.Service> cls, android.app.Service service) {
        ComponentName name = new ComponentName(app.getPackageName(), cls.getName());
        Intent intent = new Intent().setComponent(name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
    }

    /**
     * Recursively searches for a TextView with exactly this text. Visibility is not checked, so
     * hidden views match too.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void withoutWeChatTheCodesMessageShowsAndTheAdHearsOfIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Launching with data id 7 fails at once when WeChat is missing: it shows the error toast
        // and makes one failed callback.
        new MJLaunchWxMiniProgramManager(activity, listener).launchMiniProgram(7L, "gh_weather", "index", 0);

        assertTrue(shows(ShadowToast.getLatestToast().getView(), activity.getString(com.dradenix.share.R.string.launch_mini_program_err)));
        // The failed line puts "no weixin program installed" in the user-name slot, followed by
        // data id 7.
        assertEquals("[failed no weixin program installed 7]", results.toString());
    }

    /** WeChat's answer to a launch comes back through its entry activity, once. */
    @Test
    public void weChatsAnswerReachesTheAdOnce() {
        // what launchMiniProgram registers once WeChat takes the request
        APIManager.register(IAPILaunchMiniProgram.class, new IAPILaunchMiniProgramImpl(new WeakReference<>(listener), 8L));
        shadowOf(Looper.getMainLooper()).idle();
        WXLaunchMiniProgram.Resp answer = new WXLaunchMiniProgram.Resp();
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        answer.extMsg = "opened";

        WXLoginAndShareActivity wx = Robolectric.buildActivity(WXLoginAndShareActivity.class).setup().get();
        // The same response is delivered twice, but only one line may result. The response's
        // extMsg lands in the user-name slot, so the line reads "success opened 8".
        wx.onResp(answer);
        wx.onResp(answer);

        assertEquals("[success opened 8]", results.toString());
    }
}
