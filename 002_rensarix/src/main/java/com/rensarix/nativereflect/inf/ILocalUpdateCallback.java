package com.rensarix.nativereflect.inf;

import com.rensarix.nativereflect.bean.UpdateAppBean;

public interface ILocalUpdateCallback {
    void update(boolean needUpdate, String version, String content);

    void updateLocal(String filePath, String content);

    void downfinish(boolean success, String filePath);

    void updateFw(UpdateAppBean bean);
}
