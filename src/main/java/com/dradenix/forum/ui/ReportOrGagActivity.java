/*
 * Sends either a report on a topic or comment, or a gag on a user, depending on the TYPE extra.
 * initData reads the target ids and sets the title. The commit button takes the text of the
 * checked reason and sends the matching request. Both requests show a loading dialog and toast the
 * outcome, and the screen closes only on success.
 */
package com.dradenix.forum.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.forum.R;
import com.dradenix.forum.base.ForumBaseActivity;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.forum.view.RadioGroupExtend;
import com.dradenix.http.mqn.GagUserRequest;
import com.dradenix.http.mqn.ReportRequest;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.HashMap;

public class ReportOrGagActivity extends ForumBaseActivity implements View.OnClickListener {
	public static final String TYPE = "report_or_gag_type";
	public static final int TYPE_REPORT = 1;
	public static final int TYPE_GAG = 2;
	public static final String COMMENT_ID = "comment_id";
	public static final String TOPIC_ID = "topic_id";
	public static final String SNS_ID = "sns_id";
	public static final String USER_ID = "user_id";
	private TextView commitView;
	private RadioGroupExtend reasonGroup;
	private int reportType;
	private String commentId;
	private String topicId;
	private String snsId;
	/**
	 * Read as an int extra, with 0 when it is missing.
	 */
	private int targetUserId;

	@Override
	protected void initListeners() {
		commitView.setOnClickListener(this);
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_report_or_gag);
	}

	@Override
	protected void initData() {
		if (getIntent() != null) {
			// Only TYPE_REPORT and TYPE_GAG are handled. Any other value, including the default 0,
			// keeps the default title and makes commit do nothing once a reason is chosen.
			reportType = getIntent().getIntExtra(TYPE, 0);
			commentId = getIntent().getStringExtra(COMMENT_ID);
			topicId = getIntent().getStringExtra(TOPIC_ID);
			snsId = getIntent().getStringExtra(SNS_ID);
			targetUserId = getIntent().getIntExtra(USER_ID, 0);
		}
		// Uses titleView, which findTitleViews sets in initView, so initView must have run first.
		switch (reportType) {
		case TYPE_REPORT:
			titleView.setText(R.string.report);
			break;
		case TYPE_GAG:
			titleView.setText(R.string.gag_btn);
			break;
		}
	}

	@Override
	protected void initView() {
		findTitleViews();
		commitView = (TextView) findViewById(R.id.tv_commit);
		reasonGroup = (RadioGroupExtend) findViewById(R.id.radioGroup);

	}

	/**
	 * 禁言
	 */
	private void submitGag(String reason) {
		showLoadDialog();
		new GagUserRequest(snsId, targetUserId, reason).execute(new MJHttpCallback<MJBaseRespRc>() {
			@Override
			protected void onFailed(MJException e) {
				Toast.makeText(ForumUtil.appContext, R.string.silenced_comment_fail, Toast.LENGTH_SHORT).show();
				dismissLoadDialog();
			}

			@Override
			public void onSuccess(MJBaseRespRc result) {
				// A response that arrives but is not OK shows the server's description and keeps
				// the screen open for another try.
				if (!result.OK()) {
					Toast.makeText(ForumUtil.appContext, result.getDesc(), Toast.LENGTH_SHORT).show();
					dismissLoadDialog();
					return;
				}

				Toast.makeText(ForumUtil.appContext, R.string.silenced_skin_ok, Toast.LENGTH_SHORT).show();
				dismissLoadDialog();
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tv_commit) {
			// The checked id is -1 when no reason is selected, and findViewById then returns null;
			// both cases are checked before anything is sent.
			RadioButton radioBtn = (RadioButton) findViewById(reasonGroup.getCheckedRadioButtonId());
			if (radioBtn != null && reasonGroup.getCheckedRadioButtonId() != -1) {
				switch (reportType) {
				case TYPE_REPORT:
					// The button's visible text is sent as the reason.
					submitReport(radioBtn.getText().toString());
					break;
				case TYPE_GAG:
					submitGag(radioBtn.getText().toString());
					break;
				}
			} else {
				Toast.makeText(ReportOrGagActivity.this, R.string.please_select_reason, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 举报
	 */
	private void submitReport(String reason) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("reason", reason);
		// A topic id takes priority and a comment id is used only when there is no topic id; with
		// neither, only the reason is sent.
		if (!TextUtils.isEmpty(topicId)) {// NT举报
			params.put(TOPIC_ID, topicId);
		} else if (!TextUtils.isEmpty(commentId)) {// NC举报
			params.put(COMMENT_ID, commentId);
		}

		showLoadDialog();
		new ReportRequest(params).execute(new MJHttpCallback<MJBaseRespRc>() {

			@Override
			protected void onResultFailure(IResult result) {
				Toast.makeText(ReportOrGagActivity.this, result.getDesc(), Toast.LENGTH_LONG).show();
				dismissLoadDialog();
			}

			@Override
			protected void onFailed(MJException e) {
				dismissLoadDialog();
			}

			@Override
			public void onSuccess(MJBaseRespRc value) {
				Toast.makeText(ReportOrGagActivity.this, R.string.forum_report_topic_success, Toast.LENGTH_LONG).show();
				dismissLoadDialog();
				finish();
			}
		});
	}
}
