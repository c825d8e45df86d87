/*
 * Shows a list of descriptions in a RecyclerView, one TextView cell per description: the title in
 * bold, followed by each point on its own line. setData replaces the whole list and redraws every
 * cell.
 */
package com.dradenix.newliveview.adminapply.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.snsforum.entity.CityAdminApplyDescriptionResult;
import com.dradenix.tool.DeviceTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists what a city admin does: each description's title in bold, then its points, one a line.
 */
public class AdminIndexAdapter extends RecyclerView.Adapter<AdminIndexAdapter.DescriptionHolder> {

    private final Context context;
    private final List<CityAdminApplyDescriptionResult.Description> descriptions = new ArrayList<>();

    public AdminIndexAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<CityAdminApplyDescriptionResult.Description> data) {
        // The items are copied into this adapter's own list, so later changes to the caller's list
        // do not show until setData is called again; null just empties it.
        descriptions.clear();
        if (data != null) {
            descriptions.addAll(data);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DescriptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        int padding = DeviceTool.dpToPx(15);
        // Vertical padding is half the horizontal, by integer division: if dpToPx(15) gave 45 px,
        // the sides get 45 and top and bottom get 22.
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        textView.setTextColor(0xff333333);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new DescriptionHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull DescriptionHolder holder, int position) {
        CityAdminApplyDescriptionResult.Description description = descriptions.get(position);
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (description.title != null) {
            text.append(description.title);
            // The span ends at the title's end because it is set before any point is appended, and
            // EXCLUSIVE_EXCLUSIVE keeps later appends out of it: title Duty with points a and b
            // gives three lines, Duty, a and b, with only Duty bold.
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without a title, the first point still starts after a line break.
        if (description.point_list != null) {
            for (String point : description.point_list) {
                text.append('\n').append(point);
            }
        }
        ((TextView) holder.itemView).setText(text);
    }

    @Override
    public int getItemCount() {
        return descriptions.size();
    }

    static class DescriptionHolder extends RecyclerView.ViewHolder {
        DescriptionHolder(TextView itemView) {
            super(itemView);
        }
    }
}
