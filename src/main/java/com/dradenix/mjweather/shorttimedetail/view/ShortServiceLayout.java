/*
 * Shows short-term services as two or four items with dividers, plus a pull-up control, filled in
 * by a ServicePresenter through the callback this layout creates. showServiceData picks the
 * two-item compact layout when fewer than four events arrive and the four-item one otherwise;
 * setLoadingState shows or hides the pull-up view and, when showing, reports the visible positions
 * to EventManager at most once per second. Clicking the pull-up view or its image asks the
 * presenter to scroll to the bottom. Child views are looked up in onFinishInflate, so the callback
 * and onClick rely on inflation having finished, and a click needs setPresenter first.
 */
package com.dradenix.mjweather.shorttimedetail.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.shorttimedetail.model.EventModel;
import com.dradenix.mjweather.shorttimedetail.service.ServicePresenter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

public class ShortServiceLayout extends RelativeLayout implements View.OnClickListener {
    private ServicePresenter presenter;
    /**
     * Set by showServiceData; before any data it is false, so a loading report covers positions 0
     * to 3.
     */
    private boolean compactMode = false;
    private ServiceItemLayout firstItem, secondItem, thirdItem, fourthItem;
    private View secondDivider;
    private View thirdDivider;
    private View pullUpView;
    private ServicePresenter.ServiceCallback serviceCallback;
    private long lastEventTime;

    /**
     * Throttle: after a batch at 10,000 ms uptime, a call at 10,600 is dropped and one at 11,200
     * sends one event per position, then restamps the time.
     */
    private void reportShownServices(int... positions) {
        if (SystemClock.uptimeMillis() - lastEventTime > 1000) {
            for (int position : positions) {
                EventManager.getInstance().onEvent(EVENT_TAG.SHOWER_SERVICE_SHOW, String.valueOf(position));
            }
            lastEventTime = SystemClock.uptimeMillis();
        }
    }

    public ShortServiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initServiceCallback();
    }

    public ShortServiceLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initServiceCallback();
    }

    private void initServiceCallback() {
        serviceCallback = new ServicePresenter.ServiceCallback() {
            @Override
            public void setLoadingState(boolean show) {
                pullUpView.setVisibility(show ? View.VISIBLE : View.GONE);
                if (show) {
                    if (compactMode) {
                        reportShownServices(0, 1);
                    } else {
                        reportShownServices(0, 1, 2, 3);
                    }
                }
            }

            @Override
            public void showServiceData(final EventModel model) {
                // The compact branch still needs at least two events, since positions 0 and 1 are
                // bound without a size check.
                if (model.mEvents.size() < 4) {
                    thirdItem.setVisibility(View.GONE);
                    fourthItem.setVisibility(View.GONE);
                    secondDivider.setVisibility(View.GONE);
                    thirdDivider.setVisibility(View.GONE);

                    firstItem.bind(model.mEvents.get(0), "0");
                    secondItem.bind(model.mEvents.get(1), "1");

                    compactMode = true;
                } else {
                    // Only the first four events are bound; any beyond that are not shown.
                    thirdItem.setVisibility(View.VISIBLE);
                    fourthItem.setVisibility(View.VISIBLE);
                    secondDivider.setVisibility(View.VISIBLE);
                    thirdDivider.setVisibility(View.VISIBLE);
                    firstItem.bind(model.mEvents.get(0), "0");
                    secondItem.bind(model.mEvents.get(1), "1");
                    thirdItem.bind(model.mEvents.get(2), "2");
                    fourthItem.bind(model.mEvents.get(3), "3");

                    compactMode = false;
                }
            }
        };

    }

    public ServicePresenter.ServiceCallback getServiceCallback() {
        return serviceCallback;
    }

    @Override
    public void onClick(View v) {
        // The text and the image trigger the same scroll.
        switch (v.getId()) {
            case R.id.service_pull_up:
            case R.id.service_pull_up_image:
                presenter.scrollToBottom();
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        firstItem = (ServiceItemLayout) findViewById(R.id.service_item_1);
        secondItem = (ServiceItemLayout) findViewById(R.id.service_item_2);

        thirdItem = (ServiceItemLayout) findViewById(R.id.service_item_3);
        fourthItem = (ServiceItemLayout) findViewById(R.id.service_item_4);

        // Tags run from 1 to 4, while bind receives zero-based position strings.
        firstItem.setTag("1");
        secondItem.setTag("2");
        thirdItem.setTag("3");
        fourthItem.setTag("4");

        secondDivider = findViewById(R.id.service_line_2);
        thirdDivider = findViewById(R.id.service_line_3);

        pullUpView = findViewById(R.id.service_pull_up);

        View pullUpImage = findViewById(R.id.service_pull_up_image);

        pullUpView.setOnClickListener(this);
        pullUpImage.setOnClickListener(this);
    }

    public void setPresenter(ServicePresenter presenter) {
        this.presenter = presenter;
    }
}
