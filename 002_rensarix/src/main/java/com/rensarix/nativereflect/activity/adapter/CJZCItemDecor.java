/*
 * Adds fixed raw-pixel offsets around each item: 5 on the left and right, 15 on the top and
 * bottom. These are not scaled by screen density.
 */
package com.rensarix.nativereflect.activity.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CJZCItemDecor extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(5,15,5,15);
    }
}
