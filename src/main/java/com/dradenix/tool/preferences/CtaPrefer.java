/*
 * Lazy singleton over the "external" private preferences file that decides whether consent-gated
 * behavior may run. canUseGrantedBehavior combines three stored flags with the static
 * userAgreeCta. setBootAgree persists the boot agreement and sets userResponded. The two static
 * flags are kept only in memory, so they reset with the process.
 */
package com.dradenix.tool.preferences;

import android.content.Context;

import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;

public class CtaPrefer extends BasePreferences {
    /**
     * In-memory consent answer read by canUseGrantedBehavior; no code here stores it.
     */
    public static boolean userAgreeCta = false;
    public static boolean userResponded = false;

    private static CtaPrefer instance = null;

    private CtaPrefer() {
        super(AppDelegate.getAppContext());
    }

    /**
     * Built on the first call with the application context; later calls return that same instance.
     */
    public static CtaPrefer getInstance() {

        if (instance == null) {
            instance = new CtaPrefer();
        }
        return instance;
    }

    @Override
    public String getPreferenceName() {
        return "external";
    }

    @Override
    public int getPreferenceMode() {
        return Context.MODE_PRIVATE;
    }

    public boolean isCtaRemind() {
        return getBoolean(KeyConstant.USER_CTA_REMIND, false);
    }

    public boolean canUseGrantedBehavior() {
        boolean bootAgreePermission = isBootAgreePermission();
        boolean isRemind = isCtaRemind();
        boolean isUsageGranted = isUsageGranted();
        boolean isUserAgreeCta = userAgreeCta;
        System.out.println("Granted cta canUseGrantedBehavior bootAgree = " +
                bootAgreePermission + ",isRemind = " +
                isRemind + ",isUsageGranted = " +
                isUsageGranted + ",isUserAgreeCta = " + isUserAgreeCta);
        boolean canGranted = true;
        // A stored boot agreement allows everything. Otherwise, with the reminder flag set, only
        // userAgreeCta counts; without it, either the usage grant or userAgreeCta is enough.
        // Example: bootAgree false, remind false, usage true and agree false give true, while the
        // same inputs with remind true give false.
        if (!bootAgreePermission) {
            if (isRemind) {
                canGranted = isUserAgreeCta;
            } else {
                canGranted = isUsageGranted || isUserAgreeCta;
            }

        }
        System.out.println("Granted cta canUseGrantedBehavior result = " + canGranted);
        return canGranted;
    }

    public boolean isUsageGranted() {
        return getBoolean(KeyConstant.IS_USAGE_GRANTED, false);
    }

    public void setBootAgree(boolean isAgree) {
        userResponded=true;
        putBoolean(KeyConstant.USER_BOOT_AGREE_PERMISSION, isAgree);
    }

    public boolean isBootAgreePermission() {
        return getBoolean(KeyConstant.USER_BOOT_AGREE_PERMISSION, false);
    }

    public enum KeyConstant implements IPreferKey {
        IS_USAGE_GRANTED, USER_BOOT_AGREE_PERMISSION, USER_CTA_REMIND
    }

}
