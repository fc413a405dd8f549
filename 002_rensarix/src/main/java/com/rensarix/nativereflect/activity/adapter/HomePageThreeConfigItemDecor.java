/*
 * Adds a fixed margin of 20 raw pixels left and right and 15 raw pixels top and bottom around
 * every list item.
 */
package com.rensarix.nativereflect.activity.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HomePageThreeConfigItemDecor extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(20, 15, 20, 15);
    }
}
