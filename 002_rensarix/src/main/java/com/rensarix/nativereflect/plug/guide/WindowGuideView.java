/*
 * Entry guide overlay shown at most once per preference key: show checks and sets the flag, then
 * adds the shared instance to the plug manager over a translucent backdrop. The position argument
 * chooses the highlight's size and text after layout and what a tap does: position 0 leads into
 * the drag-key, delete-key and menu chain, and any other value just closes the overlay. As in the
 * other steps, hide and next clear the static instance.
 */
package com.rensarix.nativereflect.plug.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.nativereflect.utils.Utils;

public class WindowGuideView extends WindowBaseGuideView {
    private static final String TAG = WindowGuideView.class.getName();
    private static WindowGuideView guideview = null;

    private Drawable mGuideDrawable;
    private ImageView mGuideImage;
    private int position;
    private View mGuideFrame;
    private String msg;
    private TextView mGuideTv;

    public static void show(Context context, Drawable guideDrawable, int position, String key) {
        // The flag is stored before the view is added, so even if the overlay is then skipped the
        // same key never shows it again.
        if (!SharePerfenceUtils.getInstance().getConfig(key)) {
            SharePerfenceUtils.getInstance().putConfig(key, true);
            // A reused instance keeps the drawable and position it was built with; the arguments
            // of a later call are then ignored.
            if (guideview == null) {
                guideview = new WindowGuideView(context, guideDrawable, position);
            }
            MyApplication.getApplication().getPlugManager().addView(guideview, guideview.getLayoutParams());
        }
    }

    public WindowGuideView(Context context, Drawable guideDrawable, int position) {
        super(context);
        this.mGuideDrawable = guideDrawable;
        this.position = position;
        setTag(WindowGuideView.class.getName());
        initview();

    }

    private void initview() {
        inflate(getContext(), R.layout.windowguide, this);

        mGuideTv = findViewById(R.id.guide_text);
        setBackgroundColor(Color.parseColor("#80000000"));
        mGuideImage = findViewById(R.id.guide);
        // Taps are taken on the highlighted image, not on the whole overlay.
        mGuideImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position == 0) {
                    next();
                } else {
                    hide();
                }
            }
        });
        mGuideImage.setBackground(mGuideDrawable);
        mGuideFrame = findViewById(R.id.guide_frame);


        // Sizing runs in post, after the first layout pass; positions other than 0 and 1 keep the
        // sizes and text from the XML.
        mGuideImage.post(new Runnable() {
            @Override
            public void run() {
                if (position == 0) {
                    // Position 0: image 40 by 40 with margins of 40, frame 70 by 70, label width
                    // 100, each value passed through dp2px.
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mGuideImage.getLayoutParams();
                    layoutParams.leftMargin = Utils.dp2px(40);
                    layoutParams.topMargin = Utils.dp2px(40);
                    layoutParams.width = Utils.dp2px(40);
                    layoutParams.height = Utils.dp2px(40);
                    mGuideImage.setLayoutParams(layoutParams);

                    ConstraintLayout.LayoutParams frameParams = (ConstraintLayout.LayoutParams) mGuideFrame.getLayoutParams();
                    frameParams.width = Utils.dp2px(70);
                    frameParams.height = Utils.dp2px(70);
                    mGuideFrame.setLayoutParams(frameParams);
                    mGuideTv.setText(getResources().getString(R.string.guide_click_bar));
                    mGuideTv.getLayoutParams().width = Utils.dp2px(100);

                }
                if (position == 1) {
                    // Position 1 uses a wider, shorter highlight: image 80 by 40 with margins of
                    // 10, frame 90 by 50, label width 200, again via dp2px.
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mGuideImage.getLayoutParams();
                    layoutParams.leftMargin = Utils.dp2px(10);
                    layoutParams.topMargin = Utils.dp2px(10);
                    layoutParams.width = Utils.dp2px(80);
                    layoutParams.height = Utils.dp2px(40);
                    mGuideImage.setLayoutParams(layoutParams);

                    ConstraintLayout.LayoutParams frameParams = (ConstraintLayout.LayoutParams) mGuideFrame.getLayoutParams();
                    frameParams.width = Utils.dp2px(90);
                    frameParams.height = Utils.dp2px(50);
                    mGuideFrame.setLayoutParams(frameParams);

                    mGuideTv.setText(getResources().getString(R.string.guide_click_macro));
                    mGuideTv.getLayoutParams().width = Utils.dp2px(200);
                }
            }
        });

    }

    private void hide() {
        MyApplication.getApplication().getPlugManager().removeView(this);
        guideview = null;
    }

    private void next() {
        // Removes this overlay before showing the drag-key step, then clears the instance so a
        // later show builds a new one.
        MyApplication.getApplication().getPlugManager().removeView(this);
        WindowGuideShowDragKey.show(MyApplication.getApplication());
        guideview = null;
    }
}
