package com.rensarix.nativereflect.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.bean.ShockBean;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.sdk.util.HSUUID;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Per-key shock settings, stored as JSON under this class name and sent to the device over BLE.
 */
public class ProShockSettingManager {

    private static ProShockSettingManager instance = null;


    private static final String TAG = ProShockSettingManager.class.getName();

    private List<ShockBean> shockBeanList = null;

    /**
     * A missing or unparsable stored value leaves an empty list. It is then filled with defaults
     * for key codes 5 to 8 (enabled, 5).
     */
    private ProShockSettingManager() {
        try {
            String configJson = SharePerfenceUtils.getInstance().getValue(TAG);
            Type type = new TypeToken<List<ShockBean>>() {
            }.getType();

            shockBeanList = new Gson().fromJson(configJson,type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (shockBeanList == null) {
            shockBeanList = new ArrayList<>();
        }
        if (shockBeanList.size() == 0) {
            shockBeanList.add(new ShockBean(5,true,5));
            shockBeanList.add(new ShockBean(6,true,5));
            shockBeanList.add(new ShockBean(7,true,5));
            shockBeanList.add(new ShockBean(8,true,5));

        }

    }
    /**
     * Created on first call, without locking.
     */
    public static ProShockSettingManager getInstance() {
        if (instance == null) {
            instance = new ProShockSettingManager();
        }
        return instance;
    }

    /**
     * Packet: 0xa0, the bean count, then 9 bytes per bean, so four beans give 2 + 4*9 = 38 bytes.
     * A bean with null config bytes adds nothing: later beans move up and the tail stays zero. An
     * empty list returns false without sending.
     */
    public boolean  save() {
        boolean result = false;
        if (shockBeanList != null && shockBeanList.size() > 0) {
            byte[] data = new byte[2+shockBeanList.size()*9];
            data[0] = (byte) 0xa0;

            final  int size = shockBeanList.size();
            data[1] = (byte) size;
            int index=2;
            for (int i = 0; i < size; i++) {
                ShockBean shockBean = shockBeanList.get(i);
                if (shockBean.getConfigbyte() != null) {
                    for (int j = 0; j < shockBean.getConfigbyte().length; j++) {
                        data[index] = shockBean.getConfigbyte()[j];
                        index++;
                    }
                }
            }
            result = MyApplication.getApplication().getmSdkManager().writeCharacteristic(HSUUID.s_TOUCH_SERVICE, HSUUID.s_CJZC_CONFIG,data,0);
            // Stored only after the device write reports success.
            if (result)
            {
                SharePerfenceUtils.getInstance().putValue(TAG,new Gson().toJson(shockBeanList));

            }

        }
        return result;
    }

    /**
     * An unknown key code gets a default bean (enabled, 5), and the recursive call then finds it.
     * The new bean is kept in memory only until save().
     */
    public ShockBean getConfig(int keycode)
    {
        for (int i=0;i<shockBeanList.size();i++)
        {
            if (shockBeanList.get(i)!=null)
            if (shockBeanList.get(i).getKeyCode() == keycode) {
                return shockBeanList.get(i);
            }
        }
        ShockBean shockBean = new ShockBean(keycode,true,5);
        shockBeanList.add(shockBean);
        return getConfig(keycode);
    }



}
