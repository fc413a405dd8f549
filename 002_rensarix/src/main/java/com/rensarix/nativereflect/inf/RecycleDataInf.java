package com.rensarix.nativereflect.inf;

import com.rensarix.nativereflect.bean.Modelarr;

public interface RecycleDataInf {
    void onBindViewHolder(int position);

    int getItemCount();

    Modelarr get(int position);

    void onViewRecycled(int position);

    void onViewAttachedToWindow(int position);

    void onViewDetachedFromWindow(int position);

    void recycle();
}
