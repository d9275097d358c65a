/*
 * Adds full-width footer rows after a GridView's items by wrapping its adapter. addFooterView
 * wraps each footer in a FullWidthLayout and stores it. setAdapter then wraps the caller's adapter
 * in a FooterAdapter, which pads the items out to whole rows and adds one row of cells per footer.
 * The footer list is read live by the adapter, so it has to be complete before setAdapter.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with footer rows below the grid items. Each footer takes a whole row: its view is put
 * in the row's first cell, which is as wide as the grid, and the row's other cells stay empty.
 * Footers must be added before setAdapter.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Holds the FullWidthLayout wrappers, not the views passed in; list order is footer row order.
     */
    private final List<View> footerViews = new ArrayList<View>();

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addFooterView(View v) {
        // Once an adapter is set, the footers are fixed. With none, the adapter went in unwrapped;
        // with some, a new footer would change getCount without the grid being notified.
        if (getAdapter() != null) {
            throw new IllegalStateException("Cannot add footer view to grid -- setAdapter has already been called.");
        }
        FrameLayout row = new FullWidthLayout(getContext());
        row.addView(v);
        footerViews.add(row);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no footers, or a null adapter, the adapter reaches the grid unwrapped.
        super.setAdapter(footerViews.isEmpty() || adapter == null ? adapter : new FooterAdapter(adapter));
    }

    private int columns() {
        int n = getNumColumns();
        // Guards a non-positive column count, so itemCells never divides by zero and each footer
        // row has at least one cell.
        return n > 0 ? n : 1;
    }

    /**
     * Footer row container measured at the grid's width.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the cell width the grid offers and takes the grid's inner width, so the
            // footer in the first cell spans the whole row.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft() - GridViewWithHeaderAndFooter.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    private class FooterAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        FooterAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Forwards the wrapped adapter's change and invalidate events, so the grid recounts
            // items, padding and footer rows.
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

        /** Item cells, rounded up to whole rows. */
        private int itemCells() {
            int n = columns();
            // Example: 5 items in 3 columns gives (5 + 2) / 3 * 3 = 6, so position 5 is a padding
            // cell; 0 items gives 0.
            return (adapter.getCount() + n - 1) / n * n;
        }

        @Override
        public int getCount() {
            // With 5 items, 3 columns and 2 footers the count is 6 + 2 * 3 = 12, with the footers
            // at positions 6 and 9.
            return itemCells() + footerViews.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            // Padding and footer positions have no item: they give null here, -1 as the id, and
            // are disabled.
            return position < adapter.getCount() ? adapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < adapter.getCount() ? adapter.getItemId(position) : -1;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < adapter.getCount() && adapter.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Footer cells and padding cells are not recycled.
            return position < adapter.getCount() ? adapter.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < adapter.getCount()) {
                return adapter.getView(position, convertView, parent);
            }
            int cells = itemCells();
            // A footer fills the first cell of each row after the item cells. In the example
            // above, (6 - 6) % 3 and (9 - 6) % 3 are both 0, which selects footers 0 and 1.
            if (position >= cells && (position - cells) % columns() == 0) {
                View footer = footerViews.get((position - cells) / columns());
                // The same footer view is returned every time. If it still sits in another parent
                // it is detached first, since a view can have only one parent.
                if (footer.getParent() instanceof ViewGroup && footer.getParent() != parent) {
                    ((ViewGroup) footer.getParent()).removeView(footer);
                }
                return footer;
            }
            // An empty cell: padding after the last item, or beside a footer, as tall as the
            // footer so the row keeps its height.
            View empty = new View(parent.getContext());
            int height = 0;
            if (position >= cells) {
                // A cell beside a footer copies that footer's current height, which is 0 until the
                // footer has been laid out. Padding cells in the last item row keep height 0.
                height = footerViews.get((position - cells) / columns()).getHeight();
            }
            empty.setMinimumHeight(height);
            return empty;
        }
    }
}
