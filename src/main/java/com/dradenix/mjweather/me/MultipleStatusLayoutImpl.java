/*
 * Adapts an MJMultipleStatusLayout to the IStatusLoad interface so presenters can switch a page
 * between loading, content, empty and error views. Each method does nothing when the layout is
 * null, and isLoading then reports false.
 */
package com.dradenix.mjweather.me;

import androidx.annotation.StringRes;

import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.mvpframe.delegate.IStatusLoad;
import com.dradenix.requestcore.MJException;

public class MultipleStatusLayoutImpl implements IStatusLoad {
    private MJMultipleStatusLayout statusLayout;

    public MultipleStatusLayoutImpl(MJMultipleStatusLayout statusLayout) {
        this.statusLayout = statusLayout;
    }

    @Override
    public boolean isLoading() {
        return statusLayout == null ? false : statusLayout.isLoading();
    }

    /**
     * Maps request error codes to views: 600 to 602 show the generic error view, 1001 and 1002 the
     * network-unavailable view, and any other code, such as 404, the no-network view. The
     * exception must be non-null, since its code is read.
     */
    @Override
    public void showRequestError(MJException exception) {
        if (statusLayout == null) {
            return;
        }
        switch (exception.getCode()) {
            case 600:
            case 601:
            case 602:
                statusLayout.showErrorView();
                break;

            case 1001:
            case 1002:
                statusLayout.showNetworkUnavailable();
                break;
            default:
                statusLayout.showNoNetwork();
                break;
        }
    }

    /**
     * Hiding the loading view is done by showing the content view.
     */
    @Override
    public void hideLoadingView() {
        if (statusLayout != null) {
            statusLayout.showContent();
        }
    }

    protected MJMultipleStatusLayout getStatusLayout() {
        return statusLayout;
    }

    @Override
    public void showEmptyView(String message) {
        if (statusLayout != null) {
            statusLayout.showEmptyView(message);
        }
    }

    @Override
    public void showErrorView(String message) {
        if (statusLayout != null) {
            statusLayout.showErrorView(message);
        }
    }

    @Override
    public void showLoading(String message) {
        if (statusLayout != null) {
            statusLayout.showLoadingMessage(message);
        }
    }

    @Override
    public void showEmptyView(@StringRes int message) {
        if (statusLayout != null) {
            statusLayout.showEmptyView(message);
        }
    }

    @Override
    public void showErrorView(@StringRes int message) {
        if (statusLayout != null) {
            statusLayout.showErrorView(message);
        }
    }
}
