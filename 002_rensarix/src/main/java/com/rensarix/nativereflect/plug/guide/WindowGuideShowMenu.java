/*
 * Last step of the guide chain: shows the menu hint with locale-specific text and image, and
 * removes itself when skip or the circle view is tapped, with nothing shown after it. Like the
 * other steps it keeps one static instance that hide clears.
 */
package com.rensarix.nativereflect.plug.guide;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;

public class WindowGuideShowMenu extends WindowBaseGuideView implements View.OnClickListener {
    private static WindowGuideShowMenu guideview = null;
    private ImageView mMenuView;
    private View mSkipView;
    private View mCicleIv;
    private TextView mTipsTv;

    public static void show(Context context) {
        if (guideview == null) {
            guideview = new WindowGuideShowMenu(context);
        }
        MyApplication.getApplication().getPlugManager().addView(guideview, guideview.getLayoutParams());
    }

    public WindowGuideShowMenu(Context context) {
        super(context);
        setTag(WindowGuideShowMenu.class.getName());
        initview();
    }

    private void initview() {
        inflate(getContext(), R.layout.window_guide_menu, this);
        mMenuView = findViewById(R.id.add);
        mSkipView = findViewById(R.id.skip);
        mSkipView.setOnClickListener(this);
        mCicleIv = findViewById(R.id.cicle);
        mTipsTv = findViewById(R.id.click_tips);
        // Chinese text gets two highlighted ranges, 2 to 3 and 5 to 6 with ends exclusive, by
        // passing the first span's result to the stacking overload; other locales get plain text
        // and the _en image.
        if (MyApplication.getApplication().isCn()) {
            SpannableString s = setSpan(getContext().getResources().getString(R.string.guide_menu_tips), 2, 4);
            s = setSpan(s, 5, 7);
            mTipsTv.setText(s);
            mMenuView.setBackgroundResource(R.drawable.guide_menu);
        } else {
            mTipsTv.setText(getContext().getResources().getString(R.string.guide_menu_tips));
            mMenuView.setBackgroundResource(R.drawable.guide_menu_en);
        }
        mCicleIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both views end the guide the same way; no later step is shown.
        if (v == mSkipView || v == mCicleIv) {
            hide();
        }
    }

    private void hide() {
        MyApplication.getApplication().getPlugManager().removeView(this);
        guideview = null;
    }
}
