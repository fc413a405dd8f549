/*
 * Gives every item 5dp of space on the left and right and 10dp on the top and bottom. Utils.dp2px
 * converts these to pixels each time offsets are requested.
 */
package com.rensarix.nativereflect.activity.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.utils.Utils;

public class AddCommunityDecor extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int left = Utils.dp2px(5);
        int top = Utils.dp2px(10);
        int right = Utils.dp2px(5);
        int bottom = Utils.dp2px(10);
        // Each item gets these offsets on all sides, so neighbouring items end up 10dp apart
        // horizontally and 20dp apart vertically.
        outRect.set(left,top,right,bottom);
    }
}
