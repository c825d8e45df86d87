/*
 * Fills a list of avatars with one of three row layouts chosen by ITEM_TYPE. getView inflates a
 * layout only when no recycled row is given, stores its child views in an AvatarViewHolder kept as
 * the row's tag, and then binds the avatar at that position: cover image, name, formatted use
 * count, download progress and per-type extras such as tag labels, rank arrows or the local delete
 * controls. Row buttons carry their position or voice id as view tags, so the shared click
 * listener and the voice trial handler can find the item. AvatarStateControl is applied last to
 * set the view state from the avatar. For local avatars the badge click logic keeps at most one
 * expanded row, whose delete button is shown, in expandedHolders; editMode enables or disables row
 * controls on the next bind.
 */
package com.dradenix.mjweather.assshop.adapter.avatar;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.mjad.avatar.data.AVATAR_STATUS;
import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.control.AvatarStateControl;
import com.dradenix.mjweather.assshop.data.avatar.AvatarViewHolder;
import com.dradenix.mjweather.assshop.data.enumdata.ITEM_TYPE;
import com.dradenix.mjweather.assshop.view.RoundProgressBar;
import com.dradenix.mjweather.assshop.view.TopRightTextView;
import com.dradenix.mjweather.assshop.voice.task.TrailVoiceDownTask;
import com.dradenix.mjweather.assshop.weather.WeatherAvatarUtil;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.thread.ThreadType;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 虚拟形象商店的adapter，通过传入不同的item type来获得不同的item view，实现对应不同的item的需求
 */
public class AvatarShopAdapter extends BaseAdapter {

	private List<AvatarInfo> avatars;
	private Context context;
	private ITEM_TYPE itemType;
	private boolean editMode;
	private View.OnClickListener clickListener;
	/**
	 * The position read from the tag of the badge tapped last.
	 */
	private Integer selectedPosition = -1;
	/**
	 * Keyed by position; the badge click logic never leaves more than one entry.
	 */
	private HashMap<Integer, AvatarViewHolder> expandedHolders = new HashMap<Integer, AvatarViewHolder>();
	private RotateAnimation expandAnimation, collapseAnimation;

	/**
	 * Trial URLs already handed to a download task by this adapter, so scrolling back over a row
	 * does not start a second download.
	 */
	private ArrayList<String> trialUrls = new ArrayList<String>();

	/**
	 * @param itemType 根据不同的item type获取不同的view
	 * @param clickListener 监听器
	 */
	public AvatarShopAdapter(Context context, ITEM_TYPE itemType, List<AvatarInfo> avatars, View.OnClickListener clickListener) {
		this.context = context;
		this.itemType = itemType;
		this.avatars = avatars;
		this.clickListener = clickListener;
		initAnimations();
	}

	/**
	 * Values up to 9999 are shown as they are; larger ones are shown in units of ten thousand with
	 * a suffix string. Example: 20000 gives "2" plus the suffix, and 12345 gives 1.2345, rounded
	 * half-up to one decimal, "1.2" plus the suffix.
	 */
	private String formatCount(long number) {
		String result = "";
		if (number <= 9999) {
			result = String.valueOf(number);
		} else {
			// Exact multiples take the integer path, so 20000 shows as "2" rather than "2.0".
			if (number % 10000 == 0) {
				result = String.valueOf(number / 10000) + DeviceTool.getStringById(R.string.feed_detail_praise_total_wan);
			} else {
				result = String.valueOf(new BigDecimal(number / 10000.0F).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue())
						+ DeviceTool.getStringById(R.string.feed_detail_praise_total_wan);
			}
		}
		return result;
	}

	/**
	 * 初始化右边向下按钮旋转的动画
	 */
	private void initAnimations() {
		// 顺时针旋转90度，展开删除bar
		expandAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		expandAnimation.setDuration(300);
		// Fill-after keeps the icon at its rotated angle once the animation ends, until
		// clearAnimation is called.
		expandAnimation.setFillAfter(true);

		// 逆时针转0度，收回删除bar
		collapseAnimation = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		collapseAnimation.setDuration(300);
		collapseAnimation.setFillAfter(true);


	}

	/**
	 * 根据形象的状态设置item的view
	 */
	private void applyViewState(AvatarViewHolder holder, AvatarInfo avatarInfo) {
		// A new control is built for each bind, from the current avatar.
		AvatarStateControl control = new AvatarStateControl(avatarInfo, context);
		control.setViewState(holder);
	}

	public boolean isEditMode() {
		return editMode;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows.
		return (avatars == null) ? 0 : avatars.size();
	}

	@Override
	public long getItemId(int i) {
		// The position serves as the id.
		return i;
	}

	@Override
	public Object getItem(int i) {
		if (avatars == null) {
			return null;
		} else if (i >= 0 && i < avatars.size()) {
			return avatars.get(i);
		} else {
			return null;
		}
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		View view = null;
		AvatarViewHolder holder = null;
		if (convertView == null) {
			// 若convertView为空，则生成item view
			holder = new AvatarViewHolder();
			// The layout is fixed for the holder's lifetime, so one adapter instance only ever
			// shows one itemType.
			switch (itemType) {
				case OFFIC_AVATAR:
					view = LayoutInflater.from(context).inflate(R.layout.item_avatar_shop_mo, parent, false);
					holder.tagText = (TextView) view.findViewById(R.id.tv_avatar_recommend);
					holder.coverImage = (ImageView) view.findViewById(R.id.iv_avs_icon);
					break;
				case STAR_AVATAR:
					view = LayoutInflater.from(context).inflate(R.layout.item_avatar_shop_star, parent, false);
					holder.descText = (TextView) view.findViewById(R.id.tv_rank_num);
					holder.iconImage = (ImageView) view.findViewById(R.id.iv_rank_arrow);
					holder.coverImage = (ImageView) view.findViewById(R.id.iv_avs_icon);
					holder.previewImage = (ImageView) view.findViewById(R.id.iv_avatar_line);
					break;
				case LOCAL_AVATAR:
					view = LayoutInflater.from(context).inflate(R.layout.item_avatar_shop_set, parent, false);
					holder.coverImage = (ImageView) view.findViewById(R.id.iv_avs_icon);
					holder.badgeImage = (ImageView) view.findViewById(R.id.iv_delete_handle);
					holder.useCountText = (TextView) view.findViewById(R.id.item_delete_button);
					holder.bottomLayout = (RelativeLayout) view.findViewById(R.id.rl_delete_botom);
					// The listener is tied to this holder rather than to an avatar, so it acts on
					// whatever row is bound now and reads the position from the badge's tag.
					final AvatarViewHolder holderRef = holder;
					holder.badgeImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//点击图标显示/隐藏删除按钮
							selectedPosition = (Integer) v.getTag();
							// Tapping the expanded row collapses it: the delete button is hidden,
							// the bottom layout shown and the icon rotated back.
							if (expandedHolders.get(selectedPosition) != null) {
								//如果已经展开了，则隐藏，并且隐藏删除按钮
								holderRef.useCountText.setVisibility(View.GONE);
								holderRef.bottomLayout.setVisibility(View.VISIBLE);
								holderRef.badgeImage.clearAnimation();
								holderRef.badgeImage.startAnimation(collapseAnimation);
								expandedHolders.remove(selectedPosition);
							} else {
								// If nothing is expanded, this row expands: the bottom layout is
								// hidden, the delete button shown and the icon rotated 90 degrees.
								if (expandedHolders.isEmpty()) {
									//没有展开，则显示删除按钮
									holderRef.bottomLayout.setVisibility(View.INVISIBLE);
									holderRef.useCountText.setVisibility(View.VISIBLE);
									holderRef.badgeImage.clearAnimation();
									holderRef.badgeImage.startAnimation(expandAnimation);
									expandedHolders.put(selectedPosition, holderRef);
								} else {
									//其他item展开了，则将其它item收起来，展开当前的
									Integer key = expandedHolders.keySet().iterator().next();
									// Another row is expanded, so it is collapsed through its
									// stored holder and the map is cleared before this row
									// expands.
									AvatarViewHolder holder = expandedHolders.get(key);
									holder.useCountText.setVisibility(View.GONE);
									holder.bottomLayout.setVisibility(View.VISIBLE);
									holder.badgeImage.clearAnimation();
									holder.badgeImage.startAnimation(collapseAnimation);
									expandedHolders.clear();

									//展开删除按钮
									holderRef.bottomLayout.setVisibility(View.INVISIBLE);
									holderRef.useCountText.setVisibility(View.VISIBLE);
									holderRef.badgeImage.clearAnimation();
									holderRef.badgeImage.startAnimation(expandAnimation);
									expandedHolders.put(selectedPosition, holderRef);
								}
							}
						}
					});
					// In this layout useCountText is the delete button; clicks go to the shared
					// listener, which can read the position from its tag.
					holder.useCountText.setOnClickListener(clickListener);
					break;
				default:
					view = LayoutInflater.from(context).inflate(R.layout.item_avatar_shop_mo, parent, false);
					holder.tagText = (TextView) view.findViewById(R.id.tv_avatar_recommend);
					holder.coverImage = (ImageView) view.findViewById(R.id.iv_avs_icon);
					break;
			}
			// These views exist in every layout, so they are looked up after the switch.
			holder.moreText = (TopRightTextView) view.findViewById(R.id.tv_avatar_name);
			holder.titleText = (TextView) view.findViewById(R.id.tv_avatar_use_num);
			holder.voiceTrialView = (ImageView) view.findViewById(R.id.iv_voice_trial);
			holder.statusButton = (TextView) view.findViewById(R.id.tv_avatar_download);
			holder.progressBar = (RoundProgressBar) view.findViewById(R.id.rpb_round_progress);
			// With a maximum of 1000, avatarInfo.progress is read on a 0 to 1000 scale.
			holder.progressBar.setMax(1000);
			holder.downloadLayout = (FrameLayout) view.findViewById(R.id.ll_avatar_downlad);
			final AvatarViewHolder holderRef = holder;
			holder.voiceTrialView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The tag holds the voice id set at bind time, not the row position.
					int voiceId = (Integer) view.getTag();
					EventManager.getInstance().logEventWithParams(EVENT_TAG.VOICE_TRY_CLICK, String.valueOf(voiceId));
					// Sets the trial animation and icon before playing, so playback on this view
					// uses the shop's trial drawables.
					WeatherAvatarUtil.getInstance().setBroadcastingAnim(R.drawable.voice_shop_trail_anim);
					WeatherAvatarUtil.getInstance().setVoiceIcon(R.drawable.voice_shop_trail_selector);
					WeatherAvatarUtil.getInstance().playVoice(voiceId, holderRef.voiceTrialView);
				}
			});
			// Both views share the listener, and their tags hold the row position.
			holder.downloadLayout.setOnClickListener(clickListener);
			holder.statusButton.setOnClickListener(clickListener);
			view.setTag(holder);
		} else {
			// 若convertView为不为空，可以拿来复用
			view = convertView;
			// A recycled row reuses the holder and listeners created when it was inflated.
			holder = (AvatarViewHolder) view.getTag();
		}
		//数据绑定
		AvatarInfo avatarInfo = avatars.get(i);
		if (avatarInfo != null) {
			//自动下载试听语音
			if (!avatarInfo.getStat().isTrailMP3Cached() && !TextUtils.isEmpty(avatarInfo.trialUrl) && !trialUrls.contains(avatarInfo.trialUrl)) {
				new TrailVoiceDownTask(avatarInfo).execute(ThreadType.IO_THREAD, new Void[0]);
				trialUrls.add(avatarInfo.trialUrl);
			}
			// While downloading, the progress ring is shown with the current value; otherwise it
			// is hidden. The status button is hidden in both cases.
			if (AVATAR_STATUS.AVATAR_STATE_DOWNLOADING == avatarInfo.status) {
				holder.statusButton.setVisibility(View.GONE);
				holder.downloadLayout.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(avatarInfo.progress);
			} else {
				holder.progressBar.setVisibility(View.GONE);
				holder.statusButton.setVisibility(View.GONE);
				holder.downloadLayout.setVisibility(View.VISIBLE);
			}
			// Loads the cover asynchronously into the recycled image view.
			Picasso.with(context).load(avatarInfo.faceurl).into(holder.coverImage);
			holder.moreText.setText(avatarInfo.name);
			switch (itemType) {
				case OFFIC_AVATAR:
					// isNew toggles the top-right marker on the name.
					if (avatarInfo.isNew) {
						holder.moreText.setTopRightVisibility(true);
					} else {
						holder.moreText.setTopRightVisibility(false);
					}
					if (holder.tagText != null) {
						// The ad sign overrides the type label; otherwise type 0 gets the official
						// label, 1 the recommend label, and any other value the star label.
						if (avatarInfo.isShowAdSign) {
							holder.tagText.setBackgroundResource(R.drawable.avs_mo_recommend);
							holder.tagText.setText(R.string.avatar_replace_recommend);
						} else {
							if (avatarInfo.type == 0) {
								holder.tagText.setBackgroundResource(R.drawable.avs_mo_official);
								holder.tagText.setText(R.string.avatar_offic);
							} else if (avatarInfo.type == 1) {
								holder.tagText.setBackgroundResource(R.drawable.avs_mo_recommend);
								holder.tagText.setText(R.string.avatar_recommend);
							} else {
								holder.tagText.setBackgroundResource(R.drawable.voice_shop_star_back);
								holder.tagText.setText(R.string.star_recommend);
							}
						}
					}
					break;
				case STAR_AVATAR:
					if (avatarInfo.isNew) {
						holder.moreText.setTopRightVisibility(true);
					} else {
						holder.moreText.setTopRightVisibility(false);
					}
					if (holder.descText != null) {
						// The rank shown is position plus one, and positions 0 to 2 (ranks 1 to 3)
						// get the highlight color.
						holder.descText.setText(String.valueOf(i + 1));
						if (i < 3) {
							holder.descText.setTextColor(DeviceTool.getColorById(R.color.avatar_rank_color));
						} else {
							holder.descText.setTextColor(DeviceTool.getColorById(R.color.common_black_text));
						}
					}
					if (holder.iconImage != null) {
						// rankDetail 1 shows up and 2 shows down; 3 and any other value show flat.
						if (avatarInfo.rankDetail == 1) {
							holder.iconImage.setImageResource(R.drawable.avatar_up);
						} else if (avatarInfo.rankDetail == 2) {
							holder.iconImage.setImageResource(R.drawable.avatar_down);
						} else if (avatarInfo.rankDetail == 3) {
							holder.iconImage.setImageResource(R.drawable.avatar_flat);
						} else {
							holder.iconImage.setImageResource(R.drawable.avatar_flat);
						}
					}
					if (holder.previewImage != null) {
						// The last row hides this line view.
						if (i == avatars.size() - 1) {
							holder.previewImage.setVisibility(View.GONE);
						} else {
							holder.previewImage.setVisibility(View.VISIBLE);
						}
					}
					break;
				case LOCAL_AVATAR:
					// In edit mode the download, status and voice controls are disabled, so taps
					// in the row reach only the badge and delete button.
					if (editMode) {
						holder.downloadLayout.setEnabled(false);
						holder.statusButton.setEnabled(false);
						holder.voiceTrialView.setEnabled(false);
					} else {
						holder.downloadLayout.setEnabled(true);
						holder.statusButton.setEnabled(true);
						holder.voiceTrialView.setEnabled(true);
					}
					// The avatar with id 8 never shows the badge, even in edit mode, so it cannot
					// be expanded.
					if (avatarInfo.id == 8) {
						holder.badgeImage.clearAnimation();
						holder.badgeImage.setVisibility(View.GONE);
						holder.useCountText.setVisibility(View.GONE);
						holder.bottomLayout.setVisibility(View.VISIBLE);
					} else {
						// Each rebind resets the row to collapsed: the animation is cleared and
						// the delete button hidden, whatever expandedHolders still holds.
						if (editMode) {
							holder.badgeImage.clearAnimation();
							holder.badgeImage.setVisibility(View.VISIBLE);
							holder.useCountText.setVisibility(View.GONE);
							holder.bottomLayout.setVisibility(View.VISIBLE);
						} else {//未处于编辑模式
							holder.badgeImage.clearAnimation();
							holder.badgeImage.setVisibility(View.GONE);
							holder.badgeImage.clearAnimation();
							holder.useCountText.setVisibility(View.GONE);
							holder.bottomLayout.setVisibility(View.VISIBLE);
						}
					}
					// The badge and delete button tags give the click handlers the row position.
					holder.badgeImage.setTag(i);
					holder.useCountText.setTag(i);
					break;
				default:
					break;
			}
			// The cover's tag holds the image URL.
			holder.coverImage.setTag(avatarInfo.faceurl);
			holder.downloadLayout.setTag(i);
			holder.statusButton.setTag(i);
			holder.voiceTrialView.setTag(avatarInfo.voiceId);
			// Runs after all per-type binding, so any changes it makes to the holder come last.
			applyViewState(holder, avatarInfo);
			// Example: useNum 12345 shows "1.2", then the ten-thousand suffix, then the use
			// string.
			holder.titleText.setText(formatCount(avatarInfo.useNum) + DeviceTool.getStringById(R.string.avatar_use));
		}
		return view;
	}


	/**
	 * Forgets the expanded row without touching any views; the rows return to collapsed only when
	 * they are bound again.
	 */
	public void clearExpandedHolders() {
		if (expandedHolders != null) {
			expandedHolders.clear();
		}
	}

	public void setEditMode(boolean editMode) {
		// Takes effect only when rows are bound again, for example after notifyDataSetChanged.
		this.editMode = editMode;
	}

}
