package com.cylara.edu.kh.view.view_utils;

import android.content.Context;

/**
 * Works out how many grid columns of the given width fit the screen's width.
 */
public class GridViewColumnLayoutHelper {
    private Context mContext;
    private int mColumnWidthPx;
    private int mSpanCount = 1;

    public GridViewColumnLayoutHelper(Context context, int columnWidthPx) {
        mContext = context;
        mColumnWidthPx = columnWidthPx;
    }

    public void updateSpanCount() {
        int screenWidthPx = mContext.getResources().getDisplayMetrics().widthPixels;
        mSpanCount = Math.max(1, screenWidthPx / mColumnWidthPx);
    }

    public int getSpanCount() {
        return mSpanCount;
    }
}
