package com.rensarix.nativereflect.inf;

import com.rensarix.nativereflect.bean.SelectPopBean;

public interface PopSelectCallback {
    void result(SelectPopBean bean);
}
