/*
 * A dialog that shows a grid of share channels, picked from the keys of the map passed to the
 * constructor, and reports the tapped channel to a callback. The constructor sizes the content
 * view, finds the grid and stores the callback, then initShareTypes builds the ShareType list and
 * attaches GridAdapter. Each cell gets a SkipMethodListener, which throttles taps through a static
 * timestamp shared by every instance. Unless the channel is MESSAGE, it also checks the network
 * before calling onChannelClicked. After releaseCallback, taps that pass those checks do nothing.
 */
package com.dradenix.share.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.dradenix.share.R;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;

public class SharePlatform extends Dialog {


	private GridView gridView;
	private ArrayList<ShareType> shareTypes = new ArrayList<ShareType>();
	private IShareClickCallback callback;
	/**
	 * Only the keys are read in this class; they decide which channels appear.
	 */
	private ArrayMap<ShareChannelType, ShareContentType> channelTypes;

	// 按钮单击interval.
	private static long lastClickTime = 0;

	public static class ShareType {
		public int iconRes;
		public String label;
		public ShareChannelType channelType;
	}

	/**
	 * 防止快速重复点击
	 */
	private static boolean isIntervalPassed(long interval) {
		// The timestamp is updated only when a tap passes. With an interval of 500 and a last pass
		// at 1000, a tap at 1300 gives 300 and is rejected, while a tap at 1600 gives 600, passes
		// and records 1600.
		if (Math.abs(System.currentTimeMillis() - lastClickTime) > interval) {
			lastClickTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	/**
	 * 微信，QQ，新浪，短信分享点击回调
	 *
	 * @param channelType
	 */
	private void onChannelClicked(ShareChannelType channelType) {
		// The callback is null after releaseCallback, or when the constructor was given null.
		if (callback == null) {
			return;
		}
		callback.onShareClick(channelType);

	}

	public void releaseCallback() {
		this.callback = null;
	}


	private void initShareTypes() {
		MJLogger.log("mShareChannelType", (channelTypes != null ? channelTypes.size() : 0) + "---");
		// With a null map no adapter is set, so the grid stays empty.
		if (channelTypes != null) {

			// The order of these checks fixes the grid order (WX_FRIEND, WX_TIMELINE, QQ, WB,
			// MESSAGE), whatever the map's own order.
			if (channelTypes.containsKey(ShareChannelType.WX_FRIEND)) {
				ShareType friendChatShareType = new ShareType();
				friendChatShareType.iconRes = R.drawable.share_wxfriend;
				friendChatShareType.label = getContext().getResources().getString(R.string.weixin_friends);
				friendChatShareType.channelType = ShareChannelType.WX_FRIEND;
				shareTypes.add(friendChatShareType);
			}
			if (channelTypes.containsKey(ShareChannelType.WX_TIMELINE)) {
				ShareType friendCircleShareType = new ShareType();
				friendCircleShareType.iconRes = R.drawable.share_wxgroup;
				friendCircleShareType.label = getContext().getResources().getString(R.string.weixin_friends_circle);
				friendCircleShareType.channelType = ShareChannelType.WX_TIMELINE;
				shareTypes.add(friendCircleShareType);
			}
			if (channelTypes.containsKey(ShareChannelType.QQ)) {
				ShareType qzone = new ShareType();
				qzone.iconRes = R.drawable.share_qq;
				qzone.label = getContext().getResources().getString(R.string.share_platform3);
				qzone.channelType = ShareChannelType.QQ;
				shareTypes.add(qzone);
			}
			if (channelTypes.containsKey(ShareChannelType.WB)) {
				ShareType manualAdd = new ShareType();
				manualAdd.iconRes = R.drawable.share_sina;
				manualAdd.label = getContext().getResources().getString(R.string.manual_share_type0);
				manualAdd.channelType = ShareChannelType.WB;
				shareTypes.add(manualAdd);
			}
			if (channelTypes.containsKey(ShareChannelType.MESSAGE)) {
				ShareType message = new ShareType();
				message.iconRes = R.drawable.share_sms;
				message.label = getContext().getResources().getString(R.string.sms);
				message.channelType = ShareChannelType.MESSAGE;
				shareTypes.add(message);
			}

			// The adapter reads shareTypes directly, and the list is filled once because
			// initShareTypes runs only from the constructor.
			GridAdapter gridAdapter = new GridAdapter();
			gridView.setAdapter(gridAdapter);

		}

	}

	public class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shareTypes.size();
		}

		@Override
		public Object getItem(int position) {
			// This returns the position, not the ShareType at that position.
			return position;
		}

		public class ViewHolder {
			public ImageView icon;
			public TextView name;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view is reused only when it carries a holder tag; otherwise a fresh cell
			// is inflated.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.share_dialog_grid_item, parent, false);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_type);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			}
			final ShareType type = shareTypes.get(position);
			holder.icon.setImageDrawable(new MJStateDrawable(type.iconRes));
			holder.name.setText(type.label);
			// The listener is set on every bind because a recycled cell may now show a different
			// channel.
			convertView.setOnClickListener(new SkipMethodListener(type.channelType));
			return convertView;
		}

	}

	public class SkipMethodListener implements View.OnClickListener {
		private final ShareChannelType channelType;

		public SkipMethodListener(ShareChannelType channelType) {
			this.channelType = channelType;
		}


		@Override
		public void onClick(View v) {
			if (isIntervalPassed(500)) {
				// MESSAGE skips the network check. Any other channel, when offline, shows a toast
				// and closes the dialog without calling back.
				if (!DeviceTool.isNetworkAvailable() && this.channelType != ShareChannelType.MESSAGE) {
					ToastTool.showStringRes(R.string.network_exception);
					if (isShowing()) {
						dismiss();
					}
					return;
				}
				onChannelClicked(this.channelType);
			}
		}
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	public SharePlatform(Activity activity, ArrayMap<ShareChannelType, ShareContentType> types, IShareClickCallback callback) {
		super(activity, R.style.Daily_datail_windws);
		View shareView = LayoutInflater.from(activity).inflate(R.layout.popup_share_platforms, null);
		this.channelTypes = types;
		// Heights are in dp: 271 by default and 200 when fewer than 4 channels are given. For
		// example, 3 channels at density 2.0 give 400 px; a null map keeps 271.
		float height = 271;
		if (types != null) {
			if ((types.size() < 4)) {
				height = 200;
			}
		}
		int heightPix = (int) (height * activity.getResources().getDisplayMetrics().density);
		int screenWidth = DeviceTool.getScreenWidth();
		// In portrait the width is the screen width minus 15 dp, e.g. 1080 px at density 3.0 gives
		// 1035. Landscape uses a fixed 412 dp instead.
		int shareWidth = screenWidth - (int) (15 * activity.getResources().getDisplayMetrics().density);
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//横屏
			shareWidth = DeviceTool.dpToPx(412.0F);
		}
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(shareWidth, heightPix);
		setContentView(shareView, params);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		// gridView must be assigned before initShareTypes, which sets the adapter on it.
		gridView = (GridView) shareView.findViewById(R.id.gv_share);
		this.callback = callback;
		initShareTypes();
	}

	public interface IShareClickCallback {
		void onShareClick(ShareChannelType channelType);
	}

}
