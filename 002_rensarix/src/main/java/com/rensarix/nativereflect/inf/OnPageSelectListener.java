package com.rensarix.nativereflect.inf;

public interface OnPageSelectListener {
    void select(int position);
}
