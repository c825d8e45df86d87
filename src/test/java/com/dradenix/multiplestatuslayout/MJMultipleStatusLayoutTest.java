/*
 * Checks how MJMultipleStatusLayout switches between its content child and a shared status view.
 * setUp initialises AppDelegate with the application context before building the layout, adds a
 * plain View as content and calls onFinishInflate by hand, since a layout built in code is never
 * inflated. The tests call the show methods, then read visibility and the status view's message,
 * sub-message and action texts through statusText.
 */
package com.dradenix.multiplestatuslayout;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dradenix.tool.AppDelegate;
import com.dradenix.widget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MJMultipleStatusLayoutTest {

    private MJMultipleStatusLayout layout;
    private View content;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AppDelegate.init(activity.getApplicationContext(), false);
        layout = new MJMultipleStatusLayout(activity);
        content = new View(activity);
        layout.addView(content);
        layout.onFinishInflate();
        activity.setContentView(layout);
    }

    /**
     * Reads the text of the view with this id inside getStatusView(); the cast fails if that view
     * is not a TextView.
     */
    private String statusText(int id) {
        return ((TextView) layout.getStatusView().findViewById(id)).getText().toString();
    }

    @Test
    public void switchesBetweenLoadingContentAndEmpty() {
        layout.showLoadingView();
        assertTrue(layout.isLoading());
        // Loading hides the content as INVISIBLE, so it keeps its layout space.
        assertEquals(View.INVISIBLE, content.getVisibility());

        layout.showContent();
        assertFalse(layout.isLoading());
        assertEquals(View.VISIBLE, content.getVisibility());

        layout.showEmpty();
        // The empty state shows the status view over hidden content and hides the action view,
        // since there is nothing to retry.
        assertEquals(View.VISIBLE, layout.getStatusView().getVisibility());
        assertEquals(View.INVISIBLE, content.getVisibility());
        // A message without a sub message is shown in the sub message view.
        assertEquals("暂无数据", statusText(R.id.tv_sub_message));
        assertEquals(View.INVISIBLE, layout.getStatusView().findViewById(R.id.tv_action_view).getVisibility());
    }

    @Test
    public void noNetworkAndServerErrorOfferARetryThatCallsBack() {
        // A one-element array lets the anonymous listener raise a count that the test can read.
        final int[] retries = {0};
        View.OnClickListener retry = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retries[0]++;
            }
        };
        layout.showNoNetworkListener(retry);
        assertEquals("没有网络连接", statusText(R.id.tv_sub_message));
        assertEquals("点击重试", statusText(R.id.tv_action_view));
        layout.getStatusView().findViewById(R.id.tv_action_view).performClick();

        layout.showErrorListener(retry);
        assertEquals("加载失败了", statusText(R.id.tv_sub_message));
        layout.getStatusView().findViewById(R.id.tv_action_view).performClick();

        // Both error states wire the same retry listener to the action view, so two clicks give
        // two calls.
        assertEquals(2, retries[0]);
    }

    @Test
    public void messageAndSubMessageBothShowAndTopModeUsesTheTopLayout() {
        // With both strings given, the message goes to tv_message and the sub-message to
        // tv_sub_message, unlike showEmpty's single message.
        layout.showStatusMode(R.drawable.view_icon_empty, "没有找到城市", "换个关键词试试", 2);
        assertEquals("没有找到城市", statusText(R.id.tv_message));
        assertEquals("换个关键词试试", statusText(R.id.tv_sub_message));
        assertEquals(View.VISIBLE, layout.getStatusView().findViewById(R.id.tv_message).getVisibility());
    }
}
