/*
 * Lets the user tick channels and saves the choice. onCreate reads the channels from the cached
 * home page JSON, fills a multiple-choice list and restores the ticks from private preferences.
 * Confirming saves the ticked channel ids, posts a ChannelChangeEvent carrying getChangeFrom() and
 * closes the screen.
 */
package com.dradenix.newliveview.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dradenix.base.MJActivity;
import com.dradenix.http.snsforum.entity.HomePageInfo;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.LiveViewPrefer;
import com.dradenix.tool.log.MJLogger;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The user's live-view channels: the channels (blocks) of the last home page, each to tick or
 * untick. Confirming keeps the ticked ones and has the live tab reload its home page.
 */
public class ChannelMangerActivity extends MJActivity {
    private static final String PREF_NAME = "live_channels";
    private static final String KEY_CHANNELS = "channels";

    /**
     * Kept in the same order as the list rows, so a row index is also an index into this list.
     */
    private final List<HomePageInfo.Category> channels = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_manager);
        listView = (ListView) findViewById(R.id.lv_channel);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        List<String> names = new ArrayList<>();
        for (HomePageInfo.Category channel : loadChannels()) {
            channels.add(channel);
            names.add(channel.name);
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // With nothing saved yet every channel starts ticked. After a save, only the channels
        // whose id string is in the set are ticked, so a saved empty set ticks none.
        Set<String> chosen = getPreferences().getStringSet(KEY_CHANNELS, null);
        for (int i = 0; i < channels.size(); i++) {
            listView.setItemChecked(i, chosen == null || chosen.contains(String.valueOf(channels.get(i).id)));
        }
        findViewById(R.id.btn_channel_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The set is saved before the event is posted, so it is already written when the
                // event goes out.
                saveChannels();
                EventBus.getDefault().post(new ChannelChangeEvent(getChangeFrom()));
                finish();
            }
        });
    }

    /**
     * The source the live tab hears the change from: 0 for this screen.
     */
    protected int getChangeFrom() {
        return 0;
    }

    private List<HomePageInfo.Category> loadChannels() {
        String json = LiveViewPrefer.getInstance().getHomeCacheJson();
        if (!TextUtils.isEmpty(json)) {
            try {
                HomePageInfo info = new Gson().fromJson(json, HomePageInfo.class);
                if (info != null && info.block_list != null) {
                    return info.block_list;
                }
            } catch (Exception e) {
                MJLogger.e("ChannelMangerActivity", e);
            }
        }
        return new ArrayList<>();
    }

    private void saveChannels() {
        Set<String> chosen = new HashSet<>();
        for (int i = 0; i < channels.size(); i++) {
            if (listView.isItemChecked(i)) {
                // Ids are stored as strings because preferences keep only string sets; the restore
                // loop compares them the same way.
                chosen.add(String.valueOf(channels.get(i).id));
            }
        }
        getPreferences().edit().putStringSet(KEY_CHANNELS, chosen).apply();
    }

    private SharedPreferences getPreferences() {
        return getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
