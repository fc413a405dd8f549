/*
 * Puts 10 dp of space left and right and 7 dp above and below each item. Adjacent items therefore
 * sit 20 dp apart sideways and 14 dp apart vertically.
 */
package com.rensarix.nativereflect.activity.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.utils.Utils;

public class HomePageThreeGameItemDecor extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(Utils.dp2px(10), Utils.dp2px(7), Utils.dp2px(10), Utils.dp2px(7));
    }
}
