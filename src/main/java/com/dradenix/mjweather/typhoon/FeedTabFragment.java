/*
 * Shows the articles of the typhoon's feed subject in a list wrapped by a status layout. The rule
 * id comes from the arguments and the presenter is made in onCreate. onCreateView builds the list
 * and starts the first reload. The presenter then answers through onFeedsLoaded, onFeedsFailed or
 * netWorkError, each of which switches the status layout. Tapping an article opens the feed
 * details screen.
 */
package com.dradenix.mjweather.typhoon;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.fdsapi.entity.FeedSubjectDetail;
import com.dradenix.mjweather.typhoon.adapter.TyphoonFeedsAdapter;
import com.dradenix.mjweather.typhoon.presenter.TyphoonFeedsPresenterNew;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.tool.AppDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * The news tab of the typhoon screen: the articles of the typhoon's feed subject.
 */
public class FeedTabFragment extends BaseTabFragment implements TyphoonFeedsPresenterNew.TyphoonFeedsCallBack {

    private static final String KEY_RULE_ID = "rule_id";
    private int ruleId;
    private final List<FeedSubjectDetail.Article> articles = new ArrayList<>();
    private TyphoonFeedsAdapter adapter;
    private MJMultipleStatusLayout statusLayout;
    private TyphoonFeedsPresenterNew presenter;

    /**
     * The rule id travels in the arguments, which the framework keeps when the fragment is
     * recreated.
     */
    public static FeedTabFragment newInstance(int ruleId) {
        FeedTabFragment fragment = new FeedTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_RULE_ID, ruleId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new TyphoonFeedsPresenterNew(this);
        if (getArguments() != null) {
            // Without arguments, ruleId stays 0.
            ruleId = getArguments().getInt(KEY_RULE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_typhoon_feed, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rl_typhoon_feed);
        statusLayout = (MJMultipleStatusLayout) view.findViewById(R.id.typhoon_feed_stat);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is handed the articles list itself, so the callbacks change that list and
        // then notify the adapter.
        adapter = new TyphoonFeedsAdapter(articles, AppDelegate.getAppContext());
        adapter.setClickListener(new TyphoonFeedsAdapter.FeedItemClickListener() {
            @Override
            public void onArticleClick(FeedSubjectDetail.Article atc) {
                // Taps are ignored for a null article or once the fragment has no activity.
                if (atc == null || getActivity() == null) {
                    return;
                }
                Intent intent = new Intent();
                // The details screen is named by its class name, with the article's url and title
                // passed as extras.
                intent.setComponent(new ComponentName(getActivity(), "com.dradenix.mjweather.feed.FeedDetailsActivity"));
                intent.putExtra("feeddetail_feed_url", atc.full_feed_url);
                intent.putExtra("feeddetail_title", atc.feed_title);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        reload();
        return view;
    }

    @Override
    public void reload() {
        // A reload before onCreateView, such as the screen's retry reaching a tab not yet shown,
        // does nothing; onCreateView loads in any case.
        if (statusLayout == null) {
            return;
        }
        statusLayout.showLoadingView();
        presenter.loadFeeds(ruleId);
    }

    @Override
    public void onFeedsLoaded(List<FeedSubjectDetail.Article> feedList) {
        // The list is replaced, not appended to. A null result counts as empty and shows the empty
        // view.
        articles.clear();
        if (feedList != null) {
            articles.addAll(feedList);
        }
        if (articles.isEmpty()) {
            statusLayout.showEmpty();
        } else {
            statusLayout.showContentView();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFeedsFailed() {
        statusLayout.showError();
    }

    @Override
    public void netWorkError() {
        statusLayout.showNoNetwork();
    }
}
