/*
 * Shows the member ranking for one coterie in an ExpandableListView, with the coterie's name, icon
 * and description in a header above it; startMe passes the coterie id as an Intent extra. initView
 * finds the views and initData creates the CelebrityActivityAdapter and starts a refresh.
 * loadCelebrity then fetches a GetCelebrityRequest and hands the response to the adapter, which
 * splits it into groups. Follow buttons and avatars in adapter rows use this activity as their
 * click listener and carry their CelebrityInfo.User as the view tag, so onClick dispatches by view
 * id to toggleAttention or onAvatarClick. The loading and destroyed flags are shared between the
 * listeners and the request callbacks.
 */
package com.dradenix.forum.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.forum.R;
import com.dradenix.forum.base.ForumBaseActivity;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.http.mqn.GetCelebrityRequest;
import com.dradenix.http.mqn.entity.CelebrityInfo;
import com.dradenix.http.ugc.AddAttentionRequest;
import com.dradenix.http.ugc.DelAttentionRequest;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.pulltorefresh.PullRefresher;
import com.dradenix.pulltorefresh.PullToFreshContainer;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;

import java.util.ArrayList;

public class CelebrityActivity extends ForumBaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key written by startMe and read by initData; its value is the coterie id sent
	 * with GetCelebrityRequest.
	 */
	private static final String EXTRA_TAG_CID = "coterie_id";
	private String coterieId;
	private ExpandableListView celebrityList;
	private PullToFreshContainer pullContainer;

	private TextView coterieName;
	private ImageView coterieIcon;
	private TextView coterieDesc;
	private FrameLayout headerView;
	/**
	 * Holds only the users from ma_list of the last successful load; onFailed uses its emptiness
	 * to choose between a full error view and a toast.
	 */
	private ArrayList<CelebrityInfo.User> userList;
	private CelebrityActivityAdapter adapter;
	private MJMultipleStatusLayout statusLayout;
	/**
	 * Set while a load is in flight so that refresh and retry do not start a second one; both
	 * loadCelebrity callbacks clear it.
	 */
	private boolean loading;
	/**
	 * Set in onDestroy so that request callbacks arriving later return before touching views.
	 */
	private boolean destroyed;
	/**
	 * Direction of the latest follow request, set just before it is sent and read by the shared
	 * callback to pick the new type and the toast text.
	 */
	private boolean addingAttention;

	//默认占位图
	private ColorDrawable defaultDrawable;

	public static void startMe(Context context, String coterieId) {
		Intent intent = new Intent(context, CelebrityActivity.class);
		intent.putExtra(EXTRA_TAG_CID, coterieId);
		context.startActivity(intent);
	}

	/**
	 * 首次调用时创建，之后复用同一对象
	 */
	public Drawable getDefaultDrawable() {
		if (defaultDrawable == null) {
			defaultDrawable = new ColorDrawable(0xfff0f0f0);
		}
		return defaultDrawable;
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_celebrity);
	}

	@Override
	protected void initData() {
		titleView.setText(R.string.celebraty);
		// Relies on initView having already assigned celebrityList and pullContainer; without an
		// Intent, nothing past this point is set up.
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}

		coterieId = intent.getStringExtra(EXTRA_TAG_CID);

		userList = new ArrayList<>();

		adapter = new CelebrityActivityAdapter(this);
		celebrityList.setAdapter(adapter);
		pullContainer.startRefresh();
	}

	@Override
	protected void initView() {
		findTitleViews();
		statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);
		statusLayout.showLoadingView();
		celebrityList = (ExpandableListView) findViewById(R.id.celebrity_list);
		// List dividers and group indicators are removed; each child row draws its own
		// foot_divider instead.
		celebrityList.setDivider(null);
		celebrityList.setDividerHeight(0);
		celebrityList.setGroupIndicator(null);
		pullContainer = (PullToFreshContainer) findViewById(R.id.pull_to_refresh);

		headerView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.celebrity_cotrieinfo_header, null);
		coterieName = (TextView) headerView.findViewById(R.id.coterie_name);
		coterieIcon = (ImageView) headerView.findViewById(R.id.coterie_icon);
		coterieDesc = (TextView) headerView.findViewById(R.id.coterie_desc);
		// The header scrolls with the list and is filled in by onSuccess.
		celebrityList.addHeaderView(headerView);
	}

	@Override
	protected void initListeners() {
		pullContainer.setOnRefreshListener(new PullRefresher.OnContainerRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull is ignored while the loading flag is set.
				if (!loading)
					loadCelebrity();
			}

			@Override
			public void onRefreshComplete() {

			}
		});

		celebrityList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// 不允许折叠
				return true;
			}
		});
		statusLayout.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loading) {
					// Set before the request so that further retry taps are ignored until a
					// callback clears the flag.
					loading = true;
					loadCelebrity();
				}
			}
		});
	}

	protected void loadCelebrity() {
		new GetCelebrityRequest(coterieId).execute(new MJHttpCallback<CelebrityInfo>() {
			@Override
			protected void onFailed(MJException exception) {
				if (destroyed)
					return;
				pullContainer.finishRefresh();
				loading = false;
				// Because userList mirrors only ma_list, a screen showing just moderators still
				// counts as empty here and gets the full error view; with nice users already
				// listed, the content stays and a toast appears.
				if (null != userList && userList.size() == 0) {
					showErrorView();
				} else {
					ToastTool.showStringRes(R.string.network_exception);
				}
			}

			@Override
			public void onSuccess(CelebrityInfo data) {
				statusLayout.showContent();
				if (destroyed)
					return;
				loading = false;

				if (null == data) {
					return;
				}
				coterieName.setText(TextUtils.isEmpty(data.name) ? "" : data.name);
				coterieDesc.setText(TextUtils.isEmpty(data.desc) ? "" : data.desc);
				loadImage(coterieIcon, data.icon);
				// Without ma_list the previous userList is kept rather than cleared.
				if (null != data.ma_list) {
					userList.clear();
					userList.addAll(data.ma_list);
				}

				// The adapter rebuilds its groups from the whole response, so the group count is
				// read after setData and every group is expanded.
				adapter.setData(data);
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					celebrityList.expandGroup(i);
				}

				pullContainer.finishRefresh();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_title_back) {
			EventManager.getInstance().onEvent(EVENT_TAG.PLATE_RANKING_MEMBER_BACK_CLICK);
			finish();
		} else if (id == R.id.iv_icon) {
			EventManager.getInstance().onEvent(EVENT_TAG.PLATE_RANKING_MEMBER_AVATAR_CLICK);
			onAvatarClick(v);
		} else if (id == R.id.active_follow) {
			EventManager.getInstance().onEvent(EVENT_TAG.PLATE_RANKING_MEMBER_ATTENTION_CLICK);
			// The tag is the row's user, set by the adapter on each bind; untagged buttons do
			// nothing.
			if (v.getTag() != null)
				toggleAttention((CelebrityInfo.User) v.getTag());
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	/**
	 * 点击关注/取消关注
	 */
	private void toggleAttention(final CelebrityInfo.User user) {
		// When ForumUtil.isSnsLogin() is false, ForumUtil.logout is called and no request is sent.
		if (!ForumUtil.isSnsLogin()) {
			ForumUtil.logout(this);
			return;
		}

		showLoadDialog();
		final MJHttpCallback<MJBaseRespRc> callback = new MJHttpCallback<MJBaseRespRc>() {
			@Override
			public void onSuccess(MJBaseRespRc data) {
				dismissLoadDialog();

				if (data.OK()) {
					// type: 1 已关注, 2 互相关注, 3 未关注, 4 对方关注了我
					if (addingAttention) {
						// Following someone with type 4 gives 2, anyone else 1; unfollowing type 2
						// gives 4, anything else 3. The row icon is redrawn by
						// notifyDataSetChanged.
						if (user.type == 4) {
							user.type = 2;
						} else {
							user.type = 1;
						}
						Toast.makeText(CelebrityActivity.this, getString(R.string.add_attention_success), Toast.LENGTH_SHORT).show();
					} else {
						if (user.type == 2) {
							user.type = 4;
						} else {
							user.type = 3;
						}
						Toast.makeText(CelebrityActivity.this, getString(R.string.cancle_attention_success), Toast.LENGTH_SHORT).show();
					}

					adapter.notifyDataSetChanged();
				} else {
					if (addingAttention) {
						Toast.makeText(CelebrityActivity.this, getString(R.string.add_attention_failed), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CelebrityActivity.this, getString(R.string.cancle_attention_failed), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			protected void onResultFailure(IResult result) {
				int errorCode = result.getCode();
				String errorMsg = result.getDesc();
				// For result codes 12, 13 or 14 the server's own description is shown; any other
				// code shows the add_attention_failed string.
				if (errorCode == 12 || errorCode == 13 || errorCode == 14) {
					ToastTool.showMessage(errorMsg);
				} else {
					ToastTool.showStringRes(R.string.add_attention_failed);
				}
			}

			@Override
			protected void onFailed(MJException exception) {
				dismissLoadDialog();
				// A failure while the network is available shows no message.
				if (!DeviceTool.isNetworkAvailable()) {
					ToastTool.showStringRes(R.string.network_exception);
				}
			}
		};

		// Types 1 and 2 are the followed states, so they send a delete; types 3, 4 or any other
		// value send an add.
		if (user.type == 1 || user.type == 2) {
			addingAttention = false;
			new DelAttentionRequest(ForumUtil.getSnsId(), user.sns_id).execute(callback);
		} else {
			addingAttention = true;
			new AddAttentionRequest(ForumUtil.getSnsId(), user.sns_id).execute(callback);
		}
	}

	/**
	 * 点击头像，进入其sns个人主页
	 */
	private void onAvatarClick(View v) {
		// Passes the tagged user's sns_id to ForumUtil.login; a view without a tag does nothing.
		if (v.getTag() != null) {
			ForumUtil.login(this, ((CelebrityInfo.User) v.getTag()).sns_id);
		}
	}

	//显示检错页面
	protected void showErrorView() {
		if (statusLayout != null) {
			// The error text depends on connectivity at the moment of failure: no_network when
			// offline, otherwise server_error.
			if (!DeviceTool.isNetworkAvailable()) {
				statusLayout.showErrorView(getString(R.string.no_network));
			} else {
				statusLayout.showErrorView(getString(R.string.server_error));
			}
		}
	}
}
