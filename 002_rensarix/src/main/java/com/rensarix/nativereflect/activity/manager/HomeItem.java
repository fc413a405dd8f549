/*
 * RecyclerView item decoration, shared through one static instance, that puts 20 pixels of space
 * above every item.
 */
package com.rensarix.nativereflect.activity.manager;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class HomeItem extends RecyclerView.ItemDecoration {
    public static HomeItem instance = new HomeItem();

    private HomeItem(){

    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the top offset is changed; the other sides keep what the base call set.
        outRect.top = 20;
    }
}
