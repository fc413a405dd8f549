package com.rensarix.sdk.touch;

public abstract class HSTouchEventProcess {
    /**
     * @param pointerId 触点的id
     * @param action   触屏的类型
     * @param x 触屏在屏幕的x坐标点
     * @param y 触屏在屏幕的y坐标点
     */
    public abstract void  handleTouchEvent(int pointerId,int sourceEvent,int action,float x,float y);
    /**
     * Mirror counterpart of handleTouchEvent, taking raw coordinates and no source event.
     */
    public abstract void handleMirrorTouchEvent(int pointerID, int action, float rawX, float rawY);

}
