/*
 * Shows a user's hot pictures in a two-column grid through its own HotPictureRecyclerAdapter, fed
 * by HotPicturePresenter for the user id passed in. The presenter gives the adapter the pictures
 * to display and gives the fragment the full list, which a tap uses to open the detail viewer at
 * the picture's index. loadComplete and noMoreData switch the status view and set the adapter's
 * pageNum value.
 */
package com.dradenix.user.homepage.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.snsforum.entity.UserPicture;
import com.dradenix.newliveview.base.AbsRecyclerAdapter;
import com.dradenix.tool.DeviceTool;
import com.dradenix.user.R;
import com.dradenix.user.homepage.HotPictureRecyclerAdapter;
import com.dradenix.user.homepage.presenter.HotPicturePresenter;

import java.util.ArrayList;

public class HotPictureFragment extends UserCenterBaseFragment<HotPicturePresenter> implements HotPicturePresenter.HotPictureCallBack {
    private HotPictureRecyclerAdapter adapter2;
    private ArrayList<UserPicture> pictures;

    public static HotPictureFragment newInstance(long snsId) {
        HotPictureFragment hotPictureFragment = new HotPictureFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("user_sns_id", snsId);
        hotPictureFragment.setArguments(bundle);
        return hotPictureFragment;
    }

    @Override
    public void loadData(boolean refresh) {
        this.presenter.loadData(refresh);
    }

    /**
     * Sets a light gray background and 10dp side padding, then installs adapter2 on the list. The
     * click handler looks up the tapped picture in pictures, which stays null until the first
     * fill, so taps before then do nothing.
     */
    @Override
    public void initViews() {
        super.initViews();
        this.recyclerView.setBackgroundColor(Color.parseColor("#F8F8F8"));
        this.recyclerView.setPadding(DeviceTool.dpToPx(10.0f), 0, DeviceTool.dpToPx(10.0f), 0);
        this.adapter2 = new HotPictureRecyclerAdapter(getActivity());
        this.recyclerView.setAdapter(this.adapter2);
        this.adapter2.setOnItemClickListener(new AbsRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                if (HotPictureFragment.this.pictures != null) {
                    UserPicture userPicture = (UserPicture) view.getTag();
                    HotPictureFragment hotPictureFragment = HotPictureFragment.this;
                    openPictureDetail(pictures.indexOf(userPicture), hotPictureFragment.convertToThumbItems(hotPictureFragment.pictures));
                }
            }
        });
    }

    @Override
    public HotPicturePresenter createPresenter() {
        return new HotPicturePresenter(this, this.userSnsId);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_hot_picture;
    }

    /**
     * On success an empty adapter shows the no-picture status, otherwise the content. A failed
     * refresh shows the error view, a failed later page with items on screen sets pageNum to 2 and
     * redraws, and a failed later page with nothing shown changes nothing.
     */
    @Override
    public void loadComplete(boolean success, boolean isRefresh) {
        this.swipeRefreshLayout.onComplete();
        if (success) {
            if (this.adapter2.getItemCount() == 0) {
                this.statusLayout.showStatusAction(R.drawable.view_icon_empty_no_picture, DeviceTool.getString(R.string.no_hot_pic),
                        DeviceTool.getString(R.string.no_hot_pic_encourage), null, null);
            } else {
                this.statusLayout.showContentView();
            }
        } else if (isRefresh) {
            showErrorView();
        } else if (this.adapter2.getItemCount() != 0) {
            this.adapter2.pageNum = 2;
            this.adapter2.notifyDataSetChanged();
        }
    }

    /**
     * arrayList goes to the adapter for display, while allPictures is kept as the list that click
     * indices refer to.
     */
    @Override
    public void fillDataWithDates(ArrayList<UserPicture> arrayList, boolean isRefresh, ArrayList<UserPicture> allPictures) {
        this.pictures = allPictures;
        this.adapter2.setPictures(arrayList);
    }

    @Override
    public boolean isRefreshEnabled() {
        return true;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(), 2);
    }

    @Override
    public boolean hasAdapter() {
        return false;
    }

    /**
     * Stores the flag, sets pageNum to 4 when there is no more data and to 1 otherwise, then
     * notifies the position equal to getItemCount so that the adapter redraws that item.
     */
    @Override
    public void noMoreData(boolean noMore) {
        this.noMore = noMore;
        if (this.noMore) {
            this.adapter2.pageNum = 4;
        } else {
            this.adapter2.pageNum = 1;
        }
        HotPictureRecyclerAdapter hotPictureRecyclerAdapter = this.adapter2;
        hotPictureRecyclerAdapter.notifyItemChanged(hotPictureRecyclerAdapter.getItemCount());
    }
}
