/*
 * Shows the user's collected pictures in a two-column grid and lets them pick and delete entries.
 * The presenter loads pages and calls back into fillData, loadDataComplete and noMoreData, which
 * rebuild the adapter's cells and set the status view. Reaching the bottom of the list asks for
 * the next page until loadState is 4. Edit mode, the selectAll flag and selectedItems are shared
 * state: cells get the first two through the callback methods, and each item's isCheck flag is
 * kept in step with selectedItems. A deletion goes through a confirm dialog, and a successful
 * result leaves edit mode.
 */
package com.dradenix.user.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.bus.Bus;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.http.snsforum.entity.CollectionListResult.CollectionItem;
import com.dradenix.http.snsforum.entity.ThumbPictureItem;
import com.dradenix.newliveview.base.BaseLiveViewActivity;
import com.dradenix.newliveview.detail.CollectionNumChangeEvent;
import com.dradenix.newliveview.detail.PictureDetailActivity;
import com.dradenix.newliveview.dynamic.FooterCell;
import com.dradenix.newliveview.dynamic.base.CustomRecyclerAdapter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.user.R;
import com.dradenix.user.homepage.cell.CollectionItemCell;
import com.dradenix.user.homepage.presenter.CollectionPresenter;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 收藏集
 */
public class CollectionActivity extends BaseLiveViewActivity implements View.OnClickListener,
        CollectionPresenter.CollectionListCallback, CollectionItemCell.CollectionCallback {

    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private CustomRecyclerAdapter adapter;
    private FooterCell footerCell;
    private CollectionPresenter presenter;
    // 1 = 可加载更多, 4 = 没有更多数据
    private int loadState = 1;
    /**
     * Whether selection is active; the title action flips it first and toggleEditMode then applies
     * it to the screen.
     */
    private boolean editMode = false;
    /**
     * True when every loaded item is selected; fillData uses it to check newly loaded items too,
     * and the delete dialog picks its message from it.
     */
    private boolean selectAll;
    private RelativeLayout deleteLayout;
    private TextView selectNumText, selectAllText, deleteText;
    /**
     * Items currently checked; entries are added and removed together with their isCheck flag,
     * which is why emptying it goes through clearSelection.
     */
    private ArrayList<CollectionItem> selectedItems = new ArrayList<>();
    private MJTitleBar titleBar;
    /**
     * One title action reused for both states: its text switches between edit and cancel, and it
     * is removed and re-added on each toggle.
     */
    private MJTitleBar.ActionText editAction;

    /**
     * Built on the first hide and reused for later ones.
     */
    TranslateAnimation hideDeleteAnim;

    /**
     * Slides the delete bar down by 50.5dp over 400ms; the bar is set GONE only in onAnimationEnd,
     * so it stays visible while it slides out.
     */
    private void hideDeleteLayout() {
        if (hideDeleteAnim == null) {
            hideDeleteAnim = new TranslateAnimation(0, 0, 0, DeviceTool.dpToPx(50.5f));
            hideDeleteAnim.setDuration(400);
            hideDeleteAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    deleteLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        deleteLayout.startAnimation(hideDeleteAnim);
    }

    /**
     * Opens the picture viewer at targetIndex within list, passing both as extras, with a
     * slide-in-from-right transition.
     */
    private void openPictureDetail(int targetIndex, ArrayList<ThumbPictureItem> list) {
        Intent detailIntent = new Intent(CollectionActivity.this, PictureDetailActivity.class);
        Bundle data = new Bundle(5);
        data.putParcelableArrayList("extra_data_thumb_picture_list",
                list);
        data.putInt("extra_data_target_position",
                targetIndex);
        detailIntent.putExtras(data);
        startActivity(detailIntent);
        overridePendingTransition(R.anim.activity_open_right_in,
                R.anim.activity_open_right_out);
    }

    /**
     * Marks every loaded item checked and makes selectedItems hold exactly them; clearing first
     * avoids duplicates of items already selected. Does nothing unless selectAll is set, so
     * fillData can call it after each load: with 20 items all selected and 10 more loaded, all 30
     * end up checked.
     */
    private void selectAllItems() {
        if (selectAll) {
            selectedItems.clear();
            for (CollectionItem item : presenter.getItems()) {
                item.isCheck = true;
            }
            selectedItems.addAll(presenter.getItems());
        }
    }

    TranslateAnimation showDeleteAnim;

    /**
     * Reverse of hideDeleteLayout: the bar becomes VISIBLE when the animation starts and slides up
     * from 50.5dp below into place.
     */
    private void showDeleteLayout() {
        if (showDeleteAnim == null) {
            showDeleteAnim = new TranslateAnimation(0, 0, DeviceTool.dpToPx(50.5f), 0);
            showDeleteAnim.setDuration(400);
            showDeleteAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    deleteLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        deleteLayout.startAnimation(showDeleteAnim);
    }

    /**
     * Asks before deleting; only the positive button deletes, handing the whole selectedItems list
     * to the presenter, and the message differs when everything is selected.
     */
    private void showDeleteConfirmDialog() {
        String tip = DeviceTool.getString(selectAll ? R.string.confirm_delete_all_collection
                : R.string.confirm_delete_collection);
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(this);
        builder.setTitleRes(R.string.delete);
        builder.setMessage(tip);
        builder.setPositiveTextRes(R.string.action_confirm);
        builder.setNegativeTextRes(R.string.cancel);
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction action) {
                EventManager.getInstance().notifyEvent(EVENT_TAG.NEWLIVEVIEW_KEEP_DELETE_CLICK);
                presenter.deleteItems(selectedItems);
            }
        });
        builder.show();
    }

    private void updateSelectAllText() {
        if (!selectAll) {
            selectAllText.setText(R.string.select_all_pic);
        } else {
            selectAllText.setText(R.string.cancel_select_all_pic);
        }
    }

    /**
     * Applies the already flipped editMode, so callers must set it first. Entering swaps the
     * action to cancel and slides the delete bar in; leaving swaps it back, slides the bar out and
     * resets every selection flag, the count and the select-all label. The final redraw lets cells
     * show the new mode.
     */
    private void toggleEditMode() {
        if (editMode) {
            EventManager.getInstance().notifyEvent(EVENT_TAG.NEWLIVEVIEW_KEEP_EDITOR_CLICK);
            titleBar.clearActions();
            editAction.setTextRes(R.string.cancel);
            titleBar.addAction(editAction);
            showDeleteLayout();
        } else {
            titleBar.clearActions();
            editAction.setTextRes(R.string.edit);
            titleBar.addAction(editAction);
            hideDeleteLayout();
            selectAll = false;
            clearSelection();
            updateSelectNum();
            updateSelectAllText();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Unchecks only the items in selectedItems, then empties it; items outside the list keep their
     * flags.
     */
    private void clearSelection() {
        for (CollectionItem item : selectedItems) {
            item.isCheck = false;
        }
        selectedItems.clear();
    }

    /**
     * Copies id, url and size of each item into the type the viewer is given; order is kept so
     * indexes match presenter.getItems().
     */
    private ArrayList<ThumbPictureItem> convertToThumbItems(ArrayList<CollectionItem> list) {
        ArrayList<ThumbPictureItem> result = new ArrayList<>();
        for (CollectionItem ci : list) {
            ThumbPictureItem item = new ThumbPictureItem();
            item.id = ci.id;
            item.url = ci.url;
            item.width = ci.width;
            item.height = ci.height;
            result.add(item);
        }
        return result;
    }

    /**
     * Wires the title action and click handlers, relying on the views found in initView.
     */
    @Override
    protected void setupListeners() {
        titleBar.setTitleText(R.string.my_collection);
        titleBar.setActionTextColor(0xff4294ea);
        editAction = new MJTitleBar.ActionText(R.string.edit) {
            @Override
            public void onClick(View v) {
                editMode = !editMode;
                toggleEditMode();
            }
        };
        titleBar.addAction(editAction);
        selectAllText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        selectNumText.setOnClickListener(this);
        // Asks for the next page when scrolling stops or settles with offset plus extent reaching
        // the range: with range 3000 and extent 1000, any offset of 2000 or more triggers it,
        // unless loadState is 4.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if ((newState == RecyclerView.SCROLL_STATE_IDLE
                        || newState == RecyclerView.SCROLL_STATE_SETTLING)
                        && recyclerView.computeVerticalScrollOffset()
                        + recyclerView.computeVerticalScrollExtent() >=
                        recyclerView.computeVerticalScrollRange()) {
                    if (loadState != 4) {
                        presenter.loadData(false);
                    }
                }
            }
        });
        // Retry shows the title actions again, since an empty or failed load hides them, and
        // reloads with loadData(true).
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleBar.showActions();
                presenter.loadData(true);
            }
        });
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_collection);
        // Registers for bus events here; onDestroy unregisters.
        Bus.getInstance().register(this);
    }

    /**
     * Rebuilds all cells from items on every call. A null or empty list hides the title actions
     * and shows the empty state without adding a footer. Otherwise selection is reapplied before
     * cells are built, and the footer goes last with the current loadState.
     */
    @Override
    public void fillData(ArrayList<CollectionItem> items) {
        adapter.clearCells();
        if (items == null || items.size() == 0) {
            titleBar.hideActions();
            statusLayout.showStatusAction(R.drawable.view_icon_empty_no_picture, DeviceTool.getString(R
                    .string.collection_empty), "", null, null);
            return;
        }
        selectAllItems();
        updateSelectNum();
        for (CollectionItem item : items) {
            CollectionItemCell cell = new CollectionItemCell(item, this);
            adapter.addCell(cell);
        }
        footerCell.setStatus(loadState);
        adapter.addCell(footerCell);
    }

    @Override
    public boolean getEditStatus() {
        return editMode;
    }

    @Override
    public boolean getSelectAllStatus() {
        return selectAll;
    }

    @Override
    protected void initView() {
        titleBar = (MJTitleBar) findViewById(R.id.title_layout);
        statusLayout = findViewById(R.id.status_layout);
        statusLayout.showLoadingView();
        recyclerView = (RecyclerView) findViewById(R.id.collection_list);
        gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new CustomRecyclerAdapter();
        recyclerView.setAdapter(adapter);
        footerCell = new FooterCell(1);
        footerCell.setBackgroundColorRes(R.color.transparent);

        deleteLayout = (RelativeLayout) findViewById(R.id.ll_delete_layout);
        selectAllText = (TextView) findViewById(R.id.tv_select_all);
        deleteText = (TextView) findViewById(R.id.tv_delete);
        selectNumText = (TextView) findViewById(R.id.tv_select_num);
        presenter = new CollectionPresenter(this);
        presenter.loadData(true);
        EventManager.getInstance().notifyEvent(EVENT_TAG.NEWLIVEVIEW_KEEP_SHOW);
    }

    @Override
    public void loadDataComplete(boolean success) {
        if (success) {
            if (adapter.getItemCount() == 0) { // 没数据
                statusLayout.showStatusAction(R.drawable.view_icon_empty_no_picture, DeviceTool
                        .getString(R.string.collection_empty), "", null, null);
            } else {
                statusLayout.showContent();
            }
        } else { // 加载失败
            if (adapter.getItemCount() != 0)
                adapter.notifyDataSetChanged();
            else {
                titleBar.hideActions();
                showErrorView();
            }
        }

    }

    @Override
    public void noMoreData(boolean noMore) {
        if (noMore) {
            loadState = 4;
        } else {
            loadState = 1;
        }
        footerCell.setStatus(loadState);
    }

    @Override
    public void onClick(View v) {
        if (!(Utils.isFastClick()))
            return;
        int id = v.getId();
        if (id == R.id.tv_select_all) {
            selectAll = !selectAll;
            if (selectAll)
                selectAllItems();
            else
                clearSelection();
            updateSelectAllText();
            updateSelectNum();
            adapter.notifyDataSetChanged();
        } else if (id == R.id.tv_delete || id == R.id.tv_select_num) {
            if (selectedItems.size() == 0) {
                ToastTool.showStringRes(R.string.select_one_pic);
            } else {
                showDeleteConfirmDialog();
            }
        }
    }

    @Override
    public void onClickHead(View v, CollectionItem item) {
        EventManager.getInstance().notifyEvent(EVENT_TAG.NEWLIVEVIEW_KEEP_HEAD_CLICK);
        AccountProvider.getInstance().startUserCenter(this, item.sns_id);
    }

    @Override
    public void onClickPic(View v, CollectionItem item) {
        EventManager.getInstance().notifyEvent(EVENT_TAG.NEWLIVEVIEW_KEEP_PIC_CLICK);
        int targetIndex = presenter.getItems().indexOf(item);
        ArrayList<ThumbPictureItem> list = convertToThumbItems(presenter.getItems());
        openPictureDetail(targetIndex, list);
    }

    @Override
    public void onClickSelect(View v, CollectionItem item) {
        if (selectAll) {
            selectAll = false;
            item.isCheck = false;
            selectedItems.remove(item);
        } else if (item.isCheck) {
            item.isCheck = false;
            selectedItems.remove(item);
        } else {
            item.isCheck = true;
            selectedItems.add(item);
            if (selectedItems.size() == presenter.getItems().size())
                selectAll = true;
        }
        updateSelectNum();
        updateSelectAllText();
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectionNumChangeEvent(CollectionNumChangeEvent event) {
        presenter.loadData(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bus.getInstance().unregister(this);
    }

    @Override
    public void removeSelectedPictureSuccess(boolean success) {
        if (success) {
            editMode = false;
            toggleEditMode();
            ToastTool.showStringRes(com.dradenix.newliveview.R.string.delete_success);
        } else {
            ToastTool.showStringRes(com.dradenix.newliveview.R.string.delete_pic_failed);
        }
    }

    /**
     * Greys the delete label and blanks the count when nothing is selected; otherwise colours it
     * blue and shows the count in brackets, such as (3).
     */
    public void updateSelectNum() {
        if (selectedItems.size() == 0) {
            deleteText.setTextColor(0xffc8c8c8);
            selectNumText.setText("");
        } else {
            deleteText.setTextColor(0xff4294ea);
            selectNumText.setText("(" + selectedItems.size() + ")");
        }
    }
}
