/*
 * Tests that H5Tracker turns monitor URLs into stored records. The path after /track/ picks the
 * kind (EGPageStart, EGPageEnd, EGEvent), and the query gives the fields. Writes run on
 * TaskExecutor, so drain() is called before reading AppDataDao. An UploadScheduler upload then
 * sends the records to StubServer and empties both tables. setUp clears the tracker singleton so
 * each test builds its own.
 */
package com.lorvatec.monitor.web;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dradenix.stub.StubServer;
import com.lorvatec.monitor.database.AppDataDao;
import com.lorvatec.monitor.device.UploadScheduler;
import com.lorvatec.monitor.service.TaskExecutor;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The monitor's H5 messages are stored as page visits and events, then uploaded to the server. */
@RunWith(RobolectricTestRunner.class)
public class H5TrackerTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
        // Clearing the singleton makes getInstance build a new tracker for this test's context.
        H5Tracker.instance = null;
    }

    private static void drain() throws Exception {
        // Submits an empty task and waits for it. The tests rely on it finishing after the
        // tracker's earlier writes.
        TaskExecutor.getExecutor().submit(() -> null).get();
    }

    @Test
    public void pageAndEventMessagesAreStoredThenUploaded() throws Exception {
        H5Tracker tracker = H5Tracker.getInstance(context);
        tracker.onH5Message("https://h5.example/track/EGPageStart?pageName=rain&pagetag=t1");
        // The start is drained before the end is sent, so the stored visit exists when the end
        // message closes it.
        drain();
        tracker.onH5Message("https://h5.example/track/EGPageEnd?pageName=rain&pagetag=t1");
        tracker.onH5Message("https://h5.example/track/EGEvent?eventId=7&eventName=share");
        drain();

        AppDataDao dao = AppDataDao.getInstance(context);
        JSONArray pages = dao.getRecords(AppDataDao.PAGES);
        assertEquals(1, pages.length());
        assertEquals("rain", pages.getJSONObject(0).getString("page"));
        // the end message closed the visit the start message opened
        assertEquals(false, pages.getJSONObject(0).getString("end").isEmpty());
        JSONArray events = dao.getRecords(AppDataDao.EVENTS);
        assertEquals(1, events.length());
        // The event's id 7 is stored with the prefix "H5-".
        assertEquals("H5-7", events.getJSONObject(0).getString("event_id"));

        // After the upload finishes, both tables must be empty.
        UploadScheduler.getInstance(context, "").upload(true);
        drain();
        assertEquals(0, dao.getRecords(AppDataDao.PAGES).length());
        assertEquals(0, dao.getRecords(AppDataDao.EVENTS).length());
    }

    @Test
    public void messagesWithoutParametersAreIgnored() throws Exception {
        H5Tracker tracker = H5Tracker.getInstance(context);
        // No query, an empty query and an unknown kind must each store nothing.
        tracker.onH5Message("https://h5.example/track/EGEvent");
        tracker.onH5Message("https://h5.example/track/EGPageStart?");
        tracker.onH5Message("https://h5.example/track/Other?pageName=x");
        drain();
        AppDataDao dao = AppDataDao.getInstance(context);
        assertEquals(0, dao.getRecords(AppDataDao.PAGES).length());
        assertEquals(0, dao.getRecords(AppDataDao.EVENTS).length());
    }
}
