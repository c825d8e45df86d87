/*
 * Configures the single left hot spot of the 4x1 widget, stored in SkinShopPref under ST_4x1 and
 * LEFT. setupPreviewLayout inflates the preview, wires the left image to shake the lock icon,
 * rewrites a stored huangli|huangli value into the phone_clock app action, and labels the spot
 * with its saved name. showAppNames preselects the list entry whose value matches the stored one,
 * and onItemClick saves the chosen name and action back. onItemClick writes to appNameText, so
 * setupPreviewLayout must run before any list item is clicked.
 */
package com.dradenix.skinshop;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dradenix.appwidget.core.EWidgetSize;
import com.dradenix.appwidget.hotspot.AWCustomAction;
import com.dradenix.appwidget.hotspot.EHotspotPosition;
import com.dradenix.skinshop.preference.SkinShopPref;
import com.dradenix.skinshop.util.Util;

/**
 * 4*1热区设置
 * 
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class Widget4X1HotAreaFragment extends WidgetHotAreaBaseFragment implements View.OnClickListener {

	/**
	 * Preview label for the left hot spot's name, found in setupPreviewLayout and updated on each
	 * list pick.
	 */
	private TextView appNameText;
	/**
	 * Shaken when the left preview image is tapped.
	 */
	private ImageView lockImage;

	@Override
	protected void setupPreviewLayout(LinearLayout container) {
		SkinShopPref preference = SkinShopPref.getInstance();
		// Inflated without a parent, so the match_parent params are set by hand before it is added
		// to the container.
		FrameLayout mLinearLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.hotarea_preview_4x1, null);
		mLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		container.addView(mLinearLayout);
		lockImage = (ImageView) mLinearLayout.findViewById(R.id.image_4x1_lock);
		ImageView clockImage = (ImageView) mLinearLayout.findViewById(R.id.imageview_4x1_left);
		RadioButton clockButton = (RadioButton) mLinearLayout.findViewById(R.id.radio_4x1_right);
		clockImage.setOnClickListener(this);
		clockButton.setOnClickListener(this);
		appNameText = (TextView) mLinearLayout.findViewById(R.id.text_4x1_right);
		EWidgetSize size41 = EWidgetSize.ST_4x1;
		EHotspotPosition left = EHotspotPosition.LEFT;
		String hotspotValue = preference.getHotspotValue(size41, left);
		// The replacement is written to preferences at once, so the lookups below and later
		// screens see the clock action and name.
		if (hotspotValue.equals("huangli|huangli")) {
			AWCustomAction action = new AWCustomAction(AWCustomAction.EActionTYPE.TYPE_APP, "phone_clock|phone_clock");
			preference.saveHotspotAction(size41, left, action);
			preference.saveHotspotName(getString(R.string.custom_app_clock), size41, left);
		}
		String appName = preference.getHotspotName(size41, left);
		// The value is read again after the rewrite; default|default or a stored name of 九宫格 both
		// show the clock label instead of the saved name.
		if (preference.getHotspotValue(size41, left).equals("default|default") || "九宫格".equals(appName)) {
			appNameText.setText(getString(R.string.custom_app_clock));
		} else {
			appNameText.setText(appName);
		}

	}

	@Override
	public void showAppNames(CharSequence[] itemNames) {
		super.showAppNames(itemNames);
		EHotspotPosition left = EHotspotPosition.LEFT;
		SkinShopPref preference = SkinShopPref.getInstance();
		String itemValue = preference.getHotspotValue(EWidgetSize.ST_4x1, left);
		// Highlights the list entry whose package value equals the stored LEFT value.
		selectAppItem(itemValue);
	}

	@Override
	protected void setupHotAreaLayouts(LinearLayout bgLayout, LinearLayout hotAreaLayout) {
		// The background layout gets weight 2 and the hot-area layout weight 1, both with
		// match_parent sizes.
		LinearLayout.LayoutParams bgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2);
		LinearLayout.LayoutParams hotAreaParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		bgLayout.setLayoutParams(bgParams);
		hotAreaLayout.setLayoutParams(hotAreaParams);
	}

	@Override
	public void onClick(View v) {
		// Drops the tap when Util.isClickIntervalPassed() returns false.
		if (!Util.isClickIntervalPassed()) {
			return;
		}
		int id = v.getId();
		// Only the left image has a branch; a tap on the radio button passes the interval check
		// and does nothing further.
		if (id == R.id.imageview_4x1_left) {
			shakeView(lockImage);
		}
	}

	/**
	 * 4x1下方的app列表触发的动作
	 * 
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String appName = (String) settingActivity.getAppNameList()[position];
		String itemValue = (String) settingActivity.getAppPackageList()[position];
		// Picking the custom_app_default entry shows and saves the clock label, the same label the
		// preview uses for default|default.
		if (appName.equals(getString(R.string.custom_app_default))) {
			appName = getString(R.string.custom_app_clock);
		}
		appNameText.setText(appName);
		SkinShopPref preference = SkinShopPref.getInstance();
		AWCustomAction action = null;
		EWidgetSize size41 = EWidgetSize.ST_4x1;
		EHotspotPosition left = EHotspotPosition.LEFT;
		preference.saveHotspotName(appName, size41, left);
		// Two entries map to widget events, e.g. updatenow|updatenow becomes a TYPE_EVENT action
		// "refresh"; any other value is saved as a TYPE_APP action carrying the value itself.
		if ("updatenow|updatenow".equals(itemValue)) { // 刷新天气
			action = new AWCustomAction(AWCustomAction.EActionTYPE.TYPE_EVENT, "refresh");
		} else if ("changecity|changecity".equals(itemValue)) { // 换城市
			action = new AWCustomAction(AWCustomAction.EActionTYPE.TYPE_EVENT, "change");
		} else
			action = new AWCustomAction(AWCustomAction.EActionTYPE.TYPE_APP, itemValue);
		// The name was saved above, so name and action are both stored before the click returns.
		SkinShopPref.getInstance().saveHotspotAction(size41, left, action);
	}

}
