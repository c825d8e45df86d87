/*
 * Shows one user's profile information as a list holding an information cell and, when the entity
 * has tags, a tag cell. The Information entity arrives through the "infomation" argument, survives
 * recreation under the same key in saved state, and is rendered by updateInformation once
 * initViews has set up the list. onUserIdClick opens a one-item popup menu whose choice copies the
 * id to the clipboard. A certificate status event on the bus writes the new status into the entity
 * and refreshes the list.
 */
package com.dradenix.user.homepage.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.dradenix.bus.Bus;
import com.dradenix.http.snsforum.entity.Information;
import com.dradenix.mjweather.ipc.view.liveviewcomment.MenuPopWindow;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.user.R;
import com.dradenix.user.homepage.cell.InformationCell;
import com.dradenix.user.homepage.cell.TagCell;
import com.dradenix.user.homepage.event.CertificateStatusChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InformationFragment extends UserCenterBaseFragment implements InformationCell.InformationCellClick, MenuPopWindow.OnMenuItemClickListener<String> {

    private MenuPopWindow menuPopWindow;
    private Information Information;

    public static InformationFragment newInstance(Information Information) {
        InformationFragment informationFragment = new InformationFragment();
        Bundle bundle = new Bundle(5);
        bundle.putParcelable("infomation", Information);
        informationFragment.setArguments(bundle);
        return informationFragment;
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_picture;
    }

    @Override
    public void loadData(boolean isRefresh) {

    }

    @Override
    public void initViews() {
        super.initViews();
        // Arguments only fill the field when it is still unset, so a value restored in onCreate
        // or set through updateInformation is kept.
        Bundle args = getArguments();
        if (args != null && Information == null) {
            Information information = args.getParcelable("infomation");
            if (information != null) {
                Information = information;
            }
        }
        updateInformation(Information);
        statusLayout.setBackgroundColor(Color.parseColor("#f8f9fb"));
    }

    public boolean dismissMenu() {
        if (menuPopWindow != null && menuPopWindow.isShowing()) {
            menuPopWindow.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onUserIdClick(View view) {
        if (menuPopWindow == null) {
            menuPopWindow = new MenuPopWindow<String>(getActivity());
            menuPopWindow.setOnMenuItemClickListener(this);
            menuPopWindow.setDefaultBackgroundRes(R.drawable.selector_information_item);
        }
        // The clicked view's tag must hold the user id as a String, or the cast throws; the id
        // becomes the content handed back to onMenuItemClick.
        String id = (String) view.getTag();
        if (!menuPopWindow.isShowing()) {
            menuPopWindow.showMenu(view, DeviceTool.getString(R.string.copy_user_id), id);
        } else {
            menuPopWindow.dismiss();
        }
    }

    @Override
    public void onMenuItemClick(String item, String content) {
        // Copies the content paired with the menu item, the user id from onUserIdClick, to the
        // clipboard as plain text; nothing is copied if the clipboard service is unavailable.
        ClipboardManager cmb = (ClipboardManager) AppDelegate.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb != null) {
            cmb.setPrimaryClip(ClipData.newPlainText(null, content));
        }
    }

    /**
     * Always stores the entity, but rebuilds the list only once statusLayout and adapter exist, so
     * an early call just keeps the value for initViews to render. Each rebuild clears the adapter
     * first, so repeated calls never stack cells.
     */
    public void updateInformation(Information Information) {
        this.Information = Information;
        if (statusLayout != null && adapter != null) {
            statusLayout.showContent();
            adapter.clear();
            adapter.add(new InformationCell(getContext(), Information, this));
            if (Information != null) {
                if (Information.tag_list != null && Information.tag_list.size() > 0) {
                    adapter.add(new TagCell(Information));
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void connectivityChange(CertificateStatusChangeEvent event) {
        // Ignores the event while no entity is held; otherwise the status is written into the held
        // entity before the whole list is notified.
        if (Information == null) return;
        Information.offical_status = event.status;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the entity written by onSaveInstanceState and removes the key from the bundle
        // once read.
        if (savedInstanceState != null) {
            Information information = (Information) savedInstanceState.get("infomation");
            if (information != null) {
                Information = information;
                savedInstanceState.remove("infomation");
            }
        }
        // Bus registration spans onCreate to onDestroy, so status events can arrive before
        // initViews; the adapter already exists by then because the base onCreate creates it.
        Bus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.getInstance().unregister(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState == null) {
            outState = new Bundle();
        }
        if (Information != null) {
            // Written under the same key as the argument so onCreate can read it back; nothing is
            // saved while the entity is null.
            outState.putParcelable("infomation", Information);
        }
    }
}
