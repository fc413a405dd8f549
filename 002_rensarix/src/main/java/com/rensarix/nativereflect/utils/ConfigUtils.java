package com.rensarix.nativereflect.utils;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.SizeF;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.sdk.bean.HSBaseKeyBean;
import com.rensarix.sdk.bean.HSKeyBean;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Puts a parsed key config into the key-bean manager (the key map is cleared by the caller).
 */
public class ConfigUtils {

    /**
     * A config saved on this phone: its points are already screen points.
     */
    public static void parseMyConfig(HashMap<Integer, List<HSBaseKeyBean>> map) {
        if (map == null) {
            return;
        }
        Set<Integer> keys = map.keySet();
        for (Integer type : keys) {
            List<HSBaseKeyBean> baseKeyList = map.get(type);
            if (baseKeyList == null) {
                continue;
            }
            for (int i = 0; i < baseKeyList.size(); i++) {
                HSKeyBean hsKeyBean = new HSKeyBean();
                hsKeyBean.setHSKeyData(baseKeyList.get(i).getHsKeyData());
                MyApplication.getApplication().getHsKeyBeanManager().addKeyMap(type, hsKeyBean);
            }
        }
    }

    /**
     * A config from another source: each key carries its place in physical inches (mPhyRect),
     * which is turned into a point on this screen, the same way PlugChoiceDefineConfig does.
     * Saved (editable) and predefined configs are converted alike.
     */
    public static void parseOtherConfig(HashMap<Integer, List<HSBaseKeyBean>> map, boolean editable) {
        if (map == null) {
            return;
        }
        int screenw = com.blankj.utilcode.util.ScreenUtils.getScreenWidth();
        int screenh = com.blankj.utilcode.util.ScreenUtils.getScreenHeight();
        DisplayMetrics dm = MyApplication.getApplication().getResources().getDisplayMetrics();
        SizeF physi = new SizeF(SharePerfenceUtils.getInstance().getFValue("phywidth"),
                SharePerfenceUtils.getInstance().getFValue("phyheight"));
        boolean hasnotch = SharePerfenceUtils.getInstance().getConfig("notchflag");
        double diff = (Math.max(screenw, screenh) - Math.min(screenw, screenh) * 16 / 9);
        Set<Integer> keys = map.keySet();
        for (Integer type : keys) {
            List<HSBaseKeyBean> infos = map.get(type);
            if (infos == null) {
                continue;
            }
            for (int i = 0; i < infos.size(); i++) {
                HSBaseKeyBean keyBean = infos.get(i);
                HSKeyBean data = new HSKeyBean();
                data.setHSKeyData(keyBean.getHsKeyData());
                RectF phyrect = keyBean.getHsKeyData().getPhyRect();
                if (phyrect == null) {
                    MyApplication.getApplication().getHsKeyBeanManager().addKeyMap(type, data);
                    continue;
                }
                PointF realxy = new PointF();
                if (phyrect.right < phyrect.left) {
                    if (hasnotch) {
                        int nochsize = 80;
                        if (RomUtils.checkIsHuaweiRom()) {
                            nochsize = NotchScreenUtils.getNotchSizeAtHuawei(MyApplication.getApplication());
                        } else if (RomUtils.checkIsOppoRom()) {
                            nochsize = NotchScreenUtils.getNotchSizeAtOppo();
                        } else if (RomUtils.checkIsVivoRom()) {
                            nochsize = NotchScreenUtils.getNotchSizeAtVivo(MyApplication.getApplication());
                        }
                        float phynotch = nochsize * physi.getHeight() / screenw;
                        phyrect.right += phynotch;
                        if (((physi.getHeight() / physi.getWidth()) - 2.0579741776225036) > 0) {
                            float realTotalHeight = physi.getWidth() * 5.5905595F / 2.7165353F;
                            float offset = (physi.getHeight() - realTotalHeight);
                            phyrect.right += offset / 2F;
                        }
                    } else if (diff == 0) {
                        phyrect.right -= 0.1F;
                    }
                    realxy.y = screenw - phyrect.right * dm.ydpi;
                } else {
                    realxy.y = phyrect.left * dm.ydpi;
                }
                if (phyrect.bottom != 0) {
                    phyrect.bottom = phyrect.bottom * physi.getWidth() / 2.7165353F;
                    realxy.x = phyrect.bottom * dm.xdpi;
                }
                data.getHsKeyData().setPoint(realxy);
                MyApplication.getApplication().getHsKeyBeanManager().addKeyMap(type, data);
            }
        }
    }
}
