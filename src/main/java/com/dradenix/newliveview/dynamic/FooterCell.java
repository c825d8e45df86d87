/*
 * A list footer cell that draws a CommentFooterView whose shown state is the Integer held in data.
 * The constructor loads the default loading and no-more texts, and doneText stays null until
 * setDoneText is called. The setters only store values that the next bindViewHolder applies.
 * setStatus changes data and, once a view has been bound, pushes the new state to that view
 * straight away.
 */
package com.dradenix.newliveview.dynamic;

import android.view.Gravity;
import android.view.ViewGroup;

import com.dradenix.mjweather.ipc.view.CommentFooterView;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.tool.DeviceTool;

/**
 * FooterCell 显示底部cell
 */
public class FooterCell extends BaseCell<Integer> {

    private int backgroundColorRes;
    private String loadingText;
    private String noMoreText;
    private String doneText;
    private boolean footerEnabled;
    private CommentFooterView footerView;
    private int paddingBottom;


    public FooterCell(int status) {
        super(status);
        backgroundColorRes = R.color.white;
        footerEnabled = true;
        paddingBottom = 0;
        noMoreText = DeviceTool.getString(R.string.liveview_no_more_comment);
        loadingText = DeviceTool.getString(R.string.pull_up_loading_more);
    }

    @Override
    public int getViewType() {
        // Integer.MAX_VALUE keeps the footer's type apart from the small types other cells here
        // use (1 and 2).
        return Integer.MAX_VALUE;
    }

    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new CustomViewHolder(new CommentFooterView(parent.getContext()));
    }

    @Override
    public void bindViewHolder(CustomViewHolder customViewHolder, int i) {
        // Keeps the bound view so setStatus can update it without a rebind.
        footerView = (CommentFooterView) customViewHolder.getItemView();
        footerView.setFooterViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        footerView.setFooterMinHeight(44);
        footerView.setTextColor(R.color.c_999999);
        footerView.setLoadingText(loadingText);
        footerView.setNoMoreText(noMoreText);
        footerView.setDoneText(doneText);
        // The fail text is read fresh on each bind and has no setter.
        footerView.setFailText(DeviceTool.getString(R.string.server_error));
        footerView.setLoadingVisible(false);
        footerView.setArrowVisible(footerEnabled);
        // Shows the status last given to the constructor or setStatus.
        footerView.showState(data);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, 0, 0, paddingBottom);
        footerView.setBackgroundColor(DeviceTool.getColor(backgroundColorRes));

    }

    public void setBackgroundColorRes(int backgroundColorRes) {
        this.backgroundColorRes = backgroundColorRes;
    }

    public void setDoneText(String doneText) {
        this.doneText = doneText;
    }

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }

    public void setNoMoreText(String noMoreText) {
        this.noMoreText = noMoreText;
    }

    public void setFooterEnabled(boolean footerEnabled) {
        this.footerEnabled = footerEnabled;
    }

    /**
     * 设置底部状态并刷新已绑定的视图
     */
    public void setStatus(int integer) {
        data = integer;
        // Before any bind only data changes, and bindViewHolder shows it later.
        if (footerView != null) {
            if (integer != -1) {
                footerView.showState(integer);
                data = integer;
            } else {
                footerView.showState(data);
            }
        }
    }
}
