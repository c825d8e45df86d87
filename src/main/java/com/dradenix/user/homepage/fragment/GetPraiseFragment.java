/*
 * Shows a user's praised pictures in a two-column grid, loaded by GetPraisePresenter for the user
 * id passed in the arguments. The presenter reports back through fillDataToList, loadComplete and
 * noMoreData. A tap on a picture opens the detail viewer at that picture's index in the last list
 * received.
 */
package com.dradenix.user.homepage.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.snsforum.entity.UserPicture;
import com.dradenix.newliveview.dynamic.FooterCell;
import com.dradenix.tool.DeviceTool;
import com.dradenix.user.R;
import com.dradenix.user.homepage.cell.PraisePictureCell;
import com.dradenix.user.homepage.cell.PraisePictureHeadCell;
import com.dradenix.user.homepage.presenter.GetPraisePresenter;

import java.util.ArrayList;

public class GetPraiseFragment extends UserCenterBaseFragment<GetPraisePresenter> implements GetPraisePresenter.PraisePictureCallBack, PraisePictureCell.PraisePictureViewClick {
    private ArrayList<UserPicture> pictures;

    public static GetPraiseFragment newInstance(long snsId) {
        GetPraiseFragment getPraiseFragment = new GetPraiseFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("user_sns_id", snsId);
        getPraiseFragment.setArguments(bundle);
        return getPraiseFragment;
    }

    /**
     * Both the first load and a refresh go through the presenter, which answers through the
     * callbacks below.
     */
    @Override
    public void loadData(boolean refresh) {
        this.presenter.loadData(refresh);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Adds 10dp side margins to the list inside its frame layout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.recyclerView.getLayoutParams();
        layoutParams.leftMargin = DeviceTool.dpToPx(10.0f);
        layoutParams.rightMargin = DeviceTool.dpToPx(10.0f);
    }

    @Override
    public GetPraisePresenter createPresenter() {
        return new GetPraisePresenter(this, this.userSnsId);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_hot_picture;
    }

    /**
     * Ends the refresh spinner, then lets showListState choose between content, empty and error
     * views, using the no-praise icon and texts for the empty case.
     */
    @Override
    public void loadComplete(boolean success, boolean isRefresh) {
        this.swipeRefreshLayout.onComplete();
        showListState(success, isRefresh, R.drawable.view_icon_empty_no_praise, DeviceTool.getString(R.string.no_praise_pic), DeviceTool.getString(R.string.no_hot_pic_encourage));
    }

    @Override
    public void fillDataToList(ArrayList<UserPicture> list, boolean isRefresh) {
        // Keeps the list for click lookups. A non-empty list replaces every cell; an empty or null
        // list leaves the current cells as they are.
        this.pictures = list;
        if (list != null && list.size() != 0) {
            this.adapter.clear();
            // The first picture gets the header cell
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    this.adapter.add(new PraisePictureHeadCell(list.get(i), this));
                } else {
                    this.adapter.add(new PraisePictureCell(list.get(i), this));
                }
            }
            boolean hasData = false;
            if (list.size() > 0) {
                hasData = true;
            }
            showFooter(hasData);
            FooterCell footerCell = this.footerCell;
            if (footerCell != null) {
                footerCell.setNoMoreText(DeviceTool.getString(R.string.liveview_no_more_comment));
            }
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(), 2);
    }

    @Override
    public void noMoreData(boolean noMore) {
        updateNoMoreState(noMore);
    }

    /**
     * The clicked view carries its UserPicture as its tag; that picture's index in pictures picks
     * the starting page of the detail viewer.
     */
    @Override
    public void onPictureClick(View view) {
        if (this.pictures != null) {
            UserPicture userPicture = (UserPicture) view.getTag();
            openPictureDetail(this.pictures.indexOf(userPicture), convertToThumbItems(this.pictures));
        }
    }

    @Override
    public boolean isRefreshEnabled() {
        return true;
    }
}
