/*
 * Plays the system's side of account sync against the app's services, reaching hidden interfaces
 * through reflection. First it binds GenericAccountService as the authenticator and calls
 * addAccount with a proxy response that captures the result bundle. It then runs the SyncActivity
 * named in that bundle, which must create the account, mark it syncable and add an hourly periodic
 * sync. Next it saves Shanghai, creates a 4x2 widget, binds SyncService as a sync adapter and
 * calls startSync. Finally it waits until the widget's view is replaced by one that shows the
 * city.
 */
package com.dradenix.appwidget.daemon.syncaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.appwidget.WidgetJobsTest;
import com.dradenix.appwidget.core.MJWidgetManager;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.CMojiWidget4x2;
import com.dradenix.stub.StubServer;
import com.dradenix.weatherprovider.update.WeatherUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Proxy;

/** SyncActivity, which the system's add-account opens through the authenticator, makes the widget sync account, synced hourly; each sync the system runs through SyncService redraws the widgets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetJobsTest.ProviderUpdates.class)
public class SyncJobsTest {

    /**
     * Depth-first search for a TextView whose text equals the given text exactly; contentEquals
     * compares characters, so styled text matches too. The loop condition doubles as the ViewGroup
     * check, so a leaf runs no iterations.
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
    public void theSyncAccountSyncsHourlyAndEachSyncRedrawsTheWidgets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        // the widgets take the saved skin's way of drawing, as a new process does; an earlier test may have switched it
        MJWidgetManager.getInstance().resetStrategy();
        // the system's "add account" asks the app's authenticator, which names the activity to open
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // The binder is the authenticator's stub; addAccount is called by reflection because
        // IAccountAuthenticatorResponse is not part of the public SDK.
        IBinder auth = Robolectric.buildService(GenericAccountService.class).create().get().onBind(new Intent("android.accounts.AccountAuthenticator"));
        Class<?> response = Class.forName("android.accounts.IAccountAuthenticatorResponse");
        // A one-slot array lets the lambda store the bundle passed to onResult; the proxy answers
        // every other call with null.
        Bundle[] result = new Bundle[1];
        // Arguments are the proxy response, the app's account type, no auth token type, no
        // required features and empty options.
        auth.getClass().getMethod("addAccount", response, String.class, String.class, String[].class, Bundle.class).invoke(auth,
                Proxy.newProxyInstance(response.getClassLoader(), new Class<?>[]{response}, (p, m, a) -> m.getName().equals("onResult") ? result[0] = (Bundle) a[0] : null),
                "com.dradenix.mjweather.authaccount", null, null, new Bundle());
        // The authenticator answers with an intent to open rather than with a finished account.
        Intent add = result[0].getParcelable(AccountManager.KEY_INTENT);
        // Running the activity is what creates the account, and it must finish during setup with
        // no user input.
        assertTrue(Robolectric.buildActivity(SyncActivity.class, add).setup().get().isFinishing());
        assertEquals(SyncActivity.class.getName(), add.getComponent().getClassName());
        // Index 0 relies on the activity having created at least one account of this type.
        Account account = AccountManager.get(app).getAccountsByType("com.dradenix.mjweather.authaccount")[0];
        String authority = app.getPackageName() + ".account";
        assertEquals(1, ContentResolver.getIsSyncable(account, authority));
        // The period is in seconds, so 3600 is one hour; only the first periodic sync is checked.
        assertEquals(3600, ContentResolver.getPeriodicSyncs(account, authority).get(0).period);

        AreaInfo city = new AreaInfo();
        city.cityId = 102;
        city.cityName = "上海";
        city.timestamp = String.valueOf(System.currentTimeMillis());
        MJAreaManager.addAreaAndSave(city);
        new WeatherUpdater().updateWeatherSync(city, WeatherUpdater.UPDATE_TYPE.WEATHER_TAB);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(CMojiWidget4x2.class, android.R.layout.simple_list_item_1);
        // Kept so the view drawn by the sync can be told apart, by identity, from the one in place
        // before it.
        View placed = widgets.getViewFor(id);

        // the system binds the sync service and starts a sync on its adapter: the widget is drawn anew
        IBinder binder = Robolectric.buildService(SyncService.class).create().get().onBind(new Intent("android.content.SyncAdapter"));
        // ISyncContext is hidden as well; its proxy answers every callback with null.
        Class<?> syncContext = Class.forName("android.content.ISyncContext");
        binder.getClass().getMethod("startSync", syncContext, String.class, Account.class, Bundle.class).invoke(binder,
                Proxy.newProxyInstance(syncContext.getClassLoader(), new Class<?>[]{syncContext}, (p, m, a) -> null), authority, account, new Bundle());
        // Waits until the view object differs from placed and shows the city, because checking the
        // text alone could pass on the view drawn at placement.
        for (int i = 0; i < 500 && (widgets.getViewFor(id) == placed || !shows(widgets.getViewFor(id), "上海")); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shows(widgets.getViewFor(id), "上海"));
        MJAreaManager.deleteArea(MJAreaManager.getAreaByCityId(102));
    }
}
