/*
 * Shows the signed-in user's membership cards in two lists, effective and invalid, and lets them
 * use or delete cards. Each onResume re-checks login: a signed-out user gets a login prompt, and a
 * signed-in user triggers presenter.loadMyCodes, whose results come back through the
 * MemberMyCodeCallback methods showContent, showNoCard and showErrorView. An edit mode, toggled by
 * the title bar's right text, changes the adapter's mode and shows a delete button and a
 * select-all left text. The delete button's enabled state follows the items' is_select flags.
 * Using a card goes through presenter.convertCode, and both a successful use and a successful
 * delete reload the list.
 */
package com.dradenix.member;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.base.MJActivity;
import com.dradenix.http.msc.entity.MemberExCode;
import com.dradenix.member.adapter.MemberMyCodeAdapter;
import com.dradenix.member.presenter.MemberMyCodePresenter;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.recyclerview.RecyclerDivider;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Router
public class MemberMyCodeActivity extends MJActivity implements MemberMyCodePresenter.MemberMyCodeCallback, View.OnClickListener {

    MJTitleBar titleBar;
    MJMultipleStatusLayout statusLayout;
    private RecyclerView codeRecyclerView;
    private MemberMyCodePresenter presenter;
    private MemberMyCodeAdapter adapter;
    private TextView deleteButton;
    /**
     * A single instance is passed every time the right text is set, so the edit and done states
     * reach the same handler, which branches on the current text.
     */
    private mRightTextClickListener rightTextClickListener;
    private JSONObject eventParams;
    /**
     * Refreshed in CheckLoginStatus and onActivityResult; convertSuccess reads it before logging
     * the member-use event.
     */
    private boolean loggedIn;
    private ProcessPrefer processPrefer;
    private ScrollView scrollView;
    /**
     * Pixel height that scrollView must exceed for placeView to be shown in edit mode; computed
     * once in initData.
     */
    private int editHeightThreshold;
    private View placeView;
    /**
     * Passed as is to setLeftRightMargin when the no-card view is shown; no unit conversion
     * happens here.
     */
    private int listMargin = 55;

    /**
     * Must run after initView, because it attaches the retry listener to statusLayout, which
     * initView looks up. Retry shows the loading view and reloads codes directly, without
     * re-checking login.
     */
    private void initData() {
        presenter = new MemberMyCodePresenter(this);
        eventParams = new JSONObject();
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusLayout.showLoadingView();
                presenter.loadMyCodes();
            }
        });
        EventManager.getInstance().onEvent(EVENT_TAG.ME_CARD_SHOW);
        processPrefer = new ProcessPrefer();

        // Screen height minus 100 dp, in pixels. For example, a 1920 px screen at density 3 gives
        // 1920 - 300 = 1620.
        editHeightThreshold = DeviceTool.getScreenHeight() - DeviceTool.dpToPx(100.0F);
    }

    private void initView() {
        titleBar = (MJTitleBar) findViewById(R.id.member_code_title);
        titleBar.setTitleText(R.string.title_my_card);
        titleBar.setActionTextColor(getResources().getColor(R.color.mj_dialog_title_color));
        rightTextClickListener = new mRightTextClickListener();
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.code_status_layout);
        codeRecyclerView = (RecyclerView) findViewById(R.id.my_code_recyclerview);
        scrollView = (ScrollView) findViewById(R.id.my_code_scrollview);
        deleteButton = (TextView) findViewById(R.id.tv_delete_card);
        // The delete button starts disabled and tinted with the 50% blue; it is enabled only once
        // some item is selected.
        deleteButton.setEnabled(false);
        deleteButton.setTextColor(ContextCompat.getColor(this, R.color.moji_blue_50p));
        deleteButton.setOnClickListener(this);
        // Overriding canScrollVertically to false means the RecyclerView itself never scrolls
        // vertically.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        codeRecyclerView.setLayoutManager(layoutManager);
        codeRecyclerView.addItemDecoration(new RecyclerDivider(RecyclerView.VERTICAL, R.drawable.member_shape_recycler_divide));
        placeView = findViewById(R.id.place_view);
    }

    /**
     * Used when there is nothing to edit, from the empty and no-card states. Action 0 is hidden
     * only if the title bar has at least one action, so an empty action list is never indexed.
     */
    private void exitEditMode() {
        if (titleBar.getActionCount() > 0) {
            titleBar.hideAction(0);
        }
        titleBar.hideLeftText();
        titleBar.showBackIcon();
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * Enables the button if any item in either list has is_select set. The effective list is
     * scanned first and returns on the first hit; if none is selected, the button is disabled, and
     * the invalid list can still re-enable it. Example: no selection in the effective list and one
     * in the invalid list leads to disable, then enable. If both lists are null or empty, the
     * state is left unchanged.
     */
    private void updateDeleteButtonState() {
        List<MemberExCode.MemberExCodeDetail> effectiveList = adapter.getEffectiveList();
        List<MemberExCode.MemberExCodeDetail> invalidList = adapter.getInvalidList();
        if (effectiveList != null
                && effectiveList.size() > 0) {
            for (MemberExCode.MemberExCodeDetail item : effectiveList) {
                if (item.is_select) {
                    deleteButton.setEnabled(true);
                    deleteButton.setTextColor(ContextCompat.getColor(this, R.color.c_4294ea));
                    return;
                }
            }
            deleteButton.setEnabled(false);
            deleteButton.setTextColor(ContextCompat.getColor(this, R.color.moji_blue_50p));
        }
        if (invalidList != null
                && invalidList.size() > 0) {
            for (MemberExCode.MemberExCodeDetail item : invalidList) {
                if (item.is_select) {
                    deleteButton.setEnabled(true);
                    deleteButton.setTextColor(ContextCompat.getColor(this, R.color.c_4294ea));
                    return;
                }
            }
            deleteButton.setEnabled(false);
            deleteButton.setTextColor(ContextCompat.getColor(this, R.color.moji_blue_50p));
        }
    }

    /**
     * Called from onResume. A signed-out user sees a login prompt whose button logs an event and
     * starts the login activity by class name with request code 0, which onActivityResult handles.
     * A signed-in user sees the loading view while the codes are requested.
     */
    @SuppressLint("ResourceType")
    public void CheckLoginStatus() {
        loggedIn = AccountProvider.getInstance().isLoggedIn();
        if (!loggedIn) {
            String btnText = getString(R.string.need_login_remind);
            statusLayout.showStatusAction(R.drawable.need_login_icon, btnText, "", getString(R.string.login_now), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventManager.getInstance().onEvent(EVENT_TAG.ME_CARD_UNREGISTERED_ANONYMOUS_LOGIN_CLICK);
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(getApplication(), "com.dradenix.mjweather.me.activity.LoginBySnsCodeActivity"));
                    startActivityForResult(intent, 0);
                }
            });
            statusLayout.setActionTextBG(R.drawable.member_card_use_btn);
        } else {
            statusLayout.showLoadingView();
            presenter.loadMyCodes();
        }
    }

    @Override
    public void convertFailed() {
        presenter.showUseCardFailDialog(this);
    }

    @Override
    public void convertSuccess(MemberExCode.MemberExCodeDetail code, MJBaseRespRc response) {
        if (response.getCode() == 0) {
            if (loggedIn) {
                boolean isMember = processPrefer.isVip();
                if (isMember) {
                    EventManager.getInstance().onEvent(EVENT_TAG.ME_CARD_MEMBER_USE_SHOW);
                }
            }
            presenter.showUseCardSuccessDialog(this, code);
            presenter.loadMyCodes();

        } else {
            ToastTool.showMessage(response.getDesc());
        }
    }

    @Override
    public void deleteCodeFail(MJException e) {
        // The log line appends the exception to the localized message, while the user sees only
        // the localized string.
        String logInfo = getString(R.string.delete_card_fail) + e;
        int stringId = R.string.delete_card_fail;
        MJLogger.error("MemberMyCodeActivity", logInfo);
        ToastTool.showStringRes(stringId);
    }

    @Override
    public void deleteCodeSuccess() {
        if (adapter != null) {
            adapter.setMode(MemberMyCodeAdapter.MODE_EXPAND);
        }
        presenter.loadMyCodes();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one used by the login prompt in CheckLoginStatus. The event value
        // records the outcome: "1" when logged in, followed by a reload, and "0" otherwise.
        if (requestCode == 0 || requestCode == 1) {
            loggedIn = AccountProvider.getInstance().isLoggedIn();
            if (loggedIn) {
                EventManager.getInstance().onEventWithValue(EVENT_TAG.ME_CARD_UNREGISTERED_ANONYMOUS_LOGIN_CLICK, "1");
                statusLayout.showLoadingView();
                presenter.loadMyCodes();
            } else {
                EventManager.getInstance().onEventWithValue(EVENT_TAG.ME_CARD_UNREGISTERED_ANONYMOUS_LOGIN_CLICK, "0");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (adapter != null) {
            adapter.setMode(MemberMyCodeAdapter.MODE_NORMAL);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the delete button registers this listener. The dialog receives both full lists from
        // the adapter.
        if (v.getId() == R.id.tv_delete_card) {
            EventManager.getInstance().onEvent(EVENT_TAG.ME_CARD_DELETE);
            presenter.showDeleteCodeDialog(this, adapter.getEffectiveList(), adapter.getInvalidList());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_my_code);
        initView();
        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        CheckLoginStatus();
    }

    @Override
    public void showContent(List<MemberExCode.MemberExCodeDetail> effectiveList, List<MemberExCode.MemberExCodeDetail> invalidList) {
        statusLayout.hideLoadingView();
        if (effectiveList.size() == 0 && invalidList.size() == 0) {
            statusLayout.showEmpty();
            exitEditMode();
        } else {
            statusLayout.showContentView();
            // The edit entry is added only while the title bar reports no actions.
            if (titleBar.getActionCount() == 0) {
                titleBar.setRightText(getString(R.string.edit_my_card), rightTextClickListener);
            }
            // The adapter and its listeners are created on the first non-empty result only. Later
            // results go through updateData, and the click listener is replaced so that it reads
            // the new list.
            if (adapter == null) {
                adapter = new MemberMyCodeAdapter(effectiveList, invalidList);
                codeRecyclerView.setAdapter(adapter);
                adapter.setClickListener(new mCodeListClickListener(effectiveList));
                adapter.setCheckChangeListener(new MemberMyCodeAdapter.CheckChangeListener() {
                    @Override
                    public void onCheckChanged(boolean checked) {
                        if (checked) {
                            deleteButton.setEnabled(true);
                            deleteButton.setTextColor(ContextCompat.getColor(MemberMyCodeActivity.this, R.color.c_4294ea));
                        } else {
                            updateDeleteButtonState();
                        }
                    }
                });
            } else {
                adapter.setClickListener(new mCodeListClickListener(effectiveList));
                adapter.updateData(effectiveList, invalidList);
            }
        }
    }

    @Override
    public void showErrorView(MJException e) {
        statusLayout.showError();
    }

    @Override
    @SuppressLint("ResourceType")
    public void showNoCard() {
        String btnText = getString(R.string.member_no_card_remind);//暂无会员卡
        statusLayout.showStatusView(R.drawable.no_card_icon, btnText, "");
        statusLayout.setLeftRightMargin(listMargin);
        exitEditMode();
    }

    /**
     * Toggles between select-all and expand using the adapter's class-level mode field. In any
     * other mode the click does nothing.
     */
    class AllChooseClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (MemberMyCodeAdapter.mode == MemberMyCodeAdapter.MODE_SELECT_ALL) {
                adapter.setMode(MemberMyCodeAdapter.MODE_EXPAND);
            } else if (MemberMyCodeAdapter.mode == MemberMyCodeAdapter.MODE_EXPAND) {
                adapter.setMode(MemberMyCodeAdapter.MODE_SELECT_ALL);
            }
        }
    }

    /**
     * The current right text decides the direction. If it reads the edit string, edit mode starts:
     * expand mode, a visible but disabled delete button, select-all on the left and complete_edit
     * on the right. placeView is shown only when scrollView is taller than editHeightThreshold;
     * for example, a height of 1700 against 1620 shows it.
     */
    class mRightTextClickListener implements MJTitleBar.rightTextClickListener {

        @Override
        public void onClick() {
            if (titleBar.getRightText().equals(getString(R.string.edit_my_card))) {
                if (adapter != null) {
                    adapter.setMode(MemberMyCodeAdapter.MODE_EXPAND);
                }
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setEnabled(false);
                deleteButton.setTextColor(ContextCompat.getColor(MemberMyCodeActivity.this, R.color.moji_blue_50p));
                titleBar.setLeftTextWithListener(getString(R.string.choose_all), new AllChooseClick());
                titleBar.setRightText(getString(R.string.complete_edit), rightTextClickListener);
                if (scrollView.getHeight() > editHeightThreshold) {
                    placeView.setVisibility(View.VISIBLE);
                } else {
                    placeView.setVisibility(View.GONE);
                }
                return;
            }
            // Leaving edit mode hides delete, returns the adapter to normal mode, restores the
            // back icon and edit text, and hides placeView.
            deleteButton.setVisibility(View.GONE);
            adapter.setMode(MemberMyCodeAdapter.MODE_NORMAL);
            titleBar.hideLeftText();
            titleBar.showBackIcon();
            titleBar.setRightText(getString(R.string.edit_my_card), rightTextClickListener);
            placeView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the effective list from the showContent call that created it, so a click position
     * indexes that list.
     */
    private class mCodeListClickListener implements MemberMyCodeAdapter.MemberMyCodeClickListener {

        private List<MemberExCode.MemberExCodeDetail> items;

        @Override
        public void onItemClick(View view, int position) {
            try {
                // The same pro1 key is overwritten on every click, so eventParams only ever holds
                // pro1 = "1".
                eventParams.put("pro1", "1");
            } catch (JSONException e) {
                MJLogger.e("MemberMyCodeActivity", e);
            }
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.ME_CARD_USE_CLICK, items.get(position).convertCodeInfo, eventParams);
            // Items whose functionCode is "0" are converted only for VIP users; other users get
            // the open-VIP dialog instead. Any other functionCode converts at once. functionCode
            // must be non-null, because equals is called on it.
            if (items.get(position).functionCode.equals("0")) {
                if (processPrefer.isVip()) {
                    presenter.convertCode(items.get(position));
                    EventManager.getInstance().onEvent(EVENT_TAG.ME_CARD_MEMBER_USE_CLICK);
                } else {
                    EventManager.getInstance().onEvent(EVENT_TAG.ME_CARD_NOTMEMBER_USE_SHOW);
                    presenter.showOpenVipDialog(MemberMyCodeActivity.this, items.get(position));
                }
            } else {
                presenter.convertCode(items.get(position));
            }
        }

        private mCodeListClickListener(List<MemberExCode.MemberExCodeDetail> items) {
            this.items = items;
        }
    }
}
