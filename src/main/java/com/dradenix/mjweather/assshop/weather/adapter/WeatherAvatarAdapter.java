/*
 * Feeds a RecyclerView of avatar choices from an AvatarSuitInfo, and adds a trailing "more" tile
 * when the suit has hasMore set. Each bind builds a WeatherAvatarStateControl for the avatar,
 * which picks a state object, binds it to the holder and draws it. A tap builds a fresh control
 * and hands the click to its state. After a download or selection, states call back into
 * updateItemState so that every remembered holder is redrawn and the chosen avatar gets its tick.
 * Holders are remembered per position in holderMap, and items fade and slide in as they first
 * appear.
 */
package com.dradenix.mjweather.assshop.weather.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.circleprogress.SectorProgressView;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.imageview.RoundCornerImageView;
import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjad.avatar.data.AvatarSuitInfo;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.activity.AssistShopActivity;
import com.dradenix.mjweather.assshop.weather.WeatherAvatarUtil;
import com.dradenix.mjweather.assshop.weather.state.WeatherAvatarStateControl;
import com.dradenix.mjweather.weather.avatar.AvatarImageUtil;
import com.dradenix.mjweather.weather.avatar.AvatarView;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class WeatherAvatarAdapter extends RecyclerView.Adapter<WeatherAvatarAdapter.AvatarHolder> {
	public Activity activity;
	private AvatarSuitInfo suitInfo;
	/**
	 * Maps each position to the first holder bound there; updateItemState walks it by keys 0, 1, 2
	 * and so on, so it only reaches positions recorded here.
	 */
	private ArrayMap<Integer, AvatarHolder> holderMap = new ArrayMap<>();
	public AvatarView avatarView;
	private final ImageView previewImage;
	private AvatarHolder lastCreatedHolder;
	/**
	 * Highest position that has started an entry animation; starting at -1 lets position 0 animate
	 * first.
	 */
	private int lastAnimatedPosition = -1;
	/**
	 * Set when any entry animation ends; after that no item animates again, even on later binds.
	 */
	private boolean entryAnimationDone;
    private final AreaInfo areaInfo;
    /**
     * One animation shared by every selection tick: it scales from half to full size around the
     * view's centre over 300 ms.
     */
    private final ScaleAnimation selectAnimation;

    public WeatherAvatarAdapter(Activity activity, AvatarSuitInfo suitInfo, AvatarView avatarView, ImageView previewImage, AreaInfo areaInfo) {
		this.activity = activity;
		this.suitInfo = suitInfo;
		this.avatarView = avatarView;
		this.previewImage = previewImage;
        this.areaInfo = areaInfo;
        selectAnimation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        selectAnimation.setDuration(300);
        holderMap.clear();
		// The global avatar id is seeded from the stored avatar index only when the suit has
		// avatars; a null or empty suit leaves it untouched.
		if (suitInfo != null && suitInfo.avatars != null && !suitInfo.avatars.isEmpty()) {
			int id = AvatarImageUtil.getAvatarIndex();
			WeatherAvatarUtil.getInstance().setAvatarId(id);
		}
	}

	public class AvatarHolder extends RecyclerView.ViewHolder {
		public View root;
		public RoundCornerImageView avatarImage;
		public TextView nameText;
		public TextView newBadge;
		public SectorProgressView progressView;
		public ImageView selectedIcon;

		public AvatarHolder(View itemView) {
			super(itemView);
			root = itemView;
			avatarImage = itemView.findViewById(R.id.iv_avatar);
			nameText = itemView.findViewById(R.id.tv_avatar_name);
			progressView = itemView.findViewById(R.id.spv_round_progress);
			newBadge = itemView.findViewById(R.id.tv_new_avatar);
			selectedIcon = itemView.findViewById(R.id.iv_choiced);
		}
	}

	/**
	 * Binds a real avatar, meaning a position below the avatar count. The tags set here are how
	 * other code finds this item later: the root carries the position for the click listener, the
	 * name text carries the avatar id that updateItemState matches, and the image carries the
	 * state control that updateItemState reuses.
	 */
	private void bindAvatarItem(final AvatarHolder holder, final int position) {
		AvatarInfo info = suitInfo.avatars.get(position);

		RequestCreator creator = Picasso.with(activity).load(info.faceurl);
		creator.placeholder(R.drawable.weather_avatar_icon_placeholder);
		creator.into(holder.avatarImage);
		// Position 0 is labelled with the "current" string instead of its own name.
		if (position == 0) {
			holder.nameText.setText(R.string.weather_avatar_current);
		} else {
			holder.nameText.setText(info.avatarName);
		}
          // A new control is made on every bind; updateState must run before bindView and
          // refreshUI because both use the state it creates.
          WeatherAvatarStateControl stateControl = new WeatherAvatarStateControl(info, areaInfo);
          stateControl.updateState();
		stateControl.bindView(this, holder);
		stateControl.refreshUI();
		holder.root.setTag(position);
		holder.nameText.setTag(info.id);
		holder.avatarImage.setTag(stateControl);
		// Only the first holder bound at a position is kept; a recycled holder bound there later
		// does not replace it.
		if (holderMap.isEmpty() || holderMap.get(position) == null) {
			holderMap.put(position, holder);
		}
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The position is read back from the tag at click time and the status is derived
				// again from the current suitInfo, so the click acts on the current data rather
				// than on what was bound.
				int position = (int) view.getTag();
					if (suitInfo != null && suitInfo.avatars != null && !suitInfo.avatars.isEmpty()) {
					AvatarInfo info1 = suitInfo.avatars.get(position);
                    WeatherAvatarStateControl stateControl1 = new WeatherAvatarStateControl(info1, areaInfo);
                    stateControl1.updateState();
					// Uses the holder that was clicked, which now shows this position.
					stateControl1.bindView(WeatherAvatarAdapter.this, holder);
					stateControl1.performClick(avatarView, previewImage);
				}
			}
		});
		animateItemEntrance(holder, position);
	}
	/**
	 * Only the first bind of a position higher than any already animated fades the item in and
	 * slides it up from 50 dp below. The animations are staggered: position 3 starts after (3 + 1)
	 * * 100 = 400 ms and runs for 500 ms with overshoot. Scrolling back to lower positions does
	 * not replay it.
	 */
	private void animateItemEntrance(AvatarHolder holder, int position) {
		if (entryAnimationDone) {
			return;
		}
		if (position > lastAnimatedPosition) {
			lastAnimatedPosition = position;
			AnimatorSet animatorSet = new AnimatorSet();
			holder.root.setAlpha(0);
			holder.root.setTranslationY(DeviceTool.dpToPx(50));

			ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(holder.root, "alpha", 0f, 1f);
			ObjectAnimator animatorMove = ObjectAnimator.ofFloat(holder.root, "translationY", DeviceTool.dpToPx(50), 0f);
			animatorSet.playTogether(animatorAlpha, animatorMove);
			animatorSet.setStartDelay((position + 1) * 100);
			animatorSet.setInterpolator(new OvershootInterpolator());
			animatorSet.setDuration(500);
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					entryAnimationDone = true;
				}
			});
			animatorSet.start();
		}
	}


	@Override
	public int getItemCount() {
		if (suitInfo != null) {
			if (suitInfo.avatars != null) {
				// one extra item for the "more" entry
				if (suitInfo.hasMore) {
					return suitInfo.avatars.size() + 1;
				}
				return suitInfo.avatars.size();
			}
		}
		return 0;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);

	}

	@Override
	public void onBindViewHolder(AvatarHolder holder, final int position) {
		// Nothing is bound when the suit has no avatars.
		if (suitInfo == null || suitInfo.avatars == null || suitInfo.avatars.isEmpty()) {
			return;
		}

		if (suitInfo.hasMore) {
			// Positions past the last avatar can only be the single extra slot that getItemCount
			// adds for hasMore.
			if (suitInfo.avatars.size() > position) {
				bindAvatarItem(holder, position);
			} else {
				holder.avatarImage.setBackgroundResource(R.drawable.weather_avatar_more_selector);
				holder.avatarImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.weather_avatar_more_selector));
				holder.nameText.setText(R.string.more);
				// This hides the tick that the holder being bound may keep from an avatar it showed.
				holder.selectedIcon.setVisibility(View.GONE);
				holder.root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventManager.getInstance().onEvent(EVENT_TAG.AVATAR_LIST_MORE_CLICK);
						// Opens the shop screen with ITEM_INDEX 1 and finishes this activity,
						// which removes this list from the back stack.
						Intent intent = new Intent(activity,AssistShopActivity.class);
						intent.putExtra("ITEM_INDEX", 1);
						activity.startActivity(intent);
						activity.finish();
					}
				});
				animateItemEntrance(holder, position);
			}
		} else {
			bindAvatarItem(holder, position);
		}
	}

	@Override
	public AvatarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_avatar_suit, parent, false);
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		// Each tile is two-ninths of the portrait screen width, and the division runs first: 1080
		// px gives 1080 / 9 * 2 = 240 px.
		params.width = DeviceTool.getPortraitWidth() / 9 * 2;
		layout.setLayoutParams(params);
		lastCreatedHolder = new AvatarHolder(layout);
		return lastCreatedHolder;
	}

	@Override
	public void onViewAttachedToWindow(AvatarHolder holder) {
		super.onViewAttachedToWindow(holder);
	}

	@Override
	public void onViewDetachedFromWindow(AvatarHolder holder) {
		super.onViewDetachedFromWindow(holder);
	}

	/**
	 * Redraws every remembered holder after a selection or a download. index is an avatar id and
	 * is matched against the id in each name-text tag. The match shows its tick with the pop
	 * animation, a full progress ring (getProgressMax of that id) and white text; every other
	 * holder loses any running tick animation. Each holder's stored state control is re-derived
	 * and redrawn, so statuses follow the newly chosen avatar.
	 */
	public void updateItemState(int index) {
		AvatarHolder holder;
		WeatherAvatarStateControl stateControl;
		for (int i = 0; i < holderMap.size(); i++) {
			holder = holderMap.get(i);
			stateControl = (WeatherAvatarStateControl) holder.avatarImage.getTag();
			if ((int) holder.nameText.getTag() == index) {
				holder.selectedIcon.setVisibility(View.VISIBLE);
				holder.progressView.setVisibility(View.VISIBLE);
				holder.progressView.setProgress(getProgressMax(index));
				holder.nameText.setTextColor(DeviceTool.getColor(R.color.white));
				stateControl.updateState();
				stateControl.bindView(this, holder);
				stateControl.refreshUI();
				holder.selectedIcon.startAnimation(selectAnimation);
			} else {
				holder.selectedIcon.clearAnimation();
				stateControl.updateState();
				stateControl.bindView(this, holder);
				stateControl.refreshUI();
			}
		}
	}

	/**
	 * Replaces the data and reseeds the global avatar id as the constructor does; no notify call
	 * is made here, so callers refresh the list themselves.
	 */
	public void setSuitInfo(AvatarSuitInfo suitInfo) {
		this.suitInfo = suitInfo;
		if (suitInfo != null && suitInfo.avatars != null && !suitInfo.avatars.isEmpty()) {
			int id = AvatarImageUtil.getAvatarIndex();
			WeatherAvatarUtil.getInstance().setAvatarId(id);
		}
	}

	/**
	 * Gives the progress-ring maximum for an avatar id: id 2 gives 1000 and any other id gives
	 * 2000. WeatherAvatarState uses the same value for setMax, so passing it as progress fills the
	 * ring.
	 */
	public static int getProgressMax(int id) {
		int max;
		if (id == 2) {
			max = 1000;
		} else {
			max = 2000;
		}
		return max;
	}
}
