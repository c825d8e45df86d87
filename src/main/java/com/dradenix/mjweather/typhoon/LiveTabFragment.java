/*
 * Shows a typhoon's live cards in a paged list with a footer, fed by TyphoonLivePresenter, which
 * calls back into this fragment. onCreate builds the presenter and reads the typhoon id from the
 * arguments. onCreateView then finds the views, wires the list, adapter and status layout, and
 * asks for the first page with the flag true. Later pages are asked for with false, either from
 * the scroll listener or from the footer's load-more click. When no card is held yet, each
 * callback switches the whole status layout; once cards are showing, it only sets the adapter's
 * footer status.
 */
package com.dradenix.mjweather.typhoon;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.api.entity.LiveImage;
import com.dradenix.http.api.entity.TyphoonLiveCard;
import com.dradenix.mjweather.typhoon.adapter.TyphoonLiveAdapter;
import com.dradenix.mjweather.typhoon.presenter.TyphoonLivePresenter;
import com.dradenix.sakura.view.EndlessRecyclerOnScrollListener;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.prelollipop.ActivityTransitionLauncher;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 台风直播资料卡
 */
public class LiveTabFragment extends BaseTabFragment implements TyphoonLivePresenter.TyphoonLiveCallBack {

    private RecyclerView recyclerView;
    private MJMultipleStatusLayout statusLayout;
    private TyphoonLiveAdapter adapter;
    private TyphoonLivePresenter presenter;
    private String typhoonId;
    /**
     * The same list instance is handed to the adapter; this fragment fills or clears it in place
     * and then notifies the adapter.
     */
    private List<TyphoonLiveCard> cards = new ArrayList<>();
    private EndlessRecyclerOnScrollListener scrollListener;

    private void setupViews() {
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setFocusable(false);
        // current_page is not passed on; each call only asks the presenter for more with false.
        scrollListener = new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore(int current_page) {
                // The footer alone counts as an item, so the first layout comes here before the
                // first page is in; that page's own layout asks for the next one.
                if (cards.isEmpty()) {
                    return;
                }
                EventManager.getInstance().onEvent(EVENT_TAG.TYPHOON_LIVE_MORE);
                // The footer is set to status 1 before each further request, and a later callback
                // replaces it with 3, 4 or 2.
                adapter.setFooterStatus(1);
                presenter.loadLiveList(typhoonId, false);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        adapter = new TyphoonLiveAdapter(cards, AppDelegate.getAppContext());
        //预览图片
        adapter.setLiveImageClickListener(new TyphoonLiveAdapter.LiveImageClickListener() {
            @Override
            public void onLiveImageClick(View contentView, String name, ArrayList<LiveImage> pictorialList, int position,
                                         ArrayList<Rect> locations) {
                // A tap position past the end of the image list opens nothing.
                if (position < pictorialList.size()) {
                    FragmentActivity activity = getActivity();
                    Intent intent = new Intent(activity, PreViewImageActivity.class);
                    // The capacity of 5 is only an initial size hint; two entries are stored.
                    Bundle bundle = new Bundle(5);
                    bundle.putParcelableArrayList(PreViewImageActivity.EXTRA_DATA_PICTURE_LIST, pictorialList);
                    bundle.putInt(PreViewImageActivity.EXTRA_DATA_POSITION, position);
                    intent.putExtras(bundle);
                    // The launcher gets the tapped view, the name as image URL, and the Rect list
                    // with the tapped position, so the preview can animate out of the list.
                    ActivityTransitionLauncher launcher = ActivityTransitionLauncher.from(activity);
                    launcher.setSourceView(contentView);
                    launcher.setImageUrl(name);
                    launcher.setLegacyMode();
                    launcher.setMoveInfos(locations, position);
                    launcher.toBundle();
                    launcher.start(intent);
                }
            }
        });
        // The footer click asks for the next page the same way as scrolling to the end, but
        // without the analytics event.
        adapter.setLoadMoreClickListener(new TyphoonLiveAdapter.LoadMoreClickListener() {
            @Override
            public void onLoadMore() {
                adapter.setFooterStatus(1);
                presenter.loadLiveList(typhoonId, false);
            }
        });

        recyclerView.setAdapter(adapter);

        final String loadingText = AppDelegate.getAppContext().getString(R.string.loading);
        statusLayout.showLoadingMessage(loadingText);
        // A retry from the full-screen state starts again from the first page.
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusLayout.showLoadingMessage(loadingText);
                presenter.loadLiveList(typhoonId, true);
            }
        });
    }

    /**
     * The id is stored under "typhoon_id", which onCreate reads back; arguments are kept by the
     * framework when the fragment is re-created.
     */
    public static LiveTabFragment newInstance(String typhoonId) {
        LiveTabFragment fragment = new LiveTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString("typhoon_id", typhoonId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initView(View view) {
        this.recyclerView = (RecyclerView) view.findViewById(R.id.rl_typhoon_live);
        this.statusLayout = (MJMultipleStatusLayout) view.findViewById(R.id.typhoon_live_stat);
    }

    @Override
    public void onRefreshStart() {
        // Shows the loading message and reloads from the first page.
        statusLayout.showLoadingMessage(AppDelegate.getAppContext().getString(R.string.loading));
        presenter.loadLiveList(typhoonId, true);
    }

    @Override
    public void onLiveListLoaded(List<TyphoonLiveCard> liveCards, boolean loadingshow) {
        // Content is shown first so the branches below can still replace it with the empty state.
        statusLayout.showContent();
        if (loadingshow) {
            // The analytics event is sent for each first-page result, tagged with the typhoon id.
            EventManager.getInstance().onEvent(EVENT_TAG.TYPHOON_LIVE, typhoonId);
        }
        // Example: a later page that comes back empty while 20 cards are held leaves them as they
        // are and sets footer status 4; the same empty answer with no cards shows the empty-state
        // image and messages instead.
        if (adapter == null || liveCards == null || liveCards.isEmpty()) {
            if (cards == null || cards.isEmpty()) {
                statusLayout.showStatusAction(R.drawable.live_error,
                        AppDelegate.getAppContext().getString(R.string.point_title_pity),
                        AppDelegate.getAppContext().getString(R.string.no_live_data), null, null);
            } else if (adapter != null) {
                adapter.setFooterStatus(4);
            }
            return;
        }
        // A first-page load with true replaces the cards already in the list; later pages are
        // appended.
        if (loadingshow) {
            cards.clear();
        }
        cards.addAll(liveCards);
        adapter.notifyDataSetChanged();
        // Status 3 follows each page that added cards.
        adapter.setFooterStatus(3);
    }

    @Override
    public void onLiveListFailed(boolean loadingshow) {
        // With nothing on screen the failure takes the whole area; with cards, only the footer
        // changes to status 2 and the loaded cards stay visible.
        if (cards == null || cards.isEmpty()) {
            statusLayout.showError();
        } else if (adapter != null) {
            adapter.setFooterStatus(2);
        }
    }

    @Override
    public void onLiveNetworkError(boolean loadingshow) {
        // Same split as onLiveListFailed, but the full-screen state is the no-network one.
        if (cards == null || cards.isEmpty()) {
            statusLayout.showNoNetwork();
        } else if (adapter != null) {
            adapter.setFooterStatus(2);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is made here, before onCreateView, which already calls it; typhoonId stays
        // null when no arguments were given.
        presenter = new TyphoonLivePresenter(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            typhoonId = bundle.getString("typhoon_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_typhoon_live, container, false);
        // initView must run before setupViews, which uses both views; the first request goes out
        // only after the adapter exists, so a reply finds it in place.
        initView(view);
        setupViews();
        presenter.loadLiveList(typhoonId, true);
        return view;
    }
}
