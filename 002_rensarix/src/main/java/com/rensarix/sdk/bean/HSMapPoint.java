/*
 * Mutable mapping result: target coordinates plus the MotionEvent action.
 */
package com.rensarix.sdk.bean;

public class HSMapPoint {
    public  float x=0;
    public  float y=0;
    public  int action=0;
}
