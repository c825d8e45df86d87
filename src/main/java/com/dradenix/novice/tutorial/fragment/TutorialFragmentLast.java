/*
 * Final tutorial page with two image buttons and a user-agreement row. It arranges the buttons
 * vertically or horizontally from the system orientation, both at creation and on configuration
 * change. When the host is a TutorialActivity on its first run, or the agreement has not yet been
 * recorded as shown, it reveals a checkbox whose state switches the button images and sets agreed.
 * A button click passes the shared debounce, and only while agreed is true it stores the agreement
 * flag and asks TutorialActivity to open either the main screen or the new-function screen.
 * Tapping the agreement text opens BrowserActivity with a language-specific address.
 */
package com.dradenix.novice.tutorial.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.dradenix.novice.R;
import com.dradenix.novice.preference.UserGuidePrefence;
import com.dradenix.novice.tutorial.TutorialActivity;
import com.dradenix.novice.util.TutorialUtil;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.webview.BrowserActivity;

/**
 * 新手引导
 */
public class TutorialFragmentLast extends TutorialFragmentBase implements View.OnClickListener {

    /**
     * Starts true, so the buttons work when the agreement row is never set up; unchecking the box
     * sets it false and onClick then ignores taps.
     */
    private boolean agreed = true;
    private ImageView mainButton;
    private ImageView newFunctionButton;
    private LinearLayout buttonContainer;
    private CheckBox agreeCheckBox;
    private LinearLayout agreeContainer;
    private TextView agreeText;

    /**
     * Read in setupAgreement to decide whether to show the agreement row, and written in onClick
     * once the user proceeds.
     */
    private UserGuidePrefence userGuidePrefs = new UserGuidePrefence();

    /**
     * buildAgreementUrl joins this prefix and the suffix below around the current language's enum
     * name.
     */
    private String agreementUrlPrefix = "http://www.weather.example/agreement/agreement-zh_";
    private String agreementUrlSuffix = ".html?appshare=0";

    @Override
    public void onSelected() {

    }

    /**
     * Called by OnFragmentPageChangeListener when the user drags while resting on the last page;
     * it currently does nothing.
     */
    public void onLastPageReached() {
        // 已到最后页
    }

    @Override
    public void onDeselected() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the button margins after rotation; before onCreateView the view fields are
        // null and the guard in updateLayoutForOrientation makes this a no-op.
        updateLayoutForOrientation();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial_last, null);
        mainButton = (ImageView) rootView.findViewById(R.id.iv_btn1);
        newFunctionButton = (ImageView) rootView.findViewById(R.id.iv_btn0);
        agreeContainer = (LinearLayout) rootView.findViewById(R.id.ll_moji_agree);
        agreeCheckBox = (CheckBox) rootView.findViewById(R.id.iv_agree_select);
        buttonContainer = (LinearLayout) rootView.findViewById(R.id.tutorial_btn_container);
        // All four views the layout code needs are found above this call, so the first creation
        // already gets the orientation-specific margins.
        updateLayoutForOrientation();
        agreeText = (TextView) rootView.findViewById(R.id.tv_agree);
        newFunctionButton.setOnClickListener(this);
        mainButton.setOnClickListener(this);
        // Must come after agreeText and the other views are assigned, since setupAgreement
        // attaches listeners to them.
        setupAgreement();
        return rootView;
    }

    private void updateLayoutForOrientation() {
        // The null checks cover calls made before the view exists. The casts assume
        // buttonContainer and agreeContainer sit in a RelativeLayout and mainButton in a
        // LinearLayout; any other parent type throws ClassCastException.
        if (buttonContainer != null && buttonContainer.getLayoutParams() != null && mainButton != null && agreeContainer != null) {
            // Reads the system-wide configuration; any orientation other than portrait or
            // landscape leaves every margin unchanged.
            if (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait stacks the buttons, so mainButton is separated by a top margin and its
                // left margin is cleared.
                buttonContainer.setOrientation(LinearLayout.VERTICAL);
                ((RelativeLayout.LayoutParams) buttonContainer.getLayoutParams()).bottomMargin = getResources().getDimensionPixelSize(R.dimen
                        .x80);
                ((LinearLayout.LayoutParams) mainButton.getLayoutParams()).topMargin = getResources().getDimensionPixelSize(R.dimen
                        .x30);
                ((LinearLayout.LayoutParams) mainButton.getLayoutParams()).leftMargin = 0;
                ((RelativeLayout.LayoutParams) agreeContainer.getLayoutParams()).bottomMargin = getResources().getDimensionPixelSize(R.dimen
                        .x50);
            } else if (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape places the buttons side by side, so the top margin is cleared and a
                // left margin separates them instead.
                buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
                ((RelativeLayout.LayoutParams) buttonContainer.getLayoutParams()).bottomMargin = getResources().getDimensionPixelSize(R.dimen
                        .x130);
                ((LinearLayout.LayoutParams) mainButton.getLayoutParams()).topMargin = 0;
                ((LinearLayout.LayoutParams) mainButton.getLayoutParams()).leftMargin = getResources().getDimensionPixelSize(R.dimen
                        .x40);
                ((RelativeLayout.LayoutParams) agreeContainer.getLayoutParams()).bottomMargin = getResources().getDimensionPixelSize(R.dimen
                        .x90);
            }
        }
    }

    private void setupAgreement() {
        Activity activity = getActivity();
        // A detached fragment sets up nothing; the checkbox listener is never attached, so agreed
        // stays true.
        if (activity == null) {
            return;
        }
        // Otherwise the row keeps the visibility from the layout and gets no listeners, and clicks
        // are not gated by the checkbox.
        if (activity instanceof TutorialActivity && (((TutorialActivity) activity).isFirstRun() || !userGuidePrefs.isTutorialAgreeShow())) {
            agreeContainer.setVisibility(View.VISIBLE);
            // 用户协议点击事件
            agreeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // activity comes from the enclosing method and is non-null here.
                    Intent webIntent = new Intent(activity, BrowserActivity.class);
                    // BrowserActivity receives the page address under "target_url" and the screen
                    // title under "title".
                    webIntent.putExtra("target_url", buildAgreementUrl());
                    webIntent.putExtra("title", getString(R.string.moji_user_agree));
                    startActivity(webIntent);
                }
            });
            // 同意按钮
            agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecked switches both buttons to their "press" images; checking restores
                    // the normal ones. agreed mirrors the box, so onClick ignores taps while it is
                    // unchecked.
                    if (!isChecked) {
                        newFunctionButton.setBackgroundResource(R.drawable.tutorial_function_button_press);

                        mainButton.setBackgroundResource(R.drawable.tutorial_3_button_press);
                    } else {
                        newFunctionButton.setBackgroundResource(R.drawable.open_new_function_button);
                        mainButton.setBackgroundResource(R.drawable.open_moji_button);
                    }
                    agreed = isChecked;

                }
            });
        }
    }


    @Override
    public void onClick(View v) {

        // The 500 ms window is shared through TutorialUtil's static timestamp, so a quick second
        // tap is dropped.
        if (!TutorialUtil.isClickAllowed()) {
            return;
        }

        if (agreed) {
            // Stored before the activity check, so the flag is saved even if the activity is gone;
            // later setupAgreement then shows the row only on a first run.
            userGuidePrefs.setTutorialAgreeShow(true);

            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            if (activity instanceof TutorialActivity) {
                // View.equals is identity here, and only these two views register this listener.
                if (v.equals(mainButton)) {
                    ((TutorialActivity) activity).intentToMainActivity();
                } else if (v.equals(newFunctionButton)) {
                    ((TutorialActivity) activity).intentToNewFunctionActivity();
                    // Only the new-function path logs an event, and it does so after requesting
                    // navigation.
                    EventManager.getInstance().logEvent(EVENT_TAG.HOT1_GUIDEPAGES_CLICK);
                }
            }
        }
    }

    /**
     * 构建用户协议URL
     */
    private String buildAgreementUrl() {
        // name() gives the enum constant's declared name; for a constant named X, the result is
        // prefix + "X" + suffix.
        ELanguage language = SettingCenter.getInstance().getLanguage();
        return agreementUrlPrefix + language.name() + agreementUrlSuffix;
    }
}
