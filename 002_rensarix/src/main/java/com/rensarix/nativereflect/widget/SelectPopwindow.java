/*
 * A popup that lists SelectPopBean items in a vertical RecyclerView and reports the tapped one.
 * Each constructor inflates the popwindow_select layout, wires the adapter with this popup as its
 * click listener, sets the content view and then sizes the window. onClick acts only on views
 * whose tag is a SelectPopBean: it passes that bean to the callback and closes the popup.
 */
package com.rensarix.nativereflect.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.bean.SelectPopBean;
import com.rensarix.nativereflect.inf.PopSelectCallback;
import com.rensarix.nativereflect.utils.Utils;
import com.rensarix.nativereflect.widget.adapter.SelectPopwindowAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectPopwindow extends PopupWindow implements View.OnClickListener {

    private List<SelectPopBean> selectPopBeanList = new ArrayList<>();
    private RecyclerView mList;
    private SelectPopwindowAdapter selectPopwindowAdapter;
    private Context context;
    private PopSelectCallback selectCallback;
    private View mLayout;
    /**
     * Picks the taller of the two 170 dp wide sizes; only the four-argument constructor can set
     * it.
     */
    private boolean isbig = false;
    /**
     * True only through the three-argument constructor, where setwindow then overrides the size to
     * 130x80 dp.
     */
    private boolean isBle = true;

    public SelectPopwindow(Context context, List<SelectPopBean> selectPopBeanList, PopSelectCallback selectCallback) {
        super(context);
        this.context = context;
        this.selectCallback = selectCallback;
        // The caller's list reference is stored and handed to the adapter as is.
        this.selectPopBeanList = selectPopBeanList;
        mLayout = LayoutInflater.from(context).inflate(R.layout.popwindow_select, null);
        init();
        setContentView(mLayout);
        setwindow();
    }

    public SelectPopwindow(Context context, List<SelectPopBean> selectPopBeanList, boolean isbig, PopSelectCallback selectCallback) {
        super(context);
        this.isbig = isbig;
        this.isBle = false;
        this.context = context;
        this.selectCallback = selectCallback;
        this.selectPopBeanList = selectPopBeanList;
        mLayout = LayoutInflater.from(context).inflate(R.layout.popwindow_select, null);
        init();
        setContentView(mLayout);
        setwindow();
    }

    private void init() {
        mList = mLayout.findViewById(R.id.selectview);
        selectPopwindowAdapter = new SelectPopwindowAdapter(context, selectPopBeanList, this);
        mList.setAdapter(selectPopwindowAdapter);
        mList.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * The resulting sizes are 130x80 dp from the three-argument constructor, and 170x140 dp or
     * 170x120 dp from the other, depending on isbig.
     */
    private void setwindow() {
        mLayout.setAlpha(0.8f);
        if (this.isbig) {
            setWidth(Utils.dp2px(170));
            setHeight(Utils.dp2px(140));
        } else {
            setWidth(Utils.dp2px(170));
            setHeight(Utils.dp2px(120));
        }
        if (this.isBle) {
            setHeight(Utils.dp2px(80));
            mLayout.setAlpha(0.8f);
            setWidth(Utils.dp2px(130));
        }
        this.setFocusable(true);
        // Together with focusable, this lets touches outside the window reach it.
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(null);
        // Applies the new size and flags if the popup is already showing.
        this.update();
    }


    @Override
    public void onClick(View v) {
        // Taps on views without a bean tag are ignored and leave the popup open.
        if (v.getTag() instanceof SelectPopBean) {
            SelectPopBean bean = (SelectPopBean) v.getTag();
            if (selectCallback != null) {
                selectCallback.result(bean);
            }
            // The popup closes after a bean tap even when no callback was given.
            this.dismiss();
        }

    }
}
