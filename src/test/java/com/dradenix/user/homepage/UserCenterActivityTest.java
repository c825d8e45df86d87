package com.dradenix.user.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dradenix.mjweather.me.activity.BigFaceActivity;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.DeviceTool;
import com.dradenix.user.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A user's page shows the profile the stand-in holds for that user; a visitor sees the face large.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    @Test
    public void aUsersPageShowsTheirProfile() throws InterruptedException {
        Intent intent = new Intent(app, UserCenterActivity.class).putExtra(UserCenterActivity.EXTRA_DATA_SNS_ID, 1002L);
        UserCenterActivity activity = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();

        TextView name = activity.findViewById(R.id.tv_name);
        for (int i = 0; i < 500 && !"晚霞收集者".contentEquals(name.getText()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("晚霞收集者", name.getText().toString());

        // a visitor's tap on the face opens it large
        activity.findViewById(R.id.riv).performClick();
        Intent face = shadowOf(app).getNextStartedActivity();
        assertEquals("com.dradenix.mjweather.me.activity.BigFaceActivity", face.getComponent().getClassName());
        Activity big = Robolectric.buildActivity(BigFaceActivity.class, face).setup().get();
        View frame = big.findViewById(com.dradenix.mjweather.R.id.fl_face);
        assertEquals(DeviceTool.getScreenWidth(), frame.getLayoutParams().height);
        assertEquals("https://cdn.api.dradenix.com/img/face.png?sns_id=1002", face.getStringExtra("image_path"));
    }
}
