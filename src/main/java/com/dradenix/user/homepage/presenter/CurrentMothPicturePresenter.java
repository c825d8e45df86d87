/*
 * Loads one month of a user's pictures in cursor-based pages and turns them into a list grouped by
 * day, with a date header before each new day. The callback always gets both the grouped list and
 * the flat pictures list. deletePictures removes pictures on the server and locally, then posts a
 * DeletePictureListEvent. onDeleteEvent applies such events from elsewhere but skips the one this
 * presenter posted last. loading and noMore gate paging in the same way as the other list
 * presenters.
 */
package com.dradenix.user.homepage.presenter;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.bus.Bus;
import com.dradenix.http.snsforum.CurrentMothPictureRequest;
import com.dradenix.http.snsforum.DeletePictureRequest;
import com.dradenix.http.snsforum.entity.UserPhotoListResult;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.BasePresenter;
import com.dradenix.newliveview.detail.DeletePictureListEvent;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.ToastTool;

import java.util.ArrayList;

public class CurrentMothPicturePresenter extends BasePresenter<CurrentMothPicturePresenter.CurrentMothPictureCallBack> {
    private String pageCursor;
    private long userId;
    private boolean loading;
    private boolean noMore;
    private String month;
    public int pageSize = 20;
    /**
     * The event this presenter posted most recently. onDeleteEvent compares against it with equals
     * so that its own delete is not applied twice.
     */
    DeletePictureListEvent lastDeleteEvent;

    /**
     * The flat list of fetched pictures, in server order; groupByDate rebuilds the grouped view
     * from it.
     */
    private ArrayList<UserPhotoListResult.PicItem> pictures = new ArrayList<>();

    public CurrentMothPicturePresenter(CurrentMothPictureCallBack callBack, String month, long userId) {
        super(callBack);
        this.month = month;
        this.userId = userId;
        // When the user id matches the signed-in account key, the request is sent with 0 in place
        // of the id.
        if (AccountProvider.getInstance().getAccountKey().equals(String.valueOf(this.userId))) {
            this.userId = 0;
        }
    }

    /**
     * 按日期分组
     *
     * @return 分组后的逃图列表
     */
    private ArrayList<UserPhotoListResult.PicItem> groupByDate() {
        ArrayList<UserPhotoListResult.PicItem> items = new ArrayList<>();
        // When there are no pictures, null is returned rather than an empty list, so fillData can
        // receive null.
        if (pictures.size() == 0) {
            return null;
        }
        String lastDate = "";
        for (int i = 0; i < pictures.size(); i++) {
            UserPhotoListResult.PicItem item = pictures.get(i);
            String date = DateFormatTool.formatTime(item.create_time, "yyyy-MM-dd");
            // A header goes in whenever a picture's formatted day differs from the one before it.
            // For example, pictures from days A, A and B become [header A, p1, p2, header B, p3].
            // Pictures from the same day must be next to each other, or that day gets a second
            // header.
            if (!lastDate.equals(date)) {
                UserPhotoListResult.PicItem dateItem = new UserPhotoListResult.PicItem();
                // The header carries its date text in picture_url, and isLocal set to true marks
                // it as a header rather than a real picture.
                dateItem.picture_url = date;
                dateItem.create_time = item.create_time;
                dateItem.isLocal = true;
                items.add(dateItem);
            }
            items.add(item);
            lastDate = date;
        }
        return items;
    }

    public void onDeleteEvent(DeletePictureListEvent event) {
        if (event.equals(lastDeleteEvent)) {
            return;
        }

        // Only the first entry of the event is applied, so each event removes at most one picture
        // here.
        DeletePictureListEvent.DelItemEvent delItemEvent = event.deleteItems.get(0);

        UserPhotoListResult.PicItem deleteItem = null;
        for (UserPhotoListResult.PicItem picture : pictures) {
            if (picture.picture_id == delItemEvent.itemId) {
                deleteItem = picture;
                break;
            }
        }
        // If no id matches, deleteItem stays null and remove(null) leaves the list unchanged
        // unless it holds a null.
        pictures.remove(deleteItem);
        // The local list is updated even when destroyed, so the data stays in step with the
        // server.
        if (isDestroyed()) {
            return;
        }
        callback.fillData(groupByDate(), pictures);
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
        // The refresh flag goes to the server as 0 on a refresh and 1 for later pages, along with
        // the cursor.
        CurrentMothPictureRequest request = new CurrentMothPictureRequest(month, userId, refresh ? 0 : 1, pageSize, pageCursor);
        request.enqueue(new MJBaseHttpCallback<UserPhotoListResult>() {
            @Override
            protected void onSuccess(UserPhotoListResult picListResult) {
                loading = false;
                if (isDestroyed()) return;
                if (picListResult != null && picListResult.OK()) {
                    pageCursor = picListResult.page_cursor;
                    if (refresh) {
                        pictures.clear();
                    }
                    if (picListResult.picture_list != null) {
                        pictures.addAll(picListResult.picture_list);
                    }
                    callback.fillData(groupByDate(), pictures);
                    callback.loadDataComplete(true);
                    // has_more decides the end of paging here, not the page size; a false value
                    // blocks further loads until the next refresh.
                    if (!picListResult.has_more) {
                        noMore = true;
                        callback.noMoreData(true);
                    } else {
                        callback.noMoreData(false);
                    }

                } else {
                    callback.loadDataComplete(false);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                loading = false;
                if (isDestroyed()) return;
                callback.loadDataComplete(false);
            }
        });
    }

    public void deletePictures(final ArrayList<UserPhotoListResult.PicItem> picItems) {

        // An empty or null selection only shows a toast; no request is sent.
        if (picItems == null || picItems.size() == 0) {
            ToastTool.showStringRes(R.string.select_delete_pic);
            return;
        }

        ArrayList<Long> picIds = new ArrayList<>();
        for (UserPhotoListResult.PicItem item : picItems) {
            picIds.add(item.picture_id);
        }
        new DeletePictureRequest(picIds).enqueue(new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onFailed(MJException e) {
                ToastTool.showStringRes(R.string.delete_pic_failed);
            }

            @Override
            protected void onSuccess(MJBaseRespRc zeroResult) {
                // Local removal and the building of event entries happen even after the presenter
                // is destroyed. Only the toast, the callback and the event post are skipped.
                if (zeroResult != null && zeroResult.OK()) {
                    ArrayList<DeletePictureListEvent.DelItemEvent> eventList = new ArrayList<>();
                    for (UserPhotoListResult.PicItem item : picItems) {
                        eventList.add(new DeletePictureListEvent.DelItemEvent(item.picture_id, item.create_time));
                        pictures.remove(item);
                    }
                    if (isDestroyed()) {
                        return;
                    }
                    ToastTool.showStringRes(R.string.delete_success);
                    callback.removeSelectedPictureSuccess(true);
                    callback.fillData(groupByDate(), pictures);
                    callback.loadDataComplete(true);
                    // The event is stored before it is posted, so if it is delivered back to
                    // onDeleteEvent it is recognised and skipped.
                    lastDeleteEvent = new DeletePictureListEvent(eventList);
                    Bus.getInstance().post(lastDeleteEvent);
                } else {
                    // A response that is not OK goes through the failure path and shows the same
                    // failure toast.
                    this.onFailed(null);
                }
            }
        });
    }

    public interface CurrentMothPictureCallBack extends BasePresenter.ICallback {
        void loadDataComplete(boolean success);

        void noMoreData(boolean hasPrePage);

        void fillData(ArrayList<UserPhotoListResult.PicItem> groupByDate, ArrayList<UserPhotoListResult.PicItem> picturesAll);

        void removeSelectedPictureSuccess(boolean successed);
    }
}
