/*
 * Shows the photos of the user from the "user_sns_id" argument, grouped by month, as a header
 * cell, one PhotoItemCell per month and a footer, with UserPhotoPresenter holding the loaded
 * months. Deleted pictures reported on the bus are flagged in the presenter's data rather than
 * removed, and the adapter is redrawn.
 */
package com.dradenix.user.homepage.fragment;

import android.os.Bundle;

import com.dradenix.bus.Bus;
import com.dradenix.http.snsforum.entity.UserPhotoListResult;
import com.dradenix.newliveview.detail.DeletePictureListEvent;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.user.R;
import com.dradenix.user.homepage.cell.AlbumHeadCell;
import com.dradenix.user.homepage.cell.PhotoItemCell;
import com.dradenix.user.homepage.presenter.UserPhotoPresenter;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserPhotoAlbumFragment extends UserCenterBaseFragment<UserPhotoPresenter> implements UserPhotoPresenter.UserPhotoCallBack {

    private AlbumHeadCell albumHeadCell;
    private long userId;

    public static UserPhotoAlbumFragment newInstance(long snsId) {
        UserPhotoAlbumFragment fragment = new UserPhotoAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("user_sns_id", snsId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DeletePictureEvent(DeletePictureListEvent event) {
        ArrayList<UserPhotoListResult.PerMonthItem> photoLists = presenter.getPhotoList();
        flag:
        for (UserPhotoListResult.PerMonthItem photoList : photoLists) {
            int i = 0;
            // 年月格式
            String year = DateFormatTool.formatTime(event.deleteItems.get(0).time, "yyyy");
            String month = DateFormatTool.formatTime(event.deleteItems.get(0).time, "MM");
            // Only the month matching the first deleted item's year and month is searched; each
            // deleted id found in its picture_list is marked isDel, and the search stops after
            // that month or once six pictures are marked.
            if (photoList.year.equals(year) && photoList.month.equals(month)) {
                for (DeletePictureListEvent.DelItemEvent picItem : event.deleteItems) {
                    for (UserPhotoListResult.PicItem pic : photoList.picture_list) {
                        if (picItem.itemId == pic.picture_id) {
                            pic.isDel = true;
                            i++;
                            break;
                        }
                    }
                    if (i >= 6) {
                        break flag;
                    }
                }
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_picture;
    }

    @Override
    public void loadData(boolean isRefresh) {
        if (presenter == null) return;
        presenter.loadPhotos(isRefresh);
    }

    @Override
    public UserPhotoPresenter createPresenter() {
        return new UserPhotoPresenter(this, userSnsId);
    }

    public void updateAlbumHead(long picCount) {
        // Stores the count in userId, which fillPhotoList uses if it has to create the header
        // later; the header itself is created once and refreshed at position 0, where
        // fillPhotoList places it.
        this.userId = picCount;
        if (albumHeadCell == null) {
            albumHeadCell = new AlbumHeadCell(picCount, userSnsId);
        }
        albumHeadCell.setPicCount(this.userId);
        if (adapter != null) adapter.notifyItemChanged(0);
    }

    @Override
    public void onLoadResult(boolean success, boolean noData) {
        showListState(success, noData, R.drawable.view_icon_empty_no_picture, DeviceTool.getString(R.string.regrettably), DeviceTool.getString(R.string.no_uploaded_liveview_pic));
    }

    @Override
    public void noMoreData(boolean noMore) {
        updateNoMoreState(noMore);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.getInstance().unregister(this);
    }

    @Override
    public void fillPhotoList(ArrayList<UserPhotoListResult.PerMonthItem> perMonthItems, boolean isRefresh) {
        // An empty result leaves the list alone except on refresh, where it is emptied without a
        // header or footer.
        if (perMonthItems == null || perMonthItems.size() == 0) {
            if (isRefresh) {
                adapter.clear();
            }
            return;
        }
        // Every non-empty result rebuilds the list from scratch: header first, so position 0 stays
        // the header, then one cell per month, then the footer.
        adapter.clear();
        if (albumHeadCell == null) {
            albumHeadCell = new AlbumHeadCell(userId, userSnsId);
        }
        adapter.add(albumHeadCell);
        for (UserPhotoListResult.PerMonthItem bean : perMonthItems) {
            PhotoItemCell cell = new PhotoItemCell(bean, getActivity(), userSnsId);
            adapter.add(cell);
        }
        showFooter(perMonthItems.size() > 0);
        // The no-more text is set after showFooter because the footer is created there on first
        // use.
        if (footerCell != null) {
            footerCell.setNoMoreText(DeviceTool.getString(R.string.liveview_no_more_comment));
        }
    }
}
