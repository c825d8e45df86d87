/*
 * Shows a VIP offer page in a detail page. Its button calls MojiVipManage.openVip with
 * BACKGROUND_SHOP as the origin.
 */
package com.dradenix.mjweather.scenestore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dradenix.member.MojiVipManage;
import com.dradenix.mjweather.R;

public class SceneVipFragment extends DetailPageFragment {

    public static SceneVipFragment newInstance(String url) {
        SceneVipFragment fragment = new SceneVipFragment();
        Bundle args = new Bundle();
        args.putString("param1", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs the inflated fragment_vip layout, which holds the button. getActivity is read at click
     * time, so the tap must happen while the fragment is attached.
     */
    private void bindVipButton(View view) {
        Button vipButton = (Button) view.findViewById(R.id.scene_vip_btn);
        vipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MojiVipManage.openVip(getActivity(), MojiVipManage.OpenVipFrom.BACKGROUND_SHOP);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is cast to RelativeLayout, so the layout's root must be one or this throws
        // ClassCastException.
        RelativeLayout currentView = (RelativeLayout) inflater.inflate(R.layout.fragment_vip, container, false);
        //绑定开通会员按钮
        bindVipButton(currentView);
        return currentView;
    }
}
