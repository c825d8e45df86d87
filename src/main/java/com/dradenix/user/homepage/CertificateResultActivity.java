/*
 * Loads the current user's certification detail and shows it read-only: four uploaded pictures,
 * their captions, a title, and a status message with the applicant name highlighted. initView
 * binds the views, bindListeners wires the re-upload button and the status layout's retry action,
 * and initData runs the request. While it runs, the status layout switches between loading, error
 * and content. The detail's type picks either the personal set (type 1) or the company set (any
 * other type) of pictures, texts and accent color. A rejected application (status 2) shows a
 * re-upload button whose tag holds the detail, and onClick uses that tag to reopen the apply
 * screen for the same type.
 */
package com.dradenix.user.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.base.MJActivity;
import com.dradenix.http.snsforum.UserCertificateDetailRequest;
import com.dradenix.http.snsforum.entity.UserCertificateDetailResp;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.user.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * 认证结果页面
 */
public class CertificateResultActivity extends MJActivity implements View.OnClickListener {
	// 布局文件控件
	private MJMultipleStatusLayout statusLayout;
	private MJTitleBar titleBar;
	private TextView applyNameText;
	private ImageView cover1;
	private ImageView cover2;
	private ImageView cover3;
	private ImageView cover4;
	private ImageView addIcon1;
	private ImageView addIcon2;
	private ImageView addIcon3;
	private ImageView addIcon4;
	private TextView defaultTip1;
	private TextView defaultTip2;
	private TextView defaultTip3;
	private TextView defaultTip4;
	private TextView defaultDes1;
	private TextView defaultDes2;
	private TextView defaultDes3;
	private TextView defaultDes4;
	private TextView explainText;
	private TextView reUploadButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certificate_result);
		// initView must run before bindListeners and initData, because both use the fields it
		// fills.
		initView();
		bindListeners();
		initData();
	}

	/**
	 * 为文字某部分设置高亮颜色
	 *
	 * @param text         文字
	 * @param color        高亮的颜色
	 * @param highlightStr 高亮的部分文字
	 */
	private SpannableStringBuilder highlightText(String text, int color, String highlightStr) {
		// Colors the first occurrence of highlightStr in text. Callers pass a string that was
		// formatted into text, so it is expected to be found. For example, text "hi abc" with
		// highlightStr "abc" gives start 3 and end 6, with the end exclusive.
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
		int start = text.indexOf(highlightStr);
		ssb.setSpan(colorSpan, start, start + highlightStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	private void bindListeners() {
		reUploadButton.setOnClickListener(this);
		// Retry reruns the whole request, which puts the layout back into its loading view first.
		statusLayout.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initData();
			}
		});
	}

	private void loadImage(ImageView iv, String url) {
		int defaultDrawable = ImageUtils.getDefaultDrawableRes();
		// A null or empty url shows the default drawable directly, without a Picasso request.
		if (TextUtils.isEmpty(url)) {
			iv.setImageResource(defaultDrawable);
			return;
		}
		RequestCreator create=Picasso.with(this).load(url);
		// centerCrop with fit scales the picture to fill the view's measured size and crops the
		// overflow. The default drawable shows while loading and on failure.
		create.centerCrop();
		create.fit();
		create.placeholder(defaultDrawable);
		create.error(defaultDrawable);
		create.into(iv);
	}

	private void initData() {
		// The loading view stays until one of the callbacks switches to content or error.
		statusLayout.showLoadingView();
		new UserCertificateDetailRequest().execute(new MJBaseHttpCallback<UserCertificateDetailResp>() {
			// Every failure path goes through here, so the layout always leaves its loading view.
			// An empty message falls back to the network-exception text.
			private void showError(String message) {
				statusLayout.showError();
				if (TextUtils.isEmpty(message)) {
					ToastTool.showToast(R.string.network_exception);
				} else {
					ToastTool.showMessage(message);
				}
			}

			@Override
			protected void onSuccess(UserCertificateDetailResp resp) {
				if (resp == null) {
					showError(null);
					return;
				}
				if (resp.OK() && resp.offical_qua_detail != null) {
					// An id of 0 means there is no application record to show, so the error state
					// is used instead of content.
					if (resp.offical_qua_detail.offical_qua_id == 0L) {
						showError(null);
						return;
					}
				} else {
					showError(resp.getDesc());
					return;
				}

				statusLayout.showContentView();
				int color;
				// Type 1 is personal: orange accent, hidden description lines, and the ID-card
				// front, ID-card back, self-portrait and personal-certificate pictures. Any other
				// type gets the company layout in blue, with license, organization-certificate and
				// ID-card pictures plus a description under each.
				if (resp.offical_qua_detail.type == 1) {
					color = 0xFFFF8E03;
					titleBar.setTitleText(R.string.personal_certificate);
					defaultDes1.setVisibility(View.GONE);
					defaultDes2.setVisibility(View.GONE);
					defaultDes3.setVisibility(View.GONE);
					defaultDes4.setVisibility(View.GONE);
					// 显示用户上传的个人认证图片
					loadImage(cover1, resp.offical_qua_detail.idcard_front_url);
					loadImage(cover2, resp.offical_qua_detail.idcard_back_url);
					loadImage(cover3, resp.offical_qua_detail.self_portrait_url);
					loadImage(cover4, resp.offical_qua_detail.personal_certicate_url);

					defaultTip1.setText(R.string.upload_identity_card_front);
					defaultTip2.setText(R.string.upload_identity_card_back);
					defaultTip3.setText(R.string.upload_identity_personal);
					defaultTip4.setText(R.string.upload_identity_aptitude);
					reUploadButton.setBackgroundDrawable(new MJStateDrawable(R.color.d_ff_ff8e03));
				} else {
					color = 0xFF4294EA;
					titleBar.setTitleText(R.string.company_certificate);
					defaultDes1.setVisibility(View.VISIBLE);
					defaultDes2.setVisibility(View.VISIBLE);
					defaultDes3.setVisibility(View.VISIBLE);
					defaultDes4.setVisibility(View.VISIBLE);
					// 显示用户上传的企业认证图片
					loadImage(cover1, resp.offical_qua_detail.license_front_url);
					loadImage(cover2, resp.offical_qua_detail.organ_certicate_url);
					loadImage(cover3, resp.offical_qua_detail.idcard_front_url);
					loadImage(cover4, resp.offical_qua_detail.idcard_back_url);

					defaultTip1.setText(R.string.upload_identity_company_licence);
					defaultTip2.setText(R.string.upload_identity_company_aptitude);
					defaultTip3.setText(R.string.upload_identity_card_front);
					defaultTip4.setText(R.string.upload_identity_card_back);

					defaultDes1.setText(R.string.upload_identity_company_licence_tip);
					defaultDes2.setText(R.string.upload_identity_company_aptitude_tip);
					defaultDes3.setText(R.string.upload_identity_card_front_tip);
					defaultDes4.setText(R.string.upload_identity_card_back_tip);

					reUploadButton.setBackgroundDrawable(new MJStateDrawable(R.color.d_ff_4294ea));
				}
				// Hidden first, so that only the status 2 branch below makes it visible again.
				reUploadButton.setVisibility(View.GONE);
				String name = resp.offical_qua_detail.certificate_name;
				// An empty name becomes a single space, so the format call and highlightText still
				// get a non-empty string.
				if (TextUtils.isEmpty(name)) {
					name = " ";
				}
				SpannableStringBuilder highlightText;
				// Status 1 is approved and 2 is rejected. Every other value, including 0, shows
				// the in-review text.
				switch (resp.offical_qua_detail.status) {
					case 1:
						String successText = DeviceTool.getStringFormatted(R.string.certificate_success_tip_1, name);
						highlightText = highlightText(successText, color, name);
						applyNameText.setText(highlightText);
						break;
					case 2:
						reUploadButton.setVisibility(View.VISIBLE);
						// The tag carries the detail to onClick, which needs its type to reopen
						// the apply screen.
						reUploadButton.setTag(resp.offical_qua_detail);
						String failText1 = DeviceTool.getStringFormatted(R.string.certificate_fail_tip_1, name);
						String reason = resp.offical_qua_detail.fail_reason;
						if (TextUtils.isEmpty(reason)) {
							reason = " ";
						}
						String failText2 = DeviceTool.getStringFormatted(R.string.certificate_fail_tip_2, reason);
						SpannableStringBuilder highlightText1 = highlightText(failText1, color, name);
						SpannableStringBuilder highlightText2 = highlightText(failText2, color, reason);
						// append joins both builders, so the name and the reason each keep their
						// own highlight span in one text.
						applyNameText.setText(highlightText1.append(highlightText2));
						break;
					default:
						// 申请中
						String reviewText = DeviceTool.getStringFormatted(R.string.certificate_in_review_tip_1, name);
						highlightText = highlightText(reviewText, color, name);
						applyNameText.setText(highlightText);
						break;
				}
				explainText.setVisibility(View.GONE);
			}

			@Override
			protected void onFailed(MJException e) {
				showError(null);
			}
		});
	}

	private void initView() {
		statusLayout = findViewById(R.id.status_layout);
		titleBar = findViewById(R.id.title_layout);
		applyNameText = findViewById(R.id.tv_apply_name);
		cover1 = findViewById(R.id.iv_default_cover_1);
		cover2 = findViewById(R.id.iv_default_cover_2);
		cover3 = findViewById(R.id.iv_default_cover_3);
		cover4 = findViewById(R.id.iv_default_cover_4);

		addIcon1 = findViewById(R.id.iv_add_1);
		addIcon2 = findViewById(R.id.iv_add_2);
		addIcon3 = findViewById(R.id.iv_add_3);
		addIcon4 = findViewById(R.id.iv_add_4);

		defaultTip1 = findViewById(R.id.tv_default_tip_1);
		defaultTip2 = findViewById(R.id.tv_default_tip_2);
		defaultTip3 = findViewById(R.id.tv_default_tip_3);
		defaultTip4 = findViewById(R.id.tv_default_tip_4);
		defaultDes1 = findViewById(R.id.tv_default_des_1);
		defaultDes2 = findViewById(R.id.tv_default_des_2);
		defaultDes3 = findViewById(R.id.tv_default_des_3);
		defaultDes4 = findViewById(R.id.tv_default_des_4);
		explainText = findViewById(R.id.tv_explain);

		// Add icons stay hidden here; the pictures on this screen come only from the loaded
		// detail.
		addIcon1.setVisibility(View.GONE);
		addIcon2.setVisibility(View.GONE);
		addIcon3.setVisibility(View.GONE);
		addIcon4.setVisibility(View.GONE);
		reUploadButton = findViewById(R.id.tv_re_upload);
	}

	@Override
	public void onClick(View v) {
		if (!Utils.canClick()) {
			return;
		}
		if (v.getId() == R.id.tv_re_upload) {
			Object tag = v.getTag();
			// The tag is set only in the rejected branch, so a missing or different tag makes the
			// tap do nothing.
			if (tag != null && tag instanceof UserCertificateDetailResp.QuaDetail) {
				UserCertificateDetailResp.QuaDetail detail = (UserCertificateDetailResp.QuaDetail) tag;
				Intent intent = new Intent(this, ApplyCertificateActivity.class);
				intent.putExtra("extra_data_type", detail.type);
				startActivity(intent);
				// Finishing removes this result screen, so going back from the apply screen
				// returns to the screen that opened this one.
				finish();
			}
		}
	}
}
