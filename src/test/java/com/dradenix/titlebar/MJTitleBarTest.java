package com.dradenix.titlebar;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MJTitleBarTest {

    private MJTitleBar titleBar;

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        AppDelegate.init(activity.getApplicationContext(), false);
        titleBar = new MJTitleBar(activity, null);
        activity.setContentView(titleBar);
    }

    @Test
    public void showsTheTitleAndCallsBackItsActions() {
        final List<String> clicks = new ArrayList<>();
        titleBar.setTitleText("空气质量");
        View share = titleBar.addAction(new MJTitleBar.ActionText("分享") {
            @Override
            public void onClick3(View view) {
                clicks.add("share");
            }
        });

        assertEquals("空气质量", titleBar.getTitleText());
        assertEquals("分享", ((TextView) share).getText().toString());
        assertEquals(share, titleBar.getActionView(0));
        share.performClick();
        assertEquals(1, clicks.size());
        assertEquals("share", clicks.get(0));
    }
}
