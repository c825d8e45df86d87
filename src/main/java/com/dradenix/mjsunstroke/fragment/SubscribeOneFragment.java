/*
 * First step of the subscription flow: the user picks a level from three checkboxes, and the
 * choice is saved as a rank on the host activity's shared subscription info before the second step
 * replaces this fragment. Each checkbox's change listener routes into onLevelChecked, which
 * adjusts the other boxes. CompoundButton only fires a listener when the state actually changes,
 * so these cascades settle after a hop or two. onClick later reads the boxes back in a fixed
 * priority order to derive the rank.
 */
package com.dradenix.mjsunstroke.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.dradenix.base.MJFragment;
import com.dradenix.mjsunstroke.R;
import com.dradenix.mjsunstroke.SunstrokeSubscribeActivity;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.drawable.MJStateDrawable;

public class SubscribeOneFragment extends MJFragment implements View.OnClickListener {
    private CheckBox level3CheckBox;
    private CheckBox level4CheckBox;
    private CheckBox level5CheckBox;
    int rank;
    /**
     * Created on the first next-step press and reused on later presses.
     */
    private SubscribeTwoFragment subscribeTwoFragment;

    // Keeps the level checkboxes consistent: level 3 also checks level 4, level 5 clears the others.
    private void onLevelChecked(int level, boolean checked) {
        // Checking level 3 also checks level 4, so 3 and 4 can be on together; unchecking level 3
        // changes nothing else.
        if (level == 3) {
            if (checked) {
                this.level3CheckBox.setChecked(true);
                this.level4CheckBox.setChecked(true);
                return;
            }
            return;
        }
        if (level == 4) {
            if (checked) {
                this.level4CheckBox.setChecked(true);
                return;
            } else {
                // Unchecking level 4 while level 3 is on is undone: level 3 is cleared and level 4
                // rechecked, so level 4 stays on whenever level 3 is.
                if (this.level3CheckBox.isChecked()) {
                    this.level3CheckBox.setChecked(false);
                    this.level4CheckBox.setChecked(true);
                    return;
                }
                return;
            }
        }
        // Runs for either value of checked, so unchecking level 5 rechecks it, and clearing 3 and
        // 4 leaves 5 as the only box on.
        if (level == 5) {
            this.level5CheckBox.setChecked(true);
            this.level3CheckBox.setChecked(false);
            this.level4CheckBox.setChecked(false);
        }
    }

    private void initView(View view) {
        EventManager.getInstance().logEvent(EVENT_TAG.HOT1_VIP_STEP1_SHOW);
        TextView textView = (TextView) view.findViewById(R.id.tv_one_to_two);
        textView.setBackgroundDrawable(new MJStateDrawable(R.drawable.shape_feedbak_allergy));
        textView.setOnClickListener(this);
        this.level5CheckBox = (CheckBox) view.findViewById(R.id.sunstroke_level_5);
        this.level5CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SubscribeOneFragment.this.onLevelChecked(5, isChecked);
            }
        });
        this.level4CheckBox = (CheckBox) view.findViewById(R.id.sunstroke_level_4);
        this.level4CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SubscribeOneFragment.this.onLevelChecked(4, isChecked);
            }
        });
        this.level3CheckBox = (CheckBox) view.findViewById(R.id.sunstroke_level_3);
        this.level3CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SubscribeOneFragment.this.onLevelChecked(3, isChecked);
            }
        });
        // Listeners are attached before this restore so the cascade runs. A stored rank of 0 is
        // treated as unset and defaults to level 4. A rank other than 3, 4 or 5 matches no branch
        // and leaves every box unchecked.
        if (getActivity() != null) {
            if (((SunstrokeSubscribeActivity) getActivity()).subScraibeInfo.rank != 0) {
                onLevelChecked(((SunstrokeSubscribeActivity) getActivity()).subScraibeInfo.rank, true);
            } else {
                onLevelChecked(4, true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_one_to_two) {
            EventManager.getInstance().logEvent(EVENT_TAG.HOT1_VIP_STEP1_CLICK);
            if (this.subscribeTwoFragment == null) {
                this.subscribeTwoFragment = new SubscribeTwoFragment();
            }
            // Priority order: with 3 and 4 both on, the state after checking 3, the rank is 3;
            // with nothing checked it falls through to 5.
            if (this.level3CheckBox.isChecked()) {
                this.rank = 3;
            } else if (this.level4CheckBox.isChecked()) {
                this.rank = 4;
            } else {
                this.rank = 5;
            }
            if (getActivity() != null) {
                ((SunstrokeSubscribeActivity) getActivity()).subScraibeInfo.rank = this.rank;
                // The rank is saved first; on Back this fragment's view is rebuilt, and initView
                // restores the boxes from this stored rank.
                FragmentTransaction beginTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                beginTransaction.replace(R.id.fragment_container, this.subscribeTwoFragment);
                beginTransaction.addToBackStack(null);
                beginTransaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_subscribe_one_step, viewGroup, false);
        initView(inflate);
        return inflate;
    }
}
