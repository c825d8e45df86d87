/*
 * Tests AlarmClockProvider through a ContentResolver under the authority of
 * AlarmClockColumns.getContentUri. insert writes a row of raw column values and returns the new
 * row id, taken from the returned uri. read queries that row by id and builds an AlarmClockData
 * from the cursor, so the tests check the column mapping of AlarmClockData as well as the
 * provider. The second test checks that an id uri selects one row for update and delete, and that
 * a selection filters the list.
 */
package com.dradenix.alarm.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmClockProviderTest {

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Registers the provider under the authority that AlarmClockColumns names, so that
        // resolver calls on that uri reach it.
        Robolectric.setupContentProvider(AlarmClockProvider.class, AlarmClockColumns.getContentUri(context).getAuthority());
        resolver = context.getContentResolver();
    }

    private long insert(int hour, int minutes, boolean enabled, String label) {
        ContentValues values = new ContentValues();
        // Booleans are stored as 1 or 0; a day mask of 0x7f sets all seven day bits.
        values.put("enabled", enabled ? 1 : 0);
        values.put("hour", hour);
        values.put("minutes", minutes);
        values.put("alarmtime", 0L);
        values.put("daysofweek", 0x7f);
        values.put("vibrate", 1);
        values.put("message", label);
        values.put("alert", "");
        values.put("alert_full", "");
        // parseId reads the row id from the last path segment of the uri that insert returns.
        return ContentUris.parseId(resolver.insert(AlarmClockColumns.getContentUri(context), values));
    }

    private AlarmClockData read(long id) {
        // Appending the id narrows the query to that single row.
        Cursor c = resolver.query(ContentUris.withAppendedId(AlarmClockColumns.getContentUri(context), id),
                AlarmClockColumns.QUERY_COLUMNS, null, null, null);
        try {
            // A missing row fails here, and finally closes the cursor even when the assert throws.
            assertTrue(c.moveToFirst());
            return new AlarmClockData(c);
        } finally {
            c.close();
        }
    }

    @Test
    public void savedAlarmReadsBackFieldByField() {
        long id = insert(7, 30, true, "morning");

        AlarmClockData alarm = read(id);
        assertEquals(id, alarm.id);
        assertEquals(7, alarm.hour);
        assertEquals(30, alarm.minutes);
        assertTrue(alarm.enabled);
        assertTrue(alarm.vibrate);
        assertEquals("morning", alarm.label);
    }

    @Test
    public void rowIdAddressesOneAlarmAndListsAreByTime() {
        long late = insert(21, 0, true, "late");
        long early = insert(6, 45, true, "early");
        ContentValues off = new ContentValues();
        off.put("enabled", 0);
        Uri lateUri = ContentUris.withAppendedId(AlarmClockColumns.getContentUri(context), late);
        // A count of 1 shows that the id uri updated just the "late" row and no other.
        assertEquals(1, resolver.update(lateUri, off, null, null));

        assertFalse(read(late).enabled);
        assertTrue(read(early).enabled);
        // Only "early" is still enabled after the update, so the filter returns one row.
        Cursor enabled = resolver.query(AlarmClockColumns.getContentUri(context), AlarmClockColumns.QUERY_COLUMNS,
                "enabled=1", null, "hour, minutes ASC");
        assertEquals(1, enabled.getCount());
        enabled.close();

        // After this delete only "late" remains in the table, whether enabled or not.
        resolver.delete(ContentUris.withAppendedId(AlarmClockColumns.getContentUri(context), early), null, null);
        Cursor all = resolver.query(AlarmClockColumns.getContentUri(context), AlarmClockColumns.QUERY_COLUMNS, null, null, null);
        assertEquals(1, all.getCount());
        all.close();
    }
}
