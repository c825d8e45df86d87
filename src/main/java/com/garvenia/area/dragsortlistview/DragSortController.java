/*
 * Turns touch events on a DragSortListView into moves and deletes. A down on a row's drag handle
 * stores that row in dragFrom and consumes the gesture, and the up asks the list to move it to the
 * row under the finger. With no drag in progress, an up on a row's remove view asks the list to
 * delete that row. The setters only store flags and view ids that are read on each event.
 */
package com.garvenia.area.dragsortlistview;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 把列表的触摸变成拖动排序和删除：按住拖动把手（dragHandleId）后在别的条目上抬起即移动到该位置；
 * 点击删除按钮（clickRemoveId）即删除该条目。
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {
    private final DragSortListView listView;
    private boolean removeEnabled;
    private boolean sortEnabled;
    private int dragHandleId;
    private int clickRemoveId;
    private int dragInitMode;
    private int removeMode;
    /**
     * Item position where the current drag started, or -1 when there is none; it is cleared on
     * every down, on the up that ends a drag, and on cancel.
     */
    private int dragFrom = -1;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setClickRemoveId(int id) {
        clickRemoveId = id;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    public void setRemoveMode(int mode) {
        removeMode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragFrom = -1;
                int position = listView.pointToPosition(x, y);
                if (position != AdapterView.INVALID_POSITION && sortEnabled && listView.isDragEnabled()
                        && hits(position, dragHandleId, x, y)) {
                    dragFrom = listView.itemPosition(position);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragFrom >= 0;
            case MotionEvent.ACTION_UP:
                int upPosition = listView.pointToPosition(x, y);
                if (dragFrom >= 0) {
                    // Lifting the finger outside every row makes the target equal to the start,
                    // which moveItem ignores, so a drag from item 2 that ends in empty space moves
                    // nothing.
                    int to = upPosition == AdapterView.INVALID_POSITION ? dragFrom : listView.itemPosition(upPosition);
                    listView.moveItem(dragFrom, to);
                    dragFrom = -1;
                    return true;
                }
                if (upPosition != AdapterView.INVALID_POSITION && removeEnabled && hits(upPosition, clickRemoveId, x, y)) {
                    listView.removeItem(listView.itemPosition(upPosition));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                dragFrom = -1;
                return false;
            default:
                return false;
        }
    }

    /** 触点是否落在该行中 id 对应的可见子视图上 */
    private boolean hits(int position, int id, int x, int y) {
        // Only visible rows are children, so the adapter position is turned into a child index; a
        // row that has scrolled off screen gives null.
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row == null || id == 0) {
            return false;
        }
        View target = row.findViewById(id);
        if (target == null || target.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        // getHitRect is relative to the target's parent, so the loop adds each ancestor's offset
        // up to the row, and the row's own offset then puts the rect in the list's coordinates,
        // where the touch point is.
        target.getHitRect(rect);
        View parent = (View) target.getParent();
        while (parent != null && parent != row) {
            rect.offset(parent.getLeft(), parent.getTop());
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        rect.offset(row.getLeft(), row.getTop());
        return rect.contains(x, y);
    }
}
