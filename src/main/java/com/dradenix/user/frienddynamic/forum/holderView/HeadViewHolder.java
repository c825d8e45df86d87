/*
 * Shows a list of recommended users in a ListView row, feeding an adapter that renders each user
 * and calls back into this holder's openPersonalDetail and addAttention on avatar and follow
 * clicks. The holder owns one list instance that the adapter also reads, so binding refills that
 * list in place and then notifies the adapter. A click on the batch-change view posts a
 * DynamicAction on the default EventBus.
 */
package com.dradenix.user.frienddynamic.forum.holderView;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.http.ugc.bean.UserBean;
import com.dradenix.tool.Utils;
import com.dradenix.user.R;
import com.dradenix.user.frienddynamic.forum.ForumDynamicFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 推荐用户列表
 */
public class HeadViewHolder extends BaseViewHolder<ArrayList<UserBean>> {

    private ListView gridView;
    private TextView changeUserView;//换一批
    private ArrayList<UserBean> users;
    private RecommendUserAdapter adapter;
    private Context context;

    public HeadViewHolder(View itemView, ForumDynamicFragment fragment) {
        super(itemView);
        this.fragment = fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Created once here and handed to the adapter, which keeps the reference; replacing this
        // list later would leave the adapter showing the old one.
        users = new ArrayList<>();
        context = itemView.getContext();
        gridView = (ListView) itemView.findViewById(R.id.girdview);
        changeUserView = (TextView) itemView.findViewById(R.id.tv_change_user);
        // Starts hidden, and nothing in this holder shows it again.
        changeUserView.setVisibility(View.GONE);
        adapter = new RecommendUserAdapter(context, users, this);
        gridView.setAdapter(adapter);
    }

    public void bindUserList(ArrayList<UserBean> users) {
        super.bindItem(users);
        // Clear then addAll keeps the shared list object; a null argument throws at addAll after
        // the old rows are already cleared.
        this.users.clear();
        this.users.addAll(users);
        adapter.notifyDataSetChanged();
    }

    /**
     * The position is ignored; this behaves exactly like bindUserList.
     */
    public void bindUserListAt(ArrayList<UserBean> users, int position) {
        bindUserList(users);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base class has already seen the click; only this holder's handling is dropped when
        // Utils.canClick reports false.
        if (!Utils.canClick()) {
            return;
        }

        if (v == changeUserView) {
            //换一批
            EventBus.getDefault().post(new DynamicAction(null, 4));
        }
    }
}
