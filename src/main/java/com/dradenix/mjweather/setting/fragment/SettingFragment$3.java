package com.dradenix.mjweather.setting.fragment;

import androidx.annotation.NonNull;

import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;

class SettingFragment$3 implements MJDialogDefaultControl.SingleButtonCallback {
    @Override
    public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which)
    {
        dialog.dismiss();
    }
}
