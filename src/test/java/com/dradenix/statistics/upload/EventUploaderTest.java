/*
 * Follows events from EventManager to the event log file and on to the upload. setUp grants
 * network permissions, starts StubServer, hands the API services' binders to the shadow
 * application and then runs APIManager.init, which needs those binders registered first. The test
 * opens WelcomeActivity, records two events, waits until written() shows both in the log file or
 * the writer's cache, then calls WeatherUpdateService.checkEventUpload and waits for
 * LogConfigPreferences to keep a nonzero upload time and for the log file to be gone.
 */
package com.dradenix.statistics.upload;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;

import com.dradenix.api.APIManager;
import com.dradenix.api.service.APIBGService;
import com.dradenix.api.service.MainProcessAPIService;
import com.dradenix.mjweather.WelcomeActivity;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventWriterImpl;
import com.dradenix.statistics.fliter.LogConfigPreferences;
import com.dradenix.stub.StubServer;
import com.dradenix.weatherprovider.Service.WeatherUpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Once the welcome screen has started the statistics, the program's events go through the server
 * receiver into the event log, and the weather update service's daily check sends the log to the
 * log endpoint, which takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class EventUploaderTest {
    private Context context;
    /**
     * The writer's log file, lla.log in its event log directory; the upload removes it.
     */
    private File log;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        // Robolectric binds no service by itself: the API services' binders are handed in as the
        // system would (see APIManagerTest); a bind an earlier test left pending is dropped
        Field binding = APIManager.class.getDeclaredField("mainServiceBinding");
        binding.setAccessible(true);
        binding.setBoolean(null, false);
        // Each service is created and its onBind binder registered for an intent aimed at that
        // service's class.
        bind(APIBGService.class, Robolectric.buildService(APIBGService.class).create().get());
        bind(MainProcessAPIService.class, Robolectric.buildService(MainProcessAPIService.class).create().get());
        // the application's init, now that the services can be bound
        APIManager.init(context, MainProcessAPIService.class, false);
        log = new File(EventWriterImpl.getInstance().getEventLogPath(), "lla.log");
    }

    @Test
    public void recordedEventsAreWrittenThenUploadedOnceADay() throws Exception {
        // a later start: the welcome screen starts the statistics
        new DefaultPrefer().setTutorialAgreeShown();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_INDEX_TOP_MORE_CLICK);
        // The value event carries 1200 with an empty second argument.
        EventManager.getInstance().onEventWithValue(EVENT_TAG.START_UP_TIME, "", 1200L);
        // in the foreground the writer keeps them until it has more than 40, in the background it
        // writes each at once
        for (int i = 0; i < 300 && !written().contains("START_UP_TIME"); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(written(), written().contains("FEEDS_INDEX_TOP_MORE_CLICK"));
        assertTrue(written(), written().contains("START_UP_TIME"));

        WeatherUpdateService.checkEventUpload(context);
        LogConfigPreferences prefs = new LogConfigPreferences(context);
        // The upload time stays 0 until an upload has gone through; polled up to 5 s.
        for (int i = 0; i < 500 && prefs.getLastEventUploadTime() == 0; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(prefs.getLastEventUploadTime() > 0);
        assertFalse("the sent log is removed", log.exists());
    }

    private void bind(Class<? extends Service> cls, Service service) {
        ComponentName name = new ComponentName(context.getPackageName(), cls.getName());
        // The intent carries only the component, so it matches a bind to that service class alone.
        Intent intent = new Intent().setComponent(name);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, name,
                service.onBind(intent));
    }

    /** What the writer holds, in the log file and in its cache. */
    private String written() throws Exception {
        // A missing file counts as empty, so before the first write only the cache is read.
        String file = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        return file + EventWriterImpl.getInstance().getCache();
    }
}
