/*
 * Second step of the subscription flow: the user picks one of four groups by tapping its tile. The
 * choice is stored as an integer type on the activity's shared subscription info before the third
 * step replaces this fragment. setType is the single place that records the choice and redraws all
 * four tiles. Both initView, when restoring a saved type, and the tile clicks go through it.
 */
package com.dradenix.mjsunstroke.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.dradenix.base.MJFragment;
import com.dradenix.mjsunstroke.R;
import com.dradenix.mjsunstroke.SunstrokeSubscribeActivity;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.drawable.MJStateDrawable;

public class SubscribeTwoFragment extends MJFragment implements View.OnClickListener {
    private RelativeLayout adultLayout;
    private ImageView adultIcon;
    private RelativeLayout oldChildLayout;
    private ImageView oldIcon;
    private RelativeLayout outdoorLayout;
    private ImageView outdoorIcon;
    private RelativeLayout petLayout;
    private ImageView petIcon;
    private SubscribeThreeFragment subscribeThreeFragment;
    /**
     * Selected group: 0 for adult_layout, 1 for old_child_layout, 2 for outdoor_layout, 3 for
     * pet_layout.
     */
    int type;

    private void initView(View view) {
        EventManager.getInstance().logEvent(EVENT_TAG.HOT1_VIP_STEP2_SHOW);
        TextView textView = (TextView) view.findViewById(R.id.tv_two_to_three);
        textView.setBackgroundDrawable(new MJStateDrawable(R.drawable.shape_feedbak_allergy));
        textView.setOnClickListener(this);
        this.adultLayout = (RelativeLayout) view.findViewById(R.id.adult_layout);
        this.adultLayout.setOnClickListener(this);
        this.oldChildLayout = (RelativeLayout) view.findViewById(R.id.old_child_layout);
        this.oldChildLayout.setOnClickListener(this);
        this.outdoorLayout = (RelativeLayout) view.findViewById(R.id.outdoor_layout);
        this.outdoorLayout.setOnClickListener(this);
        this.petLayout = (RelativeLayout) view.findViewById(R.id.pet_layout);
        this.petLayout.setOnClickListener(this);
        this.adultIcon = (ImageView) view.findViewById(R.id.adult_icon);
        this.oldIcon = (ImageView) view.findViewById(R.id.old_icon);
        this.outdoorIcon = (ImageView) view.findViewById(R.id.outdoor_icon);
        this.petIcon = (ImageView) view.findViewById(R.id.pet_icon);
        if (getActivity() != null) {
            // Called only after every icon and layout is bound, because setType touches all of
            // them.
            setType(((SunstrokeSubscribeActivity) getActivity()).subScraibeInfo.type);
        }
    }

    /**
     * Highlights the matching tile at full opacity on the accent background and dims the others to
     * 0.7 on gray; a type outside 0 to 3 dims all four. Needs initView to have bound the views
     * first.
     */
    public void setType(int type) {
        this.type = type;
        this.adultIcon.setAlpha(this.type == 0 ? 1.0f : 0.7f);
        this.adultLayout.setBackgroundResource(this.type == 0 ? R.drawable.shape_feedbak_allergy : R.drawable.shape_rectangle_gray);
        this.oldIcon.setAlpha(this.type == 1 ? 1.0f : 0.7f);
        this.oldChildLayout.setBackgroundResource(this.type == 1 ? R.drawable.shape_feedbak_allergy : R.drawable.shape_rectangle_gray);
        this.outdoorIcon.setAlpha(this.type == 2 ? 1.0f : 0.7f);
        this.outdoorLayout.setBackgroundResource(this.type == 2 ? R.drawable.shape_feedbak_allergy : R.drawable.shape_rectangle_gray);
        this.petIcon.setAlpha(this.type == 3 ? 1.0f : 0.7f);
        this.petLayout.setBackgroundResource(this.type == 3 ? R.drawable.shape_feedbak_allergy : R.drawable.shape_rectangle_gray);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_two_to_three) {
            EventManager.getInstance().logEvent(EVENT_TAG.HOT1_VIP_STEP2_CLICK);
            // Step three is created once and reused on later presses.
            if (this.subscribeThreeFragment == null) {
                this.subscribeThreeFragment = new SubscribeThreeFragment();
            }
            // The type is written to the shared info before the transaction, so step three's
            // submit carries it.
            if (getActivity() != null) {
                ((SunstrokeSubscribeActivity) getActivity()).subScraibeInfo.type = this.type;
            }
            FragmentTransaction beginTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            beginTransaction.replace(R.id.fragment_container, this.subscribeThreeFragment);
            // Back returns here, and the rebuilt view restores the selection from the stored type.
            beginTransaction.addToBackStack(null);
            beginTransaction.commitAllowingStateLoss();
        } else if (id == R.id.adult_layout) {
            setType(0);
        } else if (id == R.id.old_child_layout) {
            setType(1);
        } else if (id == R.id.outdoor_layout) {
            setType(2);
        } else if (id == R.id.pet_layout) {
            setType(3);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_subscribe_two_step, viewGroup, false);
        initView(inflate);
        return inflate;
    }
}
