/*
 * Checks an event's tag against the tag table through the content resolver. It returns true when
 * at least one row holds the lower-cased tag name.
 */
package com.dradenix.statistics.fliter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventEntity;

 class TagFilter implements ILogFilter {


    private final Context context;

    TagFilter(Context context) {
        this.context = context;
    }

    public boolean isFiltered(EventEntity eventEntity) {
        if (eventEntity != null) {
            EVENT_TAG eventTag = eventEntity.mEventTag;
            if (eventTag != null && !TextUtils.isEmpty(eventTag.name())) {
                // This URI must match the authority and log_tag path that LogFilterProvider
                // registers, or the query returns null and nothing is filtered.
                Uri uri = Uri.parse("content://" + context.getPackageName() + ".mjlog.filter/log_tag");
                ContentResolver contentResolver = context.getContentResolver();
                Cursor cursor = contentResolver
                        .query(uri, null, "tag = ?", new String[]{eventEntity.mEventTag.name().toLowerCase()}, null);
                // A null event, a null tag, an unmatched URI or a null cursor all count as not
                // filtered.
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.close();
                        return true;
                    }
                    cursor.close();
                }
            }
        }
        return false;
    }
}
