/*
 * Base activity for forum screens whose onCreate runs a fixed template: setContentLayout, then
 * wiring the title back button, then initView, initListeners and initData, so subclasses fill
 * those hooks in that order. It also keeps one plain loading dialog and one progress dialog, each
 * created lazily and reused until dismissLoadDialog clears both. Title-bar helpers and
 * image-loading shortcuts hand their work to ResUtil and ForumUtil.
 */
package com.dradenix.forum.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.base.MJActivity;
import com.dradenix.forum.R;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.forum.common.ResUtil;

public abstract class ForumBaseActivity extends MJActivity implements View.OnClickListener {

	protected RelativeLayout titleBar;

	protected View backView;

	private Dialog loadDialog;

	private ProgressDialog progressDialog;

	protected TextView titleView;

	/**
	 * 必须要在setContentView之后调用
	 */
	protected void findTitleViews() {
		titleView = (TextView) findViewById(R.id.tv_title_name);
		titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
	}

	protected abstract void initView();

	// dialog

	public void dismissLoadDialog() {
		// Nothing is dismissed while the activity is finishing; otherwise both fields are nulled
		// so the next show call builds a fresh dialog.
		if (!this.isFinishing()) {
			if (loadDialog != null) {
				loadDialog.dismiss();
				loadDialog = null;
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	protected void loadImage(ImageView imageView, String url) {
		ForumUtil.loadImageIfNotEmpty(imageView, url);
	}

	protected void loadImageWithPlaceholder(ImageView imageView, String url, int placeholderId) {
		ForumUtil.loadImageWithPlaceholder(imageView, url, placeholderId);
	}

	/**
	 * 在标题的右上角加上自定义控件
	 */
	protected void addTitleBarView(View view) {
		// The bar is looked up again here, so this works even if findTitleViews was never called;
		// the view is pinned to the bottom-right and given at least the title bar height.
		titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		view.setMinimumHeight((int) ResUtil.getDimension(R.dimen.forum_title_height));

		titleBar.addView(view, lp);
	}

	@Override
	public void onClick(View view) {
		// Clicks that ForumUtil.isClickAllowed rejects are dropped before any id check; only the
		// title back button is handled here, and it finishes the activity.
		if (!ForumUtil.isClickAllowed()) {
			return;
		}
		if (view.getId() == R.id.iv_title_back) {
			finish();
		}
	}

	protected void initListeners() {

	}

	protected abstract void setContentLayout();

	protected void initData() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first because the back-button lookup and every init hook below
		// search the inflated views.
		setContentLayout();
		backView = findViewById(R.id.iv_title_back);
		// Layouts without a back button are allowed; then no listener is attached.
		if (backView != null) {
			backView.setOnClickListener(this);
		}
		initView();
		initListeners();
		initData();
	}

	public void showLoadDialog() {

		if (!(this.isFinishing())) {
			// The Dialog object is reused across calls, but its content view is inflated again on
			// every show.
			if (loadDialog == null) {
				loadDialog = new Dialog(this, R.style.myDialogTheme);
			}
			loadDialog.setContentView(View.inflate(this, R.layout.skin_appaly_loading_view, null));
			loadDialog.setCanceledOnTouchOutside(false);
			loadDialog.show();
		}
	}

	public void showLoadDialogWithMsg(int msgId, boolean cancelable, DialogInterface.OnDismissListener dismissLinstener) {
		if (this.isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		// cancelable only controls cancelling by touching outside; a dismiss listener, once set,
		// stays on the reused dialog for later calls that pass null.
		progressDialog.setCanceledOnTouchOutside(cancelable);
		if (dismissLinstener != null) {
			progressDialog.setOnDismissListener(dismissLinstener);
		}
		progressDialog.setMessage(ResUtil.getString(msgId));
		progressDialog.show();
	}

}
