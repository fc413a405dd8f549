/*
 * Tells a drag of the whole view apart from a resize along its edges by where a touch starts. On a
 * press it saves the touch point and the view's bounds. A press within 20 dp of any edge sets a
 * mask of the touched edges and resize mode; anywhere else sets move mode. On a move it takes the
 * offset from that saved point. The right and bottom limits are stored through their setters.
 */
package com.rensarix.nativereflect.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.rensarix.nativereflect.utils.Utils;

public class ScaleWithHandView extends View {

    public ScaleWithHandView(Context context) {
        super(context);
    }

    private int Max_Right =0;
    private int Max_Bottom =0;
    public void setMax_Right(int max_right){
        Max_Right = max_right;
    }
    public void setMax_Bottom(int max_bottom){
        Max_Bottom = max_bottom;
    }
    private float startX =0;
    private float startY =0;
    private int startLeft =0;
    private int startTop =0;
    private int startRight =0;
    private int startBottom =0;
    private int changeMode = 0;//1 移动 0 改变大小
    // edge flags: 8 left, 4 top, 2 right, 1 bottom
    private byte changeFlag = 0;

    private float moveX = 0;
    private float moveY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();

                startLeft = getLeft();
                startTop = getTop();
                startRight = getRight();
                startBottom = getBottom();

                // The edge band is 20 dp wide on each side; a press in the top-left corner sets 8
                // | 4 = 12.
                if (startX<Utils.dp2px(20)||startY<Utils.dp2px(20)
                        ||startX>getWidth()-Utils.dp2px(20)
                        ||startY>getHeight()-Utils.dp2px(20)){
                    // Cleared first so that no edge from an earlier press carries over.
                    changeFlag=0;
                    if (startX<Utils.dp2px(20)){
                        changeFlag=8;
                    }
                    if (startY<Utils.dp2px(20)){
                        changeFlag|=4;
                    }
                    if (startX>getWidth()-Utils.dp2px(20)){
                        changeFlag|=2;
                    }
                    if (startY>getHeight()-Utils.dp2px(20)){
                        changeFlag|=1;
                    }
                    changeMode = 0;
                }else {
                    // A press inside all four bands drags the whole view.
                    changeMode = 1;
                }
                return true;//必须返回true
            case MotionEvent.ACTION_MOVE:
                // Both offsets are measured from the press point in the view's own coordinates.
                moveX  = event.getX()-startX;
                moveY =  event.getY()-startY;
                if (changeMode!=0&&moveX>=0){
                    int right = startRight;
                    int maxRight = Max_Right;
                }
                return true;
            case MotionEvent.ACTION_UP:
                return true;
            default:
                // Other actions, such as cancel, go to View's default handling.
                return super.onTouchEvent(event);
        }
    }
}
