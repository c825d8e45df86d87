/*
 * Configures the four hot spots of the 4x2 widget, each saved in SkinShopPref under ST_4x2 and one
 * of LEFT, RIGHT, BOTTOM_RIGHT and BOTTOM_LEFT. setupPreviewLayout inflates the preview, keeps the
 * four corner radios in checkArray and fills each corner label through a refresh method that first
 * rewrites a stored huangli|huangli value into that corner's own default action. Tapping a corner
 * radio checks only that one and preselects its stored value in the app list, falling back to a
 * per-corner item for default|default. onItemClick then writes the chosen name and action to
 * whichever corner is checked.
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
 * 4*2热区设置
 * 
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class Widget4X2HotAreaFragment extends WidgetHotAreaBaseFragment implements View.OnClickListener {

	/**
	 * Corner selectors; checkRadioButton keeps at most one checked, and that one decides which
	 * corner onItemClick writes to.
	 */
	private RadioButton leftTopButton, rightTopButton, rightBottomButton, leftBottomButton;
	private TextView leftTopText, rightTopText, rightBottomText, leftBottomText;
	/**
	 * The same four buttons in the order left-top, right-top, right-bottom, left-bottom.
	 */
	private RadioButton[] checkArray;
	private ImageView leftCenterImage;
	private ImageView lockImage;

	/**
	 * Inflated without a parent, so match_parent params are set before adding; the four refresh
	 * calls come last because each writes straight into a label found just above.
	 */
	private void addPreview(LinearLayout container) {
		FrameLayout mLinearLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.hotarea_preview_4x2, null);
		mLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		container.addView(mLinearLayout);
		lockImage = (ImageView) mLinearLayout.findViewById(R.id.image_4x2_lock_b);
		leftTopButton = (RadioButton) mLinearLayout.findViewById(R.id.radio_left_top);
		leftTopButton.setOnClickListener(this);
		rightTopButton = (RadioButton) mLinearLayout.findViewById(R.id.radio_right_top);
		rightTopButton.setOnClickListener(this);
		rightBottomButton = (RadioButton) mLinearLayout.findViewById(R.id.radio_right_bottom);
		rightBottomButton.setOnClickListener(this);
		leftBottomButton = (RadioButton) mLinearLayout.findViewById(R.id.radio_left_bottom);
		leftBottomButton.setOnClickListener(this);
		leftCenterImage = (ImageView) mLinearLayout.findViewById(R.id.imageview_left_center);
		leftCenterImage.setOnClickListener(this);
		checkArray = new RadioButton[] { leftTopButton, rightTopButton, rightBottomButton, leftBottomButton };
		leftTopText = (TextView) mLinearLayout.findViewById(R.id.text_left_top);
		rightTopText = (TextView) mLinearLayout.findViewById(R.id.text_right_top);
		rightBottomText = (TextView) mLinearLayout.findViewById(R.id.text_right_bottom);
		leftBottomText = (TextView) mLinearLayout.findViewById(R.id.text_left_bottom);
		refreshLeftTopText();
		refreshRightTopText();
		refreshBottomRightText();
		refreshBottomLeftText();

	}

	/**
	 * Bottom-left corner: a huangli|huangli value becomes the "change" event named
	 * custom_app_change_city, and default|default or the name 九宫格 both show that label, otherwise
	 * the saved name is shown.
	 */
	private void refreshBottomLeftText() {
		SkinShopPref preference = SkinShopPref.getInstance();
		EWidgetSize size42 = EWidgetSize.ST_4x2;
		EHotspotPosition leftBottom = EHotspotPosition.BOTTOM_LEFT;
		String hotspotValue = preference.getHotspotValue(size42, leftBottom);
		if (hotspotValue.equals("huangli|huangli")) {
			AWCustomAction action = new AWCustomAction(AWCustomAction.EActionTYPE.TYPE_EVENT, "change");
			preference.saveHotspotAction(size42, leftBottom, action);
			preference.saveHotspotName(getString(R.string.custom_app_change_city), size42, leftBottom);
		}
		String text = null;
		if (preference.getHotspotValue(size42, leftBottom).equals("default|default")) {
			text = getString(R.string.custom_app_change_city);
		} else {
			text = preference.getHotspotName(size42, leftBottom);
		}
		leftBottomText.setText(text);
		if ("九宫格".equals(text)) {
			leftBottomText.setText(getString(R.string.custom_app_change_city));
		} else {
			leftBottomText.setText(text);
		}
	}

	/**
	 * Bottom-right corner, same steps as the bottom-left one but with the "refresh" event and the
	 * custom_app_update_weather label.
	 */
	private void refreshBottomRightText() {
		SkinShopPref preference = SkinShopPref.getInstance();
		EWidgetSize size42 = EWidgetSize.ST_4x2;
		EHotspotPosition rightBottom = EHotspotPosition.BOTTOM_RIGHT;
		String hotspotValue = preference.getHotspotValue(size42, rightBottom);
		if (hotspotValue.equals("huangli|huangli")) {
			AWCustomAction action = new AWCustomAction(AWCustomAction.EActionTYPE.TYPE_EVENT, "refresh");
			preference.saveHotspotAction(size42, rightBottom, action);
			preference.saveHotspotName(getString(R.string.custom_app_update_weather), size42, rightBottom);
		}
		String text = null;
		if (preference.getHotspotValue(size42, rightBottom).equals("default|default")) {
			text = getString(R.string.custom_app_update_weather);
		} else {
			text = preference.getHotspotName(size42, rightBottom);
		}
		if ("九宫格".equals(text)) {
			rightBottomText.setText(getString(R.string.custom_app_update_weather));
		} else {
			rightBottomText.setText(text);
		}
	}

	/**
	 * Keeps the selection exclusive by hand: the tapped view is checked and the other three
	 * cleared, matched by identity.
	 */
	private void checkRadioButton(View radio) {
		for (RadioButton button : checkArray) {
			if (button == radio) {
				button.setChecked(true);
			} else {
				button.setChecked(false);
			}
		}
	}

	/**
	 * Left-top corner, stored under LEFT: a huangli|huangli value becomes the phone_clock app
	 * action named custom_app_clock. Unlike the other corners it guards against a null label, and
	 * its default|default text comes from custom_voice_clock while 九宫格 maps to custom_app_clock.
	 */
	private void refreshLeftTopText() {
		if (leftTopText != null) {
			SkinShopPref preference = SkinShopPref.getInstance();
			EWidgetSize size42 = EWidgetSize.ST_4x2;
			EHotspotPosition leftTop = EHotspotPosition.LEFT;
			String hotspotValue2 = preference.getHotspotValue(size42, leftTop);
			if (hotspotValue2.equals("huangli|huangli")) {
				AWCustomAction action = new AWCustomAction(AWCustomAction.EActionTYPE.TYPE_APP, "phone_clock|phone_clock");
				SkinShopPref.getInstance().saveHotspotAction(size42, leftTop, action);
				SkinShopPref.getInstance().saveHotspotName(getString(R.string.custom_app_clock), size42, leftTop);
			}
			String text = null;
			if (SkinShopPref.getInstance().getHotspotValue(size42, leftTop).equals("default|default")) {
				text = getString(R.string.custom_voice_clock);
			} else {
				text = SkinShopPref.getInstance().getHotspotName(size42, leftTop);
			}
			if ("九宫格".equals(text)) {
				leftTopText.setText(getString(R.string.custom_app_clock));
			} else {
				leftTopText.setText(text);
			}
		}
	}

	/**
	 * Right-top corner, stored under RIGHT: a huangli|huangli value becomes the phone_calendar app
	 * action, and custom_app_calendar labels it, default|default and 九宫格 alike.
	 */
	private void refreshRightTopText() {
		SkinShopPref preference = SkinShopPref.getInstance();
		EWidgetSize size42 = EWidgetSize.ST_4x2;
		EHotspotPosition rightTop = EHotspotPosition.RIGHT;
		String hotspotValue2 = preference.getHotspotValue(size42, rightTop);
		if (hotspotValue2.equals("huangli|huangli")) {
			AWCustomAction action = new AWCustomAction(AWCustomAction.EActionTYPE.TYPE_APP, "phone_calendar|phone_calendar");
			SkinShopPref.getInstance().saveHotspotAction(size42, rightTop, action);
			SkinShopPref.getInstance().saveHotspotName(getString(R.string.custom_app_calendar), size42, rightTop);
		}
		String text = null;
		if (SkinShopPref.getInstance().getHotspotValue(size42, rightTop).equals("default|default")) {
			text = getString(R.string.custom_app_calendar);
		} else {
			text = SkinShopPref.getInstance().getHotspotName(size42, rightTop);
		}
		if ("九宫格".equals(text)) {
			rightTopText.setText(getString(R.string.custom_app_calendar));
		} else {
			rightTopText.setText(text);
		}
	}

	@Override
	protected void setupPreviewLayout(LinearLayout container) {
		addPreview(container);
	}

	@Override
	public void showAppNames(CharSequence[] itemNames) {
		super.showAppNames(itemNames);
		SkinShopPref preference = SkinShopPref.getInstance();
		// Only the LEFT slot is read here, and its VoiceAlarm|VoiceAlarm fallback matches the
		// left-top branch of onClick.
		String itemValue = preference.getHotspotValue(EWidgetSize.ST_4x2, EHotspotPosition.LEFT);
		if (itemValue.equals("default|default")) // 这个是进入app列表里默认选中项（默认是点击左上角热区进入的）
			itemValue = "VoiceAlarm|VoiceAlarm";
		selectAppItem(itemValue);
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	protected void setupHotAreaLayouts(LinearLayout hotAreasLayout1, LinearLayout hotAreasLayout2) {
		// 设置热区布局比例
		LinearLayout.LayoutParams firstRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 3);
		LinearLayout.LayoutParams secondRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 4);
		// The first row gets weight 3 and the second weight 4, both with match_parent sizes.
		hotAreasLayout1.setLayoutParams(firstRowParams);
		hotAreasLayout2.setLayoutParams(secondRowParams);
	}

	@Override
	public void onClick(View v) {
		// Drops the tap when Util.isClickIntervalPassed() returns false, before any radio state
		// changes.
		if (!Util.isClickIntervalPassed()) {
			return;
		}
		int viewId = v.getId();
		// Each corner branch checks its radio, reads that corner's stored value and preselects it,
		// substituting the corner's own item for default|default; e.g. a right-bottom tap with
		// default|default preselects updatenow|updatenow.
		if (viewId == R.id.radio_left_top) {
			checkRadioButton(v);
			EHotspotPosition left = EHotspotPosition.LEFT;
			EWidgetSize size42 = EWidgetSize.ST_4x2;
			SkinShopPref preference = SkinShopPref.getInstance();
			String itemValue = preference.getHotspotValue(size42, left);
			if (itemValue.equals("default|default")) // 这个是进入app列表里默认选中项
				itemValue = "VoiceAlarm|VoiceAlarm";
			selectAppItem(itemValue);
		} else if (viewId == R.id.radio_right_top) {
			checkRadioButton(v);
			EHotspotPosition right = EHotspotPosition.RIGHT;
			EWidgetSize size42 = EWidgetSize.ST_4x2;
			SkinShopPref preference = SkinShopPref.getInstance();
			String itemValue = preference.getHotspotValue(size42, right);
			if (itemValue.equals("default|default")) // 这个是进入app列表里默认选中项
				itemValue = "phone_calendar|phone_calendar";
			selectAppItem(itemValue);
		} else if (viewId == R.id.radio_right_bottom) {
			checkRadioButton(v);
			EHotspotPosition bottomRight = EHotspotPosition.BOTTOM_RIGHT;
			EWidgetSize size42 = EWidgetSize.ST_4x2;
			SkinShopPref preference = SkinShopPref.getInstance();
			String itemValue = preference.getHotspotValue(size42, bottomRight);
			if (itemValue.equals("default|default")) // 这个是进入app列表里默认选中项
				itemValue = "updatenow|updatenow";
			selectAppItem(itemValue);
		} else if (viewId == R.id.radio_left_bottom) {
			checkRadioButton(v);
			EHotspotPosition bottomLeft = EHotspotPosition.BOTTOM_LEFT;
			EWidgetSize size42 = EWidgetSize.ST_4x2;
			SkinShopPref preference = SkinShopPref.getInstance();
			String itemValue = preference.getHotspotValue(size42, bottomLeft);
			if (itemValue.equals("default|default")) // 这个是进入app列表里默认选中项
				itemValue = "changecity|changecity";
			selectAppItem(itemValue);
		} else if (viewId == R.id.imageview_left_center) {
			// The center image only shakes the lock and leaves the radio selection unchanged.
			shakeView(lockImage);
		}

	}

	/**
	 * 4x2下方的apps列表触发的动作
	 * 
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The name is trimmed, so surrounding spaces cannot spoil the custom_app_default
		// comparison below.
		String appName = settingActivity.getAppNameList()[position].toString().trim();
		String itemValue = (String) settingActivity.getAppPackageList()[position];
		SkinShopPref preference = SkinShopPref.getInstance();
		AWCustomAction action = null;
		// The action is built once from the item value, the same way for every corner: the two
		// pseudo-entries become TYPE_EVENT actions, anything else a TYPE_APP action with the
		// value.
		if ("updatenow|updatenow".equals(itemValue)) { // 刷新天气
			action = new AWCustomAction(AWCustomAction.EActionTYPE.TYPE_EVENT, "refresh");
		} else if ("changecity|changecity".equals(itemValue)) { // 换城市
			action = new AWCustomAction(AWCustomAction.EActionTYPE.TYPE_EVENT, "change");
		} else
			action = new AWCustomAction(AWCustomAction.EActionTYPE.TYPE_APP, itemValue);
		// The checked radio picks the target corner; if none is checked, nothing is shown or
		// saved. The default entry is saved under that corner's own label, e.g. right-top stores
		// custom_app_calendar.
		if (leftTopButton.isChecked()) { // 左上角
			if (appName.equals(getString(R.string.custom_app_default))) {
				appName = getString(R.string.custom_app_clock);
			}
			leftTopText.setText(appName);
			EWidgetSize size42 = EWidgetSize.ST_4x2;
			EHotspotPosition left = EHotspotPosition.LEFT;
			preference.saveHotspotName(appName, size42, left);
			preference.saveHotspotAction(size42, left, action);
		} else if (rightTopButton.isChecked()) { // 右上角
			if (appName.equals(getString(R.string.custom_app_default))) {
				appName = getString(R.string.custom_app_calendar);
			}
			rightTopText.setText(appName);
			EWidgetSize size42 = EWidgetSize.ST_4x2;
			EHotspotPosition right = EHotspotPosition.RIGHT;
			preference.saveHotspotName(appName, size42, right);
			preference.saveHotspotAction(size42, right, action);
		} else if (rightBottomButton.isChecked()) { // 右下角
			if (appName.equals(getString(R.string.custom_app_default))) {
				appName = getString(R.string.custom_app_update_weather);
			}
			rightBottomText.setText(appName);
			EWidgetSize size42 = EWidgetSize.ST_4x2;
			EHotspotPosition bottomRight = EHotspotPosition.BOTTOM_RIGHT;
			preference.saveHotspotName(appName, size42, bottomRight);
			preference.saveHotspotAction(size42, bottomRight, action);
		} else if (leftBottomButton.isChecked()) { // 左下角
			if (appName.equals(getString(R.string.custom_app_default))) {
				appName = getString(R.string.custom_app_change_city);
			}
			leftBottomText.setText(appName);
			EWidgetSize size42 = EWidgetSize.ST_4x2;
			EHotspotPosition bottomLeft = EHotspotPosition.BOTTOM_LEFT;
			preference.saveHotspotName(appName, size42, bottomLeft);
			preference.saveHotspotAction(size42, bottomLeft, action);
		}
	}

}
