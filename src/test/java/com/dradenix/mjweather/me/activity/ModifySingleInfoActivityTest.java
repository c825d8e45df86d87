/*
 * Starts ModifySingleInfoActivity with the sign title from resources and an old value. It checks
 * that the send button keeps a too-long text on screen and hands a short one back as RESULT_OK.
 */
package com.dradenix.mjweather.me.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dradenix.mjweather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One field edited: a signature over the limit is kept back, a shorter one is handed back. */
@RunWith(RobolectricTestRunner.class)
public class ModifySingleInfoActivityTest {

    @Test
    public void aSignatureIsHandedBackOnlyWithinItsLimit() {
        String title = RuntimeEnvironment.getApplication().getString(R.string.sign);
        Activity screen = Robolectric.buildActivity(ModifySingleInfoActivity.class, new Intent()
                .putExtra(ModifySingleInfoActivity.MODIFY_SINGLE_INFO_TITLE, title)
                .putExtra(ModifySingleInfoActivity.MODIFY_SINGLE_INFO_CONTENT, "old")).setup().get();
        EditText input = screen.findViewById(R.id.et_input_info);
        assertEquals("old", input.getText().toString());

        // Builds 50 copies of one character: a new char array holds '\0', and replace turns each
        // one into 雨. At that length the screen does not finish.
        input.setText(new String(new char[50]).replace('\0', '雨'));
        screen.findViewById(R.id.sendBtn).performClick();
        assertFalse(screen.isFinishing());

        input.setText("晴到多云");
        screen.findViewById(R.id.sendBtn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The edited text comes back under the same extra key that carried the old value in.
        assertEquals("晴到多云", shadowOf(screen).getResultIntent().getStringExtra(ModifySingleInfoActivity.MODIFY_SINGLE_INFO_CONTENT));
    }
}
