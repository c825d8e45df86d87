/*
 * Shows a full-screen, transparent dialog with two groups of selectable items: two room choices
 * and four people choices, each group holding at most one selection. Clicking an item toggles it
 * and clears the rest of its group, and the submit button fades to 40% opacity while nothing is
 * chosen. Submitting needs network access and at least one selection, then reports one code per
 * group to the ChooseDetailListener and closes. setDetailListener must be called before the user
 * can submit, since the submit handler calls the listener without a null check.
 */
package com.dradenix.mjsunstroke.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dradenix.helper.MJTipHelper;
import com.dradenix.mjsunstroke.R;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;

import java.util.ArrayList;
import java.util.List;

public class FeedbackDialogFragment extends DialogFragment implements View.OnClickListener {
    private TextView submitButton;

    /**
     * Filled in layout order in onViewCreated; an item's position gives both its label and the
     * code reported for it.
     */
    private List<FeedBackItem> roomItems = new ArrayList<>();
    private List<FeedBackItem> peopleItems = new ArrayList<>();


    private ChooseDetailListener detailListener;
    /**
     * Matched by index to roomItems and peopleItems, so each array must have as many entries as
     * its list.
     */
    private int[] roomTextIds = new int[]{R.string.in_room, R.string.out_room};
    private int[] peopleTextIds = new int[]{R.string.adult_text, R.string.child_text,
            R.string.outer_text, R.string.pet_text};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sunstorke_main_feed_dialog, container, false);
        // Drops the title and disables clipping on the decor view so content can draw past the
        // dialog's box. It then makes the window transparent and full screen.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            decorView.setClipChildren(false);
            decorView.setClipToPadding(false);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boldTextView(view, R.id.sunstroke_feedback_environment);
        boldTextView(view, R.id.sunstroke_feedback_people);

        submitButton = view.findViewById(R.id.btn_sunstork_feed_back);
        // Starts faded because nothing is selected yet. The button stays clickable, and the empty
        // case is handled in the click handler.
        submitButton.setAlpha(0.4f);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Network is checked first, so when offline the fail tip is shown even if nothing
                // is selected.
                if (!DeviceTool.isNetworkAvailable()) {
                    MJTipHelper.showFailTipRes(AppDelegate.getAppContext(), R.string.sunstroke_feed_failed);
                    return;
                }
                if (!hasSelection(roomItems) && !hasSelection(peopleItems)) {
                    ToastTool.showStringRes(R.string.feedback_detail_warn);
                    return;
                }
                // For example, with out_room chosen and no people item, this reports room 2 and
                // people 10.
                detailListener.onChoose(getRoomSelection(), getPeopleSelection());
                getDialog().dismiss();
            }
        });

        roomItems.add(view.<FeedBackItem>findViewById(R.id.in_room));
        roomItems.add(view.<FeedBackItem>findViewById(R.id.out_room));

        peopleItems.add(view.<FeedBackItem>findViewById(R.id.adult_item));
        peopleItems.add(view.<FeedBackItem>findViewById(R.id.oldandchildren));
        peopleItems.add(view.<FeedBackItem>findViewById(R.id.out_worker));
        peopleItems.add(view.<FeedBackItem>findViewById(R.id.pet));

        view.findViewById(R.id.close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getDialog().dismiss();
                    }
                });

        for (int roomIndex = 0; roomIndex < roomItems.size(); roomIndex++) {
            FeedBackItem item = roomItems.get(roomIndex);
            item.setOnClickListener(this);
            item.setText(roomTextIds[roomIndex]);
        }

        for (int peopleIndex = 0; peopleIndex < peopleItems.size(); peopleIndex++) {
            FeedBackItem item = peopleItems.get(peopleIndex);
            item.setOnClickListener(this);
            item.setText(peopleTextIds[peopleIndex]);
        }

        // A tap on the full-screen root outside the dialog box dismisses it. The empty listener on
        // dialog_view consumes taps inside the box so they never reach the root.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        view.findViewById(R.id.dialog_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //No Action OnClickListener
            }
        });
    }

    private void boldTextView(View view, int id) {
        TextView title = view.findViewById(id);
        TextPaint textPaint = title.getPaint();
        textPaint.setFakeBoldText(true);
    }

    public void setDetailListener(ChooseDetailListener detailListener) {
        this.detailListener = detailListener;
    }

    /**
     * Codes are 1-based, 1 or 2; 10 means no room item was chosen.
     */
    private int getRoomSelection() {
        for (int index = 0; index < roomItems.size(); index++) {
            if (roomItems.get(index).isSelected()) {
                return (index + 1);
            }
        }
        return 10;
    }

    /**
     * Codes are 0-based, 0 to 3, so adult is 0; 10 means no people item was chosen.
     */
    private int getPeopleSelection() {
        for (int index = 0; index < peopleItems.size(); index++) {
            if (peopleItems.get(index).isSelected()) {
                return index;
            }
        }
        return 10;
    }

    private boolean hasSelection(List<FeedBackItem> items) {
        for (FeedBackItem it : items) {
            if (it.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any view not found in roomItems counts as the people group.
     */
    private int getGroupIndex(View anchor){
       int indexRoom = roomItems.indexOf(anchor);
       if(indexRoom == -1){
           return 1;
       }else{
           return 0;
       }
    }

    private void updateSubmitAlpha(){
        if (!hasSelection(roomItems) && !hasSelection(peopleItems)) {
            submitButton.setAlpha(0.4f);
        }else{
            submitButton.setAlpha(1.0f);
        }
    }
    /**
     * Flips the clicked item and clears every other item in the group, so a second click on a
     * selected item leaves the group empty.
     */
    private void toggleSelection(View anchor, List<FeedBackItem> items){
        for(FeedBackItem item :items){
            if(item == anchor){
                anchor.setSelected(!anchor.isSelected());
            }else{
                item.setSelected(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int groupIndex = getGroupIndex(view);
       if(groupIndex == 0){
           toggleSelection(view, roomItems);
       }else{
           toggleSelection(view, peopleItems);
       }
        updateSubmitAlpha();
    }

    public interface ChooseDetailListener {
        void onChoose(int room, int people);
    }
}
