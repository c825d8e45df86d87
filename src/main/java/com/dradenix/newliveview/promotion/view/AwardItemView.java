/*
 * Shows one promotion prize as a single focusable, clickable card. The constructor inflates the
 * layout and caches its image and two text views, and bindAward fills them from an award entry.
 */
package com.dradenix.newliveview.promotion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dradenix.http.snsforum.entity.PromotionDetailResult;
import com.dradenix.newliveview.R;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;

public class AwardItemView extends FrameLayout
{
	private TextView titleView;
	private TextView levelView;
	private ImageView awardImage;

	private Context context;

	public AwardItemView(Context context) {
		this(context, null);
	}

	public AwardItemView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AwardItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		this.context = context;

		setFocusable(true);
		setClickable(true);
		// Blocking descendant focus keeps focus on the whole card rather than on its inner views.
		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		setPadding(0, DeviceTool.dpToPx(10), 0, 0);

		inflate(context, R.layout.view_promotion_award, this);

		awardImage = findViewById(R.id.iv_award);
		titleView = findViewById(R.id.tv_award);
		levelView = findViewById(R.id.tv_level);
	}

	public void bindAward(PromotionDetailResult.Award award) {

		// A null award leaves the previous content in place.
		if(award != null) {

			titleView.setText(award.title);
			levelView.setText(award.level);

			// Loads the award picture at a 113 by 75 dp target size, with the shared default image
			// as placeholder.
			ImageUtils.loadImage(context, award.url, awardImage, DeviceTool.dpToPx(113), DeviceTool.dpToPx(75), ImageUtils.getDefaultImageRes());
		}
	}
}
