/*
 * Remembers in one static field which entry point last opened the membership order screen, and
 * starts MemberOrderActivity from a context, fragment or activity. Each launch method sets the
 * field before starting the screen, so getCurrentTag and getCurrentIndex report that source until
 * clearFrom resets it to null or setFromIndex replaces it. getCurrentIndex and setFromIndex share
 * one table for indices 0 to 9, so a source can be kept as an int and restored.
 */
package com.dradenix.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;


public class MojiVipManage {

    /**
     * Shared by all callers; null until the first launch or setFromIndex call, and again after
     * clearFrom.
     */
    private static OpenVipFrom currentFrom = null;

    /**
     * A null source falls back to DEFAULT's tag, "default".
     */
    public static String getCurrentTag() {
        if (currentFrom == null) {
            return OpenVipFrom.DEFAULT.getTag();
        }
        return currentFrom.getTag();
    }

    /**
     * Inverse of setFromIndex for 0 to 9; e.g. HOT gives 6, and setFromIndex(6) sets HOT again.
     * DEFAULT, SAKURA and null all give -1.
     */
    public static int getCurrentIndex() {
        if (currentFrom == null) {
            return -1;
        }

        switch (currentFrom) {
            case READ_LEAF:
                return 1;
            case FAMILY_MESSAGE:
                return 2;
            case BACKGROUND_SHOP:
                return 3;
            case VIP_COMMON:
                return 0;
            case VIP_AD:
                return 4;
            case JONSNOW:
                return 5;
            case HOT:
                return 6;
            case HOT1:
                return 7;
            case RENEWAL_ALERT:
                return 8;
            case RENEWAL_PUSH:
                return 9;
        }

        return -1;
    }

    /**
     * Uses request code 3125, so result handling for this overload has to check that code.
     */
    public static void openVip(Context context, OpenVipFrom from) {
        MojiVipManage.openVipForResult(context, from, 3125);
    }

    public static void openVipForResult(Context context, OpenVipFrom from, int requestCode) {
        // Set before the start so the source is already recorded when the screen opens.
        MojiVipManage.currentFrom = from;
        Intent intent = new Intent(context, MemberOrderActivity.class);
        // Only an Activity can receive a result; any other context starts the screen in a new
        // task, so requestCode has no effect and no result comes back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void openVipFromFragment(Fragment fragment, OpenVipFrom from) {
        MojiVipManage.openVipFromFragmentForResult(fragment, from, 3125);
    }

    /**
     * Starting through the fragment delivers the result to the fragment's onActivityResult.
     */
    public static void openVipFromFragmentForResult(Fragment fragment, OpenVipFrom from, int requestCode) {
        MojiVipManage.currentFrom = from;
        Intent intent = new Intent(fragment.getActivity(), MemberOrderActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void openVipFromActivity(Activity activity, OpenVipFrom from, int requestCode){
        MojiVipManage.currentFrom = from;
        Intent intent = new Intent(activity, MemberOrderActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void clearFrom() {
        currentFrom = null;
    }

    /**
     * Any index outside 0 to 9, such as the -1 from getCurrentIndex, sets DEFAULT rather than
     * null, so getCurrentTag then returns "default".
     */
    public static void setFromIndex(int index){

        switch (index){
            case 0:
                currentFrom = MojiVipManage.OpenVipFrom.VIP_COMMON;
                break;
            case 1:
                currentFrom = MojiVipManage.OpenVipFrom.READ_LEAF;
                break;
            case 2:
                currentFrom = MojiVipManage.OpenVipFrom.FAMILY_MESSAGE;
                break;
            case 3:
                currentFrom = MojiVipManage.OpenVipFrom.BACKGROUND_SHOP;
                break;
            case 4:
                currentFrom = MojiVipManage.OpenVipFrom.VIP_AD;
                break;
            case 5:
                currentFrom = MojiVipManage.OpenVipFrom.JONSNOW;
                break;
            case 6:
                currentFrom = MojiVipManage.OpenVipFrom.HOT;
                break;
            case 7:
                currentFrom = MojiVipManage.OpenVipFrom.HOT1;
                break;
            case 8:
                currentFrom = MojiVipManage.OpenVipFrom.RENEWAL_ALERT;
                break;
            case 9:
                currentFrom = MojiVipManage.OpenVipFrom.RENEWAL_PUSH;
                break;
            default:
                currentFrom = MojiVipManage.OpenVipFrom.DEFAULT;
                break;
        }
    }


    /**
     * Each source carries the tag string that getTag returns.
     */
    public enum OpenVipFrom{
        DEFAULT("default"),
        READ_LEAF("redleaf"),
        FAMILY_MESSAGE("family_message"),
        BACKGROUND_SHOP("background_shop"),
        VIP_COMMON("vip_common"),
        VIP_AD("ad"),
        JONSNOW("jonsnow"),
        HOT("hot"),
        HOT1("hot1"),
        RENEWAL_ALERT("renewal_alert"),
        RENEWAL_PUSH("renewal_push"),
        SAKURA("sakura")
        ;

        private final String mTag;

        OpenVipFrom(String tag){
            mTag = tag;
        }

        public String getTag(){
            return mTag;
        }

    }
}
