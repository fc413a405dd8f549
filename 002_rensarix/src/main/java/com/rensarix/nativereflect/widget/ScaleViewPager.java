/*
 * A ViewPager with no behaviour of its own; both constructors only forward to ViewPager's, so it
 * acts exactly like the base class.
 */
package com.rensarix.nativereflect.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class ScaleViewPager extends ViewPager {
    public ScaleViewPager(@NonNull Context context) {
        super(context);
    }

    public ScaleViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
