/*
 * Adds a 2-pixel gap below every row and none on the other sides, so the parent shows through
 * between rows.
 */
package me.freecall.callindia.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CallRecordItemDecoration extends RecyclerView.ItemDecoration {

    public CallRecordItemDecoration() {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        outRect.set(0, 0, 0, 2);  // 左上右下
    }
}
