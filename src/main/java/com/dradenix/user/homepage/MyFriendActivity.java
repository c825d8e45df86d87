/*
 * Friend-list screen built on AbsUserActivity. Each hook compares the logged-in account key with
 * snsId to decide whether the profile is the viewer's own, then picks the tab labels, the title
 * and two AttentionFragment pages to match.
 */
package com.dradenix.user.homepage;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.tool.DeviceTool;
import com.dradenix.user.R;
import com.dradenix.user.homepage.fragment.AttentionFragment;
import com.dradenix.user.homepage.fragment.UserCenterBaseFragment;

/**
 * 我的好友
 */
public class MyFriendActivity extends AbsUserActivity {

    @Override
    public String[] getTabsString() {
        // The profile is the viewer's own when the account key equals snsId as a string.
        if (AccountProvider.getInstance().getAccountKey().equals(String.valueOf(snsId))) {
            return DeviceTool.getStringArray(R.array.user_my_fried_tab);
        } else {
            return DeviceTool.getStringArray(R.array.user_other_fried_tab);
        }

    }


    @Override
    public String getTitleName() {
        if (AccountProvider.getInstance().getAccountKey().equals(String.valueOf(snsId))) {
            return "我的好友";
        } else {
            // For another user, the title uses the nickname, or the fixed prefix plus snsId when
            // the nickname is empty.
            return TextUtils.isEmpty(nickName) ? "墨友" + snsId + "的好友" : nickName + "的好友";
        }

    }

    @Override
    public ArrayMap<Integer, UserCenterBaseFragment> getFragmentList() {
        ArrayMap<Integer, UserCenterBaseFragment> list = new ArrayMap<>();
        // The viewer's own profile uses modes 1 and 2, while other profiles use modes 3 and 4.
        // Keys 0 and 1 are the pager positions.
        if (AccountProvider.getInstance().getAccountKey().equals(String.valueOf(snsId))) {
            list.put(0, AttentionFragment.newInstance(snsId, 1, nickName));
            list.put(1, AttentionFragment.newInstance(snsId, 2, nickName));
        } else {
            list.put(0, AttentionFragment.newInstance(snsId, 3, nickName));
            list.put(1, AttentionFragment.newInstance(snsId, 4, nickName));
        }
        return list;
    }

}
