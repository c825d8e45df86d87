/*
 * Implements the status-loading view contract with a single modal loading dialog, built lazily
 * from the given context and then reused; isLoading reports whether that dialog is showing. The
 * request-error, empty-view and error-view callbacks have empty bodies, so those states show
 * nothing here.
 */
package com.dradenix.mjweather.me;

import android.content.Context;

import androidx.annotation.StringRes;

import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogLoadingControl;
import com.dradenix.mvpframe.delegate.IStatusLoad;
import com.dradenix.requestcore.MJException;

public class SingleStatusLoadingImpl implements IStatusLoad {
  private MJDialog loadingDialog;
  private Context context;

  public SingleStatusLoadingImpl(Context context) {
    this.context = context;
  }

  @Override
  public boolean isLoading() {
    if (loadingDialog == null) {
      return false;
    }
    return loadingDialog.isShowing();
  }

  @Override
  public void hideLoadingView() {
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

  @Override
  public void showLoading(String msg) {
    // Built only on the first call and reused afterwards, so the msg of later calls is ignored:
    // showLoading("A") then showLoading("B") still shows A.
    if (loadingDialog == null) {
      MJDialogLoadingControl.Builder loadingBuilder =
          new MJDialogLoadingControl.Builder(context);
      loadingBuilder.setLoadingMessage(msg);
      loadingBuilder.setCancelable(true);
      loadingBuilder.setCanceledOnTouchOutside(false);
      loadingDialog = loadingBuilder.build();
    }
    loadingDialog.show();

  }

  @Override
  public void showRequestError(MJException e) {

  }

  @Override
  public void showEmptyView(@StringRes int resId) {

  }

  @Override
  public void showEmptyView(String text) {

  }

  @Override
  public void showErrorView(@StringRes int resId) {

  }

  @Override
  public void showErrorView(String text) {

  }
}
