/*
 * The contract for the editable key map. Beans are grouped by key code, added singly or as a list,
 * removed by key code and list index or all at once, and found by key code or point id. The
 * overloads that take a map count another map in the same way as the current one, and setGone and
 * isGone keep a boolean per feature code.
 */
package com.rensarix.sdk.inf;

import com.rensarix.nativereflect.db.bean.KeyConfig;
import com.rensarix.sdk.bean.HSBaseKeyBean;

import java.util.HashMap;
import java.util.List;

/**
 * The current key map: key code -> beans of that key (one per mapped point).
 */
public interface IHSKeyBeanManager {
    public KeyConfig getConfig();

    public HashMap<Integer, List<HSBaseKeyBean>> getDefineKeyMap();

    public int getBeanSize();

    public int getShowBeanSize();

    public int getShowBeanSize(HashMap<Integer, List<HSBaseKeyBean>> keyMap);

    public int getBeanSize(HashMap<Integer, List<HSBaseKeyBean>> keyMap);

    public void addKeyMap(Integer keyCode, HSBaseKeyBean hsBaseKeyBean);

    public void addAllKeyMap(Integer keyCode, List<HSBaseKeyBean> hsBaseKeyBeans);

    public void removeKeyMap(int keyCode, int index);

    public void removeKeyMap(int keyCode);

    public void clearKeyMap();

    public HSBaseKeyBean getBean(int pointId);

    public List<HSBaseKeyBean> getBeanList(int keyCode);

    public void setGone(int featureCode, boolean gone);

    public boolean isGone(int featureCode);
}
