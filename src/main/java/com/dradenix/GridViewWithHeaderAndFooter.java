/*
 * Wraps any list adapter so that whole rows of cells come before and after its items in a
 * GridView. Header and footer views are held inside FullWidthLayout containers, and
 * HeaderFooterAdapter maps each grid position to a header row, an item, a padding cell or a footer
 * row. It reads the header and footer lists and the live column count on every call. Adding or
 * removing a row notifies the wrapper so the grid lays out again, and the click listener subtracts
 * the header cells so callers see item positions.
 */
package com.dradenix;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with full-width header and footer rows. Each header or footer fills a whole row: its
 * view sits in the first cell, stretched to the grid's width, and the other cells of the row are
 * empty. Item clicks report positions in the wrapped adapter, without the header rows.
 */
public class GridViewWithHeaderAndFooter extends GridView {

  /**
   * These lists hold the FullWidthLayout containers, not the caller's views, so removeFooterView
   * finds a caller's view as child 0 of its container.
   */
  private final List<View> headers = new ArrayList<>();
  private final List<View> footers = new ArrayList<>();
  private ListAdapter originalAdapter;
  /**
   * Null until setAdapter gets a non-null adapter. Rows added before that are still shown, because
   * the wrapper reads these lists on each call.
   */
  private HeaderFooterAdapter wrapper;

  public GridViewWithHeaderAndFooter(Context context) {
    super(context);
  }

  public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void addHeaderView(View view) {
    headers.add(wrap(view));
    changed();
  }

  public void addFooterView(View view) {
    footers.add(wrap(view));
    changed();
  }

  public boolean removeFooterView(View view) {
    for (int i = 0; i < footers.size(); i++) {
      FullWidthLayout container = (FullWidthLayout) footers.get(i);
      if (container.getChildAt(0) == view) {
        container.removeView(view);
        footers.remove(i);
        changed();
        return true;
      }
    }
    return false;
  }

  public int getHeaderViewCount() {
    return headers.size();
  }

  public int getFooterViewCount() {
    return footers.size();
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    originalAdapter = adapter;
    wrapper = adapter == null ? null : new HeaderFooterAdapter(adapter);
    super.setAdapter(wrapper);
  }

  @Override
  public void setOnItemClickListener(final OnItemClickListener listener) {
    if (listener == null) {
      super.setOnItemClickListener(null);
      return;
    }
    super.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows take headers.size() * columns() positions: with 1 header and 3 columns,
        // position 5 is reported as item 2. Both values are read at click time, so the offset
        // stays right after rows are added.
        listener.onItemClick(parent, view, position - headers.size() * columns(), id);
      }
    });
  }

  private View wrap(View view) {
    // A view can have only one parent and addView throws if it already has one, so the view is
    // detached first.
    if (view.getParent() instanceof ViewGroup) {
      ((ViewGroup) view.getParent()).removeView(view);
    }
    FullWidthLayout container = new FullWidthLayout(getContext());
    container.addView(view);
    return container;
  }

  private void changed() {
    if (wrapper != null) {
      wrapper.notifyDataSetChanged();
    }
  }

  /**
   * getNumColumns can be non-positive before the first layout, and 1 keeps the division and modulo
   * in the adapter valid.
   */
  private int columns() {
    int n = getNumColumns();
    return n > 0 ? n : 1;
  }

  /** Measures to the grid's inner width, whatever width the cell offers. */
  private class FullWidthLayout extends FrameLayout {
    FullWidthLayout(Context context) {
      super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      GridViewWithHeaderAndFooter grid = GridViewWithHeaderAndFooter.this;
      // GridView measures the cell to one column's width, and this widens it to the grid minus its
      // padding: 1080 - 24 - 24 = 1032. Before the grid is measured the width is 0, and the cell's
      // own spec is kept.
      int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
      if (width > 0) {
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
      }
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  /** Empty cell of a header or footer row, as tall as the row's view. */
  private static class RowFiller extends View {
    private final View row;

    RowFiller(Context context, View row) {
      super(context);
      this.row = row;
      setVisibility(INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Copies the row view's measured height so the whole row is as tall as its view. Before that
      // view is measured, this height is 0.
      setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), row.getMeasuredHeight());
    }
  }

  private class HeaderFooterAdapter extends BaseAdapter {
    private final ListAdapter adapter;

    HeaderFooterAdapter(ListAdapter adapter) {
      this.adapter = adapter;
      // The grid observes only the wrapper, so the wrapped adapter's changes are forwarded to
      // reach it.
      adapter.registerDataSetObserver(new DataSetObserver() {
        @Override
        public void onChanged() {
          notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
          notifyDataSetInvalidated();
        }
      });
    }

    /** Items, rounded up to whole rows when footers follow. */
    private int itemCells() {
      int count = adapter.getCount();
      int cols = columns();
      if (!footers.isEmpty() && count % cols != 0) {
        // With 7 items, 3 columns and a footer, 7 % 3 = 1, so 2 padding cells give 9. Without
        // footers nothing follows the last row, so no padding is added.
        count += cols - count % cols;
      }
      return count;
    }

    @Override
    public int getCount() {
      // Example: 1 header, 1 footer, 3 columns and 7 items give 2 * 3 + 9 = 15 cells.
      return (headers.size() + footers.size()) * columns() + itemCells();
    }

    /** Index into the adapter, or -1 for header, footer and padding cells. */
    private int itemIndex(int position) {
      int index = position - headers.size() * columns();
      return index >= 0 && index < adapter.getCount() ? index : -1;
    }

    @Override
    public Object getItem(int position) {
      int index = itemIndex(position);
      return index >= 0 ? adapter.getItem(index) : null;
    }

    @Override
    public long getItemId(int position) {
      int index = itemIndex(position);
      return index >= 0 ? adapter.getItemId(index) : -1;
    }

    @Override
    public boolean hasStableIds() {
      return adapter.hasStableIds();
    }

    @Override
    public boolean areAllItemsEnabled() {
      // Header, footer and padding cells are disabled, so not every item is enabled.
      return false;
    }

    @Override
    public boolean isEnabled(int position) {
      int index = itemIndex(position);
      return index >= 0 && adapter.isEnabled(index);
    }

    @Override
    public int getViewTypeCount() {
      return adapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
      int index = itemIndex(position);
      // The header/footer type is negative, which keeps these cells out of the recycler. A header
      // container is never handed to the wrapped adapter as convertView, and the wrapped view
      // types keep their own numbering.
      return index >= 0 ? adapter.getItemViewType(index) : AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      int cols = columns();
      int headerCells = headers.size() * cols;
      if (position < headerCells) {
        // With 3 columns, positions 0 to 2 are the first header row: position 0 is its view, and 1
        // and 2 are fillers.
        return cell(headers.get(position / cols), position % cols);
      }
      int index = position - headerCells;
      if (index < adapter.getCount()) {
        return adapter.getView(index, convertView, parent);
      }
      // In the 15-cell example, index 7 and 8 give footerPosition -2 and -1 (padding), and index 9
      // gives 0, the footer's view.
      int footerPosition = index - itemCells();
      if (footerPosition < 0) {
        // Padding that completes the last row of items.
        View filler = new View(parent.getContext());
        filler.setVisibility(INVISIBLE);
        return filler;
      }
      return cell(footers.get(footerPosition / cols), footerPosition % cols);
    }

    private View cell(View row, int column) {
      // Column 0 returns the same container each time it is asked for, while other columns get a
      // new filler sized from it.
      return column == 0 ? row : new RowFiller(getContext(), row);
    }
  }
}
