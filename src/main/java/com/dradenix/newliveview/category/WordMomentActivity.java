/*
 * Shows a two-column staggered grid of world pictures and lets the user open or praise each one.
 * initData registers with the bus and makes the first load. loadPictures fetches page 0 on
 * refresh, then the next page each time the grid is scrolled to its bottom. The loading and
 * hasMore flags gate every request. Praises made here are posted as a PraiseEvent tagged
 * "type_word_moment", and praises posted from elsewhere are copied onto matching pictures.
 */
package com.dradenix.newliveview.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradenix.bus.Bus;
import com.dradenix.http.snsforum.ClickPraiseRequest;
import com.dradenix.http.snsforum.WorldNowNewRequest;
import com.dradenix.http.snsforum.entity.ClickPraiseResult;
import com.dradenix.http.snsforum.entity.ThumbPictureItem;
import com.dradenix.http.snsforum.entity.WaterFallPicture;
import com.dradenix.http.snsforum.entity.WaterFallPictureResult;
import com.dradenix.mjweather.ipc.view.WaterFallPraiseView;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.BaseLiveViewActivity;
import com.dradenix.newliveview.base.view.WaterFallItemDecoration;
import com.dradenix.newliveview.detail.PictureDetailActivity;
import com.dradenix.newliveview.picture.PictureAdapter;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.ToastTool;
import com.dradenix.titlebar.MJTitleBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures being taken around the world now, newest first, a page at a time as the list
 * scrolls to its end.
 */
public class WordMomentActivity extends BaseLiveViewActivity {

    /**
     * Also the full-page mark: a page shorter than this means the server has no more pictures.
     */
    private static final int PAGE_SIZE = 20;

    private PictureAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Index of the last page that returned pictures; a load-more asks for this plus one.
     */
    private int pageNumber;
    /**
     * Set while a request is in flight. Repeated onScrolled calls at the bottom are then ignored
     * instead of sending duplicate requests.
     */
    private boolean loading;
    /**
     * Starts true so the first scroll to the bottom may load. It turns false once a page comes
     * back short or empty, which stops scroll-triggered loads.
     */
    private boolean hasMore = true;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_word_moment);
    }

    @Override
    protected void initView() {
        MJTitleBar titleBar = findViewById(R.id.title_layout);
        titleBar.setTitleText(R.string.home_world_title);
        mStatusLayout = (MJMultipleStatusLayout) findViewById(R.id.v_status);
        recyclerView = findViewById(R.id.rv);
        recyclerView.addItemDecoration(new WaterFallItemDecoration());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new PictureAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        adapter.setOnItemHandleListener(new PictureAdapter.OnItemHandleListener() {
            @Override
            public void onItemClick(View v, int position) {
                openDetail(position);
            }

            @Override
            public void onPraiseClick(WaterFallPraiseView praiseView, WaterFallPicture picture) {
                praise(praiseView, picture);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // canScrollVertically(1) is false only when the list cannot move further down, so
                // this fires at the end of the grid.
                if (!rv.canScrollVertically(1) && hasMore) {
                    loadPictures(false);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Registration here and unregistration in onDestroy bound the time refreshPraiseEvent can
        // receive events.
        Bus.getInstance().register(this);
        loadPictures(true);
    }

    @Override
    protected void onDestroy() {
        Bus.getInstance().unregister(this);
        super.onDestroy();
    }

    private void loadPictures(final boolean isRefresh) {
        if (loading) {
            return;
        }
        loading = true;
        // A refresh always restarts at page 0. Otherwise, with pageNumber 2, page 3 is requested.
        final int page = isRefresh ? 0 : pageNumber + 1;
        new WorldNowNewRequest(PAGE_SIZE, page).execute(new MJHttpCallback<WaterFallPictureResult>() {
            @Override
            protected void onSuccess(WaterFallPictureResult result) {
                loading = false;
                mStatusLayout.showContentView();
                List<WaterFallPicture> pictures = result == null ? null : result.picture_list;
                // An empty or null page neither clears the grid nor moves pageNumber. A refresh
                // that returns nothing therefore keeps the pictures already shown.
                if (pictures != null && !pictures.isEmpty()) {
                    pageNumber = page;
                    // The old pictures are cleared only after new ones have arrived, so a refresh
                    // never leaves the grid blank in between.
                    if (isRefresh) {
                        adapter.clearPictures();
                    }
                    adapter.addPictures(pictures);
                }
                // For example, 20 pictures give hasMore true, while 13 or none give false and end
                // paging.
                hasMore = pictures != null && pictures.size() >= PAGE_SIZE;
                adapter.setHasMore(hasMore);
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFailed(MJException e) {
                loading = false;
                // A failed load-more keeps the grid and only changes the footer. A failure with
                // nothing loaded shows the error page instead.
                if (adapter.hasItems()) {
                    adapter.setFooterState(2);
                } else {
                    mStatusLayout.showError();
                }
            }
        });
    }

    private void openDetail(int position) {
        // Every loaded picture is copied in adapter order, so position points at the tapped
        // picture in the detail pager.
        ArrayList<ThumbPictureItem> items = new ArrayList<ThumbPictureItem>();
        for (WaterFallPicture picture : adapter.getPictures()) {
            ThumbPictureItem item = new ThumbPictureItem();
            item.id = picture.id;
            item.url = picture.path;
            item.width = picture.width;
            item.height = picture.height;
            items.add(item);
        }
        Intent intent = new Intent(this, PictureDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("extra_data_thumb_picture_list", items);
        bundle.putInt("extra_data_target_position", position);
        bundle.putBoolean("extra_data_come_from_world", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void praise(final WaterFallPraiseView praiseView, final WaterFallPicture picture) {
        // An already-praised picture sends no request; the user only sees a tip.
        if (picture.is_praise) {
            praiseView.showAlreadyPraisedTip();
            return;
        }
        new ClickPraiseRequest(picture.id, 0).execute(new MJBaseHttpCallback<ClickPraiseResult>() {
            @Override
            protected void onSuccess(ClickPraiseResult result) {
                if (result == null || !result.OK()) {
                    ToastTool.showMessage(result == null ? null : result.getDesc());
                    return;
                }
                // The model is updated before the view so the adapter shows the server's count
                // when the cell is rebound.
                picture.is_praise = true;
                picture.praise_num = result.praise_num;
                praiseView.setPraiseNum(picture.praise_num);
                praiseView.setPraised(true);
                praiseView.playPraiseAnimation();
                Bus.getInstance().post(new PraiseEvent(picture.id, "type_word_moment"));
            }

            @Override
            protected void onFailed(MJException e) {
                ToastTool.showStringRes(R.string.network_exception);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPraiseEvent(PraiseEvent event) {
        // Events carrying this screen's own tag are skipped: the praise it posted was already
        // applied in praise().
        if (event == null || "type_word_moment".equals(event.message)) {
            return;
        }
        for (WaterFallPicture picture : adapter.getPictures()) {
            // The is_praise check stops a second event for the same picture from counting twice.
            if (picture.id == event.praiseId && !picture.is_praise) {
                picture.is_praise = true;
                picture.praise_num++;
                adapter.notifyDataSetChanged();
            }
        }
    }
}
