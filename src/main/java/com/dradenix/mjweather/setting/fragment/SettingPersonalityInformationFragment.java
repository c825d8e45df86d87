/*
 * Shows the feed channel management screen: a grid RecyclerView with a header row and
 * drag-to-reorder items, backed by lists of subscribed and unsubscribed items. Tapping a
 * subscribed channel or the header opens ZakerRootActivity with a category id. Subscriptions are
 * saved when the adapter reports that editing has finished, and again on stop if the user is
 * logged in. Either way, SaveSubscribeRequest receives deduplicated arrays of subscribed and
 * unsubscribed category ids. onCreateView must set rootView before onActivityCreated builds the
 * views, and onStart uses the adapter created there.
 */
package com.dradenix.mjweather.setting.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.fdsapi.SaveSubscribeRequest;
import com.dradenix.http.fdsapi.entity.FeedManagerSubscribeItem;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.feed.ZakerRootActivity;
import com.dradenix.mjweather.feed.adapter.ChannelAdapter;
import com.dradenix.mjweather.feed.adapter.ChannelItemDragHelperCallback;
import com.dradenix.titlebar.MJTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SettingPersonalityInformationFragment extends Fragment implements View.OnClickListener {

    /**
     * Both lists are handed to the ChannelAdapter constructor; getUnsubscribedCategoryIds removes
     * items from mUnSubscribedItems in place.
     */
    private List<FeedManagerSubscribeItem> mSubscribedItems = new ArrayList<>();
    private List<FeedManagerSubscribeItem> mUnSubscribedItems = new ArrayList<>();
    private ChannelAdapter channelAdapter;
    private RecyclerView recyclerView;
    private View rootView;

    /**
     * Keeps the first occurrence of each categoryId in list order, for example ids 3, 5, 3 give
     * [3,5]; an empty list gives an empty array.
     */
    private JSONArray getSubscribedCategoryIds() {
        JSONArray categoryIds = new JSONArray();
        ArrayList<Integer> categoryIdList = new ArrayList();
        for (FeedManagerSubscribeItem item : mSubscribedItems) {
            if (categoryIdList.contains(item.categoryId)) {
                continue;
            }
            categoryIdList.add(item.categoryId);
            categoryIds.put(item.categoryId);
        }

        return categoryIds;
    }

    /**
     * First removes from mUnSubscribedItems every item whose categoryId is also subscribed. The
     * i-- makes up for the shift after each removal, so the next element is not skipped. For
     * example, subscribed {2} with unsubscribed {1,2,2,4} leaves {1,4}, which yields [1,4]. The
     * removal stays in the field after this call returns.
     */
    private JSONArray getUnsubscribedCategoryIds() {
        //避免全部定制的栏目也要传
        for (FeedManagerSubscribeItem subscribedItem : mSubscribedItems) {
            for (int i = 0; i < mUnSubscribedItems.size(); i++) {
                FeedManagerSubscribeItem unsubscribItem = mUnSubscribedItems.get(i);
                if (unsubscribItem.categoryId == subscribedItem.categoryId) {
                    mUnSubscribedItems.remove(unsubscribItem);
                    i--;
                }
            }
        }

        JSONArray categoryIds = new JSONArray();
        ArrayList<Integer> categoryIdList = new ArrayList();
        for (FeedManagerSubscribeItem item : mUnSubscribedItems) {
            if (categoryIdList.contains(item.categoryId)) {
                continue;
            }
            categoryIdList.add(item.categoryId);
            categoryIds.put(item.categoryId);
        }

        return categoryIds;
    }

    private void initViews() {
        MJTitleBar titleBar = rootView.findViewById(R.id.mj_title_bar);

        titleBar.setTitleText(R.string.setting_personality_information);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setVisibility(View.VISIBLE);

        // The grid has four columns. Items of view type 1, 3 or 4 fill one cell, and every other
        // type spans the full row of 4.
        GridLayoutManager lm = new GridLayoutManager(getActivity(), 4);
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // channelAdapter is assigned further down; the lookup reads it only when the grid
                // lays out, which happens after the adapter is set.
                int type = channelAdapter.getItemViewType(position);
                return (type == 1 || type == 3 || type == 4) ? 1 : 4;
            }
        });
        recyclerView.setLayoutManager(lm);
        ItemTouchHelper.Callback callback = new ChannelItemDragHelperCallback();
        // The same helper is passed to the ChannelAdapter constructor below, along with being
        // attached to the list.
        final ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);

        // Header
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.rv_header_channel_setting, null);
        headerView.findViewById(R.id.fl_enter_mj_info).setOnClickListener(this);
        ImageView functionIcon = (ImageView) headerView.findViewById(R.id.iv_function);
        TextView functionName = (TextView) headerView.findViewById(R.id.tv_function);
        TextView functionDescription = (TextView) headerView.findViewById(R.id.tv_function_desc);

        functionIcon.setImageResource(R.drawable.action_info_icon);
        functionName.setText(R.string.setting_personality_information);
        functionDescription.setText(R.string.setting_personality_function_information);

        channelAdapter = new ChannelAdapter(getActivity(), helper, mSubscribedItems, mUnSubscribedItems);
        channelAdapter.setHeaderView(headerView);
        recyclerView.setAdapter(channelAdapter);

        channelAdapter.setOnItemClickListener(new ChannelAdapter.OnMyChannelItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is used directly as an index into mSubscribedItems, so the adapter must
                // report it relative to that list.
                int categoryId = mSubscribedItems.get(position).categoryId;
                openChannel(categoryId);
            }
        });
        channelAdapter.setOnFinishClickListener(new ChannelAdapter.OnFinishClickListener() {
            @Override
            public void onFinishClick(boolean isFinish) {
                // Saves only when the adapter passes true; a false finish event does nothing.
                if (isFinish) {
                    saveSubscriptions();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent and kept in rootView, which initViews reads later.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_channel_manage_setting, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews runs here rather than in onCreateView, after rootView has been set.
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every time the fragment starts, the other-channels section is hidden and the whole list
        // is redrawn.
        channelAdapter.setOtherChannelsVisible(false);
        channelAdapter.notifyDataSetChanged();

    }

    private void openChannel(int categoryID) {
        Intent main = new Intent(getActivity(), ZakerRootActivity.class);
        // The extra carries the category id to open; the header passes 0.
        main.putExtra("target_channel_categoryid", categoryID);
        startActivity(main);
    }

    private void saveSubscriptions() {
        JSONArray subscribdArray = getSubscribedCategoryIds();
        JSONArray unSubscribdArray = getUnsubscribedCategoryIds();
        // The request is sent only when at least one category is subscribed. The unsubscribed list
        // is pruned in any case, because getUnsubscribedCategoryIds runs before this check.
        if (subscribdArray.length() != 0) {
            SaveSubscribeRequest addSubscribe = new SaveSubscribeRequest(subscribdArray, unSubscribdArray);
            addSubscribe.execute();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // On stop, the save happens only for a logged-in account, while the finish callback saves
        // without checking login.
        if (AccountProvider.getInstance().isLoggedIn()) {
            saveSubscriptions();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fl_enter_mj_info) {
            openChannel(0);
        }
    }
}
