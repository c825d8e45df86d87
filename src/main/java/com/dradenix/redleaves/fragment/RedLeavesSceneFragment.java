/*
 * Lists the spots passed in its arguments in a vertical RecyclerView and copies an integer load
 * state into the adapter's error state. onCreate reads the city id and location flag first, so
 * that onCreateView can pass them to the adapter together with the spots and sceneMode. On the
 * first view creation the state is set to 4, then refreshSceneList picks the final state from the
 * spots. Every later change goes through setLoadState, which forwards it to the adapter.
 */
package com.dradenix.redleaves.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJFragment;
import com.dradenix.http.redleaves.entity.Spot;
import com.dradenix.redleaves.R;
import com.dradenix.redleaves.adapter.RedLeavesSceneAdapter;
import com.dradenix.redleaves.view.RedLeavesRecyclerView;
import com.dradenix.redleaves.view.SceneItemDecorator;

import java.util.List;

public class RedLeavesSceneFragment extends MJFragment {
    private LinearLayoutManager layoutManager;
    protected List<Spot> spots;
    private RedLeavesRecyclerView recyclerView;
    private RedLeavesSceneAdapter adapter;
    /**
     * Starts at 0, meaning the list has not been evaluated; onCreateView uses this so
     * refreshSceneList runs only once per instance.
     */
    private volatile int loadState = 0;
    private int cityId;
    private boolean isLocation;
    private int sceneMode = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Spots come only from the "spot_list" argument; with no arguments the field stays
            // null and the adapter is built with null.
            spots = arguments.getParcelableArrayList("spot_list");
        }
        recyclerView = (RedLeavesRecyclerView) inflater.inflate(R.layout.layout_scene_fragment, container, false);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        SceneItemDecorator decoration = new SceneItemDecorator(getActivity());
        recyclerView.addItemDecoration(decoration);
        adapter = new RedLeavesSceneAdapter(getActivity(), spots, sceneMode, cityId, isLocation);
        recyclerView.setAdapter(adapter);
        if (loadState == 0) {
            // 4 (loading) holds until refreshSceneList sets the state the spots give: 5, 3 or 2,
            // which setAdapterState below passes to the adapter.
            loadState = 4;
            refreshSceneList();
        }
        // Runs on every view creation, so a new adapter receives the stored state, for example 5
        // left by an earlier non-empty list.
        setAdapterState(loadState);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        return recyclerView;
    }

    private void setAdapterState(int loadState) {
        if (adapter != null) {
            adapter.setErrorState(loadState);
        }
    }

    public void refreshSceneList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Reads the field once so the null check, the empty check and the branch all see the same
        // list.
        List<Spot> spots = this.spots;
        // Example: three spots give 5; a null or empty list gives 3 when sceneMode is 1, otherwise
        // 2.
        if (spots != null && !spots.isEmpty()) {
            setLoadState(5);
        } else {
            if (sceneMode==1) {
                setLoadState(3);
            } else {
                setLoadState(2);
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            cityId = arguments.getInt("city_id", 0);
            isLocation = arguments.getBoolean("is_location", true);
        }

    }

    public void setLoadState(int loadState) {
        // Stored before being forwarded, so a later onCreateView can apply the same state to a new
        // adapter.
        this.loadState = loadState;
        setAdapterState(loadState);
    }
}
