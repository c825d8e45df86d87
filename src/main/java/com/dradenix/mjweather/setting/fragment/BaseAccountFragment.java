/*
 * Shows and edits a signed-in user's profile through six preference rows: avatar, nickname, sex,
 * birthday, city and signature. A click on a row opens a picker, dialog or activity, and the
 * chosen value goes to the presenter. The presenter answers through the IAccountPreferenceView
 * methods, which update the row text and pass the raw value to an optional
 * PreferenceChangeListener. Avatar and city choices come back through onActivityResult: request
 * code 3000 carries the cropped photo, and result codes 40 or 50 carry the city. initPreferences
 * must run before initEvent and before any view callback, because those methods use the six row
 * fields without null checks.
 */
package com.dradenix.mjweather.setting.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.dradenix.account.data.UserInfo;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.camera.PhotoFragmentActivity;
import com.dradenix.camera.model.CropOptions;
import com.dradenix.camera.model.GalleryOptions;
import com.dradenix.camera.model.Image;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogCustomControl;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.control.MJDialogInputControl;
import com.dradenix.dialog.control.MJDialogPickTimeControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.ipc.utils.EmojiUtils;
import com.dradenix.mjweather.me.AccountUtils;
import com.dradenix.mjweather.setting.activity.InputCityActivity;
import com.dradenix.mjweather.setting.presenter.BaseAccountPreferencePresenter;
import com.dradenix.mjweather.setting.presenter.MJPreferenceMVPFragment;
import com.dradenix.mjweather.setting.view.IAccountPreferenceView;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithValue;
import com.dradenix.pickerview.ETypePick;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Abstract account screen parameterised by its presenter type P, which must extend
 * BaseAccountPreferencePresenter; it is both the click handler for every row and the view the
 * presenter talks back to.
 */
public abstract class BaseAccountFragment<P extends BaseAccountPreferencePresenter> extends MJPreferenceMVPFragment<P>
        implements Preference.OnPreferenceClickListener, IAccountPreferenceView {
    protected MJPreferenceWithValue headPreference;
    protected MJPreferenceWithValue nickPreference;
    protected MJPreferenceWithValue sexPreference;
    protected MJPreferenceWithValue birthdayPreference;
    protected MJPreferenceWithValue cityPreference;
    protected MJPreferenceWithValue signPreference;

    /**
     * Optional; while it is null, the view callbacks only update row text.
     */
    private PreferenceChangeListener preferenceChangeListener;

    /**
     * Receives the row plus the raw value (city id, sex code, timestamp string, face path), not
     * the formatted text shown in the row.
     */
    public interface PreferenceChangeListener {
        void onPreferenceChanged(MJPreferenceWithValue preference, String data);
    }


    /**
     * Holds a single listener, so a later call replaces the earlier one, and passing null turns
     * notifications off.
     */
    protected void setPreferenceChangeListener(PreferenceChangeListener preferenceChangeListener) {
        this.preferenceChangeListener = preferenceChangeListener;
    }

    /**
     * Reads the picker's result list from the "result_extra_data" extra, takes only the first
     * image and uploads its cropped file through the presenter. A null intent or an empty list
     * returns quietly, and any exception on the way (for example a missing cropUri) shows a toast
     * instead of crashing.
     */
    private void handleCropResult(Intent data) {
        if (data == null) {
            return;
        }
        try {
            ArrayList<Image> result = data.getParcelableArrayListExtra("result_extra_data");
            if (result == null || result.size() <= 0) {
                return;
            }
            Image resultImage = result.get(0);

            File headFile = new File(resultImage.cropUri.getPath());
            getPresenter().uploadAvatar(headFile);
        } catch (Exception e) {
            ToastTool.showStringRes(R.string.no_local_pic_back);
            MJLogger.error("BaseAccountFragment", "");
        }
    }

    @Override
    protected void initPreferences() {
        // The keys must match the preference XML, and each row must be an MJPreferenceWithValue or
        // the cast throws ClassCastException.
        headPreference = (MJPreferenceWithValue) findPreference("pref_key_setting_account_head");
        nickPreference = (MJPreferenceWithValue) findPreference("pref_key_setting_account_nick");
        sexPreference = (MJPreferenceWithValue) findPreference("pref_key_setting_account_sex");
        birthdayPreference = (MJPreferenceWithValue) findPreference("pref_key_setting_account_birthday");
        cityPreference = (MJPreferenceWithValue) findPreference("pref_key_setting_account_city");
        signPreference = (MJPreferenceWithValue) findPreference("pref_key_setting_account_sign");

        // Placeholder avatar shown until loadAvatarBitmap delivers a bitmap to setHead.
        headPreference.setValueImageResId(R.drawable.default_user_face_male);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // All six rows share this fragment as their click listener; onPreferenceClick tells them
        // apart by key.
        headPreference.setOnPreferenceClickListener(this);
        nickPreference.setOnPreferenceClickListener(this);
        sexPreference.setOnPreferenceClickListener(this);
        birthdayPreference.setOnPreferenceClickListener(this);
        signPreference.setOnPreferenceClickListener(this);
        cityPreference.setOnPreferenceClickListener(this);
    }

    /**
     * The row shows the city name, but the listener receives the city id.
     */
    @Override
    public void setCity(String cityId, String city) {
        cityPreference.setValueText(city);
        if (preferenceChangeListener != null) {
            preferenceChangeListener.onPreferenceChanged(cityPreference, cityId);
        }
    }

    @Override
    public void setNick(String nick) {
        nickPreference.setValueText(nick);
        if (preferenceChangeListener != null) {
            preferenceChangeListener.onPreferenceChanged(headPreference, nick);
        }
    }

    @Override
    public void setSex(String sex) {
        // The row shows the presenter's formatted label, while the listener below gets the raw sex
        // code.
        sexPreference.setValueText(getPresenter().formatAccountText(sex));
        if (preferenceChangeListener != null) {
            preferenceChangeListener.onPreferenceChanged(sexPreference, sex);
        }
    }

    @Override
    public void setSign(String sign) {
        signPreference.setValueText(sign);
        if (preferenceChangeListener != null) {
            preferenceChangeListener.onPreferenceChanged(signPreference, sign);
        }
    }

    @Override
    public void setHead(Bitmap bitmap) {
        headPreference.setValueBitmap(bitmap);
    }

    @Override
    public void onHeadUploaded(String facePath) {
        ToastTool.showStringRes(R.string.point_upload_success);
        getPresenter().loadAvatarBitmap(facePath);
        if (preferenceChangeListener != null) {
            preferenceChangeListener.onPreferenceChanged(headPreference, facePath);
        }
    }

    @Override
    public void showUserInfo(UserInfo info) {
        if (!Utils.isEmpty(info.face)) {
            getPresenter().loadAvatarBitmap(info.face);
        }
        if (!Utils.isEmpty(info.nick)) {
            nickPreference.setValueText(info.nick);
        }
        if (!Utils.isEmpty(info.sex)) {
            sexPreference.setValueText(getPresenter().formatAccountText(info.sex));
        } else {
            sexPreference.setValueText("");
        }
        if (!Utils.isEmpty(info.birth)) {
            // "-1" is the marker for no birthday set.
            if ("-1".equals(info.birth)) {
                birthdayPreference.setValueText("");
            } else {
                String birthday = DateFormatTool.formatTimestampDate(info.birth);
                try {
                    // Formatted text is shown only if it is non-empty and not "-1"; otherwise the
                    // row keeps its old value.
                    if (!TextUtils.isEmpty(birthday) && !"-1".equals(birthday)) {
                        birthdayPreference.setValueText(birthday);
                    }
                } catch (NumberFormatException e) {
                    birthdayPreference.setValueText("");
                }
            }
        }
        if (!Utils.isEmpty(info.city_name)) {
            cityPreference.setValueText(info.city_name);
        }
        if (!Utils.isEmpty(info.sign)) {
            signPreference.setValueText(info.sign);
        }
    }

    @Override
    public void setBirthday(String timestamp) {
        if ("-1".equals(timestamp)) {
            birthdayPreference.setValueText("");
            return;
        }
        String birthday = DateFormatTool.formatTimestampDate(timestamp);
        if (!TextUtils.isEmpty(birthday)) {
            try {
                long birthdayMillis = Long.parseLong(timestamp);
                if (birthdayMillis < 0) {
                    birthday = "";
                }
            } catch (NumberFormatException e) {
                birthday = "";
            }
            birthdayPreference.setValueText(birthday);
        }
        if (preferenceChangeListener != null) {
            preferenceChangeListener.onPreferenceChanged(birthdayPreference, timestamp);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MJLogger.info("BaseAccountFragment", "onActivityResult");
        // Matched on result code rather than request code. Both codes assume data and its extras
        // are non-null.
        if (40 == resultCode || 50 == resultCode) {
            String cityName = data.getExtras().getString("cityName");
            int cityId = data.getExtras().getInt("cityId");
            // Id 0 is resolved to a real city: first the located area's weather city, else the
            // first saved area. For example, with no location area and saved areas [A, B], A's
            // name and id are used. If neither source is available, id 0 and the original name are
            // kept.
            if (0 == cityId) {
                if (MJAreaManager.hasLocationArea()) {
                    Weather weather = WeatherProvider.getInstance().getWeather(MJAreaManager.getLocationArea());
                    if (weather != null) {
                        cityName = weather.mDetail.mCityName;
                        cityId = (int) weather.mDetail.mCityId;
                    }
                } else {
                    List<AreaInfo> areaList = MJAreaManager.getAllAreas();
                    if (areaList != null && areaList.size() != 0) {
                        AreaInfo firstArea = MJAreaManager.getAllAreas().get(0);
                        cityName = firstArea.cityName;
                        cityId = firstArea.cityId;
                    }

                }

            }
            // -1 means the city was cleared, so the name is blanked before saving.
            if (-1 == cityId) {
                cityName = "";
            }

            // The presenter receives the resolved id and name, and the row is set directly instead
            // of waiting for setCity.
            getPresenter().changeFieldWithCode(cityId, cityName);
            cityPreference.setValueText(cityName);
        }

        // 3000 matches the request code passed to PhotoFragmentActivity.takePhoto below.
        if (requestCode == 3000) {
            if (DeviceTool.isExternalStorageAvailable()) {
                handleCropResult(data);
            } else {
                ToastTool.showStringRes(R.string.No_s_card);
            }
        }
        // Called last, so the base class still receives every result, including the ones handled
        // above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the six row fields once per creation, right after the superclass setup.
        initPreferences();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "pref_key_setting_account_city": {
                EventManager.getInstance().onEvent(EVENT_TAG.INFO_LOCATION_CLICK);
                Intent mIntent = new Intent(getActivity(), InputCityActivity.class);
                // Asks the city picker to offer a clear action. Its answer is picked up in
                // onActivityResult by result code 40 or 50; the request code 1 is not checked
                // there.
                mIntent.putExtra("key_show_clear_action", true);
                startActivityForResult(mIntent, 1);
                break;
            }
            case "pref_key_setting_account_sex":
                // Builds a transparent custom dialog with male and female marks, where each mark's
                // visibility is the current selection.
                MJDialogCustomControl.Builder builder = new MJDialogCustomControl.Builder(getActivity());
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_sex, null);
                builder.setCustomView(view);
                // set外边透明
                builder.setThemeRes(R.style.MJ_Dialog_Transparent);
                final MJDialog sexDialog = builder.build();

                final View viewMan = view.findViewById(R.id.view_man);
                final View viewWoman = view.findViewById(R.id.view_woman);
                final View ivMan = view.findViewById(R.id.iv_select_man);
                final View ivWoman = view.findViewById(R.id.iv_select_woman);
                final View sureBtn = view.findViewById(R.id.btn_save);
                CharSequence sex = sexPreference.getValueText();
                // Preselects a mark only when the row text equals one of the two literal labels;
                // any other text leaves both marks hidden.
                if (sex != null && "\u7537".equals(sex.toString())) {
                    ivMan.setVisibility(View.VISIBLE);
                } else if (sex != null && "\u5973".equals(sex.toString())) {
                    ivWoman.setVisibility(View.VISIBLE);
                }
                // 选择男生界面
                viewMan.setOnClickListener(v -> {
                    // Tapping one option toggles its own mark and always hides the other, so at
                    // most one mark is visible. Both hidden is a valid state, meaning unknown.
                    ivMan.setVisibility(ivMan.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    ivWoman.setVisibility(View.GONE);
                });
                // 选择女生界面
                viewWoman.setOnClickListener(v -> {
                    ivWoman.setVisibility(ivWoman.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    ivMan.setVisibility(View.GONE);
                });
                // 保存按钮
                sureBtn.setOnClickListener(v -> onSexSelected(ivMan, sexDialog, ivWoman, v));

                sexDialog.show();
                break;
            case "pref_key_setting_account_head":
                EventManager.getInstance().onEvent(EVENT_TAG.ME_ACCOUNT_HEAD);
                EventManager.getInstance().onEvent(EVENT_TAG.INFO_HEAD_CLICK);
                // The network check comes before the picker opens, so no photo is chosen that
                // could not be uploaded.
                if (!DeviceTool.isNetworkAvailable()) {
                    ToastTool.showStringRes(R.string.network_exception);
                    return true;
                }
                GalleryOptions galleryOptions = new GalleryOptions.Builder().single(true).useGallery(true).build();
                // Equal 720:720 aspect values give a square crop; outputs are left at 0.
                CropOptions cropOptions = new CropOptions.Builder().aspectX(720).aspectY(720).outputX(0).outputY(0).build();
                PhotoFragmentActivity.takePhoto(this, DeviceTool.getString(R.string.dialog_title_update_head), galleryOptions, cropOptions, 3000);
                break;
            case "pref_key_setting_account_nick":
                EventManager.getInstance().onEvent(EVENT_TAG.ME_ACCOUNT_NAME);
                EventManager.getInstance().onEvent(EVENT_TAG.INFO_NAME_CLICK);
                MJDialogInputControl.Builder builder1 = new MJDialogInputControl.Builder(getActivity());
                builder1.setInputType(InputType.TYPE_CLASS_TEXT);
                // The input limit comes from an integer resource, so it can be tuned without
                // changing code.
                builder1.setMaxLength(getResources().getInteger(R.integer.account_info_max_nick));
                builder1.setInput("", nickPreference.getValueText(), new MJDialogInputControl.InputCallback() {

                    @Override
                    public void onInput(@NonNull MJDialog dialog, CharSequence input) {
                        // 输入为空时提示
                        if (input.length() == 0) {
                            ToastTool.showStringRes(R.string.nick_null);
                        }
                    }
                });
                builder1.setTipRes(R.string.point_nick_input);
                // Auto-dismiss is off so that the dialog stays open on empty or emoji input. The
                // positive callback dismisses it only after a successful save.
                builder1.setAutoDismiss(false);
                builder1.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                        MJDialogInputControl control = (MJDialogInputControl) dialog.getControl();
                        String nick = control.getInputView().getText().toString().trim();
                        // A nickname that is blank after trimming is ignored silently, and the
                        // dialog stays open.
                        if (TextUtils.isEmpty(nick)) {
                            return;
                        }
                        // A nickname containing emoji is rejected with a toast, and the dialog
                        // stays open for correction.
                        if (EmojiUtils.containsEmoji(nick)) {
                            ToastTool.showStringRes(R.string.account_illegal);
                            return;
                        }
                        getPresenter().saveNickname(control.getInputView().getText().toString().trim());
                        dialog.dismiss();
                        EventManager.getInstance().onEvent(EVENT_TAG.INFO_SAVE_CLICK);
                    }

                });
                builder1.setNegativeCallback(new MJDialogDefaultControl.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                        // An explicit dismiss is needed because auto-dismiss was turned off above.
                        dialog.dismiss();
                    }
                });
                builder1.setTitleRes(R.string.dialog_title_update_nick).setNegativeTextRes(R.string.cancel).setPositiveTextRes(R.string.save).show();
                break;
            case "pref_key_setting_account_sign":
                EventManager.getInstance().onEvent(EVENT_TAG.INFO_SIGNATURE_CLICK);
                MJDialogInputControl.Builder builder2 = new MJDialogInputControl.Builder(getActivity());
                // Unlike the nickname dialog, this one keeps the builder's default auto-dismiss
                // and accepts empty or emoji text.
                builder2.setMaxLength(getResources().getInteger(R.integer.account_info_max_sign));
                builder2.setInputType(InputType.TYPE_CLASS_TEXT);
                builder2.setInput("", signPreference.getValueText(), new MJDialogInputControl.InputCallback() {
                    @Override
                    public void onInput(@NonNull MJDialog dialog, CharSequence input) {//此处不需判断输入是否为空
                    }
                });
                builder2.setTipRes(R.string.sign_info);
                builder2.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                        MJDialogInputControl control = (MJDialogInputControl) dialog.getControl();
                        getPresenter().saveBirthday(control.getInputView().getText().toString().trim());
                        EventManager.getInstance().onEvent(EVENT_TAG.INFO_SAVE_CLICK);
                    }

                });
                builder2.setTitleRes(R.string.dialog_title_update_sign).setPositiveTextRes(R.string.save).setNegativeTextRes(R.string.cancel).show();
                break;
            case "pref_key_setting_account_birthday": {
                EventManager.getInstance().onEvent(EVENT_TAG.INFO_BIRTH_CLICK);
                // The birthday shown in the row is parsed back to millis to seed the picker; a
                // null or empty row starts the picker at the current time.
                CharSequence time = birthdayPreference.getValueText();
                String timeStr;
                if (time != null) {
                    timeStr = time.toString();
                } else {
                    timeStr = "";
                }
                Date date = new Date(System.currentTimeMillis());
                if (!TextUtils.isEmpty(timeStr)) {
                    long timeStamp = DateFormatTool.parseDateToMillis(timeStr);
                    date = new Date(timeStamp);
                }

                MJDialogPickTimeControl.Builder pickBuilder = new MJDialogPickTimeControl.Builder(getActivity());
                pickBuilder.setValidate(true);
                pickBuilder.apply();
                // Selectable years run from 1896 through the current calendar year.
                pickBuilder.setStartYear(1896);
                pickBuilder.setEndYear(Calendar.getInstance().get(Calendar.YEAR));
                pickBuilder.setPickType(ETypePick.YEAR_MONTH_DAY);
                pickBuilder.setCurrentDate(date);
                pickBuilder.setTitleRes(R.string.dialog_title_choose_bithday);
                pickBuilder.setNegativeTextRes(R.string.cancel);
                pickBuilder.setPositiveTextRes(R.string.save);
                pickBuilder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                        // The picked time is logged and then sent to the presenter as a decimal
                        // millisecond string.
                        MJDialogPickTimeControl control = (MJDialogPickTimeControl) dialog.getControl();
                        MJLogger.info("BaseAccountFragment", "selectedTime " + control.getSelectedTimeMillis());

                        getPresenter().saveSignature(String.valueOf(control.getSelectedTimeMillis()));
                        EventManager.getInstance().onEvent(EVENT_TAG.INFO_SAVE_CLICK);
                    }
                });
                pickBuilder.build().show();
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Maps the visible mark to a code: male when the male mark shows, female when the female mark
     * shows, otherwise unknown. It logs the event value "1", "2" or "-1" and dismisses the dialog
     * in every branch.
     */
    private void onSexSelected(final View ivMan, final MJDialog sexDialog, final View ivWoman, final View v) {
        if (ivMan.getVisibility() == View.VISIBLE) {
            getPresenter().saveCity(AccountUtils.getSexMaleCode());
            EventManager.getInstance().onEventWithValue(EVENT_TAG.INFO_SEX_CLICK, "1");
            sexDialog.dismiss();
        } else if (ivWoman.getVisibility() == View.VISIBLE) {
            getPresenter().saveCity(AccountUtils.getSexFemaleCode());
            EventManager.getInstance().onEventWithValue(EVENT_TAG.INFO_SEX_CLICK, "2");
            sexDialog.dismiss();
        } else {
            getPresenter().saveCity(AccountUtils.getSexUnknownCode());
            EventManager.getInstance().onEventWithValue(EVENT_TAG.INFO_SEX_CLICK, "-1");
            sexDialog.dismiss();
        }
    }


    @Override
    public void onResume() {
        // The profile is refreshed on every resume, including after returning from the city picker
        // or the photo activity.
        super.onResume();
        getPresenter().refreshUserInfo();
    }
}
