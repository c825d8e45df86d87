/*
 * Builds SendPictureTipPresenter with a ViewStub inside a bare FrameLayout, inflates the tip and
 * checks its text, its visibility and the shown-today state. A fresh presenter also reports shown
 * today after saveShownTime, so that state is kept outside the presenter instance.
 */
package com.dradenix.newliveview.home.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradenix.newliveview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The live tab's send-picture tip: it shows the server's text, closes on a tap and counts as shown
 * for the rest of the day.
 */
@RunWith(RobolectricTestRunner.class)
public class SendPictureTipPresenterTest {

    @Test
    public void tipShowsTheTextAndIsShownOnceADay() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout page = new FrameLayout(context);
        // The stub is the page's only child, so after inflation the tip replaces it at index 0.
        ViewStub stub = new ViewStub(context);
        page.addView(stub);
        SendPictureTipPresenter presenter = new SendPictureTipPresenter(context, null);
        assertFalse(presenter.isShownToday());

        // The first text is empty; only the second is checked in tv_send_picture_tip.
        presenter.setTexts("", "Send today's sky");
        presenter.inflateTip(stub);
        presenter.saveShownTime();
        TextView text = page.findViewById(R.id.tv_send_picture_tip);
        assertEquals("Send today's sky", text.getText().toString());
        View tip = page.getChildAt(0);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(presenter.isShownToday());

        // A tap on the tip's root view hides it with GONE, and the day still counts as shown.
        tip.performClick();
        assertEquals(View.GONE, tip.getVisibility());
        assertTrue(new SendPictureTipPresenter(context, null).isShownToday());
    }
}
