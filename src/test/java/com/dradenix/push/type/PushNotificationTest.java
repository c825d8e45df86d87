/*
 * Builds PushData by hand, calls showPush on single push types directly, and then reads the posted
 * notifications and the intents behind them from Robolectric's NotificationManager shadow. The
 * Config swaps in the plain Application class, so the app's own application class does not run
 * here. data derives the title and text from the name, which gives predictable strings such as
 * "notice title".
 */
package com.dradenix.push.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.dradenix.push.PushData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushNotificationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static PushData data(String name, String pid) {
        PushData data = new PushData();
        data.name = name;
        data.pid = pid;
        data.title = name + " title";
        data.alert = name + " text";
        // Every push here uses city 101; the subscribe test checks that it arrives as
        // subscribe_city_id.
        data.cityid = "101";
        return data;
    }

    private List<Notification> posted() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Reads the Intent saved inside the notification's PendingIntent without firing it.
     */
    private static Intent opened(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void nativeSkipPushShowsAndOpensTheAppWithItsParameters() {
        PushData data = data("native_skip", "7");
        data.native_param = "{\"ids\":\"m10\"}";
        new NativeSkipPush(data).showPush(context);

        List<Notification> notifications = posted();
        assertEquals(1, notifications.size());
        Notification n = notifications.get(0);
        assertEquals("native_skip title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("native_skip text", n.extras.getString(Notification.EXTRA_TEXT));
        Intent intent = opened(n);
        // An explicit intent names the package in its component and an implicit one through its
        // package field; either way it must be this app.
        assertEquals(context.getPackageName(), intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage());
        assertEquals("native_skip", intent.getStringExtra("push_type"));
        // The native parameter JSON arrives unchanged in the bundle under openjson.
        assertEquals("{\"ids\":\"m10\"}", intent.getBundleExtra("bundle").getString("openjson"));
    }

    @Test
    public void subscribePushCarriesTheCityAndTextToItsPage() {
        new SubscribePush(data("weather_subscribe", "8")).showPush(context);

        // This type puts push_type and its subscription fields in the "bundle" extra rather than
        // on the intent itself.
        Bundle bundle = opened(posted().get(0)).getBundleExtra("bundle");
        assertNotNull(bundle);
        assertEquals("weather_subscribe", bundle.getString("push_type"));
        assertEquals("101", bundle.getString("subscribe_city_id"));
        assertEquals("weather_subscribe text", bundle.getString("subscribe_content"));
        assertEquals("weather_subscribe title", bundle.getString("subscribe_title"));
    }

    @Test
    public void eachPushIdKeepsItsOwnNotification() {
        // Ids 1, 2 and 2 leave two notifications. The repeated id 2 replaces its own notification
        // instead of adding another.
        new NoticePush(data("notice", "1")).showPush(context);
        new NoticePush(data("notice", "2")).showPush(context);
        new NoticePush(data("notice", "2")).showPush(context);

        assertEquals(2, posted().size());
    }
}
