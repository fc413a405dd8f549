/*
 * Edits a working copy of one key's mapping and writes it back to the application's key-bean
 * manager when saved. The constructor copies the key's list of defined beans into copyList, which
 * holds the macro steps, and copies the first bean's data into copyKeyBean, which holds the
 * single-key modes. Setters change only these copies until a save method clears the manager's
 * entry for the key and stores the copy. Per-step timing acts on the step chosen by selection, and
 * macro-wide values act on step 0. Vibration and gone state go straight to their managers.
 */
package com.rensarix.nativereflect.plug.viewhelp;

import android.graphics.Rect;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.impl.HSKeyBeanManagerImpl;
import com.rensarix.nativereflect.impl.ProShockSettingManager;
import com.rensarix.nativereflect.plug.drag.Keyview;
import com.rensarix.nativereflect.utils.Utils;
import com.rensarix.sdk.bean.HSBaseKeyBean;
import com.rensarix.sdk.bean.HSKeyBean;
import com.rensarix.sdk.util.HSTouchMapKeyManager;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class KeyAttrSettingHelp {
    private ProShockSettingManager shockSettingManager;
    private HSKeyBeanManagerImpl keyBeanManager;
    private Keyview keyview;
    private int keyCode;
    /**
     * Step in milliseconds for the delay and action-duration editors, so a progress value of 125
     * stands for 1250 ms.
     */
    private int timeSlot=10;
    /**
     * Checked before a step is added, so from 2990 one press reaches 3000 and further presses do
     * nothing.
     */
    private int maxTime=3000;
    /**
     * Index into copyList used by every per-step time getter and setter; callers must keep it
     * inside the list's bounds.
     */
    private int selectindex=0;
    public int getSelectindex() {
        return selectindex;
    }

    /**
     * Returns the field itself, so the caller's changes to it are what saveMacroConfig later
     * stores.
     */
    public List<HSBaseKeyBean> getCopyList() {
        return copyList;
    }
    /**
     * 每个keyview
     **/
    private List<HSBaseKeyBean> copyList;

    /**
     * Single-key working copy that saveKeyConfig, saveRocker and saveDrag store.
     */
    private HSKeyBean copyKeyBean;

    /**
     * If the application has no key-bean manager, the constructor returns before creating copyList
     * and copyKeyBean, and both stay null.
     */
    public KeyAttrSettingHelp(Keyview keyview) {
        this.keyview = keyview;
        shockSettingManager = ProShockSettingManager.getInstance();
        this.keyCode = keyview.getmKeydata().getHsKeyData().getKeyCode();
        keyBeanManager=MyApplication.getApplication().getHsKeyBeanManager();
        if (null==keyBeanManager){
            return;
        }
        copyList = new ArrayList<>();
        // The list is new but holds the same bean references as the stored list, so clearing the
        // stored list during a save leaves these steps in place.
        if (null!=keyBeanManager&&keyBeanManager.getDefineKeyMap()!=null&&keyBeanManager.getDefineKeyMap().get(keyCode)!= null) {
            copyList.addAll(keyBeanManager.getDefineKeyMap().get(keyCode));
        }
        // With no defined bean, copyKeyBean keeps the data that a new HSKeyBean starts with.
        // Otherwise it gets copy() of the first bean's data.
        copyKeyBean = new HSKeyBean();
        //每次只加载第一个；
        if (null!=keyBeanManager.getDefineKeyMap()&&!keyBeanManager.getDefineKeyMap().isEmpty() && (keyBeanManager.getDefineKeyMap().get(keyCode)!=null) && keyBeanManager.getDefineKeyMap().get(keyCode).size()>0){
            if( keyBeanManager.getDefineKeyMap().get(keyCode).get(0)!=null && keyBeanManager.getDefineKeyMap().get(keyCode).get(0).getHsKeyData()!=null) {
                copyKeyBean.setHSKeyData(keyBeanManager.getDefineKeyMap().get(keyCode).get(0).getHsKeyData().copy());
            }

        }
    }
    public void cancel(){

    }

    /**
     * Appends a macro step, nine at most. The step gets index equal to the current size, this
     * key's code, zero delay, pointer id 0, and a cell in a 40dp grid inside the key's rectangle.
     */
    public boolean addKey(){
        if (copyList.size()>=9){
            return false;
        }

        int size=copyList.size();
        HSKeyBean step=new HSKeyBean();
        step.getHsKeyData().setKeyIndex(size);
        step.getHsKeyData().setKeyCode(keyCode);
        step.getHsKeyData().setKeyDelayTime(0);
        step.getHsKeyData().setKeyPointId(0);
        int rotation=HSTouchMapKeyManager.getInstance().getScreenRotation(MyApplication.getApplication());
        Rect rect=HSTouchMapKeyManager.getInstance().getRect(keyCode);
        // rx and rh count whole 40dp cells across and down the key's rect through integer
        // division; rx must be at least one for the modulo below.
        int w=rect.right-rect.left;
        int h=rect.bottom-rect.top;
        int rx=w/ Utils.dp2px(40);
        int rh=h/ Utils.dp2px(40);
        // For portrait, with rx = 3 and size = 4: x = 3 % 3 = 0 and y = 3 / 3 = 1, which is the
        // first column of the second row.
        int x=(size-1)%rx;
        int y=(size-1)/rx;
       // When the rect starts at the top edge, the grid moves down one row. With top 0, rx 3 and
       // size 4, y becomes 2.
       if (rect.top==0){
           y++;
       }
        // In landscape (rotation 90 or 270) steps fill down columns first. With rh 2 and size 4, x
        // = 3/2 = 1 and y = 3%2 = 1, and a rect at the top edge moves x to 2.
        if (rotation==90||rotation==270){
            x=(size-1)/rh;
            y=(size-1)%rh;
            if (rect.top==0){
                x++;
            }
        }

        // Cell offsets are scaled back to pixels and added to the rect's top-left corner.
        step.getHsKeyData().getPoint().set(rect.left+x* Utils.dp2px(40),rect.top+y* Utils.dp2px(40));
        copyList.add(step);
        return true;
    }


    /**
     * Keeps at least one step, because the repeat and macro-time methods all read step 0.
     */
    public void removeKey(){
        if (copyList.size()>1){
            copyList.remove(copyList.size()-1);
        }
    }

    public void selection(int select){
        selectindex=select;
    }

    /**
     * Sets the delay of the selected step directly in milliseconds.
     */
    public void setTime(long time) {
        copyList.get(selectindex).getHsKeyData().setKeyDelayTime(time);
    }
    public void setActionTime(long time) {
        copyList.get(selectindex).getHsKeyData().setActioncontinuedTime(time);
    }

    public long getTime() {
        return copyList.get(selectindex).getHsKeyData().getKeyDelayTime();
    }
    public long getActionTime() {
        return copyList.get(selectindex).getHsKeyData().getActioncontinuedTime();
    }

    /**
     * Zero gives "0", and any other value gives seconds with two decimals, so 1250 ms shows as
     * "1.25".
     */
    public String getTimeStr(){
           long value = getTime();
           if (value == 0) {
               return 0+"";
           }
           DecimalFormat decimalFormat = new DecimalFormat("0.00");
           return decimalFormat.format(value / 1000f);
    }


    public String getActionTimeStr(){
        long value = getActionTime();
        if (value == 0) {
            return 0+"";
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(value / 1000f);
    }

    /**
     * Converts milliseconds to slider units, so 1250 gives 125. Division truncates, so 1255 would
     * also give 125.
     */
    public int getProgress(){
       long value= getTime();
       if (value==0){
           return 0;
       }
        return (int) (value/timeSlot);
    }

    public int getActionProgress() {
        long value= getActionTime();
        if(value==0){
            return 0;
        }
        return (int)(value/timeSlot);
    }

    /**
     * Inverse of getProgress: progress 125 stores 1250 ms.
     */
    public void setProgressTime(int progress ) {
        copyList.get(selectindex).getHsKeyData().setKeyDelayTime(progress*timeSlot);
    }

    public void setActionProgressTime(int progress) {
        copyList.get(selectindex).getHsKeyData().setActioncontinuedTime(progress*timeSlot);
    }

    /**
     * Adds one timeSlot only while below maxTime.
     */
    public void addTime() {
        long value=getTime();
        if (value<maxTime){
            value+=  timeSlot;
            copyList.get(selectindex).getHsKeyData().setKeyDelayTime(value);
        }
    }
    public void addActionTime() {
        long value = getActionTime();
        if (value<maxTime){
            value+=  timeSlot;
            copyList.get(selectindex).getHsKeyData().setActioncontinuedTime(value);
        }
    }

    /**
     * Subtracts only while positive, so from 10 it reaches 0 and stays. A value that is not a
     * multiple of 10 could step past zero, for example 5 to -5.
     */
    public void reduceTime() {
        long value=getTime();
        if (value>0){
            value-=  timeSlot;
            copyList.get(selectindex).getHsKeyData().setKeyDelayTime(value);
        }
    }
    public void reduceActionTime() {
        long value = getActionTime();
        if (value>0){
            value-=timeSlot;
            copyList.get(selectindex).getHsKeyData().setActioncontinuedTime(value);
        }
    }
    //组合键数量
    public int getKeyNumber(){
        // Number of macro steps in the working list.
        return copyList.size();
    }

    /**
     * The repeat count lives only in step 0's data. This method has no upper bound.
     */
    public void addRepeatCount() {
        int count=getMacroCount();
        copyList.get(0).getHsKeyData().setMacroRepeatCount(count+1);
    }

    /**
     * Stops at 1 so repeat stays on; only closeRepeat sets it to 0.
     */
    public void reduceRepeatCount() {
        int count=getMacroCount();
        if (count>1){
            copyList.get(0).getHsKeyData().setMacroRepeatCount(count-1);
        }
    }
    public void openRepeat(){
        copyList.get(0).getHsKeyData().setMacroRepeatCount(1);
    }
    public void closeRepeat(){
        copyList.get(0).getHsKeyData().setMacroRepeatCount(0);
    }

    /**
     * Repeat counts as on whenever the stored count is above zero.
     */
    public boolean isOpenRepeat(){
        int count=getMacroCount();
        if (count>0){
            return true;
        }
        return false;
    }

    public int getMacroCount(){
        // Writes 0 back when the count is already 0, so both branches return the stored value.
        if (copyList.get(0).getHsKeyData().getMacroRepeatCount()==0){
            copyList.get(0).getHsKeyData().setMacroRepeatCount(0);
            return 0;
        }
        return copyList.get(0).getHsKeyData().getMacroRepeatCount();
    }

    /**
     * Macro time moves in 100 ms steps. The check against 120000 ms (2*60*1000) runs before
     * adding.
     */
    public void addMacroTime(){
        long value = copyList.get(0).getHsKeyData().getMacroTime();
        if (value<2*60*1000){
            value+=100;
            copyList.get(0).getHsKeyData().setMacroTime(value);
        }
    }

    /**
     * The >=100 check keeps the value from going below zero.
     */
    public void reduceMacroTime(){
        long value = copyList.get(0).getHsKeyData().getMacroTime();
        if (value>=100){
            value-=100;
            copyList.get(0).getHsKeyData().setMacroTime(value);
        }
    }

    /**
     * Plain float text with no rounding, so 1500 ms shows as "1.5s".
     */
    public String getMacroTimeStr(){
        long value=copyList.get(0).getHsKeyData().getMacroTime();
        return (value/1000f)+"s";
    }

    /**
     * Turns off key movement and vibration and sets vibration level to 1. It clears the stored
     * list and clears press-gun, key type and with-press on step 0. It then stores the whole
     * copyList and records a Macro_Set analytics event.
     */
    public void saveMacroConfig() {
        HSTouchMapKeyManager.getInstance().setKeyMove(keyCode, false);
        setShockEnable(false);
        setShockDegree(1);
        MyApplication.getApplication().getHsKeyBeanManager().getDefineKeyMap().get(keyCode).clear();
        copyList.get(0).getHsKeyData().setPressGun(false);
        copyList.get(0).getHsKeyData().setPressGunDegree(0);
        copyList.get(0).getHsKeyData().setKeyType(0);
        copyList.get(0).getHsKeyData().setClickwithpress(false);
        MyApplication.getApplication().getHsKeyBeanManager().addAllKeyMap(keyCode, copyList);
        MobclickAgent.onEvent(MyApplication.getApplication(),"Macro_Set",""+keyCode);
    }

    /**
     * Replaces the key's stored beans with copyKeyBean alone. Multi-click keeps type 1, and
     * without with-press it turns press-gun off with degree 1. Any other type becomes 0 with
     * multi-click degree 0, and the analytics event name depends on press-gun.
     */
    public boolean saveKeyConfig(){
        MyApplication.getApplication().getHsKeyBeanManager().getDefineKeyMap().get(keyCode).clear();
        HSTouchMapKeyManager.getInstance().setKeyMove(keyCode, false);
        if (isMultClick()){
            copyKeyBean.getHsKeyData().setKeyType(1);
            if (!isWithPress()){
                copyKeyBean.getHsKeyData().setPressGun(false);
                copyKeyBean.getHsKeyData().setPressGunDegree(1);
            }
            MobclickAgent.onEvent(MyApplication.getApplication(),"Repeat_Click",""+copyKeyBean.getHsKeyData().getKeyCode());
        }else {
            copyKeyBean.getHsKeyData().setClickwithpress(false);
            copyKeyBean.getHsKeyData().setKeyType(0);
            copyKeyBean.getHsKeyData().setMultClickDegree(0);
            if (copyKeyBean.getHsKeyData().isPressGun()){
                MobclickAgent.onEvent(MyApplication.getApplication(),"Press_Gun",""+copyKeyBean.getHsKeyData().getKeyCode());
            }else {
                MobclickAgent.onEvent(MyApplication.getApplication(),"Normal_Click",""+copyKeyBean.getHsKeyData().getKeyCode());
            }
        }
        MyApplication.getApplication().getHsKeyBeanManager().addKeyMap(keyCode, copyKeyBean);
        return true;
    }


    /**
     * Stores copyKeyBean as type 3 with press-gun and vibration cleared. Key movement is enabled
     * only after the bean is added.
     */
    public void saveRocker() {
        setRocker();
        setShockEnable(false);
        setShockDegree(1);
        MyApplication.getApplication().getHsKeyBeanManager().getDefineKeyMap().get(keyCode).clear();
        copyKeyBean.getHsKeyData().setPressGun(false);
        copyKeyBean.getHsKeyData().setPressGunDegree(0);
        copyKeyBean.getHsKeyData().setKeyType(3);
        copyKeyBean.getHsKeyData().setClickwithpress(false);
        MyApplication.getApplication().getHsKeyBeanManager().addKeyMap(keyCode, copyKeyBean);
        HSTouchMapKeyManager.getInstance().setKeyMove(keyCode, true);
        MobclickAgent.onEvent(MyApplication.getApplication(),"Rocker_Set",""+keyCode);
    }

    /**
     * Same sequence as saveRocker, but with key type 4 and a Drag_Set event.
     */
    public void saveDrag() {
        setDrag();
        setShockEnable(false);
        setShockDegree(1);
        MyApplication.getApplication().getHsKeyBeanManager().getDefineKeyMap().get(keyCode).clear();
        copyKeyBean.getHsKeyData().setPressGun(false);
        copyKeyBean.getHsKeyData().setPressGunDegree(0);
        copyKeyBean.getHsKeyData().setKeyType(4);
        copyKeyBean.getHsKeyData().setClickwithpress(false);
        MyApplication.getApplication().getHsKeyBeanManager().addKeyMap(keyCode, copyKeyBean);
        HSTouchMapKeyManager.getInstance().setKeyMove(keyCode, true);
        MobclickAgent.onEvent(MyApplication.getApplication(),"Drag_Set",""+keyCode);
    }


    /**
     * Turning press-gun off also resets its degree to 0. Turning it on keeps the current degree.
     */
    public void setPressGun(boolean pressGun){
        copyKeyBean.getHsKeyData().setPressGun(pressGun);
        if (!pressGun) {
            copyKeyBean.getHsKeyData().setPressGunDegree(0);
        }
    }

    public void setPressGunDegree(int degree){
        copyKeyBean.getHsKeyData().setPressGunDegree(degree);
    }

    public boolean isPressGun(){
       return copyKeyBean.getHsKeyData().isPressGun();
    }

    public int getPressGunDegree(){
        return copyKeyBean.getHsKeyData().getPressGunDegree();
    }

    public String getKeyText(){
        return HSTouchMapKeyManager.getInstance().getKeyCodeText(MyApplication.getApplication(),keyCode);
    }
    /**
     * True sets key type 1. False sets type 0 even if the key was a rocker or drag type.
     */
    public void setMultClick(boolean click){
        if (click) {
            copyKeyBean.getHsKeyData().setKeyType(1);
        }else {
            copyKeyBean.getHsKeyData().setKeyType(0);
        }
    }

    public boolean isMultClick(){
        return (1==copyKeyBean.getHsKeyData().getKeyType());
    }


    public void setRocker(){
        copyKeyBean.getHsKeyData().setKeyType(3);
    }

    public boolean isRocker(){
        return (3==copyKeyBean.getHsKeyData().getKeyType());
    }

    public void setDrag(){
        copyKeyBean.getHsKeyData().setKeyType(4);
    }

    public boolean isDrag(){
        return (4==copyKeyBean.getHsKeyData().getKeyType());
    }

    public void setMultClickDegree(int degree){
        copyKeyBean.getHsKeyData().setMultClickDegree(degree);
    }

    public int getMultClickDegree(){
        return copyKeyBean.getHsKeyData().getMultClickDegree();
    }


    public void setWithPress(boolean press){
        copyKeyBean.getHsKeyData().setClickwithpress(press);
    }

    public boolean isWithPress(){
        return copyKeyBean.getHsKeyData().isClickwithpress();
    }

    /**
     * Takes effect on the manager at once, without waiting for a save.
     */
    public void setGone(boolean gone) {
        keyBeanManager.setGone(keyCode,gone);
    }


    public boolean isGone() {
        return keyBeanManager.isGone(keyCode);
    }
    /****************************震动************************************/
    //获取当前按键震动状态
      public boolean isShockEnable(){
          // Reads the vibration config the shared settings manager keeps for this key code.
          return shockSettingManager.getConfig(keyCode).isOpen();
      }
    //获取当前按键震动等级
      public int getShockLevel(){
          return shockSettingManager.getConfig(keyCode).getLeve();
      }


    //设置当前按键震动强度
    public void setShockDegree(int degree){
        // Changes the shared config immediately, so it applies without a save.
        shockSettingManager.getConfig(keyCode).setLeve(degree);
    }

    //设置当前按键震动状态
    public void setShockEnable(boolean enable){
        // The save methods other than saveKeyConfig call this with false.
        shockSettingManager.getConfig(keyCode).setOpen(enable);
    }




}
