/*
 * Switches a RecyclerView between two modes on statusType: with 0 it shows the subclass's rows and
 * view types, and with any other value it shows exactly one full-width cell holding an icon, a
 * title and a hint. Counting, view types, holder creation, binding and attach events all branch on
 * that mode, and only data holders reach the subclass hooks.
 */
package com.dradenix.newliveview.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * A list adapter that shows either its data (status 0) or, in place of all rows, one cell that
 * tells why there is nothing (empty). Subclasses supply the data rows.
 */
public abstract class AbsExceptionAdapter extends AbsRecyclerAdapter {

    /**
     * Must differ from every type getDataViewType returns, or a data row would be built and bound
     * as the exception cell.
     */
    private static final int TYPE_EXCEPTION = -100;

    private int statusType;
    private boolean hasMore;
    private int emptyIcon;
    private String emptyTitle;
    private String emptyHint;

    public AbsExceptionAdapter(Context context) {
        super(context);
    }

    protected abstract int getDataCount();

    public abstract int getDataViewType(int position);

    protected abstract void bindDataViewHolder(RecyclerView.ViewHolder holder, int position);

    protected abstract RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType);

    public void onDataViewAttached(RecyclerView.ViewHolder holder) {
    }

    public void setStatusType(int statusType) {
        // Only stores the mode; unlike showEmptyStatus it does not notify, so the caller must
        // refresh the list.
        this.statusType = statusType;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean hasFooter() {
        // True only in data mode with at least one row, so never while the empty cell is shown.
        return statusType == 0 && getDataCount() > 0;
    }

    /** Replaces the rows by the empty cell with this icon, title and hint. */
    public void showEmptyStatus(int iconRes, String title, String hint, String buttonText, View.OnClickListener listener) {
        statusType = 1;
        emptyIcon = iconRes;
        emptyTitle = title;
        emptyHint = hint;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, 5 rows give 5 in data mode, but the count is always 1 once the mode is not
        // 0.
        return statusType == 0 ? getDataCount() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return statusType == 0 ? getDataViewType(position) : TYPE_EXCEPTION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_EXCEPTION) {
            return createDataViewHolder(parent, viewType);
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Full span makes the cell cross all columns of a staggered grid; these params still suit
        // other layout managers because they extend RecyclerView's own.
        params.setFullSpan(true);
        layout.setLayoutParams(params);
        return new RecyclerView.ViewHolder(layout) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_EXCEPTION) {
            bindDataViewHolder(holder, position);
            return;
        }
        LinearLayout layout = (LinearLayout) holder.itemView;
        // A reused holder keeps the title and hint of an earlier bind, so they are cleared before
        // new ones are added.
        layout.removeAllViews();
        TextView title = new TextView(context);
        title.setText(emptyTitle);
        // An icon of 0 sets no drawable above the title.
        title.setCompoundDrawablesWithIntrinsicBounds(0, emptyIcon, 0, 0);
        layout.addView(title);
        TextView hint = new TextView(context);
        hint.setText(emptyHint);
        layout.addView(hint);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() != TYPE_EXCEPTION) {
            onDataViewAttached(holder);
        }
    }
}
