/*
 * Loads a user's hot pictures in cursor-based pages of 20 and keeps them as a flat list. After
 * each success it also builds a copy grouped by day with date headers, and both lists go to the
 * callback. When the user is the signed-in account, the request sends 0 as the user. loading
 * blocks overlapping requests, and noMore blocks paging after a short page until a refresh resets
 * it and the cursor.
 */
package com.dradenix.user.homepage.presenter;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.snsforum.HotPictureRequest;
import com.dradenix.http.snsforum.entity.HotPictureResult;
import com.dradenix.http.snsforum.entity.UserPicture;
import com.dradenix.newliveview.base.BasePresenter;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.DateFormatTool;

import java.util.ArrayList;

/**
 * 获取用户热帖逻辑代码
 */
public class HotPicturePresenter extends BasePresenter<HotPicturePresenter.HotPictureCallBack> {
    private String pageCursor;
    private long userId;
    private boolean loading;
    private boolean noMore;
    /**
     * Pages are appended here in server order; the list is cleared only when a refresh succeeds.
     */
    private ArrayList<UserPicture> pictures = new ArrayList<>();


    public HotPicturePresenter(HotPictureCallBack callBack, long userId) {
        super(callBack);
        this.userId = userId;
    }

    /**
     * 按日期分组
     *
     * @return 分组后的逃图列表
     */
    private ArrayList<UserPicture> groupByDate() {
        ArrayList<UserPicture> items = new ArrayList<>();
        // When the list is empty, null is returned instead of an empty list, so the callback can
        // receive null.
        if (pictures.size() == 0) {
            return null;
        }
        String lastDate = "";
        for (int i = 0; i < pictures.size(); i++) {
            UserPicture item = pictures.get(i);
            String date = DateFormatTool.formatTime(item.create_time, "yyyy-MM-dd");
            // A header goes in each time the formatted day changes from the previous picture. For
            // example, days A, B, B give [header A, p1, header B, p2, p3], so this relies on
            // same-day pictures being next to each other.
            if (!lastDate.equals(date)) {
                UserPicture dateItem = new UserPicture();
                // The date text goes in path, and isLocal marks the entry as a header, not a real
                // picture.
                dateItem.path = date;
                dateItem.create_time = item.create_time;
                dateItem.isLocal = true;
                items.add(dateItem);
            }
            items.add(item);
            lastDate = date;
        }
        return items;
    }


    public void loadData(final boolean refresh) {

        if (refresh) {
            pageCursor = null;
            noMore = false;
        }

        if (loading || noMore) {
            return;
        }
        loading = true;
        HotPictureRequest request;
        // Matching the signed-in account key sends 0 in place of the user id.
        if (AccountProvider.getInstance().getAccountKey().equals(String.valueOf(userId))) {
            // The first argument is 0 for a refresh and 1 for later pages.
            request = new HotPictureRequest(refresh ? 0 : 1, 20, pageCursor, 0);
        } else {
            request = new HotPictureRequest(refresh ? 0 : 1, 20, pageCursor, userId);
        }
        request.enqueue(new MJBaseHttpCallback<HotPictureResult>() {
            @Override
            protected void onSuccess(HotPictureResult hotPictureResult) {
                loading = false;
                if (isDestroyed()) return;
                if (hotPictureResult != null && hotPictureResult.OK()) {
                    // The cursor changes only on an OK response, so after a failure the next load
                    // asks for the same page.
                    pageCursor = hotPictureResult.page_cursor;
                    if (refresh) {
                        pictures.clear();
                    }
                    if (hotPictureResult.hot_picture_list != null) {
                        pictures.addAll(hotPictureResult.hot_picture_list);
                    }
                    // The grouped list is rebuilt from all of pictures after the new page is
                    // added, so the headers cover every page loaded so far.
                    callback.fillDataWithDates(groupByDate(), refresh, pictures);
                    callback.loadComplete(true, refresh);
                    ArrayList<UserPicture> list = hotPictureResult.hot_picture_list;
                    // 20 or more items allow another page, and anything less, or a null list, sets
                    // noMore.
                    if (list != null && list.size() >= 20) {
                        callback.noMoreData(false);
                    } else {
                        noMore = true;
                        callback.noMoreData(true);
                    }
                } else {
                    callback.loadComplete(false, refresh);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                loading = false;
                if (isDestroyed()) return;
                callback.loadComplete(false, refresh);
            }
        });
    }


    public interface HotPictureCallBack extends BasePresenter.ICallback {

        void loadComplete(boolean success, boolean refresh);

        /**
         * 填充摄影帖列表
         *
         * @param groupByDate 所有摄影帖分组集合
         * @param refresh     是否刷新
         * @param picturesAll 所有摄影帖集合
         */
        void fillDataWithDates(ArrayList<UserPicture> groupByDate, boolean refresh, ArrayList<UserPicture> picturesAll);

        /**
         * 是否没有更多数据了
         */
        void noMoreData(boolean refresh);
    }
}
