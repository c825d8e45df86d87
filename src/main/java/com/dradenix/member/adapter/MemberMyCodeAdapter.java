/*
 * Lists redemption codes in one RecyclerView: effective codes first, then a single divider row,
 * then invalid codes, each card with a checkbox, an expandable description and a date or status.
 * Positions from 0 up to effectiveList.size() - 1 are effective codes, position
 * effectiveList.size() is the divider, and later positions map to invalidList at position -
 * effectiveList.size() - 1. A static mode decides whether checkboxes show and the use button
 * works; setMode also sets or clears is_select on every code and rebinds. Checkbox and expand
 * clicks write is_select and is_expand back into the code objects so their state survives
 * recycling, checkbox changes go to the CheckChangeListener, and the use button reports its
 * position to the MemberMyCodeClickListener.
 */
package com.dradenix.member.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.msc.entity.MemberExCode;
import com.dradenix.member.R;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.drawable.MJStateDrawable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MemberMyCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<MemberExCode.MemberExCodeDetail> effectiveList;
    private List<MemberExCode.MemberExCodeDetail> invalidList;
    private MemberMyCodeClickListener clickListener;
    /**
     * Static, so the mode is shared by every instance and outlives any one adapter; setMode writes
     * it.
     */
    public static int mode = 0;
    /**
     * NORMAL hides checkboxes and keeps each card's expanded state, EXPAND shows checkboxes and
     * collapses every card, SELECT_ALL shows checkboxes with every code selected by setMode.
     */
    public static int MODE_NORMAL = 0;
    public static int MODE_EXPAND = 1;
    public static int MODE_SELECT_ALL = 2;
    private CheckChangeListener checkChangeListener;
    
    public MemberMyCodeAdapter(List<MemberExCode.MemberExCodeDetail> effectiveList, List<MemberExCode.MemberExCodeDetail> invalidList) {
        this.effectiveList = effectiveList;
        this.invalidList = invalidList;
    }

    /**
     * Takes the later of the device clock and the saved server timestamp; e.g. device 1,000 and
     * saved 5,000 gives 5,000, so a lagging device clock cannot delay the near-expiry label. The
     * saved value is read on each call, once per bind of a status 0 row.
     */
    private long getReferenceTime() {
        long time = System.currentTimeMillis();
        long savedTime = new ProcessPrefer().getServerTimestamp();
        if (savedTime > time) {
            time = savedTime;
        }
        return time;
    }

    /**
     * All three branches give effectiveList.size() + invalidList.size() + 1, so the divider row is
     * always counted, even when both lists are empty (count 1). Neither list may be null.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (effectiveList.size() == 0 && invalidList.size() != 0) {
            count = invalidList.size() + 1;
        } else if (invalidList.size() == 0 && effectiveList.size() != 0) {
            count = effectiveList.size() + 1;
        } else {
            count = effectiveList.size() + invalidList.size() + 1;
        }
        return count;
    }

    /**
     * E.g. 2 effective and 3 invalid codes: positions 0 and 1 are effective, 2 is the divider, 3
     * to 5 are invalid. Types are enum ordinals, which onCreateViewHolder maps back to layouts.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < effectiveList.size()) {
            return StatusType.EFFECTIVE.ordinal();
        } else if (position == effectiveList.size()) {
            return StatusType.DIVIDE.ordinal();
        }
        return StatusType.INVALID.ordinal();
    }

    public List<MemberExCode.MemberExCodeDetail> getEffectiveList() {
        return effectiveList;
    }

    public List<MemberExCode.MemberExCodeDetail> getInvalidList() {
        return invalidList;
    }

    public void setCheckChangeListener(CheckChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    /**
     * Selecting all sets is_select on every code in both lists; any other mode clears every
     * selection, so each mode change resets the user's picks before all rows are rebound.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == MODE_SELECT_ALL) {
            for (MemberExCode.MemberExCodeDetail detail : effectiveList
            ) {
                detail.is_select = true;
            }
            for (MemberExCode.MemberExCodeDetail detail : invalidList
            ) {
                detail.is_select = true;
            }
        } else {
            for (MemberExCode.MemberExCodeDetail detail : effectiveList
            ) {
                detail.is_select = false;
            }
            for (MemberExCode.MemberExCodeDetail detail : invalidList
            ) {
                detail.is_select = false;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == StatusType.EFFECTIVE.ordinal()) {
            final CodeViewHolder codeHolder = (CodeViewHolder) holder;
            // Effective rows start at position 0, so the position is the list index as is.
            final MemberExCode.MemberExCodeDetail detail = effectiveList.get(position);

            if (detail != null) {
                // The card is made the screen width minus 20dp on every bind.
                int padding = DeviceTool.dpToPx(20.0F);
                ViewGroup.LayoutParams params = codeHolder.cardLayout.getLayoutParams();
                params.width = DeviceTool.getScreenWidth() - padding;
                codeHolder.cardLayout.setLayoutParams(params);
                // Reports the adapter position captured at bind time, which for effective rows
                // equals the index in effectiveList.
                codeHolder.useNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onItemClick(codeHolder.itemView, position);
                    }
                });

                // Replaced on each bind so the checkbox always writes to the code now bound, not
                // to one from an earlier bind.
                codeHolder.checkBox.setOnCheckedChangeListener(new MyCheckedChangeListener(detail));
                // NORMAL restores the code's own expanded state and enables the use button.
                if (mode == MODE_NORMAL) {
                    codeHolder.checkBox.setVisibility(View.GONE);
                    codeHolder.useMessage.setVisibility(detail.is_expand ? View.VISIBLE : View.GONE);
                    codeHolder.expandIcon.setImageResource(detail.is_expand ? R.drawable.up_arrow : R.drawable.down_arrow);

                    MJStateDrawable mDrawable = new MJStateDrawable(R.drawable.member_card_use_btn);
                    codeHolder.useNow.setBackgroundDrawable(mDrawable);
                    codeHolder.useNow.setEnabled(true);
                } else if (mode == MODE_EXPAND) {
                    codeHolder.checkBox.setVisibility(View.VISIBLE);
                    codeHolder.useMessage.setVisibility(View.GONE);
                    codeHolder.expandIcon.setImageResource(R.drawable.down_arrow);
                    detail.is_expand = false;

                    codeHolder.useNow.setBackgroundResource(R.drawable.member_card_is_used_btn);
                    codeHolder.useNow.setEnabled(false);
                } else if (mode == MODE_SELECT_ALL) {
                    codeHolder.checkBox.setVisibility(View.VISIBLE);
                    codeHolder.useNow.setBackgroundResource(R.drawable.member_card_is_used_btn);
                    codeHolder.useNow.setEnabled(false);
                }
                // The new listener is attached before setChecked, so when a recycled checkbox
                // changes state here it fires onCheckChanged and writes the same value back into
                // is_select.
                if (detail.is_select) {
                    codeHolder.checkBox.setChecked(true);
                } else {
                    codeHolder.checkBox.setChecked(false);
                }
                codeHolder.content.setText(detail.codeName);
                // endTime is in milliseconds and is shown as year, month and day in the device's
                // default time zone.
                DateFormat TIME_FORMAT = new SimpleDateFormat("yyyy年MM月dd日");
                codeHolder.timeLimit.setText(String.format("有效期至%s", TIME_FORMAT.format(new Date(detail.endTime))));

                // Only status 0 codes are checked; e.g. endTime 2 days after the reference time
                // leaves 172,800,000 ms, under the 259,200,000 ms limit, so the label shows.
                if (detail.status == 0) {
                    //三天内到期则显示即将过期提示
                    boolean is_in_limit = (detail.endTime - getReferenceTime()) < 3 * 24 * 3600 * 1000L;
                    codeHolder.outtimeSoon.setVisibility(is_in_limit ? View.VISIBLE : View.GONE);
                }
                // The handler toggles this holder's views and the code's is_expand in place,
                // without a rebind.
                codeHolder.expandLayout.setOnClickListener(new MyExpandClickListener(detail, codeHolder.useMessage, codeHolder.expandIcon));

                codeHolder.useMessage.setText(detail.codeMasterDesc);
            }

        } else if (getItemViewType(position) == StatusType.INVALID.ordinal()) {
            final InvalidCodeViewHolder invalidHolder = (InvalidCodeViewHolder) holder;
            // E.g. with 2 effective codes, position 3 gives 3 - 2 - 1 = 0, the first invalid code;
            // the extra 1 skips the divider.
            int invalidPos = position - effectiveList.size() -1;
            final MemberExCode.MemberExCodeDetail detail = invalidList.get(invalidPos);
            if (detail != null) {
                int padding = DeviceTool.dpToPx(20.0F);
                ViewGroup.LayoutParams params = invalidHolder.cardLayout.getLayoutParams();
                params.width = DeviceTool.getScreenWidth() - padding;
                invalidHolder.cardLayout.setLayoutParams(params);

                invalidHolder.checkBox.setOnCheckedChangeListener(new MyCheckedChangeListener(detail));
                if (mode == MODE_NORMAL) {
                    invalidHolder.checkBox.setVisibility(View.GONE);
                    invalidHolder.useMessage.setVisibility(detail.is_expand ? View.VISIBLE : View.GONE);
                    invalidHolder.expandIcon.setImageResource(detail.is_expand ? R.drawable.up_arrow : R.drawable.down_arrow);
                } else if (mode == MODE_EXPAND) {
                    invalidHolder.checkBox.setVisibility(View.VISIBLE);
                    invalidHolder.useMessage.setVisibility(View.GONE);
                    invalidHolder.expandIcon.setImageResource(R.drawable.down_arrow);
                    detail.is_expand = false;
                } else if (mode == MODE_SELECT_ALL) {
                    invalidHolder.checkBox.setVisibility(View.VISIBLE);
                }
                if (detail.is_select) {
                    invalidHolder.checkBox.setChecked(true);
                } else {
                    invalidHolder.checkBox.setChecked(false);
                }

                // Only statuses 1, 3 and 4 set the label and icon, and 1 and 4 share the same
                // icon.
                if (detail.status == 1) {
                    invalidHolder.useNow.setText(R.string.card_is_used);
                    invalidHolder.statusIcon.setImageResource(R.drawable.card_is_used_icon);
                } else if (detail.status == 3) {
                    invalidHolder.useNow.setText(R.string.card_is_outtime);
                    invalidHolder.statusIcon.setImageResource(R.drawable.card_outdate_icon);
                } else if (detail.status == 4) {
                    invalidHolder.useNow.setText(R.string.card_is_frozen);
                    invalidHolder.statusIcon.setImageResource(R.drawable.card_is_used_icon);
                }
                invalidHolder.expandLayout.setOnClickListener(new MyExpandClickListener(detail, invalidHolder.useMessage, invalidHolder.expandIcon));

                invalidHolder.useMessage.setText(detail.codeMasterDesc);
                invalidHolder.content.setText(detail.codeName);

                DateFormat TIME_FORMAT = new SimpleDateFormat("yyyy年MM月dd日");
                invalidHolder.timeLimit.setText(String.format("有效期至%s", TIME_FORMAT.format(new Date(detail.endTime))));
            }

        } else if (getItemViewType(position) == StatusType.DIVIDE.ordinal()) {
            DivideViewHolder divideHolder = (DivideViewHolder) holder;
            // The divider row always exists but is shown only when invalid codes follow it.
            if (invalidList.size() == 0) {
                divideHolder.divider.setVisibility(View.GONE);
            } else {
                divideHolder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is a StatusType ordinal from getItemViewType; any type other than EFFECTIVE or
        // DIVIDE gets the invalid layout.
        if (viewType == StatusType.EFFECTIVE.ordinal()) {
            return new CodeViewHolder(inflater.inflate(R.layout.item_member_code_detail, parent, false));
        } else if (viewType == StatusType.DIVIDE.ordinal()) {
            return new DivideViewHolder(inflater.inflate(R.layout.item_divide_layout, parent, false));
        } else {
            return new InvalidCodeViewHolder(inflater.inflate(R.layout.item_member_invalid_code_detail, parent, false));
        }
    }

    public void setClickListener(MemberMyCodeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Swaps both list references and rebinds all rows; selection and expansion come from the new
     * objects' is_select and is_expand, and the static mode still applies.
     */
    public void updateData(List<MemberExCode.MemberExCodeDetail> effectiveList, List<MemberExCode.MemberExCodeDetail> invalidList) {
        this.effectiveList = effectiveList;
        this.invalidList = invalidList;
        notifyDataSetChanged();
    }

    private class CodeViewHolder extends RecyclerView.ViewHolder {
        private TextView content;
        private TextView useNow;
        private TextView timeLimit;
        /**
         * outtimeSoon exists only for effective cards; invalid cards have statusIcon in its place.
         */
        private TextView outtimeSoon;
        private final LinearLayout cardLayout;
        private final RelativeLayout expandLayout;
        private final ImageView expandIcon;
        private final CheckBox checkBox;
        private TextView useMessage;


        private CodeViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.tv_code_card_content);
            useNow = itemView.findViewById(R.id.tv_code_use_now);
            timeLimit = itemView.findViewById(R.id.code_time_limit);
            cardLayout = itemView.findViewById(R.id.rl_card_layout);
            expandIcon = itemView.findViewById(R.id.iv_expand_icon);
            expandLayout = itemView.findViewById(R.id.rl_expand_layout);
            useMessage = itemView.findViewById(R.id.tv_member_use_message);
            checkBox = itemView.findViewById(R.id.cb_choose_card);
            outtimeSoon = itemView.findViewById(R.id.code_outtime_soon);
        }
    }

    private class InvalidCodeViewHolder extends RecyclerView.ViewHolder {
        private TextView content;
        private TextView useNow;
        private TextView timeLimit;
        private final RelativeLayout cardLayout;
        private final CheckBox checkBox;
        private final ImageView statusIcon;
        private final TextView useMessage;
        private final ImageView expandIcon;
        private final RelativeLayout expandLayout;

        private InvalidCodeViewHolder(View itemView) {
            super(itemView);
            content =  itemView.findViewById(R.id.tv_code_card_content);
            useNow = itemView.findViewById(R.id.tv_code_use_now);
            timeLimit = itemView.findViewById(R.id.code_time_limit);
            cardLayout = itemView.findViewById(R.id.rl_card_layout);
            checkBox = itemView.findViewById(R.id.cb_choose_card);
            statusIcon =  itemView.findViewById(R.id.iv_card_status_icon);
            useMessage =  itemView.findViewById(R.id.tv_member_use_message);
            expandIcon =  itemView.findViewById(R.id.iv_expand_icon);
            expandLayout =  itemView.findViewById(R.id.rl_expand_layout);
        }
    }

    private class DivideViewHolder extends RecyclerView.ViewHolder {
        private View divider;

        private DivideViewHolder(View itemView) {
            super(itemView);
            // The whole inflated divider layout is what gets hidden or shown.
            divider = itemView;
        }
    }

    /**
     * getItemViewType and onCreateViewHolder both use ordinal(), so the constants only need to
     * stay distinct.
     */
    enum StatusType {
        EFFECTIVE,  DIVIDE, INVALID
    }

    public interface MemberMyCodeClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Tied to one code: writes the new checked state into it and reports it to
     * checkChangeListener, which must be set before any checkbox changes, including the setChecked
     * calls made while binding.
     */
    private class MyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private MemberExCode.MemberExCodeDetail detail;

        private MyCheckedChangeListener(MemberExCode.MemberExCodeDetail detail) {
            this.detail = detail;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (detail != null) {
                detail.is_select = isChecked;
                checkChangeListener.onCheckChanged(isChecked);
            }
        }
    }

    public interface CheckChangeListener {
        void onCheckChanged(boolean is_select);
    }

    /**
     * Flips the description, the arrow and is_expand together, so a later bind in NORMAL mode
     * restores the same expanded state.
     */
    private class MyExpandClickListener implements View.OnClickListener {
        private MemberExCode.MemberExCodeDetail detail;
        private TextView messageView;
        private ImageView arrowIcon;

        private MyExpandClickListener(MemberExCode.MemberExCodeDetail detail, TextView messageView, ImageView arrowIcon) {
            this.detail = detail;
            this.messageView = messageView;
            this.arrowIcon = arrowIcon;
        }

        @Override
        public void onClick(View v) {
            if (detail.is_expand)//展开了->收起
            {
                messageView.setVisibility(View.GONE);
                arrowIcon.setImageResource(R.drawable.down_arrow);
                detail.is_expand = false;
            } else//收起了->展开
            {
                messageView.setVisibility(View.VISIBLE);
                arrowIcon.setImageResource(R.drawable.up_arrow);
                detail.is_expand = true;
            }
        }
    }
}
