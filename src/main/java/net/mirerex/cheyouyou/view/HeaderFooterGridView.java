/*
 * Lets a three-column grid show full-width header and footer rows. setAdapter keeps the caller's
 * adapter and gives GridView a WrapAdapter that lays out header rows, then the items padded to
 * whole rows, then footer rows, each header or footer taking three positions. The header or footer
 * view fills the first cell of its row and Filler views take the other two, while item positions
 * are translated back to the inner adapter.
 */
package net.mirerex.cheyouyou.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可加头部和底部的GridView(3列): 每个头部/底部占一整行，即3个位置，
 * getItemAtPosition 按头部偏移取适配器的条目
 */
public class HeaderFooterGridView extends GridView {
    private static final int COLUMNS = 3;
    private List<View> mHeaders = new ArrayList<View>();
    private List<View> mFooters = new ArrayList<View>();
    /**
     * The caller's adapter; WrapAdapter reads it on every call, so its changes show after the next
     * data-set change.
     */
    private ListAdapter mAdapter;

    public HeaderFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(COLUMNS);
    }

    public void addHeaderView(View v) {
        mHeaders.add(v);
    }

    public void addFooterView(View v) {
        mFooters.add(v);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        super.setAdapter(adapter == null ? null : new WrapAdapter());
    }

    private class WrapAdapter extends android.widget.BaseAdapter {
        private int head() {
            return mHeaders.size() * COLUMNS;
        }

        /** 条目数补齐到整行，底部另起一行 */
        private int body() {
            int n = mAdapter.getCount();
            // Example: 7 items give 7 + (3 - 1) % 3 = 9 positions, while 6 give 6 + 3 % 3 = 6, so
            // no empty row is added.
            return n + (COLUMNS - n % COLUMNS) % COLUMNS;
        }

        private int inner(int position) {
            int i = position - head();
            // Returns the inner index, or -1 for header, padding and footer cells; with one
            // header, position 3 maps to 0 and position 2 to -1.
            return i >= 0 && i < mAdapter.getCount() ? i : -1;
        }

        @Override
        public int getCount() {
            // One header, 7 items and one footer give 3 + 9 + 3 = 15 positions, with the footer
            // row starting at 12.
            return head() + body() + mFooters.size() * COLUMNS;
        }

        @Override
        public Object getItem(int position) {
            int i = inner(position);
            return i < 0 ? null : mAdapter.getItem(i);
        }

        @Override
        public long getItemId(int position) {
            int i = inner(position);
            return i < 0 ? -1 : mAdapter.getItemId(i);
        }

        @Override
        public boolean isEnabled(int position) {
            int i = inner(position);
            return i >= 0 && mAdapter.isEnabled(i);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int i = inner(position);
            // IGNORE keeps header, footer and filler views out of recycling, so the grid never
            // hands them to the inner adapter as convertView.
            return i < 0 ? ITEM_VIEW_TYPE_IGNORE : mAdapter.getItemViewType(i);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int i = inner(position);
            if (i >= 0) {
                return mAdapter.getView(i, convertView, parent);
            }
            int footStart = head() + body();
            View row = null;
            if (position < head()) {
                // Header rows cover positions 0 to head() - 1, three per view, so position / 3
                // picks the header.
                row = mHeaders.get(position / COLUMNS);
            } else if (position >= footStart) {
                row = mFooters.get((position - footStart) / COLUMNS);
            }
            // Only column 0 gets the real view; the rest of the row, and item padding cells where
            // row is null, get a fresh Filler each time, since these cells are not recycled.
            if (row != null && position % COLUMNS == 0) {
                return row;
            }
            return new Filler(getContext(), row);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            // Listening on the inner adapter as well makes its notifyDataSetChanged reach the
            // grid.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            mAdapter.unregisterDataSetObserver(observer);
        }
    }

    /** 头部/底部所在行的其余格子，与该行的头部同高 */
    private static class Filler extends View {
        private final View mRow;

        Filler(Context context, View row) {
            super(context);
            mRow = row;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the row view's last measured height so the cells match it; padding cells with
            // no row measure 0 high.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    mRow == null ? 0 : mRow.getMeasuredHeight());
        }
    }
}
