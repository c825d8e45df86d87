/*
 * Serves the page passed to the most recent bindView; earlier pages keep their views but are no
 * longer updated through this object. The chosen sign lives only in DailyDetailPrefer as JSON, and
 * storedEntity re-reads it on every refresh, so that preference is the single source of truth.
 * bindView wires the grid and the change button and then calls refreshView. A tap on a sign runs
 * choose, which persists it, redraws, posts the event and calls the listener. The change button
 * only reopens the list and stores nothing.
 */
package com.dradenix.mjweather.dailydetail.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.dailydetail.adapter.ConstellationAddAdapter;
import com.dradenix.mjweather.dailydetail.adapter.ItemOnClickListener;
import com.dradenix.mjweather.dailydetail.entity.CONSTELLATION;
import com.dradenix.mjweather.dailydetail.entity.ConstellationEntity;
import com.dradenix.mjweather.dailydetail.event.ConstellationChangeEvent;
import com.dradenix.opevent.model.OperationEvent;
import com.dradenix.preferences.DailyDetailPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The constellation section of a day page: the list of the twelve signs until the user picks one,
 * then the chosen sign. A pick is stored in DailyDetailPrefer, posted as a ConstellationChangeEvent
 * and handed to the listener, so every page shows it.
 */
public class ConstellationControl {

    private final Context context;
    private final View.OnClickListener changeListener;
    /**
     * Replaced on each bindView; refreshView does nothing until it is set.
     */
    private View pageView;
    private RecyclerView listView;
    private View detailLayout;
    private TextView ucEntryView;

    public ConstellationControl(Context context, View.OnClickListener changeListener) {
        this.context = context;
        this.changeListener = changeListener;
    }

    public void bindView(long time, View view) {
        pageView = view;
        listView = (RecyclerView) view.findViewById(R.id.rv_constellation_list);
        detailLayout = view.findViewById(R.id.ll_constellation_detail);
        ucEntryView = (TextView) view.findViewById(R.id.tv_constellation_uc_entry);
        if (listView != null) {
            // Four columns, so the twelve signs fill three rows.
            listView.setLayoutManager(new GridLayoutManager(context, 4));
            // A fresh adapter and entity list are built on every bind.
            ConstellationAddAdapter adapter = new ConstellationAddAdapter(context, allEntities());
            adapter.setOnItemClickListener(new ItemOnClickListener() {
                @Override
                public void onItemClick(ConstellationEntity entity) {
                    choose(entity);
                }
            });
            listView.setAdapter(adapter);
        }
        View changeView = view.findViewById(R.id.tv_constellation_change);
        if (changeView != null) {
            changeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showList(true);
                }
            });
        }
        refreshView();
    }

    /**
     * Builds one entity per CONSTELLATION value, in the enum's declaration order, copying id, name
     * and date range.
     */
    private static List<ConstellationEntity> allEntities() {
        List<ConstellationEntity> entities = new ArrayList<>();
        for (CONSTELLATION c : CONSTELLATION.values()) {
            ConstellationEntity entity = new ConstellationEntity();
            entity.id = c.id;
            entity.name = c.name;
            entity.startDate = c.startDate;
            entity.endDate = c.endDate;
            entities.add(entity);
        }
        return entities;
    }

    private void choose(ConstellationEntity entity) {
        DailyDetailPrefer prefer = new DailyDetailPrefer();
        // The whole entity is stored as JSON, and id and name separately; storedEntity reads only
        // the JSON.
        prefer.setConstellation(new Gson().toJson(entity));
        prefer.setConstellationId(entity.id);
        prefer.setConstellationName(entity.name);
        // The reported value is one-based: the sign with id 0 is sent as "1".
        EventManager.getInstance().onEventWithValue(EVENT_TAG.FORCAST_PAGE_CONSTELLATION_DETAILS_SHOW, String.valueOf(entity.id + 1));
        // This page is redrawn before the event is posted, so it already shows the new sign when
        // other pages react.
        refreshView();
        EventBus.getDefault().post(new ConstellationChangeEvent());
        if (changeListener != null) {
            // The listener receives the bound page view as its argument, not the tapped grid item.
            changeListener.onClick(pageView);
        }
    }

    private ConstellationEntity storedEntity() {
        String json = new DailyDetailPrefer().getConstellation();
        // An empty or missing preference means no sign has been chosen, which makes refreshView
        // show the list.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, ConstellationEntity.class);
    }

    public boolean isListShowing() {
        // False before bindView and whenever the grid is hidden or absent from the layout.
        return listView != null && listView.getVisibility() == View.VISIBLE;
    }

    /**
     * The list and the detail are always given opposite visibility, so exactly one of them shows.
     */
    private void showList(boolean show) {
        if (listView != null) {
            listView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (detailLayout != null) {
            detailLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows the stored sign, or the list when none is stored.
     */
    public void refreshView() {
        if (pageView == null) {
            return;
        }
        // Re-read from preferences on every call, so a pick made on another page appears here too.
        ConstellationEntity entity = storedEntity();
        if (entity == null) {
            showList(true);
            return;
        }
        showDetail(entity);
    }

    private void showDetail(ConstellationEntity entity) {
        showList(false);
        ImageView iconView = (ImageView) pageView.findViewById(R.id.iv_constellation_selected);
        TextView nameView = (TextView) pageView.findViewById(R.id.tv_constellation_selected_name);
        TextView dateView = (TextView) pageView.findViewById(R.id.tv_constellation_selected_date);
        if (iconView != null) {
            iconView.setImageResource(entity.getIconID());
        }
        if (nameView != null) {
            nameView.setText(entity.name);
        }
        if (dateView != null) {
            // Shown as start and end joined by a hyphen, with no formatting of either part.
            dateView.setText(entity.startDate + "-" + entity.endDate);
        }
    }

    /**
     * The server answered for the sign with this id: shows that sign if it is the stored one.
     */
    public void updateStatus(int id) {
        ConstellationEntity entity = storedEntity();
        // Acts only when the server's id matches the stored sign; any other id leaves the view as
        // it is.
        if (entity != null && entity.id == id) {
            showDetail(entity);
        }
    }

    public void onPageSelected() {
        // Refreshing on selection picks up a sign chosen while this page was off screen.
        refreshView();
    }

    public void updateUCEntry(OperationEvent event) {
        if (ucEntryView == null) {
            return;
        }
        // Hidden when there is no operation event or it has no entrance name.
        if (event == null || TextUtils.isEmpty(event.entranceName)) {
            ucEntryView.setVisibility(View.GONE);
        } else {
            ucEntryView.setVisibility(View.VISIBLE);
            ucEntryView.setText(event.entranceName);
        }
    }
}
