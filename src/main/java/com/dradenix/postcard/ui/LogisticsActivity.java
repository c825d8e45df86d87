/*
 * Lists the shipping details of one order. onCreate sets up a RecyclerView with a LogisticsAdapter
 * and requests the ship data for the intent's "key_id". The status layout shows loading, then
 * either the content filled from the result or an error view.
 */
package com.dradenix.postcard.ui;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJActivity;
import com.dradenix.http.postcard.GetShipRequest;
import com.dradenix.http.postcard.entity.ShipResult;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.postcard.R;
import com.dradenix.postcard.adapter.LogisticsAdapter;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;

/**
 * The shipping of the order named by "key_id": carrier, number and each shipping entry.
 */
public class LogisticsActivity extends MJActivity {
    private MJMultipleStatusLayout statusLayout;
    private LogisticsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mjpostcard_activity_logistics);
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);
        RecyclerView list = (RecyclerView) findViewById(R.id.rv);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LogisticsAdapter(this);
        list.setAdapter(adapter);
        // The order number comes only from the "key_id" extra and is passed on without any check.
        loadShip(getIntent().getStringExtra("key_id"));
    }

    private void loadShip(String orderNo) {
        // The loading view is shown before the request starts, so it covers the list until one of
        // the callbacks switches it away.
        statusLayout.showLoadingView();
        new GetShipRequest(orderNo).execute(new MJHttpCallback<ShipResult>() {
            @Override
            protected void onSuccess(ShipResult result) {
                statusLayout.showContentView();
                // Switches to the content view, then hands the whole result to the adapter for
                // drawing.
                adapter.setShipResult(result);
            }

            @Override
            protected void onFailed(MJException e) {
                // Failures show only the error view, and nothing retries the request here.
                statusLayout.showError();
            }
        });
    }
}
