/*
 * Lists FansList.Item rows as AttentionFriendCell entries for one user and picks the empty-state
 * message from the fragment type given in the arguments. loadData reads the arguments and asks the
 * AttentionPresenter to fetch; the presenter reports back through fillData, noMoreData and
 * loadComplete. Types 3 and 4 put the nickname in front of their messages, and the empty state for
 * type 4 adds a button that sends a follow request and then reloads. A LoginSuccessEvent delivered
 * on the main thread also triggers a reload while the fragment is registered on the bus, from
 * onCreate until onDestroy.
 */
package com.dradenix.user.homepage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.bus.Bus;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.http.mqn.entity.FansList;
import com.dradenix.http.ugc.AddAttentionRequest;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.user.R;
import com.dradenix.user.homepage.cell.AttentionFriendCell;
import com.dradenix.user.homepage.presenter.AttentionPresenter;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AttentionFragment extends UserCenterBaseFragment<AttentionPresenter> implements AttentionPresenter.AttentionListCallBack {
    public static String fragmentTypeKey = "fragment_type";
    public static String nickNameKey = "nick_name";
    public int fragmentType;
    private String nickName;

    /**
     * Values travel through the arguments Bundle, which survives fragment recreation; the user id
     * is stored under "user_sns_id".
     */
    public static AttentionFragment newInstance(long userId, int fragmentType, String nickName) {
        AttentionFragment fragment = new AttentionFragment();
        Bundle args = new Bundle();
        args.putLong("user_sns_id", userId);
        args.putInt(fragmentTypeKey, fragmentType);
        args.putString(nickNameKey, nickName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_friend_list;
    }

    @Override
    public boolean isRefreshEnabled() {
        return true;
    }

    @Override
    public void loadData(boolean refresh) {
        // Read again on every call, so fragmentType and nickName are set before loadComplete uses
        // them; with no arguments nothing is requested.
        Bundle bundle = getArguments();
        if (bundle != null) {
            fragmentType = bundle.getInt(fragmentTypeKey);
            nickName = bundle.getString(nickNameKey);
            presenter.loadData(fragmentType, refresh);
        }
    }

    @Override
    public AttentionPresenter createPresenter() {
        return new AttentionPresenter(this, userSnsId);
    }

    @Override
    public void loadComplete(boolean noMore, boolean error) {
        swipeRefreshLayout.onComplete();
        // A null or empty nickname becomes an empty prefix, and line breaks are removed, so
        // "Ann\n" gives "Ann" followed by the message text.
        String userName = nickName;
        if (TextUtils.isEmpty(userName)) {
            userName = "";
        }
        userName = userName.replace("\n", "");
        switch (fragmentType) {
            case 1:
                showListState(noMore, error, R.drawable.view_icon_empty_no_friend, DeviceTool.getString(R.string.you_no_attention_nobody), null);
                break;
            case 3:
                showListState(noMore, error, R.drawable.view_icon_empty_no_friend, userName + DeviceTool.getString(R.string.no_attention_nobody), null);
                break;
            case 2:
                showListState(noMore, error, R.drawable.view_icon_empty_no_friend, DeviceTool.getString(R.string.you_no_fans), null);
                break;
            case 4:
                // Type 4 handles its own states instead of using showListState. With no more data
                // it shows the follow action if the list is empty, or the content if it has items.
                // Otherwise it shows the error view, or sets the footer status to 2 and redraws
                // the footer.
                if (noMore) {
                    if (adapter.getItemCount() == 0) {
                        statusLayout.showStatusAction(R.drawable.view_icon_empty_no_friend, userName + DeviceTool.getString(R.string.no_fans_one_fans),
                                null, DeviceTool.getString(R.string.my_attention_he), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!AccountProvider.getInstance().getAccountKey().equals(userSnsId)) {
                                            // Sends a follow request from the logged-in account to
                                            // this user; a reply that is not OK shows its
                                            // description as a toast.
                                            new AddAttentionRequest(AccountProvider.getInstance().getAccountKey(), String.valueOf(userSnsId))
                                                    .execute(new MJBaseHttpCallback<MJBaseRespRc>() {
                                                        @Override
                                                        protected void onSuccess(MJBaseRespRc mjBaseRespRc) {
                                                            if (mjBaseRespRc.OK()) {
                                                                // Reloads the list, then posts a named
                                                                // "eventLoginSuccess" bus event with a null payload.
                                                                loadData(true);
                                                                Bus.getInstance().postNamed("eventLoginSuccess", new BusEventCommon.LoginSuccessEvent(null));
                                                            } else {
                                                                ToastTool.showMessage(mjBaseRespRc.getDesc());
                                                                onFailed(null);
                                                            }
                                                        }

                                                        @Override
                                                        protected void onFailed(MJException e) {

                                                        }
                                                    });
                                        }
                                    }
                                });
                    } else {
                        statusLayout.showContentView();
                    }
                } else {
                    if (error) {
                        showErrorView();
                    } else {
                        if (adapter.getItemCount() != 0) {
                            if (null != footerCell) {
                                footerCell.setStatus(2);
                                // The footer is the adapter's last item.
                                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                            }
                        }
                    }
                }
                break;
            default:
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventLoginSuccess(BusEventCommon.LoginSuccessEvent event) {
        // Runs on the main thread, so the reload can touch views directly.
        loadData(true);
    }

    @Override
    public void fillData(ArrayList<FansList.Item> data, boolean noMore) {
        // Each call replaces the whole list rather than appending to it; null or empty data leaves
        // the list empty and shows no footer.
        adapter.clear();
        if (null == data || 0 == data.size()) {
            return;
        }
        for (FansList.Item item : data) {
            AttentionFriendCell cell = new AttentionFriendCell(item, this);
            adapter.add(cell);
        }
        // Reached only when there is at least one item, so the footer is always requested here.
        showFooter(data.size() > 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy, so the fragment gets bus events only
        // during that span.
        Bus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.getInstance().unregister(this);
    }

    @Override
    public void noMoreData(boolean noMore) {
        // Passes the presenter's flag on to the base class's paging state.
        updateNoMoreState(noMore);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a return with request code 100, the login-entrance success event is recorded with
        // value "4", but only if an account is logged in.
        if (requestCode == 100) {
            if (AccountProvider.getInstance().isLoggedIn()) {
                EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SUCCESS, "4");
            }
        }
    }
}
