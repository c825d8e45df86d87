/*
 * Turns one CelebrityInfo response into at most two expandable groups: moderators from mo_list and
 * nice users from ma_list. setData copies both lists and their concatenation into allUsers, and
 * getGroupCount derives the group count from which lists are non-empty. getChildrenCount, getUser,
 * getGroupView and getChildView all branch on that count in the same way. With two groups,
 * position 0 holds the moderators and position 1 the nice users; with one group, rows come from
 * allUsers and the header and row layout follow whichever list is non-empty. Each row wires its
 * follow button and avatar to the activity as click listener, tagged with the row's user.
 */
package com.dradenix.forum.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.forum.R;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.http.mqn.entity.CelebrityInfo;

import java.util.ArrayList;

/**
 * @desc 达人榜 CelebrityActivity 适配器
 */
public class CelebrityActivityAdapter extends BaseExpandableListAdapter {

    /**
     * View references for a group header, stored as the header view's tag for reuse.
     */
    private static class GroupHolder {
        TextView labelView;
        View lineView;
    }

    /**
     * Cached child view references, stored as the row view's tag so that recycled rows skip
     * findViewById.
     */
    private static class ChildHolder {
        public TextView numView;
        public TextView nameView;
        public TextView hotNumView;
        public TextView creamNumView;
        public TextView totalNumView;
        public ImageView followButton; //关注按钮
        public ImageView iconView;
        public View footDivider;
        public TextView medalView;
        public ImageView rankIcon; // 等级 v 标
    }
    /**
     * Used as the inflater context, the string source, and the click listener for every row's
     * follow button and avatar.
     */
    private final CelebrityActivity activity;
    /**
     * Highlight colour that fromHtmlWithHighlight applies to the hot, cream and topic counts.
     */
    private final int hotNumColor;
    // 版主高亮颜色
    private final int moderatorColor;
    // 版主
    private ArrayList<CelebrityInfo.User> moderators;

    // 好手颜色
    private final int niceColor;
    // 好手列表
    private ArrayList<CelebrityInfo.User> niceUsers;
    private CelebrityInfo celebrityInfo;
    /**
     * mo_list followed by ma_list; rows are read from it only when getGroupCount is 1, and then
     * one of the two lists is empty, so it holds just the other.
     */
    private final ArrayList<CelebrityInfo.User> allUsers;

    public CelebrityActivityAdapter(CelebrityActivity activity) {
        this.activity = activity;
        hotNumColor = Color.parseColor("#ffff8200");
        moderatorColor = Color.parseColor("#1094ed");
        niceColor = Color.parseColor("#ff8200");
        niceUsers = new ArrayList<>();
        moderators = new ArrayList<>();
        allUsers = new ArrayList<>();
    }

    /**
     * Position 0 styles the header as the moderator area and any other value as the nice area;
     * callers map the real group to one of these two.
     */
    private void bindGroupHeader(GroupHolder holder, int groupPosition) {
        if (groupPosition == 0) {
            holder.labelView.setText(activity.getString(R.string.moderator_area));
            holder.lineView.setBackgroundColor(moderatorColor);
            holder.labelView.setTextColor(moderatorColor);
        } else {
            holder.labelView.setText(activity.getString(R.string.nice_area));
            holder.lineView.setBackgroundColor(niceColor);
            holder.labelView.setTextColor(niceColor);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Items are not exposed through getChild or getGroup; rows fetch their user with getUser.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;

        // A null convertView means a fresh row, which is inflated and given a holder; otherwise
        // the holder saved in its tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_celebrity, parent, false);
            childHolder = new ChildHolder();
            childHolder.numView = (TextView) convertView.findViewById(R.id.num);
            childHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            childHolder.hotNumView = (TextView) convertView.findViewById(R.id.hot_num);
            childHolder.creamNumView = (TextView) convertView.findViewById(R.id.perfect_num);
            childHolder.totalNumView = (TextView) convertView.findViewById(R.id.total_num);
            childHolder.followButton = (ImageView) convertView.findViewById(R.id.active_follow);
            childHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            childHolder.footDivider = convertView.findViewById(R.id.foot_divider);
            childHolder.medalView = (TextView) convertView.findViewById(R.id.medal);
            childHolder.rankIcon = (ImageView) convertView.findViewById(R.id.rank_icon);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }

        CelebrityInfo.User celebrityUser = getUser(groupPosition, childPosition);

        childHolder.followButton.setOnClickListener(activity);
        // Tags are reset on every bind because a recycled row would otherwise still point to its
        // previous user; the activity reads them in onClick.
        childHolder.followButton.setTag(celebrityUser);

        // Rank is 1-based within the group, so the third nice user shows 3; moderator rows hide it
        // through setRowVisibility.
        childHolder.numView.setText(String.valueOf(childPosition + 1));
        childHolder.nameView.setText(celebrityUser.nick);
        if (!TextUtils.isEmpty(celebrityUser.rank_name)) {
            childHolder.medalView.setText(celebrityUser.rank_name);
        } else {
            // Without a rank_name, the medal falls back to the moderator string formatted with the
            // coterie name, or with an empty name before any data arrives.
            childHolder.medalView.setText(activity.getString(R.string.moderator, celebrityInfo == null ? "" : celebrityInfo.name));
        }
        // Empty counts are shown as 0 before highlighting.
        childHolder.hotNumView.setText(ForumUtil.fromHtmlWithHighlight(activity.getString(R.string.hot_nums,
                TextUtils.isEmpty(celebrityUser.hot_num) ? "0" : celebrityUser.hot_num), hotNumColor));

        childHolder.creamNumView.setText(ForumUtil.fromHtmlWithHighlight(activity.getString(R.string.nice_nums,
                TextUtils.isEmpty(celebrityUser.cream_num) ? "0" : celebrityUser.cream_num), hotNumColor));

        if (!TextUtils.isEmpty(celebrityUser.topic_num)) {
            childHolder.totalNumView.setVisibility(View.VISIBLE);
            childHolder.totalNumView.setText(ForumUtil.fromHtmlWithHighlight(activity.getString(R.string.total_nums,
                    TextUtils.isEmpty(celebrityUser.topic_num) ? "0" : celebrityUser.topic_num), hotNumColor));
        }

        // The row layout is applied after the texts are set, so setRowVisibility decides the final
        // visibility of totalNumView as well; a moderator row with a topic_num still hides it.
        if (getGroupCount() == 2) {
            if (groupPosition == 0) {
                setRowVisibility(childHolder, 0);
            } else {
                setRowVisibility(childHolder, 1);
            }
        } else if (getGroupCount() == 1) {
            // With a single group, the moderator layout is used only when that group holds the
            // moderators.
            if (!moderators.isEmpty()) {
                setRowVisibility(childHolder, 0);
            } else {
                setRowVisibility(childHolder, 1);
            }
        }

        // A sex of "2" selects the female placeholder avatar; an empty value or any other value
        // uses the default one.
        if (!TextUtils.isEmpty(celebrityUser.sex) && celebrityUser.sex.equals("2")){
            //女生头像
            ForumUtil.loadImageWithPlaceholder(childHolder.iconView,celebrityUser.face,R.drawable.sns_female_face_default);
        }else{
            //默认头像
            ForumUtil.loadImageWithPlaceholder(childHolder.iconView,celebrityUser.face,R.drawable.sns_face_default);
        }

        // 等级标记
        if (!TextUtils.isEmpty(celebrityUser.rank_icon)) {
            childHolder.rankIcon.setVisibility(View.VISIBLE);
            ForumUtil.loadImage(childHolder.rankIcon,celebrityUser.rank_icon);
        } else {
            // INVISIBLE rather than GONE keeps the space the rank mark takes in the row layout.
            childHolder.rankIcon.setVisibility(View.INVISIBLE);
        }

        childHolder.followButton.setVisibility(View.VISIBLE);
        childHolder.followButton.setOnClickListener(activity);

        // The icon follows the user's type, which toggleAttention updates in place before calling
        // notifyDataSetChanged.
        setAttentionIcon(celebrityUser.type, childHolder.followButton);
        childHolder.followButton.setTag(celebrityUser);
        childHolder.iconView.setOnClickListener(activity);
        childHolder.iconView.setTag(celebrityUser);

        // The last child of a group hides its divider so that the next group header follows
        // directly.
        if (isLastChild) {
            childHolder.footDivider.setVisibility(View.GONE);
        } else {
            childHolder.footDivider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: 2 moderators and 5 nice users give group 0 two rows and group 1 five; 0
        // moderators and 5 nice users give one group with allUsers' 5 rows.
        if (getGroupCount() == 2) {
            if (groupPosition == 0) {
                return moderators.size();
            } else if (groupPosition == 1) {
                return niceUsers.size();
            }
        }

        return allUsers.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        int count = 0;
        // Both lists non-empty gives 2 groups, both empty gives 0, and exactly one non-empty gives
        // 1.
        if (!moderators.isEmpty() && !niceUsers.isEmpty()) {
            count = 2;
        } else if (moderators.isEmpty() && niceUsers.isEmpty()) {
            count = 0;
        } else {
            count = 1;
        }
        return count;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.celebrity_moderator_header, parent, false);
            groupHolder = new GroupHolder();
            groupHolder.labelView = (TextView) convertView.findViewById(R.id.lable);
            groupHolder.lineView = convertView.findViewById(R.id.line);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        // With two groups the position maps straight to the header style; with one group the style
        // is chosen by which list has users.
        if (getGroupCount() == 2) {
            bindGroupHeader(groupHolder, groupPosition);
        } else if (getGroupCount() == 1) {
            if (!moderators.isEmpty()) {
                bindGroupHeader(groupHolder, 0);
            } else {
                bindGroupHeader(groupHolder, 1);
            }
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; interaction goes only through the follow button and avatar
        // listeners.
        return false;
    }

    /**
     * Must mirror getChildrenCount so that positions index the right list; an out-of-range
     * childPosition throws from ArrayList.get.
     */
    public CelebrityInfo.User getUser(int groupPosition, int childPosition) {
        if (getGroupCount() == 2) {
            if (groupPosition == 0) {
                return moderators.get(childPosition);
            } else if (groupPosition == 1) {
                return niceUsers.get(childPosition);
            }
        }
        return allUsers.get(childPosition);
    }

    // type: 1 已关注, 2 互相关注, 其他为未关注
    public void setAttentionIcon(int type, ImageView button) {
        // Types 3 and 4, like any value other than 1 or 2, get the plain follow icon.
        if (type == 1) {
            button.setImageResource(R.drawable.has_attention_selector);
        } else if (type == 2) {
            button.setImageResource(R.drawable.attention_each_other_selector);
        } else {
            button.setImageResource(R.drawable.attention_selector);
        }
    }

    public void setData(CelebrityInfo info) {
        // A null info keeps the previous data and does not notify.
        if (info == null) {
            return;
        }
        celebrityInfo = info;
        this.moderators.clear();
        niceUsers.clear();
        // Both lists are copied in full. A null ma_list is treated as empty; a null mo_list would
        // throw here, unlike the null check in the activity.
        this.moderators.addAll(info.mo_list);
        if (info.ma_list != null) {
            niceUsers.addAll(info.ma_list);
        }

        allUsers.clear();
        allUsers.addAll(info.mo_list);
        if (info.ma_list != null) {
            allUsers.addAll(info.ma_list);
        }

        // Notifying makes the list re-ask getGroupCount, so groups appear or disappear as the
        // lists fill or empty.
        notifyDataSetChanged();
    }

    private void setRowVisibility(ChildHolder childHolder, int type) {
        // Type 0 is the moderator layout, which shows the medal and hides the rank and all counts;
        // any other value does the reverse.
        if (type == 0) {
            //隐藏排名，热门，精华，总数
            childHolder.numView.setVisibility(View.GONE);
            childHolder.hotNumView.setVisibility(View.GONE);
            childHolder.creamNumView.setVisibility(View.GONE);
            childHolder.totalNumView.setVisibility(View.GONE);
            childHolder.medalView.setVisibility(View.VISIBLE);
        } else {
            childHolder.numView.setVisibility(View.VISIBLE);
            childHolder.hotNumView.setVisibility(View.VISIBLE);
            childHolder.creamNumView.setVisibility(View.VISIBLE);
            childHolder.totalNumView.setVisibility(View.VISIBLE);
            childHolder.medalView.setVisibility(View.GONE);
        }
    }
}
