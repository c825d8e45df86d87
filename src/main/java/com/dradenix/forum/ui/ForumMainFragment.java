/*
 * Builds the forum home screen: a cycling banner carousel, a paged grid of coteries, a list of
 * tabloid links and four post tabs in a view pager, all under one pull-to-refresh container.
 * onCreateView runs initView, which wires views and listeners, then initData, which fills
 * fragmentMap, attaches the tab adapter and starts a refresh. Each refresh goes through
 * refreshData. It calls requestHomeInfo until one response succeeds, and after that it reloads
 * only the current tab's post list. The destroyed flag lets late network callbacks skip UI work
 * after onDestroy.
 */
package com.dradenix.forum.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.base.MJFragment;
import com.dradenix.emotion.CityIndexControlView;
import com.dradenix.forum.R;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.skinshop.entiy.SkinShopHeaderData;
import com.dradenix.forum.view.ForumScrollView;
import com.dradenix.skinshop.view.SKinShopCycleSlipPagerAdapter;
import com.dradenix.forum.view.PostViewPager;
import com.dradenix.http.mqn.HomeInfoRequest;
import com.dradenix.http.mqn.entity.Coterie;
import com.dradenix.http.mqn.entity.HomeInfoResp;
import com.dradenix.http.mqn.entity.TopicBanner;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.pulltorefresh.PullRefresher;
import com.dradenix.pulltorefresh.PullToFreshContainer;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.viewpager.CycleSlipViewPager;
import com.dradenix.webview.BrowserActivity;

import java.util.ArrayList;
import java.util.List;

public class ForumMainFragment extends MJFragment implements View.OnClickListener, PostListFragment.OnRefreshListener {
    /**
     * Maps tab position (0 to 3) to its list fragment. The same map instance is handed to the tab
     * pager adapter and to the scroll view, so all three see the same fragments.
     */
    private final ArrayMap<Integer, PostListFragment> fragmentMap = new ArrayMap<>();
    private MJMultipleStatusLayout statusLayout;
    private View topicBannerHeader;
    /**
     * Pages of the banner carousel, shared by reference with bannerPagerAdapter. addBanners only
     * appends to it and nothing here clears it.
     */
    private final List<SkinShopHeaderData> headerItems = new ArrayList<>();
    private SKinShopCycleSlipPagerAdapter bannerPagerAdapter;
    private CycleSlipViewPager bannerViewPager;
    private CityIndexControlView bannerIndexControl;
    private CoteriePagerAdapter coteriePagerAdapter;
    private ViewPager coteriePager;
    private LinearLayout tabloidContent;
    public ArrayList<Coterie> coterieList = new ArrayList<>();
    private CityIndexControlView coterieIndexControl;
    private ForumScrollView scrollView;
    private PostViewPager postViewPager;
    private PostTabPagerAdapter postTabPagerAdapter;
    private PullToFreshContainer pullToFreshContainer;
    private View header;

    private TextView tabRecommend, tabHot, tabSquare, tabIsland;
    private LinearLayout headerEmptyTabloid;
    private FragmentActivity activity;
    private ColorDrawable placeholderDrawable;
    /**
     * Stays true until the first successful home-info response. While true, refreshData does not
     * reload the topic list.
     */
    private boolean initialLoad = true;
    protected boolean destroyed;
    /**
     * Set after the first successful home-info response. From then on refreshData skips
     * requestHomeInfo and shows a toast instead of the no-network page when offline.
     */
    private boolean loadSuccess;

    /**
     * Appends one carousel page per banner, in list order. Banners with type 3 inflate the square
     * layout with title, join count and a colored button. All other types get a plain
     * center-cropped ImageView whose click behavior depends on the type.
     */
    private void addBanners(final List<TopicBanner.Banner> bannerList) {
        for (int i = 0; i < bannerList.size(); i++) {
            if (bannerList.get(i).type == 3) {
                final TopicBanner.Banner b = bannerList.get(i);
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.topic_square_banner, null);
                ImageView ivBg = (ImageView) layout.findViewById(R.id.iv_topic_square_bg);
                TextView tvButton = (TextView) layout.findViewById(R.id.tv_topic_square_button);
                TextView tvTitle = (TextView) layout.findViewById(R.id.tv_topic_square_title);
                TextView tvJoinNum = (TextView) layout.findViewById(R.id.tv_topic_square_join_num);

                ForumUtil.loadImageWithDrawable(ivBg, b.img_path, getPlaceholderDrawable());
                tvTitle.setText(b.square_name);
                tvJoinNum.setText(b.square_show_count + DeviceTool.getString(R.string.square_people_join));
                tvButton.setText(b.square_show_name);

                GradientDrawable drawable = (GradientDrawable) tvButton.getBackground();
                try {
                    // OR-ing 0xff000000 forces an opaque alpha, so "ff6600" becomes 0xffff6600. A
                    // null, non-hex or overflowing value such as "ffffffff" throws, and the catch
                    // falls back to opaque white.
                    drawable.setColor(0xff000000 | Integer.parseInt(b.square_color, 16));
                } catch (Exception e) {
                    MJLogger.e("ForumMainFragment", e);
                    drawable.setColor(0xff000000 | 0xffffff);
                }
                try {
                    tvButton.setTextColor(0xff000000 | Integer.parseInt(b.square_show_name_color, 16));
                } catch (Exception e) {
                    MJLogger.e("ForumMainFragment", e);
                    tvButton.setTextColor(0xff000000 | 0xffffff);
                }
                headerItems.add(new SkinShopHeaderData(layout));
                ivBg.setTag(i);
                final int position = i;
                ivBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The event value is the 1-based index of the banner in the server list,
                        // not its position in headerItems.
                        EventManager.getInstance().onEventWithValue(EVENT_TAG.CIRCLE_BANNER_CLICK, String.valueOf(position + 1));
                        Intent intent = new Intent(activity, TopicSquareActivity.class);
                        EventManager.getInstance().onEvent(EVENT_TAG.THEME_ENTER);
                        intent.putExtra("square_id", b.square_id);
                        startActivity(intent);
                    }
                });

            } else {
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                TopicBanner.Banner banner = bannerList.get(i);
                // The banner object is stored as the default tag so the click handler can read its
                // type. The index goes under a keyed tag, so it does not overwrite the banner.
                imageView.setTag(banner);
                imageView.setTag(R.id.iv_topic_square_bg, i);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (v.getTag() != null) {
                                TopicBanner.Banner b = (TopicBanner.Banner) v.getTag();
                                // Type 1 opens a topic by id and type 2 opens the web path in the
                                // browser activity. Any other type does nothing on click.
                                if (b.type == 1) {
                                    Intent intent = new Intent(activity, TopicActivity.class);
                                    intent.putExtra("topic_id", String.valueOf(b.topic_id));
                                    startActivity(intent);
                                } else if (b.type == 2) {
                                    Intent intent = new Intent(activity, BrowserActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("target_url", b.web_path);
                                    bundle.putString("title", b.title);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                ForumUtil.loadImageWithDrawable(imageView, banner.img_path, getPlaceholderDrawable());
                headerItems.add(new SkinShopHeaderData(imageView));
            }
        }
    }

    /**
     * On network loss this shows the full no-network page only if nothing has loaded yet;
     * otherwise it toasts and stops the spinner. With network, home info is re-requested only
     * until it first succeeds. The current tab's list is reloaded only after that first success,
     * so the first pull fetches home info alone.
     */
    private void refreshData() {
        if (!DeviceTool.isNetworkAvailable()) {
            if (!loadSuccess) {
                statusLayout.showNoNetwork();
            } else {
                ToastTool.showStringRes(R.string.no_network);
                pullToFreshContainer.finishRefresh();
                MJLogger.info("lijf", "mLoadInfoSuccess:  don't reload");
            }
        } else {
            if (!loadSuccess) {
                requestHomeInfo();
            }
            if (!initialLoad) {
                MJLogger.debug("lijf", "onContainerRefresh:  loadtopiclist");
                loadTopicList();
            }
        }
    }

    private void requestHomeInfo() {
        HomeInfoRequest infoRequest = new HomeInfoRequest(String.valueOf(ForumUtil.getCurrentCityId()));
        infoRequest.execute(new MJHttpCallback<HomeInfoResp>() {

            @Override
            public void onSuccess(HomeInfoResp infoResp) {

                // The content view is shown before the destroyed and null checks, so the loading
                // state ends even when the response is then ignored.
                statusLayout.showContent();
                if (!destroyed && infoResp != null) {
                    initialLoad = false;
                    loadSuccess = true;
                    if (infoResp.banner_list != null) {
                        addBanners(infoResp.banner_list);
                        // The index control gets the count before any duplication below, so two
                        // banners show two dots.
                        bannerIndexControl.updateState(headerItems.size(), 0);
                        // With exactly two items, the real count is pinned at 2 and the same
                        // banners are appended again. The adapter then holds four views while the
                        // dots still count two.
                        if (headerItems.size() == 2) {
                            bannerPagerAdapter.setRealCount(2);
                            addBanners(infoResp.banner_list);
                        }
                        bannerPagerAdapter.notifyDataSetChanged();
                        if (headerItems.size() > 1) {
                            // 数据多于一条时显示小圆点,并从headerItems.size()*1000位置开始
                            bannerIndexControl.setVisibility(View.VISIBLE);
                            // The start page is a large multiple of the item count, for example
                            // 3000 for three items.
                            bannerViewPager.setCurrentItem(headerItems.size() * 1000, false);
                        } else {
                            bannerIndexControl.setVisibility(View.GONE);
                        }
                        if (headerItems.size() > 0) {
                            topicBannerHeader.setVisibility(View.VISIBLE);
                        } else {
                            topicBannerHeader.setVisibility(View.GONE);
                        }
                        bannerPagerAdapter.startAutoScroll(8000);
                    }
                    if (infoResp.coterie_list != null) {
                        coterieList = infoResp.coterie_list;
                        int size = coterieList.size();
                        // Each coterie page holds 8 entries, so the page count rounds up: 17
                        // coteries give ceil(2.125) = 3 pages.
                        final int totalPage = (int) Math.ceil(size / 8d);
                        coterieIndexControl.updateState(totalPage, 0);
                        coteriePagerAdapter.setCoteries(infoResp.coterie_list);
                    }
                    if (infoResp.tabloid_list != null && !infoResp.tabloid_list.isEmpty()) {
                        tabloidContent.setVisibility(View.VISIBLE);
                        // Old rows are cleared first so a later response does not stack duplicate
                        // tabloid rows.
                        tabloidContent.removeAllViews();
                        final int size = infoResp.tabloid_list.size();
                        for (int i = 0; i < size; i++) {
                            LinearLayout item = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_tabloid, null);
                            ImageView ivTabloid = (ImageView) item.findViewById(R.id.iv_tabloid);
                            TextView tvYabloidTitle = (TextView) item.findViewById(R.id.tv_tabloid_title);
                            LinearLayout llItem = (LinearLayout) item.findViewById(R.id.ll_tabloid);
                            final HomeInfoResp.Tabloid tabloid = infoResp.tabloid_list.get(i);
                            if (!TextUtils.isEmpty(tabloid.icon)) {
                                ForumUtil.loadImageWithPlaceholder(ivTabloid, tabloid.icon, R.drawable.default_coterie_icon);
                                ivTabloid.setVisibility(View.VISIBLE);
                            }
                            tvYabloidTitle.setText(tabloid.name);
                            // The divider is hidden on the last row only.
                            if (i == size - 1) {
                                item.findViewById(R.id.iv_tabloid_divider).setVisibility(View.GONE);
                            }
                            // The tabloid id stored here is read back in onClick and sent as the
                            // topic_id extra.
                            llItem.setTag(tabloid.id);
                            llItem.setOnClickListener(ForumMainFragment.this);
                            tabloidContent.addView(item);
                        }
                    } else {
                        tabloidContent.setVisibility(View.GONE);
                    }
                    // The spinner is stopped only inside this branch, so a null response or a
                    // destroyed fragment leaves it to other paths.
                    pullToFreshContainer.finishRefresh();
                }
            }

            @Override
            protected void onFailed(MJException e) {
                if (!destroyed) {
                    pullToFreshContainer.finishRefresh();
                    statusLayout.showErrorView(DeviceTool.getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * Asks the fragment for the current tab to reload and passes this fragment as the callback,
     * which arrives back in onRefreshed. It relies on fragmentMap having an entry for every pager
     * position.
     */
    private void loadTopicList() {
        PostListFragment fragment = fragmentMap.get(postViewPager.getCurrentItem());
        fragment.refresh(this);
    }

    /**
     * Tab view ids map to pager positions 0 to 3, matching the fragmentMap keys set in initData.
     * The event value is the 1-based tab number.
     */
    private void selectTab(int id) {
        clearTabSelection();
        if (id == R.id.tab_recommend) {
            EventManager.getInstance().onEventWithValue(EVENT_TAG.MOTAB_CLICK, "1");
            tabRecommend.setSelected(true);
            postViewPager.setCurrentItem(0);
        } else if (id == R.id.tab_hot) {
            EventManager.getInstance().onEventWithValue(EVENT_TAG.MOTAB_CLICK, "2");
            tabHot.setSelected(true);
            postViewPager.setCurrentItem(1);
        } else if (id == R.id.tab_square) {
            EventManager.getInstance().onEventWithValue(EVENT_TAG.MOTAB_CLICK, "3");
            tabSquare.setSelected(true);
            postViewPager.setCurrentItem(2);
        } else if (id == R.id.tab_island) {
            EventManager.getInstance().onEventWithValue(EVENT_TAG.MOTAB_CLICK, "4");
            tabIsland.setSelected(true);
            postViewPager.setCurrentItem(3);
        }
    }

    private void clearTabSelection() {
        tabRecommend.setSelected(false);
        tabHot.setSelected(false);
        tabSquare.setSelected(false);
        tabIsland.setSelected(false);
    }

    private void initData() {
        // Keys must stay 0 to 3 so they line up with selectTab and postViewPager.getCurrentItem.
        // The ints passed to newInstance are kept as written.
        fragmentMap.put(0, PostListFragment.newInstance(3, this));
        fragmentMap.put(1, PostListFragment.newInstance(4, this));
        fragmentMap.put(2, PostListFragment.newInstance(5, this));
        fragmentMap.put(3, new IslandFragment());
        // The adapter was built in initView around this same map, so the map is filled before the
        // adapter is attached.
        postViewPager.setAdapter(postTabPagerAdapter);
        statusLayout.showLoadingView();
        pullToFreshContainer.startRefresh();
    }

    @Override
    public void onRefreshed(int index) {
        if (loadSuccess) {
            pullToFreshContainer.finishRefresh();
        }
    }

    /**
     * Creates one solid light-gray drawable on first use and returns that same instance to every
     * banner image load after that.
     */
    public Drawable getPlaceholderDrawable() {
        if (placeholderDrawable == null) {
            placeholderDrawable = new ColorDrawable(0xFFF2F4F8);
        }
        return placeholderDrawable;
    }

    /**
     * Looks up every view, creates the banner, coterie and tab adapters, and registers refresh,
     * page-change, tab-click and retry listeners. The tab adapter is only built here and attached
     * later in initData, so initView must run first.
     */
    protected void initView(View view) {
        statusLayout = (MJMultipleStatusLayout) view.findViewById(R.id.status_layout);

        topicBannerHeader = view.findViewById(R.id.topic_banner_header);
        bannerViewPager = (CycleSlipViewPager) topicBannerHeader.findViewById(R.id.banner_viewpager);
        bannerViewPager.setDisIntercept(true);
        bannerIndexControl = (CityIndexControlView) topicBannerHeader.findViewById(R.id.topic_banner_index_control);
        // The adapter receives the headerItems list itself, so later appends in addBanners become
        // visible once notifyDataSetChanged is called.
        bannerPagerAdapter = new SKinShopCycleSlipPagerAdapter(headerItems, bannerViewPager, bannerIndexControl);
        bannerViewPager.setAdapter(bannerPagerAdapter);
        coteriePager = (ViewPager) view.findViewById(R.id.coterie_viewpager);
        coterieIndexControl = (CityIndexControlView) view.findViewById(R.id.index_control);
        coteriePagerAdapter = new CoteriePagerAdapter(getActivity());
        coteriePager.setAdapter(coteriePagerAdapter);
        coterieIndexControl.setIconResources(R.drawable.coterie_normal, R.drawable.coterie_selected);
        headerEmptyTabloid = (LinearLayout) view.findViewById(R.id.header_empty_tabloid);
        tabloidContent = (LinearLayout) headerEmptyTabloid.findViewById(R.id.ll_tabloid_content);
        tabloidContent.setVisibility(View.GONE);
        pullToFreshContainer = (PullToFreshContainer) view.findViewById(R.id.pulltofresh);

        tabRecommend = (TextView) view.findViewById(R.id.tab_recommend);
        tabHot = (TextView) view.findViewById(R.id.tab_hot);
        tabSquare = (TextView) view.findViewById(R.id.tab_square);
        tabIsland = (TextView) view.findViewById(R.id.tab_island);
        tabRecommend.setOnClickListener(this);
        tabHot.setOnClickListener(this);
        tabSquare.setOnClickListener(this);
        tabIsland.setOnClickListener(this);

        // Recommend starts selected to match the pager's initial page 0. The click event for tab
        // "1" is reported at the end of this method for the same reason.
        tabRecommend.setSelected(true);
        postViewPager = (PostViewPager) view.findViewById(R.id.viewpager);
        // A limit of 4 covers all four tabs, so pages are not torn down while switching tabs.
        postViewPager.setOffscreenPageLimit(4);
        postTabPagerAdapter = new PostTabPagerAdapter(getChildFragmentManager(), fragmentMap);
        header = view.findViewById(R.id.header);
        scrollView = (ForumScrollView) view.findViewById(R.id.scroll_view);
        scrollView.setHeader(header);
        scrollView.bindViewPager(postViewPager, fragmentMap);
        pullToFreshContainer.setOnRefreshListener(new PullRefresher.OnContainerRefreshListener() {

            @Override
            public void onRefreshComplete() {
            }

            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        coteriePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Uses the coterie list from the latest home-info response. When size is above 1,
                // the dot index is the page position modulo the page count.
                ArrayList<Coterie> list = coterieList;
                if (list != null && !list.isEmpty()) {
                    final int size = coterieList.size();
                    if (coterieIndexControl != null) {
                        final int totalPage = (int) Math.ceil(size / 8d);
                        if (size > 1) {
                            coterieIndexControl.updateState(totalPage, position % totalPage);
                        } else {
                            coterieIndexControl.updateState(totalPage, totalPage);
                        }
                    }
                    // 每页8个,上报当前页展示的圈子
                    for (int i = position * 8; i < position * 8 + 8 && i < size; i++) {
                        Coterie c = coterieList.get(i);
                        // A coterie with an id is reported as a plate show. Only a coterie without
                        // an id but with a square_id is reported as a circle show.
                        if (!TextUtils.isEmpty(c.id)) {
                            EventManager.getInstance().onEventWithValue(EVENT_TAG.PLATE_SHOW, c.id);
                        } else if (!TextUtils.isEmpty(c.square_id)) {
                            EventManager.getInstance().onEventWithValue(EVENT_TAG.CIRCLE_SHOW, c.square_id);
                        }
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
        EventManager.getInstance().onEventWithValue(EVENT_TAG.MOTAB_CLICK, "1");
        // The retry button on the error or no-network page goes through the same refreshData path
        // as a pull.
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.tab_recommend || id == R.id.tab_hot || id == R.id.tab_square || id == R.id.tab_island) {
            selectTab(v.getId());
        } else if (id == R.id.ll_tabloid) {
            EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWS_CLICK, String.valueOf(v.getTag()));
            Intent intent = new Intent(activity, TopicActivity.class);
            // Concatenating with "" turns the Integer or String tag into the string extra; a null
            // tag becomes "null".
            intent.putExtra("topic_id", "" + v.getTag());
            intent.putExtra("can_not_delete", true);
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        activity = getActivity();
        // The layout is inflated without a parent, and the container argument is not used.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_forum_main, null);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting this flag makes any in-flight home-info callback skip its UI updates.
        destroyed = true;
        if (bannerPagerAdapter != null) {
            bannerPagerAdapter.stopAutoScroll();
        }
    }
}
