/*
 * Honor screen built on AbsUserActivity, with two pages for the user given by snsId: hot pictures
 * at position 0 and received praise at position 1. Only the title depends on whether snsId is the
 * logged-in account.
 */
package com.dradenix.user.homepage;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.tool.DeviceTool;
import com.dradenix.user.R;
import com.dradenix.user.homepage.fragment.GetPraiseFragment;
import com.dradenix.user.homepage.fragment.HotPictureFragment;
import com.dradenix.user.homepage.fragment.UserCenterBaseFragment;

/**
 * 我的荣誉
 */
public class MyHonorActivity extends AbsUserActivity {

    @Override
    public String[] getTabsString() {
        // Every profile gets the same tab labels.
        return DeviceTool.getStringArray(R.array.user_honor_tab);
    }

    @Override
    public ArrayMap<Integer, UserCenterBaseFragment> getFragmentList() {
        ArrayMap<Integer,UserCenterBaseFragment> list = new ArrayMap<>();
        // Keys must match pager positions, because TabPagerAdapter looks pages up by position.
        list.put(0,HotPictureFragment.newInstance(snsId));
        list.put(1,GetPraiseFragment.newInstance(snsId));
        return list;
    }

    @Override
    public String getTitleName() {
        if (AccountProvider.getInstance().getAccountKey().equals(String.valueOf(snsId))){
            return DeviceTool.getString(R.string.my_honor);
        } else {
            // Falls back to a resource prefix plus snsId when no nickname is available.
            return TextUtils.isEmpty(nickName) ? DeviceTool.getString(R.string.moji_friend) + snsId + DeviceTool.getString(R.string.other_honor)
                    : nickName + DeviceTool.getString(R.string.other_honor);
        }
    }
}
