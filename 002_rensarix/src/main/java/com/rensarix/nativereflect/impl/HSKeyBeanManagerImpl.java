/*
 * Keeps, in one shared instance, key beans grouped by key code, plus a hidden flag per code and an
 * edit flag. Each group is a list ordered by the key index stored in each bean. Callers add beans
 * one at a time or as whole lists, remove them by index or by code, and look them up by code or by
 * point id. Removing by index renumbers the rest, so each bean's stored index stays equal to its
 * list position for later adds. The display count reads the hidden flags, so a hidden code's whole
 * group counts as one entry.
 */
package com.rensarix.nativereflect.impl;

import com.rensarix.nativereflect.db.bean.KeyConfig;
import com.rensarix.sdk.bean.HSBaseKeyBean;
import com.rensarix.sdk.inf.IHSKeyBeanManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 功能：按键bean 管理类
 */
public class HSKeyBeanManagerImpl implements IHSKeyBeanManager {
    /**
     * Created when the class loads; with the private constructor this is the only instance, so
     * every caller shares the maps below.
     */
    private static HSKeyBeanManagerImpl instance = new HSKeyBeanManagerImpl();
    private KeyConfig config;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean isInEdit = false;

    public static HSKeyBeanManagerImpl getInstance() {
        return instance;
    }

    private HSKeyBeanManagerImpl() {
    }

    public void setInEdit(boolean inEdit) {
        isInEdit = inEdit;
    }

    public boolean isInEdit() {
        return isInEdit;
    }

    public void setConfig(KeyConfig config) {
        this.config = config;
    }

    @Override
    public KeyConfig getConfig() {
        return config;
    }

    /**
     * bean管理集合
     */
    private HashMap<Integer, List<HSBaseKeyBean>> keyMap = new HashMap<>();
    /**
     * 每一个key是否隐藏的标识(key :id,value:是否隐藏)
     */
    private HashMap<Integer, Boolean> keyGoneSetMap = new HashMap<>();

    /**
     * 获取按键配置信息映射表.
     */
    @Override
    public HashMap<Integer, List<HSBaseKeyBean>> getDefineKeyMap() {
        // Returns the live map, not a copy, so a caller's changes to it or to its lists change
        // this manager's state.
        return keyMap;
    }

    /**
     * 获取映射表中bean的总数.
     */
    @Override
    public int getBeanSize() {
        int size = 0;
        // Codes mapped to null add nothing, and an empty map gives 0.
        for (Integer keyCode : keyMap.keySet()) {
            if (keyMap.get(keyCode) != null) {
                size = size + keyMap.get(keyCode).size();
            }
        }
        return size;
    }

    /**
     * 根据所配置的key在屏幕显示获取映射表中的总数（隐藏的key只计一个）.
     */
    @Override
    public int getShowBeanSize() {
        int size = 0;
        for (Integer keyCode : keyMap.keySet()) {
            if (keyMap.get(keyCode) != null) {
                // A hidden code counts once whatever its list size: code 5 hidden with 3 beans and
                // code 6 shown with 2 beans give 1 + 2 = 3.
                if (isGone(keyCode)) {
                    size = size + 1;
                } else {
                    size = size + keyMap.get(keyCode).size();
                }
            }
        }
        return size;
    }


    @Override
    public int getShowBeanSize(HashMap<Integer, List<HSBaseKeyBean>> keyMap) {
        int size = 0;
        for (Integer keyCode : keyMap.keySet()) {
            if (keyMap.get(keyCode) != null) {
                if (isGone(keyCode)) {
                    size = size + 1;
                } else {
                    size = size + keyMap.get(keyCode).size();
                }
            }
        }
        return size;
    }

    @Override
    public int getBeanSize(HashMap<Integer, List<HSBaseKeyBean>> keyMap) {
        int size = 0;
        for (Integer key : keyMap.keySet()) {
            if (keyMap.get(key) != null) {
                size = size + keyMap.get(key).size();
            }
        }
        return size;
    }

    /**
     * 根据按键code 添加映射关系（索引已存在则替换，否则插入，索引超出则插到末尾）.
     */
    @Override
    public void addKeyMap(Integer keyCode, HSBaseKeyBean hsBaseKeyBean) {
        List<HSBaseKeyBean> oldBeans = keyMap.get(keyCode);
        if (oldBeans == null) {
            oldBeans = new ArrayList<>();
        }
        // The bean's stored index picks its slot. With 2 beans, index 1 replaces the second bean,
        // while index 2 or 5 appends at position 2, so a gap in the indexes is closed rather than
        // kept.
        int index = hsBaseKeyBean.getHsKeyData().getKeyIndex();
        if (oldBeans.size() > index) {
            oldBeans.set(index, hsBaseKeyBean);
        } else {
            if (index > oldBeans.size()) {
                oldBeans.add(oldBeans.size(), hsBaseKeyBean);
            } else {
                oldBeans.add(index, hsBaseKeyBean);
            }

        }

        // Needed for a newly created list; for an existing list it puts back the same reference.
        keyMap.put(keyCode, oldBeans);
    }

    /**
     * 根据按键code 添加映射关系.
     */
    @Override
    public void addAllKeyMap(Integer keyCode, List<HSBaseKeyBean> hsBaseKeyBeans) {
        // Stores the given list itself, replacing any group already held for the code.
        keyMap.put(keyCode, hsBaseKeyBeans);
    }

    /**
     * 根据keycode 和索引删除配置关系
     *
     * @param keyCode
     * @param index   索引值
     */
    @Override
    public void removeKeyMap(int keyCode, int index) {
        if (keyMap.get(keyCode) != null) {
            List<HSBaseKeyBean> hsBaseKeyBeans = keyMap.get(keyCode);
            for (int i = 0; i < hsBaseKeyBeans.size(); i++) {
                // Matches each bean's stored index, not its list position, and removes only the
                // first match.
                if (index == hsBaseKeyBeans.get(i).getHsKeyData().getKeyIndex()) {
                    hsBaseKeyBeans.remove(i);
                    break;
                }
            }

            //更新索引index
            for (int i = 0; i < hsBaseKeyBeans.size(); i++) {
                hsBaseKeyBeans.get(i).getHsKeyData().setKeyIndex(i);
            }
        }
    }

    /**
     * 根据code 删除对应的映射关系.
     */
    @Override
    public void removeKeyMap(int keyCode) {
        if (keyMap.get(keyCode) != null) {
            keyMap.remove(keyCode);
        }
    }

    /**
     * 清除掉所有映射表.
     */
    @Override
    public void clearKeyMap() {
        keyMap.clear();
    }


    /**
     * 根据点位查询bean
     */
    @Override
    public HSBaseKeyBean getBean(int curPointId) {
        if (keyMap == null) {
            return null;
        }
        Set<Integer> set = keyMap.keySet();
        // Scans the groups in HashMap order and returns the first match, so when two beans share a
        // point id, which one comes back is not fixed.
        for (Integer code : set) {
            if(keyMap.get(code)!=null){
                for (HSBaseKeyBean keyBean : keyMap.get(code)) {
                    if (keyBean != null && keyBean.getHsKeyData() != null) {
                        if (keyBean.getHsKeyData().getKeyPointId() == curPointId) {
                            return keyBean;
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    public List<HSBaseKeyBean> getBeanList(int code) {
        if (keyMap == null) {
            return null;
        }
        return keyMap.get(code);
    }

    /**
     * 设置是否隐藏
     */
    @Override
    public void setGone(int featureCode, boolean gone) {
        // Flags live apart from keyMap, so a code can be flagged before its beans exist, and
        // removing its beans leaves the flag.
        keyGoneSetMap.put(featureCode, gone);
    }

    /**
     * 根据featureCode　来判断是否隐藏。
     */
    @Override
    public boolean isGone(int featureCode) {
        // A code never flagged, or flagged with null, counts as shown.
        if (keyGoneSetMap.containsKey(featureCode) && keyGoneSetMap.get(featureCode) != null) {
            return keyGoneSetMap.get(featureCode);
        } else {
            return false;
        }

    }

}
