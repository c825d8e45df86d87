/*
 * Content tab of the sunstroke screen: it shows module content through a RecyclerView backed by
 * ModuleContentAdapter, or a no-VIP prompt with an open-VIP button. Data may arrive before or
 * after the view exists. updateData and showNoVipView store their input or return early while
 * recyclerView is null, and initView builds the adapter from whatever mainBean is stored by then.
 * The adapter is registered when the view is created and unregistered when it is destroyed, so it
 * follows the view lifecycle.
 */
package com.dradenix.mjsunstroke.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJFragment;
import com.dradenix.http.sunstroke.bean.SunstrokeMainBean;
import com.dradenix.member.MojiVipManage;
import com.dradenix.mjsunstroke.R;
import com.dradenix.mjsunstroke.SunStrokeHelper;
import com.dradenix.mjsunstroke.SunStrokeMainActivity;
import com.dradenix.mjsunstroke.adapter.ModuleContentAdapter;
import com.dradenix.opevent.model.OperationEvent;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.webview.EventJumpTool;
import com.squareup.picasso.Picasso;

public class SunStrokeTabFragment extends MJFragment implements View.OnClickListener {
    private LinearLayout noVipLayout;
    private ModuleContentAdapter moduleAdapter;
    /**
     * Latest data, kept even when the view does not exist yet so the adapter built in initView
     * starts with it.
     */
    private SunstrokeMainBean mainBean;
    private RecyclerView recyclerView;
    private TextView noVipRemindView;

    private void initView(View view) {
        this.recyclerView = (RecyclerView) view.findViewById(R.id.sunstroke_recycler);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setNestedScrollingEnabled(false);
        this.noVipLayout = (LinearLayout) view.findViewById(R.id.no_vip_layout);
        this.noVipRemindView = (TextView) view.findViewById(R.id.no_vip_remind);
        view.findViewById(R.id.tv_open_vip).setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        // mainBean may still be null here if no data has arrived; updateData later hands the bean
        // to the adapter and refreshes it.
        this.moduleAdapter = new ModuleContentAdapter(this.mainBean, getActivity());
        this.recyclerView.setAdapter(this.moduleAdapter);
    }

    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    public Bitmap getContentBitmap() {
        // moduleAdapter is assigned only in initView, so this needs the view to have been created.
        return this.moduleAdapter.captureImage();
    }

    public void updateBanner(final OperationEvent operationEvent) {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            return;
        }
        // The fifth child of the list holds the banner.
        View bannerItem = recyclerView.getChildAt(4);
        // getChildAt counts only child views currently attached to the list, so with fewer than
        // five there is nothing to update.
        if (bannerItem == null) {
            return;
        }
        // With an event, its picture is loaded through Picasso and a tap dispatches its link; a
        // tap does nothing when linkParam is empty.
        if (operationEvent != null) {
            ImageView bannerImage = (ImageView) bannerItem.findViewById(R.id.image_banner);
            Picasso.with(AppDelegate.getAppContext()).load(operationEvent.picturePath).into(bannerImage);
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(operationEvent.linkParam)) {
                        EventJumpTool.dispatchEvent(operationEvent.linkType, operationEvent.linkSubType, operationEvent.linkParam);
                    }
                }
            });
            return;
        }
        // A null event hides the banner image instead.
        ImageView bannerImage = (ImageView) bannerItem.findViewById(R.id.image_banner);
        if (bannerImage != null) {
            bannerImage.setVisibility(View.GONE);
        }
    }

    public void updateData(SunstrokeMainBean sunstrokeMainBean) {
        this.mainBean = sunstrokeMainBean;
        // Before the view exists, only the bean is kept, for initView to use.
        if (this.recyclerView == null) {
            return;
        }
        // Switches from the no-VIP prompt back to the list before refreshing the adapter with the
        // new bean.
        this.noVipLayout.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);
        MJLogger.logInfo("sunstroke", "adapter 更新数据");
        ModuleContentAdapter moduleContentAdapter = this.moduleAdapter;
        moduleContentAdapter.setMainBean(sunstrokeMainBean);
        moduleContentAdapter.notifyDataSetChanged();
    }

    public void showNoVipView() {
        if (this.recyclerView == null) {
            return;
        }
        this.recyclerView.setVisibility(View.GONE);
        this.noVipLayout.setVisibility(View.VISIBLE);
        // Prompt text is open_vip_text1, then the name for the main activity's static type, then
        // open_vip_text2, joined with no separators.
        this.noVipRemindView.setText(String.format("%s%s%s", getString(R.string.open_vip_text1), SunStrokeHelper.getTypeName(SunStrokeMainActivity.type), getString(R.string.open_vip_text2)));
    }

    @Override
    public void onClick(View view) {
        // tv_open_vip is the only view given this listener, so every click here starts opening VIP
        // from the HOT entry.
        MojiVipManage.openVipFromActivity(getActivity(), MojiVipManage.OpenVipFrom.HOT, 1);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_sunstroke_content, viewGroup, false);
        initView(inflate);
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ModuleContentAdapter moduleContentAdapter = this.moduleAdapter;
        // Pairs with register in onViewCreated, so each rebuilt view registers and unregisters
        // once.
        if (moduleContentAdapter != null) {
            moduleContentAdapter.unregister();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        ModuleContentAdapter moduleContentAdapter = this.moduleAdapter;
        if (moduleContentAdapter != null) {
            moduleContentAdapter.register();
        }
    }
}
