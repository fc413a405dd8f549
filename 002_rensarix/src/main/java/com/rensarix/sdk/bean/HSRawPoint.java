/*
 * Holds one touch point, either decoded from a packed 4-byte report or built from given values.
 */
package com.rensarix.sdk.bean;

public class HSRawPoint {
    public int state;
    public int id;
    public int x;
    public int y;
    public boolean isChange;

    public HSRawPoint(byte d1,byte d2,byte d3,byte d4){
        state = (d1 & 0xf0) >> 4;
        id = d1 & 0x0f;
        // x and y are 12-bit: d2 0x12 and d4 0x3A give x 0x123=291, and d3 0x45 gives y
        // 0x45A=1114.
        x = ((d2 & 0xff) << 4) + ((d4 & 0xf0) >> 4);
        y = ((d3 & 0xff) << 4) + (d4 & 0x0f);
        isChange=false;
    }
    public HSRawPoint(){
        // 15 is the largest value a 4-bit field can hold.
        state=id=x=y=15;
        isChange=false;
    }
    public HSRawPoint(int id,int state,int x,int y){
        this.id=id;
        this.state=state;
        this.x=x;
        this.y=y;
        isChange=false;
    }
}
