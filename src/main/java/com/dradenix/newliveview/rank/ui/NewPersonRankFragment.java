/*
 * Shows a ranking list from RankNewRequest and switches between a day list (rankType 0) and a week
 * list (rankType 1) with two buttons. Pressing the unselected button updates both buttons'
 * selection and calls loadRank, which replaces the adapter's whole list. rankType is written to
 * the saved instance state and read back in restoreState, so the selected list and button state
 * survive recreation.
 */
package com.dradenix.newliveview.rank.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.snsforum.RankNewRequest;
import com.dradenix.http.snsforum.entity.RankNewResult;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.BaseFragment;
import com.dradenix.newliveview.rank.adapter.NewRankAdapter;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;

/**
 * 排行榜页
 */
public class NewPersonRankFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private NewRankAdapter adapter;
    /**
     * 0 selects the day list and 1 the week list. This is the value sent to RankNewRequest.
     */
    private int rankType = 0;
    private TextView dayButton;
    private TextView weekButton;
    private MJMultipleStatusLayout statusLayout;

    /**
     * Unlike the city list, there is no in-flight guard here: each call sends a request when
     * online. Offline, it only shows the no-network view.
     */
    private void loadRank(int type) {
        if (!DeviceTool.isConnected()) {
            statusLayout.showNoNetworkView();
            return;
        }
        statusLayout.showLoadingView();
        new RankNewRequest(type).execute(new MJHttpCallback<RankNewResult>() {
            @Override
            protected void onSuccess(RankNewResult result) {
                // A non-null result replaces the whole list and scrolls back to the first entry. A
                // null result shows the empty view.
                if (result != null) {
                    adapter.setRanks(result.new_list);
                    recyclerView.scrollToPosition(0);
                    statusLayout.showContentView();
                } else {
                    statusLayout.showEmpty();
                }
            }

            @Override
            protected void onFailed(MJException e) {
                // The retry set in createView reloads the current rankType.
                statusLayout.showError();
            }
        });
    }

    private void selectDayRank() {
        // Tapping the tab that is already selected returns here, so it neither reloads nor changes
        // the buttons.
        if (rankType == 0) {
            return;
        }
        dayButton.setSelected(true);
        weekButton.setSelected(false);
        rankType = 0;
        loadRank(rankType);
    }

    private void selectWeekRank() {
        if (rankType == 1) {
            return;
        }
        weekButton.setSelected(true);
        dayButton.setSelected(false);
        rankType = 1;
        loadRank(rankType);
    }

    @Override
    protected void initFields() {
        adapter = new NewRankAdapter(getActivity());
    }

    @Override
    protected void restoreState(Bundle instanceState) {
        if (instanceState != null) {
            // A missing key reads as 0, the day list. The buttons must already have been found by
            // createView, because they are updated here.
            rankType = instanceState.getInt("key_rank_type");
            dayButton.setSelected(rankType == 0);
            weekButton.setSelected(rankType != 0);
        }
    }

    @Override protected View createView(LayoutInflater inflater, ViewGroup container)
    {
        View rootView = inflater.inflate(R.layout.fragment_newperson_rank, container, false);
        recyclerView = rootView.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        dayButton = rootView.findViewById(R.id.btn_rank_day);
        weekButton = rootView.findViewById(R.id.btn_rank_week);
        dayButton.setOnClickListener(this);
        weekButton.setOnClickListener(this);
        // Day is marked selected by default; restoreState overrides this when a week selection was
        // saved.
        dayButton.setSelected(true);
        statusLayout = rootView.findViewById(R.id.status_layout);
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRank(rankType);
            }
        });
        return rootView;
    }

    @Override
    protected void loadData() {
        // Loads the list of the current tab, which restoreState may have set to the week list.
        loadRank(rankType);
    }

    @Override
    public void onClick(View v) {
        // Returns early when Utils.canClick() reports false, before checking which button was
        // pressed.
        if (!Utils.canClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_rank_day) {
            selectDayRank();
        } else if (id == R.id.btn_rank_week) {
            selectWeekRank();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventManager.getInstance().recordEvent(EVENT_TAG.NEWLIVEVIEW_NEWLIST_INDEX);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that restoreState reads.
        outState.putInt("key_rank_type", rankType);

    }
}
