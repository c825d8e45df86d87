/*
 * Renders the header row of an album list, holding the picture count as its data and the owning
 * user's id. Each bind shows the count with thousands separators. It picks the own-profile string
 * when the logged-in account key matches that id. setPicCount changes the data that the next bind
 * reads, and a zero count collapses the row.
 */
package com.dradenix.user.homepage.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.tool.DeviceTool;
import com.dradenix.user.R;

public class AlbumHeadCell extends BaseCell<Long> {
    public AlbumHeadCell(long picCount, long userId) {
        super(picCount);
        this.userId = userId;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public CustomViewHolder createViewHolder(ViewGroup viewGroup, int i) {
        return new CustomViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_album_head, viewGroup, false));
    }

    @Override
    public void bindViewHolder(CustomViewHolder customViewHolder, int i) {
        TextView tvPicNum = (TextView) customViewHolder.findView(R.id.tv_pic_num);
        ViewGroup.LayoutParams layoutParams = customViewHolder.getItemView().getLayoutParams();
        // A zero count shrinks the row to a height of 1 and hides the label, and any other count
        // restores WRAP_CONTENT, so a recycled view is reset both ways.
        if (data == 0) {
            layoutParams.height = 1;
            tvPicNum.setVisibility(View.GONE);

        } else {
            tvPicNum.setVisibility(View.VISIBLE);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if (AccountProvider.getInstance().getAccountKey().equals(String.valueOf(userId))) {
            tvPicNum.setText(DeviceTool.getStringFormatted(R.string.upload_pic_num,formatCount(data)));
        } else {
            tvPicNum.setText(DeviceTool.getStringFormatted(R.string.other_upload_pic_num,formatCount(data)));
        }

    }

    private long userId;

    // Inserts a comma every three digits; negative counts show as "0".
    private String formatCount(long number) {
        if (number < 0) {
            return "0";
        }
        long quotient = number / 1000;
        if (quotient == 0) {
            return String.valueOf(number);
        } else {
            // The recursion formats the thousands part and then appends the last three characters
            // of the digits, which keeps leading zeros: 1234567 gives formatCount(1234) + ",567",
            // which becomes "1,234,567", and 1005 gives "1,005".
            return formatCount(quotient)+"," + String.valueOf(number).substring(String.valueOf(number).length() - 3);
        }
    }

    public void setPicCount(long picCount) {
        data = picCount;
    }
}
