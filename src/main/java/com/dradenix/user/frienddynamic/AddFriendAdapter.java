/*
 * Displays user search results as a list of rows, each with an avatar, nickname, optional
 * user-type label and a follow button. getView inflates a row once, keeps its views in a
 * ViewHolder stored as the view's tag, and binds the follow click listener only at that point.
 * Because the listener reads the row position from the holder, a recycled row always acts on the
 * item it currently shows. A follow or unfollow request flips the item's is_followed flag on
 * success and calls notifyDataSetChanged, so the row is redrawn through updateAttentionState.
 */
package com.dradenix.user.frienddynamic;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.ugc.AddAttentionRequest;
import com.dradenix.http.ugc.DelAttentionRequest;
import com.dradenix.http.ugc.bean.SearchUserResultItem;
import com.dradenix.imageview.RemoteImageView;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.user.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class AddFriendAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * The adapter keeps this list rather than a copy, so changes to the items' follow flags are
	 * visible to the caller.
	 */
	private ArrayList<SearchUserResultItem> items;

	public AddFriendAdapter(Activity activity, ArrayList<SearchUserResultItem> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are created only when convertView is null; a recycled row reuses its holder and its
		// existing follow listener.
		SearchUserResultItem item;
		int lastStateType = StateType.end.ordinal();
		final SearchUserResultItem searchItem = this.items.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.personal_attention_fans_item, null);

			holder.avatar = (RemoteImageView) convertView.findViewById(R.id.iv_attention_face);
			holder.nickName = (TextView) convertView.findViewById(R.id.tv_attention_username);
			holder.attentionButton = (ImageView) convertView.findViewById(R.id.iv_attention_state);
			TextView userSign = (TextView) convertView.findViewById(R.id.range);
			holder.userType = (TextView) convertView.findViewById(R.id.usertype);
			holder.fansDot = (ImageView) convertView.findViewById(R.id.iv_red_fans);

			convertView.setTag(holder);
			// The listener is attached once per inflated row. It finds its item through
			// holder.position, which is refreshed on every bind.
			bindAttentionClick(holder, lastStateType);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		item = searchItem;
		// A type of 1 or 2 shows the matching label; any other value hides the label, so a
		// recycled row does not keep an old one.
		if (1 == item.type) {
			holder.userType.setVisibility(View.VISIBLE);
			holder.userType.setText(R.string.manual_share_type0);
		} else if (2 == item.type) {
			holder.userType.setVisibility(View.VISIBLE);
			holder.userType.setText(R.string.manual_share_type1);
		} else {
			holder.userType.setVisibility(View.GONE);
		}
		// The follow button carries its holder as its tag so the shared click listener can recover
		// the current position.
		holder.attentionButton.setTag(holder);
		holder.position = position;

		holder.avatar.setTag(item.face_url);
		// With no face URL the default avatar is set directly, which replaces any image left from
		// a recycled row.
		if (!TextUtils.isEmpty(item.face_url)) {
			RequestCreator creator = Picasso.with(activity).load(item.face_url);
			creator.fit();
			creator.centerCrop();
			creator.into(holder.avatar);
		} else
			holder.avatar.setImageResource(R.drawable.default_user_face_male);

		String nickStr = this.items.get(position).nick;
		holder.nickName.setText(nickStr);
		updateAttentionState(holder, item);
		hideFansDot(holder, position);

		// A new listener is set on each bind, so a row click always opens the user center of the
		// item bound last.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventManager.getInstance().logEventWithParams(EVENT_TAG.NEW_LIVEVIEW_PERSONAL_DETAIL, "3");
				AccountProvider.getInstance().startUserCenterFromString(activity, String.valueOf(searchItem.sns_id));
			}
		});

		return convertView;
	}

	protected void hideFansDot(ViewHolder holder, int pos) {
		holder.fansDot.setVisibility(View.GONE);
	}

	protected void bindAttentionClick(ViewHolder holder, int position) {
		holder.attentionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is ignored when Utils.isFastClick() returns false.
				if (!Utils.isFastClick()) {
					return;
				}
				ViewHolder tag = (ViewHolder) v.getTag();
				SearchUserResultItem attentionItem = items.get(tag.position);
				// A user who is not logged in is sent to login, and no request is sent.
				if (!AccountProvider.getInstance().isLoggedIn()) {
					AccountProvider.getInstance().startLoginActivity(activity);
					return;
				}
				String snsId = String.valueOf(attentionItem.sns_id);
				if (AccountProvider.getInstance().getAccountKey().equals(snsId)) {
					// 跳个人中心
					AccountProvider.getInstance().startUserCenterFromString(activity, snsId);
					return;
				}
				// The request is chosen from the item's current follow flag. The flag changes only
				// when the server call succeeds.
				if (!attentionItem.is_followed) {
					addAttention(attentionItem);
				} else {
					cancelAttention(attentionItem);
				}
			}
		});
	}

	private void addAttention(final SearchUserResultItem item) {
		new AddAttentionRequest(AccountProvider.getInstance().getAccountKey(), item.sns_id + "").execute(
				new MJHttpCallback<MJBaseRespRc>() {
					@Override
					protected void onFailed(MJException e) {
						// The failure toast appears only when the device has no network; other
						// transport failures stay silent.
						if (!DeviceTool.isNetworkAvailable()) {
							ToastTool.showStringRes(R.string.network_exception);
						}
					}

					@Override
					protected void onSuccess(MJBaseRespRc response) {
						item.is_followed = true;
						notifyDataSetChanged();
					}

					@Override
					protected void onResultFailure(IResult result) {
						super.onResultFailure(result);
						int errorcode = result.getCode();
						String errormsg = result.getDesc();
						// For codes 12, 13 and 14 the server's own description is shown; every
						// other result code gets the generic failure text.
						if (errorcode == 12 || errorcode == 13 || errorcode == 14) {
							ToastTool.showMessage(errormsg);
						} else {
							ToastTool.showStringRes(R.string.add_attention_failed);
						}
					}
				});
	}

	private void cancelAttention(final SearchUserResultItem item) {
		new DelAttentionRequest(AccountProvider.getInstance().getAccountKey(), item.sns_id + "")
				.execute(new MJHttpCallback<MJBaseRespRc>() {
					@Override
					protected void onFailed(MJException e) {
						// Unlike following, any transport failure here shows a toast, whatever the
						// network state.
						ToastTool.showStringRes(R.string.cancle_attention_failed);
					}

					@Override
					public void onSuccess(MJBaseRespRc response) {
						item.is_followed = false;
						notifyDataSetChanged();
					}
				});
	}

	/**
	 * The icon is chosen in this order: your own account, then not followed, then followed and
	 * also a fan (mutual), then followed only.
	 */
	protected void updateAttentionState(ViewHolder holder, SearchUserResultItem item) {
		String snsStr = String.valueOf(item.sns_id);
		if (AccountProvider.getInstance().getAccountKey().equals(snsStr)) {
			// 自己
			setAttentionIcon(holder, StateType.MySelf.ordinal());
			return;
		}
		if (!item.is_followed) {
			setAttentionIcon(holder, StateType.AddAttention.ordinal());
		} else {
			if (item.is_fans) {
				// 互相关注
				setAttentionIcon(holder, StateType.EachotherAttention.ordinal());
			} else {
				// 已关注
				setAttentionIcon(holder, StateType.CancleAttention.ordinal());
			}

		}
	}

	/**
	 * type must be a StateType ordinal, since values()[type] throws for any other index. The end
	 * state falls to default and leaves the button as it is.
	 */
	protected void setAttentionIcon(ViewHolder holder, int type) {
		StateType stateType = StateType.values()[type];
		switch (stateType) {
		case EachotherAttention:
			holder.attentionButton.setVisibility(View.VISIBLE);
			holder.attentionButton.setImageResource(R.drawable.attention_each_other_selector);
			break;
		case CancleAttention:
			holder.attentionButton.setVisibility(View.VISIBLE);
			holder.attentionButton.setImageResource(R.drawable.has_attention_selector);
			break;
		case AddAttention:
			holder.attentionButton.setVisibility(View.VISIBLE);
			holder.attentionButton.setImageResource(R.drawable.attention_selector);
			break;
		case MySelf:
			// INVISIBLE rather than GONE keeps the button's space, so your own row lines up with
			// the others.
			holder.attentionButton.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	public static class ViewHolder {
		public int position;
		public RemoteImageView avatar;
		public ImageView attentionButton;
		public TextView nickName;
		public ImageView fansDot;
		public TextView userType;
	}

	public enum StateType {
		AddAttention, CancleAttention, EachotherAttention, MySelf, end
	}

}
