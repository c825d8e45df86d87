/*
 * Checks that MJTipView shows one tip at a time as a toast whose icon follows its mode, drops a
 * tip requested while another is showing, and accepts a new tip once two seconds of main-looper
 * time have passed. A static showing flag is the state shared between tips, so it is cleared by
 * reflection before anything is shown.
 */
package com.dradenix.tipview;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MJTipViewTest {

    @Test
    public void showsOneTipAtATimeWithTheIconOfItsMode() throws Exception {
        // a tip of another test may have left the shared flag set when its looper was reset
        java.lang.reflect.Field showing = MJTipView.class.getDeclaredField("showing");
        // The field is static, so it is read and set on the class with a null instance after
        // access is opened.
        showing.setAccessible(true);
        showing.set(null, false);
        Activity activity = Robolectric.setupActivity(Activity.class);
        new MJTipView.Builder(activity).setMode(MJTipView.TipMode.FAIL).setMessage("网络异常").show();
        // a tip asked for while another shows is dropped
        new MJTipView.Builder(activity).setMessage("已保存").show();
        // Only the first tip made a toast; the second, asked for while it showed, was dropped.
        assertEquals(1, ShadowToast.shownToastCount());
        View tip = ShadowToast.getLatestToast().getView();
        assertEquals("网络异常", ((TextView) tip.findViewById(R.id.text_view_message)).getText().toString());
        ImageView icon = tip.findViewById(R.id.image_view_icon);
        // The FAIL mode's icon is identified by the resource the drawable was created from,
        // tipview_error.
        assertEquals(R.drawable.tipview_error, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Two seconds of looper time end the first tip and free the flag, so the WARNING tip below
        // is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        new MJTipView.Builder(activity).setMode(MJTipView.TipMode.WARNING).show();
        assertEquals(2, ShadowToast.shownToastCount());
        tip = ShadowToast.getLatestToast().getView();
        // The tip was given no message, so its text view is gone. The WARNING mode uses
        // tipview_fail.
        assertEquals(View.GONE, tip.findViewById(R.id.text_view_message).getVisibility());
        icon = tip.findViewById(R.id.image_view_icon);
        assertEquals(R.drawable.tipview_fail, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // the next tip may come once this one's time is up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }
}
