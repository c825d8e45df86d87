/*
 * Holds the flags and listeners that DragSortController consults, and passes finished moves and
 * removals on to the listeners. The list changes no item data itself; DropListener and
 * RemoveListener carry out each change.
 */
package com.garvenia.area.dragsortlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可拖动排序、可删除条目的列表。拖动与删除由 {@link DragSortController} 从触摸事件发起；
 * 位置均为去掉表头后的条目位置，前 fixItem 个条目不参与拖动。
 */
public class DragSortListView extends ListView {

    /** 条目从 from 拖到 to 后回调 */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** 条目被删除时回调 */
    public interface RemoveListener {
        void remove(int which);
    }

    /** 拖动时浮起条目的管理者 */
    public interface FloatViewManager {
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private FloatViewManager floatViewManager;
    private boolean dragEnabled = true;
    private int fixItem;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /** 前 count 个条目固定不动 */
    public void setFixItem(int count) {
        fixItem = count;
    }

    /** 条目位置（去掉表头） */
    int itemPosition(int listPosition) {
        // Example: with one header view, list position 3 is item 2.
        return listPosition - getHeaderViewsCount();
    }

    /** 把条目 from 移到 to；拖动关闭、涉及固定条目或位置相同时不动 */
    boolean moveItem(int from, int to) {
        if (!dragEnabled || from < fixItem || from < 0 || from == to) {
            return false;
        }
        // A target inside the fixed items is clamped to the first movable slot: with fixItem 2,
        // moving item 5 to 0 reports drop(5, 2).
        if (to < fixItem) {
            to = fixItem;
        }
        if (dropListener != null) {
            // Without a drop listener the move still returns true, although nothing changes.
            dropListener.drop(from, to);
        }
        return true;
    }

    /** 删除条目 which */
    void removeItem(int which) {
        // Negative positions, such as a touch on a header row, are ignored.
        if (removeListener != null && which >= 0) {
            removeListener.remove(which);
        }
    }
}
